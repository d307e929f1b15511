/*
 * Each wrong pick raises the try count, and the first right pick fixes the score by tries; for
 * example, two wrong picks then a right one make 3 tries and 1 star.
 */
package com.youdao.bigbang.upgrade;

public class ChosQuestion extends BaseQuestion {
	private int tryCount = 0;
	private boolean isRight = false;
	
	public String getType() {
		return new String("CHOS");
	}
	
	public void chooseRight() {
		if (isRight) { // 不可重复选择
			return;
		}
		
		isRight = true;
		
		tryCount += 1;
		super.setFinalScore(super.getScoreByTryCount(tryCount));
	}
	
	public void chooseWrong() {
		if (isRight) { // 不可重复选择
			return;
		}
		
		tryCount += 1;
	}
}
