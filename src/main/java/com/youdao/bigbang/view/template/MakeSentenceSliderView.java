/*
 * Builds and drives one make-sentence question page for a slider. getView inflates the layout,
 * adds one disabled TextView per sentence part, and hands mUIHandler to the record view and to
 * every spannable text. Recording, playback and marking progress then come back as messages on
 * mUIHandler. Those messages swap the title and spinning tip icon, and a marking result shows the
 * right/wrong badge, reports the score and reveals the answer. Tapping a word in a part or in the
 * answer posts a span message that highlights the word and looks it up in the paraphrase view.
 * Every view field is assigned in getView, so getView must run before the handler, restoreAnswer
 * or setSlideClickListener touch them.
 */
package com.youdao.bigbang.view.template;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.QuestionTrainActivity;
import com.youdao.bigbang.localdict.QueryServerManager;
import com.youdao.bigbang.template.MakeSenItem;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.ScreenSpanableUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.view.AutoLineLayout;
import com.youdao.bigbang.view.ParaphraseView;
import com.youdao.bigbang.view.QuestionAnswerView;
import com.youdao.bigbang.view.RecordView;

import org.json.JSONObject;

public class MakeSentenceSliderView extends TemplateSliderView {

    private static final String TAG = MakeSentenceSliderView.class
            .getSimpleName();
    /**
     * Supplies the question, parts, answer, evaluation and audio name; mediaResPrefix is prepended
     * to the audio name to form the reference audio path given to the answer view.
     */
    private MakeSenItem makeSenItem = null;
    private String mediaResPrefix = null;

    private AutoLineLayout sentenceLayout = null;
    private RelativeLayout answerGroup = null;
    private QuestionAnswerView questionAnswerView = null;
    private ParaphraseView paraphraseView = null;
    private RecordView recordView = null;
    private ImageView oprateTipView = null;
    private TextView titleView = null;
    private TextView nextTv = null;
    private Animation loadingAnim = null;
    private RelativeLayout scoreGroup = null;
    private ImageView offlineSignIv = null;
    private ImageView explainView = null;
    private View convertView = null;

    /**
     * Pixel values computed once in the constructor from dp; partViewMaxWidth caps each part chip
     * so AutoLineLayout wraps it, e.g. a 1080 px wide screen at density 3 gives 1080 - 165 = 915
     * px.
     */
    private int horizontalMargin;
    private int verticalMargin;
    private int partViewMaxWidth;

