package com.youdao.bigbang.localdict.local;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.bigbang.localdict.LocalOcrPatchServer;
import com.youdao.bigbang.localdict.UpdatableAssetsManager;
import com.youdao.bigbang.localdict.model.LocalDictSuggest;
import com.youdao.bigbang.localdict.model.YDLocalDictEntity;

import java.util.HashMap;

/**
 * 取词（屏幕取词）补丁词典：updatable资源 basic_patch/ocr_patch.txt，格式同LocalDictHandler。
 * Serves the words and short phrases tapped in question texts. Loaded on the first query.
 */
public class LocalOcrPatchHandler implements LocalOcrPatchServer {
	private static final String DICT_FILE = "ocr_patch.txt";

	private HashMap<String, String> dict = null;

	public LocalOcrPatchHandler(Context context) {
	}

	/**
	 * Looks the word up trimmed as given, then in lower case; null when absent.
	 */
	@Override
	public YDLocalDictEntity queryWord(String word) {
		if (TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim())) {
			return null;
		}
		return LocalDictHandler.lookUp(getDict(), word.trim());
	}

	@Override
	public LocalDictSuggest[] querySuggest(String prefix, boolean fuzzy) {
		return null;
	}

	private synchronized HashMap<String, String> getDict() {
		if (dict == null) {
			dict = LocalDictHandler.loadDict(UpdatableAssetsManager.TYPE_UPDATABLE_BASIC_PATCH, DICT_FILE);
		}
		return dict;
	}
}
