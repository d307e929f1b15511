package com.youdao.bigbang.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * 登录相关的HTTP请求（账号服务器的rp、poll、cq、昵称等接口），基于loopj的AsyncHttpClient。
 * get answers on the handler's thread; getResponse blocks the calling thread.
 */
public class DictHttpClient {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** The handlers of requests under way (see JsonHttpResponseHandler). */
	static final Set<Object> RUNNING = Collections.synchronizedSet(new HashSet<Object>());

	/**
	 * Asynchronous GET. headers and params may be null.
	 */
	public static void get(String url, Map<String, String> headers, RequestParams params,
			ResponseHandlerInterface handler) {
		client.get(null, url, toHeaders(headers), params, handler);
	}

	/**
	 * Synchronous GET. The body is read into memory, so the response stays readable after the
	 * connection is given back.
	 */
	public static HttpResponse getResponse(String url, Map<String, String> headers,
			RequestParams params) throws IOException {
		HttpGet get = new HttpGet(AsyncHttpClient.getUrlWithQueryString(true, url, params));
		Header[] allHeaders = toHeaders(headers);
		if (allHeaders != null) {
			get.setHeaders(allHeaders);
		}
		HttpResponse response = client.getHttpClient().execute(get);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			response.setEntity(new BufferedHttpEntity(entity));
			EntityUtils.consume(entity);
		}
		return response;
	}

	/**
	 * The value of cookie name from the Set-Cookie headers, e.g. "abc" for
	 * "DICT_SESS=abc; Path=/"; null when no header sets it.
	 */
	public static String parseCookie(Header[] headers, String name) {
		if (headers == null) {
			return null;
		}
		for (Header header : headers) {
			if (!"Set-Cookie".equalsIgnoreCase(header.getName())) {
				continue;
			}
			for (String value : header.getValue().split(";")) {
				value = value.trim();
				if (value.startsWith(name + "=")) {
					return value.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	private static Header[] toHeaders(Map<String, String> headers) {
		if (headers == null) {
			return null;
		}
		Header[] result = new Header[headers.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			result[i++] = new BasicHeader(entry.getKey(), entry.getValue());
		}
		return result;
	}
}
