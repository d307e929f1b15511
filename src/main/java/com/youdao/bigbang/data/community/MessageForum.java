/*
 * Plain holder for a forum message summary: a count, a text, a url and two message ids.
 */
package com.youdao.bigbang.data.community;

import com.google.gson.annotations.SerializedName;

public class MessageForum {

	private int count;
	/**
	 * Gson reads and writes this field under the JSON key last_count_msgId instead of the Java
	 * field name.
	 */
	@SerializedName("last_count_msgId")
	private String lastCountMsgId;
	private String text;
	/**
	 * Mapped to the JSON key text_msgId; the unannotated fields use their own names as keys.
	 */
	@SerializedName("text_msgId")
	private String textMsgId;
	private String url;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLastCountMsgId() {
		return lastCountMsgId;
	}

	public void setLastCountMsgId(String lastCountMsgId) {
		this.lastCountMsgId = lastCountMsgId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTextMsgId() {
		return textMsgId;
	}

	public void setTextMsgId(String textMsgId) {
		this.textMsgId = textMsgId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
