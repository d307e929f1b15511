/*
 * Static helpers that turn a JSON params object into recording or playback calls: recordAudio
 * picks a sentence or word recording on WavAudioRecorder from the recordType field, and
 * playRecordedAudio hands either a word list or one recorded path to AudioPlayer.
 */
package com.youdao.bigbang.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.youdao.bigbang.interfaces.VolumeInfoListener;

import org.json.JSONObject;

public class AudioUtils {

	public static String wav2mp3(String wavPath) {
		String mp3Path = null;
		if (!TextUtils.isEmpty(wavPath)) {
			// Drops the last four characters, so the input is taken to end in a four-character
			// extension; "a/b.wav" becomes "a/b.mp3", and null or empty input returns null.
			mp3Path = wavPath.substring(0, wavPath.length() - 4) + ".mp3";
		}
		return mp3Path;
	}

	public static String recordAudio(final VolumeInfoListener volumeInfoListener,
			JSONObject params, Handler mAsyncHandler) {
		String curRecordAudioPath = null;
		WavAudioRecorder.getInstance().setVolumeInfoListener(
				volumeInfoListener, mAsyncHandler);
		
		try {
			JSONObject paramStrObj = new JSONObject(params.toString());
			String recordType = paramStrObj.getString("recordType");
			// These four types record to the shared sentence file; every other type needs
			// recordText, and a missing key lands in the catch so null is returned.
			if ("REPE".equalsIgnoreCase(recordType)
					|| "MKST".equalsIgnoreCase(recordType)
					|| "TALK".equalsIgnoreCase(recordType)
					|| "SORT".equalsIgnoreCase(recordType)) {
				curRecordAudioPath = WavAudioRecorder.getInstance().startRecord(
						WavAudioRecorder.RECORD_SEN, "");
			} else {
				String recordText = paramStrObj.getString("recordText");
				curRecordAudioPath = WavAudioRecorder.getInstance().startRecord(
						WavAudioRecorder.RECORD_WORD, recordText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curRecordAudioPath;
	}

	public static void playRecordedAudio(Context mContext, JSONObject params, String curRecordAudioPath) {
		Logger.d(mContext, "curRecordAudioPath: " + curRecordAudioPath);
		try {
			JSONObject paramStrObj = new JSONObject(params.toString());
			String recordType = paramStrObj.getString("recordType");
			if ("word".equalsIgnoreCase(recordType)) {
				String recordText = paramStrObj.getString("recordText");
				Logger.d(mContext, "word recordText: " + recordText);
				// recordText holds words joined by "#", e.g. "cat#dog" gives two entries, passed
				// along with the recording directory plus a trailing slash.
				String[] words = recordText.split("#");
				String audioPath = WavAudioRecorder.getInstance().getRecordFilePath() + "/";
				AudioPlayer.getInstance().setWords(audioPath, paramStrObj, words);
				AudioPlayer.getInstance().playWords();
			} else if ("sen".equalsIgnoreCase(recordType)
					|| "mkst".equalsIgnoreCase(recordType)) {
				Logger.d(mContext, "playBack sen: " + curRecordAudioPath);
				AudioPlayer.getInstance().play(curRecordAudioPath, paramStrObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
