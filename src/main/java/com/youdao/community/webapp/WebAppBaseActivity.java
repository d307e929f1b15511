/*
 * Abstract base for web-view screens. On creation it runs the subclass's view setup, then
 * configures the WebView from mWebOptions: the JS bridge manager, settings, cookie reset and the
 * translation-script client. It then writes the login cookies for the target host, loads the URL,
 * and only after that lets the subclass read its data. Subclasses supply the WebView, the bridge
 * callback and optional custom settings. getWebView is first used in initWeb, which runs after
 * initViews. Back presses go to the page history when the options ask for it.
 */
package com.youdao.community.webapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youdao.bigbang.community.webapp.TransJSWebViewClient;
import com.youdao.bigbang.community.webapp.WebAppBaseActionBarActivity;
import com.youdao.bigbang.community.webapp.WebAppCookieManager;
import com.youdao.community.user.CommunityUser;
import com.youdao.jssdk.DictYDKManager;
import com.youdao.jssdk.HandlerCallback;

import java.util.Locale;

public abstract class WebAppBaseActivity extends WebAppBaseActionBarActivity {
    /**
     * Created only when getCallback returns non-null, so it can stay null for subclasses without a
     * bridge.
     */
    protected DictYDKManager mYdkmanager;

    @Override
    protected void initWhenCreate(Bundle savedInstanceState) {
        initViews();
        initWeb();
        initData(savedInstanceState);
    }

    /**
     * 初始化一些view信息
     */
    protected abstract void initViews();

    /**
     * 初始化一些数据信息
     * 
     * @param bundle
     */
    protected abstract void initData(Bundle bundle);

    protected abstract HandlerCallback getCallback();

    protected abstract WebView getWebView();

    protected abstract void initWebView();

    /**
     * 子类需要实现如何进行初始化
     * 
     * @return 是否已完成初始化，返回false时使用默认设置
     */
    protected abstract boolean initWebSettings();

    @SuppressLint("NewApi")
    private void initWeb() {
        HandlerCallback callback = getCallback();
        if (callback != null) {
            mYdkmanager = new DictYDKManager(this, callback, getWebView());
        }

        // A subclass that returns false gets the defaults below; returning true means it
        // configured every setting itself.
        if (!initWebSettings()) {
            initDefaultSetting();
        }
        if (mWebOptions.resetCookies) {
            WebAppCookieManager.resetCookiesInWebView(getWebView());
        }

        // This client replaces any set earlier; initWebView runs afterwards, so a client set by
        // the subclass there wins.
        if (mWebOptions.hasInjectTransJS) {
            getWebView().setWebViewClient(new TransJSWebViewClient());
            addWebViewTransJSInterface();
        }
        // 设置webView
        initWebView();

        // 同步cookie
        synCookies(getWebView(), mWebOptions.url);

        // Loading comes after the cookie sync above, so the first page request already carries the
        // login cookies.
        if (mWebOptions != null && mWebOptions.url != null) {
            Log.d("TAG", "==========url : " + mWebOptions.url);
            getWebView().loadUrl(mWebOptions.url);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initDefaultSetting() {
        WebSettings setting = getWebView().getSettings();
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setBuiltInZoomControls(false);
        setting.setSupportZoom(false);
        setting.setDomStorageEnabled(true);
        setting.setJavaScriptEnabled(true);

        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        // The Options.ua suffix is appended to the WebView's stock agent rather than replacing it.
        setting.setUserAgentString(getWebView().getSettings().getUserAgentString()
                + mWebOptions.ua);
    }

    @Override
    public void onBackPressed() {

        // Back walks the page history only when the options opt in; otherwise, or on the first
        // page, the activity handles Back normally.
        if (mWebOptions.shouldOverrideGoBack && getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button is treated as Back, so it also walks the page history first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Called only when hasInjectTransJS is set; it does nothing unless a subclass overrides it.
     */
    protected void addWebViewTransJSInterface() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void synCookies(WebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        String domain;
        int start = url.startsWith("https://") ? 8 : 7;
        if (url.length() > start && (url.startsWith("http://") || url.startsWith("https://"))) {
            String appendix = url.substring(start);
            if (appendix.contains("/")) {
                domain = appendix.substring(0, appendix.indexOf("/"));
            } else {
                domain = appendix;
            }
        } else if (url.contains("/")) { // 没有协议头
            domain = url.substring(0, url.indexOf("/"));
        } else {
            domain = url;
        }
        // Any host that fails isCookieDomain leaves the cookie store untouched.
        if (!isCookieDomain(domain)) {
            return;
        }

        // createInstance must run before CookieSyncManager.getInstance() at the end, which is used
        // to flush the cookies.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();

        // The Domain attribute has a leading dot, so the cookie applies to the base domain and all
        // its subdomains.
        String cookie = "%s=%s;Domain=.dictapp.example";

        cookieManager.setCookie(domain,
                String.format(cookie, "DICT_SESS", CommunityUser.userInterface.getSessionCookie()));
        cookieManager.setCookie(domain,
                String.format(cookie, "DICT_LOGIN", CommunityUser.userInterface.getLoginCookie()));
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Drops any port and lowercases first, e.g. BBS.Host:8080 becomes bbs.host. Names with
     * characters other than letters, digits, dots or hyphens are rejected. The rest pass only if
     * they equal the base domain or end with a dot plus it, so a name that merely ends with the
     * same letters does not match.
     */
    private static boolean isCookieDomain(String domain) {
        String host = domain;
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        host = host.toLowerCase(Locale.US);
        if (!host.matches("[a-z0-9.-]+")) {
            return false;
        }
        return host.equals("dictapp.example") || host.endsWith(".dictapp.example");
    }
}
