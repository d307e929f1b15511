package com.youdao.bigbang.data;

import android.content.Context;
import android.text.TextUtils;

import com.netease.pushservice.core.ServiceManager;
import com.youdao.bigbang.constant.PreferenceConsts;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.env.PreferenceSetting;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.HttpListener;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录用户，单例管理。
 * The account and its three cookies are kept as a JSON string in the default preferences under
 * PreferenceConsts.ACCOUNT_INFO_KEY; init reads it back, update and setUsername write it.
 */
public class User {

    /** login types, as stored in the user_info table */
    public static final int LOGIN_TYPE_NONE = 0;
    public static final int LOGIN_TYPE_URS = 1;
    public static final int LOGIN_TYPE_QQ = 2;
    public static final int LOGIN_TYPE_WEIBO = 3;

    private static final String KEY_USERNAME = "username";
    private static final String KEY_USERID = "userid";
    private static final String KEY_PERSIST_COOKIE = "DICT-PC";
    private static final String KEY_SESSION_COOKIE = "DICT_SESS";
    private static final String KEY_LOGIN_COOKIE = "DICT_LOGIN";
    private static final String KEY_TYPE = "from";
    private static final String KEY_IMAGE_URL = "imageurl";

    private static User instance = null;

    private String username;
    private String userid;
    private String persistCookie;
    private String sessionCookie;
    private String loginCookie;
    /** login source: "urstoken", "cqq-third", "tsina-third", or the "from" of a cookie query */
    private String type;
    private String imageUrl;

    private User() {
    }

