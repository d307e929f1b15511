/*
 * Lookup contract that picks a dictionary by an int type for word entities and prefix suggestions,
 * plus a word query returning raw JSON.
 */
package com.youdao.bigbang.localdict;

import com.youdao.bigbang.localdict.model.LocalDictSuggest;
import com.youdao.bigbang.localdict.model.YDLocalDictEntity;

import org.json.JSONObject;

public interface OfflineQueryServer {
	public YDLocalDictEntity queryWord(String word, int dicttype);
	public LocalDictSuggest[] querySuggest(String prefix, int dictype, boolean fuzzy);
	public JSONObject queryWord(String word);
}
