/*
 * Writes the current user's session and login cookies into the WebView cookie store for the app's
 * site, as Secure cookies scoped to its whole domain, then syncs the store.
 */
package com.youdao.bigbang.community.webapp;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.youdao.bigbang.data.User;

public final class WebAppCookieManager {

	public static void resetCookiesInWebView(WebView webview) {
		// The sync manager must exist before getInstance() and sync() below.
		CookieSyncManager.createInstance(webview.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		String cookieFormat = "%s=%s;Domain=.dictapp.example;Secure";
		cookieManager.setCookie("https://www.dictapp.example", String.format(cookieFormat, "DICT_SESS", User.getInstance().getSessionCookie()));
		cookieManager.setCookie("https://www.dictapp.example", String.format(cookieFormat, "DICT_LOGIN", User.getInstance().getLoginCookie()));
		CookieSyncManager.getInstance().sync();
	}
}
