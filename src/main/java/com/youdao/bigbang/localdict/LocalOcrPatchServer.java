/*
 * Lookup contract returning a dictionary entity for a word and an array of suggestions for a
 * prefix, optionally fuzzy.
 */
package com.youdao.bigbang.localdict;

import com.youdao.bigbang.localdict.model.LocalDictSuggest;
import com.youdao.bigbang.localdict.model.YDLocalDictEntity;

public interface LocalOcrPatchServer {
	public YDLocalDictEntity queryWord(String word);
	public LocalDictSuggest[] querySuggest(String prefix, boolean fuzzy);
}
