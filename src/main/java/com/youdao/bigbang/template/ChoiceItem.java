/*
 * Holds one picture-choice question. formJson fills the base Item fields first, then the question
 * text, answer, dialogue, audio and options from the same JSON object. The knowledge count depends
 * only on whether the inherited getEvaluation is empty.
 */
package com.youdao.bigbang.template;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模版  图片选择  数据结构 (CHOS)
 */
public class ChoiceItem extends Item {
	/**
	 * 问题文本
	 */
	private String question;
	/**
	 * 正确选项，从1开始，如"2"
	 */
	private String answer;
	/**
	 * 对话原文
	 */
	private String dialogue;
	/**
	 * 听力
	 */
	private String audio;
	/**
	 * 选项
	 */
	private List<ChoiceOption> options = new ArrayList<ChoiceOption>();

	public ChoiceItem() {
		super();
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public String getDialogue() {
		return dialogue;
	}

	public String getAudio() {
		return audio;
	}

	public List<ChoiceOption> getOptions() {
		return options;
	}

	/**
	 * Options are read from "options": [{"image": ...}] in order. Missing text keys become "".
	 */
	public ChoiceItem formJson(JSONObject json) {
		// The base fields are read before this class's own, from the same object.
		super.fromJson(json);
		try {
			question = json.optString("question");
			answer = json.optString("answer");
			dialogue = json.optString("dialogue");
			audio = json.optString("audio");
			// A missing "options" key leaves the list as it was; options is appended to, not
			// cleared, so a second call adds them again.
			JSONArray array = json.optJSONArray("options");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// An element that is not an object throws, which ends the loop with the
					// options read so far kept.
					options.add(new ChoiceOption().fromJson(array.getJSONObject(i)));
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
		// For example, an empty evaluation gives 0 and any text gives 1.
		return TextUtils.isEmpty(getEvaluation()) ? 0 : 1;
	}
}
