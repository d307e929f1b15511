/*
 * Drives a MediaPlayer supplied by setMediaPlayer through a play/pause button and a seek bar whose
 * progress is thousandths of the track length. A Handler loop re-posts itself every 50 ms while
 * the player is playing and the user is not dragging, moving the bar to the current position.
 * isManualPlaying records whether the user wants playback, so stop and resume from outside do not
 * override a pause made with the button. lastPlayPosition, saved by stop, is where play(true)
 * seeks back to.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.OriginalActivity;
import com.youdao.bigbang.annotation.Injector;
import com.youdao.bigbang.annotation.ViewId;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.Logger;

/**
 * 音视频播放控制类
 */
public class AudioMediaController extends RelativeLayout{
    /**
     * Filled by Injector.inject in init, so these stay null until the layout has been inflated.
     */
    @ViewId(R.id.sbar_audio)
    private SeekBar seekBar;
    @ViewId(R.id.im_player)
    private ImageView playView;
    private MediaPlayer player = null;
    private boolean isDragging;
    private boolean isManualPlaying = true;
    /**
     * -1 means no saved position, and setProgress then reads the player's current position instead
     * of seeking.
     */
    private int lastPlayPosition = -1;
    private static final int UPDATE_PROGRESS = 0;
    /**
     * Every UPDATE_PROGRESS message refreshes the bar once and schedules the next one. The loop
     * ends when playback stops, when dragging starts, or when the player throws.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    setProgress(-1);
                    try {
                        if (player != null && !isDragging) {
                            if (player.isPlaying())
                                sendMessageDelayed(obtainMessage(UPDATE_PROGRESS), 50);
                        }
                    } catch (Exception e) {
                        // Dropping the reference makes later setProgress calls return early
                        // instead of touching a player that failed.
                        player = null;
                    }
                    break;
            }
        }
    };

    public AudioMediaController(Context context) {
        super(context);
        init(context);
    }

    public AudioMediaController(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context);
    }

    @SuppressWarnings("deprecation")
	private void init(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_audio_controller, this, true);
        // Must run before the listeners below are attached, because playView and seekBar are null
        // until injection.
        Injector.inject(this, this);

        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                manualPauseResume();
            }
        });

        seekBar.setOnSeekBarChangeListener(seekBarChangedListener);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        player = mediaPlayer;
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangedListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar bar) {
            isDragging = true;
            // Cancelling the pending update stops the polling loop, so it does not move the thumb
            // under the user's finger.
            handler.removeMessages(UPDATE_PROGRESS);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser)
                return;
            try {
                long duration = player.getDuration();
                // Long arithmetic keeps duration times progress from overflowing int. For example,
                // 200000 ms at progress 250 seeks to 50000 ms. The seek runs on every user move,
                // not only on release.
                long newposition = (duration * progress) / 1000L;
                player.seekTo((int) newposition);
                isManualPlaying = true;
            } catch (Exception e) {
                Logger.e(this, "OnSeekBarChangeListener onProgressChanged error");
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            isDragging = false;
            // Restarts playback from wherever the drag left the player and restarts the polling
            // loop.
            play(false);
        }
    };

    /**
     * With isRecover true, play seeks back to lastPlayPosition; otherwise it keeps the current
     * position. A null or failing player is only logged, and the button icon is left unchanged.
     */
    public void play(final boolean isRecover){
        if (getContext() instanceof OriginalActivity) {
            ((OriginalActivity)getContext()).quitParaphrasePlayer();
        }

        try {
            player.start();
            AudioPlayer.getInstance().setPlayerCompleted(false);
            playView.setBackgroundResource(R.drawable.ic_audio_pause);
            if (isRecover) {
                setProgress(lastPlayPosition);
            } else {
                setProgress(-1);
            }
            handler.sendEmptyMessage(UPDATE_PROGRESS);
        }catch(Exception e){
            Logger.e(this,"player.start() is exception with error message : "+e.getMessage());
        }
    }

    public void resume(){
        if(isManualPlaying) {
            play(true);
        }
    }

    public void stop() {
        try {
            // Pauses only when the user has not already paused with the button, and saves the
            // position for a later play(true).
            if (player != null && player.isPlaying() && isManualPlaying) {
                lastPlayPosition = player.getCurrentPosition();
                player.pause();
                playView.setBackgroundResource(R.drawable.ic_audio_play);
                handler.removeMessages(UPDATE_PROGRESS);
            }
        } catch (Exception e) {
            Logger.e(this, "player is playing");
        }
    }

    public void recoverPlay(){
        // Saving 0 makes the next play(true) seek to the start. The player itself is not touched
        // here.
        lastPlayPosition = 0;
        playView.setBackgroundResource(R.drawable.ic_audio_play);
        handler.removeMessages(UPDATE_PROGRESS);
        seekBar.setProgress(0);
    }

    public void manualPauseResume() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    // stop is called while isManualPlaying is still true, because stop does
                    // nothing once that flag is false.
                    stop();
                    isManualPlaying = false;
                } else {
                    play(true);
                    isManualPlaying = true;
                }
            } catch (Exception e) {
                Logger.e(this, "player is playing");

                // When querying the player throws, the host activity is asked to restore it, and
                // manual playback is marked as wanted again.
                if (getContext() instanceof OriginalActivity) {
                    ((OriginalActivity)getContext()).restorePlayer();
                    isManualPlaying = true;
                }
            }
        }
    }

    private void setProgress(int lastPosition) {
        if (player == null || isDragging)
            return;
        try {
            int position;
            // -1 reads the current position; any other value seeks there first. For example, 30000
            // ms of 120000 ms gives progress 250. A duration of zero or less skips the update,
            // which avoids a division by zero.
            if (lastPosition == -1) {
                position = player.getCurrentPosition();
            } else {
                player.seekTo(lastPosition);
                position = lastPosition;
            }

            int duration = player.getDuration();
            if (seekBar != null && duration > 0) {
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
        } catch (Exception e) {
            Logger.e(this, "AudioMediaController setProgress error");
        }
    }
}
