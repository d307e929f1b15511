/*
 * Holds one channel's id, name and image, where name and image have setters and id is only read.
 */
package com.youdao.bigbang.data.community;

/**
 * 首页社区入口中的一个频道。An empty id stands for the "more" entry.
 */
public class CommunityItem {
	private String id;
	private String name;
	private String image;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
