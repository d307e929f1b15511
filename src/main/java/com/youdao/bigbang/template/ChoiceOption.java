/*
 * One picture-choice option; fromJson fills its image path from JSON ("" when the key is missing)
 * and returns this for chaining.
 */
package com.youdao.bigbang.template;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 图片选择题的一个选项
 */
public class ChoiceOption implements Serializable {
	/**
	 * 图片，相对任务目录的路径
	 */
	private String image;

	public ChoiceOption() {
	}

	public ChoiceOption fromJson(JSONObject json) {
		image = json.optString("image");
		return this;
	}

	public String getImage() {
		return image;
	}
}
