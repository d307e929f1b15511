package com.youdao.bigbang.data;

import org.json.JSONObject;

/**
 * 下载项：服务器返回的一个可下载文件（应用安装包、关卡数据、任务数据、beep模型、课程信息）。
 * JSON keys: id, name, downloadUrl, version, size, hotfix.
 */
public class DownloadItem {
    private String id;
    /** file name without ".zip", e.g. the level id "1-1" */
    private String name;
    private String downloadUrl;
    /** a decimal number, e.g. "157" */
    private String version;
    /** file size in bytes, as text */
    private String size;
    /** an update that must be installed */
    private boolean hotFix;

    public DownloadItem() {
    }

    /**
     * Missing keys leave "" (false for hotfix). Returns this for chaining.
     */
    public DownloadItem fromJson(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        downloadUrl = json.optString("downloadUrl");
        version = json.optString("version");
        size = json.optString("size");
        hotFix = json.optBoolean("hotfix", false);
        return this;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }

    public boolean isHotFix() {
        return hotFix;
    }
}
