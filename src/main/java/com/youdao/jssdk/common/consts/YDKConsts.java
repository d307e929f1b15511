/*
 * Names of the events the native side pushes to the page. DictYDKManager sends one only if the
 * page configured that exact, case-sensitive name.
 */
package com.youdao.jssdk.common.consts;

/**
 * Constants class
 */
public class YDKConsts {

    /**
     * Whether return debugging information when I call the js
     */
    public static final boolean IS_DEBUG_MODE = true;

    /**
     * Callback method
     */
    public static final String ON_VOICE_PLAY_END = "onVoicePlayEnd";
    public static final String ON_VOICE_RECORD_END = "onVoiceRecordEnd";
    public static final String ON_VOICE_PLAY_PROGRESS = "onVoicePlayProgress";
    public static final String ON_NET_STATUS_CHANGE = "onNetStatusChange";
    public static final String ON_ORIENTATION_CHANGE = "onOrientationChange";

    /**
     * Custom Jsbridge
     */
    public static final String GOTO_HOT_REPLIES = "goToHotReplies";
    public static final String ON_REPLY = "onReply";
    /**
     * The name sent is "showUCAction", which differs from this constant's identifier; the page
     * must configure that exact string.
     */
    public static final String ON_UC_ACTION = "showUCAction";

    public static final String SET_SEARCH_RESULT_DATA = "setSearchResultData";
}
