package com.youdao.bigbang.community.resourcemanager;

/**
 * Progress of one DownloadRequest; every call comes on the main thread.
 */
public interface DownloadListener {

    void onDownloadStart(DownloadRequest downloadRequest);

    /**
     * @param progress percent, 0 to 100
     */
    void onDownloadProgress(DownloadRequest downloadRequest, int progress);

    void onDownloadFinish(DownloadRequest downloadRequest);

    void onDownloadError(DownloadRequest downloadRequest, Throwable error);
}
