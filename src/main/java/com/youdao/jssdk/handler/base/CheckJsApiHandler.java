/*
 * Answers which named JS APIs this client can handle. For each name in jsApiList it checks every
 * YdkInterface constant for a handler, then records the name as a boolean key in the reply, next
 * to code 1000 and an empty errMsg.
 */
package com.youdao.jssdk.handler.base;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.common.util.Logcat;
import com.youdao.jssdk.handler.YdkInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断当前客户端版本是否支持指定 JS 接口
 */
public class CheckJsApiHandler extends BaseJsHandler {

    private static final String TAG = CheckJsApiHandler.class.getSimpleName();

    public CheckJsApiHandler() {
    }

    public CheckJsApiHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public JSONObject handle(Message message) {
        JSONArray jsApis = message.getJSONObjectData().optJSONArray("jsApiList");
        JSONObject output = new JSONObject();
        try {
            output.put("code", 1000);
            output.put("errMsg", "");
            // The null check covers a missing or non-array jsApiList, which leaves a reply holding
            // only code and errMsg.
            for (int i = 0; jsApis != null && i < jsApis.length(); i++) {
                String api = jsApis.optString(i);
                // 是否支持该JSAPI
                boolean support = false;
                //循环所有枚举，若找到正常实现的则返回true
                for(YdkInterface ydk :YdkInterface.values()){
                    // A name counts as supported if any constant returns a handler for it; the
                    // loop keeps scanning after a match, which does not change the result.
                    if(ydk.getHandler(api) != null){
                        support = true;
                    }
                }
                output.put(api, support);
            }
        } catch (JSONException e) {
            Logcat.e(TAG, "CheckJsApiHandler handle error", e);
            return null;
        }
        return output;
    }

}
