/*
 * One piece of a sort question, holding its id and its text, both filled by field name from JSON;
 * only id has a setter.
 */
package com.youdao.bigbang.template;

import java.io.Serializable;

/**
 * 排序题的一个片段；由YJson按字段名从 parts: [{"id":.., "part":..}] 映射。
 */
public class EssayQuestionPart implements Serializable {
	private int id;
	private String part;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPart() {
		return part;
	}
}
