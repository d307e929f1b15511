/*
 * Carries one message between JavaScript and Java. Gson maps the bridge keys handlerName,
 * callbackId and responseId to the fields, and data keeps its own name. getJSONObjectData turns
 * the Gson payload into an org.json object, and toJsonObject builds the outgoing form on top of
 * it.
 */
package com.youdao.jssdk.jsbridge.entity;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js to java message object
 * 
 */
public class Message {
    @SerializedName("handlerName")
    public String name;
    
    @SerializedName("callbackId")
    public String callback;
    
    public JsonObject data;
    
    @SerializedName("responseId")
    public String response;
    
    /**
     * Converts the Gson tree through its text form; a null payload and a parse failure both yield
     * an empty JSONObject, so callers never get null.
     */
    public JSONObject getJSONObjectData() {
        JSONObject obj = null;
        try {
            obj = data != null ? new JSONObject(data.toString()) : null;
        } catch (JSONException e) {
            
        }
        
        if (obj == null) {
            obj = new JSONObject();
        }
        return obj;
    }
    
    public String getJSONObjectStr() {
        return data != null ? data.toString() : null;
    }
    
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("data", getJSONObjectData());
            
            // A set responseId marks a reply, which carries only data and responseId; otherwise it
            // is a call, and callbackId falls back to an empty string.
            if (response != null) {
                obj.put("responseId", response);
            } else {
                if (name != null) {
                    obj.put("handlerName", name);
                }
                
                if (callback != null) {    
                    obj.put("callbackId", callback);
                } else {
                    obj.put("callbackId", "");
                }
                
            }
        } catch (JSONException e) {
        }
        
        return obj;
    } 
}
