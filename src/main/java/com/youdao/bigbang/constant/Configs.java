package com.youdao.bigbang.constant;

/**
 * App-wide settings. isTestMode is set at start from the "connectTestServer" preference.
 */
public class Configs {

    public static boolean isTestMode = false;

    /**
     * The device's common info ("&keyfrom=...") and "&userOP=..." are appended to it.
     */
    public static final String CHECK_SOFTWARE_UPDATE_URL = "http://app.example/checkupdate?method=softwareUpdate";
}
