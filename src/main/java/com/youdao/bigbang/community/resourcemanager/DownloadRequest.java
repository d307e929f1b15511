package com.youdao.bigbang.community.resourcemanager;

import java.io.File;

/**
 * One file to download: the body of url is written to dir/customFileName + DOWNLOAD_FILE_SUFFIX.
 * The suffix marks the file as a downloaded copy still in the cache; ResourceUtil.adjustFileFromCache
 * drops it when the file is moved into the resource directory.
 */
public class DownloadRequest {

    public static final String DOWNLOAD_FILE_SUFFIX = ".download";

    public final String url;
    public final String dir;
    public final String customFileName;
    public final DownloadListener listener;

    private String mTag;

    public DownloadRequest(String url, String dir, String customFileName, DownloadListener listener) {
        this.url = url;
        this.dir = dir;
        this.customFileName = customFileName;
        this.listener = listener;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public File getDownloadFile() {
        return new File(dir, customFileName + DOWNLOAD_FILE_SUFFIX);
    }
}
