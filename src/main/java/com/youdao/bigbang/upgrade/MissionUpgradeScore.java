package com.youdao.bigbang.upgrade;

import java.util.HashMap;
import java.util.Map;

/**
 * MissionUpgradeScore: singleton
 * 总分与题目数的比较:
 *    总分 <= 题目数 * 1.5: 1 颗星
 *    总分 <  题目数 * 2.5: 2 颗星
 *    其余: 3 颗星
 *    总分不超过题目数: 0 颗星
 * 
 * 这个类的作用:
 * - 通过 getInstance() 共享一个类实例
 * - 累计对题目的评分, 通过调用 getScore() 取得对应星级
 */
public class MissionUpgradeScore {

	public static MissionUpgradeScore instance = null;
	
	// key: index of the question
	// value: score of the question
	private Map<Integer, Integer> scoreMap;
	
	private MissionUpgradeScore() {
		this.scoreMap = new HashMap<Integer, Integer>();
	}
	
	public static MissionUpgradeScore getInstance() {
		if (instance == null) {
			instance = new MissionUpgradeScore();
		}
		
		return instance;
	}
	
	/**
	 * This replaces the shared instance. References obtained earlier still hold the old scores, so
	 * call getInstance() again afterwards.
	 */
	public void reset() {
		instance = new MissionUpgradeScore();
	}
	
	public void addQuestion(int itemIndex, int score) {
		// Reusing an index replaces the earlier score, so a retried question counts once.
		scoreMap.put(itemIndex, score);
	}
	
	/**
	 * Adds a finished question of the older players under the next free index.
	 */
	public void addQuestion(BaseQuestion question) {
		addQuestion(scoreMap.size(), question.getFinalScore());
	}
	
	public int getScore() {
		int score = 0;
		
		int reqCount = 0;
		int reqScore = 0;
		
		for (int itemIndex : scoreMap.keySet()) {
			reqCount += 1;
			reqScore += scoreMap.get(itemIndex);
		}
		
		// With four questions, a total of 4 or less gives 0, 5 or 6 gives 1, 7 to 9 gives 2, and
		// 10 or more gives 3. An empty map gives 0.
		if ((reqCount > 0) && (reqScore > reqCount)) {
			if (reqScore <= reqCount * 1.5) {
				score = 1;
			} else if (reqScore < reqCount * 2.5) {
				score = 2;
			} else {
				score = 3;
			}
		}
		
		return score;
	}
}
