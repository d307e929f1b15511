/*
 * Builds and drives one sentence-ordering question slide: the question audio plays, then the user
 * either records a spoken answer or taps word parts into order, and the slide grades the attempt
 * and reveals the reference answer. getView inflates the layout, caches its child views in fields
 * and hands mUIHandler to RecordView, so recording, marking, sorting and word-lookup events all
 * come back as messages to that one handler. mSortedParts is the shared record of the chosen
 * order, kept in step with the sorted and unsorted tile rows by the two tap listeners. getView
 * must run before any method that touches the view fields.
 */
package com.youdao.bigbang.view.template;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.animation.YDAnimation;
import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.QuestionTrainActivity;
import com.youdao.bigbang.animation.Animations;
import com.youdao.bigbang.interfaces.MediaCompletionListener;
import com.youdao.bigbang.localdict.QueryServerManager;
import com.youdao.bigbang.template.EssayQuestionItem;
import com.youdao.bigbang.template.EssayQuestionPart;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.ScreenSpanableUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.WavAudioRecorder;
import com.youdao.bigbang.view.AutoLineLayout;
import com.youdao.bigbang.view.ParaphraseView;
import com.youdao.bigbang.view.QuestionAnswerView;
import com.youdao.bigbang.view.RecordView;
import com.youdao.bigbang.view.gif.GifView;
import com.youdao.logstats.Stats;

import java.util.ArrayList;

import org.json.JSONObject;

public class EssayQuestionSliderView extends TemplateSliderView {

    private static final String TAG = MakeSentenceSliderView.class.getSimpleName();

    /**
     * Root of the inflated layout; it stays null until getView runs, and setSlideClickListener and
     * restoreAnswer dereference it.
     */
    private View mConvertView = null;

    private ImageView mOperateTipView = null;
    private GifView mAvatarGifView = null;
    private TextView mTitleView = null;
    private ImageView mVoicePlayView = null;
    private RelativeLayout mAnswerLayout = null;
    private AutoLineLayout mAnswerPartsLayout = null;
    private LinearLayout mUnderlineLayout = null;
    private AutoLineLayout mAnswerSortedLayout = null;
    private AutoLineLayout mAnswerUnsortedLayout = null;
    private RelativeLayout mAnswerGroup = null;
    private QuestionAnswerView mQuestionAnswerView = null;
    private ParaphraseView mParaphraseView = null;

    private RelativeLayout mScoreGroupLayout = null;
    private ImageView mOfflineSignView = null;
    private ImageView mExplainView = null;
    private RecordView mRecordView = null;
    private EssayQuestionItem mItem = null;
    /**
     * Parts in the order the user tapped them. It is created lazily by mUnSortedListener. Entries
     * are matched by id, which initParts sets to each part's index in mItem.getParts().
     */
    private ArrayList<EssayQuestionPart> mSortedParts = null;
    /**
     * Prepended to the item's audio names to build the question and reference-answer audio paths.
     */
    private String mPrefix = null;
    /**
     * Loaded once in the constructor and reused as the spinning tip animation whenever a status
     * title is shown.
     */
    private Animation mLoadingAnim = null;

    /**
     * Gates both tile listeners. Case 26 clears it once the order is submitted, and case 10 sets
     * it again when the user retries.
     */
    private boolean mIsSortEnabled = true;

    private int mHorizontalMargin;
    private int mVerticalMargin;
    /**
     * Pixel sizes fixed at construction. Part tiles may use the screen width minus 100dp, and
     * sortable tiles the screen width minus 40dp.
     */
    private int mPartViewMaxWidth;
    private int mSortViewMaxWidth;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view. It is
     * passed to RecordView, QuestionAnswerView and every span-text view, so their events are
     * handled here in order.
     */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the recording status title with the spinner.
                case 11:
                    updateVoiceTitle(R.string.recording);
                    break;

                // Cases 17 and 28 do the same thing: they return the title to its default and put
                // RecordView back to its idle record button.
                case 17:
                    restoreVoiceTitle();
                    mRecordView.restoreRecordStatus();
                    mRecordView.switchButton();
                    break;

