/*
 * Turns the record panel inflated from view_record into a small state machine driven by its
 * buttons, in one of two modes. In normal mode the flow is record, then stop, then next or share.
 * In sort mode a sort answer button leads to a confirm step. Each step sends a numbered message to
 * the host's Handler and may call the audio, engine or stats helpers. Microphone volume callbacks
 * resize a progress bar and watch for silence. setValues must run before any click or recording,
 * since those paths use its handler, type and answer. The host context must be an Activity.
 */
package com.youdao.bigbang.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.QuestionTrainActivity;
import com.youdao.bigbang.annotation.Injector;
import com.youdao.bigbang.annotation.ViewId;
import com.youdao.bigbang.engine.EngineMsgSender;
import com.youdao.bigbang.interfaces.VolumeInfoListener;
import com.youdao.bigbang.template.EssayQuestionItem;
import com.youdao.bigbang.template.Item;
import com.youdao.bigbang.template.MakeSenItem;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.AudioPlayer;
import com.youdao.bigbang.util.AudioUtils;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.StatsUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.util.WavAudioRecorder;
import com.youdao.bigbang.view.gif.GifView;

import org.json.JSONObject;

public class RecordView extends RelativeLayout implements View.OnClickListener,VolumeInfoListener{
	@ViewId(R.id.tv_record)
	private TextView recordView = null;
	
	@ViewId(R.id.tv_sort_answer)
	private TextView sortAnswerView = null;
	
	@ViewId(R.id.tv_stop_record)
	private TextView stopRecordView = null;
	
	@ViewId(R.id.volume_group)
	private RelativeLayout volumeGroupLayout = null;
	
	@ViewId(R.id.tv_progress)
	private TextView progressView = null;
	
	@ViewId(R.id.tv_next)
	private TextView nextView = null;

	@ViewId(R.id.share_btn)
	private ImageView shareBtn = null;

	@ViewId(R.id.tv_confirm_answer)
	private TextView confirmAnswerView = null;
	
	private GifView gifView = null;
	/**
	 * Static, so it is shared by every instance. initView overwrites it with 155 dp in pixels, and
	 * it is the bar width at full volume.
	 */
	private static int MAX_HEIGHT=310; 
	private String type=null;
	private String answer=null;
	private Handler mUIHandler=null;
	private Item item=null;
	private String curRecordAudioPath;
	private String missionId = "";
	
	private String score = "";
	private String recordType = null;
	/**
	 * Counts consecutive samples below MIN_MIC_VOLUME; mVolumeErrIndex below counts consecutive
	 * samples that are exactly zero.
	 */
	private int mVolumeIndex = 0;
	private int mVolumeErrIndex = 0;
	private static final float MIN_MIC_VOLUME = 0.4f;
	
