/*
 * Listener for HTTP calls keyed by HttpMethodId, receiving progress percentages and a JSON
 * response on failure, timeout or success.
 */
package com.youdao.bigbang.interfaces;

import com.youdao.bigbang.http.HttpMethodId;

import org.json.JSONObject;

public interface HttpListener {
	public void onProgress(HttpMethodId methodId, int progress);

	public void onFail(HttpMethodId methodId, JSONObject response);
	
	public void onTimeOut(HttpMethodId methodId, JSONObject response);
	
	public void onSuccess(HttpMethodId methodId, JSONObject response);
}
