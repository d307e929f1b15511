/*
 * Marks the shared AudioPlayer singleton as completed whenever a MediaPlayer it is attached to
 * finishes playback.
 */
package com.youdao.bigbang.interfaces;

import android.media.MediaPlayer;

import com.youdao.bigbang.util.AudioPlayer;

public class MediaCompletionListener implements MediaPlayer.OnCompletionListener{

	@Override
	public void onCompletion(MediaPlayer mp) {
		AudioPlayer.getInstance().setPlayerCompleted(true);
	}
	
}
