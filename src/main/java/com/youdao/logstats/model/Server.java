package com.youdao.logstats.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志服务器：上传地址、请求头、固定参数，以及日志内容和条数所用的参数名。
 * Kept in the database as JSON (YJson), so the field names are its keys.
 */
public class Server {
	private String url;
	private Map<String, String> headers = new HashMap<String, String>();
	private Map<String, String> params = new HashMap<String, String>();
	/** the form field carrying the JSON array of logs */
	private String dataKey;
	/** the form field carrying the number of logs */
	private String dataNumKey;

	public Server() {
	}

	public Server(String url, Map<String, String> headers, Map<String, String> params,
			String dataKey, String dataNumKey) {
		this.url = url;
		this.headers = headers;
		this.params = params;
		this.dataKey = dataKey;
		this.dataNumKey = dataNumKey;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getDataKey() {
		return dataKey;
	}

	public String getDataNumKey() {
		return dataNumKey;
	}
}
