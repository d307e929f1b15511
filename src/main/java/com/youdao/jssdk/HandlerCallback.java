package com.youdao.jssdk;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Interaction between the YDK SDK and the host product
 */
public class HandlerCallback {

    /**
     * Set by the DictYDKManager constructor; it is null before that.
     */
    private DictYDKManager dictYDKManager = null;

    public DictYDKManager getDictYDKManager() {
        return dictYDKManager;
    }

    public void setDictYDKManager(DictYDKManager dictYDKManager) {
        this.dictYDKManager = dictYDKManager;
    }

    /***********************************
     * Config
     ************************************/
    /**
     * The current page configuration callback method
     *
     * @param methodSet configuration method set
     * @return boolean if the configuration is successful then return true, or false
     */
    public boolean config(Set<String> methodSet) {
        // By default every configuration is accepted. Override this to reject unsupported method
        // sets.
        return true;
    }

    /**********************************
     * ClientInfoHandler
     ***********************************/
    public String getProductName() {
        // The defaults below are placeholders that a host subclass overrides with real product
        // values.
        return "dict";
    }

    public boolean isLastVersion() {
        return false;
    }

    public String getVersion() {
        return "";
    }

    /**
     * An empty string is returned unless a subclass supplies a value.
     */
    public String getIMEI() {
        return "";
    }

    /**********************************
     * Share
     ***********************************/

    /**
     * Get the download URL
     */
    public String getDownloadUrl() {
        return "";
    }

    /**
     * Whether the product runs in debug mode
     */
    public boolean isDebugModel() {
        return false;
    }

    /***********************************
     * Audio Control
     ************************************/
    public boolean startRecord() {
        // The audio defaults report success without recording or playing anything.
        return true;
    }

    public boolean stopRecord() {
        return true;
    }

    /**
     * Play the voice record for localId
     */
    public boolean playVoice(Message msg, String localId) {
        return true;
    }

    /**
     * Pause the voice record for localId
     */
    public boolean pauseVoice(Message msg, String localId) {
        return true;
    }

    /**
     * Stop the voice record for localId
     */
    public boolean stopVoice(Message msg, String localId) {
        return true;
    }

    /***********************************
     * Image Control
     ************************************/
    /**
     * Select pictures, your application needs to call
     * {@link DictYDKManager#responseChooseImage}
     */
    public void chooseImage(Message msg) {

    }

    /**
     * Preview pictures
     */
    public boolean previewImage(ImageInfo info) {
        // Reports success without showing any preview.
        return true;
    }

    /**
     * Upload picture to server, your application needs to call
     * {@link DictYDKManager#responseUploadImage}
     */
    public void uploadImage(Message msg, String localPath, int isShowProgressTips) {

    }

    /**
     * Download pictures from the server, your application needs to call
     * {@link DictYDKManager#responseDownloadImage}
     */
    public void downloadImage(Message msg, String serverId, int isShowProgressTips) {

    }

    /***********************************
     * Share
     ************************************/
    /**
     * Share content, your application may call
     * {@link DictYDKManager#responseShare}
     */
    public void share(Message msg, ShareInfo shareInfo) {

    }

    /***********************************
     * Ajax
     ************************************/
    /**
     * Get the headers already included in the request, for example: token, version and so on
     * you want to add headers once, you can be here through the implementation
     */
    public Map<String, String> getAjaxHeaders() {
        // Returns null by default; a subclass returns the headers to add to every ajax request.
        return null;
    }

    public JSONObject handleAjaxRequest(AjaxInfo ajaxInfo, Map<String, String> headerMap) {
        // By default no request is made; the JSON of a fresh BaseInfo is returned as the result.
        return new BaseInfo().toJSONObject();
    }

    /***********************************
     * User
     ************************************/
    /**
     * Get the user information
     */
    public UserInfo getUserInfo() {
        // By default this returns an empty UserInfo, not a logged-in user.
        return new UserInfo();
    }

    /**
     * Does nothing by default; a host answers through DictYDKManager.responseLogin.
     */
    public void login(Message msg) {

    }
}
