/*
 * A press-and-hold voice recorder panel. Pressing the record image starts an AudioRecorder that
 * writes to a file, and a single-thread scheduler that each second stores the elapsed length and
 * posts UPDATE or STOP to mHandler. Releasing the press, or dragging outside the image, stops
 * recording after 250 ms. A take of at least one second swaps the recorder group for an embedded
 * PublishAudioPlayer on the same file; a shorter take deletes the file. mRecordLengthInMillis is
 * shared between the scheduler thread and the handler through the synchronized getter and setter.
 */
package com.youdao.ydpublish.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.community.R;
import com.youdao.ysdk.YSDK;
import com.youdao.ysdk.audiorecord.AudioPathUtil;
import com.youdao.ysdk.audiorecord.AudioRecord;
import com.youdao.ysdk.audiorecord.AudioRecorder;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PublishAudioRecorder extends FrameLayout implements View.OnTouchListener, View.OnClickListener {
	/**
	 * Handler codes: UPDATE redraws the counter, and STOP also ends recording when the time cap is
	 * reached.
	 */
	protected static final int STOP = 0;
	protected static final int UPDATE = 1;

	private static final int UPDATE_VIEW_TIME_INTERVAL = 1000;

	private TextView mRecordTimeView;

	private long mStartRecordTime = 0;

	private ProgressBar mRecordProgressBar;

	private boolean mIsRecording = false;

	private File mVoiceFile;

	/**
	 * Length written by the scheduler thread in whole seconds as milliseconds, not measured time.
	 */
	private long mRecordLengthInMillis;

	/**
	 * The scheduler posts STOP at this cap, and the progress bar's maximum is this value in
	 * seconds.
	 */
	private long mMaxRecordTimeMillis = DEFAULT_MAX_RECORD_MILLIS;

	private AudioRecorder mAudioRecorder;

	private IAudioRecorderActionListener mActionListener;

	private RelativeLayout mPlayerViewGroup;

	private RelativeLayout mRecorderViewGroup;

	private PublishAudioPlayer mAudioPlayer;

	private IMarkerListener mAudioMarkerListener;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				// Both cases redraw with the rounded seconds; STOP then ends recording as if the
				// press had been released.
				updateView(millisToSeconds(getRecordLengthInMillis()));
				break;

			case STOP:
				updateView(millisToSeconds(getRecordLengthInMillis()));
				stopAudioRecord();
				break;

			}
		}

	};
	private View voiceHeightView;
	private ScaleAnimation animation;

	// 两分钟
	private static final long DEFAULT_MAX_RECORD_MILLIS = 120 * 1000;

	private static final int MIN_RECORD_SECONDS = 1;

	public PublishAudioRecorder(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init();
	}

	public PublishAudioRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PublishAudioRecorder(Context context) {
		super(context);
		init();
	}

	/**
	 * One worker thread runs the per-second tick. It is shut down on detach and replaced on
	 * reattach.
	 */
	ScheduledExecutorService scheduled = Executors.newScheduledThreadPool(1);

	ScheduledFuture<?> future = null;

	/**
	 * Tick n, where the first comes one second after the call, stores n*1000 ms. With the 120000
	 * default, ticks 1 to 119 post UPDATE and tick 120 posts STOP. future holds only the latest
	 * task.
	 */
	public void schedule() {
		final AtomicInteger count = new AtomicInteger(1);
		future = scheduled.scheduleAtFixedRate(new Runnable() {
			public void run() {
				int num = count.getAndIncrement();
				setRecordLengthInMillis(num * 1000);
				// The automatic stop comes once the recorded length reaches
				// mMaxRecordTimeMillis.
				if (num * 1000L >= mMaxRecordTimeMillis) {
					mHandler.sendEmptyMessage(STOP);
				} else {
					mHandler.sendEmptyMessage(UPDATE);
				}
			}
		}, 1000, 1000, TimeUnit.MILLISECONDS);

	}

	public synchronized long getRecordLengthInMillis() {
		return mRecordLengthInMillis;
	}

	private synchronized void setRecordLengthInMillis(long recordLengthInMillis) {
		this.mRecordLengthInMillis = recordLengthInMillis;
	}

	public void cancel() {
		// cancel(false) lets a tick already running finish but stops later ones; when nothing was
		// scheduled it does nothing.
		if (future != null) {
			future.cancel(false);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A shut-down executor rejects new tasks, so a view that is reattached after a detach
		// needs a new one.
		if (scheduled.isShutdown()) {
			scheduled = Executors.newScheduledThreadPool(1);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		cancel();
		// shutdownNow also interrupts a tick that is in progress.
		scheduled.shutdownNow();
		super.onDetachedFromWindow();
	}

	private void init() {
		Drawable bg = getBackground();
		if (bg == null) {
			// Opaque white is used only when no background came from XML or a style.
			setBackgroundColor(0xffffffff);
		}
		LayoutInflater.from(getContext()).inflate(R.layout.view_publish_record, PublishAudioRecorder.this, true);
		mRecordProgressBar = (ProgressBar) findViewById(R.id.pbar_record);
		mRecordProgressBar.setProgress(0);
		// The cast applies before the division, so the division is in int: 120000 gives a maximum
		// of 120, matching the seconds passed to setProgress.
		mRecordProgressBar.setMax((int) mMaxRecordTimeMillis / 1000);
		mRecordTimeView = (TextView) findViewById(R.id.tv_record_time);
		voiceHeightView = findViewById(R.id.view_voice_height);

		mRecorderViewGroup = (RelativeLayout) findViewById(R.id.lv_voice_record);
		mPlayerViewGroup = (RelativeLayout) findViewById(R.id.lv_voice_result);
		mAudioPlayer = (PublishAudioPlayer) findViewById(R.id.audio_player);

		findViewById(R.id.im_record).setOnTouchListener(PublishAudioRecorder.this);
		findViewById(R.id.im_close_voice).setOnClickListener(this);

		// The x scale stays at 1 and the y scale goes from 4 to 1 over one second, reversing
		// without end, so the view pulses in height while recording.
		animation = new ScaleAnimation(1, 1, 4, 1);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());

		// YSDK is initialized with the context before AudioPathUtil supplies the output path.
		YSDK.init(getContext());
		initAudioRecorder(new File(AudioPathUtil.getPath()));
		updateView(0);
	}

	private void initAudioRecorder(File voice) {
		mVoiceFile = voice;

		// The player and the new recorder point at the same file, so the player replays the last
		// recording.
		mAudioPlayer.setAudio(mVoiceFile.getAbsolutePath(), false);
		AudioRecorder.Builder builder = new AudioRecorder.Builder(mVoiceFile.getAbsolutePath());
		builder.setOnInfoListener(new AudioRecord.OnInfoListener() {

			@Override
			public void onInfo(int what, int extra) {
				Log.e("recorder", what + "");
			}
		});
		// The recorder's own limit is fixed at 120000 ms here and does not follow
		// mMaxRecordTimeMillis.
		builder.setMaxTime(120 * 1000);
		mAudioRecorder = builder.create();
	}

	/**
	 * 设置语音标记，请在{@link IMarkerListener#show()}和{@link IMarkerListener#dismiss()}
	 * 里面更新UI
	 */
	public void setAudioMarkerListener(IMarkerListener markerListener) {
		mAudioMarkerListener = markerListener;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// DOWN starts recording, UP or leaving the bounds stops it after 250 ms, and CANCEL
		// discards it. Returning true keeps later events of the gesture coming to this listener.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startAudioRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			// Coordinates are relative to the touched view. Every MOVE outside posts another
			// delayed stop; after the first, stopAudioRecord returns early because mIsRecording is
			// false.
			if (event.getX() < 0 || event.getX() > v.getWidth() || event.getY() < 0 || event.getY() > v.getHeight()) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						cancel();
						stopAudioRecord();
					}
				}, 250);
			}
			break;
		case MotionEvent.ACTION_UP:
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					cancel();
					stopAudioRecord();
				}
			}, 250);
			break;
		case MotionEvent.ACTION_CANCEL:
			clean();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The listener is told before clean() stops playback, hides the player and deletes the
		// file.
		if (id == R.id.im_close_voice) {
			IAudioRecorderActionListener listener = mActionListener;
			if (listener != null) {
				listener.onAudioDelete();
			}
			clean();
		}
	}

	/**
	 * 设置最长录音时间，默认是两分钟。
	 * 
	 * @param durationMillis 最长录音时间，单位是毫秒。
	 */
	public void setMaxRecordTime(long durationMillis) {
		mMaxRecordTimeMillis = durationMillis;
		// The progress bar is rescaled too, e.g. 60000 ms gives a maximum of 60. This changes only
		// the scheduler's STOP point.
		mRecordProgressBar.setMax((int) mMaxRecordTimeMillis / 1000);
	}

	/**
	 * 开始录音
	 */
	private void startAudioRecord() {
		// Clearing first stops any playback and deletes the previous file, so each press starts
		// from zero.
		clean();
		voiceHeightView.startAnimation(animation);
		try {
			mAudioRecorder.start();
			IAudioRecorderActionListener l = mActionListener;
			if (l != null) {
				l.onRecordStart();
			}
			// mIsRecording is set only after start() succeeds. On failure the animation is
			// cancelled and no ticks are scheduled, so a later stop does nothing.
			mIsRecording = true;
			schedule();
		} catch (Exception e) {
			animation.cancel();
			Log.e("PublishAudioRecorder", "Exception occured while starting to record", e);
		}
	}

	/**
	 * 结束录音
	 */
	private void stopAudioRecord() {
		// This guard turns repeat calls from UP, MOVE, STOP and clean into no-ops after the first.
		if (mIsRecording) {
			cancel();
			animation.cancel();
			mAudioRecorder.stop();
			IAudioRecorderActionListener l = mActionListener;
			if (l != null) {
				l.onRecordStop();
			}
			mIsRecording = false;
			// The length comes from the tick count. A release at 1.8 s, after one tick, gives 1000
			// ms and so 1 s; a release before the first tick gives 0, which is too short.
			int seconds = millisToSeconds(getRecordLengthInMillis());
			setResult(seconds, true);
		}
	}

	private void setResult(int seconds, boolean showToastIfResultInvalid) {
		// At least MIN_RECORD_SECONDS shows the player. Restoring passes false so no toast
		// appears.
		if (seconds >= MIN_RECORD_SECONDS) {
			// 录音成功，展示结果
			updateView(seconds);
			showPlayer(seconds);
		} else {
			// 录音失败，毁尸灭迹
			updateView(0);
			hidePlayer();
			if (mVoiceFile != null) {
				mVoiceFile.delete();
			}
			if (showToastIfResultInvalid) {
				Toast.makeText(getContext(), R.string.publish_record_too_short, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 清除录音，这个操作不会触发{@link IAudioRecorderActionListener#onAudioDelete()}
	 */
	public void clean() {
		// A recording in progress is stopped and passed through setResult first, then the lines
		// below wipe it.
		stopAudioRecord();
		mAudioPlayer.stop();
		setRecordLengthInMillis(0);
		updateView(0);

		hidePlayer();

		// The file is deleted even after a valid recording.
		if (mVoiceFile != null) {
			mVoiceFile.delete();
		}

	}

	private void showPlayer(long audioLengthInSecond) {
		mAudioPlayer.setAudioLength(audioLengthInSecond);
		mRecorderViewGroup.setVisibility(View.GONE);
		mPlayerViewGroup.setVisibility(View.VISIBLE);
		if (mAudioMarkerListener != null) {
			mAudioMarkerListener.show();
		}
	}

	private void hidePlayer() {
		mRecorderViewGroup.setVisibility(View.VISIBLE);
		mPlayerViewGroup.setVisibility(View.GONE);
		if (mAudioMarkerListener != null) {
			mAudioMarkerListener.dismiss();
		}
	}

	private void updateView(int time) {
		// For example, 12 shows 12" and sets progress 12 against the maximum in seconds.
		mRecordTimeView.setText(String.format("%s\"", time));
		mRecordProgressBar.setProgress(time);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// As in the player, the Bundle replaces the superclass state.
		super.onSaveInstanceState();

		Bundle args = new Bundle();
		args.putString("voiceFile", mVoiceFile.getAbsolutePath());
		args.putLong("startRecordTime", mStartRecordTime);
		args.putLong("recordLengthInMillis", mRecordLengthInMillis);
		args.putLong("maxRecordTimeMillis", mMaxRecordTimeMillis);

		return args;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(null);

		if (state != null) {
			Bundle args = (Bundle) state;
			File voice = new File(args.getString("voiceFile"));
			mStartRecordTime = args.getLong("startRecordTime");
			mRecordLengthInMillis = args.getLong("recordLengthInMillis");
			mMaxRecordTimeMillis = args.getLong("maxRecordTimeMillis");

			// A missing or unreadable file zeroes the length, so setResult shows the recorder
			// again. Otherwise the recorder and player are rebuilt on the restored file.
			if (voice.exists() && voice.canRead()) {
				initAudioRecorder(voice);
			} else {
				mRecordLengthInMillis = 0;
			}
			setResult(millisToSeconds(mRecordLengthInMillis), false);
		}
	}

	private int millisToSeconds(long millis) {
		// Rounds half up, e.g. 1499 ms gives 1 and 1500 ms gives 2. Tick values are always whole
		// thousands.
		return (int) Math.round(millis / 1000.0);
	}

	/**
	 * @return File 录音文件，如果不存在或不可读将返回null
	 */
	public File getAudio() {
		// Null when the file has been deleted, for example after clean() or after a take that was
		// too short.
		if (mVoiceFile.exists() && mVoiceFile.canRead()) {
			return mVoiceFile;
		}
		return null;
	}

	public void setAudioRecorderActionListener(IAudioRecorderActionListener listener) {
		mActionListener = listener;
	}

	public void setAudioPlayerActionListener(IAudioPlayerActionListener listener) {
		mAudioPlayer.setAudioPlayerActionListener(listener);
	}

	public void stopVoicePlaying() {
		mAudioPlayer.stop();
	}
}
