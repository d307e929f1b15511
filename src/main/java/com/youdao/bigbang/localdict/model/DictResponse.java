package com.youdao.bigbang.localdict.model;

/**
 * 本地词典查询结果。result holds a YDLocalDictEntity, or null when nothing was found.
 */
public class DictResponse {
	public int type;
	public String query;
	public Object result;

	public DictResponse(int type, YDLocalDictEntity result) {
		this.type = type;
		this.result = result;
	}

	public DictResponse(int type, String query, YDLocalDictEntity result) {
		this.type = type;
		this.query = query;
		this.result = result;
	}
}
