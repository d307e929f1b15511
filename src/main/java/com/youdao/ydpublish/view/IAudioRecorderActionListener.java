package com.youdao.ydpublish.view;

/**
 * Told by PublishAudioRecorder when a recording starts, stops, or is deleted by the user.
 */
public interface IAudioRecorderActionListener {
	void onRecordStart();

	void onRecordStop();

	void onAudioDelete();
}
