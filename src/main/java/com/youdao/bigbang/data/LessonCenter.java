/*
 * Keeps a local lesson_info table of lessons, levels and missions and answers questions about
 * their lock state, scores and update tags. Each method opens a new Dao on the given Context and
 * does not keep it, so the only state shared between calls is the static loading flag. Rows are
 * addressed by dash-separated ids that LessonId parses; queries pick lesson rows by zero level and
 * mission parts, level rows by a positive level part, and mission rows by a positive mission part.
 * Data arrives from a bundled asset, an SD-card file or a server download, and each path ends by
 * unlocking rows whose dependencies are now met. Finishing a level's last mission runs the same
 * dependency unlock for that lesson.
 */
package com.youdao.bigbang.data;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.bigbang.db.Dao;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Carries no instance fields, so any instance gives the same results; loadLessonFromServer relies
 * on this when it creates a fresh one.
 */
public class LessonCenter {

    /**
     * Used for the download read buffer (four times this, 4096 bytes) and passed as the buffer
     * size for decompression.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Static guard that makes an overlapping call to compLessonVerAndLoadLessonInfo skip the
     * download. It is set before loadLessonFromServer runs and cleared after it returns.
     */
    private static boolean LOADING_LESSON_DATA = false;

    /**
     * Seeds the table on first use and makes sure the first lesson and one of its levels are open.
     * On every call it then marks the missions of level 1-1 for update and sets lesson 1 as the
     * current lesson.
     */
    public void initLocalDB(Context context){
        boolean isTableNull = isLessonInfoTableNull(context);
        Logger.d(this, "isLessonInfoTableNull: " + isTableNull);
        // A stored version of zero or less, or an empty table, means nothing usable is stored yet.
        // The bundled JSON is imported and lesson 1 and level 1-1 are unlocked by id.
        if(UserCenter.getInstance().getLessonVersion(context) <= 0 || isTableNull){
            String lessonsFileName = "json/lessons-info.json";
            Logger.d(this, "userCenterVer:" + UserCenter.getInstance().getLessonVersion(context));
            loadLessonsInfo(context, lessonsFileName);
            unlockLesson(context, "1-0-0-0-0-0");
            unlockLesson(context, "1-1-0-0-0-0");
        } else {
            // On a filled table the first level is whichever comes first in Dao's result order. It
            // is unlocked only when lesson 1 has at least one level row.
            List<LessonItemInfo> levelList = getLevelsByLessonId(context, "1-0-0-0-0-0");
            if (levelList != null && levelList.size() > 0) {
                unlockLesson(context, "1-0-0-0-0-0");
                unlockLesson(context, levelList.get(0).getId());
            }
        }

        setMissionUpdateTagByLevelId(context, "1-1-0-0-0-0");
        UserCenter.getInstance().setCurLessonId(context, "1-0-0-0-0-0");
    }


    /**
     * Returns what Dao gives for the id, or null if Dao finds no row; the same as
     * getSingleLessonById.
     */
    public LessonItemInfo getSingleItemById(Context context, String lessonId){
        Dao dao = new Dao(context);
        LessonItemInfo itemInfo = dao.getLessonItemById(lessonId);
        return  itemInfo;
    }

    /**
     * Returns -1 without touching the database for a null or empty id; otherwise returns Dao's
     * count of updated rows.
     */
    public int unlockLesson(Context context, String lessonLevelId){
        int updateNum = -1;
        if(TextUtils.isEmpty(lessonLevelId))
            return updateNum;
        Dao dao = new Dao(context);
        updateNum = dao.unlockLessonById(lessonLevelId);
        return updateNum;
    }

    /**
     * Unlocks one level row by its id; the same as unlockLesson.
     */
    public int unlockLevel(Context context, String levelId){
        return unlockLesson(context, levelId);
    }

    /**
     * Only the lesson and level parts of the id are used, so every mission row of that level,
     * whatever its sex part, gets tag 1. Returns the number of rows changed.
     */
    public long setMissionUpdateTagByLevelId(Context context, String lessonLevelId){
        LessonId id = new LessonId().parse(lessonLevelId);
        String where = "lessonId = ? and levelId = ? and missionId>0";
        String[] args = new String[]{Integer.toString(id.getLesson()),Integer.toString(id.getLevel())};
        Dao dao = new Dao(context);
        long updateTagNum = dao.setUpdateTag(where, args, 1);
        return updateTagNum;
    }

    /**
     * Finds curLevelId among the lesson's level rows and looks at the entry right after it.
     * Returns that id only if it is still locked. Returns null for empty arguments, an unknown
     * current level, a current level that is last, or a next level that is already open. Example:
     * levels A, B, C with cur B and C locked gives C.
     */
    public String getNextLockedLevelId(Context context, String lessonId, String curLevelId){
        if(TextUtils.isEmpty(lessonId) || TextUtils.isEmpty(curLevelId))
            return null;
        List<LessonItemInfo> levelList = this.getLevelsByLessonId(context, lessonId);
        for(int i = 0; i < levelList.size(); i++) {
            if(curLevelId.equals(levelList.get(i).getId())){
                if (i == levelList.size() - 1){
                    return null;
                }
                String levelId = levelList.get(i+1).getId();
                Dao dao = new Dao(context);
                if(!dao.isLocked(levelId)){
                    levelId = null;
                }
                return levelId;
            }
        }
        return null;
    }

