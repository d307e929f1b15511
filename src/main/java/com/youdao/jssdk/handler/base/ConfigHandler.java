/*
 * Applies a config request from JS by walking jsApiList once. Each name is recorded as a config
 * method on the callback's manager, and each YdkInterface constant with a handler for it is
 * registered via addJsHandler. Names that no constant handles are gathered and passed to
 * callback.config at the end.
 */
package com.youdao.jssdk.handler.base;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.handler.YdkInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过config接口注入权限验证配置
 */
public class ConfigHandler extends BaseJsHandler {

    public ConfigHandler() {
    }

    public ConfigHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public JSONObject handle(Message message) {
        JSONArray jsApis = message.getJSONObjectData().optJSONArray("jsApiList");
        Set<String> otherMethods = new HashSet<String>();
        for(int i=0; jsApis != null && i<jsApis.length(); i++){
            String api = jsApis.optString(i);
            // Every listed name is recorded here, whether or not a built-in handler exists for it.
            mCallback.getDictYDKManager().addConfigMethod(api);

            boolean handled = false;
            for(YdkInterface ydk :YdkInterface.values()){
                if(ydk.getHandler(api) != null){
                //循环所有枚举，将正常的Handler对于的Web API添加到白名单中
                    mCallback.getDictYDKManager().addJsHandler(ydk);
                    handled = true;
                }
            }
            if (!handled) {//所有枚举均未实现此API，则待回调给App处理
                otherMethods.add(api);
            }
        }
        // config runs once after the loop, even with an empty set, and the HashSet drops duplicate
        // names.
        mCallback.config(otherMethods);
        BaseInfo ozWeb = new BaseInfo();
        return ozWeb.toJSONObject();
    }
}
