/*
 * Shows a read-only preview of one answered lesson question and lets the user share it as a web
 * page. onCreate reads the question, media path prefix and score from the launching intent, picks
 * a share image by question type, inflates the layout and binds the annotated views, then builds a
 * level label and a GET request with method=add from local database lookups. setViews fills the
 * views for the question's type. The request's response supplies the path for shareUrl, and the
 * share button needs both shareUrl and shareImgUrl. readIntent and setContents run before the
 * views exist, while setViews needs them and the bound views.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youdao.bigbang.R;
import com.youdao.bigbang.adapter.AudioChoiceAdapter;
import com.youdao.bigbang.adapter.SimpleTalkAdapter;
import com.youdao.bigbang.annotation.Injector;
import com.youdao.bigbang.annotation.ViewId;
import com.youdao.bigbang.data.LessonId;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.db.Dao;
import com.youdao.bigbang.template.AudioChoiceItem;
import com.youdao.bigbang.template.ChoiceItem;
import com.youdao.bigbang.template.EssayQuestionItem;
import com.youdao.bigbang.template.EssayQuestionPart;
import com.youdao.bigbang.template.Item;
import com.youdao.bigbang.template.MakeSenItem;
import com.youdao.bigbang.template.RepeatItem;
import com.youdao.bigbang.template.TalkItem;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.LocalHttpClient;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.ShareSDKManager;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.util.ViewUtils;
import com.youdao.bigbang.view.AutoLineLayout;
import com.youdao.bigbang.view.ExpandableHeightListView;

import java.net.URLEncoder;

/**
 * 题目分享页面activity
 * 
 */
