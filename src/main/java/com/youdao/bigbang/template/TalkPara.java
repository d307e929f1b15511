package com.youdao.bigbang.template;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 对话中的一句。role "me" is the learner's line; display "show" shows the text, otherwise only
 * the audio is offered. The selection marks a looked-up word in the text.
 */
public class TalkPara implements Serializable {
	private String role;
	private String display;
	private String text;
	private String audio;
	/**
	 * 是否需要播放
	 */
	private boolean needPlay = false;
	private int selectStart = 0;
	private int selectEnd = 0;

	public TalkPara() {
	}

	/**
	 * Missing keys become "".
	 */
	public TalkPara fromJson(JSONObject json) {
		role = json.optString("role");
		display = json.optString("display");
		text = json.optString("text");
		audio = json.optString("audio");
		return this;
	}

	public String getRole() {
		return role;
	}

	public String getDisplay() {
		return display;
	}

	public String getText() {
		return text;
	}

	public String getAudio() {
		return audio;
	}

	public boolean isNeedPlay() {
		return needPlay;
	}

	public void setNeedPlay(boolean needPlay) {
		this.needPlay = needPlay;
	}

	public int getSelectStart() {
		return selectStart;
	}

	public void setSelectStart(int selectStart) {
		this.selectStart = selectStart;
	}

	public int getSelectEnd() {
		return selectEnd;
	}

	public void setSelectEnd(int selectEnd) {
		this.selectEnd = selectEnd;
	}

	/**
	 * Clears the selection (0 to 0).
	 */
	public void restoreSelect() {
		selectStart = 0;
		selectEnd = 0;
	}
}
