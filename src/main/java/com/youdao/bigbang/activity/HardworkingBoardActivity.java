/*
 * Shows a ranked leaderboard of users fetched from the server, styled by the board type passed in
 * the launching intent's "tab" extra. onCreate reads that extra, shows a lazily created waiting
 * overlay, and sends a GET_GLOBAL_RANK request with this activity as listener. Whichever of
 * onSuccess, onFail or onTimeOut the client calls hides the overlay again. onSuccess parses the
 * "array" entries into UserScore objects and installs a fresh DataAdapter. The adapter draws
 * crowns for the top three and shares a URL-keyed bitmap cache with the activity so avatars
 * already loaded are not fetched again.
 */
package com.youdao.bigbang.activity;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.data.UserScore;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.AsyncDataCallback;
import com.youdao.bigbang.interfaces.HttpListener;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.EnhancedAsyncImageView;
import com.youdao.bigbang.view.RefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HardworkingBoardActivity extends ListActivity implements View.OnClickListener,HttpListener{
	
	/**
	 * Set from this board's "tab" extra in onCreate. The adapter reads it at bind time, so each
	 * board keeps its own tab.
	 */
	private String reqType = "scoreBoard";
	
	/** 返回按钮 */
	private ImageButton mBackButton = null;
	/** 返回按钮文本 */
	private TextView mBackText = null;
	
	/**
	 * Stays null until initWaitView first runs, then holds the overlay attached to the window's
	 * decor view for the activity's lifetime.
	 */
	private RefreshView mRefreshView = null;
	
	/**
	 * Bitmaps keyed by photo URL, shared by every row and written from the image-load callbacks in
	 * getView.
	 */
	private Map<String,Bitmap> mImageCache = new ConcurrentHashMap<String,Bitmap>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hardworking_board);
		// getStringExtra gives null when the intent has no "tab" extra, which replaces the
		// "scoreBoard" default; the adapter's final else branch then shows the plain score.
		reqType = getIntent().getStringExtra("tab");
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mImageCache.clear();
		super.onDestroy();
	}
	
	private void init() {
		// The overlay is shown before the request starts, so the immediate hide on the no-network
		// path runs after the show and actually removes it.
		showWaitView();
		initListView();
		
		mBackButton = (ImageButton)findViewById(R.id.back);
		mBackButton.setOnClickListener(this);
		
		mBackText = (TextView)findViewById(R.id.back_text);
		mBackText.setOnClickListener(this);
	}
	
	private void initListView() {
		
		// Without a network no request is sent, so none of the listener callbacks will run; the
		// overlay must be hidden here instead.
		if (!NetWorkUtils.isNetworkAvailable(this)) {
			hideWaitView();
			Toaster.toast(this, "网络未连接");
		} else {
			try {
				JSONObject param = new JSONObject();
				param.put("uid",UserCenter.getInstance().getUserId());
				param.put("type",reqType);
				param.put("courseInfo","1");
				// Passing this as the listener routes the response to onSuccess, onFail or
				// onTimeOut below, and each of them hides the overlay.
				BigBangHttpAsyncClient.getInstance().request(
						new HttpRequestParam(this,HttpMethodId.GET_GLOBAL_RANK,param,false,this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addViewInWindowTop(View view) {
        // The view is added on top of the whole window content, not inside the list layout, so it
        // can cover the screen while loading.
        View decorView = getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ((ViewGroup)decorView).addView(view);
        }
    }
	
	private void initWaitView() {
		// Creates and attaches the overlay at most once; it starts GONE until show() is called.
		if (mRefreshView == null) { 
			mRefreshView = new RefreshView(this);
			addViewInWindowTop(mRefreshView);
			mRefreshView.setVisibility(View.GONE);
		}
	}
	
	private void showWaitView() {
		initWaitView();
		if (mRefreshView != null) {
			mRefreshView.show();
		}
	}
	
	private void hideWaitView() {
		// Also creates the overlay, so hiding before any show still works on a real view.
		initWaitView();
		if (mRefreshView != null) {
			mRefreshView.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.back_text:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Renders one row per UserScore, with the 1-based rank, a crown for the first three rows, the
	 * score field selected by reqType, and an avatar.
	 */
	private class DataAdapter extends BaseAdapter {
		
		class ViewHolder {
			TextView score = null;
			TextView name  = null;
			TextView rank  = null;
			ImageView crown = null;
			EnhancedAsyncImageView photo = null;
		}
		
		private Context mContext = null;
		private LayoutInflater mInflater;
		
		private List<UserScore> mDataList = new ArrayList<UserScore>();
		
		private DataAdapter(Context context,List<UserScore> list) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			// The adapter keeps its own list, so later changes to the list the caller passed in do
			// not change the row count.
			mDataList.clear();
			mDataList.addAll(list);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.rank_item,null);
				holder.crown = (ImageView)convertView.findViewById(R.id.user_crown);
				holder.photo = (EnhancedAsyncImageView)convertView.findViewById(R.id.user_photo);
				holder.score = (TextView)convertView.findViewById(R.id.user_score);
				holder.name = (TextView)convertView.findViewById(R.id.user_name);
				holder.rank = (TextView)convertView.findViewById(R.id.user_rank);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			if (position == 0) { // 金冠
				holder.crown.setBackgroundResource(R.drawable.crown_gold);
				holder.crown.setVisibility(View.VISIBLE);
			} else if (position == 1) { // 银冠
				holder.crown.setBackgroundResource(R.drawable.crown_silver);
				holder.crown.setVisibility(View.VISIBLE);
			} else if (position == 2) { // 铜冠
				holder.crown.setBackgroundResource(R.drawable.crown_copper);
				holder.crown.setVisibility(View.VISIBLE);
			} else {//无冠
				holder.crown.setVisibility(View.GONE);
			}
			// Rank is the 1-based position, for example position 0 shows "1" with the gold crown.
			holder.rank.setText(Integer.toString(position + 1));
			holder.name.setText(mDataList.get(position).getNickName());
			if ("scoreBoard".equals(reqType)) {
				holder.score.setText("积分："+ Integer.toString(mDataList.get(position).getScore()));
			} else if ("hardWorking".equals(reqType)) {
				holder.score.setText("积分："+ Integer.toString(mDataList.get(position).getHardWorking()));
			} else if ("greatProgress".equals(reqType)) {
				holder.score.setText("积分："+ Integer.toString(mDataList.get(position).getGreatProgress()));
			} else {
				holder.score.setText("积分："+ Integer.toString(mDataList.get(position).getScore()));
			}
			// Rows with an empty URL get the default avatar. Otherwise a cached bitmap is set
			// directly, and only uncached URLs start a network load.
			if (TextUtils.isEmpty(mDataList.get(position).getPhotoUrl())) {
				Logger.d(this, "photo url null");
				holder.photo.setImageResource(R.drawable.ic_avatar_other);
			} else {
				if (mImageCache.containsKey(mDataList.get(position).getPhotoUrl())) {
					Logger.d(this, "photo url " + mDataList.get(position).getPhotoUrl() + " exist");
					holder.photo.setImage(mImageCache.get(mDataList.get(position).getPhotoUrl()));
				} else {
					Logger.d(this, "photo url " + mDataList.get(position).getPhotoUrl() + " fetch");
					holder.photo.setImageUrl(mDataList.get(position).getPhotoUrl(), new AsyncDataCallback() {
						
						@Override
						public void execute(Object obj) {}
						
						@Override
						public void execute(Object key, Object obj) {
							// Keeps only the first bitmap stored for a URL, so later loads of the
							// same URL do not replace the cached entry.
							if (!mImageCache.containsKey(key)) {
								mImageCache.put((String)key, (Bitmap)obj);
							}
						}
						
						@Override
						public void error(String message) {}
					}, true);
				}
			}
			
			return convertView;
		}
	}

	@Override
	public void onSuccess(HttpMethodId methodId, JSONObject result) {
		if (result != null) {
			try {
				Logger.d(this, "onSuccess: " + result.toString());
				List<UserScore> list = new ArrayList<UserScore>();
				// A response without an "array" key throws here; the catch prints it and leaves
				// the list without an adapter.
				JSONArray array = result.getJSONArray("array");
				for (int i = 0; i < array.length(); i++) {
					list.add(new UserScore().fromJson((JSONObject)array.get(i)));
				}
				// A new adapter is created for each successful response rather than updating the
				// existing one.
				getListView().setAdapter(new DataAdapter(this,list));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs after the try block, so the overlay is hidden even when the result is null or
		// parsing fails.
		hideWaitView();
	}

	@Override
	public void onFail(HttpMethodId methodId, JSONObject response) {
		hideWaitView();
		Toaster.toast(this, "服务器获取信息失败");
	}

	@Override
	public void onProgress(HttpMethodId methodId, int current) {
		
	}

	@Override
	public void onTimeOut(HttpMethodId methodId, JSONObject response) {
		hideWaitView();
		Toaster.toast(this, "服务器响应超时");
	}
}
