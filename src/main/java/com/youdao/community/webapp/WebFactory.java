/*
 * Static helpers that build an Options bundle and hand it to WebAppAgent.getIntentWithOptions to
 * target one of three screens: the default page, the post page or the community screen. Community
 * launches add a source extra naming where the user came from. The getStartCommunityIntent
 * variants return the Intent instead of starting it. Their URL-only form also turns on cookie
 * reset, which the matching startCommunity form does not.
 */
package com.youdao.community.webapp;

import android.content.Context;
import android.content.Intent;

import com.youdao.bigbang.community.webapp.WebAppAgent;
import com.youdao.bigbang.community.webapp.WebDefaultActivity;
import com.youdao.bigbang.community.webapp.WebPostActivity;
import com.youdao.community.activity.CommunityAppActivity;

import java.io.Serializable;

/**
 * 用来生成web相关所有的公用的工厂类
 * 
 */
public class WebFactory {
    
    /**
     * Serializable so it can travel inside an Intent; its fields match the flags
     * WebAppBaseActivity reads from mWebOptions.
     */
    public static class Options implements Serializable{
        private static final long serialVersionUID = 2170830250451771457L;

        public Options(String url) {
            super();
            this.url = url;
        }
       
        public boolean hasActionbar = true;
        public String url;
        public String goBackUrl;
        /**
         * When true, the opened screen resets the WebView's cookies before the login cookies are
         * synced.
         */
        public boolean resetCookies;
        public boolean hasInjectTransJS = false;
        /**
         * Each instance starts with a fixed bridge version put into DEFAULT_USER_AGENT_FORMAT;
         * callers may overwrite it before launching.
         */
        public String ua = String.format(WebFactory.DEFAULT_USER_AGENT_FORMAT,
                "1.1.0");
        /**
         * When true, Back and Up go through the WebView's page history before leaving the screen.
         */
        public boolean shouldOverrideGoBack;
        public boolean hasBottomAD;
    }
    
    /**
     * %1$s takes the bridge version; the leading space keeps the suffix apart from the stock agent
     * it is appended to.
     */
    public final static String DEFAULT_USER_AGENT_FORMAT = " dictapp/0.0 (jsbridge/0.1; bigbang/%1$s)";

    /**
     * URL-only launch with the defaults: action bar on, no Back override, no cookie reset.
     */
    public static void startWebDefaultActivity(Context context, String url) {

        context.startActivity(WebAppAgent
                .getIntentWithOptions(context, new Options(url), WebDefaultActivity.class));
    }

    public static void startWebDefaultActivity(Context context, Options options) {

        context.startActivity(WebAppAgent.getIntentWithOptions(context, options,
                WebDefaultActivity.class));
    }

    public static void startPostWebActivity(Context context, Options options) {
        context.startActivity(WebAppAgent.getIntentWithOptions(context, options,
                WebPostActivity.class));
    }

    public static void startPostWebActivity(Context context, String url) {
        context.startActivity(WebAppAgent.getIntentWithOptions(context, new Options(url),
                WebPostActivity.class));
    }

    /**
     * 启动社区
     * 
     * @param context
     * @param url 需要启动的url
     * @param from 哪个区域进入
     * @param backButtonUrl 显示回退的url
     */
    public static void startCommunity(Context context, String url, String from,
            String backButtonUrl) {
        // Community launches always route Back through the page history; goBackUrl may be null.
        Options opt = new Options(url);
        opt.goBackUrl = backButtonUrl;
        opt.hasActionbar = true;
        opt.shouldOverrideGoBack = true;
        startCommunity(context, opt, from);
    }

    /**
     * 启动社区
     * 
     * @param context
     * @param url 需要启动的url
     * @param from 哪个区域进入
     */
    public static void startCommunity(Context context, String url, String from) {
        // Same as the four-argument form with a null back-button URL.
        startCommunity(context, url, from, null);
    }
    
    public static void startCommunity(Context context, Options options, String from){
        Intent intent = WebAppAgent.getIntentWithOptions(context, options,
                CommunityAppActivity.class);
        // The source extra carries from as given, possibly null.
        intent.putExtra("source", from);
        context.startActivity(intent);
    }

    public static Intent getStartCommunityIntent(Context context, String url, String from) {
        return getStartCommunityIntent(context, url, from, null);
    }

    public static Intent getStartCommunityIntent(Context context, String url, String from,
            String backButtonUrl) {
        Options opt = new Options(url);
        opt.goBackUrl = backButtonUrl;
        opt.hasActionbar = true;
        opt.shouldOverrideGoBack = true;
        // Unlike startCommunity with the same arguments, this path also resets the WebView's
        // cookies.
        opt.resetCookies = true;
        return getStartCommunityIntent(context, opt, from);
    }

    /**
     * Builds the same Intent as the matching startCommunity form but returns it, leaving the
     * launch to the caller.
     */
    public static Intent getStartCommunityIntent(Context context, Options options, String from) {
        Intent intent = WebAppAgent.getIntentWithOptions(context, options,
                CommunityAppActivity.class);
        intent.putExtra("source", from);
        return intent;
    }

}
