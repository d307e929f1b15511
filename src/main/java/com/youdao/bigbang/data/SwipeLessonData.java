/*
 * Plain holder for one row of a swipeable lesson list: an id, a title, mission and finished
 * counts, a lock flag and a row type.
 */
package com.youdao.bigbang.data;

public class SwipeLessonData {
	/**
	 * Each of the three groups (in progress, locked and operate) has a head, a footer and a lesson
	 * kind.
	 */
	public static enum SwipeLessonType {
		IN_PROGRESS_HEAD,
		IN_PROGRESS_FOOTER,
		IN_PROGRESS_LESSON,
		LOCKED_HEAD,
		LOCKED_FOOTER,
		LOCKED_LESSON,
		OPERATE_HEAD,
		OPERATE_FOOTER,
		OPERATE_LESSON
	};
	
	private String id;
	private SwipeLessonType type;
	private String Title;
	private int missionNum;
	private int finishNum;
	private boolean locked;
	
	/**
	 * Leaves type null until setType is called.
	 */
	public SwipeLessonData() {
		
	}
	
	public SwipeLessonData(SwipeLessonType type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public SwipeLessonType getType() {
		return type;
	}

	public void setType(SwipeLessonType type) {
		this.type = type;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getMissionNum() {
		return missionNum;
	}

	public void setMissionNum(int missionNum) {
		this.missionNum = missionNum;
	}

	public int getFinishNum() {
		return finishNum;
	}

	public void setFinishNum(int finishNum) {
		this.finishNum = finishNum;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
