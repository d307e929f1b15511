/*
 * Single-attempt choice scoring: a right pick sets 3 points, a wrong pick sets 0, and the latest
 * call wins.
 */
package com.youdao.bigbang.upgrade;

public class AudioChosQuestion extends BaseQuestion {
	private boolean isRight = false;
	
	public String getType() {
		return new String("AUDIOCHOS");
	}
	
	public void chooseRight() {
		super.setFinalScore(3);
	}

	public void chooseWrong() {
		super.setFinalScore(0);
	}
}
