/*
 * Runs one spoken-dialogue practice slide: getView inflates the layout, binds its views and shows
 * the talk paragraphs through a TalkAdapter, with a RecordView for the second paragraph. Control
 * then flows through mUIHandler, which the adapter, the record view and the answer view are all
 * given. Its numeric message codes switch the title and loading tip, start mentor playback or
 * recording, and on code 9 turn a JSON evaluation into a shown score, base-class score tracking
 * and a filled answer panel. Word-tap codes highlight a word and query its paraphrase. getView
 * must run before the other methods, and the paragraph list must hold at least two entries.
 */
package com.youdao.bigbang.view.template;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.QuestionTrainActivity;
import com.youdao.bigbang.adapter.TalkAdapter;
import com.youdao.bigbang.localdict.QueryServerManager;
import com.youdao.bigbang.template.TalkItem;
import com.youdao.bigbang.template.TalkPara;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.ScoreUtil;
import com.youdao.bigbang.util.ScreenSpanableUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.WavAudioRecorder;
import com.youdao.bigbang.view.ParaphraseView;
import com.youdao.bigbang.view.QuestionAnswerView;
import com.youdao.bigbang.view.RecordView;

import org.json.JSONObject;

public class TalkSliderView extends TemplateSliderView {
    private final static String TAG = TalkSliderView.class.getSimpleName();
    private TalkItem talkItem = null;
    private String mediaResPrefix = null;
    private ListView contentView = null;
    private RelativeLayout answerGroup = null;
    private QuestionAnswerView questionAnswerView = null;
    private ParaphraseView paraphraseView = null;
    private RecordView recordView = null;
    private TextView scoreView = null;
    private TextView titleView = null;
    /**
     * Animated loading icon shown beside the title while a playback, recording or marking step is
     * under way.
     */
    private ImageView oprateTipView = null;
    private TextView nextTv;
    private TalkAdapter talkAdapter = null;
    private Animation loadingAnim = null;
    private RelativeLayout scoreGroup = null;
    private ImageView offlineSignIv = null;
    private ImageView explainIv = null;
    /**
     * Root of the layout inflated by getView; null until getView runs, and replaced on each later
     * call.
     */
    private View convertView = null;

