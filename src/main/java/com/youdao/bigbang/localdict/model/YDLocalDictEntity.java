package com.youdao.bigbang.localdict.model;

import android.text.TextUtils;

import com.youdao.bigbang.localdict.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 本地词典的一个词条：音标、释义和同义词。
 */
public class YDLocalDictEntity {
	public String word;
	public String phonetic;
	public String phoneticUK;
	public String phoneticUS;
	public String phoneticType;
	/** whether the word can be pronounced; Chinese entries cannot */
	public boolean pronoucer = true;
	public List<String> translations = new ArrayList<String>();
	public List<String> synonyms = new ArrayList<String>();

	/**
	 * Builds the entry for key from json = {dictId: {"def": definition}}, where the definition is
	 * in the form Util.parseDefinition reads: a phonetic such as "[3]/uk/us/", then items separated
	 * by a literal "\n", with "*" starting the synonyms. Returns null when there is no definition.
	 */
	public static YDLocalDictEntity parseFromJSON(String dictId, JSONObject json, String key) {
		JSONObject entry = json.optJSONObject(dictId);
		if (entry == null || TextUtils.isEmpty(entry.optString("def"))) {
			return null;
		}
		return Util.parseDefinition(key, entry.optString("def"));
	}

	/**
	 * The translations, one a line; "" when there are none.
	 */
	public CharSequence getTranslations() {
		if (translations == null) {
			return "";
		}
		return TextUtils.join("\n", translations);
	}
}