    public List<LessonItemInfo> getLessons(Context context) {
        Dao dao = new Dao(context);
        List<LessonItemInfo> lessonList = dao.getLessonList();
        return lessonList;
    }

    /**
     * An empty map from Dao counts as an empty table; any stored lesson makes this false.
     */
    public boolean isLessonInfoTableNull(Context context) {
        Dao dao = new Dao(context);
        Map<String, String> existLessons = dao.getAllLessonsMap();
        if(existLessons.size() > 0)
            return false;
        return true;
    }

    /**
     * levelId must be non-null. Levels 1-1 and 1-2 never report a need to download. Any other
     * level needs one only when its stored update tag is exactly 0, so tag 1 from
     * setMissionUpdateTagByLevelId or a higher tag means it is already up to date.
     */
    public boolean isNeedDownloadLevelData(Context context, String levelId){
        boolean isNeedDown = false;
        if (!levelId.equals("1-1-0-0-0-0") && !levelId.equals("1-2-0-0-0-0")){
            Dao dao = new Dao(context);
            int updateTag = dao.getUpdateTagByLevelId(levelId);
            if(updateTag == 0){
                isNeedDown = true;
            }
        }

        return isNeedDown;
    }

    public void setLevelDataUpdateTag(Context context, String levelId, int status){
        Dao dao = new Dao(context);
        dao.setUpdateTagByLevelId(levelId, status);
    }

    /**
     * Raises the stored tag but never lowers it. Example: stored 1 with incoming 2 stores 2, while
     * incoming 0 or 1 leaves 1.
     */
    public void compareAndSetUpdateTag(Context context, String lessonId, int updateTag){
        Dao dao = new Dao(context);
        int updateTagFromDB = dao.getUpdateTagByLevelId(lessonId);
        if (updateTag > updateTagFromDB){
            dao.setUpdateTagByLevelId(lessonId, updateTag);
        }
    }

    /**
     * Uses only the lesson part of the id. It selects rows with a positive level and zero unit,
     * mission and type, which are the lesson's level rows.
     */
    public List<LessonItemInfo> getLevelsByLessonId(Context context, String lessonId) {
        LessonId id = new LessonId().parse(lessonId);
        String sql = "select * from lesson_info where lessonId=? and levelId>0 and unitId=? and missionId=? and type =?";
        String[] args = new String[]{Integer.toString(id.getLesson()),"0","0","0"};
        Dao dao = new Dao(context);
        List<LessonItemInfo> levelList = dao.getLevelListByLessonId(sql, args);
        return levelList;
    }

    /**
     * Spans all lessons; lockStatus 1 marks an unlocked row.
     */
    public  List<LessonItemInfo> getAllUnlockedLevels(Context context){
        String sql = "select * from lesson_info where lessonId>0 and levelId>0 and lockStatus = 1 and unitId=? and missionId=?";
        String[] args = new String[]{"0","0"};
        Dao dao = new Dao(context);
        List<LessonItemInfo> levelList = dao.getLevelListByLessonId(sql, args);
        return levelList;
    }

    /**
     * Same filter as getAllUnlockedLevels, but counted in SQL and returned as a long.
     */
    public long getAllUnlockedLevelsNum(Context context){
        String sql = "select count(*) from lesson_info where lessonId>0 and levelId>0 and lockStatus = 1 and unitId=? and missionId=?";
        String[] args = new String[]{"0","0"};
        Dao dao = new Dao(context);
        long totalScore = dao.getLessonItemCountBySql(sql, args);
        return totalScore;
    }

    /**
     * Has no unit or mission filter, and uses Dao's progress variant. The unlock logic in this
     * class reads the passed and total mission counts from the items it returns.
     */
    public List<LessonItemInfo> getLevelsWithProgressByLessonId(Context context, String lessonId) {
        LessonId id = new LessonId().parse(lessonId);
        String sql = "select * from lesson_info where lessonId=? and levelId>0";
        String[] args = new String[]{Integer.toString(id.getLesson())};
        Dao dao = new Dao(context);
        List<LessonItemInfo> levelList = dao.getLevelListWithProgressByLessonId(sql, args);
        return levelList;
    }

    public List<LessonItemInfo> getLevelsAsIdSizeMap(Context context, Map<String,Long> downloadingMap) {
        Dao dao = new Dao(context);
        List<LessonItemInfo> levelList = dao.getLessonsAsIdSizeMap(downloadingMap);
        return levelList;
    }

