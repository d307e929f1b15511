package com.youdao.bigbang.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存清理列表中的一项：一个已下载的level及其占用空间（MB）
 */
public class CacheDataInfo {
    private boolean selected;
    private String id;
    private String title;
    /** size in MB */
    private float size;

    public CacheDataInfo(boolean selected, String id, String title, float size) {
        this.selected = selected;
        this.id = id;
        this.title = title;
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Flips the selection and returns the new state.
     */
    public boolean switchSelectedStatus() {
        selected = !selected;
        return selected;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public float getSize() {
        return size;
    }

    /**
     * {"id": level id, "fileSize": size in MB}, as the cache delete request reads it.
     */
    public JSONObject toSimpleJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("fileSize", (double) size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
