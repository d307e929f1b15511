/*
 * Shows one dictionary entry (word, translations and a pronunciation button) and plays the word's
 * sound when the button is tapped. ParaphraseView creates each item, sets its interrupt flag and
 * parent, then fills it with updateContent or setNoResult. A tap passes the busy and network
 * checks, stops the hosting activity's player and every sibling item's player, then starts
 * playback from an AsyncTask. A separate watchdog thread waits on that task and resets the button
 * on timeout. The isPlaying flag is shared by the click guard, the completion callback, the
 * watchdog and restoreSoundPalyer.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.OriginalActivity;
import com.youdao.bigbang.activity.QuestionTrainActivity;
import com.youdao.bigbang.annotation.Injector;
import com.youdao.bigbang.annotation.ViewId;
import com.youdao.bigbang.interfaces.MediaCompletionListener;
import com.youdao.bigbang.localdict.model.DictResponse;
import com.youdao.bigbang.localdict.model.YDLocalDictEntity;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.Toaster;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 释义展现View
 */
public class ParaphraseItemView extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Bound by Injector.inject in init from the inflated layout, so these are null until init has
	 * run.
	 */
	@ViewId(R.id.im_pronunciation)
	private ImageView pronunciationView = null;
	@ViewId(R.id.tv_word)
	private TextView wordView = null;
	@ViewId(R.id.tv_paraphrase)
	private TextView paraphraseView = null;
	private ParaphraseView parentView = null;

	private LayoutInflater inflater = null;
	private Typeface typeface = null;
	/**
	 * Set true in onPreExecute and cleared by the completion callback, the watchdog timeout or
	 * restoreSoundPalyer; while it is true, a tap only shows a toast.
	 */
	private boolean isPlaying = false;
	/**
	 * When false, a tap is ignored while the shared AudioPlayer is already playing something.
	 */
	private boolean interruptAudio = true;
	
	private Context mContext = null;
	
	/**
	 * Created on the thread that builds the view, so the watchdog can post its UI reset back to
	 * that thread.
	 */
	private Handler handler = new Handler();

	public ParaphraseItemView(final Context context) {
		super(context);
		init(context);
	}

	public ParaphraseItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The layout must be inflated before injection so the ids exist, and the listener can only be
	 * set after injection has filled pronunciationView.
	 */
	private void init(final Context context) {
		mContext=context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_paraphrase_item, this, true);
		Injector.inject(this, this);
		typeface = Typeface.createFromAsset(context.getAssets(),
				"font/segoeui.ttf");
		pronunciationView.setOnClickListener(this);
	}

	/**
	 * A null response or a null result leaves the view unchanged. The result is cast to
	 * YDLocalDictEntity, so any other type throws. The button is made visible again because
	 * setNoResult may have hidden it.
	 */
	public void updateContent(final DictResponse response) {
		if (response != null && response.result != null) {
			final YDLocalDictEntity entry = (YDLocalDictEntity) response.result;
			wordView.setText(response.query);
			pronunciationView.setVisibility(VISIBLE);
			paraphraseView.setTypeface(typeface);
			paraphraseView.setText(entry.getTranslations());
		}
	}
	public void setNoResult(String query){
		wordView.setText(query);
		// Hiding the button means a word with no result can never be played.
		pronunciationView.setVisibility(GONE);
		paraphraseView.setText(R.string.no_result);
	}
	/**
	 * Called by ParaphraseView.quitCurrentPlayer on every item; it only resets this item's flag
	 * and icon and does not touch AudioPlayer.
	 */
	public void restoreSoundPalyer(){
		isPlaying=false;
		pronunciationView.setImageResource(R.drawable.sound_icon_6);
	}
	public void setParentView(final ParaphraseView parentView) {
		this.parentView = parentView;
	}

	public void setInterruptAudio(boolean interruptAudio) {
		this.interruptAudio = interruptAudio;
	}

	@Override
	public void onClick(final View v) {
		if(isPlaying){
			Toaster.toast(getContext(), R.string.voice_loading);
			return;
		}
		// Being offline aborts the tap, while a slow network only warns and then carries on.
		if (!NetWorkUtils.isNetworkAvailable(getContext())) {
			Toaster.toast(getContext(), R.string.main_net_offline);
			return;
		} else if (!NetWorkUtils.isFastNet(getContext())) {
			Toaster.toast(getContext(), R.string.net_too_slow);
		}
		if (!interruptAudio && AudioPlayer.getInstance().isPlaying()) {
			return;
		}
		// The only registered listener is on pronunciationView, so v is that image.
		final ImageView imageView=(ImageView)v;
		if(getContext() instanceof QuestionTrainActivity){
			((QuestionTrainActivity)getContext()).quitCurrentPlayer();
		}else if (getContext() instanceof OriginalActivity) {
			((OriginalActivity)getContext()).quitCurrentPlayer();
		}
		if (parentView != null) {
			parentView.quitCurrentPlayer();
		}
		// onPreExecute runs on the UI thread; the cast on the next lines needs sound_playing to be
		// an animation drawable.
		final AsyncTask<Void, Void, Void> task=new AsyncTask<Void, Void, Void>(){
			protected void onPreExecute() {
				super.onPreExecute();
				isPlaying=true;
				Toaster.toast(getContext(), R.string.voice_loading);
				imageView.setImageResource(R.drawable.sound_playing);
				final AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
				frameAnimation.start();
			};
			@Override
			protected Void doInBackground(Void... params) {
				// The word is read from wordView, which updateContent or setNoResult filled. On
				// completion the flag and icon are reset and the shared player is quit.
				AudioPlayer.getInstance().playDictVoice(wordView.getText().toString(), "2",new MediaCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						super.onCompletion(mp);
						isPlaying=false;
						imageView.setImageResource(R.drawable.sound_icon_6);
						AudioPlayer.getInstance().quit();
					}
				});
				return null;
			}
		};
		task.execute();
		// Watchdog: reset the player if the voice is not loaded in time
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(task!=null){
						// Blocks this thread for up to 12000 ms; if doInBackground returns sooner,
						// nothing else happens.
						task.get(12000, TimeUnit.MILLISECONDS);
					}
				} catch (TimeoutException e) {
					Logger.d(this, "player timeout!");
					if(handler!=null){
						// The UI reset is posted to the handler because this code runs on the
						// watchdog thread.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Toaster.toast(mContext, "获取网络发音超时");
								isPlaying=false;
								imageView.setImageResource(R.drawable.sound_icon_6);
								AudioPlayer.getInstance().quit();
							}
						});
					}
				} catch (Exception e) {
					// Interruption or a failure inside the task is only printed.
					e.printStackTrace();
				} 
				
			}
		});
		t.start();
		
	}
}
