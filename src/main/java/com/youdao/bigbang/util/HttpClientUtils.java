package com.youdao.bigbang.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.youdao.bigbang.constant.Configs;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public class HttpClientUtils {

	/**
	 * In test mode, a URL on the online server is sent to the test server instead:
	 * "http://app.example/x" becomes "http://test.example:9007/x". Other URLs are kept.
	 */
	public static String convertTestUrl(String url) {
		String online = BigBangHttpAsyncClient.ONLINE_URL + "/";
		if (Configs.isTestMode && url != null && url.startsWith(online)) {
			return BigBangHttpAsyncClient.TEST_URL + url.substring(online.length());
		}
		return url;
	}

	/**
	 * Routes an HttpClient through the mobile network's proxy when the active network is mobile
	 * and the system names a proxy for it (as WAP access points do).
	 */
	public static class HttpApnSetting {
		private Context mContext;

		public HttpApnSetting(Context context) {
			mContext = context;
		}

		@SuppressWarnings("deprecation")
		public void setApn(HttpClient client) {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
				return;
			}
			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			if (!TextUtils.isEmpty(host) && port > 0) {
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
			}
		}
	}
}
