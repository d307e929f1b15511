/*
 * Builds and drives one slide of a sentence-repeating exercise: the question text, an optional
 * hint, a play button for the reference audio, a volume bar and a recording control. getView must
 * run first, because it assigns the view fields every other method uses. Events from
 * ScreenSpanableUtils, the record view and the answer view come back as messages on mUIHandler.
 * Those messages switch the title spinner, start recording, show evaluation results (red error
 * marks, a level score, the answer panel) and highlight and look up words the user taps. The hint,
 * paraphrase and answer panels share the hintGroup container, which groupViewShow and
 * groupViewHide keep in step.
 */
package com.youdao.bigbang.view.template;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.QuestionTrainActivity;
import com.youdao.bigbang.interfaces.VolumeInfoListener;
import com.youdao.bigbang.localdict.QueryServerManager;
import com.youdao.bigbang.template.RepeatItem;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.ScoreUtil;
import com.youdao.bigbang.util.ScreenSpanableUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.ViewUtils;
import com.youdao.bigbang.util.WavAudioRecorder;
import com.youdao.bigbang.view.ParaphraseView;
import com.youdao.bigbang.view.QuestionAnswerView;
import com.youdao.bigbang.view.RecordView;
import com.youdao.bigbang.view.gif.GifView;
import com.youdao.logstats.Stats;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepeatAfterSliderView extends TemplateSliderView implements VolumeInfoListener, View.OnClickListener {

	/**
	 * Scale from mic amplitude to volume-bar width in pixels: an amplitude of 0.5 gives a bar 155
	 * px wide.
	 */
	private static final int MAX_HEIGHT = 310;

	private static final String TAG = RepeatAfterSliderView.class.getSimpleName();

	private VolumeInfoListener volumeInfoListener = this;
	// 本地录音文件路径
	private String curRecordAudioPath;
	private String mediaResPrefix = null;
	private RepeatItem repeatItem;

	private TextView questionTv;
	private TextView progressTv;
	private ImageView voiceView = null;
	private GifView voiceGifView = null;
	private RelativeLayout hintGroup = null;
	private RelativeLayout volumenGroup;
	private QuestionAnswerView questionAnswerView = null;
	private ParaphraseView paraphraseView = null;
	private Handler mAsynHandler = new Handler();
	private RelativeLayout scoreGroup = null;
	private ImageView offlineSignIv = null;
	private Animation loadingAnim = null;
	private TextView recordTv;
	private RecordView recordView;
	private TextView nextTv;
	private TextView titleView = null;
	private ImageView oprateTipView = null;// 加载动画播放
	private ImageView explainIv = null;
	private TextView scoreView;
	private View convertView = null;
	/**
	 * Set when the hint tip is opened or restored, and cleared when a word is picked; showHint()
	 * combines it with hintTv's visibility to decide whether the question shows its tip span.
	 */
	private boolean hintClicked = false;
	private TextView hintTv = null;
	/**
	 * Latest "error" array from an evaluation result, or null before any result; every redraw of
	 * the question passes it, so the red marks survive later word selections.
	 */
	JSONArray jsonArray = null;

	private boolean voiceFistClick = true;
	/**
	 * Message code for an evaluation result whose obj is a JSONObject; handled in mUIHandler.
	 */
	private static final int UPDATE_COMMENT = 9;
	private static final int UPDATE_PROGRESS = 1;
	public static final String PROGRESS = "progress";

	/**
	 * Stores the item and the prefix that is put before its audio file name. The spinner animation
	 * is loaded here because updateVoiceTitle and getView both use it; views are not built until
	 * getView.
	 */
	public RepeatAfterSliderView(Context context, RepeatItem item, String mediaResPrefix) {
		super(context);
		this.repeatItem = item;
		this.loadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.question_oprating);
		this.mediaResPrefix = mediaResPrefix;
	}

	/**
	 * Toggles the answer panel. Showing it fades it in, tints the paraphrase panel blue, and gives
	 * the explain button its green selector and this listener again, since setSlideClickListener
	 * made it non-clickable. Hiding goes through groupViewHide, which may collapse the whole
	 * container.
	 */
	public void switchAnswer() {
		if (!questionAnswerView.isShown()) {
			this.groupViewShow(questionAnswerView);
			questionAnswerView.startAnimation(AnimationUtils.loadAnimation(
					getContext(), android.R.anim.fade_in));
			paraphraseView.setBackgroundColor(getContext().getResources().getColor(R.color.comment_bg_blue));
			if (explainIv != null) {
				explainIv.setImageResource(R.drawable.explain_green_selector);
				explainIv.setOnClickListener(this);
			}
		} else {
			this.groupViewHide(questionAnswerView);
		}
	}

	/**
	 * Puts the default title back and stops and hides the spinner that updateVoiceTitle started.
	 */
	private void restoreVoiceTitle() {
		titleView.setText(R.string.repeat_question);
		oprateTipView.clearAnimation();
		oprateTipView.setVisibility(View.GONE);
	}

	/**
	 * Shows a status title such as recording or marking, with the looping spinner.
	 */
	private void updateVoiceTitle(int stringId) {
		titleView.setText(stringId);
		oprateTipView.setVisibility(View.VISIBLE);
		oprateTipView.startAnimation(loadingAnim);
	}

	/**
	 * Redraws the question with no selected word, keeping the error marks in jsonArray and the tip
	 * span as showHint() decides.
	 */
	private void updateClickedHint() {
		ScreenSpanableUtils.setTextWithTipSpan(this.mUIHandler, questionTv,
				repeatItem.getQuestion(), -1, -1, getContext().getResources().getColor(R.color.hint_bg_green), -1,
				getContext().getResources().getColor(R.color.text_deep_grey),
				getContext().getResources().getColor(R.color.text_red_mark),
				getContext().getResources().getColor(R.color.text_bg_gray), jsonArray, showHint());
	}

	@Override
	public void playVoice() {
		// Simulates a tap, so a programmatic play runs the same onClick path as the user,
		// including the check that no recording is in progress.
		this.voiceView.performClick();
	}

	@Override
	public void restoreAnswer(int itemIndex) {
		if (scoreGroup != null) {
			convertView.setClickable(false);
			paraphraseView.setClickable(false);
			titleView.setEnabled(false);
			paraphraseView.setVisibility(View.GONE);
			String result = ((QuestionTrainActivity) this.getContext())
					.getTemplateResult(itemIndex);
			if (!TextUtils.isEmpty(result)) {
				scoreGroup.setVisibility(View.VISIBLE);
				scoreView.setText(result);
			}
			explainIv.setImageResource(R.drawable.explain_gray_selector);
			this.groupViewHide(paraphraseView);
			this.groupViewHide(questionAnswerView);
			this.restoreVoiceTitle();
			this.recordView.restoreRecordStatus();
			WavAudioRecorder.getInstance().stopRecord();

			if (hintTv != null) {
				hintTv.setClickable(false);
				if (repeatItem.getTips().size() > 0
						&& !StringUtils.isEmpty(repeatItem.getTips().get(0)))
					hintTv.setVisibility(View.VISIBLE);
				else
					hintTv.setVisibility(View.GONE);
				this.groupViewShow(hintTv);
				hintClicked = true;
				updateClickedHint();
			}
		}
	}

	@Override
	public void setSlideClickListener() {
		questionTv.setVisibility(View.VISIBLE);
		hintGroup.setVisibility(View.VISIBLE);
		paraphraseView.setOnClickListener(this);
		nextTv.setOnClickListener(this);
		voiceView.setOnClickListener(this);
		explainIv.setClickable(false);
		titleView.setEnabled(true);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				groupViewHide(hintGroup);
			}
		});
	}

	@Override
	public void quitCurrentPlayer() {
		voiceGifView.setVisibility(View.GONE);
		restoreVoiceTitle();
	}

	@Override
	public View getView() {
		convertView = LayoutInflater.from(getContext()).inflate(
				R.layout.adapter_repeat_after, null);
		voiceView = (ImageView) convertView.findViewById(R.id.im_voice);
		voiceGifView = (GifView) convertView.findViewById(R.id.gif_voice);
		titleView = (TextView) convertView.findViewById(R.id.tv_title);
		questionTv = (TextView) convertView.findViewById(R.id.tv_question);
		oprateTipView = (ImageView) convertView.findViewById(R.id.im_oprate_tip);
		explainIv = (ImageView) convertView.findViewById(R.id.iv_explain);
		oprateTipView.setAnimation(loadingAnim);

		progressTv = (TextView) convertView.findViewById(R.id.tv_progress);
		volumenGroup = (RelativeLayout) convertView.findViewById(R.id.volume_group);

		recordView = (RecordView) convertView.findViewById(R.id.lv_record_voice);
		hintGroup = (RelativeLayout) convertView.findViewById(R.id.hint_group);
		scoreView = (TextView) convertView.findViewById(R.id.tv_score);
		offlineSignIv = (ImageView) convertView.findViewById(R.id.iv_offline_sign);
		scoreGroup = (RelativeLayout) convertView.findViewById(R.id.score_group);
		// The '@' markers are removed only from the text given to the record view; the question
		// display keeps the raw text for span handling.
		String questionFiltered = repeatItem.getQuestion().replace("@", "");
		questionAnswerView = (QuestionAnswerView) convertView
				.findViewById(R.id.lv_question_answer);
		paraphraseView = (ParaphraseView) convertView
				.findViewById(R.id.view_paraphrase);
		paraphraseView.setInterruptAudio(false);
		oprateTipView = (ImageView) convertView.findViewById(R.id.im_oprate_tip);
		oprateTipView.setAnimation(loadingAnim);
		// The next button is found inside the record view's own layout, not in the slide's root.
		nextTv = (TextView) recordView.findViewById(R.id.tv_next);

		// With a hint, hintClicked starts true, so the question below is drawn with its tip span
		// while the hint is visible.
		if (this.repeatItem.getTips().size() > 0
				&& !StringUtils.isEmpty(this.repeatItem.getTips().get(0))) {
			hintClicked = true;
			hintTv = (TextView) convertView.findViewById(R.id.tv_hint);
			ViewUtils.setTypeFace(this.mContext, hintTv);
			groupViewShow(hintTv);
			this.setSpanableHint(0, 0);
		} else {
			this.groupViewHide(hintTv);
			hintTv = null;
		}
		if (this.repeatItem.getTips().size() > 0
				&& !StringUtils.isEmpty(this.repeatItem.getTips().get(0))) {
			ScreenSpanableUtils.setTextWithTipSpan(this.mUIHandler, questionTv,
					repeatItem.getQuestion(), -1, -1, getContext().getResources().getColor(R.color.hint_bg_green), -1,
					getContext().getResources().getColor(R.color.text_deep_grey),
					getContext().getResources().getColor(R.color.text_red_mark),
					getContext().getResources().getColor(R.color.text_bg_gray), jsonArray, showHint());
			groupViewShow(hintTv);
		} else {
			ScreenSpanableUtils.setTextWithTipSpan(this.mUIHandler, questionTv,
					repeatItem.getQuestion(), -1, -1, getContext().getResources().getColor(R.color.hint_bg_green), -1,
					getContext().getResources().getColor(R.color.text_deep_grey),
					getContext().getResources().getColor(R.color.text_red_mark),
					getContext().getResources().getColor(R.color.text_bg_gray), jsonArray, false);
		}

		// The container is hidden last, even though groupViewShow just made it visible, so the
		// slide opens with its panels closed while hintTv keeps VISIBLE for showHint().
		hintGroup.setVisibility(View.GONE);
		initGifView(voiceGifView);
		recordView.setValues(this.mUIHandler, this.repeatItem, questionFiltered);

		return convertView;
	}

	/**
	 * 恢复题目区域的Span
	 */
	public void restoreQuestionSelection() {
		this.groupViewShow(paraphraseView);
		this.groupViewHide(questionAnswerView);
		paraphraseView.setBackgroundColor(getContext().getResources().getColor(R.color.hint_bg_green));
		this.setSpannableQuestion(-1, -1);
	}

	/**
	 * 恢复提示区域的Span
	 */
	public void restoreHintSelection() {
		this.groupViewShow(paraphraseView);
		this.groupViewHide(questionAnswerView);
		paraphraseView.setBackgroundColor(getContext().getResources().getColor(R.color.hint_bg_green));
		if (hintTv != null)
			this.setSpanableHint(0, 0);
	}

	/**
	 * 恢复所有Span
	 */
	private void restoreEverything() {
		paraphraseView.setBackgroundColor(getContext().getResources().getColor(R.color.hint_bg_green));
		if (hintTv != null) {
			this.setSpanableHint(0, 0);
		}
		this.updateClickedHint();
	}

	/**
	 * 清除解释的内容
	 */
	public void clearParaphraseContent() {
		this.groupViewHide(hintTv);
		this.groupViewShow(paraphraseView);
		this.groupViewShow(questionAnswerView);
		questionAnswerView.setAnswer(questionAnswerView.getAnswerView().getText().toString(), 0, 0);
	}

	/**
	 * Redraws the question with the given word range highlighted, keeping the error marks and the
	 * tip state.
	 */
	public void setSpannableQuestion(int selectStart, int selectEnd) {
		ScreenSpanableUtils.setTextWithTipSpan(this.mUIHandler, questionTv,
				repeatItem.getQuestion(), selectStart, selectEnd, getContext().getResources().getColor(R.color.hint_bg_green), -1,
				getContext().getResources().getColor(R.color.text_deep_grey),
				getContext().getResources().getColor(R.color.text_red_mark),
				getContext().getResources().getColor(R.color.text_bg_gray), jsonArray, showHint());
	}

	/**
	 * Redraws the first tip with the given range; callers pass 0, 0 to draw it with an empty
	 * range.
	 */
	private void setSpanableHint(int selectStart, int selectEnd) {
		ScreenSpanableUtils.setTipSpan(this.mUIHandler, hintTv,
				this.repeatItem.getTips().get(0), selectStart, selectEnd, -1, getContext().getResources().getColor(R.color.hint_bg_green),
				3);
	}

	/**
	 * Sets the playing gif at 42 dp square; any failure is only logged, and the gif view stays as
	 * inflated.
	 */
	private void initGifView(GifView gifView) {
		try {
			gifView.setGifImageType(GifView.GifImageType.COVER);
			gifView.setShowDimension(DisplayUtils.dip2px(mContext, 42),
					DisplayUtils.dip2px(mContext, 42));
			gifView.setGifImage(R.drawable.playing);
		} catch (Exception e) {
			Logger.e(TAG, "class ImageChoiceSliderView initGifView error");
		}
	}

	@Override
	public void onMicVolumeChange(final float amplitude) {
		((Activity) this.getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Logger.e(TAG, String.valueOf((int) (amplitude * MAX_HEIGHT)));
				ViewGroup.LayoutParams params = progressTv.getLayoutParams();
				params.width = (int) (amplitude * MAX_HEIGHT);
				progressTv.setLayoutParams(params);
			}
		});
	}

	/**
	 * Single dispatcher for this slide. It is passed to ScreenSpanableUtils, the record view and
	 * the answer view, so their events arrive here on the Looper of the thread that built the
	 * slide.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_COMMENT:
				paraphraseView.setBackgroundColor(getContext().getResources().getColor(R.color.comment_bg_blue));
				try {
					restoreVoiceTitle();
					// Any exception in this branch is printed, and the remaining steps, score and
					// answer panel included, are skipped.
					JSONObject jsonParam = (JSONObject) msg.obj;
					Logger.d(mContext, "update_comment: " + jsonParam.toString());

					// Reset first, so a result without "error" clears the old marks instead of
					// keeping them.
					jsonArray = null;
					jsonArray = jsonParam.optJSONArray("error");
					if (jsonArray != null) {
						markQuestionRed(jsonArray);
					}

					// 恢复评分
					setScore(jsonParam.optString("level"), jsonParam.opt("status"), repeatItem);

					String score = jsonParam.optString("level");

					if (!TextUtils.isEmpty(score)) {
						// The level string is converted to the displayed score text, which is
						// shown on the slide and in the record view and reported with the
						// activity's current item index.
						String result = ScoreUtil.getInfoFlowScoreAsScore(ScoreUtil.convert(score)).toString();
						scoreGroup.setVisibility(View.VISIBLE);
						if (msg.arg1 == 1) // offline feedback
							offlineSignIv.setVisibility(View.VISIBLE);
						scoreView.setText(result);
						recordView.setScore(result);

						scoreUpgrade(((QuestionTrainActivity) mContext).getCurrentItem(), repeatItem, result);
					}

					// The answer panel gets both the reference audio (prefix plus file name) and
					// the user's recording path, so it can play either one.
					questionAnswerView.setValues(mUIHandler, repeatItem, repeatItem.getEvaluation(),
							mediaResPrefix + repeatItem.getAudio(), recordView.getRecordAudioPath());
					// This is a toggle, so an answer panel that is already shown gets hidden here.
					switchAnswer();
					recordView.showNextButton();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Fades out and closes the answer panel before the record view starts a new recording.
			case 10: // recording starts
				voiceGifView.setVisibility(View.GONE);
				updateVoiceTitle(R.string.recording);
				questionAnswerView.startAnimation(AnimationUtils.loadAnimation(getContext(),
						android.R.anim.fade_out));
				groupViewHide(questionAnswerView);
				recordView.startRecord();
				break;
			case 11:
				voiceGifView.setVisibility(View.GONE);
				groupViewHide(hintGroup);
				updateVoiceTitle(R.string.recording);
				break;
			case 12: // recording complete, marking
				voiceGifView.setVisibility(View.GONE);
				updateVoiceTitle(R.string.marking);
				if (voiceGifView != null && voiceGifView.getVisibility() == View.VISIBLE)
					voiceGifView.setVisibility(View.GONE);
				break;
			case 16:
			case 28:
				restoreVoiceTitle();
				break;
			case 17:
				restoreVoiceTitle();
				recordView.restoreRecordStatus();
				break;
			case 14: // mentor audio playing
				voiceGifView.setVisibility(View.GONE);
				updateVoiceTitle(R.string.mentor_play);
				break;
			case 15: // own recording playing
				voiceGifView.setVisibility(View.GONE);
				updateVoiceTitle(R.string.mine_play);
				break;
			// Toggles the hint. Opening it hides the paraphrase panel, and either way the answer
			// panel closes. hintClicked is set first so the question redraw shows the tip only
			// while the hint is visible.
			case ScreenSpanableUtils.MSG_TIP_CLICK: // hint clicked
				Logger.d(this, "hintclicked");

				hintClicked = true;
				if (hintTv != null) {
					if (hintTv.getVisibility() == View.GONE) {
						groupViewShow(hintTv);
						groupViewHide(paraphraseView);
						hintTv.startAnimation(AnimationUtils.loadAnimation(
								getContext(), android.R.anim.fade_in));
						updateClickedHint();
					} else {
						hintTv.startAnimation(AnimationUtils.loadAnimation(
								getContext(), android.R.anim.fade_out));
						groupViewHide(hintTv);
						updateClickedHint();
					}
				}
				groupViewHide(questionAnswerView);
				Stats.doEventStatistics(Stats.StatsType.click, "senFollowTipShow");
				UMGameAgent.onEvent(getContext(), "senFollowTipShow");
				break;
			// The bundle gives the text that was tapped, the word's index among its tokens, and
			// the text's offset in the evaluation. The tokens keep their delimiters, so summing
			// the lengths of earlier tokens gives the word's character offset: with tokens "I", "
			// ", "can't", index 2 starts at 2 and ends at 7, and span_position is added to both.
			case 21: // word selected in the answer
				Logger.d(this, "SPAN_UPDATE_TIP");
				hintClicked = false;
				Bundle tipInfo = msg.getData();
				int tipSpanIndex = tipInfo.getInt("span_index");
				String tipTxt = tipInfo.getString("span_text");
				int tipPos = tipInfo.getInt("span_position");

				clearParaphraseContent();

				// Apostrophes are kept inside tokens, so a contraction such as can't is one word
				// for lookup and highlighting.
				String[] tipWords = StringUtils.splitKeepDelimiters(tipTxt, "[^a-z|^A-Z|^']");
				int tipTxtLength = 0;
				for (int i = 0; i < tipSpanIndex; i++) {
					tipTxtLength += tipWords[i].length();
				}

				// Sends the tapped token, with its neighbours, for a dictionary lookup whose
				// result goes into the paraphrase panel.
				QueryServerManager.queryScreenCaptureWord(getContext(), paraphraseView,
						tipWords, tipSpanIndex);
				ScreenSpanableUtils.setTipSpan(mUIHandler, (TextView) questionAnswerView
						.findViewById(R.id.tv_answer), repeatItem.getEvaluation(), tipPos
						+ tipTxtLength, tipPos + tipTxtLength + tipWords[tipSpanIndex].length(),
						getContext().getResources().getColor(R.color.hint_bg_green), -1, 1);
				Stats.doEventStatistics(Stats.StatsType.click, "FollowEvaScreenGetword");
				UMGameAgent.onEvent(getContext(), "FollowEvaScreenGetword");
				break;
			// Same offset arithmetic as for the answer, applied to the first tip. The question's
			// selection is cleared first, so only one word stays highlighted.
			case 23: // word selected in the hint
				Logger.d(this, "SPAN_UPDATE_HINT");
				hintClicked = false;
				Bundle hintInfo = msg.getData();
				int hintIndex = hintInfo.getInt("span_index");
				String hintTxt = hintInfo.getString("span_text");
				int hintPos = hintInfo.getInt("span_position");
				String[] hintWords = StringUtils.splitKeepDelimiters(hintTxt, "[^a-z|^A-Z|^']");

				restoreQuestionSelection();
				int hintTxtLength = 0;
				for (int i = 0; i < hintIndex; i++) {
					hintTxtLength += hintWords[i].length();
				}
				QueryServerManager.queryScreenCaptureWord(getContext(), paraphraseView,
						hintWords, hintIndex);
				ScreenSpanableUtils.setTipSpan(mUIHandler, hintTv, repeatItem
						.getTips().get(0), hintPos + hintTxtLength, hintPos + hintTxtLength
						+ hintWords[hintIndex].length(), -1, getContext().getResources()
						.getColor(R.color.hint_bg_green), 3);
				Stats.doEventStatistics(Stats.StatsType.click, "FollowTipScreenGetwordPlay");
				UMGameAgent.onEvent(getContext(), "FollowTipScreenGetwordPlay");
				break;
			// The lookup uses tokens of the question after ScreenSpanableUtils.formatSplit, while
			// the highlight offset is summed from tokens of the raw question, so spanIndex has to
			// name the same word in both token lists.
			case ScreenSpanableUtils.MSG_TEXT_WORD: // word selected in the question
				hintClicked = false;
				int spanIndex = msg.getData().getInt("span_index");
				Logger.d(this, "SPAN_UPDATE_TITLE, spanIndex:" + spanIndex);
				String questinTxt = repeatItem.getQuestion();
				restoreHintSelection();
				String[] words = StringUtils.splitKeepDelimiters(questinTxt, "[^a-z|^A-Z|^']");
				int txtLength = 0;
				for (int i = 0; i < spanIndex; i++) {
					txtLength += words[i].length();
				}

				QueryServerManager.queryScreenCaptureWord(getContext(), paraphraseView, 
						StringUtils.splitKeepDelimiters(ScreenSpanableUtils.formatSplit(
								repeatItem.getQuestion(), " "), "[^a-z|^A-Z|^']"), spanIndex);
				ScreenSpanableUtils.setTextWithTipSpan(mUIHandler, questionTv,
						repeatItem.getQuestion(), txtLength, txtLength + words[spanIndex].length(),
						getContext().getResources().getColor(R.color.hint_bg_green), -1, getContext()
								.getResources().getColor(R.color.text_deep_grey), getContext()
								.getResources().getColor(R.color.text_red_mark), getContext()
								.getResources().getColor(R.color.text_bg_gray), jsonArray,
						showHint());
				// The hint closes after a question word is chosen, so the paraphrase panel shows
				// instead.
				groupViewHide(hintTv);
				Stats.doEventStatistics(Stats.StatsType.click, "FollowTipScreenGetword");
				UMGameAgent.onEvent(getContext(), "FollowTipScreenGetword");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.view_paraphrase:
			groupViewHide(paraphraseView);
			break;
		case R.id.im_voice:
			if (!voiceFistClick) {
				voiceFistClick = false;
				this.groupViewHide(hintGroup);
				this.restoreHintSelection();
			}

			// Playback runs only while the shared recorder is idle. The paraphrase panel's audio
			// is stopped first, so two clips do not play at once.
			if (!WavAudioRecorder.getInstance().isRecord()) {
				if (voiceGifView != null) {
					voiceGifView.setVisibility(View.VISIBLE);
					if (voiceGifView != null) {
						restoreVoiceTitle();
						paraphraseView.quitCurrentPlayer();
						playGifAudio(voiceGifView, mediaResPrefix + repeatItem.getAudio(), recordView);
					}
				}
				Stats.doEventStatistics(Stats.StatsType.click, "FollowPlayBtn");
				UMGameAgent.onEvent(getContext(), "FollowPlayBtn");
			}
			break;
		case R.id.iv_explain:
			switchAnswer();
			Stats.doEventStatistics(Stats.StatsType.click, "FollowTipsBtn");
			UMGameAgent.onEvent(mContext, "FollowTipsBtn");
			break;
		// The host activity moves to the next page; the context must be a QuestionTrainActivity.
		case R.id.tv_next:
			((QuestionTrainActivity) getContext()).showNextPage();
			break;
		default:
			break;
		}
	}

	/**
	 * Null is ignored; showing any child also shows the container, since the children appear only
	 * inside it.
	 */
	private void groupViewShow(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			hintGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null is ignored. Hiding the container also hides the three child panels. Hiding a child
	 * collapses the container and clears all selections only when none of the three panels is
	 * still shown; otherwise the container stays open.
	 */
	private void groupViewHide(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
			if (view.getId() == R.id.hint_group) {
				this.groupViewHide(hintTv);
				this.groupViewHide(paraphraseView);
				this.groupViewHide(questionAnswerView);
			} else if (hintTv != null && hintTv.isShown()
					|| paraphraseView != null && paraphraseView.isShown()
					|| questionAnswerView != null && questionAnswerView.isShown()) {

			} else {
				hintGroup.setVisibility(View.GONE);
				restoreEverything();
			}
		}
	}

	/**
	 * The tip span appears in the question only when a hint exists, is visible and was last opened
	 * rather than replaced by a word selection.
	 */
	private boolean showHint() {
		return hintTv != null && hintTv.getVisibility() == View.VISIBLE
				&& hintClicked;
	}

	/**
	 * Redraws the question with no selection, using the given error array for the red marks, and
	 * keeps the current tip state.
	 */
	private void markQuestionRed(final JSONArray jsonArray) {
		Logger.d(mContext, "markred called " + jsonArray.toString());
		ScreenSpanableUtils.setTextWithTipSpan(mUIHandler, questionTv, repeatItem.getQuestion(), -1, -1,
				getContext().getResources().getColor(R.color.hint_bg_green), -1,
				getContext().getResources().getColor(R.color.text_deep_grey),
				getContext().getResources().getColor(R.color.text_red_mark),
				getContext().getResources().getColor(R.color.text_bg_gray), jsonArray, showHint());

	}
}
