package com.youdao.bigbang.template;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模版  连词成句  数据结构 (MKST)
 */
public class MakeSenItem extends Item {
	/**
	 * 问题文本
	 */
	private String question;
	/**
	 * 完整答案句子
	 */
	private String answer;
	/**
	 * 答案听力
	 */
	private String audio;
	/**
	 * 打乱的句子片段
	 */
	private List<String> parts = new ArrayList<String>();

	public MakeSenItem() {
		super();
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAudio() {
		return audio;
	}

	public List<String> getParts() {
		return parts;
	}

	/**
	 * Parts are read from "parts": [{"part": ...}] in order. Missing text keys become "".
	 */
	public MakeSenItem formJson(JSONObject json) {
		super.fromJson(json);
		try {
			question = json.optString("question");
			answer = json.optString("answer");
			audio = json.optString("audio");
			JSONArray array = json.optJSONArray("parts");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					parts.add(array.getJSONObject(i).optString("part"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * 1 when the question carries an explanation, otherwise 0.
	 */
	@Override
	public int getKnowledgeNum() {
		return TextUtils.isEmpty(getEvaluation()) ? 0 : 1;
	}
}
