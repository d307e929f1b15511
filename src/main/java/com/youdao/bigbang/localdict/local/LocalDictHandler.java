package com.youdao.bigbang.localdict.local;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.bigbang.localdict.LocalQueryServer;
import com.youdao.bigbang.localdict.UpdatableAssetsManager;
import com.youdao.bigbang.localdict.model.LocalDictSuggest;
import com.youdao.bigbang.localdict.model.YDLocalDictEntity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 本地基础词典：updatable资源 dict_essentials/local_dict.txt，每行一条 "词条\t{"def": 释义}"，
 * 释义格式同Util.parseDefinition。Loaded on the first query.
 */
public class LocalDictHandler implements LocalQueryServer {
	private static final String DICT_FILE = "local_dict.txt";

	private HashMap<String, String> dict = null;

	public LocalDictHandler(Context context) {
	}

	/**
	 * Looks the word up as given, then in lower case; null when absent.
	 */
	@Override
	public YDLocalDictEntity queryWord(String word) {
		if (TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim())) {
			return null;
		}
		return lookUp(getDict(), word);
	}

	@Override
	public LocalDictSuggest[] querySuggest(String prefix, boolean fuzzy) {
		return null;
	}

	private synchronized HashMap<String, String> getDict() {
		if (dict == null) {
			dict = loadDict(UpdatableAssetsManager.TYPE_UPDATABLE_DICT_ESSENTIALS, DICT_FILE);
		}
		return dict;
	}

	/**
	 * Reads "headword\tjson" lines; a missing file gives an empty table.
	 */
	static HashMap<String, String> loadDict(String type, String fileName) {
		HashMap<String, String> dict = new HashMap<String, String>();
		String content = UpdatableAssetsManager.getInstance().getString(type, fileName);
		if (TextUtils.isEmpty(content)) {
			return dict;
		}
		for (String line : content.split("\n")) {
			int tab = line.indexOf('\t');
			if (tab > 0) {
				dict.put(line.substring(0, tab), line.substring(tab + 1).trim());
			}
		}
		return dict;
	}

	/**
	 * The entry of word as given, else of word in lower case; null when absent.
	 */
	static YDLocalDictEntity lookUp(HashMap<String, String> dict, String word) {
		String def = dict.get(word);
		if (def == null) {
			def = dict.get(word.toLowerCase());
		}
		return def == null ? null : parseEntry(word, def);
	}

	/**
	 * Entries of English headwords are "ec", of Chinese ones "ce", as in the patch tables.
	 */
	static YDLocalDictEntity parseEntry(String word, String entry) {
		String dictId = word.charAt(0) < 0x100 ? "ec" : "ce";
		try {
			JSONObject dictJSON = new JSONObject();
			dictJSON.put(dictId, new JSONObject(entry));
			return YDLocalDictEntity.parseFromJSON(dictId, dictJSON, word);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
