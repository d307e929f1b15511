package com.youdao.bigbang.util;

import android.view.ViewGroup;
import android.webkit.WebView;

public class WebViewUtil {

	/**
	 * Detaches the web view from its parent and releases it.
	 */
	public static void destroy(WebView webView) {
		if (webView == null) {
			return;
		}
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.stopLoading();
		webView.destroy();
	}
}
