package com.youdao.ydpublish.view;

/**
 * Told by PublishAudioPlayer when playback of the recorded audio starts and when it stops (at the
 * end, on a stop request or on an error).
 */
public interface IAudioPlayerActionListener {
	void onAudioPlay();

	void onAudioStop();
}
