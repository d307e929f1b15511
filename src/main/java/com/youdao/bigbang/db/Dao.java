/*
 * Reads and writes one local SQLite database through a helper: a per-user profile table, a lesson
 * table whose rows stand for lessons, levels, units and missions, a per-day score table, and a
 * table of download segments per file. Each method asks the helper for a database handle on each
 * call, runs its own query or update and closes its cursor before returning. Lesson rows are
 * created and refreshed in bulk from parsed server lists, then read back into LessonItemInfo
 * objects through convertDbItem, which is the one place that maps lesson columns to object fields.
 * Bulk writes run inside a transaction, so an exception rolls back that whole batch.
 */
package com.youdao.bigbang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.bigbang.data.DownloadInfo;
import com.youdao.bigbang.data.LessonId;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.ScoreInfo;
import com.youdao.bigbang.data.UserInfo;
import com.youdao.bigbang.util.DateUtil;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.jssdk.common.util.Logcat;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dao {
    /**
     * Helper obtained in the constructor and used by every method to open readable or writable
     * handles; it is never reassigned.
     */
    private DataBaseHelper mDBHelper = null;

    public Dao(Context context) {
        mDBHelper = DataBaseHelper.getInstance(context);
    }

    /**
     * Closes the helper's open database; later calls on this Dao ask the helper for a handle
     * again.
     */
    public void closeDB() {
        mDBHelper.close();
    }

    /**
     * Inserts a new profile row keyed by uInfo.uid, copying the scores, versions and current
     * lesson from uInfo. The last-login date and time come from the clock at insert time, not from
     * uInfo. The return value is always 0, whatever insert reports, so callers cannot detect a
     * failed insert from it.
     */
    public long addUser(UserInfo uInfo) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues vals = new ContentValues();
        vals.put(DataBaseHelper.USER_UID, uInfo.uid);
        vals.put(DataBaseHelper.USER_NAME, uInfo.name);
        vals.put(DataBaseHelper.USER_LOGIN_TYPE, (Integer) uInfo.loginType);
        vals.put(DataBaseHelper.USER_SEX, (Integer) uInfo.sex);
        vals.put(DataBaseHelper.USER_TOTAL_SCORE, Integer.valueOf(uInfo.totalScore));
        vals.put(DataBaseHelper.USER_TOTAL_COIN, Integer.valueOf(uInfo.totalCoin));
        vals.put(DataBaseHelper.USER_IMPROVE_SCORE, Integer.valueOf(uInfo.improveScore));
        vals.put(DataBaseHelper.USER_HARDWORKING_SCORE, Integer.valueOf(uInfo.hardworkingScore));
        vals.put(DataBaseHelper.USER_CUR_LESSON_ID, uInfo.curLessonId);
        vals.put(DataBaseHelper.USER_LESSON_VER, Long.valueOf(uInfo.lessonVer));
        vals.put(DataBaseHelper.USER_USER_DATA_VER, Long.valueOf(uInfo.userDataVer));
        vals.put(DataBaseHelper.USER_ONLINE_TIME, Long.valueOf(uInfo.onlineTime));
        // Integer day value from DateUtil; updateTotalScore later compares this column with the
        // same call to decide whether the improve score keeps adding up or starts over.
        vals.put(DataBaseHelper.USER_LAST_LOGIN_DATE, Integer.valueOf(DateUtil.getCurDateByInt()));
        vals.put(DataBaseHelper.USER_LAST_LOGIN_TIME, Long.valueOf(System.currentTimeMillis()));
        db.insert(DataBaseHelper.USER_INFO, null, vals);
        return 0;
    }

    /**
     * Overwrites every profile column except uid for the row whose uid matches uInfo.uid. Unlike
     * addUser, the last-login date and time are taken from uInfo, so the caller must set them. If
     * no row matches, nothing changes. Exceptions are printed and swallowed, and the method always
     * returns 0.
     */
    public int updateUser(UserInfo uInfo) {
        try {
            ContentValues vals = new ContentValues();
            vals.put(DataBaseHelper.USER_NAME, uInfo.name);
            vals.put(DataBaseHelper.USER_LOGIN_TYPE, (Integer) uInfo.loginType);
            vals.put(DataBaseHelper.USER_SEX, (Integer) uInfo.sex);
            vals.put(DataBaseHelper.USER_TOTAL_SCORE, Integer.valueOf(uInfo.totalScore));
            vals.put(DataBaseHelper.USER_TOTAL_COIN, Integer.valueOf(uInfo.totalCoin));
            vals.put(DataBaseHelper.USER_IMPROVE_SCORE, Integer.valueOf(uInfo.improveScore));
            vals.put(DataBaseHelper.USER_HARDWORKING_SCORE, Integer.valueOf(uInfo.hardworkingScore));
            vals.put(DataBaseHelper.USER_LESSON_VER, Long.valueOf(uInfo.lessonVer));
            vals.put(DataBaseHelper.USER_USER_DATA_VER, Long.valueOf(uInfo.userDataVer));
            vals.put(DataBaseHelper.USER_CUR_LESSON_ID, uInfo.curLessonId);
            vals.put(DataBaseHelper.USER_ONLINE_TIME, Long.valueOf(uInfo.onlineTime));
            vals.put(DataBaseHelper.USER_LAST_LOGIN_DATE, Integer.valueOf(uInfo.lastLoginDate));
            vals.put(DataBaseHelper.USER_LAST_LOGIN_TIME, Long.valueOf(uInfo.lastLoginTime));

            String whereClause = DataBaseHelper.USER_UID + "=?";
            String[] whereArgs = new String[] { uInfo.uid };
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.update(DataBaseHelper.USER_INFO, vals, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes only the sex column for the given uid; the login type is left unchanged. Returns 0
     * whether or not a row matched.
     */
    public int updateUserSexLoginType(String uid, int sex) {
        ContentValues vals = new ContentValues();
        vals.put("sex", Integer.valueOf(sex));
        String whereClause = DataBaseHelper.USER_UID + "=?";
        String[] whereArgs = new String[] { uid };
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.update(DataBaseHelper.USER_INFO, vals, whereClause, whereArgs);
        return 0;
    }

    /**
     * Writes both sex and loginType for the given uid, using literal column names instead of the
     * DataBaseHelper constants. Returns 0 whatever update reports.
     */
    public int updateUserSexLoginType(String uid, int loginType, int sex) {
        ContentValues vals = new ContentValues();
        vals.put("sex", Integer.valueOf(sex));
        vals.put("loginType", Integer.valueOf(loginType));
        String whereClause = "uid=?";
        String[] whereArgs = new String[] { uid };
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.update(DataBaseHelper.USER_INFO, vals, whereClause, whereArgs);
        return 0;
    }

    /**
     * Returns null without touching the database when uid is null or empty, and also when no row
     * has that uid. Otherwise it fills a new UserInfo from the first matching row, column by
     * column.
     */
    public UserInfo getUserInfo(String uid) {
        UserInfo uInfo = null;
        Logger.d(this, "getUserInfo uid: " + uid);

        if (!TextUtils.isEmpty(uid)) {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            assert db != null;

            String sql = "select * from user_info where uid=?";
            String[] selectionArgs = new String[] { uid };

            Cursor cursor = db.rawQuery(sql, selectionArgs);
            assert cursor != null;
            try {
                // Only the first matching row is read; any further rows with the same uid are
                // ignored.
                if (cursor.moveToNext()) {
                    uInfo = new UserInfo();
                    uInfo.uid = uid;
                    uInfo.name = cursor.getString(cursor.getColumnIndex(DataBaseHelper.USER_NAME));
                    uInfo.sex = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.USER_SEX));
                    uInfo.loginType = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.USER_LOGIN_TYPE));
                    uInfo.totalScore = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.USER_TOTAL_SCORE));
                    uInfo.improveScore = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.USER_IMPROVE_SCORE));
                    uInfo.hardworkingScore = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.USER_HARDWORKING_SCORE));
                    uInfo.totalCoin = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.USER_TOTAL_COIN));
                    uInfo.lessonVer = cursor.getLong(cursor.getColumnIndex(DataBaseHelper.USER_LESSON_VER));
                    uInfo.userDataVer = cursor.getLong(cursor.getColumnIndex(DataBaseHelper.USER_USER_DATA_VER));
                    uInfo.curLessonId = cursor.getString(cursor.getColumnIndex(DataBaseHelper.USER_CUR_LESSON_ID));
                    uInfo.onlineTime = cursor.getLong(cursor.getColumnIndex(DataBaseHelper.USER_ONLINE_TIME));
                    uInfo.lastLoginDate = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.USER_LAST_LOGIN_DATE));
                    uInfo.lastLoginTime = cursor.getLong(cursor.getColumnIndex(DataBaseHelper.USER_LAST_LOGIN_TIME));
                }
            }  finally {
                cursor.close();
            }
        }
        return uInfo;
    }

    /**
     * Adds score to the user's total score and coins, and to today's improve score, in one
     * read-then-update. A score of 0 returns 0 straight away and does not even bump the data
     * version. Returns -1 when no row has this uid, otherwise the row count from update.
     */
    public int updateTotalScore(String uid, int score) {
        if (score == 0) {
            return 0;
        }

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        assert db != null;

        String[] projection = new String[] {
        		DataBaseHelper.USER_TOTAL_SCORE,
                DataBaseHelper.USER_TOTAL_COIN,
                DataBaseHelper.USER_LAST_LOGIN_DATE,
                DataBaseHelper.USER_IMPROVE_SCORE,
        };
        // processProjection gives "totalScore, totalCoin, ... " with a trailing space, so the
        // string still reads correctly when " from " is appended.
        String sql = "select " + processProjection(projection) + " from " + DataBaseHelper.USER_INFO
                + " where uid=?";
        String[] selectionArgs = new String[] {uid};

        int result = -1;
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        Logger.d(this, "updateTotalScore score: " + score);
        try {
            if (cursor.moveToNext()) {
                int totalScoreOld = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.USER_TOTAL_SCORE));
                int totalCoinOld = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.USER_TOTAL_COIN));
                int lastLoginDate = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.USER_LAST_LOGIN_DATE));
                int improveScoreOld = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.USER_IMPROVE_SCORE));

                ContentValues value = new ContentValues();
                // Totals are clamped at zero. For example, an old total of 10 with score -15 gives
                // -5, which is stored as 0; with score +5 it gives 15. Coins follow the same rule
                // at one coin per point.
                value.put(DataBaseHelper.USER_TOTAL_SCORE, (totalScoreOld + score) > 0 ? (totalScoreOld + score) : 0);
                value.put(DataBaseHelper.USER_TOTAL_COIN, (totalCoinOld + score * 1) > 0 ? (totalCoinOld + score * 1) : 0);
                // If the stored last-login day is today, the improve score keeps adding up with
                // the same clamp. On any other day it is replaced by score alone, which is not
                // clamped and can be negative.
                if (lastLoginDate == DateUtil.getCurDateByInt()) {
                    value.put(DataBaseHelper.USER_IMPROVE_SCORE, (improveScoreOld + score) > 0 ? (improveScoreOld + score) : 0);
                } else {
                    value.put(DataBaseHelper.USER_IMPROVE_SCORE, score);
                }

                // Every successful change stamps the user-data version with the current time in
                // milliseconds.
                value.put(DataBaseHelper.USER_USER_DATA_VER, System.currentTimeMillis());
                String whereClause = DataBaseHelper.USER_UID + "=?";
                String[] whereArgs = new String[] {uid};
                result = db.update(DataBaseHelper.USER_INFO, value, whereClause, whereArgs);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Merges a parsed lesson list into the lesson table in one transaction. ids holds the keys of
     * rows that already exist, for example from getAllLessonsMap. Those rows get a partial update
     * that keeps stored values wherever the new item has a zero or empty field. Any other id gets
     * a full insert with score 0 and updateTag 0. ids is not updated as rows are inserted, so an
     * id that appears twice in lessonList and is not in ids takes the insert path both times. Any
     * exception rolls back the whole batch; both outcomes return 0.
     */
    public long initLessonInfo(Map<String, String> ids, List<LessonItemInfo> lessonList) {
        Logger.d(this, "initLessonInfo lessonList size: "+ lessonList.size() + "  map size: "+ ids.size());

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            Logger.d("debugs", "Begin update ids");
            for (int i = 0; i < lessonList.size(); i ++) {
                LessonItemInfo lessonItem = lessonList.get(i);
                if (lessonItem == null) {
                    continue; // an item LessonsJsonParser could not parse
                }
                // The numeric parts (lesson, level, unit, mission, type, sex) are read from the
                // LessonId parsed from the item's id, not from the item itself.
                LessonId lessonIdItem = new LessonId().parse(lessonItem.getId());
                if (ids.containsKey(lessonItem.getId())) {
                    ContentValues vals = new ContentValues();
                    vals.put("id", lessonItem.getId());
                    // On the update path a zero part is skipped, so a parse that yields 0 cannot
                    // overwrite a stored nonzero part.
                    if (lessonIdItem.getLesson() != 0) {
                        vals.put("lessonId", lessonIdItem.getLesson());
                    }

                    if (lessonIdItem.getLevel() != 0) {
                        vals.put("levelId", lessonIdItem.getLevel());
                    }

                    if (lessonIdItem.getUnit() != 0) {
                        vals.put("unitId", lessonIdItem.getUnit());
                    }

                    if (lessonIdItem.getMission() != 0) {
                        vals.put("missionId", lessonIdItem.getMission());
                    }

                    if (lessonIdItem.getType() != 0) {
                        vals.put("type", lessonIdItem.getType());
                    }

                    if (lessonIdItem.getSex() != 0) {
                        vals.put("sex", lessonIdItem.getSex());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getTitleChs())) {
                        vals.put("titleChs", lessonItem.getTitleChs());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getTitleEng())) {
                        vals.put("titleEng", lessonItem.getTitleEng());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getDes())) {
                        vals.put("des", lessonItem.getDes());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getTips())) {
                        vals.put("tips", lessonItem.getTips());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getContainer())) {
                        vals.put("unlockTargets", lessonItem.getContainer());
                    }

                    // Defaults to now, but is overwritten below when the item carries its own
                    // nonzero update time, because ContentValues keeps only the last value put for
                    // a key.
                    vals.put("scoreUpdateTime", System.currentTimeMillis());

                    if (!TextUtils.isEmpty(lessonItem.getDependOn())) {
                        vals.put("dependOn", lessonItem.getDependOn());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getDifficulty())) {
                        vals.put("difficulty", lessonItem.getDifficulty());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getLevelType())) {
                        vals.put("lessonType", lessonItem.getLevelType());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getCourseCategory())) {
                        vals.put("courseCategory", lessonItem.getCourseCategory());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getLockTag())) {
                        vals.put("lockTag", lessonItem.getLockTag());
                    }

                    if(!TextUtils.isEmpty(lessonItem.getOpStatus())){
                        vals.put("opStatus", lessonItem.getOpStatus());
                    }

                    // courseStatus is written even when empty or null, unlike the text fields
                    // around it.
                    vals.put("courseStatus", lessonItem.getCourseStatus());
                    if (lessonItem.getWeight() != 0) {
                        vals.put("weight", lessonItem.getWeight());
                    }
                    if (lessonItem.getScoreUpdateTime() != 0) {
                        vals.put("scoreUpdateTime", lessonItem.getScoreUpdateTime());
                    }
                    String whereClause = "id=?";
                    String[] whereArgs = new String[] { lessonItem.getId()};
                    Logger.d("debugs", "update id:" + lessonItem.getId());
                    db.update(DataBaseHelper.LESSON_INFO, vals, whereClause, whereArgs);
                } else {
                    // New row: every column is set. lockStatus is 0 when the item is locked and 1
                    // when unlocked, matching the mapping that convertDbItem reads back.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", lessonItem.getId());
                    contentValues.put("lessonId", lessonIdItem.getLesson());
                    contentValues.put("goalId", 0);
                    contentValues.put("levelId", lessonIdItem.getLevel());
                    contentValues.put("unitId", lessonIdItem.getUnit());
                    contentValues.put("missionId", lessonIdItem.getMission());
                    contentValues.put("type", lessonIdItem.getType());
                    contentValues.put("sex", lessonIdItem.getSex());
                    contentValues.put("titleChs", lessonItem.getTitleChs());
                    contentValues.put("titleEng", lessonItem.getTitleEng());
                    contentValues.put("des", lessonItem.getDes());
                    contentValues.put("tips", lessonItem.getTips());
                    contentValues.put("unlockTargets", lessonItem.getContainer());
                    contentValues.put("score", 0);
                    contentValues.put("lockStatus", (lessonItem.isLocked() ? 0 : 1));
                    contentValues.put("scoreUpdateTime", System.currentTimeMillis());
                    contentValues.put("updateTag", 0);
                    contentValues.put("dependOn", lessonItem.getDependOn());
                    contentValues.put("difficulty", lessonItem.getDifficulty());
                    contentValues.put("lessonType", lessonItem.getLevelType());
                    contentValues.put("courseCategory", lessonItem.getCourseCategory());
                    contentValues.put("lockTag", lessonItem.getLockTag());
                    contentValues.put("opStatus", lessonItem.getOpStatus());
                    contentValues.put("courseStatus", lessonItem.getCourseStatus());
                    contentValues.put("weight", lessonItem.getWeight());
                    // This second put replaces the current time set just above, so a new row
                    // stores the item's own scoreUpdateTime even when that is 0.
                    contentValues.put("scoreUpdateTime", lessonItem.getScoreUpdateTime());
                    Logger.d("debugs", "insert id:" + lessonItem.getId());
                    db.insert(DataBaseHelper.LESSON_INFO, null, contentValues);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        finally {
            db.endTransaction();
        }
        return 0;
    }

    /**
     * Returns the id of every lesson row as a map key with an empty-string value, used only as a
     * set for quick containsKey checks. The map is empty when the table has no rows.
     */
    public Map<String, String> getAllLessonsMap() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        String sql = "select " + DataBaseHelper.LESSON_ID
                + " from " + DataBaseHelper.LESSON_INFO;
        Cursor cursor = db.rawQuery(sql, null);

        Map<String, String> ids = new HashMap<String, String>();
        int idColumnIndex = cursor.getColumnIndex(DataBaseHelper.LESSON_ID);

        while (cursor.moveToNext()) {
            String id = cursor.getString(idColumnIndex);
            ids.put(id, "");
        }
        cursor.close();
        return ids;
    }

    /**
     * Like initLessonInfo, but it reads the existing ids itself inside the same transaction, so
     * the check and the writes see the same table state. The update rules differ. Existing rows
     * get their numeric parts rewritten unconditionally, even when zero. goalId and updateTag are
     * reset to 0 on every update, which clears the download status convertDbItem reads. New rows
     * do not get the current-time default for scoreUpdateTime. Any exception rolls back the batch;
     * both outcomes return 0.
     */
    public long updateLessonInfo(List<LessonItemInfo> lessonList) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "select * from " + DataBaseHelper.LESSON_INFO;
            Cursor cursor = db.rawQuery(sql, null);

            Map<String, String> ids = new HashMap<String, String>();
            int idColumnIndex = cursor.getColumnIndex("id");

            while (cursor.moveToNext()) {
                String id = cursor.getString(idColumnIndex);
                ids.put(id, "");
            }
            // The id cursor is closed before the write loop starts, so no cursor stays open while
            // rows change.
            cursor.close();

            for (int i = 0; i < lessonList.size(); i ++) {
                LessonItemInfo lessonItem = lessonList.get(i);
                if (lessonItem == null) {
                    continue;
                }
                if (ids.containsKey(lessonItem.getId())) {
                    LessonId lessonIdItem = new LessonId().parse(lessonItem.getId());
                    ContentValues vals = new ContentValues();
                    vals.put("lessonId", lessonIdItem.getLesson());
                    vals.put("goalId", 0);
                    vals.put("levelId", lessonIdItem.getLevel());
                    vals.put("unitId", lessonIdItem.getUnit());
                    vals.put("missionId", lessonIdItem.getMission());
                    vals.put("type", lessonIdItem.getType());
                    vals.put("sex", lessonIdItem.getSex());
                    vals.put("updateTag", 0);

                    // These four text fields, and unlockTargets below, are written only when
                    // non-empty, so a blank value from the server leaves the stored text in place.
                    if (!TextUtils.isEmpty(lessonItem.getTitleChs())) {
                        vals.put("titleChs", lessonItem.getTitleChs());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getTitleEng())) {
                        vals.put("titleEng", lessonItem.getTitleEng());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getDes())) {
                        vals.put("des", lessonItem.getDes());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getTips())) {
                        vals.put("tips", lessonItem.getTips());
                    }

                    if (!TextUtils.isEmpty(lessonItem.getContainer())) {
                        vals.put("unlockTargets", lessonItem.getContainer());
                    }

                    // These fields are checked only for null, so an empty string does overwrite
                    // the stored value here, unlike in initLessonInfo.
                    if (lessonItem.getDependOn() != null) {
                        vals.put("dependOn", lessonItem.getDependOn());
                    }

                    if (lessonItem.getDifficulty() != null) {
                        vals.put("difficulty", lessonItem.getDifficulty());
                    }

                    if (lessonItem.getLevelType() != null) {
                        vals.put("lessonType", lessonItem.getLevelType());
                    }

                    if (lessonItem.getCourseCategory() != null) {
                        vals.put("courseCategory", lessonItem.getCourseCategory());
                    }

                    if (lessonItem.getLockTag() != null) {
                        vals.put("lockTag", lessonItem.getLockTag());
                    }

                    if (lessonItem.getOpStatus() != null) {
                        vals.put("opStatus", lessonItem.getOpStatus());
                    }

                    // A weight of 0 keeps the stored weight.
                    if (lessonItem.getWeight() != 0) {
                        vals.put("weight", lessonItem.getWeight());
                    }

                    vals.put("courseStatus", lessonItem.getCourseStatus());
                    String whereClause = "id=?";
                    String[] whereArgs = new String[] { lessonItem.getId()};
                    Log.d("debugs", "update id:" + lessonItem.getId());
                    if (vals.size() > 0) {
                        db.update(DataBaseHelper.LESSON_INFO, vals, whereClause, whereArgs);
                    }
                } else {
                    LessonId lessonIdItem = new LessonId().parse(lessonItem.getId());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", lessonItem.getId());
                    contentValues.put("lessonId", lessonIdItem.getLesson());
                    contentValues.put("goalId", 0);
                    contentValues.put("levelId", lessonIdItem.getLevel());
                    contentValues.put("unitId", lessonIdItem.getUnit());
                    contentValues.put("missionId", lessonIdItem.getMission());
                    contentValues.put("type", lessonIdItem.getType());
                    contentValues.put("sex", lessonIdItem.getSex());
                    contentValues.put("titleChs", lessonItem.getTitleChs());
                    contentValues.put("titleEng", lessonItem.getTitleEng());
                    contentValues.put("des", lessonItem.getDes());
                    contentValues.put("tips", lessonItem.getTips());
                    contentValues.put("unlockTargets", lessonItem.getContainer());
                    contentValues.put("score", 0);
                    contentValues.put("lockStatus", (lessonItem.isLocked() ? 0 : 1));
                    contentValues.put("updateTag", 0);
                    contentValues.put("dependOn", lessonItem.getDependOn());
                    contentValues.put("difficulty", lessonItem.getDifficulty());
                    contentValues.put("lessonType", lessonItem.getLevelType());
                    contentValues.put("courseCategory", lessonItem.getCourseCategory());
                    contentValues.put("lockTag", lessonItem.getLockTag());
                    contentValues.put("opStatus", lessonItem.getOpStatus());
                    contentValues.put("weight", lessonItem.getWeight());
                    contentValues.put("courseStatus", lessonItem.getCourseStatus());
                    contentValues.put("scoreUpdateTime", lessonItem.getScoreUpdateTime());
                    Log.d("debugs", "insert id:" + lessonItem.getId());
                    db.insert(DataBaseHelper.LESSON_INFO, null, contentValues);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        finally {
            db.endTransaction();
        }
        return 0;
    }

    /**
     * Maps the cursor's current row to a new LessonItemInfo. The cursor must already be positioned
     * on a row and contain every column named here, as a select * on the lesson table does. A
     * lockStatus of 0 becomes locked and any other value becomes unlocked. updateTag is exposed as
     * the item's download status. The cursor is neither moved nor closed, so callers keep control
     * of the iteration.
     */
    public LessonItemInfo convertDbItem(Cursor cursor) {
        LessonItemInfo lessonItem = new LessonItemInfo();
        boolean lockStatus = cursor.getInt(cursor.getColumnIndex("lockStatus")) == 0;
        lessonItem.init(cursor.getString(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex("titleChs")),
                cursor.getString(cursor.getColumnIndex("titleEng")),
                cursor.getString(cursor.getColumnIndex("des")),
                cursor.getString(cursor.getColumnIndex("tips")),
                lockStatus,
                cursor.getInt(cursor.getColumnIndex("score")));
        lessonItem.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("updateTag")));
        lessonItem.setLessonId(cursor.getInt(cursor.getColumnIndex("lessonId")));
        lessonItem.setLevelId(cursor.getInt(cursor.getColumnIndex("levelId")));
        lessonItem.setUnitId(cursor.getInt(cursor.getColumnIndex("unitId")));
        lessonItem.setMissionId(cursor.getInt(cursor.getColumnIndex("missionId")));
        lessonItem.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
        lessonItem.setDependOn(cursor.getString(cursor.getColumnIndex("dependOn")));
        lessonItem.setDifficulty(cursor.getString(cursor.getColumnIndex("difficulty")));
        lessonItem.setLevelType(cursor.getString(cursor.getColumnIndex("lessonType")));
        lessonItem.setCourseCategory(cursor.getString(cursor.getColumnIndex("courseCategory")));
        lessonItem.setLockTag(cursor.getString(cursor.getColumnIndex("lockTag")));
        lessonItem.setOpStatus(cursor.getString(cursor.getColumnIndex("opStatus")));
        lessonItem.setCourseStatus(cursor.getString(cursor.getColumnIndex("courseStatus")));
        lessonItem.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
        lessonItem.setScoreUpdateTime(cursor.getLong(cursor.getColumnIndex("scoreUpdateTime")));
        return lessonItem;
    }

    /**
     * Returns the lesson row with this id, or null when there is none; the cursor is closed even
     * if the conversion throws.
     */
    public LessonItemInfo getLessonItemById(String id) {
        LessonItemInfo lessonItem = null;

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        assert db != null;

        String sql = "select * from " + DataBaseHelper.LESSON_INFO + " where id=?";
        String[] selectionArgs = new String[] { id };
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        assert cursor != null;

        try {
            if (cursor.moveToFirst()) {
                lessonItem = convertDbItem(cursor);
            }
        } finally {
            cursor.close();
        }

        return lessonItem;
    }

    /**
     * Looks up the row by its id column, despite the parameter name. Returns 0 both when the
     * stored tag is 0 and when no row has that id.
     */
    public int getUpdateTagByLevelId(String levelId) {
        int updateTag = 0;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        String sql = "select " + DataBaseHelper.LESSON_UPDATE_TAG + " from " + DataBaseHelper.LESSON_INFO + " where id=?";
        String[] selectionArgs = new String[] { levelId };
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        if (cursor.moveToFirst()) {
            updateTag = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.LESSON_UPDATE_TAG));
        }
        cursor.close();

        return updateTag;
    }

    /**
     * Sets updateTag on the row whose id equals levelId and returns the number of rows changed: 0
     * when the id is unknown, normally 1.
     */
    public int setUpdateTagByLevelId(String levelId, int updateTag) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.LESSON_UPDATE_TAG, updateTag);

        String whereClause = "id = ?";
        String[] whereArgs = new String[] { levelId };

        return db.update(DataBaseHelper.LESSON_INFO, values, whereClause, whereArgs);
    }

    /**
     * Sets updateTag on every lesson row matching the caller's where clause and arguments. A null
     * whereClause updates every row in the table. Returns the number of rows changed.
     */
    public int setUpdateTag(String whereClause, String[] whereArgs, int updateTag) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.LESSON_UPDATE_TAG, updateTag);

        return db.update(DataBaseHelper.LESSON_INFO, values, whereClause, whereArgs);
    }

    /**
     * Keeps one score row per day, keyed by today's integer date. If today's row exists its lesson
     * id, score, mission and time are overwritten, not added to; otherwise a new row is inserted.
     * The read and the write are not in one transaction.
     */
    public void updateScoreItem(ScoreInfo scoreItem) {
        long lastUpdateTime = System.currentTimeMillis();
        int updateDate = DateUtil.getCurDateByInt();
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        assert db != null;

        ContentValues values = null;
        String sql = "select * from " + DataBaseHelper.SCORE_INFO + " where " + DataBaseHelper.SCORE_UPDATE_DATE + "=?";
        String[] selectionArgs = new String[] {Integer.toString(updateDate)};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            if (cursor.moveToNext()) {
                values = new ContentValues();
                values.put(DataBaseHelper.SCORE_UPDATE_DATE, updateDate);
                values.put(DataBaseHelper.SCORE_LESSON_ID, scoreItem.getLessonId());
                values.put(DataBaseHelper.SCORE_LESSON_SCORE, scoreItem.getLessonScore());
                values.put(DataBaseHelper.SCORE_CURRENT_MISSON, scoreItem.getCurrentMission());
                values.put(DataBaseHelper.SCORE_LAST_UPDATE_TIME, lastUpdateTime);

                String whereClause = DataBaseHelper.SCORE_UPDATE_DATE + "=?";
                String[] whereArgs = new String[] {Integer.toString(updateDate)};
                db.update(DataBaseHelper.SCORE_INFO, values, whereClause, whereArgs);
            } else {
                values = new ContentValues();
                values.put(DataBaseHelper.SCORE_UPDATE_DATE, updateDate);
                values.put(DataBaseHelper.SCORE_LESSON_ID, scoreItem.getLessonId());
                values.put(DataBaseHelper.SCORE_LESSON_SCORE, scoreItem.getLessonScore());
                values.put(DataBaseHelper.SCORE_CURRENT_MISSON, scoreItem.getCurrentMission());
                values.put(DataBaseHelper.SCORE_LAST_UPDATE_TIME, lastUpdateTime);
                db.insert(DataBaseHelper.SCORE_INFO, null, values);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns one entry per day from fromDay to endDay in ascending order, each defaulting to 0
     * and replaced by the stored score for that day. fromDay must be strictly less than endDay;
     * otherwise the map is empty, even when the two are equal.
     */
    public HashMap<Integer, Integer> getRecentScoreItems(int fromDay, int endDay) {
        HashMap<Integer, Integer> mapData = new LinkedHashMap<>();

        List<Integer> days = new ArrayList<>();
        if (fromDay < endDay) {
            // Walks back from endDay with DateUtil.getYesterday until it passes fromDay, then
            // reverses the list. For example, with days d1 < d2 < d3 and fromDay d1, endDay d3,
            // the list is built as [d3, d2, d1] and stored as d1, d2, d3. The LinkedHashMap keeps
            // that insertion order for callers.
            int day = endDay;
            while (day >= fromDay) {
                days.add(day);
                day = DateUtil.getYesterday(day);
            }
            Collections.reverse(days);

            for (Integer date : days) {
                mapData.put(date, 0);
            }

            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            assert db != null;

            String[] projection = new String[] {
                    DataBaseHelper.SCORE_UPDATE_DATE,
                    DataBaseHelper.SCORE_LESSON_SCORE,
            };
            String sql = "select " + processProjection(projection) + " from " + DataBaseHelper.SCORE_INFO
                    + " where updateDate>=? and updateDate<=?";
            String[] selectionArgs = new String[] { Integer.toString(fromDay), Integer.toString(endDay)};
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            assert cursor != null;

            while (cursor.moveToNext()) {
                int updateDate = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.SCORE_UPDATE_DATE));
                int score = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.SCORE_LESSON_SCORE));
                // Only rows whose date is one of the generated days are used; any other stored
                // date inside the numeric range is ignored.
                if (mapData.containsKey(updateDate)) {
                    mapData.put(updateDate, score);
                }
            }
            cursor.close();
        }

        return mapData;
    }

    /**
     * Rewrites the display fields, score, lock status and unlock targets of the row with this id.
     * The Chinese and English titles are written even when null. Description and tips are written
     * only when non-empty. Returns the number of rows changed.
     */
    public int updateLessonItemById(String id, LessonItemInfo lessonItem) {
        int result = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.LESSON_TITLE_CHS, lessonItem.getTitleChs());
        values.put(DataBaseHelper.LESSON_TITLE_ENG, lessonItem.getTitleEng());

        if (!StringUtils.isEmpty(lessonItem.getDes())) {
            values.put(DataBaseHelper.LESSON_DES, lessonItem.getDes());
        }

        if (!StringUtils.isEmpty(lessonItem.getTips())) {
            values.put(DataBaseHelper.LESSON_TIPS, lessonItem.getTips());
        }

        values.put(DataBaseHelper.LESSON_SCORE, lessonItem.getScore());
        // 0 = locked, 1 = unlocked
        int lockStatus = lessonItem.isLocked() ? 0 : 1;
        values.put(DataBaseHelper.LESSON_LOCK_STATUS, lockStatus);
        values.put(DataBaseHelper.LESSON_UNLOCK_TARGETS, lessonItem.getContainer());
        String whereClause = DataBaseHelper.LESSON_ID + " =? ";
        String[] selectionArgs = new String[] {id};

        result = db.update(DataBaseHelper.LESSON_INFO, values, whereClause, selectionArgs);
        return result;
    }

    /**
     * Replaces the whole score table with the days in array. count(*) always yields exactly one
     * row, so the delete runs whenever the query returns a cursor, even if the table is already
     * empty. The delete runs before and outside the insert transaction, so if an insert throws,
     * the table stays empty rather than getting its old rows back. Exceptions, such as a
     * non-object element in array, propagate to the caller.
     */
    public void checkScoreInfoAndUpdate(JSONArray array) throws Exception {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        String sql = "select count(*) from " + DataBaseHelper.SCORE_INFO;
        String[] selectionArgs = new String[] {};

        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                Logger.d(this, "checkScoreInfoAndUpdate database.delete");
                db.delete(DataBaseHelper.SCORE_INFO, null, null);
            }
            cursor.close();
        }

        String insertSql = "insert into " + DataBaseHelper.SCORE_INFO
                + "(updateDate, lessonId, lessonScore, currentMission, lastUpdateTime) values (?, ?, ?, ?, ?)";

        try {
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(insertSql);
            Logger.d(this, "checkScoreInfoAndUpdate array: " + array.length());
            // Each element gives its date and score through optInt, which yields 0 when the key is
            // missing. Lesson id 1, a fixed mission string and the current time are bound for
            // every row.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                Integer updateDate = obj.optInt(DataBaseHelper.SCORE_UPDATE_DATE);
                Integer score = obj.optInt(DataBaseHelper.SCORE_LESSON_SCORE);
                Logger.d(this, "checkScoreInfoAndUpdate updateDate: " + updateDate + " lessonScore: " + score);
                stmt.bindLong(1, updateDate);
                stmt.bindLong(2, 1);
                stmt.bindLong(3, score);
                stmt.bindString(4, "1-0-0-0-0-0");
                stmt.bindLong(5, System.currentTimeMillis());
                stmt.execute();
                // Clearing the bindings before the next pass keeps one element's values from
                // carrying over into the next insert of the reused statement.
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Unlocks locked levels whose dependOn requirement is met by the counts in UnlockedTagNumMap.
     * Nothing happens if either argument is null or empty. All updates share one transaction, so
     * an exception, such as a non-numeric count, is printed and undoes every unlock made in this
     * call.
     */
    public void unlockLevelByLockTag(List<LessonItemInfo> lockedLevels, Map<String, Integer> UnlockedTagNumMap) {
        if (lockedLevels == null || lockedLevels.size() == 0
                || UnlockedTagNumMap == null || UnlockedTagNumMap.size() == 0) {
            return;
        }

        String updateSql = "update " + DataBaseHelper.LESSON_INFO + " set lockStatus = ? where id = ?";
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(updateSql);

            for (LessonItemInfo lessonItem : lockedLevels) {
                // check dependOn field
                if (!TextUtils.isEmpty(lessonItem.getDependOn())) {
                    // dependOn is either "tag" (needs one) or "tag:n" (needs n). For example,
                    // "star:3" with a map entry star=5 unlocks the level, while star=2 does not. A
                    // value with a colon that does not split into exactly two parts leaves
                    // unlockTag empty, so that level is skipped.
                    String unlockTag = "";
                    int unlockTagNumRequired = 1;
                    if (lessonItem.getDependOn().contains(":")) {
                        String[] tags = lessonItem.getDependOn().split("\\:");
                        if (tags.length == 2) {
                            unlockTag = tags[0];
                            unlockTagNumRequired = Integer.parseInt(tags[1]);
                        }
                    } else {
                        unlockTag = lessonItem.getDependOn();
                    }

                    if (!TextUtils.isEmpty(unlockTag) && UnlockedTagNumMap.containsKey(unlockTag)) {
                        int unlockedTagNum = UnlockedTagNumMap.get(unlockTag);
                        if (unlockedTagNum >= unlockTagNumRequired) {
                            stmt.bindLong(1, 1);
                            // When the id is null, parameter 2 stays unbound and so is NULL after
                            // the previous clearBindings; "id = NULL" matches no row, so that
                            // level is not changed.
                            if (lessonItem.getId() != null) {
                                stmt.bindString(2, lessonItem.getId());
                            }
                            stmt.execute();
                            stmt.clearBindings();
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
        }  catch (Exception e) {
            e.printStackTrace();
        } finally {
             db.endTransaction();
        }
    }

    /**
     * Sets lockStatus to 1, the unlocked value, for the row with this id and returns the number of
     * rows changed.
     */
    public int unlockLessonById(String id) {
        int result = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.LESSON_LOCK_STATUS, 1);
        String whereClause = DataBaseHelper.LESSON_ID + "=?";
        String[] selectionArgs = new String[]{id};
        result = db.update(DataBaseHelper.LESSON_INFO, values, whereClause, selectionArgs);
        return result;
    }

    /**
     * Stores updateTime as the row's scoreUpdateTime and returns the number of rows changed; 0
     * means the id is unknown.
     */
    public int updateScoreUpdateTime(String id, long updateTime) {
        int result = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.LESSON_SCORE_UPDATE_TIME, updateTime);
        String whereClause = DataBaseHelper.LESSON_ID + "=?";
        String[] selectionArgs = new String[]{id};
        result = db.update(DataBaseHelper.LESSON_INFO, values, whereClause, selectionArgs);
        return result;
    }

    /**
     * True only when a row with this id exists and its lockStatus is 0.
     */
    public boolean isLocked(String id) {
        boolean status = true;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        String sql = "select " + DataBaseHelper.LESSON_LOCK_STATUS
                + " from " + DataBaseHelper.LESSON_INFO
                + " where id=?";
        String[] selectionArgs = new String[]{id};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        assert cursor != null;

        try {
            if (cursor.moveToFirst()) {
                int lockStatus = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.LESSON_LOCK_STATUS));
                status = lockStatus == 0;
            } else {
                // unknown lessons count as unlocked
                status = false;
            }
        } finally {
            cursor.close();
        }
        return status;
    }

    /**
     * Returns the Chinese title of the first row whose lessonId column equals lessonId, or an
     * empty string when none matches. Many rows can share a lessonId, and with no ORDER BY, SQLite
     * does not promise which of them comes first.
     */
    public String getLessonName(int lessonId) {
        String lessonName = "";
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        String id = String.valueOf(lessonId);
        String sql = "select " + DataBaseHelper.LESSON_TITLE_CHS
                + " from " + DataBaseHelper.LESSON_INFO
                + " where " + DataBaseHelper.LESSON_LESSON_ID + " =?";
        String[] selectionArgs = new String[] {id};
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        assert cursor != null;
        try {
            if (cursor.moveToFirst()) {
                lessonName = cursor.getString(cursor.getColumnIndex(DataBaseHelper.LESSON_TITLE_CHS));
            }
        } finally {
            cursor.close();
        }
        return lessonName;
    }

    /**
     * Same lookup as getLessonName but on the levelId column, with the same first-row rule and an
     * empty-string default.
     */
    public String getLevelName(int levelId) {
        String levelName = "";
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        String id = String.valueOf(levelId);
        String sql = "select " + DataBaseHelper.LESSON_TITLE_CHS
                + " from " + DataBaseHelper.LESSON_INFO
                + " where " + DataBaseHelper.LESSON_LEVEL_ID + " =?";
        String[] selectionArgs = new String[] {id};
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        assert cursor != null;
        try {
            if (cursor.moveToFirst()) {
                levelName = cursor.getString(cursor.getColumnIndex(DataBaseHelper.LESSON_TITLE_CHS));
            }
        } finally {
            cursor.close();
        }
        return levelName;
    }

    /**
     * Returns the rows with goalId 0 and levelId 0, in cursor order. The list is empty, never
     * null, when none match.
     */
    public List<LessonItemInfo> getLessonList() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        assert db != null;

        String sql = "select * from " + DataBaseHelper.LESSON_INFO + " where goalId=? and levelId=?";
        String[] selectionArgs = new String[] {"0", "0"};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        assert cursor != null;

        List<LessonItemInfo> lessonList = new ArrayList<LessonItemInfo>();
        while (cursor.moveToNext()) {
            LessonItemInfo lessonItem = convertDbItem(cursor);
            lessonList.add(lessonItem);
        }
        cursor.close();

        return lessonList;
    }

    /**
     * Runs the caller's SQL as-is and converts every row. The query must select all the columns
     * convertDbItem reads.
     */
    public List<LessonItemInfo> getLevelListByLessonId(String sql, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, selectionArgs);
        List<LessonItemInfo> levelList = new ArrayList<LessonItemInfo>();
        while (cursor.moveToNext()) {
            LessonItemInfo levelItem = convertDbItem(cursor);
            levelList.add(levelItem);
        }
        cursor.close();

        return levelList;
    }

    /**
     * Runs the caller's SQL and returns only the level rows, each with its mission counts filled
     * in. A row with unitId 0 and levelId above 0 counts as a level. A row with missionId above 0
     * counts as a mission and is added to the level sharing its lessonId, levelId and sex. Any
     * other row is ignored.
     */
    public List<LessonItemInfo> getLevelListWithProgressByLessonId(String sql, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, selectionArgs);

        List<LessonItemInfo> levelList = new ArrayList<LessonItemInfo>();
        Map<String, LessonItemInfo> levelMap = new LinkedHashMap<String, LessonItemInfo>();
        while (cursor.moveToNext()) {
            LessonItemInfo item = convertDbItem(cursor);
            // The key joins the three parts with underscores. For example, lesson 2, level 3, sex
            // 1 gives "2_3_1", and a mission with those same parts is counted under it.
            if (item.getUnitId() == 0 && item.getLevelId() > 0) {
                // level item
                levelMap.put(item.getLessonId() + "_" + item.getLevelId() + "_" + item.getSex(), item);
            } else if (item.getMissionId() > 0) {
                // mission item
                LessonItemInfo belongLevel = levelMap.get(item.getLessonId() + "_" + item.getLevelId() + "_" + item.getSex());
                // A mission is counted only if its level has already been read. The SQL must
                // therefore return each level before its missions; otherwise those missions are
                // dropped from the counts.
                if (belongLevel != null) {
                    belongLevel.setTotalMissionNum(belongLevel.getTotalMissionNum() + 1);
                    // Only unlocked missions with a score above 0 count as passed. For example,
                    // three missions scored 80, 0 and 50, all unlocked, give 3 total and 2 passed.
                    if (!item.isLocked() && item.getScore() > 0) {
                        belongLevel.setPassedMissionNum(belongLevel.getPassedMissionNum() + 1);
                    }
                }
            }
        }

        // Levels come out in the order they were first read. A later level row with the same key
        // replaces the object but keeps its position, and the counts gathered so far stay with the
        // replaced object.
        Iterator iter = levelMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            levelList.add((LessonItemInfo) entry.getValue());
        }
        cursor.close();

        return levelList;
    }

    /**
     * Returns the level rows (lessonId and levelId above 0, with unit, mission and type all 0)
     * whose id is a key in idMap. Each returned item gets that key's mapped value as its file
     * size; rows not in idMap are left out.
     */
    public List<LessonItemInfo> getLessonsAsIdSizeMap(Map<String, Long> idMap) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        String sql = "select * from " + DataBaseHelper.LESSON_INFO
                + " where lessonId>0 and levelId>0 and unitId=? and missionId=? and type =?";
        String[] selectionArgs = new String[] {"0", "0", "0"};
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        List<LessonItemInfo> lessonList = new ArrayList<LessonItemInfo>();
        while (cursor.moveToNext()) {
            LessonItemInfo lessonItem = convertDbItem(cursor);
            if (idMap.containsKey(lessonItem.getId())) {
                lessonItem.setFileSize(idMap.get(lessonItem.getId()).longValue());
                lessonList.add(lessonItem);
            }
        }
        cursor.close();

        return lessonList;
    }

    /**
     * Runs one query per id and adds each found row to the array as a JSON string produced from
     * LessonItemInfo, not as a nested JSON object. Ids with no row are skipped. An exception stops
     * the loop, and the entries gathered so far are returned.
     */
    public JSONArray getLessonsByIds(ArrayList<String> unLockIds) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        JSONArray objs = new JSONArray();

        String sql = "select * from " + DataBaseHelper.LESSON_INFO + " where " + DataBaseHelper.LESSON_ID
                + " =? ";

        try {
            for (int i = 0; i < unLockIds.size(); i++) {
                String id =  unLockIds.get(i);
                String[] selectionArgs = new String[]{id};
                Cursor cursor = db.rawQuery(sql, selectionArgs);
                try {
                    cursor.moveToFirst();
                    // getCount is checked after moveToFirst, so an empty result is skipped instead
                    // of being read.
                    if (cursor.getCount() >= 1) {
                        LessonItemInfo item = convertDbItem(cursor);
                        String json = YJson.getString(item, LessonItemInfo.class);
                        objs.put(json);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objs;
    }

    /**
     * Same as getLevelListByLessonId, except the finally block closes the cursor even if a row
     * fails to convert.
     */
    public List<LessonItemInfo> getLessonListBySql(String sql, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            List<LessonItemInfo> lessonList = new ArrayList<LessonItemInfo>();
            while (cursor.moveToNext()) {
                LessonItemInfo lessonItem = convertDbItem(cursor);
                lessonList.add(lessonItem);
            }
            return lessonList;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns column 0 of the first row, so the SQL is expected to be a single-value query such as
     * a sum. An empty result makes getInt throw, and the cursor is then left open.
     */
    public int getTotalScoreBySql(String sql) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int totalScore = cursor.getInt(0);
        cursor.close();

        return totalScore;
    }

    /**
     * Merges server mission states into the lesson table in one transaction. Each element needs
     * integer lockStatus and score and a string id; any other type throws ClassCastException,
     * which is printed and rolls back the batch. A known id is updated unless the local data is
     * ahead, an unknown id gets a new row with only id, score and lockStatus, and then the
     * remaining columns take the table's defaults.
     */
    public void updateAllMissionScore(JSONArray array) {
        String updateSql = "update " + DataBaseHelper.LESSON_INFO + " set lockStatus = ?, score = ? where id = ?";

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement updateStmt = db.compileStatement(updateSql);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                Integer lockStatus = (Integer) obj.get(DataBaseHelper.LESSON_LOCK_STATUS);
                Integer score = (Integer) obj.get(DataBaseHelper.LESSON_SCORE);
                String id = (String) obj.get(DataBaseHelper.LESSON_ID);

                LessonItemInfo lessonItem = getLessonItemById(id);
                // The local row is ahead when its score is nonzero and higher than the incoming
                // one, or when it is unlocked but the incoming state is locked (0). For example,
                // local 80 and incoming 60 is skipped, local 0 and incoming 60 is applied, and
                // local unlocked with incoming lockStatus 0 is skipped whatever the scores.
                if (lessonItem != null
                        && ((lessonItem.getScore() != 0        /* if score far behind , lock update */
                                && lessonItem.getScore() > score)
                        || (!lessonItem.isLocked()             /* if lock status far behind , lock update */
                                && lockStatus == 0))) {
                    Logcat.d(this.toString(), "id = " + id);
                    continue;                           // 不替换
                } else if (lessonItem != null) {        // replace
                    updateStmt.bindLong(1, lockStatus);
                    updateStmt.bindLong(2, score);
                    updateStmt.bindString(3, id);
                    updateStmt.execute();
                    updateStmt.clearBindings();
                } else {                               // insert
                    ContentValues values = new ContentValues();
                    values.put(DataBaseHelper.LESSON_ID, id);
                    values.put(DataBaseHelper.LESSON_SCORE, score);
                    values.put(DataBaseHelper.LESSON_LOCK_STATUS, lockStatus);

                    db.insert(DataBaseHelper.LESSON_INFO, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns column 0 of the first row as a Long, so the SQL is expected to be a count or another
     * single-value query. An empty result makes getLong throw.
     */
    public Long getLessonItemCountBySql(String sql, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        assert db != null;

        Cursor cursor = db.rawQuery(sql, selectionArgs);
        assert cursor != null;

        cursor.moveToFirst();
        Long count = cursor.getLong(0);
        cursor.close();

        return count;
    }

    /**
     * True when at least one download segment row exists for file. It is synchronized with
     * getInfos on this Dao instance only, not with the unsynchronized writers below.
     */
    public synchronized boolean hasInfo(String file) {
        SQLiteDatabase dao = mDBHelper.getReadableDatabase();
        String sql = "select count(*) from " + DataBaseHelper.DOWNLOAD_INFO + " where file=?";
        Cursor cursor = dao.rawQuery(sql, new String[] {file});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return (count == 0) ? false : true;
    }

    /**
     * Removes every segment row recorded for file.
     */
    public void delete(String file) {
        SQLiteDatabase dao = mDBHelper.getWritableDatabase();
        dao.delete(DataBaseHelper.DOWNLOAD_INFO, "file=?", new String[]{file});
    }

    /**
     * Inserts one segment row with its start, end and completed size for file. Nothing here checks
     * whether the same segment is already stored.
     */
    public void saveInfo(DownloadInfo info) {
        SQLiteDatabase dao = mDBHelper.getWritableDatabase();
        String sql = "insert into " + DataBaseHelper.DOWNLOAD_INFO +
                "(start_pos, end_pos, " + DataBaseHelper.DOWNLOAD_COMPLETE_SIZE + ", file) values (?,?,?,?)";
        Object[] bindArgs = { info.getStartPos(), info.getEndPos(), info.getCompeleteSize(), info.getFile() };
        dao.execSQL(sql, bindArgs);
    }

    /**
     * Inserts one row per element with separate execSQL calls and no surrounding transaction, so
     * an exception part-way leaves the earlier rows in place.
     */
    public void saveInfos(List<DownloadInfo> infos) {
        SQLiteDatabase dao = mDBHelper.getWritableDatabase();
        for (DownloadInfo info : infos) {
            String sql = "insert into " + DataBaseHelper.DOWNLOAD_INFO +
                    "(start_pos, end_pos, " + DataBaseHelper.DOWNLOAD_COMPLETE_SIZE + ", file) values (?,?,?,?)";
            Object[] bindArgs = { info.getStartPos(), info.getEndPos(), info.getCompeleteSize(), info.getFile() };
            dao.execSQL(sql, bindArgs);
        }
    }

    /**
     * Reads the segments for file into DownloadInfo objects. The column positions 0 to 3 depend on
     * the order of the select list; the list is empty when the file is unknown.
     */
    public synchronized List<DownloadInfo> getInfos(String file) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        SQLiteDatabase dao = mDBHelper.getReadableDatabase();
        String sql = "select start_pos, end_pos, " +
                DataBaseHelper.DOWNLOAD_COMPLETE_SIZE + ", file from " + DataBaseHelper.DOWNLOAD_INFO + " where file=?";
        Cursor cursor = dao.rawQuery(sql, new String[] {file});
        while (cursor.moveToNext()) {
            DownloadInfo info = new DownloadInfo(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3));
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * Sets the same completed size on every segment row of file, not on a single segment.
     */
    public void updateInfos(long compeleteSize, String file) {
        SQLiteDatabase dao = mDBHelper.getWritableDatabase();
        String sql = "update " + DataBaseHelper.DOWNLOAD_INFO + " set " +
                DataBaseHelper.DOWNLOAD_COMPLETE_SIZE + "=? where file=?";
        Object[] bindArgs = { compeleteSize, file };
        dao.execSQL(sql, bindArgs);
    }

    /**
     * Joins column names into a select list, with ", " between names and a trailing space. For
     * example, ["a", "b"] gives "a, b ". A null array returns null, and an empty array throws
     * because of index -1.
     */
    public String processProjection(String[] projection) {
        if (projection == null)
            return null;

        StringBuilder projectionClause = new StringBuilder();
        for (int i = 0; i < projection.length - 1; i++) {
            projectionClause.append(projection[i] + ", ");
        }
        projectionClause.append(projection[projection.length - 1] + " ");
        return projectionClause.toString();
    }
}
