/*
 * Word and prefix-suggestion lookup contract, which QueryServerManager backs with a
 * LocalDictHandler.
 */
package com.youdao.bigbang.localdict;

import com.youdao.bigbang.localdict.model.LocalDictSuggest;
import com.youdao.bigbang.localdict.model.YDLocalDictEntity;

public interface LocalQueryServer {
	public YDLocalDictEntity queryWord(String word);
	public LocalDictSuggest[] querySuggest(String prefix, boolean fuzzy);
}
