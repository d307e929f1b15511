/*
 * Word lookup and plain prefix suggestion contract, served in QueryServerManager by the
 * LocalDictPatch singleton.
 */
package com.youdao.bigbang.localdict;

import com.youdao.bigbang.localdict.model.LocalDictSuggest;
import com.youdao.bigbang.localdict.model.YDLocalDictEntity;

public interface PatchQueryServer {
	public YDLocalDictEntity queryWord(String word);
	public LocalDictSuggest[] querySuggest(String prefix);
}
