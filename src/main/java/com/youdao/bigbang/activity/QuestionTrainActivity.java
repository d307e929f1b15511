/*
 * Runs one mission of a level as a swipeable series of question pages and then scores it. onCreate
 * reads the mission and level ids from the Intent, loads and parses the mission JSON from external
 * storage, restores saved per-question scores into MissionUpgradeScore, and builds one slider page
 * per usable item. Page views call back into showNextPage, setTemplateScore, getTemplateScore and
 * getTemplateResult. The advance from the last page runs updateScore, which records the result and
 * opens a fail dialog, an award dialog, or a chain of overlays for entering the next lesson. The
 * saved page position and the score string in preferences let a user resume a mission where they
 * left off.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.annotation.Injector;
import com.youdao.bigbang.annotation.ViewId;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonId;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.TemplateScoreInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.dialog.MissionAwardDialog;
import com.youdao.bigbang.dialog.MissionFailDialog;
import com.youdao.bigbang.dialog.MissionStartDialog;
import com.youdao.bigbang.template.AudioChoiceItem;
import com.youdao.bigbang.template.ChoiceItem;
import com.youdao.bigbang.template.EssayQuestionItem;
import com.youdao.bigbang.template.Item;
import com.youdao.bigbang.template.MakeSenItem;
import com.youdao.bigbang.template.MissionJsonData;
import com.youdao.bigbang.template.MissionJsonDataParser;
import com.youdao.bigbang.template.RepeatItem;
import com.youdao.bigbang.template.TalkItem;
import com.youdao.bigbang.upgrade.MissionUpgradeScore;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.util.ShareSDKManager;
import com.youdao.bigbang.util.StatsUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.ViewUtils;
import com.youdao.bigbang.util.WavAudioRecorder;
import com.youdao.bigbang.view.imageslider.Indicators.PagerIndicator;
import com.youdao.bigbang.view.imageslider.SliderLayout;
import com.youdao.bigbang.view.imageslider.SliderTypes.BaseSliderView;
import com.youdao.bigbang.view.imageslider.Tricks.ViewPagerEx;
import com.youdao.bigbang.view.template.AudioChoiceSliderView;
import com.youdao.bigbang.view.template.EssayQuestionSliderView;
import com.youdao.bigbang.view.template.ImageChoiceSliderView;
import com.youdao.bigbang.view.template.MakeSentenceSliderView;
import com.youdao.bigbang.view.template.RepeatAfterSliderView;
import com.youdao.bigbang.view.template.TalkSliderView;
import com.youdao.bigbang.view.template.TemplateSliderView;
import com.youdao.logstats.Stats;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements OnClickListener so the buttons inflated into the three overlay windows all share the
 * single onClick switch below.
 */