    /**
     * The loading animation is loaded once here and reused by every updateVoiceTitle call and by
     * getView.
     */
    public TalkSliderView(Context context, TalkItem talkItem, String mediaResPrefix) {
        super(context);
        this.talkItem = talkItem;
        this.mediaResPrefix = mediaResPrefix;
        loadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.question_oprating);
    }

    /**
     * Only resets the title and hides the loading icon; no audio call is made here.
     */
    @Override
    public void quitCurrentPlayer() {
        restoreVoiceTitle();
    }

    /**
     * The explain icon stays unclickable until switchAnswer gives it a listener; a tap on the
     * slide root or on the answer panel hides the panel.
     */
    @Override
    public void setSlideClickListener() {
        explainIv.setClickable(false);
        contentView.setVisibility(View.VISIBLE);
        convertView.setOnClickListener(groupDismissListener);
        answerGroup.setOnClickListener(groupDismissListener);
    }

    /**
     * Marks the first paragraph for playback and refreshes the list so the adapter sees the flag;
     * does nothing before getView has created the adapter or when there are no paragraphs.
     */
    @Override
    public void playVoice() {
        if (talkAdapter != null && talkItem.getTalkParas().size() > 0) {
            talkItem.getTalkParas().get(0).setNeedPlay(true);
            talkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds an already answered slide in its finished state; a null scoreGroup means getView
     * has not run, so nothing happens.
     */
    @Override
    public void restoreAnswer(int slideIndex) {
        if (scoreGroup != null) {
            convertView.setClickable(false);
            // The activity's stored result for this slide index is shown only when it is
            // non-empty.
            String result = ((QuestionTrainActivity) getContext()).getTemplateResult(slideIndex);
            if (!TextUtils.isEmpty(result)) {
                scoreGroup.setVisibility(View.VISIBLE);
                scoreView.setText(result);
            }
            talkItem.getTalkParas().get(0).setNeedPlay(false);
            talkItem.getTalkParas().get(1).setNeedPlay(false);
            // A fresh adapter is built after clearing the play flags on the first two paragraphs,
            // so revisiting the slide starts no playback.
            talkAdapter = new TalkAdapter(getContext(), mUIHandler, talkItem.getTalkParas(), mediaResPrefix);
            contentView.setAdapter(talkAdapter);

            recordView.setVisibility(View.GONE);
            explainIv.setImageResource(R.drawable.explain_gray_selector);

            restoreVoiceTitle();
            WavAudioRecorder.getInstance().stopRecord();
            dismissAnswerGroup();
        }

    }
    
    /**
     * Codes 10 and 11 both show the recording title and play the mentor voice, and only 10 also
     * starts the recorder. Code 12 shows the marking title and re-enables the adapter's layout,
     * and codes 16 and 28 just reset the title.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 11:
                updateVoiceTitle(R.string.recording);
                talkAdapter.playMentorVoice();
                break;
            case 10:
                updateVoiceTitle(R.string.recording);
                talkAdapter.playMentorVoice();
                recordView.startRecord();
                break;
            case 12:
                updateVoiceTitle(R.string.marking);
                talkAdapter.setEnableLayout(true);
                talkAdapter.notifyDataSetChanged();
                break;
            case 16:
            case 28:
                restoreVoiceTitle();
                break;
            case 9:
                try {
                    // msg.obj must be a JSONObject carrying "level" and "status", and arg1 equal
                    // to 1 adds the offline sign. Any exception, such as a cast failure, is logged
                    // and ends the case, so the answer panel is then not shown.
                    JSONObject jsonParam = (JSONObject) msg.obj;
                    Logger.d(mContext, jsonParam.toString());
                    setScore(jsonParam.optString("level"), jsonParam.opt("status"), talkItem);
                    restoreVoiceTitle();

                    // An empty level skips the score display and scoreUpgrade, but the answer
                    // panel below is still filled.
                    String score = jsonParam.optString("level");
                    if (!TextUtils.isEmpty(score)) {
                        // The level is converted to a display result that goes to the score view,
                        // the record view and scoreUpgrade, keyed by the activity's current item
                        // index.
                        String result = ScoreUtil.getInfoFlowScoreAsScore(ScoreUtil.convert(score)).toString();
                        scoreGroup.setVisibility(View.VISIBLE);
                        if (msg.arg1 == 1) {
                            offlineSignIv.setVisibility(View.VISIBLE);
                        }
                        scoreView.setText(result);
                        recordView.setScore(result);
                        scoreUpgrade(((QuestionTrainActivity) mContext).getCurrentItem(), talkItem, result);
                    }

                    // The answer panel gets the combined answer text, the reference audio (media
                    // prefix plus the second paragraph's audio) and the user's own recording path.
                    questionAnswerView.setValues(mUIHandler, talkItem, getAnswer(), mediaResPrefix
                            + talkItem.getTalkParas().get(1).getAudio(), recordView.getRecordAudioPath());
                    // switchAnswer toggles, so a panel that is already showing would be hidden
                    // here instead.
                    switchAnswer();
                    recordView.showNextButton();

                } catch (Exception e) {
                    Logger.e(TAG, "TalkSliderView mUIHandler error");
                }
                break;
            case 14:
                updateVoiceTitle(R.string.mentor_play);
                talkAdapter.playMentorVoice();
                break;
            case 15:
                updateVoiceTitle(R.string.mine_play);
                talkAdapter.notifyDataSetChanged();
                break;
            case 17:
                restoreVoiceTitle();
                recordView.restoreRecordStatus();
                break;
            case 13:
                recordView.setVisibility(View.VISIBLE);
                recordView.showRecordButton();

                Animation animation = AnimationUtils.loadAnimation(
                        mContext, android.R.anim.fade_in);
                recordView.startAnimation(animation);
                // falls through: also stops the paraphrase player
            case 24:
                paraphraseView.quitCurrentPlayer();
                break;
            // A tap on a word in a paragraph: the text is split into words and kept delimiters,
            // and index picks the tapped word. That word is highlighted in the list, any highlight
            // in the answer view is cleared, and the green paraphrase view is filled by a server
            // query.
            case ScreenSpanableUtils.MSG_TEXT_WORD: {
                Bundle b = msg.getData();
                final int index = b.getInt("span_index");
                final String text = b.getString("span_text");
                if (!TextUtils.isEmpty(text)) {
                    updateParaphraseContent(text, index);
                    clearParaphraseTip();
                    paraphraseView.setBackgroundColor(getContext().getResources()
                            .getColor(R.color.hint_bg_green));
                    QueryServerManager.queryScreenCaptureWord(getContext(), paraphraseView,
                            StringUtils.splitKeepDelimiters(
                                    ScreenSpanableUtils.formatSplit(text, " "),
                                    "[^a-z|^A-Z|^']"), index);
                }
                break;
            }
            // A tap on a word in the answer view: the same split and query, but the highlight goes
            // into the answer view, offset by span_position, and the list highlight is cleared on
            // a blue background.
            case 21: {
                Bundle b = msg.getData();
                final int index = b.getInt("span_index");
                final String text = b.getString("span_text");
                final int position = b.getInt("span_position");
                if (!TextUtils.isEmpty(text)) {
                    updateParaphraseTip(text, index, position);
                    clearParaphraseContent();
                    paraphraseView.setBackgroundColor(getContext().getResources()
                            .getColor(R.color.comment_bg_blue));
                    QueryServerManager.queryScreenCaptureWord(getContext(), paraphraseView,
                            StringUtils.splitKeepDelimiters(
                                    ScreenSpanableUtils.formatSplit(text, " "),
                                    "[^a-z|^A-Z|^']"), index);
                }
                break;
            }

            default:
                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Shows the answer view (hiding the paraphrase) with a fade-in if either it or its group is
     * hidden, and otherwise dismisses the group. Each show turns the explain icon green and makes
     * its click call this same toggle.
     */
    public void switchAnswer() {
        if ((answerGroup.getVisibility() == View.GONE || questionAnswerView
                .getVisibility() == View.GONE)) {
            answerGroup.setVisibility(View.VISIBLE);
            questionAnswerView.setVisibility(View.VISIBLE);
            paraphraseView.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    android.R.anim.fade_in);
            questionAnswerView.startAnimation(animation);
            if (explainIv != null) {
                explainIv.setImageResource(R.drawable.explain_green_selector);
                explainIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchAnswer();
                    }
                });
            }
        } else {
            dismissAnswerGroup();
        }
    }

    /**
     * 合并最后一段文本（该段显示时不合并）与评测结果
     */
    private String getAnswer() {
        String answer = null;
        if (talkItem.getTalkParas().get(talkItem.getTalkParas().size() - 1).getDisplay()
                .equals("show")) {
            answer = StringUtils.combineAnswers(null, talkItem.getEvaluation());
        } else {
            answer = StringUtils.combineAnswers(talkItem.getTalkParas()
                    .get(talkItem.getTalkParas().size() - 1).getText(), talkItem.getEvaluation());
        }

        return answer;
    }

    /**
     * Makes the paraphrase view visible over the answer view. getInnerLength gives the character
     * offset of the tapped token, so every paragraph whose text equals the tapped text selects
     * from there for that token's length; all other paragraphs lose their selection.
     */
    private void updateParaphraseContent(String answer, int index) {
        answerGroup.setVisibility(View.VISIBLE);
        paraphraseView.setVisibility(View.VISIBLE);
        questionAnswerView.setVisibility(View.GONE);

        String[] strs = StringUtils.splitKeepDelimiters(answer, "[^a-z|^A-Z|^']");
        int length = ScreenSpanableUtils.getInnerLength(strs, index);
        for (TalkPara p : talkItem.getTalkParas()) {
            if (p.getText().equals(answer)) {
                p.setSelectStart(length);
                p.setSelectEnd(length + strs[index].length());
            } else {
                p.restoreSelect();
            }
        }
        talkAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the same token offset, shifted by position, to re-set the answer view's current text
     * with that range highlighted.
     */
    private void updateParaphraseTip(String answer, int index, int position) {
        paraphraseView.setVisibility(View.VISIBLE);

        String[] strs = StringUtils.splitKeepDelimiters(answer, "[^a-z|^A-Z|^']");
        int length = ScreenSpanableUtils.getInnerLength(strs, index);

        questionAnswerView.setAnswer(
                questionAnswerView.getAnswerView().getText().toString(), length + position, length
                        + position + strs[index].length());
    }

    private void clearParaphraseContent() {
        for (TalkPara p : talkItem.getTalkParas()) {
            p.restoreSelect();
        }
        talkAdapter.notifyDataSetChanged();
    }

    /**
     * A range of 0 to 0 removes the highlight while keeping the text.
     */
    private void clearParaphraseTip() {
        questionAnswerView.setAnswer(
                questionAnswerView.getAnswerView().getText().toString(), 0, 0);
    }

    /**
     * Clears both highlights before hiding, so a reopened panel starts unmarked.
     */
    private void dismissAnswerGroup() {
        clearParaphraseContent();
        clearParaphraseTip();

        questionAnswerView.setVisibility(View.GONE);
        answerGroup.setVisibility(View.GONE);
    }

    /**
     * Undoes updateVoiceTitle: the title goes back to the question-type text and the loading icon
     * stops and hides.
     */
    private void restoreVoiceTitle() {
        checkDisplayType();
        oprateTipView.clearAnimation();
        oprateTipView.setVisibility(View.GONE);
    }

    /**
     * Also drops any word selection and hides the paraphrase view, so a playback or recording step
     * closes an open lookup.
     */
    private void updateVoiceTitle(int resId) {
        titleView.setText(resId);
        oprateTipView.setVisibility(View.VISIBLE);
        oprateTipView.startAnimation(loadingAnim);
        clearParaphraseContent();
        paraphraseView.setVisibility(View.GONE);
    }

    /**
     * A first paragraph marked "show" gives the role-question title; an empty list or any other
     * display value gives the essay-question title.
     */
    private void checkDisplayType() {
        if (talkItem.getTalkParas().size() > 0
                && talkItem.getTalkParas().get(0).getDisplay().equals("show")) {
            titleView.setText(R.string.role_question);
        } else {
            titleView.setText(R.string.essay_question);
        }
    }

    private View.OnClickListener groupDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAnswerGroup();
        }
    };

    @Override
    public View getView() {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_talk, null);
        explainIv = (ImageView) convertView.findViewById(R.id.iv_explain);
        scoreView = (TextView) convertView.findViewById(R.id.tv_score);
        offlineSignIv = (ImageView) convertView.findViewById(R.id.iv_offline_sign);
        scoreGroup = (RelativeLayout) convertView.findViewById(R.id.score_group);
        titleView = (TextView) convertView.findViewById(R.id.tv_title);
        oprateTipView = (ImageView) convertView.findViewById(R.id.im_oprate_tip);
        oprateTipView.setAnimation(loadingAnim);

        contentView = (ListView) convertView.findViewById(R.id.list_content);
        answerGroup = (RelativeLayout) convertView.findViewById(R.id.answer_group);
        questionAnswerView = (QuestionAnswerView) convertView.findViewById(R.id.lv_question_answer);
        paraphraseView = (ParaphraseView) convertView.findViewById(R.id.view_paraphrase);
        recordView = (RecordView) convertView.findViewById(R.id.lv_record_voice);

        // The adapter works on the item's own paragraph list, so play and selection flags set on
        // TalkPara objects show up after notifyDataSetChanged.
        talkAdapter = new TalkAdapter(getContext(), mUIHandler, talkItem.getTalkParas(),
                mediaResPrefix);
        contentView.setAdapter(talkAdapter);

        checkDisplayType();

        // The record view is given the second paragraph's text, which requires at least two
        // paragraphs.
        recordView.setValues(mUIHandler, talkItem, talkItem.getTalkParas().get(1).getText());

        // The next button inside the record view moves the activity to its next page.
        nextTv = (TextView) recordView.findViewById(R.id.tv_next);
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((QuestionTrainActivity) getContext()).showNextPage();
            }
        });

        return convertView;
    }
}
