/*
 * Records microphone audio to AMR-NB files in one temp directory through a single eagerly created
 * instance, and reports a normalized volume level to a listener while recording. startRecord
 * builds and starts a MediaRecorder, sets isRecording and starts the volume loop, which reposts
 * itself on mHandler every second. stopRecord clears the flag, removes that callback, then stops
 * and releases the recorder, so repeated start or stop calls do nothing harmful.
 */
package com.youdao.bigbang.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.youdao.bigbang.interfaces.VolumeInfoListener;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
	public static final int RECORD_SEN = 1101;
	public static final int RECORD_WORD = 1102;
	private static final int SAMPLE_INTERVAL = 1000; // 1s
	private static final int AMPLITUDE_BASE = 600; // 初始基准
	private VolumeInfoListener mListener;
	private static AudioRecorder instance = new AudioRecorder();
	private MediaRecorder mRecorder = null;
	private String mTempAudioPath = "";
	private boolean SDCard = false;
	private final Handler mHandler = new Handler();
	private boolean isRecording = false;

	public String getRecordFilePath() {
		return mTempAudioPath;
	}

	private Runnable mUpdateVolumeTimer = new Runnable() {
		public void run() {
			updateVolume();
		}
	};

	public void setVolumeInfoListener(VolumeInfoListener listener) {
		mListener = listener;
	}

	private void updateVolume() {
		if (mRecorder == null || null == mListener)
			return;
		// getMaxAmplitude gives the peak since its previous call, so each tick measures the last
		// second; e.g. peak 6000 gives ratio 10, 20 dB, then 0.4 after dividing by 50, while any
		// peak at or below the 600 base reports 0.
		double ratio = (double) mRecorder.getMaxAmplitude() / AMPLITUDE_BASE;
		float db = 0;// 分贝
		if (ratio > 1)
			db = (float) (20 * Math.log10(ratio));
		db /= 50;
		if (db > 1)
			db = 1;
		mListener.onMicVolumeChange(db);
		mHandler.postDelayed(mUpdateVolumeTimer, SAMPLE_INTERVAL);
	}

	public static AudioRecorder getInstance() {
		return instance;
	}

	private AudioRecorder() {
		SDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (false == SDCard) {
			Logger.d(this, "SDCard doesn't exist!");
		}

		File myRecAudioDir = new File(FileUtils.toClientTempPath(""));
		if (!myRecAudioDir.exists())
			myRecAudioDir.mkdir();

		File dir = new File(myRecAudioDir.getAbsolutePath());
		if (!dir.exists())
			dir.mkdir();
		mTempAudioPath = dir.getAbsolutePath();
	}

	public String startRecord(int recordType, String recordText) {
		// While already recording no new recorder is made; sentence calls get the shared sentence
		// path back, every other type gets an empty string.
		if (this.isRecording) {
			return !TextUtils.isEmpty(mTempAudioPath)
					&& RECORD_SEN == recordType ? mTempAudioPath + "/"
					+ "bigbang_temp.amr" : "";
		}
		// MediaRecorder needs source, format, output file and encoder set in this order before
		// prepare and start, otherwise it throws IllegalStateException.
		mRecorder = new MediaRecorder();
		// 录音来源为麦克风
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置音频的输出格式为AMR
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		if (RECORD_SEN == recordType) {
			mRecorder.setOutputFile(mTempAudioPath + "/" + "bigbang_temp.amr");
		} else if (RECORD_WORD == recordType) {
			mRecorder.setOutputFile(mTempAudioPath + "/" + recordText + ".amr");
		}
		// 设置音频的编码为AMR
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			mRecorder.prepare();
			mRecorder.start();
			this.isRecording = true;
			updateVolume();
		} catch (IOException e) {
			Logger.e(this, "error occurred when startRecording!");
			// The recorder is released and cleared and isRecording stays false, so a later call
			// can start over.
			mRecorder.release();
			mRecorder = null;
			return "";
		}
		if (RECORD_SEN == recordType) {
			return mTempAudioPath + "/" + "bigbang_temp.amr";
		} else if (RECORD_WORD == recordType) {
			return mTempAudioPath + "/" + recordText + ".amr";
		} else {
			return mTempAudioPath + "/" + "bigbang_temp.amr";
		}
	}

	public void stopRecord() {
		if (false == this.isRecording)
			return;
		this.isRecording = false;
		mHandler.removeCallbacks(mUpdateVolumeTimer);
		try {
			// stop throws a RuntimeException when no valid audio was captured, such as right after
			// start; the recorder is still released below.
			mRecorder.stop();
		} catch (RuntimeException e) {
			Logger.e(this, "error occurred when stopRecording!");
		}
		mRecorder.release();
		mRecorder = null;
	}

}
