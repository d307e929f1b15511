/*
 * Bridges the JS SDK's HandlerCallback to this app. It registers JS handlers and supplies app and
 * user details from Configs and CommunityUser. Image downloads go to FetchImage and ajax calls go
 * to AjaxRequest, both injected through the constructor and kept for the object's life. Downloads
 * answer later through the DictYDK manager, while ajax calls return their JSON result directly to
 * the caller.
 */
package com.youdao.community.ydk;

import com.youdao.bigbang.community.ydk.BigbangYdkInterface;
import com.youdao.bigbang.community.ydk.ajax.AjaxRequest;
import com.youdao.community.common.Configs;
import com.youdao.community.user.CommunityUser;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.common.util.Logcat;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.logstats.Stats;
import com.youdao.ysdk.network.FetchImage;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BigbangHandlerCallback extends HandlerCallback {

    private FetchImage fetchImage;
    private AjaxRequest ajaxRequest;

    public BigbangHandlerCallback(FetchImage fetchImage, AjaxRequest ajaxRequest) {
        super();
        this.fetchImage = fetchImage;
        this.ajaxRequest = ajaxRequest;
    }

    public void postEditor(Message message, String url, String channel) {

    }

    public void replyEditor(Message message, String url, String postId, String replyTo) {

    }

    @Override
    public boolean config(Set<String> methods) {
        if (methods != null && methods.size() != 0) {
            for (String method : methods) {
                for (BigbangYdkInterface handler : BigbangYdkInterface.values()) {
                    if (handler.getHandler(method) != null) {
                        try {
                            getDictYDKManager().addJsHandler(method, (BaseJsHandler) handler.getHandler().newInstance());
                        } catch (Exception e) {
                            Logcat.e("BigbangHandlerCallback", "YDKCallback config error", e);
                        }
                    }
                }
            }
        }
        return super.config(methods);
    }

    @Override
    public boolean isDebugModel() {
        return Configs.isTestMode;
    }

    @Override
    public String getProductName() {
        return Configs.packageInfo;
    }

    @Override
    public String getVersion() {
        return Configs.VERSION_NAME;
    }

    @Override
    public String getIMEI() {
        return CommunityUser.getImei();
    }


    @Override
    public Map<String, String> getAjaxHeaders() {
        return CommunityUser.getCookieHeaders();
    }

    @Override
    public UserInfo getUserInfo() {
        Logcat.d("User info", "User is login = " + CommunityUser.isLogin());
        UserInfo userInfo = new UserInfo();
        userInfo.setLogin(CommunityUser.isLogin());

        // Avatar and nickname are filled in only for a logged-in user; otherwise the returned
        // UserInfo carries just the login flag.
        if (CommunityUser.isLogin()) {
            userInfo.setUserAvatar(CommunityUser.getImageUrl());
            userInfo.setUserName(CommunityUser.getNickName());
        }

        return userInfo;
    }

    public void showReplyInfo(int replyNumber) {

    }


    public void showChannel() {

    }

    public void showReplyEditor(Message message, boolean silence, String postId, String replyTo) {
    }

    public void showUC(int count) {

    }

    public void showPostDelete(String postId) {

    }

    public void setTitle(String title) {

    }

    public void close(String msg) {

    }

    public void doCommunityStatistics(String activity, String action, String style, String id,
                                      String sound_length, String source) {
        // Arguments reach Stats unchanged; DoCommunityStatistics supplies Configs.SOURCE as
        // source.
        Stats.doCommunityStatistics(activity, action, style, id, sound_length, source);
    }

    @Override
    public void downloadImage(Message message, String imgUrl, int isShowProgressTips) {
        // The request Message travels as the fetch tag and is cast back in each callback, so the
        // answer reaches the JS call that asked for it. Success reports the image path, and
        // failure reports null through the same responseDownloadImage call.
        fetchImage.fetchImage(imgUrl, message, new FetchImage.Callback() {
            @Override
            public void onSuccess(String imagePath, Object tag) {
                onImageQuerySucceed((Message) tag, imagePath);
            }

            @Override
            public void onError(Exception e, Object tag) {
                onImageQueryFailed((Message) tag);
            }
        });
    }

    private void onImageQuerySucceed(Message respMsg, String pictureIdentity) {
        getDictYDKManager().responseDownloadImage(respMsg, pictureIdentity);
    }

    private void onImageQueryFailed(Message respMsg) {
        getDictYDKManager().responseDownloadImage(respMsg, null);
    }

    @Override
    public JSONObject handleAjaxRequest(AjaxInfo ajaxInfo, Map<String, String> headers) {

        // The type is compared case-sensitively, so only exactly "GET" or "POST" reaches the
        // network. Any other value, including null or "get", returns a default BaseInfo JSON
        // without sending a request. The chosen AjaxRequest call returns its JSON directly, so
        // this method waits as long as that call does.
        if ("GET".equals(ajaxInfo.getType())) {
            return ajaxRequest.requestByGet(ajaxInfo, headers);
        } else if ("POST".equals(ajaxInfo.getType())) {
            return ajaxRequest.requestByPost(ajaxInfo, headers);

        } else {
            return new BaseInfo().toJSONObject();
        }
    }
}
