/*
 * Implementations also supply the headers and a timeout in milliseconds for each upload.
 */
package com.youdao.logstats.internet;

import java.util.Map;

/**
 * 一次日志上传请求：POST 到 getURL()，参数以表单提交。
 */
public abstract class BaseRequest {

	public abstract String getURL();

	public abstract Map<String, String> getHeaders();

	public abstract Map<String, String> getParams();

	public abstract int getTimeoutMs();
}
