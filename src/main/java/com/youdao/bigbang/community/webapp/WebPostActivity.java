/*
 * Web screen like the default one, but its WebView client opens every link inside the same WebView
 * and retries failed local pages that carry an anchor. It sets that client in initWebView, which
 * replaces any client set on the WebView before it.
 */
package com.youdao.bigbang.community.webapp;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.toolbox.Volley;
import com.youdao.bigbang.R;
import com.youdao.bigbang.community.ydk.ajax.VolleyAjaxRequest;
import com.youdao.bigbang.BigBangApplication;
import com.youdao.bigbang.util.Logger;
import com.youdao.community.webapp.WebAppBaseActivity;
import com.youdao.jssdk.HandlerCallback;

public class WebPostActivity extends WebAppBaseActivity {

	private WebView mWebView;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_web_app_base);
		mWebView = (WebView) findViewById(R.id.web_base);
	}

	@Override
	protected WebView getWebView() {
		return mWebView;
	}

	@Override
	protected HandlerCallback getCallback() {
		return new DefalutYDKCallback(this, ((BigBangApplication) getApplication()).getOkHttpDownloader(), new VolleyAjaxRequest(this, Volley.newRequestQueue(this)));
	}

	@Override
	protected boolean initWebSettings() {
		return false;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void configActionbar() {
	}

	@Override
	protected void initWebView() {
		getWebView().setWebViewClient(new LocalWebViewClient());
	}

	private class LocalWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Returning true tells the WebView the app handled the link, so the loadUrl above is
			// the only load.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// a local page with an anchor failed: load the bare page first, then retry with the anchor
			if (failingUrl.startsWith("file:///") && failingUrl.contains("#")) {
				// Build.VERSION.SDK is a string, so it is parsed; at level 9 or below only the
				// retry below runs.
				if (Integer.parseInt(Build.VERSION.SDK) > 9) {
					view.loadUrl(failingUrl.split("#")[0]);
					try {
						// Waits 400 ms on the calling thread before the retry with the anchor.
						Thread.sleep(400);
					} catch (InterruptedException e) {
						Logger.e(getClass(), e.getMessage());
					}
				}
				view.loadUrl(failingUrl);
			}
		}
	}
}
