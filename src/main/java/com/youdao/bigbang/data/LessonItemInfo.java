/*
 * Describes one row of a lesson list: its ids, titles, lock state, mission counts, progress,
 * download state and score, plus image, link and share fields. Almost all of it is plain fields
 * with getters and setters. renderType selects the kind of row, and LessonComparator orders rows
 * by renderType, isLocked, passedMissionNum, weight, courseStatus and scoreUpdateTime. init sets
 * the core display fields in one call, and toSimpleJson exports a small subset. Being
 * Serializable, a row can be passed or stored in serialized form.
 */
package com.youdao.bigbang.data;

import com.youdao.bigbang.template.JumpActionItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * <p>
 * Lesson中的ListItem项
 * </p>
 */
public class LessonItemInfo implements Serializable {
    /**
     * A fixed id lets serialized forms still load after fields are added or removed. Fields
     * missing from the stream read back with Java defaults (0, false, null), not the initializers
     * below.
     */
    private static final long serialVersionUID = 2318190032960796615L;

    /**
     * LessonComparator treats IN_PROGRESS_HEAD and LOCKED_HEAD as head items and sorts them ahead
     * of every other value.
     */
    public enum LessonRenderType {
        IN_PROGRESS_HEAD, // 进行中的lesson的头部项
        IN_PROGRESS_LESSON, // 进行中的lesson的普通项
        LOCKED_HEAD, // 锁定的lesson的头部项
        LOCKED_LESSON, // 锁定的lesson的普通项
        OPERATE_HEAD,
        OPERATE_LESSON,
        OPERATE_NEO,
        TIPS,
        HEAD_PICS,
        NULL
    }

    /**
     * Empty-string defaults keep String getters non-null until a setter or init stores null.
     */
    private String id = "";
    private LessonItemType itemType = LessonItemType.MISSION;
    /**
     * A row stays NULL until setRenderType assigns a real type.
     */
    private LessonRenderType renderType = LessonRenderType.NULL;
    private String titleEng = "";
    private String titleChs = "";
    private String des = "";
    private String tips = "";
    private String container = "";
    private String dependOn = "";
    private String difficulty = "";
    private String courseCategory = "";
    private String lockTag = "";
    private String opStatus = "";
    /**
     * Only emptiness matters to LessonComparator: when earlier checks tie, rows with an empty
     * status sort before rows with a status.
     */
    private String courseStatus = "";
    private String levelType = "";
    /**
     * Rows start locked, and unlock or setLocked(false) is needed before they count as unlocked
     * for sorting.
     */
    private boolean isLocked = true;
    private int downloadStatus = 0;
    private int score = 0;
    private int lessonId = 0;
    private int levelId = 0;
    private int unitId = 0;
    private int missionId = 0;
    private int sex = 0;
    private int totalMissionNum = 0;
    /**
     * LessonComparator compares this only when both rows are unlocked, and more passed missions
     * sorts first.
     */
    private int passedMissionNum = 0;
    private long fileSize = 0;
    /**
     * Last tie-breaker in LessonComparator, where the larger value sorts first.
     */
    private long scoreUpdateTime = 0;
    /**
     * Starts at -1 rather than 0, so a stored 0 can be told apart from the initial value.
     */
    private int downloadProgress = -1;
    private int lessonProgress = 0;
    private int index = 0;
    /**
     * Once lock state and passed counts tie, the larger weight sorts first, so weight 5 comes
     * before 3.
     */
    private int weight = 0;
    /**
     * When set, this must be of a Serializable type, or serializing the row throws
     * NotSerializableException.
     */
    private JumpActionItem act;
    private boolean showGroupHeadNum = true;
    private int tipsRes = 0;
    private int tipsText = 0;

    /**
     * Has no initializer, so it starts at 0.
     */
    private int style;
    private String imgUrl = "";
    private float imgRatio = 3.0F;
    private String linkUrl = "";
    private String onlineDate = "";

    public String getId() {
        return id;
    }

    public LessonItemType getItemType() {
        return itemType;
    }

    /**
     * Sets itemType only; despite the parameter name, it does not touch the String field type
     * declared further down.
     */
    public void setItemType(LessonItemType type) {
        itemType = type;
    }

    public String getDes() {
        return des;
    }

