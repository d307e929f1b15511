/* Replacement for the maker's media SDK, which no registry serves: a recorder that can start and stop. */
package com.youdao.ysdk.audiorecord;

import java.io.IOException;

public interface AudioRecord {

    /**
     * Same codes as MediaRecorder.OnInfoListener, e.g. MEDIA_RECORDER_INFO_MAX_DURATION_REACHED.
     */
    interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    void start() throws IOException;

    void stop();
}
