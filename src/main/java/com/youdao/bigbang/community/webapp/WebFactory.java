/*
 * Builds options for web screens and starts them: each start method wraps the options in an intent
 * through WebAppAgent and picks the target activity. The community starters add a source extra,
 * and the URL-based one also forces the action bar and back-in-history on.
 */
package com.youdao.bigbang.community.webapp;

import android.content.Context;
import android.content.Intent;

import com.youdao.bigbang.community.activity.CommunityAppActivity;
import com.youdao.bigbang.env.Env;

import java.io.Serializable;

public class WebFactory {

	public static class Options implements Serializable {

		/**
		 * Fixed so that Options serialized into an intent extra read back under the same class
		 * version.
		 */
		private static final long serialVersionUID = 2170830250451771457L;

		/**
		 * webview 需要加载的地址
		 */
		public String url;

		/**
		 * 是否显示顶部标题栏
		 */
		public boolean hasActionbar = true;

		/**
		 * 是否显示底部广告栏
		 */
		public boolean hasBottomAD;

		/**
		 * 是否回退到上一级页面
		 */
		public boolean shouldOverrideGoBack;

		/**
		 * 是否重置登录信息
		 */
		public boolean resetCookies;

		/**
		 * 是否注入 TransJS
		 */
		public boolean hasInjectTransJS = false;

		/**
		 * 设置user-agent
		 */
		public String ua = String.format(DEFAULT_USER_AGENT_FORMAT, Env.agent().version());

		/**
		 * Set only by the URL-based startCommunity; nothing else in this class reads it.
		 */
		public String goBackUrl;

		public Options(String url) {
			this.url = url;
		}
	}

	/**
	 * The leading space lets the string be appended to an existing user agent; %1$s takes the
	 * version, so version 5.2 gives " youdaodict/0.0 (jsbridge/0.1; bigbang/5.2)".
	 */
	public static final String DEFAULT_USER_AGENT_FORMAT = " youdaodict/0.0 (jsbridge/0.1; bigbang/%1$s)";

	public static void startWebDefaultActivity(Context context, String url) {
		context.startActivity(WebAppAgent.getIntentWithOptions(context, new Options(url), WebDefaultActivity.class));
	}

	public static void startWebDefaultActivity(Context context, Options options) {
		context.startActivity(WebAppAgent.getIntentWithOptions(context, options, WebDefaultActivity.class));
	}

	public static void startPostWebActivity(Context context, Options options) {
		context.startActivity(WebAppAgent.getIntentWithOptions(context, options, WebPostActivity.class));
	}

	public static void startPostWebActivity(Context context, String url) {
		context.startActivity(WebAppAgent.getIntentWithOptions(context, new Options(url), WebPostActivity.class));
	}

	public static void startCommunity(Context context, String url, String source, String goBackUrl) {
		Options opt = new Options(url);
		opt.goBackUrl = goBackUrl;
		opt.hasActionbar = true;
		opt.shouldOverrideGoBack = true;
		startCommunity(context, opt, source);
	}

	public static void startCommunity(Context context, String url, String source) {
		startCommunity(context, url, source, null);
	}

	public static void startCommunity(Context context, Options options, String source) {
		// The options go in unchanged; only the source extra is added.
		Intent i = WebAppAgent.getIntentWithOptions(context, options, CommunityAppActivity.class);
		i.putExtra("source", source);
		context.startActivity(i);
	}
}
