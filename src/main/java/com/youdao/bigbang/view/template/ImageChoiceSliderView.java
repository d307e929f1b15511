/*
 * Builds one quiz page in which a question is heard, and optionally read, and the learner picks
 * one of four pictures. Each of the four SliderLayouts holds three slides: a "wrong" picture, the
 * option's own image, and a "right" picture. A tap on a layout compares its one-based position
 * with the item's answer. A right answer flips to the right slide, scores the item and unlocks the
 * explanation and original-dialogue links. A wrong answer flips to the wrong slide and replays the
 * audio. getView must run before the listener, restore and playback methods, since they use the
 * views it binds.
 */
package com.youdao.bigbang.view.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.QuestionTrainActivity;
import com.youdao.bigbang.interfaces.MediaCompletionListener;
import com.youdao.bigbang.localdict.QueryServerManager;
import com.youdao.bigbang.template.ChoiceItem;
import com.youdao.bigbang.template.ChoiceOption;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.util.ScoreUtil;
import com.youdao.bigbang.util.ScreenSpanableUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.util.ViewUtils;
import com.youdao.bigbang.view.ParaphraseView;
import com.youdao.bigbang.view.gif.GifView;
import com.youdao.bigbang.view.imageslider.Indicators.PagerIndicator;
import com.youdao.bigbang.view.imageslider.SliderLayout;
import com.youdao.bigbang.view.imageslider.SliderTypes.BaseSliderView;
import com.youdao.bigbang.view.imageslider.Tricks.ViewPagerEx;

/**
 * Pages keep their own chosen-state in the fields below, and the hosting QuestionTrainActivity
 * stores the score string per page.
 */
public class ImageChoiceSliderView extends TemplateSliderView {

	private static final String TAG = ImageChoiceSliderView.class
			.getSimpleName();
	/**
	 * All view fields stay null until getView inflates the layout.
	 */
	private ImageView voiceView = null;
	private GifView voiceGifView = null;
	private ChoiceItem choiceItem = null;
	private String mediaResPrefix = null;
	private TextView titleView = null;
	private TextView scoreView = null;
	private RelativeLayout scoreGroup = null;
	private SliderLayout oneSliderLayout = null;
	private SliderLayout twoSliderLayout = null;
	private SliderLayout threeSliderLayout = null;
	private SliderLayout fourSliderLayout = null;
	private TextView optionView = null;
	private ImageView explainIv = null;
	private TextView originalView = null;
	private TextView questionAnswerView = null;
	private ParaphraseView paraphraseView = null;
	private LinearLayout answerGroup = null;
	private LinearLayout optionGroup = null;

	private RelativeLayout mDialogueWindow = null;

	private View convertView = null;
	/**
	 * Makes sure playVoice hides the option group for item id 1 only once per getView.
	 */
	private boolean setGone = false;

	private Typeface mFace = null;

	private ImageView shareBtn = null;
	/**
	 * Holds the last score text. It is set on a right answer or by restoreAnswer, and is passed to
	 * the share screen.
	 */
	private String result = "";

