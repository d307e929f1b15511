/*
 * A tap-to-toggle audio player view that plays one AAC target and shows a frame animation and a
 * seconds counter while it plays. setAudio builds a new AACPlayer whose callbacks only set
 * mIsPlaying and post messages to mHandler, so the animation and text changes happen on the
 * handler's thread. While playing, MSG_UPDATE_TIME posts itself again every second and counts
 * mSeconds up to mAudioLength. On stop or error the label goes back to the full length. setAudio
 * must be called before stop(), and before a tap has any effect.
 */
package com.youdao.ydpublish.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.community.R;
import com.youdao.ysdk.media.AACPlayer;
import com.youdao.ysdk.media.AACPlayerCallback;
import com.youdao.ysdk.media.AACPlayerConfig;

/**
 * 语音播放器。<br/>
 * 外部调用者只需要设置定音频路径和音频长度即可完成播放器设置以及播放。<br/>
 * <b>注意：</b>请把控件尺寸设置为WRAP_CONTENT，以正确显示播放图标。
 * 
 */
public class PublishAudioPlayer extends RelativeLayout {
	
	/**
	 * Message codes handled by mHandler; they only need to be distinct.
	 */
	private static final int MSG_UPDATE_TIME = 1;
	
	private static final int MSG_STOP_ANIM = 2;
	
	private static final int MSG_START_ANIM = 3;
	
	private static final int MSG_RESET_TIME = 4;
	
	private ImageView mAudio;
	
	private TextView mTimer;
	
	private AnimationDrawable mAudioAnim;
	
	private AACPlayer mPlayer;
	
	private boolean mIsPlaying = false;
	
	private long mSeconds = 0;
	
	private long mAudioLength = 0;
	
	private IAudioPlayerActionListener mActionListener;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the view, so every
	 * posted message runs there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_TIME:
				// The tick chain ends by itself: once a callback clears mIsPlaying, the next tick
				// posts nothing more.
				if (mIsPlaying) {
					increaseTime();
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
				}
				break;
				
			case MSG_STOP_ANIM:
				mAudioAnim.stop();
				// Going back to frame 0 restores the idle icon instead of leaving it on whatever
				// frame the animation reached.
				mAudioAnim.selectDrawable(0);
				break;
				
			case MSG_START_ANIM:
				mAudioAnim.start();
				break;
			
			case MSG_RESET_TIME:
				// mIsPlaying is already false here, so the label jumps from the running count back
				// to the full length, e.g. from 3" back to 10".
				setAudioLength(mAudioLength);
				break;
			