                // Shows the marking status while the recording is graded.
                case 12:
                    updateVoiceTitle(R.string.marking);
                    break;

                // Resets the play button before showing the reference-playback title, so only one
                // playback state is displayed.
                case 14:
                    restoreVoicePlay();
                    updateVoiceTitle(R.string.mentor_play);
                    break;

                case 15:
                    updateVoiceTitle(R.string.mine_play);
                    break;

                case 16:
                    restoreVoiceTitle();
                    break;

                // Case 9 receives a graded recording as a JSONObject in msg.obj. A "status" string
                // equal to "true" after trimming counts as right, so " true " is right while
                // "TRUE", "false" or a missing value is wrong. Any exception in this block, such
                // as an obj that is not a JSONObject, is caught and logged, and the UI steps that
                // already ran stay applied.
                case 9:
                    try {
                        restoreVoiceTitle();
                        JSONObject score = (JSONObject) msg.obj;
                        // setScore gets the raw "status" value, which may be null or of any type,
                        // before it is normalised below.
                        setScore(score.optString("level"), score.opt("status"), mItem);

                        Logger.e(this, "status: " + score.optString("status"));
                        String status = score.optString("status");
                        boolean isRight = false;
                        if (!TextUtils.isEmpty(status) && status.trim().equals("true")) {
                            isRight = true;
                        } else {
                            isRight = false;
                        }
                        mScoreGroupLayout.setVisibility(View.VISIBLE);

                        // When arg1 is 1, the offline sign is shown next to the score.
                        if (msg.arg1 == 1) {
                            mOfflineSignView.setVisibility(View.VISIBLE);
                        }

                        if (isRight) {
                            mScoreGroupLayout.setBackgroundResource(R.drawable.score_right);
                            mRecordView.setScore("right");
                        } else {
                            mScoreGroupLayout.setBackgroundResource(R.drawable.score_wrong);
                            mRecordView.setScore("wrong");
                        }
                        // The empty status is defaulted only after the right/wrong choice, so an
                        // empty result shows as wrong and is reported as "false".
                        if (TextUtils.isEmpty(status)) {
                            status = "false";
                        }
                        scoreUpgrade(((QuestionTrainActivity) mContext).getCurrentItem(),
                                mItem, status);
                        // The answer panel gets the reference answer combined with its evaluation,
                        // the reference audio path and the user's own recording path, so both
                        // recordings can be played back.
                        mQuestionAnswerView.setValues(
                                mUIHandler,
                                mItem,
                                StringUtils.combineAnswers(mItem.getAnswer(), mItem
                                        .getEvaluation()), mPrefix + mItem.getAnsAudio(),
                                mRecordView.getRecordAudioPath());
                        showAnswer();
                        mRecordView.showNextButton();
                    } catch (Exception e) {
                        Logger.e(TAG, "MakeSentenceSliderView mUIHandler error");
                    }
                    break;

                case 28:
                    restoreVoiceTitle();
                    mRecordView.restoreRecordStatus();
                    mRecordView.switchButton();
                    break;

                // A word was tapped inside a question part. "span_index" is the index of the
                // tapped token and "span_text" is the part's full text. The split pattern treats
                // any character other than ASCII letters, apostrophes, '|' and '^' as a delimiter,
                // so a word such as don't stays one token for the lookup.
                case ScreenSpanableUtils.MSG_TEXT_WORD:
                    Bundle contentBundle = msg.getData();
                    int contentSelectStart = contentBundle.getInt("span_index");
                    String contentSelectText = contentBundle.getString("span_text");
                    updateParaphraseContent(contentSelectText, contentSelectStart);
                    mParaphraseView.setBackgroundColor(getContext().getResources().getColor(
                            R.color.hint_bg_green));
                    QueryServerManager.queryScreenCaptureWord(
                            getContext(),
                            mParaphraseView,
                            StringUtils.splitKeepDelimiters(
                                    ScreenSpanableUtils.formatSplit(contentSelectText, " "),
                                    "[^a-z|^A-Z|^']"), contentSelectStart);
                    break;

