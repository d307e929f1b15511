/*
 * Answer naming the share platform, beside code and errMsg.
 */
package com.youdao.jssdk.model;

public class ShareInfo extends BaseInfo {
    // 分享到的平台
    private String type;

    public void setType(String type) {
        this.type = type;
    }
}