    /**
     * Reads the stored account. Without a stored account, or with unparsable JSON, the user is
     * empty and not logged in.
     */
    public static void init(Context context) {
        User user = new User();
        String json = PreferenceUtil.getString(PreferenceConsts.ACCOUNT_INFO_KEY, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                user.username = obj.optString(KEY_USERNAME, null);
                user.userid = obj.optString(KEY_USERID, null);
                user.persistCookie = obj.optString(KEY_PERSIST_COOKIE, null);
                user.sessionCookie = obj.optString(KEY_SESSION_COOKIE, null);
                user.loginCookie = obj.optString(KEY_LOGIN_COOKIE, null);
                user.type = obj.optString(KEY_TYPE, null);
                user.imageUrl = obj.optString(KEY_IMAGE_URL, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        instance = user;
    }

    /**
     * Before init this is an empty user, which is not logged in.
     */
    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    /**
     * Replaces the whole account and stores it.
     */
    public void update(String username, String userid, String persistCookie, String sessionCookie,
            String loginCookie, String type, String imageUrl) {
        this.username = username;
        this.userid = userid;
        this.persistCookie = persistCookie;
        this.sessionCookie = sessionCookie;
        this.loginCookie = loginCookie;
        this.type = type;
        this.imageUrl = imageUrl;
        save();
    }

    /**
     * Clears the account and stores the empty one.
     */
    public void logout(Context context) {
        update(null, null, null, null, null, null, null);
    }

    /**
     * Logged in once a user id and a login cookie are held.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(loginCookie);
    }

    public String getUsername() {
        return username;
    }

    /**
     * The name shown to others; stored at once.
     */
    public void setUsername(String username) {
        this.username = username;
        save();
    }

    /**
     * The username without a mail domain, e.g. "lucy@163.com" gives "lucy".
     */
    public String getNickname() {
        if (username != null && username.indexOf('@') > 0) {
            return username.substring(0, username.indexOf('@'));
        }
        return username;
    }

    public String getUserid() {
        return userid;
    }

    public String getType() {
        return type;
    }

    /**
     * 0 not logged in, 1 NetEase account, 2 QQ, 3 Weibo.
     */
    public int getLoginType() {
        if (TextUtils.isEmpty(type)) {
            return LOGIN_TYPE_NONE;
        }
        if (type.contains("qq")) {
            return LOGIN_TYPE_QQ;
        }
        if (type.contains("tsina") || type.contains("weibo")) {
            return LOGIN_TYPE_WEIBO;
        }
        return LOGIN_TYPE_URS;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPersistCookie() {
        return persistCookie;
    }

    public String getSessionCookie() {
        return sessionCookie;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    /**
     * The value of a Cookie header, e.g. "DICT_SESS=a; DICT_LOGIN=b".
     */
    public String getCookieString() {
        return KEY_SESSION_COOKIE + "=" + (sessionCookie == null ? "" : sessionCookie) + "; "
                + KEY_LOGIN_COOKIE + "=" + (loginCookie == null ? "" : loginCookie);
    }

    /**
     * A new map holding the Cookie header.
     */
    public Map<String, String> getCookieHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", getCookieString());
        return headers;
    }

    /**
     * Registers this device with the push backend, telling it whether study reminders are on.
     * The returned mask is kept in AppData.
     */
    public void registerPushService(Context context, ServiceManager serviceManager) {
        if (serviceManager == null) {
            return;
        }
        try {
            JSONObject param = new JSONObject();
            param.put("token", Env.agent().imei());
            param.put("keyfrom", Env.agent().keyFrom());
            param.put("push", String.valueOf(PreferenceSetting.getInstance()
                    .getBoolean(PreferenceSetting.PUSH_RECOMMENDATION_KEY)));
            BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(context,
                    HttpMethodId.PUSH_REGISTER, param, false, new PushListener()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a new push signature for the logged-in account once the stored one has expired, and
     * keeps it in AppData.
     */
    public void bindUserAccount4Push(Context context, ServiceManager serviceManager) {
        if (serviceManager == null || !isLogin() || AppData.getInstance() == null
                || !AppData.getInstance().isBindUserExpired()) {
            return;
        }
        try {
            JSONObject param = new JSONObject();
            param.put("keyfrom", Env.agent().keyFrom());
            BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(context,
                    HttpMethodId.PUSH_GEN_SIGNATURE, param, false, new PushListener()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The account without its cookies, e.g. {"userid":"1","username":"lucy","from":"urstoken"};
     * sent as the LOGIN body.
     */
    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_USERID, userid);
            obj.put(KEY_USERNAME, username);
            obj.put("nickname", getNickname());
            obj.put(KEY_TYPE, type);
            obj.put("loginType", getLoginType());
            obj.put(KEY_IMAGE_URL, imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void save() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_USERNAME, username);
            obj.put(KEY_USERID, userid);
            obj.put(KEY_PERSIST_COOKIE, persistCookie);
            obj.put(KEY_SESSION_COOKIE, sessionCookie);
            obj.put(KEY_LOGIN_COOKIE, loginCookie);
            obj.put(KEY_TYPE, type);
            obj.put(KEY_IMAGE_URL, imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PreferenceUtil.putString(PreferenceConsts.ACCOUNT_INFO_KEY, obj.toString());
    }

    /**
     * Keeps what the push backend returns: the mask of a registration, the signature of a bind.
     */
    private static class PushListener implements HttpListener {
        @Override
        public void onProgress(HttpMethodId methodId, int progress) {
        }

        @Override
        public void onFail(HttpMethodId methodId, JSONObject response) {
            // a registration whose mask differs from the stored one ends here
            onSuccess(methodId, response);
        }

        @Override
        public void onTimeOut(HttpMethodId methodId, JSONObject response) {
        }

        @Override
        public void onSuccess(HttpMethodId methodId, JSONObject response) {
            AppData appData = AppData.getInstance();
            if (response == null || appData == null || !response.optBoolean("success", false)) {
                return;
            }
            if (methodId == HttpMethodId.PUSH_REGISTER) {
                appData.setPushMask(response.optInt("mask", -1));
            } else if (methodId == HttpMethodId.PUSH_GEN_SIGNATURE) {
                appData.setPushSignature(response.optString("signature", null));
                appData.setPushNonce(response.optString("nonce", null));
                appData.setPushExpireTime(response.optString("expireTime", null));
            }
            appData.save();
            Logger.d(this, methodId + " push data: " + response);
        }
    }
}