                // Like case MSG_TEXT_WORD, but the tap came from the answer text: "span_position" is also
                // read, part highlights are cleared, and the background is blue.
                case 21:
                    Bundle tipBundle = msg.getData();
                    int tipSelectStart = tipBundle.getInt("span_index");
                    String tipSelectText = tipBundle.getString("span_text");
                    // "span_position" is where the selected text starts within the whole answer
                    // string. updateParaphraseTip adds it to the token's offset inside that text.
                    int tipOffset = tipBundle.getInt("span_position");
                    updateParaphraseTip(tipSelectText, tipSelectStart, tipOffset);
                    clearParaphraseContent();
                    mParaphraseView.setBackgroundColor(getContext().getResources().getColor(
                            R.color.comment_bg_blue));
                    QueryServerManager.queryScreenCaptureWord(
                            getContext(),
                            mParaphraseView,
                            StringUtils.splitKeepDelimiters(
                                    ScreenSpanableUtils.formatSplit(tipSelectText, " "),
                                    "[^a-z|^A-Z|^']"), tipSelectStart);
                    break;

                // Switches the slide into sorting mode: it hides the read-only parts, shows the
                // underline guide and both tile rows, and fills the unsorted row with one tile per
                // part in the item's order. initUnderline reads the answer area's height, so it
                // draws nothing if the area has not been laid out yet.
                case 25:
                    mAnswerPartsLayout.setVisibility(View.GONE);
                    mUnderlineLayout.setVisibility(View.VISIBLE);
                    mAnswerSortedLayout.setVisibility(View.VISIBLE);
                    mAnswerUnsortedLayout.setVisibility(View.VISIBLE);
                    mAnswerLayout.setBackgroundColor(Color.WHITE);
                    initUnderline();
                    setSortParts(mAnswerUnsortedLayout, mItem.getParts(), mUnSortedListener);
                    break;

