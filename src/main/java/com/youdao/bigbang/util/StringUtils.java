package com.youdao.bigbang.util;

import android.text.TextUtils;

import com.youdao.bigbang.localdict.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Splits text at every match of regex and keeps the matches as pieces of their own, so the
	 * pieces joined give the text back. For example "Hi, Tom" with "[^a-z|^A-Z|^']" gives "Hi",
	 * ",", " ", "Tom".
	 */
	public static String[] splitKeepDelimiters(String text, String regex) {
		List<String> pieces = new ArrayList<String>();
		Matcher m = Pattern.compile(regex).matcher(text);
		int last = 0;
		while (m.find()) {
			if (m.start() > last) {
				pieces.add(text.substring(last, m.start()));
			}
			if (m.end() > m.start()) {
				pieces.add(m.group());
			}
			last = m.end();
		}
		if (last < text.length()) {
			pieces.add(text.substring(last));
		}
		return pieces.toArray(new String[pieces.size()]);
	}

	/**
	 * Joins the non-empty texts, one per line; either may be null.
	 */
	public static String combineAnswers(String answer, String evaluation) {
		if (TextUtils.isEmpty(answer)) {
			return evaluation;
		}
		if (TextUtils.isEmpty(evaluation)) {
			return answer;
		}
		return answer + "\n" + evaluation;
	}

	/**
	 * Keeps letters, digits, apostrophes and white space: "I like tea!" gives "I like tea".
	 */
	public static String removeSymbols(String text) {
		return text.replaceAll("[^\\p{L}\\p{N}'\\s]", "");
	}

	/**
	 * The file name of an image URL without its extension, used as a log name:
	 * "http://a.example/img/card_1.png?x=1" gives "card_1".
	 */
	public static String processImageName(String url) {
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String convertStringToMD5Format(String value) {
		return Util.convertStringToMD5Format(value);
	}

	/**
	 * True when the text has Latin letters and no CJK characters.
	 */
	public static boolean isEnSent(String text) {
		return !TextUtils.isEmpty(text) && text.matches("(?s).*[a-zA-Z].*") && !isCnSent(text);
	}

	/**
	 * True when the text has CJK characters.
	 */
	public static boolean isCnSent(String text) {
		return !TextUtils.isEmpty(text) && text.matches("(?s).*[\\u4e00-\\u9fa5].*");
	}
}
