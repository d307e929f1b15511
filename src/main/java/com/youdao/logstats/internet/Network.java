package com.youdao.logstats.internet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends log requests over HTTP, one at a time.
 */
public class Network {
	private final DefaultHttpClient client = new DefaultHttpClient();

	/**
	 * POSTs the request's params as a UTF-8 form with its headers and timeout. The body is read
	 * into memory, so the connection is free for the next request.
	 */
	public synchronized HttpResponse performRequest(BaseRequest request) throws IOException {
		HttpConnectionParams.setConnectionTimeout(client.getParams(), request.getTimeoutMs());
		HttpConnectionParams.setSoTimeout(client.getParams(), request.getTimeoutMs());
		HttpPost post = new HttpPost(request.getURL());
		Map<String, String> headers = request.getHeaders();
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				post.setHeader(header.getKey(), header.getValue());
			}
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : request.getParams().entrySet()) {
			params.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse response = client.execute(post);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			response.setEntity(new BufferedHttpEntity(entity));
			EntityUtils.consume(entity);
		}
		return response;
	}
}
