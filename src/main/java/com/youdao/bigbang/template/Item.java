package com.youdao.bigbang.template;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 模版题目的基类。Subclasses read their own keys after fromJson; AUDIOCHOS and SORT items are
 * mapped by field name through YJson, so the field names here are the JSON keys.
 * Serializable, as one question travels in an Intent to the share screen.
 */
public abstract class Item implements Serializable {
	/**
	 * 题号，任务内从1开始
	 */
	private int id;
	/**
	 * 题型：CHOS, REPE, MKST, TALK, REPE-X, AUDIOCHOS, SORT
	 */
	private String type;
	/**
	 * 所属任务id，由解析器写入每道题的json
	 */
	private String missionId;
	/**
	 * 提交后的评价（讲解）
	 */
	private String evaluation;

	public Item() {
	}

	public Item(int id, String type, String missionId) {
		this.id = id;
		this.type = type;
		this.missionId = missionId;
	}

	/**
	 * Reads id, type, missionId and evaluation; missing keys leave 0 or "".
	 */
	public Item fromJson(JSONObject json) {
		id = json.optInt("id");
		type = json.optString("type");
		missionId = json.optString("missionId");
		evaluation = json.optString("evaluation");
		return this;
	}

	/**
	 * 本题包含的知识点数
	 */
	public abstract int getKnowledgeNum();

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getMissionId() {
		return missionId;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
}
