/*
 * Holds one process-wide pool that runs DownloadTasks, at most three at once; further tasks wait
 * in the pool's queue until a thread is free.
 */
package com.youdao.bigbang.community.resourcemanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs DownloadTasks, a few at a time.
 */
public class DownloadManager {

    private static final int THREAD_COUNT = 3;

    private static DownloadManager sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);

    private DownloadManager() {
    }

    /**
     * Synchronized so that two threads asking at once cannot create two instances, each with its
     * own pool.
     */
    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public void excute(DownloadTask task) {
        mExecutor.execute(task);
    }
}
