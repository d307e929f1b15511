/*
 * Mutable record of one user's identity, scores, coins, lesson and data versions, current lesson,
 * online time and last login. UserCenter and Dao read and write its public fields directly.
 */
package com.youdao.bigbang.data;

public class UserInfo {	
	public String uid = "";
	public String name = "";
	public int loginType = 0;
	/**
	 * Defaults to 1, whereas clear() sets 0, and UserCenter.isUserExist treats 0 as no user.
	 */
	public int sex = 1;
	public int totalScore = 0;
	public int totalCoin = 0;
	public int improveScore = 0;
	public int hardworkingScore = 0;
	public long lessonVer = 0;
	public long userDataVer = 0;
	public String curLessonId = "";
	public long onlineTime = 0;
	/**
	 * Date as an int from DateUtil.getCurDateByInt, compared with DateUtil.isYesterday.
	 */
	public int lastLoginDate = 0;
	public long lastLoginTime = 0;
	
	public UserInfo() {
	
	}
	
	/**
	 * improveScore, hardworkingScore, lastLoginDate and lastLoginTime are not parameters and keep
	 * their zero defaults.
	 */
	public UserInfo(String uid, String name, int loginType, int sex, int totalScore, int totalCoin, String curLessonId, long lessonVer, long userDataVer, long onlineTime) {
		this.uid = uid;
		this.name = name;
		this.loginType = loginType;
		this.sex = sex;
		this.totalScore = totalScore;
		this.totalCoin = totalCoin;
		this.curLessonId = curLessonId; 
		this.lessonVer = lessonVer;
		this.userDataVer = userDataVer;
		this.onlineTime = onlineTime;
	}
	
	public void clear() {
		uid = "";
		name = "";
		sex = 0;
		totalScore = 0;
		totalCoin = 0;
		improveScore = 0;
		hardworkingScore = 0;
		loginType = 0;
		lessonVer = 0;
		userDataVer = 0;
		curLessonId = "";
		onlineTime = 0;
		lastLoginDate = 0;
		lastLoginTime = 0;
	}
	
	/**
	 * Produces a single line of every field, used in debug logging.
	 */
	public String toString() {
		String ret = "uid: " + uid + " name: " + name + " loginType: " +loginType + " sex: " + sex + " totalScore: "+ totalScore + " totalCoin: " + totalCoin + " improveScore: "
		+ improveScore + " hardworkingScore: " + hardworkingScore + " lessonVer: " + lessonVer + " userDataVer: " + userDataVer + " curLessonId: " + 
				curLessonId + " onlineTime: " + onlineTime + " lastLoginDate: " + lastLoginDate + " lastLoginTime: " + lastLoginTime;
		return ret;
	}
	
}
