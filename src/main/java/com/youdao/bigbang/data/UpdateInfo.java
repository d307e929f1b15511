/*
 * Mutable holder of the latest version, download URL and change log of an update.
 */
package com.youdao.bigbang.data;

/**
 * 软件更新信息
 */
public class UpdateInfo {
    /**
     * All three fields stay null until their setters run, since no constructor assigns them.
     */
    private String latestVersion;
    private String downloadUrl;
    private String changeLog;

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }
}