public class ShareQuestionActivity extends Activity implements View.OnClickListener,
        Response.Listener<String>, Response.ErrorListener {
    /**
     * Fields marked with ViewId are assigned by Injector.inject in onCreate, so they are unusable
     * until that call has run.
     */
    @ViewId(R.id.choice_img)
    private ImageView choiceImg;
    @ViewId(R.id.choice_pic_group)
    private LinearLayout choicePicGroup;
    @ViewId(R.id.tv_ques_id_chs)
    private TextView quesIdChsTv;
    @ViewId(R.id.tv_question)
    private TextView questionTv;
    @ViewId(R.id.score_group)
    private RelativeLayout scoreGroup;
    @ViewId(R.id.tv_score)
    private TextView scoreTv;
    @ViewId(R.id.tips_title_group)
    private LinearLayout tipsTitleGroup;
    @ViewId(R.id.tips_title)
    private TextView tipsTitleTv;
    @ViewId(R.id.tv_tips)
    private TextView tipsTv;
    @ViewId(R.id.tv_evaluation)
    private TextView evaluationTv;
    @ViewId(R.id.tv_username)
    private TextView nameTv;
    @ViewId(R.id.tv_class)
    private TextView classTv;
    @ViewId(R.id.cancel_btn)
    private TextView cancelBtn;
    @ViewId(R.id.share_btn)
    private TextView shareBtn;
    @ViewId(R.id.im_voice_mid)
    private ImageView voiceImMid;
    @ViewId(R.id.im_voice_text)
    private ImageView voiceImText;
    @ViewId(R.id.list_content)
    private ExpandableHeightListView contentView;
    @ViewId(R.id.lv_sentence)
    private AutoLineLayout sentenceLayout;
    @ViewId(R.id.essay_title_group)
    private LinearLayout essayTitleGroup;
    @ViewId(R.id.iv_essay_voice)
    private ImageView essayVoiceIv;
    @ViewId(R.id.tv_essay_intro)
    private TextView essayIntro;

    private Activity mContext;
    /**
     * The question from the intent; the typed fields below are casts of this same object made in
     * setContents, and at most one of them is set, matching the type.
     */
    private Item questionItem;
    private Intent intent;
    private RepeatItem repeatItem;
    private MakeSenItem makeSenItem;
    private String type;
    private ChoiceItem choiceItem;
    private AudioChoiceItem audioChoiceItem;
    private TalkItem talkItem;
    private String mediaResPrefix;
    private String className = null;
    private String classNameUTF8 = null;
    private SimpleTalkAdapter talkAdapter;
    private AudioChoiceAdapter audioChoiceAdapter;

    private String teacherName = "";
    /**
     * Stays null until onResponse gets a non-empty body, and the share button refuses to share
     * while it is null or empty.
     */
    private String shareUrl = null;
    /**
     * The intent's score, replaced by "A" when missing or empty; MKST, AUDIOCHOS and SORT treat it
     * as right or wrong, the other types display it as text.
     */
    private String score = "";
    private String evaluation = "";
    private String tips = "";
    private String level = "";
    private String levelUTF8 = "";
    /**
     * Left empty when setContents matches no type, or for TALK with no paragraphs, which also
     * blocks sharing.
     */
    private String shareImgUrl = "";
    /**
     * Computed in setViews only for MKST and SORT, then read while building the part views.
     */
    private int partViewMaxWidth;
    private int horizontalMargin;
    private int verticalMargin;

    private EssayQuestionItem essayQuestionItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Order matters: readIntent loads the question, setContents casts it and picks the share
        // image, and only then are the layout inflated and the views bound.
        readIntent();
        setContents();
        setContentView(R.layout.activity_preview);
        Injector.inject(this, this);
        String url = "";
        try {
            Dao dao = new Dao(this);
            // The level text joins the level name, mission and question number; a level named X,
            // mission 3 and question 2 give "X第3关第2小题".
            LessonId lessonid = new LessonId().parse(questionItem.getMissionId());
            level = dao.getLevelName(lessonid.getLevel()) + "第" + lessonid.getMission() + "关"
                    + "第" + questionItem.getId() + "小题";
            // Level, teacher and class are URL-encoded because their Chinese text goes into the
            // query string.
            levelUTF8 = URLEncoder.encode(level, "UTF-8");
            String teacher = URLEncoder.encode("苏格拉底", "UTF-8");
            className = dao.getLessonName(lessonid.getLesson());
            classNameUTF8 = URLEncoder.encode(className, "UTF-8");
            classTv.setText("@" + className);
            // With mission id m, question 2, score "A" and the encoded values, the request path is
            // /share?method=add&sid=m&idx=2&score=A&level=…&teacher=…&class=….
            url = "http://share.example"
                    + String
                            .format("/share?method=add&sid=%s&idx=%d&score=%s&level=%s&teacher=%s&class=%s",
                                    questionItem.getMissionId(), questionItem.getId(),
                                    score, levelUTF8, teacher, classNameUTF8);
        } catch (Exception e) {
            // If any step throws, url stays empty and no request is sent; level keeps whatever was
            // assigned before the failure, and setViews shows it only if non-empty.
            e.printStackTrace();
        }
        // Runs after the level text exists so it can display it.
        setViews();
        Logger.d(this, "url" + ": " + url);
        // The request goes out only when the network is up and a url was built; the response comes
        // back to onResponse or onErrorResponse, and the user's cookie header is sent along.
        if (NetWorkUtils.isNetworkAvailable(this)) {
            if (!StringUtils.isEmpty(url)) {
                LocalHttpClient.getInstance(this).sendStringRequest(Request.Method.GET, url, this,
                        this, User.getInstance().getCookieHeader());
            }
        } else
            Toaster.toast(this, getString(R.string.main_net_offline));
    }

    private void readIntent() {
        try {
            intent = getIntent();
            // Exceptions here are only printed, so questionItem can stay null and the later type
            // lookups depend on it.
            questionItem = (Item) intent.getSerializableExtra("question_item");
            mediaResPrefix = intent.getStringExtra("prefix");
            score = intent.getStringExtra("score");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(score)) {
            score = "A";
        }
    }

    /**
     * Matches the type string ignoring case, casts the question to its matching subtype and
     * chooses the share image; for TALK the image depends on whether the first paragraph's display
     * is "show".
     */
    private void setContents() {
        type = questionItem.getType();
        if ("REPE".equalsIgnoreCase(type)) {
            repeatItem = (RepeatItem) questionItem;
            shareImgUrl = "http://static.example/xue/bigbang/share/share_repeat.png";
        } else if ("MKST".equalsIgnoreCase(type)) {
            makeSenItem = (MakeSenItem) questionItem;
            shareImgUrl = "http://static.example/xue/bigbang/share/share_mkst.png";
        } else if ("CHOS".equalsIgnoreCase(type)) {
            choiceItem = (ChoiceItem) questionItem;
            shareImgUrl = "http://static.example/xue/bigbang/share/share_chos.png";
        } else if ("TALK".equalsIgnoreCase(type)) {
            talkItem = (TalkItem) questionItem;
            if (talkItem.getTalkParas() != null && talkItem.getTalkParas().size() > 0) {
                if (talkItem.getTalkParas().get(0).getDisplay().equals("show")) {
                    shareImgUrl = "http://static.example/xue/bigbang/share/share_talk.png";
                } else {
                    shareImgUrl = "http://static.example/xue/bigbang/share/share_play.png";
                }
            }
        } else if ("AUDIOCHOS".equalsIgnoreCase(type)) {
            audioChoiceItem = (AudioChoiceItem) questionItem;
            shareImgUrl = "http://static.example/xue/bigbang/share/share_audio_chos.png";
        } else if ("SORT".equalsIgnoreCase(type)) {
            essayQuestionItem = (EssayQuestionItem) questionItem;
            shareImgUrl = "http://static.example/xue/bigbang/share/share_sort.png";
        }
    }

    private void setViews() {
        ViewUtils.setTypeFace(mContext, questionTv);
        ViewUtils.setTypeFace(mContext, tipsTv);
        ViewUtils.setTypeFace(mContext, evaluationTv);
        // For these three types only a case-insensitive "right" gives the right badge; the default
        // "A" or any other value shows the wrong badge.
        if (questionItem.getType().equalsIgnoreCase("MKST")
                || questionItem.getType().equalsIgnoreCase("AUDIOCHOS")
                || questionItem.getType().equalsIgnoreCase("SORT")) {
            if (score.equalsIgnoreCase("right")) {
                scoreGroup
                        .setBackgroundResource(R.drawable.score_right);
            } else {
                scoreGroup
                        .setBackgroundResource(R.drawable.score_wrong);
            }
        } else {
            scoreTv.setText(score);
        }
        if (!StringUtils.isEmpty(level)) {
            quesIdChsTv.setText(level);
        }
        if (questionItem.getType().equalsIgnoreCase("REPE")) {
            RepeatItem repeatItem = (RepeatItem) questionItem;
            // The "@" marks are stripped from the repeat question text before display.
            questionTv.setText(repeatItem.getQuestion().replace("@", ""));
            voiceImMid.setVisibility(View.VISIBLE);
            // Only the first tip is shown, and only when the list has one and it is non-empty.
            if (repeatItem.getTips().size() > 0 && !StringUtils.isEmpty(repeatItem.getTips().get(0))) {
                tipsTv.setVisibility(View.VISIBLE);
                tipsTv.setText(repeatItem.getTips().get(0));
            } else {
                tipsTv.setVisibility(View.GONE);
            }
            evaluation = repeatItem.getEvaluation();
        } else {
            tipsTv.setVisibility(View.GONE);
            if (questionItem.getType().equalsIgnoreCase("CHOS")) {
                choicePicGroup.setVisibility(View.VISIBLE);
                voiceImText.setVisibility(View.VISIBLE);
                ChoiceItem choiceItem = (ChoiceItem) questionItem;
                questionTv.setText(choiceItem.getQuestion());
                choiceImg.setVisibility(View.VISIBLE);
                // The answer is a 1-based option number as a string, so answer "2" loads the image
                // of options.get(1) from the local media prefix.
                ImageLoader.getInstance().displayImage(
                        "file://" + mediaResPrefix
                                + choiceItem.getOptions()
                                        .get(Integer.parseInt(choiceItem.getAnswer()) - 1)
                                        .getImage(), choiceImg);
                evaluation = choiceItem.getEvaluation();
            } else if (questionItem.getType().equalsIgnoreCase("MKST")) {
                // The make-sentence preview shows the answer sentence, then adds one padded
                // TextView per part to the wrapping layout.
                questionTv.setText(makeSenItem.getAnswer());
                evaluation = makeSenItem.getEvaluation();
                // Each part may be at most the screen width minus 55dp wide; padding is 16dp
                // sideways and 10dp vertically.
                partViewMaxWidth = DisplayUtils.getScreenSize(mContext)[0]
                        - DisplayUtils.dip2px(mContext, 55);
                horizontalMargin = DisplayUtils.dip2px(mContext, 16);
                verticalMargin = DisplayUtils.dip2px(mContext, 10);
                sentenceLayout.setVisibility(View.VISIBLE);
                for (String partSentence : makeSenItem.getParts()) {
                    TextView partView = new TextView(mContext);
                    partView.setText(partSentence);
                    partView.setGravity(Gravity.LEFT);
                    partView.setMaxWidth(partViewMaxWidth);
                    partView.setTextSize(16f);
                    partView.setBackgroundResource(R.drawable.bg_sentence_text);
                    partView.setPadding(horizontalMargin, verticalMargin, horizontalMargin,
                            verticalMargin);
                    sentenceLayout.addView(partView);
                }
            } else if (questionItem.getType().equalsIgnoreCase("TALK")) {
                // TALK hides the question text and shows its paragraphs in the list through
                // SimpleTalkAdapter, which also gets the media prefix.
                evaluation = talkItem.getEvaluation();
                questionTv.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                talkAdapter = new SimpleTalkAdapter(mContext,
                                talkItem.getTalkParas(), mediaResPrefix);
                contentView.setAdapter(talkAdapter);
                contentView.setExpanded(true);
            } else if (questionItem.getType().equalsIgnoreCase("AUDIOCHOS")) {
                // AUDIOCHOS puts the dialogue text in the evaluation area and hides the level
                // label.
                evaluation = audioChoiceItem.getDialogue();
                questionTv.setText(audioChoiceItem.getQuestion());
                quesIdChsTv.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                voiceImText.setVisibility(View.VISIBLE);
                audioChoiceAdapter = new AudioChoiceAdapter(mContext,
                        new Handler(),
                        mediaResPrefix);
                audioChoiceAdapter.setData(audioChoiceItem.getOptions());
                contentView.setAdapter(audioChoiceAdapter);
                contentView.setExpanded(true);
            } else if (questionItem.getType().equalsIgnoreCase("SORT")) {
                essayTitleGroup.setVisibility(View.VISIBLE);
                sentenceLayout.setVisibility(View.VISIBLE);
                questionTv.setVisibility(View.GONE);
                essayIntro.setVisibility(View.VISIBLE);
                // SORT uses the same width limit as MKST but tighter padding of 8dp by 7dp, and
                // adds the separator lines before the parts.
                partViewMaxWidth = DisplayUtils.getScreenSize(mContext)[0]
                        - DisplayUtils.dip2px(mContext, 55);
                horizontalMargin = DisplayUtils.dip2px(mContext, 8);
                verticalMargin = DisplayUtils.dip2px(mContext, 7);
                initUnderline();
                initParts();
            }
        }
        // The tips title and the evaluation text are shown or hidden together, depending on
        // whether the chosen type set a non-empty evaluation.
        if (!StringUtils.isEmpty(evaluation)) {
            tipsTitleGroup.setVisibility(View.VISIBLE);
            evaluationTv.setVisibility(View.VISIBLE);
            evaluationTv.setText(evaluation);
        } else {
            tipsTitleGroup.setVisibility(View.GONE);
            evaluationTv.setVisibility(View.GONE);
        }
        nameTv.setText(User.getInstance().getUsername());
        cancelBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
    }

    private void initUnderline() {
        // Integer division floors the count: at 2 px per dp, topMargin is 74 px, so a 444 px high
        // layout gives 444 / 148 = 3 lines and 400 px gives 2.
        int topMargin = DisplayUtils.dip2px(mContext, 37);
        // one separator line per two top margins of the sentence layout's height
        int lineNum = sentenceLayout.getHeight() / (2 * topMargin);
        for (int i = 0; i < lineNum; i++) {
            View departView = new View(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Each separator is a 1 px grey line spanning the width, pushed down by topMargin from
            // the item above it.
            layoutParams.setMargins(0, topMargin, 0, 0);
            departView.setBackgroundColor(mContext.getResources().getColor(R.color.text_grey));
            departView.setLayoutParams(layoutParams);
            sentenceLayout.addView(departView);
        }
    }

    /**
     * Adds one grey, bold-looking TextView per essay part, in list order.
     */
    private void initParts() {
        for (int i = 0; i < essayQuestionItem.getParts().size(); i++) {
            EssayQuestionPart part = essayQuestionItem.getParts().get(i);
            // Overwrites each part's id with its list position, changing the shared question
            // object.
            part.setId(i);
            TextView partView = new TextView(mContext);
            partView.setText(part.getPart());
            partView.setGravity(Gravity.LEFT);
            partView.setTextColor(Color.GRAY);
            partView.setBackgroundResource(R.drawable.shape_gray_nocorner_rect);
            partView.setMaxWidth(partViewMaxWidth);
            partView.setTextSize(15f);
            partView.getPaint().setFakeBoldText(true);
            partView.setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            sentenceLayout.addView(partView);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel acts like the back key; share goes through ShareSDKManager with the same text as
        // title and description.
        int vid = v.getId();
        switch (vid) {
            case R.id.cancel_btn:
                onBackPressed();
                break;
            case R.id.share_btn:
                // Both the server's share path and a type-specific image are needed; otherwise the
                // user gets the no-share-url toast.
                if (!StringUtils.isEmpty(shareUrl) && !StringUtils.isEmpty(shareImgUrl)) {
                    String shareString = getString(R.string.share_text_get_other);
                    ShareSDKManager.getInstance(mContext)
                            .shareWebPage(shareString, shareString, shareImgUrl, shareUrl);
                } else {
                    Toaster.toast(mContext, getString(R.string.no_share_url));
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Only a toast is shown, so shareUrl stays null and a later share tap gets the
        // no-share-url message.
        Toaster.toast(this,getString(R.string.network_failed));
    }

    @Override
    public void onResponse(String response) {
        // The response body is used as is as the final path segment of the share page; an empty
        // body leaves shareUrl unchanged.
        if (!StringUtils.isEmpty(response)) {
            shareUrl = "http://share.example" + "/share/" + response ;
        }
    }
}
