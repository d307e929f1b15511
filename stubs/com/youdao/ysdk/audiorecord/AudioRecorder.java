/* Replacement for the maker's media SDK, which no registry serves: records the microphone to an AAC
 * (ADTS) file with Android's MediaRecorder. */
package com.youdao.ysdk.audiorecord;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder implements AudioRecord {

    private final String mPath;
    private final int mMaxTimeMillis;
    private final OnInfoListener mInfoListener;

    private MediaRecorder mRecorder;

    private AudioRecorder(Builder builder) {
        mPath = builder.mPath;
        mMaxTimeMillis = builder.mMaxTimeMillis;
        mInfoListener = builder.mInfoListener;
    }

    /**
     * Each start sets up a new MediaRecorder, which overwrites the file.
     */
    @Override
    public void start() throws IOException {
        stop();
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(mPath);
        if (mMaxTimeMillis > 0) {
            recorder.setMaxDuration(mMaxTimeMillis);
        }
        if (mInfoListener != null) {
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    mInfoListener.onInfo(what, extra);
                }
            });
        }
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            recorder.release();
            throw e;
        } catch (RuntimeException e) {
            recorder.release();
            throw e;
        }
        mRecorder = recorder;
    }

    /**
     * MediaRecorder refuses to stop when nothing was recorded yet; the empty file is then deleted.
     */
    @Override
    public void stop() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.w("AudioRecorder", "nothing recorded", e);
            new File(mPath).delete();
        }
        mRecorder.release();
        mRecorder = null;
    }

    public static class Builder {
        private final String mPath;
        private int mMaxTimeMillis;
        private OnInfoListener mInfoListener;

        public Builder(String path) {
            mPath = path;
        }

        public Builder setOnInfoListener(OnInfoListener listener) {
            mInfoListener = listener;
            return this;
        }

        public Builder setMaxTime(int maxTimeMillis) {
            mMaxTimeMillis = maxTimeMillis;
            return this;
        }

        public AudioRecorder create() {
            return new AudioRecorder(this);
        }
    }
}