	public RecordView(Context context) {
		super(context);
		initView();
	}

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RecordView);
		// Reads the first attribute of the RecordView styleable; the value "sort" selects sort
		// mode. The other constructors leave recordType null, which means normal mode.
		recordType = typedArray.getString(0);
		typedArray.recycle();
		if (!TextUtils.isEmpty(recordType) && recordType.equals("sort")) {
			showSortView();
		}
	}

	public RecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_record, this,
				true);

		// Fills the @ViewId fields from the inflated layout, so it must come after inflate.
		Injector.inject(this, this);
		
		MAX_HEIGHT  = DisplayUtils.dip2px(getContext(), 155);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// All six buttons route to this view's onClick.
		setListeners();
	}

	private void setListeners() {
		sortAnswerView.setOnClickListener(this);
		recordView.setOnClickListener(this);
		stopRecordView.setOnClickListener(this);
		nextView.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		confirmAnswerView.setOnClickListener(this);
	}

	/**
	 * item.getType() is read here, so item must not be null.
	 */
	public void setValues(Handler uiHander, Item item, String answer) {
		mUIHandler=uiHander;
		type = item.getType();
		this.item=item;
		this.answer=answer;
	}
	
	
	public String getRecordAudioPath(){
		return curRecordAudioPath;
	}
	
	public void showNextButton(){
		confirmAnswerView.setVisibility(View.GONE);
		nextView.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		nextView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
	}
	
	public void hideNextButton() {
		nextView.setVisibility(View.GONE);
		shareBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Sort mode starts with both buttons disabled-looking and not clickable until switchButton
	 * turns them on.
	 */
	public void showSortView() {
		sortAnswerView.setVisibility(View.VISIBLE);
		sortAnswerView.setBackgroundResource(R.drawable.btn_mode_disabled);
		recordView.setBackgroundResource(R.drawable.btn_disabled);
		recordView.setText(R.string.record_answer);
		sortAnswerView.setClickable(false);
		recordView.setEnabled(false);
	}
	
	public void showRecordButton() {
		recordView.setVisibility(View.VISIBLE);
		nextView.setVisibility(View.GONE);
		shareBtn.setVisibility(View.GONE);
		volumeGroupLayout.setVisibility(View.GONE);
		stopRecordView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(recordType) && recordType.equals("sort")) {
			showSortView();
		} else {
			recordView
					.setBackgroundResource(R.drawable.info_flow_continue_btn_selector);
			recordView.setText(R.string.start_record);
			confirmAnswerView.setVisibility(View.GONE);
		}
	}
	/**
	 * The idle layout the silence check falls back to when it aborts a recording.
	 */
	public void restoreRecordStatus(){
		showRecordButton();
		volumeGroupLayout.setVisibility(View.GONE); 
		stopRecordView.setVisibility(View.GONE);
	}
	
	/**
	 * Enables both sort-mode buttons, so the user can pick sort answer or record.
	 */
	public void switchButton(){
		sortAnswerView.setBackgroundResource(R.drawable.btn_mode_selector);
		sortAnswerView.setTextColor(getContext().getResources().getColor(R.color.text_normal));
		recordView.setBackgroundResource(R.drawable.info_flow_continue_btn_selector);
		sortAnswerView.setClickable(true);
		recordView.setEnabled(true);
	}
	
	//显示确认按钮
	public void showConfirmView(){
		sortAnswerView.setVisibility(View.GONE);
		recordView.setVisibility(View.GONE);
		nextView.setVisibility(View.GONE);
		shareBtn.setVisibility(View.GONE);
		confirmAnswerView.setVisibility(View.VISIBLE);
	}
	
	//点确认按钮，按钮状态改变
	public void setConfirmViewEnabled(boolean isEnable) {
		confirmAnswerView.setEnabled(isEnable);
		if (isEnable) {
			confirmAnswerView.setBackgroundResource(R.drawable.info_flow_retry_btn_selector);
		} else {
			confirmAnswerView.setBackgroundResource(R.drawable.info_flow_quit_btn_normal);
		}
	}
	
	// 音量持续过小时提示；持续为0时视为没有录音权限并停止录音
	private void checkMicVolume(float percentVal) {
		if (percentVal < MIN_MIC_VOLUME) {
			++mVolumeIndex;
			if (mVolumeIndex >= 40) {
				mVolumeIndex = 0;
				Toaster.toast(getContext(), R.string.volume_too_small);
			}
			if (percentVal == 0) {
				++mVolumeErrIndex;
				if (mVolumeErrIndex >= 20) {
					mVolumeErrIndex = 0;
					Toaster.toast(getContext(), R.string.permission_not_granted);
					restoreRecordStatus();
					WavAudioRecorder.getInstance().stopRecord();
					mUIHandler.sendEmptyMessage(28);
					StatsUtils.getInstance().statsMicAlert(getContext());
				}
			} else {
				mVolumeErrIndex = 0;
			}
		} else {
			mVolumeIndex = 0;
			mVolumeErrIndex = 0;
		}
	}
	
	@Override
	public void onMicVolumeChange(final float percentVal){

		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkMicVolume(percentVal);
				ViewGroup.LayoutParams layoutParams=progressView.getLayoutParams();
				layoutParams.width=(int)(MAX_HEIGHT*percentVal);
				progressView.setLayoutParams(layoutParams);
			}
		});
	}
	
	public void startRecord(){
		
		// Any exception, including a null answer, is printed and swallowed, so the layout stays in
		// its recording state.
		try {
			nextView.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
			AudioPlayer.getInstance().quit();
			recordView.setVisibility(View.INVISIBLE);
			volumeGroupLayout.setVisibility(View.VISIBLE);
			stopRecordView.setVisibility(View.VISIBLE);
			
			
			JSONObject jsonObject= new JSONObject();
			jsonObject.put("recordType", type);
			// Strips '@' markers from the answer before it is sent as recordText.
			String tidyAnswer = answer.replace("@", "");
			jsonObject.put("recordText", tidyAnswer);
			// Message 11 is sent before recording begins. The returned path is kept for the stop
			// click, which hands it to the engine.
			mUIHandler.sendEmptyMessage(11);
			curRecordAudioPath = AudioUtils.recordAudio(this,jsonObject,mUIHandler);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void setScore(String score){
		this.score = score;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			if(NetWorkUtils.isNetworkAvailable( getContext())){
				ActivityUtils.startSharePreviewContent(getContext(), item, "", score);
			}else {
				Toaster.toast(getContext(), getContext().getString(R.string.main_net_offline));
			}
			break;
		case R.id.tv_next:
			((QuestionTrainActivity) getContext()).showNextPage();
			StatsUtils.getInstance().statsNextPage(getContext(), item);
			break;
		case R.id.tv_sort_answer:
			showConfirmView();
			// Switches to the confirm button, then signals message 25.
			mUIHandler.sendEmptyMessage(25);
			break;
		case R.id.tv_record:
			sortAnswerView.setVisibility(View.GONE);
			startRecord();
			StatsUtils.getInstance().statsRecord(getContext(), item);
			break;
		case R.id.tv_stop_record:
			try{
				volumeGroupLayout.setVisibility(View.GONE);
				stopRecordView.setVisibility(View.GONE);
				JSONObject jsonObject= new JSONObject();
				jsonObject.put("recordType", type);
				String tidyAnswer = answer.replace("@", "");
				// For MKST and SORT the parts are appended with _SEP_ between them. Example:
				// answer "a b" with parts [x, y] gives "a b_SEP_x_SEP_y". The casts assume the
				// item class matches its type.
				if (item != null && "MKST".equals(type)) {
					String parts = TextUtils.join("_SEP_", ((MakeSenItem) item).getParts());
					jsonObject.put("recordText", tidyAnswer + "_SEP_" + parts);
				} else if (item != null && "SORT".equals(type)) {
					String parts = TextUtils.join("_SEP_", ((EssayQuestionItem) item).getFormatParts());
					Log.d("TAG", "========================================parts : "+parts);
					jsonObject.put("recordText", tidyAnswer + "_SEP_" + parts);
				} else {
					jsonObject.put("recordText", tidyAnswer);
				}
				// Message 12 precedes the send. The engine gets the path from the most recent
				// startRecord.
				mUIHandler.sendEmptyMessage(12);
				EngineMsgSender.getInstance().
						sendMessage(getContext(),jsonObject,curRecordAudioPath,type,mUIHandler);

				StatsUtils.getInstance().statsStopRecord(getContext(), item);
			
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.tv_confirm_answer:
			//确定回答
			mUIHandler.sendEmptyMessage(26);
			break;
		default:
			break;
		}

	}
	
}
