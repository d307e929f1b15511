package com.youdao.bigbang.util;

import android.util.Log;

/**
 * Log helper. The tag may be a String, a Class or any object (its class name is used).
 */
public class Logger {

	public static void d(Object tag, String msg) {
		Log.d(tagOf(tag), String.valueOf(msg));
	}

	public static void e(Object tag, String msg) {
		Log.e(tagOf(tag), String.valueOf(msg));
	}

	private static String tagOf(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		if (tag instanceof Class) {
			return ((Class<?>) tag).getSimpleName();
		}
		return tag == null ? "BigBang" : tag.getClass().getSimpleName();
	}
}
