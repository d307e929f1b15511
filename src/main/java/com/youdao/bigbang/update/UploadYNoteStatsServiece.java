/*
 * Handles background requests from intents, one at a time, on the worker thread of an
 * IntentService. One action uploads collected stats, and another reports an install action with
 * its source and push id, retrying the upload a few times.
 */
package com.youdao.bigbang.update;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

/**
 * uploadYNoteStats
 */
public class UploadYNoteStatsServiece extends IntentService {

    /**
     * UploadYNoteStatsServiece
     */
    public UploadYNoteStatsServiece() {
        super("InstallStatsServiece");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Action strings are matched exactly, including the inner space, so senders must use
            // the same literals.
            if ("upload_ stats".equals(intent.getAction())) {
                YNoteStats.uploadStats();
            }
            else if ("upload_ action".equals(intent.getAction())) {
                String action = intent.getStringExtra("action");
                String from = intent.getStringExtra("from");
                String pushid = intent.getStringExtra("pushid");
                // The push id may be empty, but action and from are both required.
                if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(from)) {
                    sendAction(action, from, pushid);
                }
            }
        }

    }

    /**
     * sendAction, tried up to three times.
     * @param action action.
     * @param from from.
     * @param pushid pushid.
     */
    private void sendAction(String action, String from, String pushid) {
        int i = 3;
        // Stops at the first successful upload; e.g. two failures then a success makes three
        // calls, and three failures end the loop with i at 0.
        while (i > 0 && !YNoteStats.uploadInstallAction(action, from, pushid)) {
            i--;
        }
    }

}
