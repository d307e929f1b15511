/*
 * Answers single-word lookups from two patch dictionaries, English-to-Chinese and
 * Chinese-to-English, read once from the basic_patch assets. The first queryWord call triggers
 * tryLoadDictPatch, which parses each text file into a word-to-JSON map with loadPatchDict; later
 * calls reuse the maps. getQueryType picks the map from the key's first character, and the stored
 * JSON entry is wrapped under "ec" or "ce" and passed to YDLocalDictEntity.parseFromJSON.
 * Suggestions always return null.
 */
package com.youdao.bigbang.localdict.patch;

import android.text.TextUtils;

import com.youdao.bigbang.localdict.PatchQueryServer;
import com.youdao.bigbang.localdict.UpdatableAssetsManager;
import com.youdao.bigbang.localdict.model.LocalDictSuggest;
import com.youdao.bigbang.localdict.model.YDLocalDictEntity;
import com.youdao.bigbang.localdict.offline.OfflineDictManager;

import java.util.HashMap;

import org.json.JSONObject;

public class LocalDictPatch implements PatchQueryServer {
	private HashMap<String, String> ec_patch;
	private HashMap<String, String> ce_patch;
	private boolean isLoaded = false;
	private static LocalDictPatch instance = new LocalDictPatch();
	
	private LocalDictPatch() {}
	
	public static synchronized LocalDictPatch getInstance() {
		if (instance == null) {
			instance = new LocalDictPatch();
		}
		return instance;
	} 
	
	@Override
	public YDLocalDictEntity queryWord(String key) {
		YDLocalDictEntity result = null;
		if (! tryLoadDictPatch()) {
			return null;
		} 
		
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) {
			return null;
		} 
		// Uses the untrimmed key, so a leading space (0x20) sends it to the English map.
		int queryType = getQueryType(key);

		String dictId = null;
		HashMap<String, String> patchDict = null;
		// The query type is the patch dictionary id: E2C for English keys, C2E for Chinese ones.
		if (queryType == OfflineDictManager.OFFLINE_DICT_ID_PATCH_E2C) {
			dictId = "ec";
			patchDict = ec_patch;
		} else if (queryType == OfflineDictManager.OFFLINE_DICT_ID_PATCH_C2E) {
			dictId = "ce";
			patchDict = ce_patch;
		}
		if (patchDict == null || patchDict.size() == 0) {
			return null;
		} 			
		JSONObject dictJSON = new JSONObject();
		// Exact, case-sensitive lookup on the key as given, with no trimming.
		String word = patchDict.get(key);
		if (TextUtils.isEmpty(word)) {
			return null;
		} 
		try {
			JSONObject entryJSON = new JSONObject(word);
			// Wraps the entry under dictId, e.g. {"ec": {...}}, and passes that same id to the
			// parser.
			dictJSON.put(dictId, entryJSON);
			result = YDLocalDictEntity.parseFromJSON(dictId, dictJSON, key);
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public LocalDictSuggest[] querySuggest(String key) {
		return null;
	}
	
	public HashMap<String, String> loadPatchDict(String fileName) {
		// For example fileName ec_patch reads ec_patch.txt from the basic_patch group; a null or
		// empty string gives a null map.
		String patch = UpdatableAssetsManager.getInstance().getString("basic_patch", fileName + ".txt");
		if (TextUtils.isEmpty(patch)) {
			return null;
		} 
		
		// 每行一条记录：词条与释义之间以制表符分隔
		HashMap<String, String> dict = new HashMap<String, String>();
		try {
			String[] lines = patch.split("\n");
			for (int i = 0; i < lines.length; i++) {
				String[] one = lines[i].split("\t");
				// A line without a tab makes one[1] throw, and the catch below ends parsing there,
				// keeping earlier entries and skipping the rest; fields after a second tab are
				// ignored and a repeated word keeps its last line.
				dict.put(one[0], one[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dict;
	}
	
	private boolean tryLoadDictPatch() {
		if (isLoaded) {
			return isLoaded;
		}
		
		ec_patch = loadPatchDict("ec_patch");
		ce_patch = loadPatchDict("ce_patch");
		// isLoaded becomes true even when a file is missing, so that map stays null, loading is
		// not retried, and the method returns true.
		isLoaded = true;
		
		return  isLoaded;
		
	}
	
	// 首字符在 0x100 以下按英汉查询，否则按汉英查询
	private static int getQueryType(String key) {
		// For example, "apple" starts with 0x61 and gives PATCH_E2C, while a Chinese first
		// character gives PATCH_C2E. Latin-1 accented letters also count as English.
		char c = key.charAt(0);
		if ((int)c < 0x100) {
			return OfflineDictManager.OFFLINE_DICT_ID_PATCH_E2C;
		} else {
			return OfflineDictManager.OFFLINE_DICT_ID_PATCH_C2E;
		}
	}
	
}
