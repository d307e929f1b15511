/*
 * Plugs the app into the YDK JS bridge. config creates one fresh handler for each requested bridge
 * method name, found through BigbangYdkInterface, and then defers to the base class. The other
 * overrides answer the bridge from app state: the test-mode flag, the agent version and IMEI, and
 * the user's cookie headers and login profile. Image downloads go to FetchImage, and ajax calls go
 * by HTTP type to the AjaxRequest given at construction.
 */
package com.youdao.bigbang.community.ydk;

import com.youdao.bigbang.community.ydk.ajax.AjaxRequest;
import com.youdao.bigbang.constant.Configs;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.statistics.Stats;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.common.util.Logcat;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.ysdk.network.FetchImage;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * YDK 回调实现
 */
public class BigbangHandlerCallback extends HandlerCallback {

    /**
     * Loads images for downloadImage; each result goes back to the bridge through
     * getDictYDKManager().
     */
    private FetchImage fetchImage;

    /**
     * Performs the GET and POST calls chosen in handleAjaxRequest.
     */
    private AjaxRequest ajaxRequest;

    public BigbangHandlerCallback(FetchImage fetchImage, AjaxRequest ajaxRequest) {
        this.fetchImage = fetchImage;
        this.ajaxRequest = ajaxRequest;
    }

    // js bridge new editor action call back
    public void postEditor(Message msg, String url, String channel) { }

    /**
     * Does nothing in this class; ReplyEditorHandler calls it with the url, postId and replyTo
     * strings it read from the message, each empty when absent.
     */
    public void replyEditor(Message msg, String url, String postId, String replyTo) { }

    @Override
    public boolean config(Set<String> set) {
        // A null or empty set skips registration but still reaches super.config.
        if (set != null && set.size() != 0) {
            for (String string : set) {
                // Every enum constant has a distinct key, so at most one constant matches a given
                // name, and an unknown name registers nothing.
                for (BigbangYdkInterface ydkInterface : BigbangYdkInterface.values()) {
                    if (ydkInterface.getHandler(string) != null) {
                        try {
                            Class<? extends BaseJsHandler> baseJsHandlerClass = ydkInterface.getHandler();
                            // newInstance needs a public no-argument constructor; any failure is
                            // logged, only that name is skipped, and the loop carries on.
                            BaseJsHandler baseJsHandler = baseJsHandlerClass.newInstance();
                            getDictYDKManager().addJsHandler(string, baseJsHandler);
                        } catch (Exception e) {
                            Logcat.e("BigbangHandlerCallback", "YDKCallback config error", e);
                        }
                    }
                }
            }
        }
        // Runs after the handlers are added, and its result becomes this method's result.
        return super.config(set);
    }

    @Override
    public boolean isDebugModel() {
        return Configs.isTestMode;
    }

    @Override
    public String getProductName() {
        return "bigbang";
    }

    @Override
    public String getVersion() {
        return Env.agent().version();
    }

    @Override
    public String getIMEI() {
        return Env.agent().imei();
    }

    @Override
    public Map<String, String> getAjaxHeaders() {
        return User.getInstance().getCookieHeader();
    }

    @Override
    public UserInfo getUserInfo() {
        // For a logged-out user only the login flag is filled; avatar and nickname stay unset.
        UserInfo userInfo = new UserInfo();

        User user = User.getInstance();
        userInfo.setLogin(user.isLogin());
        if (user.isLogin()) {
            userInfo.setUserAvatar(user.getImageUrl());
            userInfo.setUserName(user.getNickname());
        }

        return userInfo;
    }

    public void showReplyInfo(int replyCount) { }

    public void showReplyEditor(Message msg, boolean silence, String postId, String replyTo) { }

    public void showUC(int replyCount) { }

    public void showPostDelete(String postId) { }

    public void setTitle(String title) { }

    /**
     * Forwards all six values unchanged to Stats; DoCommunityStatistics supplies source from the
     * YDK manager rather than from the message.
     */
    public void doCommunityStatistics(String activity, String action, String style, String id, String sound_length, String source) {
        Stats.doCommunityStatistics(activity, action, style, id, sound_length, source);
    }

    @Override
    public void downloadImage(final Message message, String url, int showProgressTips) {
        // The message travels as the request tag and is cast back in both callbacks, so the answer
        // reaches the bridge message that asked for the image.
        fetchImage.fetchImage(url, message, new FetchImage.Callback() {
            @Override
            public void onSuccess(String result, Object tag) {
                onImageQuerySucceed((Message) tag, result);
            }

            @Override
            public void onError(Exception e, Object tag) {
                onImageQueryFailed((Message) tag);
            }
        });
    }

    private void onImageQuerySucceed(Message message, String result) {
        getDictYDKManager().responseDownloadImage(message, result);
    }

    private void onImageQueryFailed(Message message) {
        // A null result reports the failure to the same message.
        getDictYDKManager().responseDownloadImage(message, null);
    }

    @Override
    public JSONObject handleAjaxRequest(AjaxInfo ajaxInfo, Map<String, String> headers) {
        // Type matching is exact and case-sensitive, so "get" or "PUT" returns a default BaseInfo
        // object without any network call.
        return "GET".equals(ajaxInfo.getType()) ? ajaxRequest.requestByGet(ajaxInfo, headers) :
               "POST".equals(ajaxInfo.getType()) ? ajaxRequest.requestByPost(ajaxInfo, headers) :
                       new BaseInfo().toJSONObject();
    }
}
