/*
 * Holds the header names shared by the app's HTTP code and builds the User-Agent value, caching it
 * in a static field after the first call. BigBangHttpConnection uses that value for its requests.
 * request sends a one-off form-encoded login call (method=login plus loginInfo) to a fixed
 * endpoint. It ignores the response and prints any error.
 */
package com.youdao.bigbang.http;

import android.os.Build;

import com.youdao.bigbang.env.Env;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class HttpRequester {
	public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
	private static final String URL = "http://sns.example:33301/sns?";
	public static final String HEADER_USER_AGENT = "User-Agent";// 应用标识，包含应用版本及系统版本、语言、设备型号
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_APP_NAME = "translator";
	public static final String HEADER_APP_OS = "Android";

	/**
	 * Empty until the first getAppUserAgentValue call fills it; later calls return the cached
	 * value.
	 */
	private static String app_user_agent = "";
	private static final String TAG = "HttpRequester";

	public static void request(String loginInfo) {
		HttpClient httpClient = new DefaultHttpClient();
		// 5 second socket read timeout for this blocking call.
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);
		HttpPost httpPost = new HttpPost(URL);
		httpPost.setHeader(HEADER_USER_AGENT, getAppUserAgentValue());
		httpPost.setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE);

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("method", HttpMethodId.LOGIN.toString()));
		params.add(new BasicNameValuePair("loginInfo", loginInfo));

		try {
			// Form fields are URL-encoded as UTF-8, so loginInfo is escaped in the body.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The entity is fetched but not read; the shutdown in finally releases the connection.
			httpResponse.getEntity();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static String getAppUserAgentValue() {
		String appuserAgent = "";

		// A reference comparison. It matches the initial "" literal, which Java interns, and never
		// the built string stored afterwards. For version V, release R, locale L and model M the
		// result is "translator/V(Android/R/L;M)".
		if (app_user_agent == "") {
			String osVersion = Build.VERSION.RELEASE;
			String osLang = Locale.getDefault().toString();
			String deviceName = Build.MODEL;
			String versionName = Env.agent().version();
			appuserAgent = HEADER_APP_NAME + "/" + versionName + "(" + HEADER_APP_OS + "/" + osVersion + "/" + osLang + ";"
					+ deviceName + ")";
			app_user_agent = appuserAgent;
		} else {
			appuserAgent = app_user_agent;
		}

		return appuserAgent;
	}
}
