/*
 * Shows a pre-mission prompt dialog with the mission number, its Chinese title and a summary of
 * question and knowledge-point counts, then routes the user onward. The constructors only store
 * the mission data. onCreate builds the view and logs a view event to two analytics services.
 * initView fills the header, and initKnowledgePreviewView reads the mission's JSON file from
 * external storage to build the summary. onClick either launches a question activity chosen by the
 * mission's level type, or closes the dialog and, unless setFromList(true) was called earlier,
 * opens the level's mission list.
 */
package com.youdao.bigbang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.InfoFlowQuestionActivity;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.template.MissionJsonData;
import com.youdao.bigbang.template.MissionJsonDataParser;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.logstats.Stats;

import java.io.File;

/**
 * 关卡开始前的提示对话框
 */
public class MissionStartDialog extends Dialog implements android.view.View.OnClickListener{
	/**
	 * One-based number shown to the user as "第 N 关"; it is also passed on as the mission index
	 * when a mission starts.
	 */
	private int mCurMissionIndex = 1;
	private String mCurMissionId = null;
	private String mLevelId = null;
	
	private Button goButton = null;
	private ImageButton closeButton = null;
	
	private Context mContext = null;
	private LessonItemInfo mCurMissionInfo = null;
	private TextView mMissionTitleView = null;
	private TextView mMissionIndexView = null;
	private Typeface mFace = null;

	/**
	 * Stays false unless setFromList is called before the close button is pressed; while false,
	 * closing the dialog opens the mission list.
	 */
	private boolean fromList=false;

	/**
	 * @param missionIndex
	 *            显示的关卡序号
	 */
	public MissionStartDialog(Context context, int theme, int missionIndex,
							  String missionId, String levelId, LessonItemInfo missionInfo) {
		// The theme variant; the other constructor uses the default dialog theme but stores the
		// same fields.
		super(context, theme);
		
		mContext = context;
		mCurMissionIndex = missionIndex;
		mCurMissionId = missionId;
		mLevelId = levelId;
		mCurMissionInfo = missionInfo;
	}

	public MissionStartDialog(Context context, int missionIndex,
			String missionId, String levelId, LessonItemInfo missionInfo) {
		super(context);
		
		mContext = context;
		mCurMissionIndex = missionIndex;
		mCurMissionId = missionId;
		mLevelId = levelId;
		mCurMissionInfo = missionInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_mission_start);

		// Loaded before initView, which applies this typeface to the title view.
		mFace = Typeface.createFromAsset(mContext.getAssets(), "font/segoeui.ttf");
		
		initView();

		Stats.doEventStatistics(Stats.StatsType.action, "MissionStartView");
		UMGameAgent.onEvent(mContext, "MissionStartView");

	}

	public void setFromList(boolean fromList){
		this.fromList=fromList;
	}

	private void initView(){
		goButton = (Button)findViewById(R.id.go_button);
		closeButton = (ImageButton)findViewById(R.id.close_button);

		goButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		mMissionIndexView = (TextView)findViewById(R.id.mission_index);
		mMissionIndexView.setText("第 "+ mCurMissionIndex + " 关");
		mMissionTitleView = (TextView)findViewById(R.id.mission_title);
		mMissionTitleView.setTypeface(mFace);
		// mCurMissionInfo is used without a null check, so the caller must pass a non-null
		// LessonItemInfo.
		mMissionTitleView.setText(mCurMissionInfo.getTitleChs());
		
		initKnowledgePreviewView();
	}
	
	
	private void initKnowledgePreviewView(){
		TextView knowledgeView = (TextView)findViewById(R.id.mission_knowledge_preview);

		// Path is BBEnglish/data/<levelId>/<missionId>/<missionId>.json, resolved under the SD
		// card root by FileUtils.
		String path = FileUtils.toSDCardPath("BBEnglish/data/" +  mLevelId
				+ File.separator + mCurMissionId + File.separator + mCurMissionId + ".json");
		String missionJsonData = FileUtils.readFromSDCardFile(mContext, path);

		// A missing or empty file hides the summary line instead of showing zero counts.
		if(TextUtils.isEmpty(missionJsonData)){
			knowledgeView.setVisibility(View.GONE);
		}else{

			MissionJsonData missionData = MissionJsonDataParser.parseJsonData(mContext, missionJsonData, mLevelId, mCurMissionId);

			knowledgeView.setVisibility(View.VISIBLE);
			String part1="本关有";
			String part3="题，";
			String part5="个知识点";

			String part2=String.valueOf(missionData.getCount());
			String part4=String.valueOf(missionData.getTotalKnowledgeNum());

			// With 10 questions and 5 knowledge points the text is "本关有10题，5个知识点" (12 chars); the
			// first span covers [3,5) for "10" and the second covers [7, 12-4=8) for "5".
			SpannableStringBuilder style=new SpannableStringBuilder(part1+part2+part3+part4+part5);
			style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_bg_green)),
					part1.length(),part1.length()+part2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_bg_green)),
					part1.length()+part2.length()+part3.length(),style.length()-part5.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			knowledgeView.setText(style);
		}
		
	}

	public void onClick(View v){
		switch(v.getId()){
		case R.id.go_button:
			Stats.doEventStatistics(Stats.StatsType.click, "MissionBegin");
			UMGameAgent.onEvent(mContext, "MissionBegin");

			Logger.d(MissionStartDialog.this,"isQuickTest: " + false);

			Intent intent=new Intent();
			// Pronunciation missions open InfoFlowQuestionActivity directly with the mission id,
			// index and level id as extras; every other level type goes through
			// ActivityUtils.startQuestionTrainActivity. This branch does not dismiss the dialog.
			if("pronunciation".equals(mCurMissionInfo.getLevelType())){
				intent.setClass(mContext,InfoFlowQuestionActivity.class);

				intent.putExtra("mission_id", mCurMissionId);
				intent.putExtra("mission_index", mCurMissionIndex);
				intent.putExtra("level_id", mLevelId);

				mContext.startActivity(intent);
			}else {
				ActivityUtils.startQuestionTrainActivity(mContext, mCurMissionIndex, mCurMissionId, mLevelId);
			}
			break;
		case R.id.close_button:
			Stats.doEventStatistics(Stats.StatsType.click, "MissionNotBegin");
			UMGameAgent.onEvent(mContext, "MissionNotBegin");

			// Opening the list only when the dialog was not raised from the list returns the user
			// to a list screen either way.
			if (!fromList){
				ActivityUtils.startMissionListActivity(mContext, mLevelId);
			}
			dismiss();
			break;
			
		default:
			break;
		}
		
	}
	
	protected void onStop() {	
		super.onStop();
		// Dismisses the dialog whenever it is stopped, so it does not stay attached.
		dismiss();	
	}
	
}
