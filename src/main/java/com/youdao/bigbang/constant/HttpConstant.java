package com.youdao.bigbang.constant;

/**
 * Server addresses (placeholder hosts).
 */
public class HttpConstant {

    /**
     * Base of the app's own API; ends in "/".
     */
    public static final String INDEX_MAIN_URL = "http://app.example/";

    /**
     * Community entries shown on the main screen (JSON).
     */
    public static final String URL_INDEX_COMMUNITY = "http://community.example/wenda/api/index";

    /**
     * Community messages of a user; %s is the user id.
     */
    public static final String URL_MESSAGE = "http://community.example/wenda/api/message?userid=%s";

    /**
     * Where the community A/B test flag is asked for. None is configured: AbTest then puts the
     * user in the test without asking.
     */
    public static final String AB_TEST_DICT_COMM_URL = null;
}
