/*
 * Simplest web screen: it inflates a layout holding one WebView and returns that view, and it
 * gives a bridge callback built on the app's HTTP downloader and a Volley request queue; its other
 * hooks do nothing or return false.
 */
package com.youdao.bigbang.community.webapp;

import android.os.Bundle;
import android.webkit.WebView;

import com.android.volley.toolbox.Volley;
import com.youdao.bigbang.R;
import com.youdao.bigbang.community.ydk.ajax.VolleyAjaxRequest;
import com.youdao.bigbang.BigBangApplication;
import com.youdao.community.webapp.WebAppBaseActivity;
import com.youdao.jssdk.HandlerCallback;

public class WebDefaultActivity extends WebAppBaseActivity {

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
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected HandlerCallback getCallback() {
		// Builds a new callback and a new Volley request queue on every call.
		return new DefalutYDKCallback(this, ((BigBangApplication) getApplication()).getOkHttpDownloader(), new VolleyAjaxRequest(this, Volley.newRequestQueue(this)));
	}

	@Override
	protected boolean initWebSettings() {
		// Returns false, meaning this class applies no settings of its own.
		return false;
	}

	@Override
	protected void initWebView() {
	}

	@Override
	protected void configActionbar() {
	}
}
