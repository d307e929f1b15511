/*
 * Network answer to the page; Gson writes onLine and networkType beside BaseInfo's code and
 * errMsg.
 */
package com.youdao.jssdk.model;

public class NetworkTypeInfo extends BaseInfo {
    // 是否联网
    private boolean onLine;
    // 网络类型：wifi, mobile, none
    private String networkType;

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
