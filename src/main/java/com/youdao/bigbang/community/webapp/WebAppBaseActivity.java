/*
 * Sets up a WebView-backed activity from its options. Subclasses supply the view, the bridge
 * callback, the settings and extra setup, and this class calls them in a fixed order. initViews
 * runs first so getWebView returns the view. Then the bridge manager, settings, cookies, script
 * client and subclass WebView setup are applied, and the options URL is loaded last. Back presses
 * walk the page history when the options ask for it.
 */
package com.youdao.bigbang.community.webapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youdao.jssdk.DictYDKManager;
import com.youdao.jssdk.HandlerCallback;

/**
 * 统一webactivity
 */
public abstract class WebAppBaseActivity extends WebAppBaseActionBarActivity {

	protected DictYDKManager mYdkmanager;
	

	protected abstract void initViews();

	protected abstract HandlerCallback getCallback();

	protected abstract boolean initWebSettings();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract WebView getWebView();
	
	protected abstract void initWebView();
	
	@Override
	protected void initWhenCreate(Bundle savedInstanceState) {
		initViews();
		initWeb();
		initData(savedInstanceState);
	}
	
	@SuppressLint("NewApi") 
	private void initWeb() {
		HandlerCallback callback = getCallback();
		if (callback != null) {
			mYdkmanager = new DictYDKManager(this, callback, getWebView());
		}
		// A subclass returns true from initWebSettings to keep its own settings; false applies the
		// defaults below.
		if (!initWebSettings()) {
			initDefaultSetting();
		}
		if (mWebOptions.resetCookies) {
			WebAppCookieManager.resetCookiesInWebView(getWebView());
		}
		if (mWebOptions.hasInjectTransJS) {
			getWebView().setWebViewClient(new TransJSWebViewClient());
			addWebViewTransJSInterface();
		}
		// Runs after the script client is set, so a subclass may replace that client here.
		initWebView();
		if (mWebOptions != null && mWebOptions.url != null) {
			Log.d("TAG", "==========url : " + mWebOptions.url);
			getWebView().loadUrl(mWebOptions.url);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initDefaultSetting() {
		WebSettings webSettings = getWebView().getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Appends mWebOptions.ua to the WebView's current user agent rather than replacing it.
		webSettings.setUserAgentString(getWebView().getSettings().getUserAgentString() + mWebOptions.ua);
	}

	@Override
	public void onBackPressed() {
		// Goes back only when the options ask for it and the page history has an entry; otherwise
		// the activity handles the back press.
		if (mWebOptions.shouldOverrideGoBack && getWebView().canGoBack()) {
			getWebView().goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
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

	protected void addWebViewTransJSInterface() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
