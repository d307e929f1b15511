/*
 * Callable that runs one request on a client supplied by the caller and returns the raw response,
 * leaving reading and closing to the caller.
 */
package com.youdao.bigbang.http;

import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * 将请求包装为可在线程池中同步执行的任务，执行前清除 Cookie
 * */
public class SyncHttpRequest implements Callable<HttpResponse> {
	private DefaultHttpClient client;
	private HttpUriRequest request;

	public SyncHttpRequest(DefaultHttpClient customHttpClient, HttpUriRequest httpUriRequest) {
		this.client = customHttpClient;
		this.request = httpUriRequest;
	}

	@Override
	public HttpResponse call() throws Exception {
		// The cookie store belongs to the client, so a request sends no cookies saved from earlier
		// responses. Clearing it also affects every other request sharing this client.
		client.getCookieStore().clear();
		HttpResponse result = null;
		// Exceptions from execute propagate out of call unchanged.
		result = client.execute(request);
		return result;
	}

}
