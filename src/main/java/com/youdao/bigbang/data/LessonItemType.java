package com.youdao.bigbang.data;

/**
 * Depth of an item in the tree; LessonsJsonParser never uses OTHER.
 */
public enum LessonItemType {
	LESSON,		//课程
	LEVEL,		//关卡
	UNIT,		//课
	MISSION,	//练习
	OTHER
}
