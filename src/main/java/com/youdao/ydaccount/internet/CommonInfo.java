package com.youdao.ydaccount.internet;

import com.youdao.bigbang.env.Env;

/**
 * The device parameters every account request carries. Its text, "&keyfrom=...&model=...", is
 * appended to the account URLs; it is the app's common info (Env.init must have run).
 */
public class CommonInfo {

    private static final CommonInfo INSTANCE = new CommonInfo();

    public static CommonInfo getInstance() {
        return INSTANCE;
    }

    private CommonInfo() {
    }

    public String getKeyfrom() {
        return Env.agent().keyFrom();
    }

    @Override
    public String toString() {
        return Env.agent().getCommonInfo();
    }
}
