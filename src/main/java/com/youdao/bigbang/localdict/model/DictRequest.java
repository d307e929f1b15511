package com.youdao.bigbang.localdict.model;

/**
 * 本地词典查询请求。queryToken: 1 main dictionary (patch first), 11 OCR patch, 12 OCR patch then
 * main dictionary.
 */
public class DictRequest {
	public String word;
	public int queryToken;
}
