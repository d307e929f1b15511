/*
 * Renders one listening multiple-choice question as a slider page: a title with playable audio, a
 * list of options, a confirm button and a panel for word explanations. getView inflates the
 * layout, binds the views and fills the adapter, and most other methods read those views, so it
 * has to run first. Audio goes through the shared AudioPlayer, and when the title finishes,
 * message 26 resets the adapter's playing index to 0 if auto-play is on. The adapter and span
 * helpers are given mUIHandler, whose message codes toggle the confirm button, mark answers
 * confirmed and open word lookups. Confirming compares the zero-based choice with the one-based
 * answer, flags the page right or wrong and reports the score.
 */
package com.youdao.bigbang.view.template;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.QuestionTrainActivity;
import com.youdao.bigbang.adapter.AudioChoiceAdapter;
import com.youdao.bigbang.interfaces.MediaCompletionListener;
import com.youdao.bigbang.localdict.QueryServerManager;
import com.youdao.bigbang.template.AudioChoiceItem;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.ScreenSpanableUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.ParaphraseView;
import com.youdao.bigbang.view.gif.GifView;
import com.youdao.logstats.Stats;

public class AudioChoiceSliderView extends TemplateSliderView implements
        View.OnClickListener {

    private AudioChoiceAdapter adapter;

    /**
     * 资源前缀,用于播放选项和标题声音
     */
    private String mediaResPrefix = null;
    private ListView choiceList;
    private TextView titleTv;
    private AudioChoiceItem audioChoiceItem = null;

    private View convertView = null;
    private boolean enablePlay = false;
    private LinearLayout optionLayout = null;
    /**
     * Empty until an answer is confirmed, then "right" or "wrong"; it goes to the share preview
     * and becomes "true" or "false" for scoreUpgrade.
     */
    private String result = "";

    /**
     * 确认答案文本
     */
    private TextView cfmAnsTv = null;

    /**
     * 下一个文本
     */
    private TextView nextTv = null;

    // 标题旁边的播放声音动画
    private GifView voiceGifView = null;
    private ImageView voiceView = null;

    private ImageView resultIv = null;

    private LinearLayout answerGroup = null;
    private ParaphraseView paraphraseView = null;
    private TextView questionAnswerTv = null;

    private ImageView shareBtn = null;

    private ImageView explainIv = null;

    /**
     * Only stores the item and prefix; no views exist until getView runs.
     */
    public AudioChoiceSliderView(Context context, AudioChoiceItem audioChoiceItem, String mediaResPrefix) {
        super(context);
        this.mediaResPrefix = mediaResPrefix;
        this.audioChoiceItem = audioChoiceItem;
    }


    /**
     * Every lookup reads convertView, so this must follow inflation in getView.
     */
    private void setViews() {
        choiceList = (ListView) convertView.findViewById(R.id.lv_choices);
        titleTv = (TextView) convertView.findViewById(R.id.tv_title);
        optionLayout = (LinearLayout) convertView.findViewById(R.id.layout_option);
        cfmAnsTv = (TextView) convertView.findViewById(R.id.tv_cfm_ans);
        nextTv = (TextView) convertView.findViewById(R.id.tv_next);
        voiceGifView = (GifView) convertView.findViewById(R.id.gif_voice);
        voiceView = (ImageView) convertView.findViewById(R.id.im_voice);
        resultIv = (ImageView) convertView.findViewById(R.id.iv_result);
        answerGroup = (LinearLayout) convertView.findViewById(R.id.answer_group);
        paraphraseView = (ParaphraseView) convertView.findViewById(R.id.view_paraphrase);
        questionAnswerTv = (TextView) convertView.findViewById(R.id.tv_question_answer);
        shareBtn = (ImageView) convertView.findViewById(R.id.share_btn);
        explainIv = (ImageView) convertView.findViewById(R.id.iv_explain);

    }

    /**
     * Builds an auto-playing option adapter that reports to mUIHandler, keeps the confirm button
     * hidden until message 16, and renders the answer text with an empty 0..0 highlight.
     */
    private void initViews() {

        titleTv.setText(audioChoiceItem.getQuestion());
        adapter = new AudioChoiceAdapter(mContext, mUIHandler, mediaResPrefix);
        adapter.setData(audioChoiceItem.getOptions());
        choiceList.setAdapter(adapter);
        adapter.setAutoPlay(true);

        adapter.notifyDataSetChanged();

        cfmAnsTv.setVisibility(View.GONE);
        paraphraseView.setInterruptAudio(false);

        initGifView(voiceGifView);

        setSpanableTip(0, 0);
        explainIv.setImageResource(R.drawable.explain);

    }

    /**
     * Each call inflates a fresh layout and rebinds every view field to it; setViews must come
     * before initViews, which reads those fields.
     */
    @Override
    public View getView() {
        convertView = LayoutInflater.from(getContext()).inflate(
                R.layout.adapter_audio_choice, null);

        setViews();

        initViews();

        return convertView;
    }

    /**
     * Stops explanation audio and the shared player and clears the options' playing marks, then
     * plays prefix + item audio while the speaking animation shows.
     */
    public void playTitle() {
        paraphraseView.quitCurrentPlayer();
        voiceGifView.setVisibility(View.VISIBLE);
        voiceGifView.showAnimation();

        adapter.clearPlayingStatus();
        adapter.notifyDataSetChanged();
        // Quitting first keeps the title from overlapping an option that is still playing.
        AudioPlayer.getInstance().quit();
        AudioPlayer.getInstance().playButton(mediaResPrefix + audioChoiceItem.getAudio(),
                new MediaCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        super.onCompletion(mp);
                        // With auto-play on, the handler then resets the playing index to 0; the
                        // animation is hidden either way.
                        mUIHandler.sendEmptyMessage(26);
                        voiceGifView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Sets up the 42dp square playing animation; any failure is only logged and leaves the view as
     * it was.
     */
    private void initGifView(GifView voiceGifView) {
        try {
            voiceGifView.setGifImageType(GifView.GifImageType.COVER);
            voiceGifView
                    .setShowDimension(DisplayUtils.dip2px(mContext, 42),
                            DisplayUtils.dip2px(mContext, 42));
            voiceGifView.setGifImage(R.drawable.playing);
        } catch (Exception e) {
            Logger.e(this, "class ImageChoiceSliderView initGifView error");
        }
    }

    /**
     * Turns auto-play back on before the title plays, so the message 26 sent at its end resets the
     * playing index to 0.
     */
    @Override
    public void playVoice() {
        if (adapter != null) {
            adapter.setAutoPlay(true);
        }
        playTitle();
    }


    /**
     * Every listener target comes from convertView, so getView must have run; it also re-enables
     * the title that restoreAnswer disables.
     */
    @Override
    public void setSlideClickListener() {
        titleTv.setEnabled(true);

        cfmAnsTv.setOnClickListener(this);
        nextTv.setOnClickListener(this);
        voiceView.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        explainIv.setOnClickListener(this);
        // 当listview 的item被选中的时候,隐藏延伸解释框
        choiceList.setOnItemClickListener(groupItemDismissListener);
        convertView.setOnClickListener(groupDismissListener);
        paraphraseView.setOnClickListener(groupDismissListener);

    }

    /**
     * Rebuilds a page that was already answered. It reads the stored result for itemIndex from the
     * hosting QuestionTrainActivity, so the context must be one. It swaps in a new adapter over
     * the same options and hides the option bar and the answer group. It does nothing before
     * getView.
     */
    @Override
    public void restoreAnswer(int itemIndex) {
        if (convertView != null) {
            Logger.d(this, "restoreAnswer");
            titleTv.setEnabled(false);

            // This local result is the stored value, not the field that confirming sets.
            String result = ((QuestionTrainActivity) (getContext())).getTemplateResult(itemIndex);

            adapter.restoreDataStatus();

            // The new adapter is not set to auto-play, unlike the one from initViews.
            adapter = new AudioChoiceAdapter(mContext, mUIHandler, mediaResPrefix);
            adapter.setData(audioChoiceItem.getOptions());
            choiceList.setAdapter(adapter);

            optionLayout.setVisibility(View.GONE);

            if (answerGroup != null) {
                answerGroup.setVisibility(View.GONE);
            }

            // Only a trimmed "true" shows the right flag; any other non-empty value, such as
            // "false", shows the wrong flag, and empty or null hides the flag.
            if (!TextUtils.isEmpty(result)) {
                resultIv.setVisibility(View.VISIBLE);
                boolean isRight = false;
                if (!TextUtils.isEmpty(result) && result.trim().equals("true")) {
                    isRight = true;
                }

                if (isRight) {
                    resultIv.setImageResource(R.drawable.flag_right);
                } else {
                    resultIv.setImageResource(R.drawable.flag_wrong);
                }
            } else {
                resultIv.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void quitCurrentPlayer() {
        super.quitCurrentPlayer();
        Logger.d(this, "quitCurrentPlayer");
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.share_btn:
                // Sharing needs the network; offline, only a toast appears.
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    ActivityUtils.startSharePreviewContent(mContext, audioChoiceItem, mediaResPrefix, result);
                } else {
                    Toaster.toast(getContext(), mContext.getString(R.string.main_net_offline));
                }
                break;
            case R.id.im_voice:
                // The title replays only before confirmation and only while the shared player is
                // idle; each replay is counted by both analytics trackers.
                if (adapter != null && !adapter.isAnsConfirmed()) {
                    if (!AudioPlayer.getInstance().isPlaying()) {
                        if (voiceGifView != null) {
                            UMGameAgent.onEvent(mContext, "AudioChosQuesPlayBtn");
                            Stats.doEventStatistics(Stats.StatsType.click, "AudioChosQuesPlayBtn");
                            playTitle();
                        }
                    }

                }
                break;
            case R.id.iv_explain:
                // After confirmation, the explain icon swaps the word panel for the answer text.
                if (adapter.isAnsConfirmed()) {
                    paraphraseView.setVisibility(View.GONE);
                    questionAnswerTv.setVisibility(View.VISIBLE);
                    answerGroup.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_next:
                // The option bar is hidden before the activity moves to the next page.
                optionLayout.setVisibility(View.GONE);
                ((QuestionTrainActivity) (getContext())).showNextPage();
                UMGameAgent.onEvent(mContext, "AudioChosNextBtn");
                Stats.doEventStatistics(Stats.StatsType.click, "AudioChosNextBtn");
                break;

            case R.id.tv_cfm_ans:
                Logger.d(this, "choose: " + adapter.getChoiceInt());
                // A negative choice index means nothing is picked yet, which only shows the
                // choose-an-answer toast.
                if (adapter.getChoiceInt() >= 0) {
                    // The answer text shows only when dialogue and evaluation combine into
                    // something non-empty; the group itself always opens.
                    if (!StringUtils.isEmpty(StringUtils.combineAnswers(audioChoiceItem.getDialogue(), audioChoiceItem.getEvaluation()))) {
                        questionAnswerTv.setVisibility(View.VISIBLE);
                    }
                    answerGroup.setVisibility(View.VISIBLE);
                    paraphraseView.setVisibility(View.GONE);
                    // Locking the adapter stops further choosing, playback and auto-play of the
                    // options.
                    adapter.setChoosing(false);
                    adapter.setAnsConfirmed(true);
                    adapter.setEnablePlay(false);
                    adapter.setAutoPlay(false);
                    cfmAnsTv.setVisibility(View.GONE);
                    optionLayout.setVisibility(View.VISIBLE);
                    // getChoiceInt is zero-based and the answer is one-based, so answer "2"
                    // matches choice 1, the second option.
                    if (adapter.getChoiceInt() == Integer
                            .parseInt(audioChoiceItem.getAnswer()) - 1) {
                        // 做题正确
                        AudioPlayer.getInstance().playRawMedia(mContext, R.raw.right, null);
                        resultIv.setVisibility(View.VISIBLE);
                        mAudioChosQue.chooseRight();
                        resultIv.setImageResource(R.drawable.flag_right);
                        result = "right";
                    } else {
                        // 答错了
                        AudioPlayer.getInstance().playRawMedia(mContext, R.raw.wrong, null);
                        resultIv.setVisibility(View.VISIBLE);
                        mAudioChosQue.chooseWrong();
                        resultIv.setImageResource(R.drawable.flag_wrong);
                        result = "wrong";
                    }

                    // Reports the current page's item with "true" or "false".
                    scoreUpgrade(((QuestionTrainActivity) mContext).getCurrentItem(), audioChoiceItem, String.valueOf(result.equals("right")));

                    adapter.notifyDataSetChanged();
                    UMGameAgent.onEvent(mContext, "AudioChosConfirmBtn");
                    Stats.doEventStatistics(Stats.StatsType.click, "AudioChosConfirmBtn");
                } else {
                    Toaster.toast(mContext, mContext.getString(R.string.plz_choose_ans));
                }
                break;

            default:
                break;
        }
    }


    /* 提交后显示单词释义,问题 */
    public void updateParaphraseQuestion(String question, int spanIndex) {
        // Opens the panel for a word tapped in the title and hides the answer text.
        answerGroup.setVisibility(View.VISIBLE);
        paraphraseView.setVisibility(View.VISIBLE);
        questionAnswerTv.setVisibility(View.GONE);

        String[] questionSplits = StringUtils.splitKeepDelimiters(question, "[^a-z|^A-Z|^']");
        // 获取选词范围
        int length = ScreenSpanableUtils.getInnerLength(questionSplits, spanIndex);
        // The highlight starts at the offset getInnerLength gives for spanIndex and runs for that
        // piece's length; a spanIndex outside the array throws.
        setSpanableTitle(length, length + questionSplits[spanIndex].length());
        // The answer text is redrawn with an empty 0..0 range while the title gets the word's
        // range.
        setSpanableTip(0, 0);
    }

    /* 提交后显示分析,延伸解释 */
    public void updateParaphraseTip(String[] evaluationSplits, int spanIndex, int textPosition) {
        paraphraseView.setVisibility(View.VISIBLE);
        int evaluationLength = ScreenSpanableUtils.getInnerLength(evaluationSplits, spanIndex);
        // The offset adds textPosition, where the tapped text starts inside the answer text: with
        // textPosition 10, an inner length of 4 and a 5-letter word, the highlight covers 14 to
        // 19.
        setSpanableTip(textPosition + evaluationLength, textPosition + evaluationLength + evaluationSplits[spanIndex].length());
        setSpanableTitle(0, 0);
    }

    /**
     * Picking an option closes an open answer group and sets the title range back to 0..0.
     */
    private AdapterView.OnItemClickListener groupItemDismissListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (answerGroup.getVisibility() == View.VISIBLE) {
                answerGroup.setVisibility(View.GONE);
                setSpanableTitle(0, 0);
            }
        }
    };

    /**
     * Taps on the page root and on the explanation panel close the answer group in the same way.
     */
    private View.OnClickListener groupDismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (answerGroup.getVisibility() == View.VISIBLE) {
                answerGroup.setVisibility(View.GONE);
                setSpanableTitle(0, 0);
            }
        }
    };

    /**
     * Redraws the question with selectStart..selectEnd in white on the green hint color.
     */
    private void setSpanableTitle(int selectStart, int selectEnd) {
        ScreenSpanableUtils.setTextSpan(mUIHandler, titleTv, audioChoiceItem.getQuestion(), selectStart, selectEnd, getContext().getResources().getColor(R.color.hint_bg_green), Color.WHITE);
    }

    /**
     * Builds the answer text from the question, the dialogue and "正确答案：" plus a letter, then
     * highlights selectStart..selectEnd.
     */
    private void setSpanableTip(int selectStart, int selectEnd) {
        // Answers 1, 2 and 3 map to A, B and C; any other number, or text that fails to parse,
        // leaves "A".
        String ansChar = "A";
        try {
            switch (Integer.parseInt(audioChoiceItem.getAnswer())) {
                case 1:
                    ansChar = "A";
                    break;
                case 2:
                    ansChar = "B";
                    break;
                case 3:
                    ansChar = "C";
                    break;
                default:
                    ansChar = "A";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ans = trimFormatChar(audioChoiceItem.getQuestion()) + "\n" + trimFormatChar(audioChoiceItem.getDialogue()) + "\n正确答案：" + ansChar;
        ScreenSpanableUtils.setTipSpan(mUIHandler, questionAnswerTv, ans, selectStart, selectEnd, getContext().getResources().getColor(R.color.hint_bg_green), Color.WHITE, 1);
    }

    /**
     * Removes the literal backslash followed by n, not real line breaks, so "a\nb" typed as those
     * four characters becomes "ab"; null or empty gives "".
     */
    private String trimFormatChar(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.replace("\\n", "");
        } else {
            return "";
        }
    }

    /**
     * Gets messages from the option adapter and span helpers it is handed to, and code 26 from
     * playTitle; every branch but 13 reads views or the adapter, so those messages must come after
     * getView.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    enablePlay = true;
                    break;
                // Code 25 marks the answer confirmed without the checks the confirm button does,
                // and shows the option bar.
                case 25:
                    adapter.setAnsConfirmed(true);
                    adapter.notifyDataSetChanged();
                    optionLayout.setVisibility(View.VISIBLE);
                    break;
                case 16:
                    // Code 16 shows the confirm button with the choose-the-right-answer text only
                    // while unconfirmed and not already visible, and sets the title range to 0..0.
                    if (!adapter.isAnsConfirmed()
                            && cfmAnsTv.getVisibility() != View.VISIBLE) {
                        cfmAnsTv.setVisibility(View.VISIBLE);
                        cfmAnsTv.setText(mContext
                                .getString(R.string.choos_right_ans));
                        setSpanableTitle(0, 0);
                    }
                    break;
                case 26:// 播放完毕,若是自动播放,则播放下一个
                    if (adapter.isAutoPlay()) {
                        adapter.setPlayingInt(0);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 27:
                    // Code 27 switches the button to the confirm label and its button background.
                    cfmAnsTv.setText(mContext.getString(R.string.cfm_ans));
                    cfmAnsTv.setBackgroundResource(R.drawable.info_flow_retry_btn_selector);
                    break;

                // A word tapped in the title is highlighted, the panel turns green and the word is
                // looked up; the lookup splits a formatSplit copy of the question, so spanIndex
                // has to line up with that split.
                case ScreenSpanableUtils.MSG_TEXT_WORD:
                    Bundle bundle = msg.getData();
                    int spanIndex = bundle.getInt("span_index");
                    String questionText = bundle.getString("span_text");
                    String question = audioChoiceItem.getQuestion();
                    updateParaphraseQuestion(question, spanIndex);
                    paraphraseView.setBackgroundColor(getContext().getResources().getColor(R.color.hint_bg_green));
                    QueryServerManager.queryScreenCaptureWord(getContext(), paraphraseView, StringUtils.splitKeepDelimiters(ScreenSpanableUtils.formatSplit(question, " "), "[^a-z|^A-Z|^']"), spanIndex);
                    break;
                // Code 21 is a word tapped in the answer text; span_position tells where span_text
                // starts in it, and the panel turns blue.
                case 21:
                    bundle = msg.getData();
                    spanIndex = bundle.getInt("span_index");
                    String spanText = bundle.getString("span_text");
                    int textPosition = bundle.getInt("span_position");

                    String[] evaluationSplits = StringUtils.splitKeepDelimiters(spanText, "[^a-z|^A-Z|^']");
                    updateParaphraseTip(evaluationSplits, spanIndex, textPosition);
                    paraphraseView.setBackgroundColor(getContext().getResources().getColor(R.color.comment_bg_blue));
                    QueryServerManager.queryScreenCaptureWord(getContext(), paraphraseView, evaluationSplits, spanIndex);

                    break;

                // Code 29 stops the explanation panel's audio.
                case 29:
                    if (paraphraseView != null) {
                        paraphraseView.quitCurrentPlayer();
                    }
                    break;
                default:
                    break;
            }
        }
    };


}