    /**
     * Counts unlocked mission rows across every level and sex value of the lesson.
     */
    public long getUnlockedMissionNumByLessonId(Context context, String lessonId) {
        LessonId id = new LessonId().parse(lessonId);
        String sql = "select count(*) from lesson_info where lessonId=? and lockStatus = 1 and missionId>0";
        String[] args = new String[]{Integer.toString(id.getLesson())};
        Dao dao = new Dao(context);
        long totalScore = dao.getLessonItemCountBySql(sql, args);
        return totalScore;
    }

    /**
     * Returns percent progress as the lesson's mission-score sum over a goal. The goal is the
     * lesson row's dependOn, read as an integer, or 200 when it is empty or not numeric. The
     * division runs on whole numbers before the conversion to double, so the result is truncated:
     * sum 101 with goal 300 gives 10100/300 = 33. A zero sum or a goal of zero or less gives 0.
     */
    public int getUserScoreProgressByLessonId(Context context, String lessonId) {
        LessonId id = new LessonId().parse(lessonId);
        String sql = "select sum(score) from lesson_info where lessonId=? and missionId>0";
        String[] args = new String[]{Integer.toString(id.getLesson())};

        Dao dao = new Dao(context);
        long totalScore = dao.getLessonItemCountBySql(sql, args);
        if(totalScore == 0)
            return 0;
        LessonItemInfo itemInfo = this.getSingleLessonById(context, lessonId);
        int maxScore = 200;
        try{
            if(!StringUtils.isEmpty(itemInfo.getDependOn())){
                maxScore = Integer.parseInt(itemInfo.getDependOn());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        if (maxScore <= 0)
            return 0;
        double progress = (100 * totalScore) / maxScore;
        return (int)progress;
    }

    /**
     * Returns {sum, goal} using the same sum and goal rules as getUserScoreProgressByLessonId. It
     * has no zero shortcut and no guard on the goal, so callers get the raw numbers.
     */
    public int[] getUserScoreProgressPairByLessonId(Context context, String lessonId) {
        LessonId id = new LessonId().parse(lessonId);
        String sql = "select sum(score) from lesson_info where lessonId=? and missionId>0";
        String[] args = new String[]{Integer.toString(id.getLesson())};
        int maxScore = 200;
        LessonItemInfo itemInfo = this.getSingleLessonById(context, lessonId);
        try{
            if(!StringUtils.isEmpty(itemInfo.getDependOn())){
                maxScore = Integer.parseInt(itemInfo.getDependOn());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        Dao dao = new Dao(context);
        long totalScore = dao.getLessonItemCountBySql(sql, args);
        int[] progress = new int[]{(int)totalScore, maxScore};
        return progress;
    }

    /**
     * Filters on the lesson, level and sex parts of the id and keeps unitId order, which the
     * next-mission and final-mission checks depend on.
     */
    public List<LessonItemInfo> getMissionsByLevelId(Context context, String lessonLevelId) {
        LessonId id = new LessonId().parse(lessonLevelId);

        Dao dao = new Dao(context);
        String sql = "select * from lesson_info where lessonId=? and levelId=? and sex=? and missionId>0 order by unitId asc";
        String[] args = new String[]{Integer.toString(id.getLesson()),
                Integer.toString(id.getLevel()), Integer.toString(id.getSex())};
        List<LessonItemInfo> missionList = dao.getLessonListBySql(sql, args);
        return missionList;
    }

    /**
     * Picks the first mission in unitId order whose score is still 0 and stores its one-based
     * position with setIndex. Example: scores 5, 0, 0 give the second mission with index 2.
     * Returns null when every mission has a score or the level has none.
     */
    public LessonItemInfo getCurMissionByLevelId(Context context, String lessonLevelId) {
        LessonId id = new LessonId().parse(lessonLevelId);

        Dao dao = new Dao(context);
        String sql = "select * from lesson_info where lessonId=? and levelId=? and sex=? and missionId>0 order by unitId asc";
        String[] args = new String[]{Integer.toString(id.getLesson()),
                Integer.toString(id.getLevel()), Integer.toString(id.getSex())};
        List<LessonItemInfo> missionList = dao.getLessonListBySql(sql, args);
        if(missionList == null || missionList.size() == 0) return null;
        LessonItemInfo curMission = null;
        int i = 0;
        for(LessonItemInfo itemInfo : missionList){
            i++;
            if (itemInfo.getScore() == 0) {
                curMission = itemInfo;
                curMission.setIndex(i);
                break;
            }
        }
        return curMission;
    }

    /**
     * When the id's sex part is 1, missions are matched on the user's sex from UserCenter instead
     * of the id; any other value checks missions of all sexes. A level counts as passed when none
     * of its missions is locked, and a level with no missions counts as passed.
     */
    public boolean isLevelPassed(Context context, String lessonLevelId){
        LessonId id = new LessonId();
        id.parse(lessonLevelId);
        Dao dao = new Dao(context);
        List<LessonItemInfo> missionList;
        if(id.getSex() == 1){
            String sql = "select * from lesson_info where lessonId=? and levelId=? and sex=? and missionId>0 order by unitId asc";
            String[] args = new String[]{Integer.toString(id.getLesson()),
                    Integer.toString(id.getLevel()), Integer.toString(UserCenter.getInstance().getSex())};
            missionList = dao.getLessonListBySql(sql, args);
        } else {
            String sql = "select * from lesson_info where lessonId=? and levelId=? and missionId>0 order by unitId asc";
            String[] args = new String[]{Integer.toString(id.getLesson()),
                    Integer.toString(id.getLevel())};
            missionList = dao.getLessonListBySql(sql, args);
        }
        if(missionList == null || missionList.size() == 0) return true;
        boolean totalPassed = true;
        for(LessonItemInfo itemInfo : missionList){
            if(itemInfo.isLocked()){
                totalPassed = false;
                break;
            }
        }
        return totalPassed;
    }

    /**
     * Counts only missions whose sex matches the id's sex part, like getMissionsByLevelId.
     */
    public Long getMissionsCountByLevelId(Context context, String lessonLevelId){
        LessonId id = new LessonId();
        id.parse(lessonLevelId);
        String sql = "select count(*) from lesson_info where lessonId=? and levelId=? and sex=? and missionId>0";
        String[] args = new String[]{Integer.toString(id.getLesson()),
                Integer.toString(id.getLevel()), Integer.toString(id.getSex())};
        Dao dao = new Dao(context);
        long count = dao.getLessonItemCountBySql(sql, args);
        return count;
    }

    /**
     * Adds up scores of unlocked mission rows from every lesson.
     */
    public int getTotalScore(Context context) {
        String sql = "select sum(score) from lesson_info where missionId > 0 and lockStatus = 1";
        Dao dao = new Dao(context);
        int totalScore = dao.getTotalScoreBySql(sql);
        return totalScore;
    }

    /**
     * Keeps only improvements. A higher score is written, unlocks the mission if it is positive,
     * and is reported through recordMissionSuccess. An equal or lower score writes nothing and
     * starts a local user-data version check instead. An unknown id does nothing.
     */
    public void updateMissionScore(Context context, String id, int score){
        Dao dao = new Dao(context);
        LessonItemInfo itemInfo = dao.getLessonItemById(id);
        if(itemInfo != null){
            int lastScore = itemInfo.getScore();
            if(lastScore < score){
                itemInfo.setScore(score);
                if(score > 0){
                    itemInfo.unlock();
                }
                dao.updateLessonItemById(id, itemInfo);
                UserCenter.getInstance().recordMissionSuccess(context, id, score);
            } else {
                UserCenter.getInstance().checkLocalUserDataVersion(context, false, false, null);
            }
        }
    }

    public LessonItemInfo getSingleLessonById(Context context, String id){
        Dao dao = new Dao(context);
        LessonItemInfo itemInfo = dao.getLessonItemById(id);
        return  itemInfo;
    }

    /**
     * Selects every unlocked row, including lesson and level rows as well as missions. Each
     * becomes {id, score, lockStatus} with lockStatus 1 for unlocked. Returns null if building the
     * JSON fails.
     */
    public JSONArray getAllMissionsScore(Context context){
        String sql = "select * from lesson_info where lockStatus = 1";
        String[] args = new String[]{};
        Dao dao = new Dao(context);
        List<LessonItemInfo> missionList = dao.getLessonListBySql(sql, args);
        JSONArray scoreArray = null;
        try{
            scoreArray = new JSONArray();
            for(int i = 0; i < missionList.size(); i++){
                JSONObject itemObj = new JSONObject();
                itemObj.put("id", missionList.get(i).getId());
                itemObj.put("score", missionList.get(i).getScore());
                itemObj.put("lockStatus", missionList.get(i).isLocked() ? 0 : 1);
                scoreArray.put(itemObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            scoreArray = null;
        }
        return scoreArray;
    }

    /**
     * Applies server scores first, then rebuilds unlocks for all lessons at once. Unlocked rows
     * that are fully passed and tagged are counted per tag, and locked rows are collected;
     * Dao.unlockLevelByLockTag decides which of those open. Returns false only for a null or empty
     * array.
     */
    public boolean updateAllMissionsScoreFromServer(Context context, JSONArray missionScoreArray){
        boolean isSuccess = false;
        if(missionScoreArray == null || missionScoreArray.length() == 0) return isSuccess;
        Dao dao = new Dao(context);
        dao.updateAllMissionScore(missionScoreArray);
        String sql = "select * from lesson_info where lessonId>? and levelId>?";
        String[] args = new String[]{"0","0"};
        List<LessonItemInfo> missionList = new ArrayList<LessonItemInfo>();
        List<LessonItemInfo> levelList = dao.getLevelListWithProgressByLessonId(sql, args);
        Map<String, Integer> UnlockedTagNumMap = new HashMap<String, Integer>();
        for(LessonItemInfo itemInfo : levelList){
            // A row counted under a tag is never also added to the locked list, so the continue
            // only skips the check below for rows already counted.
            if(!itemInfo.isLocked() && (itemInfo.getPassedMissionNum() >= itemInfo.getTotalMissionNum())
                    && !TextUtils.isEmpty(itemInfo.getLockTag())){
                if(UnlockedTagNumMap.containsKey(itemInfo.getLockTag())){
                    int tagNum = UnlockedTagNumMap.get(itemInfo.getLockTag());
                    tagNum++;
                    UnlockedTagNumMap.put(itemInfo.getLockTag(), tagNum);
                } else {
                    UnlockedTagNumMap.put(itemInfo.getLockTag(), 1);
                }
                continue;
            }
            if(itemInfo.isLocked())
                missionList.add(itemInfo);
        }

        dao.unlockLevelByLockTag(missionList, UnlockedTagNumMap);
        isSuccess = true;
        return isSuccess;
    }

    /**
     * Passes the rows already stored and the parsed asset rows to Dao.initLessonInfo, which merges
     * them. Always returns 0.
     */
    public int loadLessonsInfo(Context context, String filePath) {
        String info = FileUtils.readFromAssetsFile(context, filePath);
        Dao dao = new Dao(context);

        Map<String, String> existLessons = dao.getAllLessonsMap();
        Logger.d(this, "initLessonInfo existLessons size: " + existLessons.size());
        List<LessonItemInfo> lessonList = LessonsJsonParser.parse(context, info);
        Logger.d(this, "initLessonInfo lessonList size: " + lessonList.size());
        dao.initLessonInfo(existLessons, lessonList);

        return 0;
    }

    /**
     * After Dao updates the rows from the SD-card JSON, runs the dependency unlock once for each
     * unlocked lesson row. This lets new dependency rules take effect on progress already made.
     * Always returns 0.
     */
    public int loadLessonsInfoFromSD(Context context, String filePath) {
        String info = FileUtils.readFromSDCardFile(context, filePath);
        Dao dao = new Dao(context);
        dao.updateLessonInfo(LessonsJsonParser.parse(context, info));
        List<LessonItemInfo> classList = getLessonList(context);
        for(LessonItemInfo itemInfo : classList) {
            if(!itemInfo.isLocked() && !TextUtils.isEmpty(itemInfo.getId())){
                unlockTargetsDependOnCurLevel(context, itemInfo.getId());
            }
        }
        return 0;
    }

    /**
     * Same flow as loadLessonsInfoFromSD, but takes the JSON text directly. An empty or null
     * string does nothing.
     */
    public int loadLessonsInfoFromJson(Context context, String str) {
        if(!TextUtils.isEmpty(str)){
            Dao dao = new Dao(context);
            dao.updateLessonInfo(LessonsJsonParser.parse(context, str));
            List<LessonItemInfo> classList = getLessonList(context);
            for(LessonItemInfo itemInfo : classList) {
                if(!itemInfo.isLocked() && !TextUtils.isEmpty(itemInfo.getId())){
                    unlockTargetsDependOnCurLevel(context, itemInfo.getId());
                }
            }
        }
        return 0;
    }

    /**
     * Reloads lesson data when the server version is higher than the stored one, or in the forced
     * case below. The stored version and the three preference flags change only after a successful
     * load, so a failed attempt is retried on the next call.
     */
    public void compLessonVerAndLoadLessonInfo(Context context, JSONObject lessonJson) {
        if (lessonJson == null) return;
        DownloadItem lessonItem = new DownloadItem().fromJson(lessonJson);
        long localVer = UserCenter.getInstance().getLessonVersion(context);
        Logger.d(this, "localVer: " + localVer);
        // Local version 156 is always reloaded, then bumped past it
        if (localVer < Long.valueOf(lessonItem.getVersion()) || localVer == 156L) {
            if (!LOADING_LESSON_DATA) {
                LOADING_LESSON_DATA = true;
                boolean isSuccess = loadLessonFromServer(context, lessonItem);
                Logger.d(this, "loadLessonFromServer success: " + isSuccess);
                if (isSuccess) {
                    UserCenter.getInstance().setLessonVersion(context, Long.valueOf(lessonItem.getVersion()));
                    PreferenceUtil.putBoolean("lesson_info_updated", true);
                    PreferenceUtil.putBoolean("lesson_info_modified", true);
                    PreferenceUtil.putBoolean("need_update_homepage_lesson", true);

                    // After a forced reload the server version can be no higher than 156, so the
                    // stored version becomes 157 and the forced case stops matching. Example:
                    // stored 156 and server 150 reload, store 150, then store 157.
                    if (localVer == 156L && Long.valueOf(lessonItem.getVersion()) <= localVer) {
                        UserCenter.getInstance().setLessonVersion(context, localVer + 1);
                    }
                }
                LOADING_LESSON_DATA = false;
            }
        } else {
            // With no reload needed, lesson_info_updated is still set, so that flag is true after
            // every call that gets past the null check.
            PreferenceUtil.putBoolean("lesson_info_updated", true);
        }
    }

    /**
     * Works in two stages. First it downloads an archive to a temp file and extracts it. Then it
     * POSTs a getLessonInfo request and hands the reply to loadLessonsInfoFromJson. The result is
     * true only when both stages finish and the reply is HTTP 200 with a body. Any exception is
     * caught and gives false, and an empty download URL returns false at once.
     */
    public boolean loadLessonFromServer(Context context, DownloadItem lessonItem) {
        boolean isSuccess = false;
        String url = lessonItem.getDownloadUrl();
        if (!TextUtils.isEmpty(url)) {
            File tempDown = new File(FileUtils.toSDCardPath("BBEnglish/temp/"));
            if (!tempDown.exists()) {
                tempDown.mkdir();
            }
            // Writing starts at offset 0 of the fixed temp file. The file is opened in "rwd" mode,
            // so content writes go to storage synchronously.
            long localSize = 0;
            RandomAccessFile oSavedFile = null;
            InputStream input = null;
            DefaultHttpClient mClient = null;
            try {
                URL sourceUrl = new URL(url);
                URLConnection conn = sourceUrl.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                if (conn.getReadTimeout() == 5) {
                    Logger.d(this, "download failed!");
                }
                oSavedFile = new RandomAccessFile(FileUtils.toSDCardPath(
                        "BBEnglish/temp/levelInfo.zip"), "rwd");
                oSavedFile.seek(localSize);
                input = conn.getInputStream();
                byte[] b = new byte[BUFFER_SIZE * 4];
                // getContentLength is -1 when the server sends no length, so the completeness
                // check only applies when a length is known. Example: 1000 expected but 800 read
                // throws, and the method returns false.
                long totalSize = conn.getContentLength();
                int j;
                while ((j = input.read(b)) != -1) {
                    localSize += j;
                    oSavedFile.write(b, 0, j);
                }
                if (totalSize >= 0 && localSize < totalSize) {
                    throw new IOException("incomplete download");
                }
                File zipFile = new File(FileUtils.toSDCardPath("BBEnglish/temp/levelInfo.zip"));
                File targetDir = new File(FileUtils.toSDCardPath("BBEnglish/temp/"));
                // The archive is extracted into the temp directory before the FileUtils copy and
                // clear steps that take its file name.
                FileUtils.decompress(zipFile, targetDir, BUFFER_SIZE);
                FileUtils.copyFile("levelInfo.zip");
                FileUtils.clearDownDir("levelInfo.zip");

                // Uses a separate Apache client with a 5-second connect timeout and a 10-second
                // socket timeout; its connection manager is shut down in finally.
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        5000);
                mClient = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost("http://app-data.example/appdata?");
                BigBangHttpAsyncClient.wrapHeader(post);

                List<NameValuePair> parameters = new LinkedList<NameValuePair>();

                parameters.add(new BasicNameValuePair("method", "getLessonInfo"));
                // Env.agent adds the shared request parameters to the form before it is
                // URL-encoded as UTF-8.
                Env.agent().wrapCommonInfo(parameters);

                Logger.d(this, "GET_LESSON_INFO enter!");
                post.setEntity(new UrlEncodedFormEntity(parameters,
                        "UTF-8"));
                HttpResponse response;
                response = mClient.execute(post);
                HttpEntity entity = response.getEntity();
                String content = BigBangHttpAsyncClient.parseEntity(entity);
                Logger.d(this, "GET_LESSON_INFO: " + content);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                        && !TextUtils.isEmpty(content)) {
                    LessonCenter lc = new LessonCenter();
                    lc.loadLessonsInfoFromJson(context, content);
                    isSuccess = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The file and the stream are closed in separate try blocks, so a failure closing
                // one still lets the other close and the client shut down.
                try {
                    if (oSavedFile != null) {
                        oSavedFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (mClient != null) {
                    mClient.getConnectionManager().shutdown();
                }
            }
        }
        return isSuccess;
    }

    /**
     * Returns lesson rows, those with zero goal, level and mission parts. Each score is replaced
     * by the sum of that lesson's mission scores; the parsed integer lesson number is placed into
     * that SQL directly.
     */
    public List<LessonItemInfo> getClassList(Context context) {
        String sql = "select * from lesson_info where lessonId>? and goalId=?  and levelId=? and missionId=?";
        String[] args = new String[]{"0","0","0","0"};
        Dao dao = new Dao(context);
        List<LessonItemInfo> classList = dao.getLessonListBySql(sql, args);
        for(LessonItemInfo itemInfo : classList) {
            LessonId id = new LessonId().parse(itemInfo.getId());
            int lessonId = id.getLesson();
            sql = "select sum(score) from lesson_info where lessonId = " + lessonId + " and missionId > 0";
            int score = dao.getTotalScoreBySql(sql);
            itemInfo.setScore(score);
        }
        return classList;
    }

    /**
     * Same rows as getClassList, but with the scores stored on the lesson rows themselves.
     */
    public List<LessonItemInfo> getLessonList(Context context) {
        String sql = "select * from lesson_info where lessonId>? and goalId=? and levelId=? and missionId=?";
        String[] args = new String[]{"0","0","0","0"};
        Dao dao = new Dao(context);
        List<LessonItemInfo> classList = dao.getLessonListBySql(sql, args);
        return classList;
    }

    /**
     * Returns the unlocked lesson with the highest lesson number, starting from lesson 1. Because
     * the test is a strict greater-than, lesson 1 never replaces the default id. Example: unlocked
     * 1 and 3 with 4 locked gives lesson 3's id.
     */
    public String getLastestLessonId(Context context) {
        String sql = "select * from lesson_info where lessonId>? and goalId=?  and levelId=? and missionId=?";
        String[] args = new String[]{"0","0","0","0"};
        String lastestLessonId = "1-0-0-0-0-0";
        int lastestLesson = 1;
        Dao dao = new Dao(context);
        List<LessonItemInfo> classList = dao.getLessonListBySql(sql, args);
        for(LessonItemInfo itemInfo : classList) {
            if(!itemInfo.isLocked()) {
                LessonId id = new LessonId().parse(itemInfo.getId());
                int lessonId = id.getLesson();
                if(lessonId > lastestLesson) {
                    lastestLesson = lessonId;
                    lastestLessonId = itemInfo.getId();
                }
            }
        }
        return lastestLessonId;
    }

    /**
     * A mission is final when it is last in unitId order among missions of its level and sex; an
     * empty level gives false.
     */
    public boolean isFinalMission(Context context, String lessonMissionId){
        LessonId id = new LessonId().parse(lessonMissionId);

        Dao dao = new Dao(context);
        String sql = "select * from lesson_info where lessonId=? and levelId=? and sex=? and missionId>0 order by unitId asc";
        String[] args = new String[]{Integer.toString(id.getLesson()),
                Integer.toString(id.getLevel()), Integer.toString(id.getSex())};
        List<LessonItemInfo> missionList = dao.getLessonListBySql(sql, args);
        if(missionList == null || missionList.size() == 0) return false;
        LessonItemInfo curMission = missionList.get(missionList.size()-1);
        return curMission.getId().equals(lessonMissionId);
    }

    /**
     * Matches on the lesson, level, sex and mission parts; a score above 0 counts as finished, and
     * no match gives false.
     */
    public boolean isFinishedMission(Context context, String lessonMissionId){
        LessonId id = new LessonId().parse(lessonMissionId);

        Dao dao = new Dao(context);
        String sql = "select * from lesson_info where lessonId=? and levelId=? and sex=? and missionId=? order by unitId asc";
        String[] args = new String[]{Integer.toString(id.getLesson()), Integer.toString(id.getLevel()),
                Integer.toString(id.getSex()), Integer.toString(id.getMission())};
        List<LessonItemInfo> missionList = dao.getLessonListBySql(sql, args);
        if(missionList == null || missionList.size() == 0)
            return false;
        return missionList.get(0).getScore() > 0;
    }

    /**
     * Takes the highest unlocked lesson above 1 and its dependOn goal and courseStatus. The result
     * is true only when courseStatus is empty, the goal is positive and the mission-score sum
     * reaches it. A non-numeric dependOn keeps the previous goal. If no lesson above 1 is
     * unlocked, lesson 1 is checked with goal 200 and an empty status. Example: goal 300 with sum
     * 310 gives true.
     */
    public boolean isLastestLessonReachDependOn(Context context) {
        String sql = "select * from lesson_info where lessonId>? and goalId=?  and levelId=? and missionId=?";
        String[] args = new String[]{"0","0","0","0"};
        String courseStatus = "";
        int lastestLesson = 1;
        int dependOn = 200;
        Dao dao = new Dao(context);
        List<LessonItemInfo> classList = dao.getLessonListBySql(sql, args);
        for(LessonItemInfo itemInfo : classList) {
            if(!itemInfo.isLocked()){
                LessonId id = new LessonId().parse(itemInfo.getId());
                int lessonId = id.getLesson();
                if(lessonId > lastestLesson) {
                    lastestLesson = lessonId;
                    try {
                        dependOn = Integer.parseInt(itemInfo.getDependOn());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    courseStatus = itemInfo.getCourseStatus();
                }
            }
        }
        sql = "select sum(score) from lesson_info where lessonId = " + lastestLesson + " and missionId > 0";
        Logger.d(this, "subSql: " + sql);
        int totalScore = dao.getTotalScoreBySql(sql);
        Logger.d(this, "totalScore: " + totalScore + " dependOnScore: " + dependOn);

        boolean complete = false;
        if (TextUtils.isEmpty(courseStatus)){
            if(dependOn <= 0) {
                complete = false;
            } else if(totalScore >= dependOn) {
                complete = true;
            } else {
                complete = false;
            }
        }

        return complete;
    }

    /**
     * Returns the first locked lesson row in Dao's order, or null once every lesson is unlocked.
     */
    public LessonItemInfo getNextWaitForUnlockLesson(Context context) {
        String sql = "select * from lesson_info where lessonId>? and goalId=?  and levelId=? and missionId=?";
        String[] args = new String[]{"0","0","0","0"};
        Dao dao = new Dao(context);
        List<LessonItemInfo> classList = dao.getLessonListBySql(sql, args);
        for(LessonItemInfo itemInfo : classList) {
            if(itemInfo.isLocked())
                return itemInfo;
        }

        return null;
    }

    /**
     * Finds the highest unlocked lesson the same way as getLastestLessonId, defaulting to 1, and
     * sums its mission scores.
     */
    public int getLastestLessonTotalScore(Context context) {
        String sql = "select * from lesson_info where lessonId>? and goalId=?  and levelId=? and missionId=?";
        String[] args = new String[]{"0","0","0","0"};
        int lastestLesson = 1;
        Dao dao = new Dao(context);
        List<LessonItemInfo> classList = dao.getLessonListBySql(sql, args);
        for(LessonItemInfo itemInfo : classList) {
            if(!itemInfo.isLocked()){
                LessonId id = new LessonId().parse(itemInfo.getId());
                int lessonId = id.getLesson();
                if(lessonId > lastestLesson) {
                    lastestLesson = lessonId;
                }
            }
        }
        sql = "select sum(score) from lesson_info where lessonId = " + lastestLesson + " and missionId > 0";
        int totalScore = dao.getTotalScoreBySql(sql);

        return totalScore;
    }

    /**
     * Returns the id after lessonMissionId in the level's unitId order. On the last mission it
     * instead runs the dependency unlock for the lesson and a user-data version check, then
     * returns null. An id not in the list also gives null.
     */
    public String getNextMissionId(Context context, String lessonLevelId, String lessonMissionId) {
        String missionId = null;
        List<LessonItemInfo> list = getMissionsByLevelId(context, lessonLevelId);
        for(int i = 0; i < list.size(); i++) {
            LessonItemInfo item = list.get(i);
            if(item.getId().equals(lessonMissionId)){
                if(i == list.size()-1){
                    unlockTargetsDependOnCurLevel(context, lessonLevelId);

                    UserCenter.getInstance().checkLocalUserDataVersion(context, false, false, null);
                } else {
                    missionId = list.get(i+1).getId();
                }
                break;
            }
        }
        return missionId;
    }

    /**
     * First counts, per lock tag, the lesson's unlocked levels whose passed missions reach their
     * total. Then it unlocks each level whose dependOn tag has at least the required count.
     * Example: two passed levels tagged "a" unlock a level needing "a:2" but not one needing
     * "a:3". Dao's unlock runs even on rows already open.
     */
    public void unlockTargetsDependOnCurLevel(Context context, String lessonLevelId){
        LessonId id = new LessonId().parse(lessonLevelId);
        // Any level or mission id is reduced to its lesson id, so the whole lesson is checked, not
        // just the given level.
        String lessonId = id.genLessonId();
        List<LessonItemInfo> levelList = getLevelsWithProgressByLessonId(context, lessonId);
        Map<String,Integer> levelTypeNumMap = new HashMap<String,Integer>();
        for(LessonItemInfo itemInfo : levelList){
            if(!itemInfo.isLocked() && (itemInfo.getPassedMissionNum() >= itemInfo.getTotalMissionNum())
                    && !TextUtils.isEmpty(itemInfo.getLockTag())){
                if(levelTypeNumMap.containsKey(itemInfo.getLockTag())){
                    int tagNum = levelTypeNumMap.get(itemInfo.getLockTag());
                    tagNum++;
                    levelTypeNumMap.put(itemInfo.getLockTag(), tagNum);
                } else {
                    levelTypeNumMap.put(itemInfo.getLockTag(), 1);
                }
            }
        }
        Dao dao = new Dao(context);
        for(LessonItemInfo itemInfo : levelList){
            if(TextUtils.isEmpty(itemInfo.getDependOn()))
                continue;
            // dependOn is either "tag" or "tag:count"
            String targetTag = "";
            int targetNum = 1;
            if(itemInfo.getDependOn().contains(":")){
                String[] tagStr = itemInfo.getDependOn().split("\\:");
                // A dependOn with more than one colon leaves the tag empty and is skipped. A
                // non-numeric count makes parseInt throw NumberFormatException, which this method
                // does not catch.
                if(tagStr.length == 2){
                    targetTag = tagStr[0];
                    targetNum = Integer.parseInt(tagStr[1]);
                }
            } else {
                targetTag = itemInfo.getDependOn();
                targetNum = 1;
            }
            if(!TextUtils.isEmpty(targetTag) && levelTypeNumMap.containsKey(targetTag)
                    && levelTypeNumMap.get(targetTag) >= targetNum){
                dao.unlockLessonById(itemInfo.getId());
            }
        }
    }

    /**
     * Static because it uses no instance state. Stores the current time in milliseconds for the id
     * through Dao and returns its row count, or -1 for an empty id.
     */
    public static int updateScoreUpdateTime(Context mContext, String lessonLevelId) {
        if(TextUtils.isEmpty(lessonLevelId))
            return -1;
        long time = System.currentTimeMillis();
        Dao dao = new Dao(mContext);
        int updateNum = dao.updateScoreUpdateTime(lessonLevelId, time);
        return updateNum;
    }
}
