package com.youdao.bigbang.http;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https连接使用的SSLSocketFactory
 */
public class MySSLSocketFactory {

	/**
	 * The system factory, which checks certificates and host names.
	 */
	public static SSLSocketFactory getFixedSocketFactory() {
		return SSLSocketFactory.getSocketFactory();
	}
}
