/*
 * Each call looks up the SharedPreferences again from Env's context, using either the default file
 * or a named private file. Writes use apply, so a read right after a put in the same process
 * already sees the new value. The disk write may still be pending at that point.
 */
package com.youdao.bigbang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.youdao.bigbang.env.Env;

/**
 * Static access to the app's default preferences, or to a named preferences file where one is
 * given. Env.init must have run.
 */
public class PreferenceUtil {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Env.context());
	}

	private static SharedPreferences prefs(String file) {
		return Env.context().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static boolean contains(String key) {
		return prefs().contains(key);
	}

	public static boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static long getLong(String key, long def) {
		return prefs().getLong(key, def);
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	/**
	 * Adds one to the stored value (0 when absent).
	 */
	public static void addLong(String key) {
		// A missing key counts as 0, so the first call stores 1; a stored 4 becomes 5.
		putLong(key, getLong(key, 0) + 1);
	}

	public static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	/**
	 * The three-argument overloads use a separate named file, so a key put there is not seen by
	 * the two-argument getString, contains or remove.
	 */
	public static String getString(String file, String key, String def) {
		return prefs(file).getString(key, def);
	}

	public static void putString(String file, String key, String value) {
		prefs(file).edit().putString(key, value).apply();
	}

	public static void remove(String key) {
		prefs().edit().remove(key).apply();
	}

	public static void remove(String file, String key) {
		prefs(file).edit().remove(key).apply();
	}
}
