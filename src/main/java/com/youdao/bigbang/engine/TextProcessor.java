package com.youdao.bigbang.engine;

import java.util.Locale;

/**
 * Normalises a text before it goes to the local speech scorer: punctuation becomes a space, runs of
 * whitespace become one space, and letters are lower-cased. Letters of any script (so phonetic
 * symbols too), digits, apostrophes and hyphens are kept. For example "Pick-up, it!" gives
 * "pick-up it".
 */
public class TextProcessor {

	public static String processText(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean space = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '\'' || c == '-') {
				if (space && sb.length() > 0) {
					sb.append(' ');
				}
				space = false;
				sb.append(c);
			} else {
				space = true;
			}
		}
		return sb.toString().toLowerCase(Locale.US);
	}
}
