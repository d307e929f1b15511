/*
 * Scores the integer average of all speech results so far, so a weak attempt can lower the score;
 * for example, 9 then 4 give 13 / 2 = 6, which is 2 stars.
 */
package com.youdao.bigbang.upgrade;

/**
 * 对应 RepeX
 *
 */
public class RepeXQuestion extends BaseQuestion {
	private int tryCount = 0;
	private int totalScore = 0;
	
	public String getType() {
		return new String("REPE-X");
	}
	
	public void recordSpeechValuateReturn(int nValuateReturn) {
		this.tryCount += 1;
		this.totalScore += nValuateReturn;
		
		assert(tryCount > 0);
		
		// 评分计算公式: 累加评分/tryCount, 然后再换算成 0~3 星
		int currScore = super.getScoreBySpeechValuateReturn(totalScore / tryCount);
		super.setFinalScore(currScore);
	}
}
