/*
 * Holds the account-server and third-party app settings (qq*, weibo*, wxAppId, yxAppId) that login
 * and sharing code reads through getters. Setters on the nested Builder fill in values, and
 * config() stores that Builder. Each getter then reads the stored Builder's field at call time.
 * getInstance() returns a process-wide instance. create() instead fills defaults for
 * weiboRedirectUrl, weiboScope and qqScope, then returns a separate new instance.
 */
package com.youdao;

import android.text.TextUtils;

/**
 * 登陆，分享等配置
 */
public class YDAccountShareConfig {

    /**
     * Built eagerly when the class loads, so getInstance() never returns null, but its getters
     * need config() first.
     */
    private static YDAccountShareConfig YDShareConfig = new YDAccountShareConfig();
    /**
     * Null until config() runs, so any getter called before that throws NullPointerException.
     */
    private Builder mBuilder;

    private YDAccountShareConfig() {

    }

    public static YDAccountShareConfig getInstance() {
        return YDShareConfig;
    }

    /**
     * 配置shareConfig
     *
     * @param builder 默认配置项
     */
    public void config(Builder builder) {
        // Keeps the Builder itself, so later setter calls on the same Builder change what the
        // getters return.
        mBuilder = builder;
    }

    public String getAccountServer() {
        return mBuilder.accountServer;
    }

    public String getQqAppId() {
        return mBuilder.qqAppId;
    }

    public String getQqAppKey() {
        return mBuilder.qqAppKey;
    }

    public String getQqScope() {
        return mBuilder.qqScope;
    }

    public String getQqAcc() {
        return mBuilder.qqAcc;
    }

    public String getWeiboAppKey() {
        return mBuilder.weiboAppKey;
    }

    public String getWeiboRedirectUrl() {
        return mBuilder.weiboRedirectUrl;
    }

    public String getWeiboScope() {
        return mBuilder.weiboScope;
    }

    public String getWeiboAcc() {
        return mBuilder.weiboAcc;
    }

    public String getWxAppId() {
        return mBuilder.wxAppId;
    }

    public String getYxAppId() {
        return mBuilder.yxAppId;
    }

    public static class Builder {
        private String accountServer;
        private String qqAppId;
        private String qqAppKey;
        private String qqScope;
        private String qqAcc;
        private String weiboAppKey;
        private String weiboRedirectUrl;
        private String weiboScope;
        private String weiboAcc;
        private String wxAppId;
        private String yxAppId;

        public Builder setAccountServer(String accountServer) {
            this.accountServer = accountServer;
            return this;
        }

        public Builder setQqAppId(String qqAppId) {
            this.qqAppId = qqAppId;
            return this;
        }

        public Builder setQqAppKey(String qqAppKey) {
            this.qqAppKey = qqAppKey;
            return this;
        }

        public Builder setQqScope(String qqScope) {
            this.qqScope = qqScope;
            return this;
        }

        public Builder setQqAcc(String qqAcc) {
            this.qqAcc = qqAcc;
            return this;
        }

        public Builder setWeiboAppKey(String weiboAppKey) {
            this.weiboAppKey = weiboAppKey;
            return this;
        }

        public Builder setWeiboRedirectUrl(String weiboRedirectUrl) {
            this.weiboRedirectUrl = weiboRedirectUrl;
            return this;
        }

        public Builder setWeiboScope(String weiboScope) {
            this.weiboScope = weiboScope;
            return this;
        }

        public Builder setWeiboAcc(String weiboAcc) {
            this.weiboAcc = weiboAcc;
            return this;
        }

        public Builder setWxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public Builder setYxAppId(String yxAppId) {
            this.yxAppId = yxAppId;
            return this;
        }

        public YDAccountShareConfig create() {
            // TextUtils.isEmpty counts both null and "" as empty, so a value set to "" is also
            // replaced by the default.
            if (TextUtils.isEmpty(weiboRedirectUrl)) {
                weiboRedirectUrl = "http://www.app.example/callback";
            }
            if (TextUtils.isEmpty(weiboScope)) {
                weiboScope = "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog,invitation_write";
            }
            if (TextUtils.isEmpty(qqScope)) {
                qqScope = "all";
            }
            // A fresh instance, not the one from getInstance(), so configuring through create()
            // leaves the shared instance untouched.
            YDAccountShareConfig config = new YDAccountShareConfig();
            config.config(this);
            return config;
        }
    }
}
