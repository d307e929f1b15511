package com.youdao.bigbang.localdict.model;

/**
 * 本地词典联想词。No query server offers suggestions, so none is ever built.
 */
public class LocalDictSuggest {
}