                case 26:
                    mIsSortEnabled = false;
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < mSortedParts.size(); ++i) {
                        String part = mSortedParts.get(i).getPart();
                        part = StringUtils.removeSymbols(part.trim());
                        builder.append(part);
                        builder.append(" ");
                    }
                    String answer = builder.toString().trim().toLowerCase();
                    String status = null;
                    mScoreGroupLayout.setVisibility(View.VISIBLE);
                    Logger.d(this, "src: " + StringUtils.removeSymbols(mItem.getAnswer()).toLowerCase() + " des: " + answer);
                    if (StringUtils.removeSymbols(mItem.getAnswer()).toLowerCase()
                            .contains(answer)) {
                        mScoreGroupLayout.setBackgroundResource(R.drawable.score_right);
                        mRecordView.setScore("right");
                        status = "true";
                    } else {
                        mScoreGroupLayout.setBackgroundResource(R.drawable.score_wrong);
                        mRecordView.setScore("wrong");
                        status = "false";
                    }
                    setScore("excellent", status, mItem);
                    scoreUpgrade(((QuestionTrainActivity) mContext).getCurrentItem(),
                            mItem, status);
                    mQuestionAnswerView.setValues(
                            mUIHandler,
                            mItem,
                            StringUtils.combineAnswers(mItem.getAnswer(), mItem
                                    .getEvaluation()), mPrefix + mItem.getAnsAudio(), null);
                    showAnswer();
                    mRecordView.showNextButton();
                    break;

                // Case 10 starts a new attempt. If the read-only parts are visible, the slide is
                // in recording mode and recording starts. Otherwise the slide is in sorting mode:
                // the order is cleared, every tile is restored, and the confirm button stays
                // disabled until all parts are placed again.
                case 10:
                    dismissAnswerGroup();
                    if (mAnswerPartsLayout.getVisibility() == View.VISIBLE) {
                        updateVoiceTitle(R.string.recording);
                        mRecordView.startRecord();
                    } else {
                        mIsSortEnabled = true;

                        // reset the sorted answer
                        mSortedParts.clear();
                        mAnswerSortedLayout.removeAllViews();
                        quitCurrentPlayer();
                        updateUnSortedParts();
                        mRecordView.showConfirmView();
                        mRecordView.setConfirmViewEnabled(false);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Taps are ignored while WavAudioRecorder is recording, so question playback cannot overlap a
     * recording.
     */
    private View.OnClickListener mPlayVoiceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!WavAudioRecorder.getInstance().isRecord()) {
                restoreVoiceTitle();
                playVoice();

                Stats.doEventStatistics(Stats.StatsType.click, "SortQuesPlayBtn");
            }
        }

    };

    /**
     * setSlideClickListener attaches this listener to the root view and the answer group, so
     * tapping outside closes the answer panel.
     */
    private View.OnClickListener mGroupDismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissAnswerGroup();
        }

    };

    /**
     * A tapped sorted tile carries its part id as its tag. The part leaves mSortedParts, and the
     * sorted row is rebuilt from the list so its views keep the list order. The matching unsorted
     * tile gets its text back, and the confirm state is recomputed.
     */
    private View.OnClickListener mSortedListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mIsSortEnabled) {
                int id = (Integer) v.getTag();
                removeSortedPart(id);
                mAnswerSortedLayout.removeAllViews();
                setSortParts(mAnswerSortedLayout, mSortedParts, mSortedListener);
                updateUnSortedParts();
                checkSubmitEnabled();
            }
        }
    };

    /**
     * The tapped unsorted tile is blanked rather than removed, so the unsorted row stays
     * index-aligned with mItem.getParts() for updateUnSortedParts. isPartSorted stops a second tap
     * on a blank tile from adding the part again. For example, with parts A, B, C, tapping C then
     * A gives a sorted row of C A, and confirm stays off until B is placed.
     */
    private View.OnClickListener mUnSortedListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mIsSortEnabled) {
                if (mSortedParts == null) {
                    mSortedParts = new ArrayList<EssayQuestionPart>();
                }
                int id = (Integer) v.getTag();
                v.setBackgroundColor(getContext().getResources().getColor(
                        R.color.reply_frame_bg));
                ((TextView) v).setText("");
                if (!isPartSorted(id)) {
                    EssayQuestionPart part = getPartById(id);
                    mSortedParts.add(part);
                    // change the sorted layout
                    mAnswerSortedLayout.removeAllViews();
                    setSortParts(mAnswerSortedLayout, mSortedParts, mSortedListener);
                }
                checkSubmitEnabled();
            }
        }

    };

    /**
     * Builds no views; it only stores the item and computes pixel sizes. For example, if 100dp
     * converts to 300px, a 1080px-wide screen gives a part tile width of 780px.
     */
    public EssayQuestionSliderView(Activity context, EssayQuestionItem item, String prefix) {
        super(context);
        mItem = item;
        mPrefix = prefix;
        mLoadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.question_oprating);
        mHorizontalMargin = DisplayUtils.dip2px(getContext(), 10);
        mVerticalMargin = DisplayUtils.dip2px(getContext(), 5);
        mPartViewMaxWidth = DisplayUtils.getScreenSize(context)[0]
                - DisplayUtils.dip2px(getContext(), 100);
        mSortViewMaxWidth = DisplayUtils.getScreenSize(context)[0]
                - DisplayUtils.dip2px(getContext(), 40);
    }

    /**
     * Reveals the reference-answer panel with a fade and hides the paraphrase panel. It also turns
     * the explain button green and rebinds it to toggle the panel.
     */
    public void showAnswer() {
        mAnswerGroup.setVisibility(View.VISIBLE);
        mParaphraseView.setVisibility(View.GONE);
        mQuestionAnswerView.setVisibility(View.VISIBLE);
        mQuestionAnswerView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                android.R.anim.fade_in));
        if (mExplainView != null) {
            mExplainView.setImageResource(R.drawable.explain_green_selector);
            mExplainView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switchAnswer();

                    Stats.doEventStatistics(Stats.StatsType.click, "SortMoreBtn");
                }

            });
        }
    }

    /**
     * Toggles based only on whether the answer view is GONE. dismissAnswerGroup also clears the
     * word highlights.
     */
    public void switchAnswer() {
        if (mQuestionAnswerView.getVisibility() == View.GONE) {
            showAnswer();
        } else {
            dismissAnswerGroup();
        }
    }

    /**
     * Only resets the title and the play button. It does not call AudioPlayer itself.
     */
    @Override
    public void quitCurrentPlayer() {
        restoreVoiceTitle();
        restoreVoicePlay();
    }

    private void restoreVoicePlay() {
        if (mVoicePlayView != null) {
            mVoicePlayView.setImageResource(R.drawable.voice_icon_4);
            mVoicePlayView
                    .setBackgroundResource(R.drawable.bg_left_item_disable);
        }
    }

    /**
     * Sets the default title and stops the spinner. clearAnimation is needed because the spinner
     * was started with startAnimation.
     */
    private void restoreVoiceTitle() {
        mTitleView.setText(R.string.essay_question);
        mOperateTipView.clearAnimation();
        mOperateTipView.setVisibility(View.GONE);
    }

    /**
     * Shows a status title with the spinning tip and dims the play button, so it cannot look
     * active during recording or marking.
     */
    private void updateVoiceTitle(int title) {
        mTitleView.setText(title);
        mOperateTipView.setVisibility(View.VISIBLE);
        mOperateTipView.startAnimation(mLoadingAnim);
        if (mVoicePlayView != null) {
            mVoicePlayView.setImageResource(R.drawable.voice_icon_4);
            mVoicePlayView
                    .setBackgroundResource(R.drawable.bg_left_item_disable);
        }
    }

    /**
     * Stops any playing audio, shows the read-only parts, and lets taps on the slide or the answer
     * group close the answer panel.
     */
    @Override
    public void setSlideClickListener() {
        AudioPlayer.getInstance().quit();
        mAnswerPartsLayout.setVisibility(View.VISIBLE);
        mConvertView.setOnClickListener(mGroupDismissListener);
        mAnswerGroup.setOnClickListener(mGroupDismissListener);
    }

    /**
     * Animates the play button, plays the avatar gif and stops paraphrase audio before starting
     * the question audio, so two clips never play at once. When the audio finishes, the button is
     * reset. If the button is not yet clickable, it is unlocked: the answer area turns green with
     * a bounce, RecordView switches its button, and the play listener is attached.
     */
    @Override
    public void playVoice() {
        if (mVoicePlayView != null) {
            mVoicePlayView.setBackgroundResource(R.drawable.bg_left_item_enable);
            mVoicePlayView.setImageResource(R.drawable.voice_playing);
            ((AnimationDrawable) mVoicePlayView.getDrawable()).start();
        }
        mAvatarGifView.playGif();
        mParaphraseView.quitCurrentPlayer();
        AudioPlayer.getInstance().playButton(mPrefix + mItem.getQuesAudio(),
                new MediaCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        super.onCompletion(mp);
                        if (mVoicePlayView != null) {
                            mVoicePlayView.setImageResource(R.drawable.voice_icon_4);
                            mVoicePlayView
                                    .setBackgroundResource(R.drawable.bg_left_item_disable);

                            if (!mVoicePlayView.isClickable()) {
                                mVoicePlayView.setClickable(true);
                                mAnswerLayout.setBackgroundColor(getContext().getResources()
                                        .getColor(R.color.text_main_green));
                                YDAnimation.builder(Animations.BounceIn.getAnimator())
                                        .duration(700).playOn(mAnswerLayout);
                                mRecordView.switchButton();
                                mVoicePlayView.setOnClickListener(mPlayVoiceListener);
                            }
                        }
                    }

                });
    }

    /**
     * Shows a slide that already has a stored result as answered. It draws the right/wrong badge,
     * disables replay, returns to read-only parts, greys the explain button and stops any
     * recording. An empty result leaves the slide as it is, and nothing happens before getView has
     * set mScoreGroupLayout.
     */
    @Override
    public void restoreAnswer(int index) {
        if (mScoreGroupLayout != null) {
            mConvertView.setClickable(false);
            String result = ((QuestionTrainActivity) getContext()).getTemplateResult(index);
            if (!TextUtils.isEmpty(result)) {
                boolean isRight = false;
                if (!TextUtils.isEmpty(result) && result.trim().equals("true")) {
                    isRight = true;
                } else {
                    isRight = false;
                }
                mScoreGroupLayout.setVisibility(View.VISIBLE);

                if (isRight) {
                    mScoreGroupLayout.setBackgroundResource(R.drawable.score_right);
                } else {
                    mScoreGroupLayout.setBackgroundResource(R.drawable.score_wrong);
                }

                mVoicePlayView.setClickable(false);
                mAnswerPartsLayout.setVisibility(View.VISIBLE);
                mUnderlineLayout.setVisibility(View.GONE);
                mAnswerSortedLayout.setVisibility(View.GONE);
                mAnswerUnsortedLayout.setVisibility(View.GONE);
                mAnswerLayout.setBackgroundColor(getContext().getResources().getColor(
                        R.color.reply_frame_bg));
                mExplainView.setImageResource(R.drawable.explain_gray_selector);
                restoreVoiceTitle();
                mRecordView.restoreRecordStatus();
                mRecordView.switchButton();
                WavAudioRecorder.getInstance().stopRecord();
                dismissAnswerGroup();
            }
        }
    }

    /**
     * The avatar is 79dp square and neither loops nor autoplays, so it moves only when playVoice
     * calls playGif. Load errors are logged and ignored.
     */
    private void initGifView() {
        try {
            mAvatarGifView.setGifImageType(GifView.GifImageType.COVER);
            mAvatarGifView.setShowDimension(DisplayUtils.dip2px(mContext, 79),
                    DisplayUtils.dip2px(mContext, 79));
            mAvatarGifView.setPlayLoop(false);
            mAvatarGifView.setAutoPlay(false);
            mAvatarGifView.setGifImage(R.drawable.gif_master);
        } catch (Exception e) {
            Logger.e(TAG, "class ImageChoiceSliderView initGifView error");
        }
    }

    /**
     * Inflates a new layout on every call and rebinds every view field to it. RecordView gets the
     * handler, the item and the answer text before the parts are built.
     */
    @Override
    public View getView() {
        mConvertView = LayoutInflater.from(getContext()).inflate(
                R.layout.adapter_essay_question, null);
        mAvatarGifView = (GifView) mConvertView.findViewById(R.id.gif_avatar);
        mTitleView = (TextView) mConvertView.findViewById(R.id.tv_title);
        mOperateTipView = (ImageView) mConvertView.findViewById(R.id.im_oprate_tip);
        mOperateTipView.setAnimation(mLoadingAnim);
        mVoicePlayView = (ImageView) mConvertView.findViewById(R.id.im_voice_play);
        mAnswerLayout = (RelativeLayout) mConvertView.findViewById(R.id.lv_answer);
        mAnswerPartsLayout = (AutoLineLayout) mConvertView
                .findViewById(R.id.lv_answer_parts);
        mUnderlineLayout = (LinearLayout) mConvertView.findViewById(R.id.lv_underline);
        mAnswerSortedLayout = (AutoLineLayout) mConvertView
                .findViewById(R.id.lv_answer_sorted);
        mAnswerUnsortedLayout = (AutoLineLayout) mConvertView
                .findViewById(R.id.lv_answer_unsorted);
        mAnswerGroup = (RelativeLayout) mConvertView.findViewById(R.id.lv_answer_group);
        mQuestionAnswerView = (QuestionAnswerView) mConvertView
                .findViewById(R.id.lv_question_answer);
        mParaphraseView = (ParaphraseView) mConvertView.findViewById(R.id.view_paraphrase);
        mParaphraseView.setInterruptAudio(false);

        mScoreGroupLayout = (RelativeLayout) mConvertView
                .findViewById(R.id.lv_score_group);
        mOfflineSignView = (ImageView) mConvertView.findViewById(R.id.im_offline_sign);
        mExplainView = (ImageView) mConvertView.findViewById(R.id.im_explain);
        mRecordView = (RecordView) mConvertView.findViewById(R.id.lv_record_voice);
        mRecordView.setValues(mUIHandler, mItem, mItem.getAnswer());
        initGifView();
        initParts();
        return mConvertView;
    }

    /**
     * The green selection runs from selectStart to selectEnd over white text. Passing 0, 0 gives
     * an empty range, which the clear helpers use to remove highlights. Because mUIHandler is
     * passed in, tapping a word posts MSG_TEXT_WORD.
     */
    private void setSpanableText(TextView contentView, String text, int selectStart,
            int selectEnd) {
        ScreenSpanableUtils.setTextSpan(mUIHandler, contentView, text, selectStart,
                selectEnd,
                getContext().getResources().getColor(R.color.hint_bg_green),
                Color.WHITE);
    }

    /**
     * getInnerLength returns the character start of token selectPoint, and the highlight runs to
     * that start plus the token's length. Every part whose text equals selectText is highlighted,
     * even if more than one matches, and all other parts are redrawn without a highlight.
     */
    private void updateParaphraseContent(String selectText, int selectPoint) {
        mAnswerGroup.setVisibility(View.VISIBLE);
        mParaphraseView.setVisibility(View.VISIBLE);
        mQuestionAnswerView.setVisibility(View.GONE);

        String[] splits = StringUtils.splitKeepDelimiters(selectText, "[^a-z|^A-Z|^']");
        int offset = ScreenSpanableUtils.getInnerLength(splits, selectPoint);
        for (int i = 0; i < mAnswerPartsLayout.getChildCount(); ++i) {
            String text = null;
            TextView partView = (TextView) mAnswerPartsLayout.getChildAt(i);
            text = partView.getText().toString();
            if (!TextUtils.isEmpty(text) && text.equals(selectText)) {
                // content highlight
                setSpanableText(partView, selectText, offset,
                        offset + splits[selectPoint].length());
            } else {
                setSpanableText(partView, text, 0, 0);
            }
        }
    }

    /**
     * The absolute start in the answer text is offset1 plus the token's start within the
     * selection. For example, span_position 10 and a five-letter token starting at 4 highlight
     * characters 14 to 19.
     */
    private void updateParaphraseTip(String selectText, int selectPoint, int offset1) {
        mParaphraseView.setVisibility(View.VISIBLE);
        String[] splits = StringUtils.splitKeepDelimiters(selectText, "[^a-z|^A-Z|^']");
        int offset2 = ScreenSpanableUtils.getInnerLength(splits, selectPoint);
        mQuestionAnswerView.setAnswer(mQuestionAnswerView.getAnswerView().getText()
                .toString(), offset1 + offset2, offset1 + offset2
                + splits[selectPoint].length());
    }

    /**
     * Redraws every read-only part with an empty highlight range.
     */
    private void clearParaphraseContent() {
        for (int i = 0; i < mAnswerPartsLayout.getChildCount(); ++i) {
            String text = null;
            TextView partView = (TextView) mAnswerPartsLayout.getChildAt(i);
            text = partView.getText().toString();
            setSpanableText(partView, text, 0, 0);
        }
    }

    /**
     * Re-sets the answer view with its own text and an empty highlight range.
     */
    private void clearParaphraseTip() {
        mQuestionAnswerView.setAnswer(mQuestionAnswerView.getAnswerView().getText()
                .toString(), 0, 0);
    }

    /**
     * Gives each part an id equal to its list index. getPartById, isPartSorted and the tile tags
     * all rely on these ids. Each part becomes a white bold tile with tappable words.
     */
    private void initParts() {
        for (int i = 0; i < mItem.getParts().size(); ++i) {
            EssayQuestionPart part = mItem.getParts().get(i);
            part.setId(i);
            TextView tv = new TextView(getContext());
            setSpanableText(tv, part.getPart(), 0, 0);
            tv.setGravity(Gravity.LEFT);
            tv.setTextColor(Color.WHITE);
            tv.setMaxWidth(mPartViewMaxWidth);
            tv.setTextSize(18);
            tv.getPaint().setFakeBoldText(true);
            tv.setPadding(mHorizontalMargin, mVerticalMargin, mHorizontalMargin,
                    mVerticalMargin);
            mAnswerPartsLayout.addView(tv);
        }
    }

    /**
     * Adds one 1px grey line for each 74dp of answer-area height, each with a 37dp top margin. For
     * example, if 37dp is 111px, a 740px-high area gives 740 / 222 = 3 lines. A height of 0 gives
     * none.
     */
    private void initUnderline() {
        int space = DisplayUtils.dip2px(getContext(), 37);
        int count = mAnswerLayout.getHeight() / (space * 2);
        for (int i = 0; i < count; ++i) {
            View view = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(0, space, 0, 0);
            view.setBackgroundColor(getContext().getResources().getColor(R.color.text_grey));
            view.setLayoutParams(params);
            mUnderlineLayout.addView(view);
        }
    }

    /**
     * Appends one tile per part, tagged with the part's id, without clearing the parent first.
     * Callers call removeAllViews beforehand when rebuilding.
     */
    private void setSortParts(AutoLineLayout parent, ArrayList<EssayQuestionPart> parts,
            View.OnClickListener listener) {
        for (EssayQuestionPart part : parts) {
            TextView tv = new TextView(getContext());
            tv.setText(part.getPart());
            tv.setTag(part.getId());
            tv.setGravity(Gravity.LEFT);
            tv.setTextColor(Color.WHITE);
            tv.setMaxWidth(mSortViewMaxWidth);
            tv.setTextSize(17);
            tv.getPaint().setFakeBoldText(true);
            tv.setPadding(mHorizontalMargin, mVerticalMargin, mHorizontalMargin,
                    mVerticalMargin);
            tv.setBackgroundColor(getContext().getResources().getColor(
                    R.color.text_main_green));
            tv.setOnClickListener(listener);
            parent.addView(tv);
        }
    }

    /**
     * Assumes the unsorted row has one child per part at the same index, as case 25 created them.
     * Each tile is redrawn blank if its part is sorted, or green with its text if not.
     */
    private void updateUnSortedParts() {
        for (int i = 0; i < mItem.getParts().size(); ++i) {
            TextView tv = (TextView) mAnswerUnsortedLayout.getChildAt(i);
            int id = (Integer) tv.getTag();
            if (isPartSorted(id)) {
                tv.setBackgroundColor(getContext().getResources().getColor(
                        R.color.reply_frame_bg));
                tv.setText("");
            } else {
                EssayQuestionPart part = getPartById(id);
                tv.setBackgroundColor(getContext().getResources().getColor(
                        R.color.text_main_green));
                tv.setText(part.getPart());
            }
        }
    }

    /**
     * Clears the word highlights in the parts and in the answer before hiding the panels, so stale
     * selections do not show when the panel reopens.
     */
    private void dismissAnswerGroup() {
        clearParaphraseContent();
        clearParaphraseTip();
        mQuestionAnswerView.setVisibility(View.GONE);
        mAnswerGroup.setVisibility(View.GONE);
    }

    /**
     * Linear search by id. It returns null when the item has no parts or no part has the id.
     */
    private EssayQuestionPart getPartById(int id) {
        EssayQuestionPart result = null;
        if (mItem.getParts() != null) {
            for (EssayQuestionPart part : mItem.getParts())
                if (part.getId() == id) {
                    result = part;
                    break;
                }
        }
        return result;
    }

    /**
     * Returns false for a null or empty list.
     */
    private boolean isPartSorted(int id) {
        boolean sorted = false;
        if (mSortedParts != null && mSortedParts.size() != 0) {
            for (EssayQuestionPart part : mSortedParts)
                if (part.getId() == id) {
                    sorted = true;
                    break;
                }
        }
        return sorted;
    }

    /**
     * Enables confirm only when every part is placed. isPartSorted keeps duplicates out, so equal
     * sizes mean each part appears exactly once. mSortedParts must already exist.
     */
    private void checkSubmitEnabled() {
        if (mSortedParts.size() == mItem.getParts().size()) {
            mRecordView.setConfirmViewEnabled(true);
        } else {
            mRecordView.setConfirmViewEnabled(false);
        }
    }

    /**
     * Removes every entry with the id. The --i re-checks the index that the next element shifted
     * into.
     */
    private void removeSortedPart(int id) {
        if (mSortedParts != null && mSortedParts.size() != 0) {
            for (int i = 0; i < mSortedParts.size(); ++i)
                if (mSortedParts.get(i).getId() == id) {
                    mSortedParts.remove(i);
                    --i;
                }
        }
    }
}
