/*
 * Holds the share SDK's platform credentials for WeChat, Weibo, QQ and Yixin. A Builder collects
 * the values through chained setters, and config() stores that Builder inside a YDShareConfig. The
 * getters then read the fields straight from the stored Builder, so config() must be called before
 * any getter.
 */
package com.youdao.sharesdk;

public class YDShareConfig {

    private Builder mBuilder;

    /**
     * Created eagerly when the class loads, so it exists before config() is called on it.
     */
    private static YDShareConfig instance = new YDShareConfig();

    private YDShareConfig() {
    }

    /**
     * Keeps a reference rather than a copy, so setter calls made later on the same Builder change
     * what the getters return; passing null makes every getter throw.
     */
    public void config(Builder builder) {
        this.mBuilder = builder;
    }

    public static class Builder {
        //微信appId
        private String wxAppId;
        //微博AppKey
        private String weiboAppKey;
        //微博RedirectUrl，例如:http://www.sina.com
        private String weiboRedirectUrl;
        //微博授权范围，例如："email,direct_messages_read,direct_mes"
        private String weiboScope;
        //QQ AppId，例如100000000
        private String qqAppId;
        //QQ AppKey，例如100000000
        private String qqAppKey;
        //QQ Scope，例如all
        private String qqScope;
        //易信appId
        private String yxAppId;

        /**
         * Each setter returns this so calls can chain; any field never set stays null.
         */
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

        public Builder setWxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public Builder setYxAppId(String yxAppId) {
            this.yxAppId = yxAppId;
            return this;
        }

        /**
         * Builds and configures a fresh YDShareConfig, separate from the object returned by
         * getInstance().
         */
        public YDShareConfig create() {
            YDShareConfig shareConfig = new YDShareConfig();
            shareConfig.config(this);
            return shareConfig;
        }
    }

    public static YDShareConfig getInstance() {
        return instance;
    }

    /**
     * Like every getter here, throws NullPointerException if config() was never called on this
     * object.
     */
    public String getQqAppKey() {
        return mBuilder.qqAppKey;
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

    public String getQqAppId() {
        return mBuilder.qqAppId;
    }

    public String getQqScope() {
        return mBuilder.qqScope;
    }

    public String getWxAppId() {
        return mBuilder.wxAppId;
    }

    public String getYxAppId() {
        return mBuilder.yxAppId;
    }


}
