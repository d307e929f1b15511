/*
 * Shows one ranking list fetched from the server. onCreate reads the board type from the launching
 * intent into reqType, shows a loading overlay and sends a GET_GLOBAL_RANK request with this
 * activity as the listener. onSuccess parses the response's "array" into UserScore objects and
 * installs a DataAdapter on the list; onFail and onTimeOut hide the overlay and toast a message.
 * The adapter draws each row's rank, medal, nickname, the score chosen by reqType and an avatar.
 * Avatars are shared with the image-loading callbacks through mImageCache, so a URL whose bitmap
 * is already stored is shown from memory instead of fetched again.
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

public class ProgressBoardActivity extends ListActivity implements View.OnClickListener, HttpListener {

	/**
	 * Each instance of this class holds its own value. onCreate sets it from the
	 * "tab" extra, and getView reads it to pick which score to display. If the extra is missing it
	 * becomes null, and getView falls back to getScore.
	 */
	private String reqType = "scoreBoard";
	
	/**
	 * Both back controls finish the activity through onClick.
	 */
	private ImageButton mBackButton = null;
	private TextView mBackText = null;
	
	/**
	 * Loading overlay, created lazily by initWaitView and attached to the window's decor view; it
	 * stays null until the first show or hide.
	 */
	private RefreshView mRefreshView = null;
	
	/**
	 * Bitmaps keyed by photo URL, filled by the fetch callbacks in getView and read on later
	 * binds; cleared in onDestroy.
	 */
	private Map<String, Bitmap> mImageCache = new ConcurrentHashMap<String, Bitmap>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_progress_board);
        
        // Replaces the field's default, so from here reqType is whatever the tab host put in the
        // extra.
        reqType = getIntent().getStringExtra("tab");
        
        init();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Empties the shared avatar cache before the activity is torn down.
		mImageCache.clear();
		
		super.onDestroy();
	}

	private void init() {
		// The overlay is shown before the request is issued, so the hide in the no-network branch
		// or in a response callback comes after the show.
		showWaitView();
		
		initListView();
		
		mBackButton = (ImageButton)findViewById(R.id.back);
		mBackButton.setOnClickListener(this);
		mBackText = (TextView)findViewById(R.id.back_text);
		mBackText.setOnClickListener(this);
		
	}
	
	private void initListView() {
		// Without a connection no request is sent: the overlay is hidden and a toast is shown, and
		// the list never gets an adapter.
		if (!NetWorkUtils.isNetworkAvailable(this)) {
			hideWaitView();
			Toaster.toast(this, "网络未连接");
		} else {
			try {
				JSONObject jobj = new JSONObject();
				// Request body: the current user id, the board type and courseInfo "1". If reqType
				// is null, Android's JSONObject.put removes the key, so "type" is left out of the
				// body.
				jobj.put("uid", UserCenter.getInstance().getUserId());
				jobj.put("type", reqType);
				jobj.put("courseInfo", "1");
				
				// This activity is both the context and the HttpListener, so the outcome arrives
				// in onSuccess, onFail or onTimeOut below.
				HttpRequestParam param = new HttpRequestParam(this, HttpMethodId.GET_GLOBAL_RANK, jobj, false, this);
				BigBangHttpAsyncClient.getInstance().request(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addViewInWindowTop(View view) {
		// Adding to the decor view places the overlay above the content set by setContentView; if
		// the decor is not a ViewGroup, the view is not attached.
		View decorView = this.getWindow().getDecorView();
		if (decorView instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) decorView;
			vp.addView(view);
		}
	}

	private void initWaitView() {
		// Creates the overlay once and starts it hidden; later calls reuse the same instance.
		if(null == mRefreshView) {
			mRefreshView = new RefreshView(this);
			addViewInWindowTop(mRefreshView);
			mRefreshView.setVisibility(View.GONE);
		}
	}

	private void showWaitView() {
		initWaitView();
		if(null != mRefreshView) {
			mRefreshView.show();
		}
	}

	private void hideWaitView() {
		// Calls initWaitView first, so hiding works even if the overlay was never shown.
		initWaitView();
		if(null != mRefreshView) {
			mRefreshView.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back arrow and its label both close the screen; other ids are ignored.
		switch(v.getId()) {
			case R.id.back:
			case R.id.back_text:
				finish();
				break;
		}
	}
	
	/**
	 * Binds a fixed snapshot of UserScore rows to rank_item views. The constructor copies the
	 * list, so later changes to the caller's list do not reach the adapter.
	 */
	private class DataAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private Context mContext = null;
		private List<UserScore> mDataList = new ArrayList<UserScore>();
		
		private DataAdapter(Context context, List<UserScore> dataList) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mDataList.clear();
			mDataList.addAll(dataList);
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
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated and its child views are looked up only once, then the holder
			// is stored in the tag for reuse when the row is recycled.
			if(null == convertView) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.rank_item, null);
				holder.crown = (ImageView)convertView.findViewById(R.id.user_crown);
				holder.photo = (EnhancedAsyncImageView)convertView.findViewById(R.id.user_photo);
				holder.score = (TextView)convertView.findViewById(R.id.user_score);
				holder.name = (TextView)convertView.findViewById(R.id.user_name);
				holder.rank = (TextView)convertView.findViewById(R.id.user_rank);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Every branch sets the crown's visibility because a recycled row may still show a
			// medal from an earlier position: 0 gets gold, 1 silver, 2 copper, and the rest hide
			// it.
			if (position == 0) {
				holder.crown.setBackgroundResource(R.drawable.crown_gold);
				holder.crown.setVisibility(View.VISIBLE);
			} else if (position == 1) {
				holder.crown.setBackgroundResource(R.drawable.crown_silver);
				holder.crown.setVisibility(View.VISIBLE);
			} else if (position == 2) {
				holder.crown.setBackgroundResource(R.drawable.crown_copper);
				holder.crown.setVisibility(View.VISIBLE);
			} else {
				holder.crown.setVisibility(View.GONE);
			}
			// Ranks are 1-based: position 0 shows "1".
			holder.rank.setText(Integer.toString((position + 1)));
			holder.name.setText(mDataList.get(position).getNickName());
			
			// The number shown depends on the board: scoreBoard uses getScore, hardWorking uses
			// getHardWorking, greatProgress uses getGreatProgress, and any other value uses
			// getScore.
			if ("scoreBoard".equals(reqType)) {
				holder.score.setText("积分：" + Integer.toString(mDataList.get(position).getScore()));
			} else if ("hardWorking".equals(reqType)) {
				holder.score.setText("积分：" + Integer.toString(mDataList.get(position).getHardWorking()));
			} else if ("greatProgress".equals(reqType)) {
				holder.score.setText("积分：" + Integer.toString(mDataList.get(position).getGreatProgress()));
			} else {
				holder.score.setText("积分：" + Integer.toString(mDataList.get(position).getScore()));
			}
			
			// TextUtils.isEmpty covers both null and empty URLs, and either one gets the default
			// avatar.
			if (TextUtils.isEmpty(mDataList.get(position).getPhotoUrl())) {
				Logger.d(this, "photo url null");
				holder.photo.setImageResource(R.drawable.ic_avatar_other);
			} else {
				// A cached bitmap is set directly, skipping the network fetch.
				if (mImageCache.containsKey(mDataList.get(position).getPhotoUrl())) {
					Logger.d(this, "photo url " + mDataList.get(position).getPhotoUrl() + " exist");
					holder.photo.setImage(mImageCache.get(mDataList.get(position).getPhotoUrl()));
				} else {
					Logger.d(this, "photo url " + mDataList.get(position).getPhotoUrl() + " fetch");
					// Otherwise the view loads the URL itself. The two-argument execute receives
					// the URL and the bitmap and stores them in the shared cache, keeping the
					// first bitmap stored for each URL.
					holder.photo.setImageUrl(mDataList.get(position).getPhotoUrl(),
							new AsyncDataCallback() {
		
						@Override
						public void execute(Object obj) {
						}
	
						@Override
						public void execute(Object obj1, Object obj2) {
							String url = (String)obj1;
							final Bitmap bmp = (Bitmap)obj2;
							
							if (!mImageCache.containsKey(url)) {
								mImageCache.put(url, bmp);
							}
						}
	
						@Override
						public void error(String error_info) {
						}
						
					}, true);
				}
			}
			
			return convertView;
		}
		
		/**
		 * Holds a row's child views, so getView does not search the hierarchy again for recycled
		 * rows.
		 */
		class ViewHolder {
			TextView score = null;
			TextView name = null;
			TextView rank = null;
			ImageView crown = null;
			EnhancedAsyncImageView photo = null;
		}
		
	}

	@Override
	public void onSuccess(HttpMethodId methodId, JSONObject hrp) {
		// A null response skips parsing but still reaches hideWaitView at the end.
		if (null != hrp) {
			try {
				Logger.d(this, "onSuccess: " + hrp.toString());
	
				List<UserScore> friends = new ArrayList<UserScore>();

				JSONObject jobj = hrp;
				// Each element of "array" is cast to JSONObject and parsed. A missing key or a
				// non-object element throws, and the catch leaves any earlier adapter in place. An
				// empty array yields an adapter with no rows.
				JSONArray rs = jobj.getJSONArray("array");
				
				for (int i = 0; i < rs.length(); i++) {
					UserScore u = new UserScore().fromJson((JSONObject)rs.get(i));
					
					friends.add(u);
				}
				
				// Each successful response installs a new adapter, replacing any earlier one.
				DataAdapter adapter = new DataAdapter(ProgressBoardActivity.this, friends);
				getListView().setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sits outside the try, so the overlay is dismissed whether parsing succeeded or threw.
		hideWaitView();
	}
	

	@Override
	public void onFail(HttpMethodId methodId, JSONObject response) {
		// Failure and timeout both dismiss the overlay and toast a message, leaving the list as it
		// was.
		hideWaitView();
		Toaster.toast(this, "服务器获取信息失败");
	}

	@Override
	public void onProgress(HttpMethodId methodId, int progress) {
		
	}

	@Override
	public void onTimeOut(HttpMethodId methodId, JSONObject response) {
		hideWaitView();
		Toaster.toast(this, "服务器响应超时");
	}
}
