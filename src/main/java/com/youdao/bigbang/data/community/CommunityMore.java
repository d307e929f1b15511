/*
 * Read-only name and image of the "more" entry, with no setters.
 */
package com.youdao.bigbang.data.community;

/**
 * 首页社区入口中的“更多”项
 */
public class CommunityMore {
	private String name;
	private String image;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}
