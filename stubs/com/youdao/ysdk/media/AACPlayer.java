/* Replacement for the maker's media SDK, which no registry serves: plays a file or URL with Android's
 * MediaPlayer and reports to the config's callback. */
package com.youdao.ysdk.media;

import android.media.MediaPlayer;

import java.io.IOException;

public class AACPlayer {

    private final AACPlayerConfig mConfig;

    private MediaPlayer mPlayer;

    public AACPlayer(AACPlayerConfig config) {
        mConfig = config;
    }

    /**
     * Prepares in the background and reports playerStarted once playback begins. A failure is
     * reported through playerException.
     */
    public void start() {
        stop();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mPlayer != mp) {
                    return;
                }
                mp.start();
                if (mConfig.callback != null) {
                    mConfig.callback.playerStarted();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new IOException("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mPlayer == mp && mConfig.callback != null) {
                    int duration = Math.max(mp.getDuration(), 0);
                    mConfig.callback.playerPCMFeedBuffer(mp.isPlaying(), duration * percent / 100, duration);
                }
            }
        });
        try {
            player.setDataSource(mConfig.target);
            player.prepareAsync();
        } catch (IOException e) {
            fail(e);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /**
     * Does nothing unless a playback is under way; otherwise ends it and reports playerStopped.
     */
    public void stop() {
        MediaPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        mPlayer = null;
        int perf = 0;
        try {
            int duration = player.getDuration();
            if (duration > 0) {
                perf = (int) (100L * player.getCurrentPosition() / duration);
            }
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            // not prepared yet: nothing was played
        }
        player.release();
        if (mConfig.callback != null) {
            mConfig.callback.playerStopped(perf);
        }
    }

    private void fail(Throwable t) {
        MediaPlayer player = mPlayer;
        mPlayer = null;
        if (player != null) {
            player.release();
        }
        if (mConfig.callback != null) {
            mConfig.callback.playerException(t);
        }
    }
}
