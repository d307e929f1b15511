/*
 * Keeps the app's push-binding state (a mask, an expiry time, a nonce and a signature) in one
 * process-wide AppData object, rebuilt from a JSON string in preferences. getInstance returns null
 * until init or setInstance assigns the object. init reads the stored JSON once, and later calls
 * do nothing while an instance exists. save and logout write the object back through toJsonString,
 * and isBindUserExpired checks the expiry against the system clock.
 */
package com.youdao.bigbang.data;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.bigbang.constant.PreferenceConsts;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.PreferenceUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局应用数据，单例管理
 */
public class AppData implements Serializable {

    private int pushMask;
    private String pushExpireTime = null;
    private String pushNonce = null;
    private String pushSignature = null;

    private static AppData instance = null;

    private AppData(){}

    private AppData(int pushMask, String pushExpireTime, String pushNonce, String pushSignature){
        this.pushMask = pushMask;
        this.pushExpireTime = pushExpireTime;
        this.pushNonce = pushNonce;
        this.pushSignature = pushSignature;
    }

    public int getPushMask() {
        return pushMask;
    }

    public void setPushMask(int pushMask) {
        this.pushMask = pushMask;
    }

    public String getPushExpireTime() {
        return pushExpireTime;
    }

    public void setPushExpireTime(String pushExpireTime) {
        this.pushExpireTime = pushExpireTime;
    }

    public String getPushNonce() {
        return pushNonce;
    }

    public void setPushNonce(String pushNonce) {
        this.pushNonce = pushNonce;
    }

    public String getPushSignature() {
        return pushSignature;
    }

    public void setPushSignature(String pushSignature) {
        this.pushSignature = pushSignature;
    }

    public static void setInstance(AppData instance) {
        AppData.instance = instance;
    }

    public static AppData getInstance() {
        return instance;
    }

    public static void init(Context ctx){
        if(instance == null){
            // A default object is assigned first, so when nothing is stored or parsing throws, the
            // instance still exists with pushMask 0 and null strings.
            instance = new AppData();
            String strData = PreferenceUtil.getString(
                    PreferenceConsts.APP_GLOBAL_DATA_KEY, null);
            try{
                if(!TextUtils.isEmpty(strData)){
                    JSONObject jsonObject = new JSONObject(strData);
                    // Through the opt fallbacks, a missing mask key yields -1 and missing string
                    // keys yield null.
                    instance = new AppData(jsonObject.optInt(PreferenceConsts.APP_DATA_PUSH_MASK, -1),
                            jsonObject.optString(PreferenceConsts.APP_DATA_PUSH_EXPIRE_TIME, null),
                            jsonObject.optString(PreferenceConsts.APP_DATA_PUSH_NONCE, null),
                            jsonObject.optString(PreferenceConsts.APP_DATA_PUSH_SIGNATURE, null));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void logout(){
        // The JSON is stored before the fields are cleared, so preferences keep the pre-logout
        // mask. The cleared values exist only in memory until save is called.
        PreferenceUtil.putString(PreferenceConsts.APP_GLOBAL_DATA_KEY,
                toJsonString());
        pushMask = -1;
        pushExpireTime = null;
        pushNonce = null;
        pushSignature = null;
    }

    /**
     * 保存全局数据
     */
    public void save(){
        PreferenceUtil.putString(PreferenceConsts.APP_GLOBAL_DATA_KEY, toJsonString());
    }

    /**
     * 是否已过期
     */
    public boolean isBindUserExpired(){
        boolean isExpired = true;
        // A null or empty expiry counts as expired. The text is read as epoch milliseconds, so an
        // expiry of 5000 against a clock of 4000 gives false. Non-numeric text makes parseLong
        // throw NumberFormatException out of this method.
        if(!TextUtils.isEmpty(pushExpireTime)){
            Long expireTime = Long.parseLong(pushExpireTime);
            Logger.d(this, "expireTime: " + expireTime + " CurTime: " + System.currentTimeMillis());
            if(expireTime > System.currentTimeMillis()){
                isExpired = false;
            }
        }
        return isExpired;
    }

    public String toJsonString(){
        JSONObject obj = new JSONObject();
        try {
            obj.put(PreferenceConsts.APP_DATA_PUSH_MASK, pushMask);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
