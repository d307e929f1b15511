/*
 * Receives the average microphone volume as a float each time it changes.
 */
package com.youdao.bigbang.interfaces;

public interface VolumeInfoListener {
	void onMicVolumeChange(float avgVolume);
}
