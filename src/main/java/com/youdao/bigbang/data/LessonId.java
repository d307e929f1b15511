/*
 * Splits a dash-separated id string into six integer parts (lesson, level, unit, mission, type,
 * sex) and builds shorter dash ids from the lesson and level parts.
 */
package com.youdao.bigbang.data;

import android.text.TextUtils;

/**
 * lessonId : 课程 - 级别 - 单元 - 任务 - 类型 - 性别
 *
 */
public class LessonId {
    /**
     * 课程ID
     */
    private int lesson = 0;
    /**
     * 级别
     */
    private int level = 0;

    /**
     * 单元
     */
    private int unit = 0;

    /**
     * 任务
     */
    private int mission = 0;

    /**
     * 任务类型
     */
    private int type = 0;

    /**
     * 性别
     */
    private int sex = 0;

    /**
     * On null or empty input, returns a new all-zero LessonId and leaves this one untouched;
     * otherwise writes into this object and returns it. Parts past the sixth are ignored, and
     * missing trailing parts keep their previous values, so "3-2-1" sets only lesson 3, level 2
     * and unit 1. A non-numeric or empty part throws NumberFormatException after the earlier parts
     * were already assigned.
     */
    public LessonId parse(String id) {
        LessonId result = this;
        if (TextUtils.isEmpty(id)) {
            result = new LessonId();
        } else {
            String[] array = id.split("-");
            for (int i = 0; i < array.length; i++) {
                switch (i) {
                    case 0:
                        lesson = Integer.parseInt(array[0]);
                        break;
                    case 1:
                        level = Integer.parseInt(array[1]);
                        break;
                    case 2:
                        unit = Integer.parseInt(array[2]);
                        break;
                    case 3:
                        mission = Integer.parseInt(array[3]);
                        break;
                    case 4:
                        type = Integer.parseInt(array[4]);
                        break;
                    case 5:
                        sex = Integer.parseInt(array[5]);
                        break;
                }
            }
        }

        return result;
    }

    /**
     * 生成课程id，只包含lesson, 其它项都为0
     */
    public String genLessonId() {
        // For lesson 3 this gives "3-0-0-0-0-0", the same six-part layout that parse reads.
        return getLesson() + "-0-0-0-0-0";
    }

    /**
     * 生成级别id，只包含课程，级别，其它项都为0
     */
    public String genLevelId() {
        return getLesson() + "-" + getLevel() + "-0-0-0-0";
    }

    public String genShortLevelId() {
        return getLesson() + "-" + getLevel();
    }

    /**
     * Returns the same text as genShortLevelId, for example "3-2".
     */
    public String genShortLevelIdWithDashline() {
        return getLesson() + "-" + getLevel();
    }

    public int getLesson() {
        return lesson;
    }

    public int getLevel() {
        return level;
    }

    public int getUnit() {
        return unit;
    }

    public int getMission() {
        return mission;
    }

    public int getType() {
        return type;
    }

    public int getSex() {
        return sex;
    }
}
