/*
 * Turns one JSON object into a LessonItemInfo tagged with the given type, reading more fields for
 * the richer types: a UNIT keeps only its id, while the other types also need title, des and tips
 * and then add their own optional fields. Any failure is caught and reported as a null result, so
 * callers must allow null items.
 */
package com.youdao.bigbang.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class LessonItemJsonParser {
	/**
	 * 解析单个课程条目（课程、关卡、课、练习）
	 */
	static LessonItemInfo parse(JSONObject jsonObj, LessonItemType type) {
		LessonItemInfo lessonItemInfo = null;
		
		if(jsonObj == null) {
			return null;
		}
		
		try {
			lessonItemInfo = new LessonItemInfo();
			
			// getString throws when "id" is absent, and the catch below turns that into a null
			// item.
			String id = jsonObj.getString("id");
			
			if(LessonItemType.UNIT == type) {
				lessonItemInfo.init(id, "", "", "", "", true, 0);
				lessonItemInfo.setItemType(type);
			} else {
				String title = null;
				String titleEng = null;
				// When "title-chs" is present, "title-eng" must be present too, or getString
				// throws and the whole item becomes null; without "title-chs", titleEng stays
				// null.
				if(jsonObj.has("title-chs")) {
					title = jsonObj.getString("title-chs");
					titleEng = jsonObj.getString("title-eng");
				} else {
					title = jsonObj.getString("title");
				}
				String des = jsonObj.getString("des");
				String tips = jsonObj.getString("tips");
				
				lessonItemInfo.init(id, title, titleEng, des, tips, true, 0);
				lessonItemInfo.setItemType(type);
					
				if(LessonItemType.LEVEL == type) {
					// optString returns an empty string for missing keys, so these level fields
					// never make the parse fail.
					String dependOn = jsonObj.optString("dependOn");
					String difficulty = jsonObj.optString("difficulty");
					String levelType = jsonObj.optString("type");
					String courseCategory = jsonObj.optString("courseCategory");
					String lockTag = jsonObj.optString("lockTag");
					String opStatus = jsonObj.optString("opStatus");
					String courseStatus = jsonObj.optString("courseStatus");
					String weight = jsonObj.optString("weight");
					
					lessonItemInfo.setDependOn(dependOn);
					lessonItemInfo.setDifficulty(difficulty);
					lessonItemInfo.setLevelType(levelType);
					lessonItemInfo.setCourseCategory(courseCategory);
					lessonItemInfo.setLockTag(lockTag);
					lessonItemInfo.setOpStatus(opStatus);
					lessonItemInfo.setCourseStatus(courseStatus);
					
					// weight is set only when non-empty; "12" becomes 12, while "abc" makes
					// Integer.valueOf throw and the item comes back null.
					if(!TextUtils.isEmpty(weight)) {
						lessonItemInfo.setWeight(Integer.valueOf(weight));
					}
				} else if(LessonItemType.LESSON == type) {
					String dependOn = jsonObj.optString("dependOn");
					String courseStatus = jsonObj.optString("courseStatus");
					
					lessonItemInfo.setDependOn(dependOn);
					lessonItemInfo.setCourseStatus(courseStatus);
				} else if(LessonItemType.MISSION == type) {
					String levelType = jsonObj.optString("type");
					
					lessonItemInfo.setLevelType(levelType);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			lessonItemInfo = null;
		}
		
		return lessonItemInfo;
	}
}