	/**
	 * Receives word-tap messages from the span helpers given this handler in setSpanableTitle and
	 * setSpanableTip. span_index picks a token and span_text holds the tapped text.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int spanPosition;
			Bundle data = msg.getData();
			int spanIndex = data.getInt("span_index");
			String spanText = data.getString("span_text");
			switch (msg.what) {
			// A word in the question title was tapped. The title highlight is set and the tip
			// highlight cleared, the panel turns green, and the word is looked up.
			case ScreenSpanableUtils.MSG_TEXT_WORD:
				String question = choiceItem.getQuestion();
				updateParaphraseQuestion(question, spanIndex);
				paraphraseView.setBackgroundColor(getContext().getResources()
						.getColor(R.color.hint_bg_green));
				String[] questionSplits = StringUtils
						.splitKeepDelimiters(ScreenSpanableUtils
								.formatSplit(question, " "),
								"[^a-z|^A-Z|^']");
				QueryServerManager.queryScreenCaptureWord(
						getContext(), paraphraseView, questionSplits, spanIndex);
				break;
			// The other message code carries span_position, the offset of the tapped text within
			// the evaluation. It is added to the token's inner length when highlighting the tip.
			case 21:
				spanPosition = data.getInt("span_position");
				String[] evaluationSplit = StringUtils.splitKeepDelimiters(
						spanText, "[^a-z|^A-Z|^']");
				updateParaphraseTip(evaluationSplit, spanIndex, spanPosition);
				paraphraseView.setBackgroundColor(getContext().getResources()
						.getColor(R.color.comment_bg_blue));
				QueryServerManager.queryScreenCaptureWord(
						getContext(), paraphraseView, evaluationSplit,
						spanIndex);
				break;
			}
		}
	};

	/**
	 * A tap on the page background or the paraphrase panel hides the whole answer area.
	 */
	private View.OnClickListener groupDismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			answerGroup.setVisibility(View.GONE);
		}
	};

	public ImageChoiceSliderView(Context context, ChoiceItem choiceItem,
			String mediaResPrefix) {
		super(context);

		this.choiceItem = choiceItem;
		this.mediaResPrefix = mediaResPrefix;
	}

	private BaseSliderView addSliderView(final int imageResour,
			String imageUrl) {
		BaseSliderView sliderView = new BaseSliderView(getContext()) {
			@Override
			public View getView() {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				loadImage(imageView);
				return imageView;
			}
		};
		if (!TextUtils.isEmpty(imageUrl)) {
			sliderView.image("file://" + mediaResPrefix + imageUrl);
		} else if (imageResour != -1) {
			sliderView.image(imageResour);
		}
		return sliderView;
	}

	/**
	 * Splits the question with the handler's pattern so that wordPosion indexes the same token
	 * list. The token's inner length is then the highlight start. For example, an inner length of
	 * 4 and a five-character token highlight characters 4 to 9 of the title.
	 */
	public void updateParaphraseQuestion(String question, int wordPosion) {
		answerGroup.setVisibility(View.VISIBLE);
		paraphraseView.setVisibility(View.VISIBLE);
		// The paraphrase panel and the evaluation text share answerGroup, so the evaluation is
		// hidden while a definition is shown.
		questionAnswerView.setVisibility(View.GONE);
		int innerLength;
		String[] westionSplits = StringUtils.splitKeepDelimiters(question,
				"[^a-z|^A-Z|^']");
		innerLength = ScreenSpanableUtils.getInnerLength(westionSplits,
				wordPosion);
		setSpanableTitle(innerLength,
				innerLength + westionSplits[wordPosion].length());
		// A zero-length range clears any earlier highlight on the evaluation text.
		setSpanableTip(0, 0);
	}

	/**
	 * The tip highlight is offset by spanPosition. With spanPosition 10, an inner length of 4 and
	 * a three-character word, it covers 14 to 17. The title highlight is then cleared.
	 */
	public void updateParaphraseTip(String[] evaluationSplit, int wordPosition,
									int spanPosition) {
		paraphraseView.setVisibility(View.VISIBLE);
		int evaluationInnerLength = ScreenSpanableUtils.getInnerLength(evaluationSplit, wordPosition);
		setSpanableTip(spanPosition + evaluationInnerLength,
				spanPosition
						+ evaluationInnerLength
						+ evaluationSplit[wordPosition]
								.length());
		setSpanableTitle(0, 0);
	}

	/**
	 * Redraws the whole question with only start to end highlighted, and wires taps back to
	 * mUIHandler.
	 */
	private void setSpanableTitle(int start, int end) {
		ScreenSpanableUtils.setTextSpan(mUIHandler, titleView,
				choiceItem.getQuestion(), start, end, getContext()
						.getResources().getColor(R.color.hint_bg_green),
				Color.WHITE);
	}

	private void setSpanableTip(int start, int end) {
		ScreenSpanableUtils.setTipSpan(mUIHandler, questionAnswerView,
				choiceItem.getEvaluation(), start, end, getContext()
						.getResources().getColor(R.color.hint_bg_green),
				Color.WHITE, 1);
	}

	/**
	 * Dereferences views bound in getView, so it must be called after getView.
	 */
	@Override
	public void setSlideClickListener() {
		setListeners(oneSliderLayout, 0);
		setListeners(twoSliderLayout, 1);
		setListeners(threeSliderLayout, 2);
		setListeners(fourSliderLayout, 3);

		titleView.setEnabled(true);

		// Lets taps outside the choices close the answer area again.
		convertView.setOnClickListener(groupDismissListener);
		paraphraseView.setOnClickListener(groupDismissListener);
	}

	/**
	 * Simulates a tap on the voice button, so playback follows that button's listener. The id 1
	 * item also hides its option group on the first call after getView.
	 */
	@Override
	public void playVoice() {
		if (choiceItem.getId() == 1 && !setGone) {
			optionGroup.setVisibility(View.GONE);
			setGone = true;
		}
		voiceView.performClick();
	}

	/**
	 * Skipped when getView has not run, because scoreGroup is still null then. Otherwise it shows
	 * the stored score, if any, resets every choice to its option image and turns off clicks and
	 * highlights. It also grays the explain and original controls so the page reads as already
	 * answered.
	 */
	@Override
	public void restoreAnswer(int position) {
		if (scoreGroup != null) {
			result = ((QuestionTrainActivity) getContext())
					.getTemplateResult(position);
			if (!TextUtils.isEmpty(result)) {
				scoreGroup.setVisibility(View.VISIBLE);
				scoreView.setText(result);
			}

			disableSliderListener(oneSliderLayout);
			disableSliderListener(twoSliderLayout);
			disableSliderListener(threeSliderLayout);
			disableSliderListener(fourSliderLayout);
			titleView.setEnabled(false);
			convertView.setClickable(false);
			paraphraseView.setClickable(false);
			optionGroup.setVisibility(View.GONE);
			answerGroup.setVisibility(View.GONE);
			questionAnswerView.setVisibility(View.GONE);
			explainIv.setImageResource(R.drawable.explain_gray_selector);
			originalView.setTextColor(getContext().getResources().getColor(
					R.color.text_bg_gray));
		}
	}

	private void disableSliderListener(SliderLayout sliderLayout) {
		// Slide 1 is the option's own image, between the wrong slide (0) and the right slide (2).
		sliderLayout.setCurrentItem(1);
		sliderLayout.setClickable(false);
	}

	/**
	 * The answer is stored as a string of the one-based option number. Layout index 2 matches only
	 * when getAnswer() equals "3".
	 */
	private void setListeners(final SliderLayout sliderLayout, final int choice) {
		sliderLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (choiceItem.getAnswer().equals(choice + 1 + "")) {
					// 选择正确
					optionView.setVisibility(View.VISIBLE);
					optionGroup.setVisibility(View.VISIBLE);
					optionView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
					// Flips to the right picture. Unlike the wrong slide, it is never sent back by
					// the page-change listener.
					sliderLayout.setCurrentItem(2);
					mChosQue.chooseRight();
					int score = mChosQue.getFinalScore();
					Logger.d(mContext, String.valueOf(score));
					// The score grows with the final score, for example a final score of 3 passes
					// 4 + 3 * 2 = 10 to the converter. The text is shown and sent to scoreUpgrade
					// with the activity's current page.
					result = ScoreUtil.getInfoFlowScoreAsScore(
							4 + (mChosQue
									.getFinalScore() * 2)).toString();
					scoreGroup.setVisibility(View.VISIBLE);
					scoreView.setText(result);
					scoreUpgrade(
							((QuestionTrainActivity) mContext)
									.getCurrentItem(), choiceItem, result);
					// The explanation only becomes active when the item has an evaluation text.
					// Its button then reopens the evaluation and the next-page option.
					if (!StringUtils.isEmpty(choiceItem.getEvaluation())) {
						setSpanableTip(0, 0);
						answerGroup.setVisibility(View.VISIBLE);
						paraphraseView.setVisibility(View.GONE);
						questionAnswerView.setVisibility(View.VISIBLE);
						explainIv
								.setImageResource(R.drawable.explain_green_selector);
						explainIv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								answerGroup.setVisibility(View.VISIBLE);
								paraphraseView.setVisibility(View.GONE);
								questionAnswerView
										.setVisibility(View.VISIBLE);
								optionView.setVisibility(View.VISIBLE);
								optionGroup
										.setVisibility(View.VISIBLE);
								setSpanableTip(0, 0);
							}
						});
					}
					// The original-dialogue link only turns green and gets a listener when the
					// item has dialogue text.
					if (!StringUtils.isEmpty(choiceItem.getDialogue())) {
						originalView.setTextColor(getContext()
								.getResources().getColor(
										R.color.text_bg_green));
						originalView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										voiceGifView.setVisibility(View.GONE);
										AudioPlayer.getInstance().quit();
										// Once the learner has checked the box in the ask window,
										// the preference is true and later taps open the dialogue
										// screen directly.
										if (PreferenceUtil
												.getBoolean(
														"dialog_dialogue_tip",
														false)) {
											ActivityUtils
													.startOriginalActivity(
															getContext(),
															mediaResPrefix
																	+ choiceItem
																			.getAudio(),
															choiceItem
																	.getDialogue());
										} else {
											popAskWindow();
										}
									}
								});
					}
					// Stops the question animation and plays the right-answer sound with no
					// completion callback.
					voiceGifView.setVisibility(View.GONE);
					AudioPlayer.getInstance().playRawMedia(getContext(),
							R.raw.right, null);
				} else {
					// 选择错误
					mChosQue.chooseWrong();
					// Shows the wrong picture; the page-change listener in initSlideLayout returns
					// it to the option image once it settles.
					sliderLayout.setCurrentItem(0);
					answerGroup.setVisibility(View.GONE);
					paraphraseView.quitCurrentPlayer();
					playGifAudio(voiceGifView, mediaResPrefix
							+ choiceItem.getAudio(), null);
					// After the wrong sound finishes, playVoice plays the question audio again
					// through the voice button.
					AudioPlayer.getInstance().playRawMedia(getContext(),
							R.raw.wrong, new MediaCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									super.onCompletion(mp);
									playVoice();
								}
							});
				}
			}
		});
	}

	/**
	 * imageResult indexes choiceItem.getOptions(), whose elements are cast to ChoiceOption. Paging
	 * is turned off, so the learner cannot swipe and only code changes slides.
	 */
	private void initSlideLayout(final SliderLayout sliderLayout,
							int imageResult) {
		sliderLayout.addSlider(addSliderView(R.drawable.pic_wrong, null));
		sliderLayout.addSlider(addSliderView(-1, ((ChoiceOption) choiceItem.getOptions().get(
				imageResult)).getImage()));
		sliderLayout.addSlider(addSliderView(R.drawable.pic_right, null));
		sliderLayout.setPresetTransformer(SliderLayout.Transformer.FlipHorizontal);
		// An offscreen limit of 1 keeps the neighbours of the middle slide built, so both flips
		// can show at once.
		sliderLayout.setOffscreenPageLimit(1);
		sliderLayout.setCurrentItem(1);
		sliderLayout.setPageEnabled(false);
		sliderLayout.stopAutoCycle();
		sliderLayout
				.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
		sliderLayout
				.setOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
											float positionOffset, int positionOffsetPixels) {
						// Fires when page 0 reports a scroll at rest with zero offset, which is
						// when the wrong picture has fully appeared. It sends the layout back to
						// the option image.
						if (position == 0 && positionOffset == 0
								&& positionOffsetPixels == 0) {
							sliderLayout.setCurrentItem(1);
						}
					}

					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	/**
	 * Sets the playing animation to 42dp square. Any exception is only logged, which leaves the
	 * gif unset but lets the page continue.
	 */
	private void initGifView(GifView gifView) {
		try {
			gifView.setGifImageType(GifView.GifImageType.COVER);
			gifView.setShowDimension(
					DisplayUtils.dip2px(mContext, 42.0F),
					DisplayUtils.dip2px(mContext, 42.0F));
			gifView.setGifImage(R.drawable.playing);
		} catch (Exception e) {
			Logger.e(TAG, "class ImageChoiceSliderView initGifView error");
		}
	}

	/**
	 * Only hides the playing animation.
	 */
	@Override
	public void quitCurrentPlayer() {
		voiceGifView.setVisibility(View.GONE);
	}

	/**
	 * Adds a dialogue prompt on top of the activity window; getContext() must be an Activity or
	 * the cast fails. "Known" opens the dialogue screen, "back" only closes the prompt, and the
	 * box toggles the "dialog_dialogue_tip" preference.
	 */
	private void popAskWindow() {
		mDialogueWindow = new RelativeLayout(getContext());
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.enter_view_dialogue_window, mDialogueWindow,
				true);
		ViewUtils.addViewInWindowTop((Activity) getContext(), mDialogueWindow);
		mDialogueWindow.setVisibility(View.VISIBLE);
		mDialogueWindow.startAnimation(AnimationUtils.loadAnimation(
				getContext(), android.R.anim.fade_in));

		mDialogueWindow.findViewById(R.id.tv_known).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityUtils.startOriginalActivity(getContext(),
								mediaResPrefix + choiceItem.getAudio(),
								choiceItem.getDialogue());
						dismissPopWindow();
					}
				});
		mDialogueWindow.findViewById(R.id.tv_back_listen).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissPopWindow();
					}
				});
		mDialogueWindow.findViewById(R.id.im_dialog_box).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The box flips the stored preference, shows the checked drawable when it
						// turns on and clears the image when it turns off.
						if (PreferenceUtil.getBoolean(
								"dialog_dialogue_tip", false)) {
							PreferenceUtil.putBoolean(
									"dialog_dialogue_tip", false);
							((ImageView) v).setImageBitmap(null);
						} else {
							PreferenceUtil.putBoolean(
									"dialog_dialogue_tip", true);
							((ImageView) v)
									.setImageResource(R.drawable.ic_dialog_box_checked);
						}
					}
				});
	}

	/**
	 * Returns true only if a visible prompt was faded out, hidden and removed from the decor view.
	 * Otherwise nothing changes and it returns false.
	 */
	private boolean dismissPopWindow() {
		boolean isDismiss = false;
		if (mDialogueWindow != null
				&& mDialogueWindow.getVisibility() == View.VISIBLE) {
			mDialogueWindow.startAnimation(AnimationUtils.loadAnimation(
					getContext(), android.R.anim.fade_out));
			mDialogueWindow.setVisibility(View.GONE);
			final View vg = ((Activity) getContext())
					.getWindow().getDecorView();
			if (vg instanceof ViewGroup) {
				((ViewGroup) vg).removeView(mDialogueWindow);
			}
			isDismiss = true;
		}
		return isDismiss;
	}

	/**
	 * Inflates a new layout on every call and rebinds every view field, so earlier views are
	 * dropped. The four choices are only filled when the item has exactly four options.
	 */
	@Override
	public View getView() {
		convertView = LayoutInflater.from(getContext()).inflate(
				R.layout.adapter_image_choice, null);
		// The evaluation text is drawn with a font loaded from the app's assets.
		mFace = Typeface.createFromAsset(getContext().getAssets(),
				"font/segoeui.ttf");
		voiceView = (ImageView) convertView.findViewById(R.id.im_voice);
		voiceGifView = (GifView) convertView.findViewById(R.id.gif_voice);
		scoreView = (TextView) convertView.findViewById(R.id.tv_score);
		scoreGroup = (RelativeLayout) convertView
				.findViewById(R.id.score_group);
		optionView = (TextView) convertView.findViewById(R.id.tv_options);
		optionGroup = (LinearLayout) convertView
				.findViewById(R.id.layout_option);
		titleView = (TextView) convertView.findViewById(R.id.tv_title);
		oneSliderLayout = (SliderLayout) convertView
				.findViewById(R.id.slider_choice_one);
		twoSliderLayout = (SliderLayout) convertView
				.findViewById(R.id.slider_choice_two);
		threeSliderLayout = (SliderLayout) convertView
				.findViewById(R.id.slider_choice_three);
		fourSliderLayout = (SliderLayout) convertView
				.findViewById(R.id.slider_choice_four);
		explainIv = (ImageView) convertView.findViewById(R.id.iv_explain);
		originalView = (TextView) convertView
				.findViewById(R.id.tv_original_page);
		answerGroup = (LinearLayout) convertView
				.findViewById(R.id.answer_group);
		paraphraseView = (ParaphraseView) convertView
				.findViewById(R.id.view_paraphrase);
		questionAnswerView = (TextView) convertView
				.findViewById(R.id.tv_question_answer);
		questionAnswerView.setTypeface(mFace);
		shareBtn = (ImageView) convertView.findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sharing needs a network connection. Offline, only a toast is shown.
				if (NetWorkUtils
						.isNetworkAvailable(getContext())) {
					ActivityUtils.startSharePreviewContent(mContext, choiceItem, mediaResPrefix, result);
				} else {
					Toaster.toast(getContext(), mContext.getString(R.string.main_net_offline));
				}
			}
		});

		// Resets the one-time hiding done by playVoice, and hides the next-page option on items
		// other than id 1 until a right answer shows it.
		setGone = false;
		if (choiceItem.getId() != 1) {
			optionGroup.setVisibility(View.GONE);
		}
		// Draws the question with no highlight and hooks its word taps to mUIHandler.
		setSpanableTitle(0, 0);
		initGifView(voiceGifView);
		if (choiceItem.getOptions().size() == 4) {
			initSlideLayout(oneSliderLayout, 0);
			initSlideLayout(twoSliderLayout, 1);
			initSlideLayout(threeSliderLayout, 2);
			initSlideLayout(fourSliderLayout, 3);
		}
		// Stops any definition audio in the paraphrase panel before playing the question audio
		// with the animation.
		voiceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voiceGifView.setVisibility(View.VISIBLE);
				if (voiceGifView != null) {
					paraphraseView.quitCurrentPlayer();
					playGifAudio(voiceGifView, mediaResPrefix
							+ choiceItem.getAudio(), null);
				}
			}
		});
		// Moves the host activity to its next page; the context must be a QuestionTrainActivity.
		optionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				optionGroup.setVisibility(View.GONE);
				((QuestionTrainActivity) getContext()).showNextPage();
			}
		});
		return convertView;
	}

	/**
	 * The null checks let this run before getView. Afterwards it empties each layout of its three
	 * slides.
	 */
	public void clearAllSlides() {
		if (oneSliderLayout != null) {
			oneSliderLayout.removeAllSliders();
		}
		if (twoSliderLayout != null) {
			twoSliderLayout.removeAllSliders();
		}
		if (threeSliderLayout != null) {
			threeSliderLayout.removeAllSliders();
		}
		if (fourSliderLayout != null) {
			fourSliderLayout.removeAllSliders();
		}
	}
}
