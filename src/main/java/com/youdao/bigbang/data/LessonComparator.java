/*
 * Orders LessonItemInfo rows by a chain of tie-breakers, each reached only when every earlier one
 * is equal. Head items come first. Among unlocked pairs, more passed missions come first. Then
 * unlocked rows precede locked ones, followed by higher weight, empty course status before
 * non-empty, and finally larger scoreUpdateTime.
 */
package com.youdao.bigbang.data;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * lesson排序比较逻辑
 * 1、头部项排在最前面
 * 2、均未锁定时，已通过任务数多的排在前面
 * 3、未锁定的排在锁定的前面，其次按权重由大到小
 * 4、再按课程状态，最后按成绩更新时间由新到旧
 *
 */
public class LessonComparator implements Comparator<LessonItemInfo> {
    @Override
    public int compare(LessonItemInfo lesson1, LessonItemInfo lesson2) {
        if (LessonItemInfo.LessonRenderType.IN_PROGRESS_HEAD == lesson1.getRenderType()
                || LessonItemInfo.LessonRenderType.LOCKED_HEAD == lesson1.getRenderType()) {
            // Two head items compare as equal, whichever head types they are.
            return (LessonItemInfo.LessonRenderType.IN_PROGRESS_HEAD == lesson2.getRenderType()
                    || LessonItemInfo.LessonRenderType.LOCKED_HEAD == lesson2.getRenderType()) ? 0 : -1;
        }
        if (LessonItemInfo.LessonRenderType.IN_PROGRESS_HEAD == lesson2.getRenderType()
                || LessonItemInfo.LessonRenderType.LOCKED_HEAD == lesson2.getRenderType()) {
            return 1;
        }

        if(!lesson1.isLocked() && !lesson2.isLocked()) {
            if(lesson1.getPassedMissionNum() > lesson2.getPassedMissionNum()) {
                return -1;
            } else if(lesson1.getPassedMissionNum() < lesson2.getPassedMissionNum()) {
                return 1;
            }
        }

        // XOR is true only when exactly one row is locked, and that row goes after the other.
        if (lesson1.isLocked() ^ lesson2.isLocked()) {
            return lesson2.isLocked() ? -1 : 1;
        }

        if (lesson1.getWeight() != lesson2.getWeight()) {
            return lesson2.getWeight() - lesson1.getWeight();
        }

        int progress1, progress2;
        // Ranks are 0 for a non-empty course status, 1 for empty and locked, and 2 for empty and
        // unlocked, with the larger rank sorting first. Both rows share a lock state by this
        // point, so in effect an empty status sorts before a non-empty one.
        progress1 = !TextUtils.isEmpty(lesson1.getCourseStatus()) ? 0 : (lesson1.isLocked() ? 1 : 2);
        progress2 = !TextUtils.isEmpty(lesson2.getCourseStatus()) ? 0 : (lesson2.isLocked() ? 1 : 2);

        if (progress1 != progress2) {
            return progress2 - progress1 > 0 ? 1 : -1;
        }

        if (lesson1.getScoreUpdateTime() != lesson2.getScoreUpdateTime()) {
            return lesson2.getScoreUpdateTime() - lesson1.getScoreUpdateTime() > 0 ? 1 : -1;
        } else {
            return 0;
        }
    }
}
