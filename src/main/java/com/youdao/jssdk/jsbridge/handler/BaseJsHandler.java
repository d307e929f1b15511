/*
 * Base for handlers that answer calls from JavaScript: a subclass implements handle to turn a
 * Message into a JSONObject result. It takes its Context and HandlerCallback from the constructor
 * or from the setters.
 */
package com.youdao.jssdk.jsbridge.handler;

import android.content.Context;

import com.youdao.jssdk.DictYDKManager;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;

import org.json.JSONObject;

/**
 * JS调用JAVA代码的处理器基类
 * 
 * 
 */
public abstract class BaseJsHandler {

    protected Context mContext;
    protected HandlerCallback mCallback;
    protected DictYDKManager mManager;

    public BaseJsHandler() {
    }
    
    public BaseJsHandler(Context ctx, HandlerCallback callback) {
        mContext = ctx;
        mCallback = callback;
    }
    
    public void setContext(Context ctx) {
        mContext = ctx;
    }
    
    public void setCallback(HandlerCallback callback) {
        mCallback = callback;
    }
    
    /**
     * 是否在后台处理任务
     */
    public boolean shouldHandleInBackground() {
        return false;
    }
    
    /**
     * Neither constructor nor setter assigns mManager; the defaults here run in the foreground,
     * ignore callback data and report indeterminate.
     */
    public abstract JSONObject handle(Message message);
    
    public void callback(JSONObject data) {
        
    }
    
    public boolean isIndeterminate() {
        return true;
    }

}
