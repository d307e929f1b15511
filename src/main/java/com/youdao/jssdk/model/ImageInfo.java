/*
 * Holds the image state of one bridge request: the current image, its local and server ids, a list
 * of local ids and a list of preview links. makePreImageInfo fills the preview fields from the
 * request's data and keeps the raw Message in rawMessage.
 */
package com.youdao.jssdk.model;

import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageInfo extends BaseInfo {
    // 当前图片链接
    private String current;
    // 当前图片localId
    private String localId;
    // 当前图片serverId
    private String serverId;
    // 预览图片列表或者选择的图片列表
    private ArrayList<String> localIds = new ArrayList<String>();
    // 预览图片的时候有用
    private ArrayList<String> urls = new ArrayList<String>();
    
    public Message rawMessage;
    
    public ImageInfo() {}
    
    public ImageInfo(Message msg) {
        rawMessage = msg;
    }

    public ArrayList<String> getLocalIds() {
        return localIds;
    }

    /**
     * Stores the value YDKUtils.getLocalIdByPath returns for the given string, not the string
     * itself.
     */
    public void addLocalId(String localId) {
        this.localIds.add(YDKUtils.getLocalIdByPath(localId));
    }
    
    public void addLocalIds(ArrayList<String> localIds) {
        // A null or empty list adds nothing.
        if (localIds == null || localIds.size() == 0) {
            return ;
        }
        for (String localId : localIds) {
            addLocalId(localId);
        }
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
    
    public ArrayList<String> getUrls() {
        return urls;
    }

    public void addUrl(String url) {
        // Skips duplicates, so links a, b, a end up as a, b; contains makes each add linear in the
        // list size.
        if (!urls.contains(url)) {
            this.urls.add(url);
        }
        
    }
    
    /**
     * Keeps the given list itself, so later addUrl calls write into the caller's list; a null list
     * makes addUrl throw.
     */
    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }
    
    
    public static ImageInfo makePreImageInfo(Message msg) {
        ImageInfo imgInfo = new ImageInfo(msg);
        JSONObject json = msg.getJSONObjectData();
        // optString gives an empty string when current is missing, and a missing urls array leaves
        // the list empty.
        imgInfo.setCurrent(json.optString("current"));
        JSONArray jsonArr = json.optJSONArray("urls");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                imgInfo.addUrl(jsonArr.optString(i));
            }
        }
        return imgInfo;
    }
}
