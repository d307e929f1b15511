package com.youdao.bigbang.util;

import java.util.HashMap;
import java.util.Map;

public class WebUtils {

	/**
	 * "a=1&b=x" gives {a=1, b=x}. Values are left encoded as they are; a key without "=" maps to
	 * "".
	 */
	public static Map<String, String> parseParamters(String query) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				map.put(pair, "");
			} else {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}
}
