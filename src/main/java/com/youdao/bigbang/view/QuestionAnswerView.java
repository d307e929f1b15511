/*
 * Shows an answer text with buttons to play a reference recording, play the user's own recording,
 * and record again. setValues supplies the handler, item and paths that the click handling uses,
 * so it must run before any click. While a recording is in progress every click is ignored. Each
 * action sends a message code to the handler and logs a stats event, and tapping the view itself
 * fades and hides it.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.annotation.Injector;
import com.youdao.bigbang.annotation.ViewId;
import com.youdao.bigbang.interfaces.MediaCompletionListener;
import com.youdao.bigbang.template.Item;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.ScreenSpanableUtils;
import com.youdao.bigbang.util.StatsUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.WavAudioRecorder;

public class QuestionAnswerView extends RelativeLayout implements View.OnClickListener {
    @ViewId(R.id.tv_answer)
    private TextView answerView = null;

    @ViewId(R.id.tv_mentor_play)
    private TextView mentorPlayView = null;

    @ViewId(R.id.tv_mine_play)
    private TextView minePlayView = null;

    @ViewId(R.id.tv_record_again)
    private TextView recordAgainView = null;

    private String officalVoicePath = null;
    private String myVoicePath = null;
    private Handler mUIHandler = null;
    /**
     * Refers to this view, for use inside the anonymous click listener.
     */
    QuestionAnswerView questionAnswerView = null;
    private Typeface mFace = null;

    private Item item = null;
    
    public QuestionAnswerView(Context context) {
        super(context);
        initView();
    }

    public QuestionAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QuestionAnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // The layout's children are attached directly to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_question_answer, this, true);
        questionAnswerView = this;
        questionAnswerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				questionAnswerView.startAnimation(AnimationUtils.loadAnimation(
						getContext(),
						android.R.anim.fade_out));
				questionAnswerView.setVisibility(View.GONE);
			}
		});
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The annotated fields are bound here, so setListeners and every use of those fields
        // depend on the view having been inflated.
        Injector.inject(this, this);
        setListeners();
    }

    private void setListeners() {
        mentorPlayView.setOnClickListener(this);
        minePlayView.setOnClickListener(this);
        recordAgainView.setOnClickListener(this);
    }

    /**
     * An empty answer hides the text. Otherwise the font is loaded from the assets on each call
     * and the answer is set with a 0..0 range. With no own recording, the own-play button is
     * hidden and the record-again button gets a different label.
     */
    public void setValues(Handler mUIHandler, Item item, String answerContent, String officalVoicePath, String myVoicePath) {
        this.mUIHandler = mUIHandler;
        this.officalVoicePath = officalVoicePath;
        this.myVoicePath = myVoicePath;
        this.item = item;
        if(StringUtils.isEmpty(answerContent)) {
             answerView.setVisibility(View.GONE);
        } else {
            mFace = Typeface.createFromAsset(getContext().getAssets(), "font/segoeui.ttf");
            answerView.setTypeface(mFace);
            setAnswer(answerContent, 0, 0);
        }

        if (TextUtils.isEmpty(this.myVoicePath)) {
            minePlayView.setVisibility(View.GONE);
            recordAgainView.setText(R.string.answer_again);
        } else {
            minePlayView.setVisibility(View.VISIBLE);
            recordAgainView.setText(R.string.record_again);
        }
    }

    /**
     * Hands the text, range, green and white colors and the stored handler to ScreenSpanableUtils,
     * so setValues must have set mUIHandler first.
     */
    public void setAnswer(String answerContent, int start, int end) {
        ScreenSpanableUtils.setTipSpan(mUIHandler, answerView, answerContent, start, end, getContext().getResources().getColor(R.color.hint_bg_green), Color.WHITE, 1);
    }

    /**
     * Both play buttons share this listener, so the handler gets the same code whichever recording
     * finishes.
     */
    private MediaCompletionListener mediaCompletionListener = new MediaCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            super.onCompletion(mp);
            // playback finished
            mUIHandler.sendEmptyMessage(16);
        }
    };

    @Override
    public void onClick(View v) {
        // All three buttons do nothing while the WAV recorder is recording.
        if (!WavAudioRecorder.getInstance().isRecord()) {
            switch (v.getId()) {
            case R.id.tv_mentor_play:
                // With an empty path the click does nothing: no playback, message or stats.
                if (!TextUtils.isEmpty(officalVoicePath)) {
                    AudioPlayer.getInstance().playButton(officalVoicePath, mediaCompletionListener);
                    // official voice playback started
                    mUIHandler.sendEmptyMessage(14);

                    StatsUtils.getInstance().statsMasterPlay(getContext(), item);
                }
                break;
            case R.id.tv_mine_play:
                if (!TextUtils.isEmpty(myVoicePath)) {
                    AudioPlayer.getInstance().playButton(myVoicePath, mediaCompletionListener);
                    // own voice playback started
                    mUIHandler.sendEmptyMessage(15);

                    StatsUtils.getInstance().statsMyVoice(getContext(), item);
                }
                break;

            case R.id.tv_record_again:
                // The view hides and the player stops before the handler is asked for a new
                // recording.
                hideAnswer();
                AudioPlayer.getInstance().quit();
                // request a new recording
                mUIHandler.sendEmptyMessage(10);

                StatsUtils.getInstance().statsRecordAgain(getContext(), item);
                break;
            }
        }
    }

    /**
     * Fades the view out and removes it from layout.
     */
    public void hideAnswer() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        setVisibility(View.GONE);
    }

    public TextView getAnswerView() {
        return answerView;
    }
}