public class QuestionTrainActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Filled by Injector.inject in onCreate from the layout's view ids; it is null until
	 * setContentView and the inject call have both run.
	 */
	@ViewId(value = R.id.slide_choice)
	private SliderLayout choiceSliderLayout = null;

	@ViewId(value = R.id.indicator_slide)
	private PagerIndicator indicatorSlide = null;

	private Activity mContext;
	private String mMissionId = ""; // 题目编号
	private String mLevelId = null; // 关卡编号

	/**
	 * Position of this mission within its level, taken from the mission_index extra with a default
	 * of 0; dialogs receive it, and mMissionIndex + 1 is used for the following mission.
	 */
	private int mMissionIndex = 0;
	private String mJsonContent = null; // JSON文件内容
	private MissionJsonData mResult = null;
	/**
	 * Set at the end of onCreate, before this attempt's score is recorded, so it tells whether the
	 * mission was already finished on entry; it selects the award dialog variant in updateScore.
	 */
	private boolean reEntry = false; // 是否再次进来

	/**
	 * Selectors for popAskWindow; each value picks one of the three overlay layouts held in the
	 * fields below.
	 */
	private static final int POP_WINDOW_ENTER_NEW_CLASS = 1; // 进入新单元对话框
	private static final int POP_WINDOW_STAY_CUR_CLASS_TIP = 2; // 坚持本单元的tips提示对话框
	private static final int POP_WINDOW_NEW_CLASS_WELCOME = 3; // 进入新单元的欢迎页面

	/**
	 * Overlays created on demand by popAskWindow and taken off the decor view by dismissPopWindow;
	 * a null or non-visible window counts as not shown.
	 */
	private RelativeLayout mEnterNewClassWindow = null;
	private RelativeLayout mStayCurClassTipsWindow = null;
	private RelativeLayout mEnterNewClassWelcomeWindow = null;

	/**
	 * Set by updateScore when the unlock condition is met, then read by the welcome overlay and
	 * the enter_new_class_btn handler, so those clicks depend on updateScore having run first.
	 */
	private LessonItemInfo mNextWaitForUnlockLesson = null;

	private MissionStartDialog missionStartDialog = null;
	private MissionFailDialog missionFailDialog = null;

	// 课程包根目录
	private String ASSET_PREFIX = null;

	// SD卡上当前关卡的媒体资源目录
	private String MEDIA_RES_PREFIX = null;
	/**
	 * Updated by onPageSelected and seeded from the saved position in initView. lastSelectPosition
	 * starts at -1, so the first settled page always differs from it and gets activated.
	 */
	private int currentSelectPosition = 0;
	private int lastSelectPosition = -1;

	// 题库分数记录
	private ArrayList<TemplateScoreInfo> scoreInfos=null;

	/**
	 * Order matters: readIntent fills the ids that init uses to build paths; init parses mResult,
	 * which initView turns into pages; and initTemplateScore runs before initView, so scoreInfos
	 * is non-null once pages exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks ActivityManager to finish the other activities, then registers this one.
		ActivityManager.getInstance().finishOtherActivities();
		ActivityManager.getInstance().pushActivity(this);
		setContentView(R.layout.activity_image_choice);

		mContext = this;
		Injector.inject(this, this);
		readIntent(); // 读取启动参数
		init(); // 初始化数据
        initTemplateScore();
		initView(); // 初始化页面

		UMGameAgent.init(this);
		UMGameAgent.startLevel(mMissionId);

		// 开始记录在线时长
		UserCenter.getInstance().recordOnlineTimeBegin(this);

		LessonCenter lc = new LessonCenter();
		// Checked after the pages are built, but before any score for this attempt is written.
		reEntry = lc.isFinishedMission(this, mMissionId);
	}

	/**
	 * mission_id and level_id have no default and are null when absent; string concatenation in
	 * init then puts the text "null" into the paths.
	 */
	private void readIntent() {
		mMissionIndex = getIntent().getIntExtra("mission_index", 0);
		mMissionId = getIntent().getStringExtra("mission_id");
		mLevelId = getIntent().getStringExtra("level_id");
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMGameAgent.onResume(this);
		UMGameAgent.startLevel(mMissionId);
		// Resumes the shared player that onPause paused.
		AudioPlayer.getInstance().resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
		AudioPlayer.getInstance().pause();
		WavAudioRecorder.getInstance().restoreRecord();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Exceptions from restoring view state are printed and swallowed; the pages themselves
		// were already rebuilt from the JSON in onCreate.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// Frees the image loader's memory cache and detaches every slider page; choiceSliderLayout
		// is null-checked because it is only set by injection.
		ImageLoader.getInstance().clearMemoryCache();
		if (choiceSliderLayout != null) {
			choiceSliderLayout.removeAllSliders();
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// missionStartDialog can come from the stay_cur_class click, from updateScore or from the
		// retry button; whichever one is current is dismissed when the activity stops.
		if (missionStartDialog != null) {
			missionStartDialog.dismiss();
		}
	}

	/**
	 * For level L and mission M, media is read from BBEnglish/data/L/M/ and questions from
	 * BBEnglish/data/L/M/M.json under the external storage root. initView checks mResult and its
	 * items for null and builds no pages in that case.
	 */
	private void init() {
		File root = Environment.getExternalStorageDirectory();

		File bbg = new File(root.getAbsoluteFile() + "/BBEnglish");
		ASSET_PREFIX = bbg.getAbsolutePath() + "/";
		MEDIA_RES_PREFIX = bbg.getAbsolutePath() + "/data/" + mLevelId + File.separator
				+ mMissionId + File.separator;
		mJsonContent = FileUtils.readFromSDCardFile(this, FileUtils
				.toSDCardPath("BBEnglish/data/" + mLevelId + File.separator + mMissionId
						+ File.separator + mMissionId + ".json"));
		mResult = MissionJsonDataParser.parseJsonData(this, mJsonContent,
				mLevelId, mMissionId);
	}


	/**
	 * Pages are added in list order. Dropped items (REPE-X, and MKST or TALK with one part or
	 * fewer) are removed from mResult's list itself, and i is stepped back, so the next item,
	 * which shifts into slot i, is examined next. Example: for [CHOS, REPE-X, REPE], at i=1 REPE-X
	 * is removed and i returns to 0, then the loop increments it to 1, now REPE, which becomes
	 * slider 1, matching the index that enablePagePlay and onCloseClick use.
	 */
	private void initView() {
		if(mResult!=null&&mResult.getItems()!=null){
			for (int i = 0; i < mResult.getItems().size(); i++) {
			Item item = mResult.getItems().get(i);
				if ("CHOS".equals(item.getType())) { // 图片选择模版
					BaseSliderView sliderView = new ImageChoiceSliderView(this,
							(ChoiceItem) item, MEDIA_RES_PREFIX);
					choiceSliderLayout.addSlider(sliderView);
				} else if ("REPE".equals(item.getType())) { // 跟读模版
					BaseSliderView sliderView = new RepeatAfterSliderView(this,
							(RepeatItem) item, MEDIA_RES_PREFIX);
					choiceSliderLayout.addSlider(sliderView);
				}else if("MKST".equals(item.getType())) {
					// A make-sentence item needs at least two parts to be shown.
					if(((MakeSenItem)item).getParts().size() > 1){
					BaseSliderView sliderView = new MakeSentenceSliderView(this,
							(MakeSenItem) item, MEDIA_RES_PREFIX);
					choiceSliderLayout.addSlider(sliderView);
					}else{
						//移除不合法的Item
						mResult.getItems().remove(i);
						i--;
						continue;
					}
				}else if("TALK".equals(item.getType())) {
				// A talk item needs at least two paragraphs to be shown.
				if(((TalkItem)item).getTalkParas().size() > 1){
					BaseSliderView sliderView = new TalkSliderView(this,
							(TalkItem) item, MEDIA_RES_PREFIX);
					choiceSliderLayout.addSlider(sliderView);
					}else{
						//移除不合法的Item
						mResult.getItems().remove(i);
						i--;
						continue;
					}
				}
				else if("SORT".equals(item.getType())) {
					BaseSliderView sliderView = new EssayQuestionSliderView(this,
							(EssayQuestionItem) item, MEDIA_RES_PREFIX);
					choiceSliderLayout.addSlider(sliderView);
				}
				else if ("REPE-X".equals(item.getType())) { // 扩展跟读模版不显示
					mResult.getItems().remove(i);
					i--;
					continue;
				}
				else if ("AUDIOCHOS".equals(item.getType())) {//音频选择模板
					BaseSliderView sliderView=new AudioChoiceSliderView(this, (AudioChoiceItem) item, MEDIA_RES_PREFIX);
					choiceSliderLayout.addSlider(sliderView);
				}
			}
			choiceSliderLayout
					.setPresetTransformer(SliderLayout.Transformer.DepthPage);
			// 设置他自己的指示器
			choiceSliderLayout.setCustomIndicator(indicatorSlide);

            // Restores the furthest page reached on an earlier visit, saved by showNextPage under
            // the user-and-mission key; with nothing saved, the mission starts at page 0.
            if(PreferenceUtil.contains(getWrapMissionId())){
                currentSelectPosition=PreferenceUtil.getInt(getWrapMissionId(), 0);
            }
			choiceSliderLayout.setCurrentItem(currentSelectPosition);
            //绑定ViewPager滚动的位置，最大滑动范围
            if(currentSelectPosition<=1){
                // The scroll limit is the saved page but never below 1: resuming at page 0 or 1
                // gives a limit of 1, and resuming at page 4 gives a limit of 4.
                choiceSliderLayout.setScrollLimit(1);
            }else{
                choiceSliderLayout.setScrollLimit(currentSelectPosition);
            }
			choiceSliderLayout.setPageEnabled(true);
			// Keeps two pages on each side of the current one alive; enablePagePlay only touches
			// one page either side.
			choiceSliderLayout.setOffscreenPageLimit(2);
			choiceSliderLayout.stopAutoCycle();
			choiceSliderLayout
					.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);

			choiceSliderLayout.setSliderTransformDuration(1200, null);
			choiceSliderLayout
					.setOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position,
												   float positionOffset, int positionOffsetPixels) {
							indicatorSlide.onPageScrolled(position,
									positionOffset, positionOffsetPixels);
							// Every scroll frame goes to the indicator and to checkPageEnabled,
							// which activates the page only once the scroll has settled.
							checkPageEnabled(positionOffset, positionOffsetPixels);
						}

						@Override
						public void onPageSelected(int position) {
							// Only records the selection; playback and click handling start later,
							// from onPageScrolled, once the offset settles.
							currentSelectPosition = position;
							indicatorSlide.onPageSelected(position);
						}

						@Override
						public void onPageScrollStateChanged(int state) {
							indicatorSlide.onPageScrollStateChanged(state);
						}
					});
		}

	}

	/**
	 * 检测当前的Page是否已经展示
	 * @param positionOffset
	 * @param positionOffsetPixels
	 * @return
	 */
	private boolean checkPageEnabled(float positionOffset, int positionOffsetPixels) {
		// A page counts as settled when the fractional offset is within 0.008 of 0 or 1, and the
		// pixel offset is within 10 px of 0 or of the first value from DisplayUtils.getScreenSize.
		// Example with that value at 1080: offset 0.995 with 1075 px passes both tests, while 0.5
		// with 540 px passes neither.
		if (Math.abs(positionOffset - 0.0) < 0.008
				|| Math.abs(positionOffset - 1.0) < 0.008) {
			boolean isOffset = false;
			boolean isOffsetPixels = false;

			if (Math.abs(positionOffsetPixels + 0) < 10) {
				isOffset = true;
			} else if (Math.abs(positionOffsetPixels
					- DisplayUtils.getScreenSize(this)[0]) < 10) {
				isOffset = true;
			}
			if (Math.abs(positionOffset - 0.0) < 0.008
					|| Math.abs(positionOffset - 1.0) < 0.008) {
				isOffsetPixels = true;
			}

			// Page已经展示出来,设置显示的模板可以点击并启用播放
			if (isOffset && isOffsetPixels) {
				// Keeps enablePagePlay from running on every settled frame: a page is activated
				// once per arrival, and again only after another page has been activated in
				// between.
				if(lastSelectPosition!=currentSelectPosition){
				lastSelectPosition=currentSelectPosition;
				enablePagePlay();
				}
			}
		}
		return false;
	}

	/**
	 * 设置选中的模板可以点击,并且播放语音
	 */
	private void enablePagePlay() {
		// The slider and the item are both looked up by currentSelectPosition, so the slider order
		// and mResult's item order must stay aligned.
		TemplateSliderView templateSliderView = (TemplateSliderView) choiceSliderLayout
				.getSlider(currentSelectPosition);
		// 设置可以点击状态
		templateSliderView.setSlideClickListener();
		// 播放语音
        templateSliderView.playVoice();
		// The hint button appears only when this page's item is REPE and has at least one tip.
		Item item=mResult.getItems().get(currentSelectPosition);
		if("REPE".equals(item.getType())){
			if(((RepeatItem)item).getTips().size()>0){
				//设置显示提示按钮
				choiceSliderLayout.findViewById(R.id.hint_group).setVisibility(View.VISIBLE);
			}

		}
		//向前Page View恢复合适锚点
		int lastPos=currentSelectPosition-1;
		// Each neighbour gets restoreAnswer with its own position; on page 0 only page 1 is
		// restored, and on the last page only the one before it.
		if(lastPos>=0){
			((TemplateSliderView) choiceSliderLayout.getSlider(lastPos))
					.restoreAnswer(lastPos);
		}

		//向后恢复合适锚点
		int nextPos=currentSelectPosition+1;
		if(nextPos<mResult.getItems().size()){
			((TemplateSliderView) choiceSliderLayout.getSlider(nextPos)).restoreAnswer(nextPos);
		}
	}


	/**
	 * Reports the current item as the quit point, then uses the back handling, which either closes
	 * a visible overlay or leaves for the mission list.
	 */
	public void onCloseClick(View view) {

		Item item=mResult.getItems().get(currentSelectPosition);
		StatsUtils.getInstance().statsQuitTemplate(this,item);
		this.onBackPressed();
	}

	/**
	 * Moves forward one page or, on the last page, finishes the mission. The saved position only
	 * grows: with a saved value of 3, moving from page 1 to 2 keeps 3 stored, while moving from 3
	 * to 4 stores 4. Finishing stores 0 and runs updateScore.
	 */
	public void showNextPage() {
		// 播放下一题音效
		AudioPlayer.getInstance().playRawMedia(this, R.raw.next, null);
		int currentPosition = choiceSliderLayout.getCurrentItem();
		Logger.d(this, "mMissionIndex: " + mMissionIndex + "  mMissionId: "
				+ mMissionId + " mLevelId: " + mLevelId);
		String wrapMissionId = getWrapMissionId();
		if (currentPosition < mResult.getItems().size() - 1) {
            currentPosition++;
            if(currentPosition>PreferenceUtil.getInt(wrapMissionId,0)){
                PreferenceUtil.putInt(wrapMissionId, currentPosition);
            }
			choiceSliderLayout.setCurrentItem(currentPosition);
		} else { // 题目完成记录
			// 所有题目完成,还原题目Index
			PreferenceUtil.putInt(wrapMissionId, 0);
			// 答题分数统计
			updateScore();
		}
	}

	/**
	 * Stops the current page's own player first, then the shared AudioPlayer.
	 */
	public void quitCurrentPlayer() {
		TemplateSliderView sliderView = (TemplateSliderView) choiceSliderLayout
				.getSlider(choiceSliderLayout.getCurrentItem());
		sliderView.quitCurrentPlayer();
		AudioPlayer.getInstance().quit();
	}

	public int getCurrentItem() {
		return choiceSliderLayout.getCurrentItem();
	}

	/**
	 * Resets the mission total, then replays the string saved for this level and mission into both
	 * scoreInfos and MissionUpgradeScore. The string holds records joined by underscores, and each
	 * record is parsed by TemplateScoreInfo; a missing or empty value leaves both empty. Example:
	 * a value with three underscore-separated records adds three questions.
	 */
	private void initTemplateScore() {
		MissionUpgradeScore.getInstance().reset();
        scoreInfos = new ArrayList<TemplateScoreInfo>();
        String templateScore=PreferenceUtil.getString("question_mission_name",mLevelId+"_"+mMissionId, null);
        if(!TextUtils.isEmpty(templateScore)){
            String[] questionScores=templateScore.split("_");
            for(String questionScore:questionScores){
                TemplateScoreInfo scoreInfo=new TemplateScoreInfo(questionScore);
                scoreInfos.add(scoreInfo);
                MissionUpgradeScore.getInstance().addQuestion(scoreInfo.getItemIndex(), scoreInfo.getItemScore());
            }
        }
	}

	/**
	 * 保存题目分数
	 * @param itemIndex
	 * @param itemScore
	 * @param userResult
	 */
	public void setTemplateScore(int itemIndex,int itemScore,String userResult) {
        // Updates the entry for itemIndex in place, or appends a new one, then rewrites the whole
        // stored string from every record's getFormatData. Example: with entries for items 0 and
        // 2, saving item 2 replaces its score and result and stores the two records again; saving
        // item 5 appends a third record after an underscore. A match suppresses the append, so
        // indices stay unique.
        boolean isContainItem=false;
        StringBuilder scoreBuilder=new StringBuilder();
        TemplateScoreInfo scoreInfo;
        for(int i=0;i<scoreInfos.size();i++){
            scoreInfo=scoreInfos.get(i);
            if(scoreInfo.getItemIndex()==itemIndex){
                 isContainItem=true;
                 //重置分数
                 scoreInfo.setItemIndex(itemIndex);
                 scoreInfo.setItemScore(itemScore);
                 scoreInfo.setUserResult(userResult);
            }
            scoreBuilder.append(scoreInfo.getFormatData());
            // Underscores go only between records, never after the last one.
            if(i<scoreInfos.size()-1){
                scoreBuilder.append("_");
            }
        }
        if(!isContainItem){
           scoreInfo=new TemplateScoreInfo(itemIndex,itemScore,userResult);
           scoreInfos.add(scoreInfo);
           // The builder is empty only when scoreInfos was empty, so the first record goes in
           // without a leading separator.
           if(scoreBuilder.length()>0){
               scoreBuilder.append("_");
           }
           scoreBuilder.append(scoreInfo.getFormatData());
        }
        PreferenceUtil.putString("question_mission_name",mLevelId+"_"+mMissionId,scoreBuilder.toString());
	}

    /**
     * Clears both the in-memory list and the stored string, so the next attempt starts with no
     * saved answers.
     */
    private void clearTemplateScore(){
        scoreInfos.clear();
        PreferenceUtil.remove("question_mission_name", mLevelId + "_" + mMissionId);
    }

	/**
	 * Returns the first matching score, or 0 when nothing was saved for itemIndex, so an
	 * unanswered item reads the same as a zero score.
	 */
	public int getTemplateScore(int itemIndex){
        int itemScore =0;
        for(TemplateScoreInfo scoreInfo:scoreInfos){
            if(scoreInfo.getItemIndex()==itemIndex){
                itemScore=scoreInfo.getItemScore();
                break;
            }

        }
        return itemScore;
	}

	/**
	 * Returns null when nothing was saved for itemIndex.
	 */
	public String getTemplateResult(int itemIndex) {
        String userResult = null;
        for(TemplateScoreInfo scoreInfo:scoreInfos){
            if(scoreInfo.getItemIndex()==itemIndex){
                userResult=scoreInfo.getUserResult();
                break;
            }

        }
        return userResult;
	}

	// 获取包装过的MissionId
	private String getWrapMissionId() {
		// The user id prefix keeps a separate saved page per user for the same mission.
		return User.getInstance().getUserid() + "_" + mMissionId;
	}

	/**
	 * 显示询问对话框
	 * 
	 * @param type
	 * @param nextClass
	 */
	private void popAskWindow(int type, LessonItemInfo nextClass) {
		// Each branch inflates its layout into a fresh RelativeLayout, routes its buttons to this
		// activity's onClick, and places it on top of the window; dismissPopWindow removes it
		// later. The overlays chain together: the enter_new_class button of the first overlay
		// leads to the tips overlay, and the tips overlay's known button leads to the welcome
		// page.
		if (POP_WINDOW_ENTER_NEW_CLASS == type) { // 显示是否进入新单元的对话框

			LessonCenter lc = new LessonCenter();
			// The current lesson comes from UserCenter; its title fills the stay button's text.
			LessonItemInfo curClass = lc.getSingleItemById(this, UserCenter
					.getInstance().getCurLessonId(this));

			mEnterNewClassWindow = new RelativeLayout(this);

			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.enter_new_class_window,
					mEnterNewClassWindow, true);
			LinearLayout positiveBtn = (LinearLayout) mEnterNewClassWindow
					.findViewById(R.id.enter_new_class);
			LinearLayout negativeBtn = (LinearLayout) mEnterNewClassWindow
					.findViewById(R.id.stay_cur_class);

			TextView text = null;
			text = (TextView) positiveBtn
					.findViewById(R.id.enter_new_class_text);
			// nextClass is dereferenced here and in the welcome branch; only the tips branch is
			// called with null.
			text.setText("立即前往" + nextClass.getTitleChs());
			text = (TextView) negativeBtn.findViewById(R.id.stay_cur_class_text);
			text.setText("在" + curClass.getTitleChs() + "再多学点");

			positiveBtn.setOnClickListener(this);
			negativeBtn.setOnClickListener(this);

			text = (TextView) mEnterNewClassWindow
					.findViewById(R.id.enter_new_class_top_text);
			String strTop = "恭喜你,成功解锁" + nextClass.getTitleChs() + "!";
			text.setText(strTop);

			ViewUtils.addViewInWindowTop(this, mEnterNewClassWindow);
			mEnterNewClassWindow.setVisibility(View.VISIBLE);
		} else if (POP_WINDOW_STAY_CUR_CLASS_TIP == type) { // 坚持在本单元做tips提示的对话框

			mStayCurClassTipsWindow = new RelativeLayout(this);

			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.enter_new_class_tips_window,
					mStayCurClassTipsWindow, true);
			LinearLayout knownBtn = (LinearLayout) mStayCurClassTipsWindow
					.findViewById(R.id.stay_cur_class_known_btn);

			knownBtn.setOnClickListener(this);

			TextView text = (TextView) mStayCurClassTipsWindow
					.findViewById(R.id.stay_cur_class_tips);
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

			String tips = "个人主页\"进阶图\"";
			SpannableString spanText = new SpannableString(tips);
			// 特殊字符设置颜色
			spanText.setSpan(new ForegroundColorSpan(0xff66cd0e), 0,
					tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The colour span covers exactly the quoted phrase, from index 0 to its length; the
			// appended sentence keeps the view's default colour.
			spanBuilder.append(spanText);
			spanBuilder.append("可以\n回到原来的班级学习哦~");
			text.setText(spanBuilder);
			ViewUtils.addViewInWindowTop(this, mStayCurClassTipsWindow);
			mStayCurClassTipsWindow.setVisibility(View.VISIBLE);
		} else if (POP_WINDOW_NEW_CLASS_WELCOME == type) { // 进入新单元的欢迎页面

			// The lesson number parsed from the id is shown as the index and, taken modulo 6,
			// picks the circle and badge backgrounds; lesson 8, for example, uses entry 2 of each
			// array.
			int lessonId = new LessonId().parse(nextClass.getId()).getLesson();

			mEnterNewClassWelcomeWindow = new RelativeLayout(this);

			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.enter_new_class_welcome_window,
					mEnterNewClassWelcomeWindow, true);
			Button enterClassBtn = (Button) mEnterNewClassWelcomeWindow
					.findViewById(R.id.enter_new_class_btn);
			Button shareBtn = (Button) mEnterNewClassWelcomeWindow
					.findViewById(R.id.share_btn);
			enterClassBtn.setOnClickListener(this);
			shareBtn.setOnClickListener(this);

			TextView text = null;
			// 显示标题
			text = (TextView) mEnterNewClassWelcomeWindow
					.findViewById(R.id.enter_new_class_detail_top_title);
			String title = "欢迎来到" + nextClass.getTitleChs() + "!";
			text.setText(title);

			// 显示课程序号
			text = (TextView) mEnterNewClassWelcomeWindow
					.findViewById(R.id.enter_new_class_detail_index);
			text.setText(String.valueOf(lessonId));

			text = (TextView) mEnterNewClassWelcomeWindow
					.findViewById(R.id.enter_new_class_detail_lesson_title);
			text.setText(nextClass.getTitleChs());

			// 设置弹出窗口与首页图标一致的设计
			mEnterNewClassWelcomeWindow.findViewById(
					R.id.enter_new_class_detail_circle).setBackgroundResource(
					GlobalMapActivity.mCircleBgRes[lessonId % 6]);
			mEnterNewClassWelcomeWindow.findViewById(
					R.id.enter_new_class_detail_badge).setBackgroundResource(
					GlobalMapActivity.mBadgeBgRes[lessonId % 6]);

			final int randomNum = 5;
			// One of three groups is picked at random, and five consecutive drawables are loaded
			// by name: group 0 gives numbers 1 to 5, group 1 gives 6 to 10, and group 2 gives 11
			// to 15. getIdentifier returns 0 for a name that does not exist.
			final int group = (int) (3 * Math.random());
			final int[] resIdArray = new int[randomNum];

			for (int i = 0; i < randomNum; i++) {
				resIdArray[i] = getResources().getIdentifier(
						"portait" + (group * randomNum + i + 1), "drawable",
						getPackageName());
			}

			mEnterNewClassWelcomeWindow.findViewById(
					R.id.enter_new_class_detail_user1)
					.setBackgroundResource(resIdArray[0]);
			mEnterNewClassWelcomeWindow.findViewById(
					R.id.enter_new_class_detail_user2)
					.setBackgroundResource(resIdArray[1]);
			mEnterNewClassWelcomeWindow.findViewById(
					R.id.enter_new_class_detail_user3)
					.setBackgroundResource(resIdArray[2]);
			mEnterNewClassWelcomeWindow.findViewById(
					R.id.enter_new_class_detail_user4)
					.setBackgroundResource(resIdArray[3]);
			mEnterNewClassWelcomeWindow.findViewById(
					R.id.enter_new_class_detail_user5)
					.setBackgroundResource(resIdArray[4]);

			ViewUtils.addViewInWindowTop(this, mEnterNewClassWelcomeWindow);
			mEnterNewClassWelcomeWindow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 关闭当前显示的弹出窗口
	 * 
	 * @return 是否关闭了窗口
	 */
	private boolean dismissPopWindow() {
		// Closes at most one overlay per call, checking in order the enter-new-class, tips and
		// welcome overlays; it returns false only when none is visible, which lets onBackPressed
		// go on to leave the mission.
		boolean bSuccess = true;
		if (mEnterNewClassWindow != null
				&& mEnterNewClassWindow.getVisibility() == View.VISIBLE) {
			mEnterNewClassWindow.setVisibility(View.GONE);
			// Hiding the overlay does not detach it, so it is also removed from the decor view
			// when that view is a ViewGroup.
			View decorView = getWindow().getDecorView();
			if (decorView instanceof ViewGroup) {
				ViewGroup viewParent = (ViewGroup) decorView;
				viewParent.removeView(mEnterNewClassWindow);
			}
		} else if (mStayCurClassTipsWindow != null
				&& mStayCurClassTipsWindow.getVisibility() == View.VISIBLE) {
			mStayCurClassTipsWindow.setVisibility(View.GONE);
			View decorView = getWindow().getDecorView();
			if (decorView instanceof ViewGroup) {
				ViewGroup viewParent = (ViewGroup) decorView;
				viewParent.removeView(mStayCurClassTipsWindow);
			}
		} else if (mEnterNewClassWelcomeWindow != null
				&& mEnterNewClassWelcomeWindow.getVisibility() == View.VISIBLE) {
			mEnterNewClassWelcomeWindow.setVisibility(View.GONE);
			View decorView = getWindow().getDecorView();
			if (decorView instanceof ViewGroup) {
				ViewGroup viewParent = (ViewGroup) decorView;
				viewParent.removeView(mEnterNewClassWelcomeWindow);
			}
		} else {
			bSuccess = false;
		}
		return bSuccess;
	}

	/**
	 * Stops audio, records the exit and reports the level as failed to UMGameAgent, then opens
	 * this level's mission list and finishes.
	 */
	private void startMissionListActivity() {
		AudioPlayer.getInstance().quit();

		// 退出当前Level的题库,记录离开
		UserCenter.getInstance().recordEscape(this);

		UMGameAgent.failLevel(mMissionId);

		ActivityManager.getInstance().finishOtherActivities();
		ActivityUtils.startMissionListActivity(this, mLevelId);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (!dismissPopWindow()) {
			startMissionListActivity();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Unlike the back-press path, this button also stops any running recording before leaving.
		case R.id.back:
			AudioPlayer.getInstance().quit();
			WavAudioRecorder.getInstance().stopRecord();

			Stats.doEventStatistics(Stats.StatsType.click, "missionBackBtn");
			UMGameAgent.onEvent(this, "missionBackBtn");
			startMissionListActivity();

			break;

		case R.id.share_btn:
			// Taps within 1500 ms of the last one are ignored. With a mission id, the shared image
			// name ends in the lesson number parsed from that id plus .jpg; without one, a general
			// app image is shared.
			if (!ViewUtils.isFastDoubleClick(1500L)) {
				String imgUrl = "http://cdn.example/share/share_pass_lesson_";
				if (!StringUtils.isEmpty(mMissionId)) {
					LessonId id = new LessonId().parse(mMissionId);
					imgUrl = imgUrl + id.getLesson() + ".jpg";
				} else { // 应用分享
					imgUrl = "http://cdn.example/share/share_app.jpg";
				}

				ShareSDKManager.getInstance(mContext).shareImage(imgUrl);
			}
			break;

		case R.id.stay_cur_class_known_btn:
			// Closes the tips overlay and moves on to the welcome page for the lesson stored by
			// updateScore.
			dismissPopWindow();
			popAskWindow(POP_WINDOW_NEW_CLASS_WELCOME, mNextWaitForUnlockLesson);
			break;

		case R.id.enter_new_class_btn: { // 进入下一单元
			dismissPopWindow();

			// 将当前的学习的单元ID修改为进入的ID,然后进入首页
			UserCenter uc = UserCenter.getInstance();
			// The waiting lesson becomes the current lesson before MainActivity is opened and this
			// activity finishes.
			uc.setCurLessonId(this, mNextWaitForUnlockLesson.getId());

			Logger.d(mContext, "mNextWaitForUnlockLesson.getId(): "
					+ mNextWaitForUnlockLesson.getId());

			// 跳转到首页
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}
			break;
		case R.id.enter_new_class:
			// The enter choice leads to the tips overlay first; the welcome page follows from that
			// overlay's button.
			dismissPopWindow();
			popAskWindow(POP_WINDOW_STAY_CUR_CLASS_TIP, null);

			break;
		case R.id.stay_cur_class:

			// 显示本关奖励,并准备下一关的开始对话框
			dismissPopWindow();
			int score = MissionUpgradeScore.getInstance().getScore();

			LessonCenter lc = new LessonCenter();
			String mNextMissionId = lc.getNextMissionId(mContext, mLevelId,
					mMissionId);
			// After the level's final mission there is no next one, and no start dialog follows.
			LessonItemInfo mission = mNextMissionId == null ? null
					: lc.getSingleItemById(mContext, mNextMissionId);

			missionStartDialog = new MissionStartDialog(mContext,
					R.style.MyDialog, mMissionIndex + 1, mNextMissionId,
					mLevelId, mission);

			MissionAwardDialog missionAwardDialog = new MissionAwardDialog(
					QuestionTrainActivity.this, R.style.MyDialog, mMissionIndex,
					score, false, mMissionId, mLevelId, missionStartDialog, reEntry);
			missionAwardDialog.show();
			break;
		}
	}

	/**
	 * 统计答题分数,给出分数提示页
	 */
	private void updateScore() {
		// The total is read before MissionUpgradeScore is reset, and the stored item scores and
		// saved page are cleared, so the next attempt starts fresh whatever the outcome. A
		// positive total either starts the overlay chain or shows an award dialog.
		int score = MissionUpgradeScore.getInstance().getScore();
		LessonCenter lc = new LessonCenter();

		Logger.d(this, "score: " + score);

		// 每次更新完分数,重置分数用来下次计算
		MissionUpgradeScore.getInstance().reset();
        //清除当前模板的分数
        clearTemplateScore();
		// 标记需要刷新主页的课程
		PreferenceUtil.putBoolean("need_update_homepage_lesson", true);

		if (!StringUtils.isEmpty(mMissionId)) {
			Logger.d(this, "mission finished mMissionId: " + mMissionId);

			// 所有题目完成,还原题目Index
			PreferenceUtil.putInt(getWrapMissionId(), 0);

		}

		// A total below zero matches neither branch, so only the resets above take effect.
		if (score == 0) {
			Logger.d(this, "mMissionIndex: " + mMissionIndex + "  mMissionId: "
					+ mMissionId + " mLevelId: " + mLevelId);

			// 没得分,重新做关
			// 分数记录
			lc.updateMissionScore(this, mMissionId, score);

			UMGameAgent.failLevel(mMissionId);

			missionFailDialog = new MissionFailDialog(this, R.style.MyDialog,
					mMissionId, mLevelId, mMissionIndex);
			missionFailDialog.show();

			Button retryButton = (Button) missionFailDialog
					.findViewById(R.id.retry_mission_button);
			// Retry opens the start dialog for this same mission at the same index, logs the
			// event, then closes the fail dialog.
			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					LessonCenter lc = new LessonCenter();
					LessonItemInfo mission = lc.getSingleItemById(mContext,
							mMissionId);
					missionStartDialog = new MissionStartDialog(mContext,
							R.style.MyDialog, mMissionIndex, mMissionId,
							mLevelId, mission);
					missionStartDialog.show();

					Stats.doEventStatistics(Stats.StatsType.click, "missionAgain");
					UMGameAgent.onEvent(mContext,
							"missionAgain");

					missionFailDialog.dismiss();
				}
			});

		} else if (score > 0) {
			Logger.d(this, "mMissionIndex: " + mMissionIndex + "  mMissionId: "
					+ mMissionId + " mLevelId: " + mLevelId);

			// 分数记录
			lc.updateMissionScore(this, mMissionId, score);

			// 本关有分,继续下一关
			UMGameAgent.finishLevel(mMissionId);

			// 记录有分数
			PreferenceUtil.putBoolean("has_finished_lesson", true);

			// When the unlock condition is met, the next lesson is stored for the overlay buttons,
			// the first overlay is shown, and the lesson is unlocked at once, before the user
			// picks anything.
			if (lc.isLastestLessonReachDependOn(this)) { // 达到下一单元的解锁条件,弹出是否进入下一单元的对话框
				mNextWaitForUnlockLesson = lc
						.getNextWaitForUnlockLesson(QuestionTrainActivity.this);
				popAskWindow(POP_WINDOW_ENTER_NEW_CLASS,
						mNextWaitForUnlockLesson);

				// 解锁需要解锁的lesson
				lc.unlockLesson(QuestionTrainActivity.this,
						mNextWaitForUnlockLesson.getId());
			} else {
				if (lc.isFinalMission(QuestionTrainActivity.this, mMissionId)) { // 当前做的是最后一关

					// The two dialogs differ only in the boolean argument, which is true when the
					// final mission is completed for the first time.
					if (!reEntry) { // 第一次完成本关
						MissionAwardDialog missionAwardDialog = new MissionAwardDialog(
								this, R.style.MyDialog, mMissionIndex, score,
								true, mMissionId, mLevelId, null, reEntry);
						missionAwardDialog.show();
					} else { // 再次进入已完成的关卡
						MissionAwardDialog missionAwardDialog = new MissionAwardDialog(
								this, R.style.MyDialog, mMissionIndex, score,
								false, mMissionId, mLevelId, null, reEntry);
						missionAwardDialog.show();
					}

				} else { // 不是最后一关,准备下一关的开始对话框
					// Not the final mission: the award dialog gets a ready start dialog for the
					// next mission in the level.
					String mNextMissionId = lc.getNextMissionId(mContext,
							mLevelId, mMissionId);
					LessonItemInfo mission = lc.getSingleItemById(mContext,
							mNextMissionId);
					missionStartDialog = new MissionStartDialog(mContext,
							R.style.MyDialog, mMissionIndex + 1, mNextMissionId,
							mLevelId, mission);

					MissionAwardDialog missionAwardDialog = new MissionAwardDialog(
							QuestionTrainActivity.this, R.style.MyDialog,
							mMissionIndex, score, false, mMissionId, mLevelId,
							missionStartDialog, reEntry);
					missionAwardDialog.show();
				}
			}
		}
	}
}
