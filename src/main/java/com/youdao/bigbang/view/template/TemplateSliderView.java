/*
 * Abstract base for question slides in a QuestionTrainActivity. It keeps one score accumulator per
 * question type, and setScore feeds an evaluation into the accumulator chosen by the item's type.
 * scoreUpgrade then reports that accumulator's final score to MissionUpgradeScore and to the
 * activity and swaps in a fresh one, so a question's scores must be recorded before scoreUpgrade
 * is called. It also offers a GIF-with-audio helper, and subclasses supply restoring, click wiring
 * and playback.
 */
package com.youdao.bigbang.view.template;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.youdao.bigbang.activity.QuestionTrainActivity;
import com.youdao.bigbang.interfaces.MediaCompletionListener;
import com.youdao.bigbang.template.Item;
import com.youdao.bigbang.upgrade.AudioChosQuestion;
import com.youdao.bigbang.upgrade.BaseQuestion;
import com.youdao.bigbang.upgrade.ChosQuestion;
import com.youdao.bigbang.upgrade.EssayQuestion;
import com.youdao.bigbang.upgrade.MissionUpgradeScore;
import com.youdao.bigbang.upgrade.MkstQuestion;
import com.youdao.bigbang.upgrade.RepeQuestion;
import com.youdao.bigbang.upgrade.RepeXQuestion;
import com.youdao.bigbang.upgrade.TalkQuestion;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.ScoreUtil;
import com.youdao.bigbang.view.gif.GifView;
import com.youdao.bigbang.view.imageslider.SliderTypes.BaseSliderView;

public abstract class TemplateSliderView extends BaseSliderView {
	public interface ImageLoadListener {
		void onStart(TemplateSliderView slider);

		void onEnd(boolean result, TemplateSliderView slider);
	}

	// 统计分数升级
	protected ChosQuestion mChosQue = new ChosQuestion();
	protected MkstQuestion mMkstQue = new MkstQuestion();
	protected RepeQuestion mRepeQue = new RepeQuestion();
	protected RepeXQuestion mRepeXQue = new RepeXQuestion();
	protected TalkQuestion mTalkQue = new TalkQuestion();
	protected EssayQuestion mEssayQue = new EssayQuestion();
	protected AudioChosQuestion mAudioChosQue = new AudioChosQuestion();

	private Bundle mBundle;

	protected TemplateSliderView(Context context) {
		super(context);
	}

	/**
	 * Starts the GIF animation and plays the file. When playback completes, the GIF is hidden and
	 * showView, if given and not yet visible, fades in.
	 */
	protected void playGifAudio(final GifView voiceGifView,
			final String filePath, final View showView) {
		voiceGifView.showAnimation();
		AudioPlayer.getInstance().playButton(filePath,
				new MediaCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						super.onCompletion(mp);
						voiceGifView.setVisibility(View.GONE);
						if (showView != null
								&& showView.getVisibility() != View.VISIBLE) {
							showView.setVisibility(View.VISIBLE);
							showView.startAnimation(AnimationUtils
									.loadAnimation(getContext(),
											android.R.anim.fade_in));
						}
					}
				});
	}

	/**
	 * key is the level string and level the status object, as TalkSliderView passes them.
	 * ScoreUtil.convert combines them with the item type into an integer score.
	 */
	protected void setScore(String key, Object level, Item item) {
		Logger.d(this, "setScore level: " + key);
		String type = item.getType();
		int score = ScoreUtil.convert(key, level, type);
		// 统计分数升级
		Logger.d(this, "setScore type: " + type);
		Logger.d(this, "setScore score: " + score);
		// CHOS and AUDIOCHOS branches record nothing, SORT feeds the essay accumulator, and any
		// unlisted type is ignored.
		if ("CHOS".equals(type)) {
		} else if ("REPE".equals(type)) {
			mRepeQue.recordSpeechValuateReturn(score);
		} else if ("MKST".equals(type)) {
			mMkstQue.recordSpeechValuateReturn(score);
		} else if ("TALK".equals(type)) {
			mTalkQue.recordSpeechValuateReturn(score);
		} else if ("REPE-X".equals(type)) {
			mRepeXQue.recordSpeechValuateReturn(score);
		} else if ("SORT".equals(type)) {
			mEssayQue.recordSpeechValuateReturn(score);
		} else if ("AUDIOCHOS".equals(type)) {
		}
	}

	/**
	 * Each type's accumulator is reported under index and then replaced, so its recorded scores
	 * count once. An unlisted type reports nothing.
	 */
	public void scoreUpgrade(int index, Item item, String result) {
		String type = item.getType();
		Logger.d(this, "scoreUpgrade type: " + type + " result: " + result);
		if ("CHOS".equals(type)) {
			addQuestion(index, mChosQue, result);
			mChosQue = new ChosQuestion();
		} else if ("REPE".equals(type)) {
			addQuestion(index, mRepeQue, result);
			mRepeQue = new RepeQuestion();
		} else if ("MKST".equals(type)) {
			addQuestion(index, mMkstQue, result);
			mMkstQue = new MkstQuestion();
		} else if ("TALK".equals(type)) {
			addQuestion(index, mTalkQue, result);
			mTalkQue = new TalkQuestion();
		} else if ("REPE-X".equals(type)) {
			addQuestion(index, mRepeXQue, result);
			mRepeXQue = new RepeXQuestion();
		} else if ("SORT".equals(type)) {
			addQuestion(index, mEssayQue, result);
			mEssayQue = new EssayQuestion();
		} else if ("AUDIOCHOS".equals(type)) {
			addQuestion(index, mAudioChosQue, result);
			mAudioChosQue = new AudioChosQuestion();
		}
	}

	/**
	 * The same final score goes both to the mission-wide tally and to the activity along with the
	 * display result; mContext must be a QuestionTrainActivity.
	 */
	private void addQuestion(int index, BaseQuestion question, String result) {
		MissionUpgradeScore.getInstance().addQuestion(index,
				question.getFinalScore());
		((QuestionTrainActivity) mContext).setTemplateScore(index,
				question.getFinalScore(), result);
	}

	/**
	 * Default does nothing; TalkSliderView overrides it to reset its title.
	 */
	public void quitCurrentPlayer() {
	}

	public abstract void restoreAnswer(int slideIndex);

	public abstract void setSlideClickListener();

	public abstract void playVoice();

	/**
	 * Handles no codes of its own: every message reaches the default branch and then Handler's
	 * base handling.
	 */
	protected Handler lvCompHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
}
