/* Replacement for the maker's media SDK, which no registry serves: what a player reports. Calls come on
 * the thread that started the player. */
package com.youdao.ysdk.media;

public interface AACPlayerCallback {

    void playerStarted();

    /**
     * @param perf how much of the audio was played, in percent
     */
    void playerStopped(int perf);

    /**
     * How much of an online target is buffered, in milliseconds, out of its whole length.
     */
    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    void playerException(Throwable t);
}
