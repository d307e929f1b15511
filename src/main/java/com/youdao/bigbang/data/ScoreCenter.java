/*
 * Reads per-day scores from Dao for the span from DateUtil.getLastSevenDay(today) to today, and
 * reshapes them into a carried-forward score list, seven check-in flags or a JSON array. It also
 * writes scores back through Dao. The instance from getInstance keeps the current lesson id, which
 * switchLessonById sets and updateScoreInfo stores as the current mission.
 */
package com.youdao.bigbang.data;

import android.content.Context;

import com.youdao.bigbang.db.Dao;
import com.youdao.bigbang.util.DateUtil;
import com.youdao.bigbang.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreCenter {
	
	private static ScoreCenter instance = null;
	
	/**
	 * currentLesson and currentLessonId are what updateScoreInfo stores together with the user's
	 * total score.
	 */
	private int currentLesson = 1;
	private String currentLessonId = "1-0-0-0-0-0";
	
	public ScoreCenter() {}
	
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static ScoreCenter getInstance() {
		if(instance == null) {
			instance = new ScoreCenter();
		}
		
		return instance;
	}
	
	/**
	 * 获取最近7天的成长分数
	 * @param context 上下文
	 * @return 成长的分数 
	 */
	public ArrayList<Integer> getTotalGrowScoreByDays(Context context) {
		int todayDate = DateUtil.getCurDateByInt();
		int beginDay = DateUtil.getLastSevenDay(todayDate);
		
		Dao dao = new Dao(context);
		
		HashMap<Integer, Integer> mapDatas = dao.getRecentScoreItems(beginDay, todayDate);
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		int score = 0;
		Iterator<Map.Entry<Integer, Integer>> it = mapDatas.entrySet().iterator();
		
		while(it.hasNext()) {
			Map.Entry<Integer, Integer> entry = it.next();
			
			// A zero day repeats the last non-zero score seen, so values 5, 0, 8 yield 5, 5, 8; a
			// zero before any non-zero day yields 0.
			if(entry.getValue() == 0) {
				score += entry.getValue();
				list.add(score);
			} else {
				list.add(entry.getValue());
				score = entry.getValue();
			}
		}
	
		return list;
	}
	
	/**
	 * 获取最近7天的签到情况
	 * @param context 上下文
	 * @return 签到数据 标志
	 */
	public List<Boolean> getCheckInData(Context context) {
		int todayDate = DateUtil.getCurDateByInt();
		int beginDay = DateUtil.getLastSevenDay(todayDate);
		
		Dao dao = new Dao(context);
		
		HashMap<Integer, Integer> mapDatas = dao.getRecentScoreItems(beginDay, todayDate);
		List<Boolean> list = new ArrayList<Boolean>();
		int curWeekDay = DateUtil.getCurWeekDayByInt();
		
		int checkDay = todayDate;
		int i = 0;
		// Walks back from today one day per step for curWeekDay days: a missing or zero day gives
		// false, a positive one gives true, and a negative score adds nothing.
		while(i < curWeekDay) {
			if(mapDatas.containsKey(checkDay)) {
				int score = mapDatas.get(checkDay);
				if(score == 0) {
					list.add(false);
				} else if(score > 0) {
					list.add(true);
				}
			} else {			
				list.add(false);
			}
			
			checkDay = DateUtil.getYesterday(checkDay);
			i++;
		}
		
		// Reversing puts the oldest checked day first, and padding then fills up to seven; with
		// curWeekDay 3 the list is the three checked days followed by four false.
		Collections.reverse(list);
		i = curWeekDay;
		
		while(i < 7) {
			list.add(false);
			i++;
		}
		return list;
	}
	/**
	 * 更新最新分数
	 * @param context 上下文
	 */
	public boolean updateScoreInfoFromServer(Context context, JSONArray array) {
		boolean result = false;
		
		// Null or empty input returns false without touching the database; an exception from Dao
		// also gives false.
		if(array == null || array.length() == 0) {
			Logger.d(this, "updateScoreInfoFromServer array: null");
			return false;
		}
		
		Logger.d(this, "updateScoreInfoFromServer array: " + array.length());
		
		try {
			Dao dao = new Dao(context);
			dao.checkScoreInfoAndUpdate(array);
			result = true;
		} catch(Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * 更新最新成绩信息
	 * @param context
	 */
	public void updateScoreInfo(Context context) {
		Dao dao = new Dao(context);
		
		ScoreInfo scoreItem =  new ScoreInfo(
				currentLesson, UserCenter.getInstance().getTotalScore(), currentLessonId);		
		dao.updateScoreItem(scoreItem);
	}
	
	public JSONArray getRecentSevenDayScoreInfo(Context context) {
		int todayDate = DateUtil.getCurDateByInt();
		int beginDay = DateUtil.getLastSevenDay(todayDate);
		
		Dao dao = new Dao(context);
		HashMap<Integer, Integer> mapDatas = dao.getRecentScoreItems(beginDay, todayDate);
		JSONArray jsonArray = new JSONArray();
		
		try {
			Iterator<Map.Entry<Integer, Integer>> it = mapDatas.entrySet().iterator();
			
			while(it.hasNext()) {
				Map.Entry<Integer, Integer> entry = it.next();
				
				JSONObject jsonItem = new JSONObject();
				jsonItem.put("updateDate", entry.getKey().intValue());
				jsonItem.put("lessonScore", entry.getValue().intValue());
				
				jsonArray.put(jsonItem);
			}
			
		} catch(Exception e) {
			// On a failure, the returned array holds only the entries added before it.
			e.printStackTrace();
		}
		return jsonArray;
	}
	
	/**
	 * 切换课程
	 * @param lessonId 课程Id
	 */
	public void switchLessonById(String lessonId) {
		this.currentLessonId = lessonId;
	}
}
