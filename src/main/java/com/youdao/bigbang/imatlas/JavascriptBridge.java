package com.youdao.bigbang.imatlas;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls between a WebView's page and Java.
 * <p>
 * The page calls a Java method added with addJavaMethod through
 * {@code window.jsb.call("name", JSON.stringify(params))}, which returns the method's result as a
 * string (its toString()), or null when there is no such method.
 * <p>
 * Java calls a page function with require(name, params, callback): the page's global function
 * of that name gets params as an object, and what it returns reaches the callback.
 */
public class JavascriptBridge {

	/** Name of the bridge object in the page. */
	public static final String JS_NAME = "jsb";

	/** A Java method the page may call. */
	public interface Function {
		Object execute(JSONObject params);
	}

	/** Receives what a page function returned (null when it returned no object). */
	public interface Callback {
		void onComplete(JSONObject response, String cmd, JSONObject params);
	}

	private final WebView mWebView;
	private final Map<String, Function> mMethods = new HashMap<String, Function>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public JavascriptBridge(WebView webView) {
		mWebView = webView;
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(this, JS_NAME);
	}

	public void addJavaMethod(String name, Function function) {
		synchronized (mMethods) {
			mMethods.put(name, function);
		}
	}

	/**
	 * Called by the page (on the bridge's thread).
	 */
	@JavascriptInterface
	public String call(String name, String params) {
		Function function;
		synchronized (mMethods) {
			function = mMethods.get(name);
		}
		if (function == null) {
			return null;
		}
		JSONObject json;
		try {
			json = params == null || params.length() == 0 ? new JSONObject() : new JSONObject(params);
		} catch (JSONException e) {
			json = new JSONObject();
		}
		Object result = function.execute(json);
		return result == null ? null : result.toString();
	}

	/**
	 * Calls the page's global function cmd with params; may be called from any thread.
	 */
	public void require(final String cmd, final JSONObject params, final Callback callback) {
		final String script = cmd + "(" + (params == null ? "{}" : params.toString()) + ")";
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.evaluateJavascript(script, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						if (callback != null) {
							callback.onComplete(toJson(value), cmd, params);
						}
					}
				});
			}
		});
	}

	private static JSONObject toJson(String value) {
		if (value == null || !value.startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(value);
		} catch (JSONException e) {
			return null;
		}
	}
}
