/*
 * Holds the cookie names, JSON field names, third-party login settings and account-server URL
 * templates used by the login code. The URL templates are built once, when the class is first
 * loaded, from the account server read out of YDAccountShareConfig and the string form of
 * CommonInfo.getInstance(), so both must be ready before anything touches this class. Most
 * templates carry %s slots that LoginLoader fills with String.format, in the order noted at each
 * one.
 */
package com.youdao.ydaccount.constant;

import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccount.internet.CommonInfo;

public class LoginConsts {

    /**
     * Names of the Set-Cookie entries that parseSetCookie picks out of login replies.
     */
    public static final String  LOGIN_COOKIE_KEY  = "DICT_LOGIN";
    public static final String  SESSION_COOKIE_KEY = "DICT_SESS";
    /**
     * Serves both as the JSON field that carries the persist cookie in an SSO login reply and as
     * the request header name that sends it back to CQ_URL.
     */
    public static final String  PERSIST_COOKIE_KEY = "DICT-PC";
    public static final String  PRODUCT            = "DICT";
    /**
     * JSON boolean field; refreshCookie reads a missing value as false, meaning not logged in.
     */
    public static final String  LOGIN_KEY          = "login";
    public static final String  LOGIN_SUCCESS_URL  = "http://cidian.dict.example/weibo2cidian-success.html";
    public static final String  LOGIN_TYPE_KEY   = "type";
    public static final String  ENCRYPT_KEY      = "rsa";
    public static final String  PC_KEY             = "pc";
    public static final String  PCI_KEY            = "pci";
    public static final String  LO_KEY             = "lo";
    /**
     * JSON field read from a server-error body; LoginVolley matches its prefix against the codes
     * of PASSWORD_ERROR and USER_NOT_EXIST.
     */
    public static final String  ERROR_CODE_KEY   = "tpcode";
    public static final String  USER_NAME_KEY    = "username";
    public static final String  USER_ID_KEY      = "userid";
    public static final String  URS_TOKEN_TYPE = "urstoken";
    public static final String  QQ_ACCESS_TOKEN_KEY = "access_token";
    public static final String  QQ_OPEN_ID_KEY = "openid";
    public static final String  QQ_SCOPE = "all";
    public static final String  WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";
    public static final String  WEIBO_REDIRECT_URL = "http://www.dict.example/callback";
    /**
     * JSON field whose value refreshCookie stores as the login type of the refreshed user.
     */
    public static final String  LOGIN_FROM_KEY   = "from";
    public static final String  FROM_DICT_WEIBO = "tsina";
    public static final String  FROM_DICT_QQ = "qq";
    public static final String  USER_IMAGE_URL_KEY = "imageurl";
    public static final String  USER_BIG_IMAGE_URL_KEY = "imageurl_big";
    /**
     * Not final, but every URL constant below copies its value during class initialisation, so
     * assigning it later changes none of them.
     */
    public static String HTTP_LOGIN_URL_PREFIX = YDAccountShareConfig.getInstance().getAccountServer() + "/login/acc";
    /**
     * One %s slot, for pci.
     */
    public static final String  URS_HTTP_LOGIN_URL =
            HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&tp=urstoken&cf=7"
                    + "&show=true&pci=%s&um=true"
                    + "&product="
                    + PRODUCT
                    + CommonInfo.getInstance();
    /**
     * Three %s slots, filled by getSSOLoginInfo with the login type, the access token and the open
     * id, in that order.
     */
    public static final String SSO_HTTP_LOGIN_URL =
            HTTP_LOGIN_URL_PREFIX + "/login?app=mobile"
                    + "&product=" + PRODUCT
                    + "&tp=tpac&cf=7&f=1&show=true&acc=%s"
                    + "&access_token=%s&opid=%s"
                    + CommonInfo.getInstance();
    /**
     * Two %s slots, the login type and then the al value, filled by getPCAndPCI.
     */
    public static final String RP_URL =
            HTTP_LOGIN_URL_PREFIX + "/rp?app=mobile"
                    + "&product="
                    + PRODUCT + "&tp=%s"
                    + "&al=%s"
                    + CommonInfo.getInstance();
    /**
     * Two %s slots: the login type, then pci.
     */
    public static final String LOGIN_URL =
            HTTP_LOGIN_URL_PREFIX + "/login?app=mobile"
                    + "&product="
                    + PRODUCT + "&tp=%s&cf=7&pci=%s"
                    + CommonInfo.getInstance();
    /**
     * One %s slot, for the login type.
     */
    public static final String POLL_URL =
            HTTP_LOGIN_URL_PREFIX + "/poll?app=mobile&product=" + PRODUCT + "&tp=%s"
            + CommonInfo.getInstance();
    /**
     * No %s slots; getAccessToken and refreshCookie request it as-is and send the persist cookie
     * as a header.
     */
    public static final String CQ_URL =
            HTTP_LOGIN_URL_PREFIX + "/co/cq?app=mobile"
                    + "&cf=3&um=true&product="
                    + PRODUCT
                    + CommonInfo.getInstance();
    /**
     * SSO_HTTP_LOGIN_URL over https: %s for acc, access_token, opid in that order.
     */
    public static final String SSO_HTTPS_LOGIN_URL =
            HTTP_LOGIN_URL_PREFIX.replaceFirst("^http:", "https:") + "/login?app=mobile"
                    + "&product=" + PRODUCT
                    + "&tp=tpac&cf=7&f=1&show=true&acc=%s"
                    + "&access_token=%s&opid=%s"
                    + CommonInfo.getInstance();
    /**
     * The signed-in user's profile (nickname, avatar) on the account server; "/nickname/my" is
     * appended to read the nickname.
     */
    public static final String HTTP_USER_PROFILE_PREFIX =
            YDAccountShareConfig.getInstance().getAccountServer() + "/profile";
    /**
     * Format string with one %s, for the URL-encoded nickname.
     */
    public static final String HTTP_USER_SET_NICK_NAME = HTTP_USER_PROFILE_PREFIX + "/nickname/set?nickname=%s";
    /**
     * Format string with one %s, for the URL-encoded image URL.
     */
    public static final String HTTP_USER_SET_IMAGE_URL = HTTP_USER_PROFILE_PREFIX + "/image/set?imageurl=%s";
    /**
     * Avatar given to a user who has none.
     */
    public static final String HTTP_DEFAULT_IMAGE_URL = "http://static.example/image/user-default.png";
    /**
     * Registration and password-recovery pages, tagged with the keyfrom value of CommonInfo as
     * read at class load.
     */
    public static final String  URL_REG_163 = "http://reg.163.com/reg/regClient.jsp?from="
            + CommonInfo.getInstance().getKeyfrom();
    public static final String  URL_FORGET_163 = "http://reg.163.com/getpasswd/RetakePassword.jsp?from="
            + CommonInfo.getInstance().getKeyfrom();
}
