/*
 * Fragment counterpart of the web activity base. Once its view exists, it injects annotated views,
 * reads the options from its arguments, then calls the subclass hooks and WebView setup in the
 * same order as the activity. Options may be null here, and every use checks for that. This class
 * loads no URL, so loading is left to the subclass hooks.
 */
package com.youdao.bigbang.community.webapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youdao.bigbang.annotation.Injector;
import com.youdao.community.webapp.WebFactory;
import com.youdao.jssdk.DictYDKManager;
import com.youdao.jssdk.HandlerCallback;

/**
 * 统一webfragment
 * 
 */
public abstract class WebAppBaseFragment extends Fragment {

	@Nullable
	protected WebFactory.Options mWebOptions;
	protected DictYDKManager mYdkmanager;

	protected abstract void initViews();

	protected abstract HandlerCallback getCallback();

	protected abstract boolean initWebSettings();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract WebView getWebView();

	protected abstract void initWebView();

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Injector.inject(this, view);
		initOption();
		initViews();
		initWeb();
		initData(savedInstanceState);
	}

	private void initOption() {
		mWebOptions = WebAppAgent.getOptionFromFragment(this);
	}

	@SuppressLint("NewApi") private void initWeb() {
		if (getCallback() != null) {
			mYdkmanager = new DictYDKManager(getActivity(), getCallback(), getWebView());
		}
		if (!initWebSettings()) {
			initDefaultSetting();
		}
		if (mWebOptions != null && mWebOptions.resetCookies) {
			WebAppCookieManager.resetCookiesInWebView(getWebView());
		}
		if (mWebOptions != null && mWebOptions.hasInjectTransJS) {
			// Unlike the activity, this sets only the script client, with no extra interface hook.
			getWebView().setWebViewClient(new TransJSWebViewClient());
		}
		initWebView();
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
		if (mWebOptions != null) {
			// Without options, the WebView keeps its own user agent unchanged.
			webSettings.setUserAgentString(getWebView().getSettings().getUserAgentString() + mWebOptions.ua);
		}
	}

	/**
	 * Returns true when it moved back in the page history, and false so the caller can fall back
	 * to its own back handling.
	 */
	public boolean onBackPressed() {
		boolean hasHandle = false;
		if (mWebOptions != null && mWebOptions.shouldOverrideGoBack && getWebView().canGoBack()) {
			getWebView().goBack();
			hasHandle = true;
		}
		return hasHandle;
	}

}
