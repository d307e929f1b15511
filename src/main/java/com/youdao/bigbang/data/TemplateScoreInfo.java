/*
 * Holds one item's index, score and user answer, and converts them to and from a single string
 * joined by "&".
 */
package com.youdao.bigbang.data;

import android.text.TextUtils;

public class TemplateScoreInfo {
	
	public int itemIndex;
	
	public int itemScore;
	
	public String userResult = null;
	
	public TemplateScoreInfo(int itemIndex, int itemScore, String userResult) {
		this.itemIndex = itemIndex;
		this.itemScore = itemScore;
		this.userResult = userResult;
	}
	
	/**
	 * The fields keep their defaults of 0, 0 and null when the string is empty or does not split
	 * into three parts.
	 */
	public TemplateScoreInfo(String formatInfo) {
		setFormatData(formatInfo);
	}
	
	public int getItemIndex() {
		return itemIndex;
	}
	
	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public int getItemScore() {
		return itemScore;
	}
	
	public void setItemScore(int itemScore) {
		this.itemScore = itemScore;
	}
	
	public String getUserResult() {
		return userResult;
	}

	public void setUserResult(String userResult) {
		this.userResult = userResult;
	}
	
	// 格式：itemIndex&itemScore&userResult
	public void setFormatData(String formatInfo) {
		if(!TextUtils.isEmpty(formatInfo)) {
			String[] items = formatInfo.split("&", -1);
			
			// Exactly three parts are required: "2&10&ok" and "2&10&" (empty userResult)
			// parse, but a userResult containing "&" is ignored.
			if(items.length == 3) {
				// A non-numeric index or score makes parseInt throw NumberFormatException, which
				// also escapes the string constructor.
				setItemIndex(Integer.parseInt(items[0]));
				setItemScore(Integer.parseInt(items[1]));
				setUserResult(items[2]);
			}
		}
	}
	
	public String getFormatData() {
		// Index 2, score 10 and answer "ok" give "2&10&ok", which setFormatData reads back; a null
		// answer is written as "null".
		return itemIndex + "&" + itemScore + "&" + userResult;
	}

}
