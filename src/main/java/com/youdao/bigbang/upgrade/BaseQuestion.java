/*
 * Holds a question's score, starting at 0, which subclasses set through setFinalScore, plus two
 * helpers that turn a speech evaluation result or a try count into 0 to 3 stars.
 */
package com.youdao.bigbang.upgrade;

public class BaseQuestion {
	private int finalScore = 0;
	
	public String getType() {
		return null;
	}
	
	public int getFinalScore() {
		return this.finalScore;
	}
	
	protected void setFinalScore(int score) {
		this.finalScore = score;
	}
	
	/**
	 * Example: 5 gives 1 star, 7 gives 2, and 9 or more gives 3.
	 */
	protected int getScoreBySpeechValuateReturn(int nSpeedValuateReturn) {
		int ret = 0;

		if (nSpeedValuateReturn <= 0) {
			ret = 0;
		} else if (nSpeedValuateReturn <= 5) {
			ret = 1; // 1 star
		} else if (nSpeedValuateReturn <= 8) {
			ret = 2; // 2 star 
		} else {
			ret = 3; // 3 star
		}
		
		return ret;
	}
	
	/**
	 * Any count other than 1 or 2, including 0 or a negative value, gives 1.
	 */
	protected int getScoreByTryCount(int nTryCount) {
		int ret = 0;
		if (nTryCount == 1) {
			ret = 3;
		} else if (nTryCount == 2) {
			ret = 2;
		} else {
			ret = 1;
		}
		
		return ret;
	}
}
