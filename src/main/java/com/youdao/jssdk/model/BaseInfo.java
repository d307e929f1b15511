package com.youdao.jssdk.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the page: code 1000 with an empty errMsg means success. Subclasses add their fields,
 * which Gson writes beside these two.
 */
public class BaseInfo {

    public static final int CODE_SUCCESS = 1000;

    private int code = CODE_SUCCESS;
    private String errMsg = "";

    public BaseInfo() {}

    public BaseInfo(int code, String errMsg) {
        this.code = code;
        this.errMsg = errMsg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String toJSON() {
        return new Gson().toJson(this);
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject(toJSON());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
