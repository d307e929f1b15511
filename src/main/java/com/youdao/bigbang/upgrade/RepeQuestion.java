/*
 * Keeps the best star score over all speech attempts; for example, results 4, 9, then 2 give 1,
 * then 3, and the score stays 3.
 */
package com.youdao.bigbang.upgrade;

public class RepeQuestion extends BaseQuestion {
	public String getType() {
		return new String("REPE");
	}
	
	public void recordSpeechValuateReturn(int nValuateReturn) {
		int currScore = super.getScoreBySpeechValuateReturn(nValuateReturn);
		if (currScore > super.getFinalScore()) {
			super.setFinalScore(currScore);
		}
	}
}