    public String getTips() {
        return tips;
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * Same effect as setLocked(false). There is no matching lock method, so relocking goes through
     * setLocked(true).
     */
    public void unlock() {
        isLocked = false;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public String getTitleEng() {
        return titleEng;
    }

    public void setTitleEng(String titleEng) {
        this.titleEng = titleEng;
    }

    public void setTitleChs(String titleChs) {
        this.titleChs = titleChs;
    }

    public String getTitleChs() {
        return titleChs;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String text) {
        this.container = text;
    }

    public String getDependOn() {
        return dependOn;
    }

    public void setDependOn(String dependOn) {
        this.dependOn = dependOn;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getCourseCategory() {
        return courseCategory;
    }

    public void setCourseCategory(String courseCategory) {
        this.courseCategory = courseCategory;
    }

    public String getLockTag() {
        return lockTag;
    }

    public void setLockTag(String lockTag) {
        this.lockTag = lockTag;
    }

    public String getOpStatus() {
        return opStatus;
    }

    public void setOpStatus(String opStatus) {
        this.opStatus = opStatus;
    }

    public String getCourseStatus() {
        return courseStatus;
    }

    public void setCourseStatus(String courseStatus) {
        this.courseStatus = courseStatus;
    }

    public String getLevelType() {
        return levelType;
    }

    public void setLevelType(String levelType) {
        this.levelType = levelType;
    }

    public int getTotalMissionNum() {
        return totalMissionNum;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getMissionId() {
        return missionId;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public void setTotalMissionNum(int totalMissionNum) {
        this.totalMissionNum = totalMissionNum;
    }

    public int getPassedMissionNum() {
        return passedMissionNum;
    }

    public void setPassedMissionNum(int passedMissionNum) {
        this.passedMissionNum = passedMissionNum;
    }

    public LessonRenderType getRenderType() {
        return renderType;
    }

    /**
     * Returns this so calls can be chained, as in new LessonItemInfo().setRenderType(...).
     */
    public LessonItemInfo setRenderType(LessonRenderType renderType) {
        this.renderType = renderType;
        return this;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getLessonProgress() {
        return lessonProgress;
    }

    public void setLessonProgress(int lessonProgress) {
        this.lessonProgress = lessonProgress;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * These instance fields are still initialized before any constructor body runs, so declaring
     * them mid-class does not change their defaults.
     */
    private String dropDate = "";
    private String name = "";
    private String type = "";
    private String shareBrief = "";
    private String shareImg = "";

    public String getDropDate() {
        return dropDate;
    }

    public void setDropDate(String dropDate) {
        this.dropDate = dropDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOnlineDate() {
        return onlineDate;
    }

    public void setOnlineDate(String onlineDate) {
        this.onlineDate = onlineDate;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public float getImgRatio() {
        return imgRatio;
    }

    public void setImgRatio(float imgRatio) {
        this.imgRatio = imgRatio;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getShareBrief() {
        return shareBrief;
    }

    public void setShareBrief(String shareBrief) {
        this.shareBrief = shareBrief;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public boolean isShowGroupHeadNum() {
        return showGroupHeadNum;
    }

    public void setShowGroupHeadNum(boolean showGroupHeadNum) {
        this.showGroupHeadNum = showGroupHeadNum;
    }

    public int getTipsRes() {
        return tipsRes;
    }

    public void setTipsRes(int tipsRes) {
        this.tipsRes = tipsRes;
    }

    public int getTipsText() {
        return tipsText;
    }

    public void setTipsText(int tipsText) {
        this.tipsText = tipsText;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public long getScoreUpdateTime() {
        return scoreUpdateTime;
    }

    public void setScoreUpdateTime(long scoreUpdateTime) {
        this.scoreUpdateTime = scoreUpdateTime;
    }

    public JumpActionItem getAct() {
        return act;
    }

    public void setAct(JumpActionItem act) {
        this.act = act;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Overwrites seven fields and leaves every other field, including renderType and the numeric
     * ids, unchanged. Arguments are not checked, so a null string replaces the empty-string
     * default.
     */
    public void init(String id, String titleChs, String titleEng, String des, String tips,
                     boolean isLocked, int score) {
        this.id = id;
        this.titleChs = titleChs;
        this.titleEng = titleEng;
        this.des = des;
        this.tips = tips;
        this.isLocked = isLocked;
        this.score = score;
    }

    /**
     * The object is created before any put, so a non-null result comes back even if a later put
     * fails. Only id, titleChs and fileSize are written, and a null id or title drops that key,
     * because JSONObject.put removes a name whose value is null.
     */
    public JSONObject toSimpleJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("id", id);
            json.put("titleChs", titleChs);
            json.put("fileSize", fileSize);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
}
