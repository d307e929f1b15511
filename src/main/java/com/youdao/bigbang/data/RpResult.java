/*
 * Immutable pair of the two strings pc and pci, both set once by the constructor.
 */
package com.youdao.bigbang.data;

/**
 * RP请求返回结果：加密公钥pc及其索引pci
 */
public class RpResult {
    private String pc;
    private String pci;

    public RpResult(String pc, String pci) {
        this.pc = pc;
        this.pci = pci;
    }

    public String getPc() {
        return pc;
    }

    public String getPci() {
        return pci;
    }
}
