/*
 * Holds one user's score entry in the JSON key shape that UserCenter.uploadUserInfo2Server sends:
 * uid, nickname, hard-working and progress points, score, photo URL and course info. It has no
 * field for totalCoin.
 */
package com.youdao.bigbang.data;

import org.json.JSONObject;

/**
 * user score
 *
 */
public class UserScore {
	
	/**
	 * All fields start empty or zero, so a default instance serialises nothing meaningful until it
	 * is filled.
	 */
	private String uid = "";
    private String nickName = "";
    private int hardWorking = 0;
    private int greatProgress = 0;
    private int score = 0;
    private String photoUrl = "";
    private String courseInfo = "";
    
    public UserScore() {
    
    }

    public UserScore(String uid, String nickName, int hardWorking, int greatProgress, int score, String photoUrl, String courseInfo) {
    	this.uid = uid;
    	this.nickName = nickName;
    	this.hardWorking = hardWorking;
    	this.greatProgress = greatProgress;
    	this.score = score;
    	this.photoUrl = photoUrl;
    	this.courseInfo = courseInfo;
    }

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getHardWorking() {
		return hardWorking;
	}

	public void setHardWorking(int hardWorking) {
		this.hardWorking = hardWorking;
	}

	public int getGreatProgress() {
		return greatProgress;
	}

	public void setGreatProgress(int greatProgress) {
		this.greatProgress = greatProgress;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getCourseInfo() {
		return courseInfo;
	}

	public void setCourseInfo(String courseInfo) {
		this.courseInfo = courseInfo;
	}
	
	/**
	 * Fills this object in place and returns it for chaining. optString and optInt give "" and 0
	 * for missing keys, so any value set earlier is overwritten rather than kept.
	 */
	public UserScore fromJson(JSONObject data) {
		try {
           	uid = data.optString("uid");
           	nickName = data.optString("nickName");
           	hardWorking = data.optInt("hardWorking");
           	greatProgress = data.optInt("greatProgress");
           	score = data.optInt("score");
           	photoUrl = data.optString("photoUrl");
           	courseInfo = data.optString("courseInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
}
