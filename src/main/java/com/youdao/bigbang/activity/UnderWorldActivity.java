/*
 * Shows a menu screen with entries for rank, forum, activities, free resources, radio and a
 * word-lock switch, and fills three top-rank photos from the server. onCreate calls initView,
 * which puts a wait overlay over the window first, then binds each entry, sets bundled placeholder
 * photos and sends the global-rank request with this activity as the HttpListener. Every listener
 * callback hides the overlay, and onSuccess swaps the placeholders for the first three scoreboard
 * photos. Only back, rank and word lock react in onClick; the other entries fall through to the
 * default case. The word-lock state lives only in the checkbox view's tag.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.data.UserScore;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.HttpListener;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.EnhancedAsyncImageView;
import com.youdao.bigbang.view.RefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnderWorldActivity extends Activity implements View.OnClickListener, HttpListener {

	// 排名
	private RelativeLayout mRankItem = null;

	// 论坛
	private RelativeLayout mForumItem = null;

	// 活动中心
	private RelativeLayout mActivityItem = null;

	// 免费资源中心
	private RelativeLayout mDiscountItem = null;

	// 电台播放
	private RelativeLayout mRadioItem = null;
	
	private RelativeLayout mWordLockItem = null;
	
	private ImageView mWordLockCheckBox = null;
	
	private RefreshView mRefreshView = null;
	
	private EnhancedAsyncImageView mUserPhoto1 = null;
	
	private EnhancedAsyncImageView mUserPhoto2 = null;
	
	private EnhancedAsyncImageView mUserPhoto3 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_under_world);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		
		// The overlay is shown before the request is sent so it covers the screen until a listener
		// callback or the offline path hides it.
		showWaitView();

		initRankItem();

		initForumItem();

		initActivityItem();

		initDiscountItem();

		initRadioItem();
		
		initWordLock();

		initBackBtnAndTxt();
		
		initUserPhotoView();
		
		getUserPhoto();
	}

	private void initBackBtnAndTxt() {
		ImageButton mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);

		TextView mBackText = (TextView) findViewById(R.id.back_text);
		mBackText.setOnClickListener(this);
	}

	private void initRadioItem() {
		mRadioItem = (RelativeLayout) findViewById(R.id.underworld_radio);
		mRadioItem.setOnClickListener(this);
	}

	private void initDiscountItem() {
		mDiscountItem = (RelativeLayout) findViewById(R.id.underworld_discount);
		mDiscountItem.setOnClickListener(this);
	}

	private void initActivityItem() {
		mActivityItem = (RelativeLayout) findViewById(R.id.underworld_activity);
		mActivityItem.setOnClickListener(this);
	}

	private void initForumItem() {
		mForumItem = (RelativeLayout) findViewById(R.id.underworld_forum);
		mForumItem.setOnClickListener(this);
	}

	private void initWordLock(){
		mWordLockItem = (RelativeLayout) findViewById(R.id.underworld_word_lock);
		mWordLockItem.setOnClickListener(this);

		mWordLockCheckBox = (ImageView) findViewById(R.id.underworld_word_lock_checkbox);
		mWordLockCheckBox.setBackgroundResource(R.drawable.dict_pref_set_off_btn);
		// onClick casts this tag to Boolean, so it must hold a Boolean before the first click; it
		// starts false to match the off drawable.
		mWordLockCheckBox.setTag(false);
		mWordLockItem.setOnClickListener(this);
	}
	
	private void initRankItem() {
		mRankItem = (RelativeLayout) findViewById(R.id.underworld_rank);
		mRankItem.setOnClickListener(this);
	}
	
	private void initUserPhotoView(){
		mUserPhoto1 = (EnhancedAsyncImageView)findViewById(R.id.user_photo1);
		mUserPhoto2 = (EnhancedAsyncImageView)findViewById(R.id.user_photo2);
		mUserPhoto3 = (EnhancedAsyncImageView)findViewById(R.id.user_photo3);
		
		// Bundled images fill the photos until onSuccess replaces them; the same names are passed
		// later as fallbacks.
		mUserPhoto1.setImage("rank1.png");
		mUserPhoto2.setImage("rank2.png");
		mUserPhoto3.setImage("rank3.png");
	}
	
	
	private void getUserPhoto(){
		// When offline, no request is sent, so the overlay is hidden here because no listener
		// callback will come.
		if (!NetWorkUtils.isNetworkAvailable(this)) {
			hideWaitView();
			Toaster.toast(this, "网络未连接");
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uid", UserCenter.getInstance().getUserId());
				jsonObject.put("type", "scoreBoard");
				jsonObject.put("courseInfo", "1");
				// Passing this as listener routes the reply to onSuccess, onFail, onTimeOut or
				// onProgress below.
				BigBangHttpAsyncClient.getInstance().request(
						new HttpRequestParam(this, HttpMethodId.GET_GLOBAL_RANK,
								jsonObject, false, this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
    public void onClick(View view) {
	    switch (view.getId()) {
	    case R.id.back:
	    case R.id.back_text:
		    finish();
			break;
	    case R.id.underworld_rank:
	    	Intent intent = new Intent();
			intent.setClass(UnderWorldActivity.this, RankListTabActivity.class);
			startActivity(intent);
			break;
		case R.id.underworld_word_lock:
			// Each click flips the tag and the drawable together, so the image always matches the
			// stored state.
			if((Boolean)mWordLockCheckBox.getTag()){
				mWordLockCheckBox.setBackgroundResource(R.drawable.dict_pref_set_off_btn);
				mWordLockCheckBox.setTag(false);
			} else {
				mWordLockCheckBox.setBackgroundResource(R.drawable.dict_pref_set_on_btn);
				mWordLockCheckBox.setTag(true);
			}
			break;
	    default:
		    break;
	    }
    }
	
	/**
	 * The view is added to the decor view, so it sits above the content layout; a decor view that
	 * is not a ViewGroup gets nothing added.
	 */
	public void addViewInWindowTop(View view){
		View decorView = this.getWindow().getDecorView();
		if(decorView instanceof ViewGroup){
			((ViewGroup)decorView).addView(view);
		}
	}
	
	private void initWaitView(){
		// The overlay is created once and starts hidden, so show and hide can be called in any
		// order and repeatedly without adding it twice.
		if(mRefreshView == null){
			mRefreshView = new RefreshView(this);
			addViewInWindowTop(mRefreshView);
			mRefreshView.setVisibility(View.GONE);
		}
	}
	
	private void showWaitView(){
		initWaitView();
		if(mRefreshView != null){
			mRefreshView.show();
		}
	}

	private void hideWaitView(){
		initWaitView();
		if(mRefreshView != null){
			mRefreshView.dismiss();
		}
	}

	@Override
	public void onSuccess(HttpMethodId method, JSONObject resJson) {
		if(resJson != null){
			try {
				List<UserScore> fList = new ArrayList<UserScore>();
				JSONArray array = resJson.getJSONArray("array");
				// The entry at i is added before the check, so the loop stops after i = 4 with at
				// most five entries; only the first three are used.
				for(int i = 0; i < array.length(); i++){
					fList.add(new UserScore().fromJson((JSONObject)array.get(i)));
					if(i > 3){
						break;
					}
				}
				// If the array has fewer than three entries, get throws, the catch swallows it,
				// and the remaining photos keep their placeholders; with two entries, photo3 stays
				// as rank3.png.
				mUserPhoto1.setImageUrl(fList.get(0).getPhotoUrl(),null,true,"rank1.png");
				mUserPhoto2.setImageUrl(fList.get(1).getPhotoUrl(),null,true,"rank2.png");
				mUserPhoto3.setImageUrl(fList.get(2).getPhotoUrl(),null,true,"rank3.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This runs after the catch as well, so a null response or a parse failure still removes
		// the overlay.
		hideWaitView();
	}

	@Override
	public void onFail(HttpMethodId method, JSONObject response) {
		hideWaitView();
		Toaster.toast(this, "服务器获取信息失败");
	}

	@Override
	public void onProgress(HttpMethodId method, int progress) {
		// Any progress report removes the overlay, even before the request finishes.
		hideWaitView();
	}

	@Override
	public void onTimeOut(HttpMethodId method, JSONObject response) {
		hideWaitView();
		Toaster.toast(this, "服务器获取信息超时");
	}
}
