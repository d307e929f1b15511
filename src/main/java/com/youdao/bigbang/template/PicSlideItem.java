/*
 * Holds a serializable pair of an image URL and a JumpActionItem, both null until the two-argument
 * constructor or the setters assign them.
 */
package com.youdao.bigbang.template;

import java.io.Serializable;

public class PicSlideItem implements Serializable {
	private String imgUrl = null;
	private JumpActionItem act = null;
	
	public PicSlideItem() {
		super();
	}
	public PicSlideItem(String imgUrl, JumpActionItem act) {
		super();
		this.imgUrl = imgUrl;
		this.act = act;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public JumpActionItem getAct() {
		return act;
	}
	public void setAct(JumpActionItem act) {
		this.act = act;
	}
}
