/*
 * Names the app's remote and local operations. Each constant carries a string that toString
 * returns, and HttpRequester sends LOGIN's string as the "method" form field.
 */
package com.youdao.bigbang.http;

public enum HttpMethodId {
    LOGIN("login"),
    GET_MISSION_INFO("getMissionInfo"),
    GET_ALL_MISSION_INFO("getAllMissionInfo"),
    GET_USER_DATA_VERSION("getUserDataVersion"),
    GET_USER_MISSION_SCORE("getUserMissionScore"),
    UPDATE_USER_MISSION_SCORE("updateUserMissionScore"),
    UPDATE_AND_COMMIT_USER_DATA("updateAndCommitUserData"),
    GET_SCORE("getScore"),
    UPDATE_SCORE("updateScore"),
    GET_USER_INFO("getUserInfo"),
    GET_GLOBAL_RANK("getGlobalRank"),
    FORCE_UPLOAD_SCORE("forceUploadScore"),
    GET_LEVEL_INFO("getLevelInfo"),
    GET_LEVEL_DATA("getLevelData"),
    CHECK_BEEP("checkBeep"),
    CHECK_UPDATE("checkUpdate"),
    GET_MISSION_LIST("getMissionList"),
    DOWNLOAD_MISSION_DATA("downloadMissionData"),
    /**
     * The text differs from the constant name here ("homePage"), as it does for several constants
     * below.
     */
    GET_OP_DATA("homePage"),
    GET_COMMUNITY_DATA("communityData"),
    GET_MESSAGE_DATA("messageData"),
    SCAN_CACHE_FILE_SD("scanCacheFileInSD"),
    DELETE_CACHE_FILE_SD("deleteCacheFileInSD"),
    PUSH_REGISTER("push_register"),
    PUSH_GEN_SIGNATURE("push_gen_signature");

    private String text;

    HttpMethodId(String text) {
        this.text = text;
    }

    /**
     * Returns the text, not the constant name, so concatenation yields e.g. "login". Enum.valueOf
     * still matches only names such as "LOGIN".
     */
    @Override
    public String toString() {
        return this.text;
    }
}
