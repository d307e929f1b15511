/*
 * Flattens a course document into one list in depth-first order: each lesson is followed by its
 * levels, each level by its units and each unit by its missions, with LessonItemJsonParser
 * handling every node. Before walking the tree it stores a positive "version" through UserCenter.
 */
package com.youdao.bigbang.data;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.bigbang.db.Dao;
import com.youdao.bigbang.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonsJsonParser {
	/**
	 * 解析课程数据：lessons -> levels -> units -> missions，按顺序展开为一个列表
	 */
	static List<LessonItemInfo> parse(Context context, String json) {
		List<LessonItemInfo> lessons = null;
		
		// Null or empty input yields null rather than an empty list.
		if(TextUtils.isEmpty(json)) {
			return null;
		}
		
		lessons = new ArrayList<LessonItemInfo>();
				
		try {
			JSONObject jsonObj = new JSONObject(json);
			int version = jsonObj.getInt("version");
			new Dao(context);
			// A zero or negative version is not stored, but parsing still goes on.
			if(version > 0) {
				UserCenter.getInstance().setLessonVersion(context, version);
			}
			
			JSONArray lessonsJsonArray = jsonObj.getJSONArray("lessons");
			
			for(int i=0; i<lessonsJsonArray.length(); i++) {
				JSONObject lessonJsonObj = (JSONObject) lessonsJsonArray.get(i);
				LessonItemInfo lessonItemInfo = LessonItemJsonParser.parse(lessonJsonObj, LessonItemType.LESSON);
				// A null from LessonItemJsonParser is still added, so the list can hold null
				// entries at any position.
				lessons.add(lessonItemInfo);
				JSONArray levelsJsonArray = lessonJsonObj.getJSONArray("levels");

				for(int j=0; j<levelsJsonArray.length(); j++) {
					JSONObject levelJsonObj = (JSONObject) levelsJsonArray.get(j);
					LessonItemInfo levelItemInfo = LessonItemJsonParser.parse(levelJsonObj, LessonItemType.LEVEL);
					// 每个课程的第一个关卡始终解锁
					if(j==0 && levelItemInfo != null && levelItemInfo.isLocked()) {
						levelItemInfo.unlock();
					}
					lessons.add(levelItemInfo);
					
					JSONArray unitsJsonArray = levelJsonObj.getJSONArray("units");
					
					for(int k=0; k<unitsJsonArray.length(); k++) {
						JSONObject unitJsonObj = (JSONObject) unitsJsonArray.get(k);
						LessonItemInfo unitItemInfo = LessonItemJsonParser.parse(unitJsonObj, LessonItemType.UNIT);
						lessons.add(unitItemInfo);
						
						JSONArray missionsJsonArray = unitJsonObj.getJSONArray("missions");
					
						for(int m=0; m<missionsJsonArray.length(); m++) {
							JSONObject missionJsonObj = (JSONObject) missionsJsonArray.get(m);
							LessonItemInfo missionItemInfo = LessonItemJsonParser.parse(missionJsonObj, LessonItemType.MISSION);
							lessons.add(missionItemInfo);
						}
					}
				}
			}
		} catch(Exception e) {
			Logger.d(context, "LessonsJsonParser occur exception!");
			e.printStackTrace();
			// A missing "levels", "units" or "missions" array, or an element that is not an
			// object, throws here, and the whole partial list is dropped in favour of null.
			lessons = null;
		}
		
		return lessons;
	}
}
