/*
 * Holds one page of community feed entries plus a CommunityMore value. The list starts empty, so
 * getData returns null only after setData(null).
 */
package com.youdao.bigbang.data.community;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区用户动态数据
 */
public class CommunityData {

	private CommunityMore more;
	private List<CommunityItem> data = new ArrayList<CommunityItem>();

	/**
	 * No other class can call new CommunityData(), so instances come only from code that builds
	 * them reflectively.
	 */
	private CommunityData() {
	}

	public CommunityMore getMore() {
		return more;
	}

	public void setMore(CommunityMore more) {
		this.more = more;
	}

	public List<CommunityItem> getData() {
		return data;
	}

	public void setData(List<CommunityItem> data) {
		this.data = data;
	}

}