			default:
				break;
			}
		}
		
	};
	
	private String mAudioTarget;
	
	private boolean mIsOnlineTarget;
	
	public PublishAudioPlayer(Context context) {
		super(context);
		init();
	}

	public PublishAudioPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PublishAudioPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.ic_publish_player_bg);
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_publish_audio_player, this, true);
		mAudio = (ImageView) findViewById(R.id.audio);
		mTimer = (TextView) findViewById(R.id.timer);
		// The cast requires the audio ImageView's drawable to be an AnimationDrawable; the view
		// starts idle on its first frame.
		mAudioAnim = (AnimationDrawable) mAudio.getDrawable();
		mAudioAnim.stop();
		mAudioAnim.selectDrawable(0);
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playOrStop();
			}
		});
	}
	
	/**
	 * mIsPlaying is changed only by the player callbacks, not here, so the toggle follows what the
	 * player last reported.
	 */
	private synchronized void playOrStop() {
		if (mPlayer != null) {
			if (mIsPlaying) {
				mPlayer.stop();
			} else {
				// The count restarts at zero for each play; the first tick shows 1.
				mSeconds = 0;
				mPlayer.start();
			}
		}
	}
	
	/**
	 * 停止播放
	 */
	public synchronized void stop() {
		mPlayer.stop();
	}

	/**
	 * 设置待播放的音频路径
	 */
	public void setAudio(String target, boolean isOnlineTarget) {
		mAudioTarget = target;
		mIsOnlineTarget = isOnlineTarget;
		// Each call replaces mPlayer with a new player for the target; the target and the online
		// flag are also kept for instance-state saving.
		AACPlayerConfig config = new AACPlayerConfig(target, isOnlineTarget);
		config.setPlayerCallback(new AACPlayerCallback() {
			
			@Override
			public void playerStopped(int perf) {
				// The flag is cleared before the messages are posted, so a queued MSG_UPDATE_TIME
				// sees false and ends the tick chain.
				mIsPlaying = false;
				mHandler.sendEmptyMessage(MSG_STOP_ANIM);
				mHandler.sendEmptyMessage(MSG_RESET_TIME);
				IAudioPlayerActionListener l = mActionListener;
				if (l != null) {
					l.onAudioStop();
				}
			}
			
			@Override
			public void playerStarted() {
				mIsPlaying = true;
				mHandler.sendEmptyMessage(MSG_START_ANIM);
				// Removing queued ticks before posting an immediate one keeps a single chain. With
				// length 3 the label shows 1 at once, then 2 and 3 one second apart.
				mHandler.removeMessages(MSG_UPDATE_TIME);
				mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
				IAudioPlayerActionListener l = mActionListener;
				if (l != null) {
					l.onAudioPlay();
				}
			}
			
			// Buffer feedback is ignored.
			@Override
			public void playerPCMFeedBuffer(boolean isPlaying,
					int audioBufferSizeMs, int audioBufferCapacityMs) {
				
			}
			
			@Override
			public void playerException(Throwable t) {
				// An error gets the same UI reset and listener call as a normal stop, and is then
				// logged.
				mIsPlaying = false;
				mHandler.sendEmptyMessage(MSG_STOP_ANIM);
				mHandler.sendEmptyMessage(MSG_RESET_TIME);
				IAudioPlayerActionListener l = mActionListener;
				if (l != null) {
					l.onAudioStop();
				}
				Log.e("PublishAudioPlayer", "error occured while playing audio", t);
			}
		});
		mPlayer = new AACPlayer(config);
	}
	
	private void increaseTime() {
		// The count holds at mAudioLength, so a slow player never shows more than the set length.
		if (mSeconds < mAudioLength) {
			mSeconds += 1;
			updateTime(mSeconds);
		}
	}
	
	private void updateTime(long seconds) {
		// Seconds are shown with a trailing double quote, e.g. 5 becomes 5".
		mTimer.setText(seconds + "\"");
	}
	
	/**
	 * 设置待播放的音频长度，单位是秒
	 */
	public void setAudioLength(long seconds) {
		mAudioLength = seconds;
		// While playing, only the stored length changes; the running count keeps the label.
		if (!mIsPlaying) {
			updateTime(mAudioLength);
		}
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// The superclass state is dropped; only this Bundle is returned, and
		// onRestoreInstanceState reads back exactly these keys.
		super.onSaveInstanceState();
		
		Bundle args = new Bundle();
		args.putLong("seconds", mSeconds);
		args.putLong("audioLength", mAudioLength);
		args.putBoolean("isPlaying", mIsPlaying);
		args.putString("audioTarget", mAudioTarget);
		args.putBoolean("isOnlineTarget", mIsOnlineTarget);
		
		return args;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The Bundle is not the View's own saved-state type, so null is passed up instead of it.
		super.onRestoreInstanceState(null);
		
		if (state != null) {
			Bundle args = (Bundle) state;
			mSeconds = args.getLong("seconds");
			mAudioLength = args.getLong("audioLength");
			// A restored player is newly created and idle, whatever the saved flag says.
			mIsPlaying = false;
			mAudioTarget = args.getString("audioTarget");
			mIsOnlineTarget = args.getBoolean("isOnlineTarget");
			
			// The player is rebuilt for the saved target, and the label shows the full length
			// because mIsPlaying was just forced false. The restored mSeconds is not displayed.
			setAudio(mAudioTarget, mIsOnlineTarget);
			setAudioLength(mAudioLength);
		}
	}

	public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
		mActionListener = l;
	}

}
