/*
 * Maps each built-in JS method name to the handler class that serves it.
 * DictYDKManager.addJsHandler(YdkInterface...) reads getMethod and getHandler, then creates the
 * class through newInstance. Each listed class therefore needs an accessible no-argument
 * constructor, or registration stops at that entry. Only config is registered automatically; every
 * other constant takes effect only when the host passes it in.
 */
package com.youdao.jssdk.handler;

import com.youdao.jssdk.handler.audio.PauseVoiceHandler;
import com.youdao.jssdk.handler.audio.PlayVoiceHandler;
import com.youdao.jssdk.handler.audio.StopVoiceHandler;
import com.youdao.jssdk.handler.base.CheckJsApiHandler;
import com.youdao.jssdk.handler.base.ClientInfoHandler;
import com.youdao.jssdk.handler.base.ConfigHandler;
import com.youdao.jssdk.handler.base.OrientationStatusHandler;
import com.youdao.jssdk.handler.base.ShareHandler;
import com.youdao.jssdk.handler.image.ChooseImageHandler;
import com.youdao.jssdk.handler.image.DownloadImageHandler;
import com.youdao.jssdk.handler.image.PreviewImageHandler;
import com.youdao.jssdk.handler.image.UploadImageHandler;
import com.youdao.jssdk.handler.network.AjaxHandler;
import com.youdao.jssdk.handler.network.NetworkTypeHandler;
import com.youdao.jssdk.handler.record.StartRecordHandler;
import com.youdao.jssdk.handler.record.StopRecordHandler;
import com.youdao.jssdk.handler.user.CheckLoginHandler;
import com.youdao.jssdk.handler.user.LoginHandler;
import com.youdao.jssdk.handler.user.UserInfoHandler;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

/**
 * Built-in JS API to the interaction of Java name space
 * To facilitate management
 */
public enum YdkInterface {

    /**
     * BaseApi
     */
    getClientInfo("getClientInfo", ClientInfoHandler.class), getNetworkType("getNetworkType",
            NetworkTypeHandler.class), getOrientationStatus("getOrientationStatus",
            OrientationStatusHandler.class), checkJsApi("checkJsApi", CheckJsApiHandler.class),
    /**
     * config is the one constant DictYDKManager registers in its constructor. It lets the page
     * declare which events it wants pushed.
     */
    config("config", ConfigHandler.class), share("share", ShareHandler.class),

    /**
     * AudioApi
     */
    startRecord("startRecord", StartRecordHandler.class), stopRecord("stopRecord",
            StopRecordHandler.class), playVoice("playVoice",
            PlayVoiceHandler.class), pauseVoice("pauseVoice",
                    PauseVoiceHandler.class), stopVoice("stopVoice",
                            StopVoiceHandler.class),

    /**
     * ImageApi
     */
    chooseImage("chooseImage", ChooseImageHandler.class), previewImage("previewImage",
            PreviewImageHandler.class), uploadImage("uploadImage",
            UploadImageHandler.class), downloadImage("downloadImage",
            DownloadImageHandler.class),

    /**
     * NetworkApi
     */
    ajax("ajax", AjaxHandler.class),

    /**
     * LoginApi
     */
    isLogin("isLogin", CheckLoginHandler.class), login("login",
            LoginHandler.class), getUserInfo("getUserInfo", UserInfoHandler.class);


    /**
     * Assigned once in the constructor and never changed afterwards.
     */
    private String methodKey = null;
    private Class<? extends BaseJsHandler> handlerClass = null;

    private YdkInterface(String methodKey, Class<? extends BaseJsHandler> clazz) {
        this.methodKey = methodKey;
        this.handlerClass = clazz;
    }

    /**
     * The name the page calls. For every constant here it equals the constant's own identifier.
     */
    public String getMethod() {
        return methodKey;
    }

    public Class<? extends BaseJsHandler> getHandler() {
        return this.handlerClass;
    }

    /**
     * Returns the class only on an exact, case-sensitive match, and null otherwise. For example,
     * getUserInfo.getHandler("getUserInfo") gives UserInfoHandler.class. Both "getuserinfo" and a
     * null argument give null.
     */
    public Class<? extends BaseJsHandler> getHandler(String natvieMethod) {
        return this.methodKey.equals(natvieMethod) ? this.handlerClass : null;
    }

}
