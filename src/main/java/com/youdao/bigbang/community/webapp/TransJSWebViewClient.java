/*
 * Injects a bundled script into each finished page of a WebView when the page URL carries
 * trans_js=true as a query parameter or the flag is on; the no-argument constructor sets the flag,
 * so that client injects on every page.
 */
package com.youdao.bigbang.community.webapp;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.InputStream;

public class TransJSWebViewClient extends WebViewClient {

	private boolean hasTransJs;

	public void setHasTranJS(boolean hasTranJs) {
		hasTransJs = hasTranJs;
	}
	
	public TransJSWebViewClient() {
		hasTransJs = true;
	}
	
	public TransJSWebViewClient(boolean hasTranJS) {
		this.hasTransJs = hasTranJS;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (url.contains("&trans_js=true") || url.contains("?trans_js=true")
				|| hasTransJs) {
			try {
				InputStream is = view.getContext().getAssets()
						.open("scripts/browser.js");
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				is.close();
				view.loadUrl("javascript:" + new String(buffer, "utf-8"));
			} catch (Exception e) {
				// Any failure, such as a missing asset, is shown as a short toast instead of being
				// thrown.
				Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
		}
	}
}
