/*
 * Holds one score record: the day, a lesson number, the lesson score, the current mission string
 * and a last-update time.
 */
package com.youdao.bigbang.data;

public class ScoreInfo {
	
	private int date;				// 更新日期
	
	private int lessonId;			// 课程Id
	
	private long lastUpdateTime;	// 最后更新时间
	
	private int lessonScore;			// 课程分数
	
	private String currentMission; 	// 当前关卡
	
	/**
	 * Leaves date and lastUpdateTime at 0; ScoreCenter.updateScoreInfo builds its records this way
	 * from the total score and the current lesson id.
	 */
	public ScoreInfo(int lessonId, int lessonScore, String currentMission) {
		this.lessonId = lessonId;
		this.lessonScore = lessonScore;
		this.currentMission = currentMission;
	}
	
	/**
	 * Sets every field, including the date and update time that the shorter constructor leaves at
	 * 0.
	 */
	public ScoreInfo(int date, int lessonId, int lessonScore, String currentMission, long lastUpdateTime) {
		this.date = date;
		this.lessonId = lessonId;
		this.lessonScore = lessonScore;
		this.currentMission = currentMission;
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public int getLessonScore() {
		return lessonScore;
	}

	public void setLessonScore(int lessonScore) {
		this.lessonScore = lessonScore;
	}

	public String getCurrentMission() {
		return currentMission;
	}

	public void setCurrentMission(String currentMission) {
		this.currentMission = currentMission;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