    public MakeSentenceSliderView(Activity context,
            MakeSenItem makeSenItem, String mediaResPrefix) {
        super(context);
        this.makeSenItem = makeSenItem;
        this.mediaResPrefix = mediaResPrefix;
        // The same Animation instance is attached in getView and restarted by updateVoiceTitle, so
        // only one spinner state exists per page.
        loadingAnim = AnimationUtils.loadAnimation(mContext,
                R.anim.question_oprating);
        horizontalMargin = DisplayUtils.dip2px(getContext(), 16);
        verticalMargin = DisplayUtils.dip2px(getContext(), 10);
        partViewMaxWidth = DisplayUtils.getScreenSize(context)[0]
                - DisplayUtils.dip2px(getContext(), 55);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this view; the record view and span helpers post to it.
     */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 9: {
                // marking finished, msg.obj carries the JSON result
                try {
                    restoreVoiceTitle();
                    JSONObject jsonResult = (JSONObject) msg.obj;
                    // setScore receives the raw status object, while the right/wrong decision
                    // below uses its trimmed string form.
                    setScore(jsonResult.optString("level"),
                            jsonResult.opt("status"), makeSenItem);
                    Logger.e(this,
                            "status: " + jsonResult.optString("status"));
                    String status = jsonResult.optString("status");
                    boolean isright = false;
                    // Only the exact trimmed text "true" counts as right; "True", a missing key or
                    // any other value falls to the wrong badge.
                    if (!TextUtils.isEmpty(status)
                            && status.trim().equals("true")) {
                        isright = true;
                    }
                    scoreGroup.setVisibility(View.VISIBLE);
                    // arg1 == 1 shows the offline marker; nothing here hides it again, so it stays
                    // once shown.
                    if (msg.arg1 == 1) {
                        offlineSignIv.setVisibility(View.VISIBLE);
                    }
                    if (isright) {
                        scoreGroup.setBackgroundResource(R.drawable.score_right);
                        recordView.setScore("right");
                    } else {
                        scoreGroup.setBackgroundResource(R.drawable.score_wrong);
                        recordView.setScore("wrong");
                    }

                    // An empty status is reported as "false" so scoreUpgrade never gets an empty
                    // string; isright was already decided above.
                    if (TextUtils.isEmpty(status)) {
                        status = "false";
                    }
                    scoreUpgrade(
                            ((QuestionTrainActivity) mContext)
                                    .getCurrentItem(), makeSenItem, status);
                    // The answer view gets the combined answer and evaluation text, the reference
                    // audio path and the user's recording path, so both can be played back after
                    // marking.
                    questionAnswerView.setValues(
                            mUIHandler,
                            makeSenItem,
                            StringUtils.combineAnswers(makeSenItem.getAnswer(),
                                    makeSenItem.getEvaluation()),
                            mediaResPrefix + makeSenItem.getAudio(),
                            recordView.getRecordAudioPath());
                    showAnswer();
                    recordView.showNextButton();
                } catch (Exception e) {
                    Logger.e(TAG, "MakeSentenceSliderView mUIHandler error");
                }
                break;
            }
            // Before recording starts the answer group is closed and all word highlights are
            // cleared.
            case 10:
                updateVoiceTitle(R.string.recording);
                dismissAnswerGroup();
                recordView.startRecord();
                break;
            case 11:
                updateVoiceTitle(R.string.recording);
                break;
            case 12:
                updateVoiceTitle(R.string.marking);
                break;
            case 14:
                updateVoiceTitle(R.string.mentor_play);
                break;
            case 15:
                updateVoiceTitle(R.string.mine_play);
                break;
            case 16:
            case 28:
                restoreVoiceTitle();
                break;
            case 17:
                restoreVoiceTitle();
                recordView.restoreRecordStatus();
                break;
            // Tap on a word inside a sentence part: highlight it in the matching part, tint the
            // paraphrase view green and look the word up.
            case ScreenSpanableUtils.MSG_TEXT_WORD: {
                Bundle data = msg.getData();
                int spanIndex = data.getInt("span_index");
                String spanText = data.getString("span_text");
                updateParaphraseContent(spanText, spanIndex);
                paraphraseView.setBackgroundColor(getContext().getResources()
                        .getColor(R.color.hint_bg_green));
                // The character class matches any character other than a-z, A-Z, '|', '^' and an
                // apostrophe, so these act as delimiters and are kept as tokens; spanIndex selects
                // the tapped token.
                String[] spanSplits = StringUtils.splitKeepDelimiters(
                        ScreenSpanableUtils.formatSplit(spanText, " "),
                        "[^a-z|^A-Z|^']");
                QueryServerManager.queryScreenCaptureWord(getContext(),
                        paraphraseView, spanSplits, spanIndex);
                break;
            }
            // Tap on a word inside the answer text: part highlights are cleared, the paraphrase
            // view turns blue, and the highlight is placed in the answer at span_position plus the
            // token offset.
            case 21: {
                Bundle data = msg.getData();
                int spanIndex = data.getInt("span_index");
                String spanText = data.getString("span_text");
                int textPosition = data.getInt("span_position");
                updateParaphraseTip(spanText, spanIndex, textPosition);
                clearParaphraseContent();
                paraphraseView.setBackgroundColor(getContext().getResources()
                        .getColor(R.color.comment_bg_blue));
                String[] spanSplits = StringUtils.splitKeepDelimiters(
                        ScreenSpanableUtils.formatSplit(spanText, " "),
                        "[^a-z|^A-Z|^']");
                QueryServerManager.queryScreenCaptureWord(getContext(),
                        paraphraseView, spanSplits, spanIndex);
                break;
            }
            default:
                break;
            }
            // Runs for every message, including the handled ones, so the base handler also sees
            // them.
            super.handleMessage(msg);
        }
    };

    /**
     * Clears the animation before hiding the tip icon so the spinner does not keep running while
     * gone.
     */
    private void restoreVoiceTitle() {
        titleView.setText(R.string.make_sentence_question);
        oprateTipView.clearAnimation();
        oprateTipView.setVisibility(View.GONE);
    }

    private void updateVoiceTitle(int stringId) {
        titleView.setText(stringId);
        oprateTipView.setVisibility(View.VISIBLE);
        oprateTipView.startAnimation(loadingAnim);
    }

    /**
     * The answer view and the paraphrase view share answerGroup, so showing one hides the other;
     * the explain button gets its green icon and toggle listener only once this has run.
     */
    public void showAnswer() {
        answerGroup.setVisibility(View.VISIBLE);
        questionAnswerView.setVisibility(View.VISIBLE);
        paraphraseView.setVisibility(View.GONE);
        questionAnswerView.startAnimation(AnimationUtils.loadAnimation(
                getContext(), android.R.anim.fade_in));
        if (explainView != null) {
            explainView.setImageResource(R.drawable.explain_green_selector);
            explainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchAnswer();
                }
            });
        }
    }

    /**
     * A page showing the paraphrase also has the answer view GONE, so a tap here switches it to
     * the answer rather than closing the group.
     */
    public void switchAnswer() {
        if (questionAnswerView.getVisibility() == View.GONE) {
            showAnswer();
        } else {
            dismissAnswerGroup();
        }
    }

    @Override
    public void quitCurrentPlayer() {
        restoreVoiceTitle();
    }

    /**
     * Each part whose text equals spanText gets the selected token highlighted, so identical parts
     * are highlighted together; every other part is redrawn with an empty 0..0 range.
     */
    private void updateParaphraseContent(String spanText, int spanIndex) {
        answerGroup.setVisibility(View.VISIBLE);
        paraphraseView.setVisibility(View.VISIBLE);
        questionAnswerView.setVisibility(View.GONE);
        String[] spanSplits = StringUtils.splitKeepDelimiters(spanText,
                "[^a-z|^A-Z|^']");
        int length = ScreenSpanableUtils.getInnerLength(spanSplits, spanIndex);
        for (int i = 0; i < sentenceLayout.getChildCount(); i++) {
            TextView partView = (TextView) sentenceLayout.getChildAt(i);
            String partText = partView.getText().toString();
            if (!TextUtils.isEmpty(partText) && partText.equals(spanText)) {
                // The range starts at the offset from getInnerLength and spans the token, e.g. an
                // offset of 2 and the token "like" give [2, 6).
                setSpanableText(partView, spanText, length, length
                        + spanSplits[spanIndex].length());
            } else {
                setSpanableText(partView, partText, 0, 0);
            }
        }
    }

    /**
     * textPosition is where the tapped span starts inside the answer text, so it shifts the token
     * range into answer coordinates.
     */
    private void updateParaphraseTip(String spanText, int spanIndex,
            int textPosition) {
        paraphraseView.setVisibility(View.VISIBLE);
        String[] spanSplits = StringUtils.splitKeepDelimiters(spanText,
                "[^a-z|^A-Z|^']");
        int length = ScreenSpanableUtils.getInnerLength(spanSplits, spanIndex);
        questionAnswerView.setAnswer(questionAnswerView.getAnswerView()
                .getText().toString(), length + textPosition, length
                + textPosition + spanSplits[spanIndex].length());
    }

    /**
     * Re-applying the span with 0..0 removes the highlight but keeps the words tappable, since
     * setSpanableText registers mUIHandler again.
     */
    private void clearParaphraseContent() {
        for (int i = 0; i < sentenceLayout.getChildCount(); i++) {
            TextView partView = (TextView) sentenceLayout.getChildAt(i);
            String partText = partView.getText().toString();
            setSpanableText(partView, partText, 0, 0);
        }
    }

    private void clearParaphraseTip() {
        questionAnswerView.setAnswer(questionAnswerView.getAnswerView()
                .getText().toString(), 0, 0);
    }

    /**
     * Every text set this way posts tap messages back to mUIHandler and uses the green hint colour
     * for the selected range.
     */
    private void setSpanableText(TextView spanView, String spanText,
            int selectStart, int selectEnd) {
        ScreenSpanableUtils.setTextSpan(mUIHandler, spanView, spanText,
                selectStart, selectEnd, getContext().getResources().getColor(
                        R.color.hint_bg_green), -1);
    }

    /**
     * Both highlight sets are cleared before hiding, so reopening the group does not show a stale
     * selection.
     */
    private void dismissAnswerGroup() {
        clearParaphraseContent();
        clearParaphraseTip();
        questionAnswerView.setVisibility(View.GONE);
        answerGroup.setVisibility(View.GONE);
    }

    /**
     * Audio on this page is played through the record view and the answer view, not through this
     * hook.
     */
    @Override
    public void playVoice() {
    }

    /**
     * Part views start disabled in getView; setSlideClickListener enables them and restoreAnswer
     * disables them.
     */
    private void enableSentenceLayout(boolean isEnable) {
        for (int i = 0; i < sentenceLayout.getChildCount(); i++) {
            sentenceLayout.getChildAt(i).setEnabled(isEnable);
        }
    }
    
    /**
     * Stops the shared AudioPlayer first so audio from another page does not continue; taps on the
     * background or the answer group then close the group.
     */
    @Override
    public void setSlideClickListener() {
        AudioPlayer.getInstance().quit();
        enableSentenceLayout(true);
        convertView.setOnClickListener(groupDismissListener);
        answerGroup.setOnClickListener(groupDismissListener);
    }

    /**
     * The scoreGroup null check skips restoring until getView has run; an empty stored result
     * leaves the page untouched.
     */
    @Override
    public void restoreAnswer(int itemIndex) {
        if (scoreGroup != null) {
            // setOnClickListener marks a view clickable again, so a later setSlideClickListener
            // call undoes this.
            convertView.setClickable(false);
            enableSentenceLayout(false);
            String result = ((QuestionTrainActivity) getContext())
                    .getTemplateResult(itemIndex);
            if (!TextUtils.isEmpty(result)) {
                boolean isright = false;
                if (!TextUtils.isEmpty(result)
                        && result.trim().equals("true")) {
                    isright = true;
                }
                scoreGroup.setVisibility(View.VISIBLE);
                if (isright) {
                    scoreGroup.setBackgroundResource(R.drawable.score_right);
                } else {
                    scoreGroup.setBackgroundResource(R.drawable.score_wrong);
                }
                // A restored page shows the record button and a gray explain icon, and its answer
                // group starts closed.
                recordView.showRecordButton();
                explainView.setImageResource(R.drawable.explain_gray_selector);
                dismissAnswerGroup();
            }
        }
    }
    
    private View.OnClickListener groupDismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissAnswerGroup();
        }
    };

    /**
     * Each call inflates a fresh layout with no parent and reassigns every view field, so the
     * handler and other methods always act on the most recently returned view.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView() {
        convertView = LayoutInflater.from(getContext()).inflate(
                R.layout.adapter_make_sentence, null);
        offlineSignIv = (ImageView) convertView
                .findViewById(R.id.iv_offline_sign);
        scoreGroup = (RelativeLayout) convertView.findViewById(R.id.score_group);
        explainView = (ImageView) convertView.findViewById(R.id.iv_explain);
        titleView = (TextView) convertView.findViewById(R.id.tv_title);
        oprateTipView = (ImageView) convertView
                .findViewById(R.id.im_oprate_tip);
        // Attaches the shared animation without starting it; updateVoiceTitle starts it.
        oprateTipView.setAnimation(loadingAnim);
        TextView questionView = (TextView) convertView
                .findViewById(R.id.tv_question);
        sentenceLayout = (AutoLineLayout) convertView
                .findViewById(R.id.lv_sentence);
        answerGroup = (RelativeLayout) convertView
                .findViewById(R.id.answer_group);
        questionAnswerView = (QuestionAnswerView) convertView
                .findViewById(R.id.lv_question_answer);
        paraphraseView = (ParaphraseView) convertView
                .findViewById(R.id.view_paraphrase);
        recordView = (RecordView) convertView.findViewById(R.id.lv_record_voice);
        // Passing mUIHandler here is how recording, playback and marking status reach the switch
        // above.
        recordView.setValues(mUIHandler, makeSenItem, makeSenItem.getAnswer());
        questionView.setText(makeSenItem.getQuestion());
        // The next button lives inside the record view's own layout, so it is found through
        // recordView.
        nextTv = (TextView) recordView.findViewById(R.id.tv_next);
        nextTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((QuestionTrainActivity) getContext()).showNextPage();
            }
        });
        // One chip per part, in the item's order: disabled, tappable spans, capped width, 16 sp
        // text and dp-based padding.
        for (String partSentence : makeSenItem.getParts()) {
            TextView partView = new TextView(getContext());
            partView.setEnabled(false);
            setSpanableText(partView, partSentence, 0, 0);
            partView.setGravity(Gravity.LEFT);
            partView.setMaxWidth(partViewMaxWidth);
            partView.setTextSize(16);
            partView.setBackgroundResource(R.drawable.bg_sentence_text);
            partView.setPadding(horizontalMargin, verticalMargin,
                    horizontalMargin, verticalMargin);
            sentenceLayout.addView(partView);
        }
        return convertView;
    }
}
