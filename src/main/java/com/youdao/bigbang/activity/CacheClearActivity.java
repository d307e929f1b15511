/*
 * Lists cached data found on external storage, lets the user pick items, and deletes them after a
 * confirmation overlay. Scanning and deleting both go through BigBangHttpAsyncClient with this
 * activity as listener, and onSuccess tells the two replies apart. A reply holding array fills the
 * list, while a reply whose method names DELETE_CACHE_FILE_SD removes the selected rows.
 * DataAdapter holds the selection state, and the select-all and clear buttons are relabelled from
 * it after each change. The confirmation and progress views are inflated into new RelativeLayouts
 * and laid over the decor view.
 */
package com.youdao.bigbang.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.CacheDataInfo;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.env.PreferenceSetting;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.HttpListener;
import com.youdao.bigbang.util.SDCardUtils;
import com.youdao.bigbang.util.Toaster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheClearActivity extends AnalyticsBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpListener{

	/**
	 * Message code that mProgressHandler accepts; arg1 carries the value given to the progress
	 * bar.
	 */
	public static final int UPDATA_CLEAR_PROGRESS = 100;
	/**
	 * Bytes per megabyte (1048576), used to turn each scanned fileSize into MB.
	 */
	private static final float SIZE_UNIT_IN_MB = 1024 * 1024;
	private TextView mTotalSDSpaceView = null;
	private TextView mAvailableSDSpaceView = null;
	private TextView mScanTipsView = null;
	@SuppressWarnings("unused")
	private PreferenceSetting ps = null;
	private RelativeLayout mAskWondow = null;
	private RelativeLayout mClearCacheProgressWondow = null;
	/**
	 * Non-null only between showClearCacheProgress and hideClearCacheProgress, which lets
	 * mProgressHandler ignore updates outside that span.
	 */
	private ProgressBar mClearCacheProgress = null;
	private LinearLayout mCacheDataListArea = null;
	private Button mSelectAllBtn = null;
	private Button mClearCacheBtn = null;
	private ListView mCacheDataList = null;
	private DataAdapter mAdapter = null;
	private Context mContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_clear_cache);
		initButtonView();
		initCacheDataList();
		initSDCardInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	/**
	 * Builds a new overlay on each call and stores it in the fields that hideClearCacheProgress
	 * and mProgressHandler read.
	 */
	private void showClearCacheProgress(){
		mClearCacheProgressWondow = new RelativeLayout(mContext);
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.clear_cache_progress_view, mClearCacheProgressWondow, true);
		mClearCacheProgress=(ProgressBar)mClearCacheProgressWondow.findViewById(R.id.clear_cache_progress_bar);
		
		addViewInWindowTop(mClearCacheProgressWondow);
		mClearCacheProgressWondow.setVisibility(View.VISIBLE);
	}
	
	private void hideClearCacheProgress(){
		if(mClearCacheProgressWondow != null){
			mClearCacheProgressWondow.setVisibility(View.GONE);
			// Dropping the bar reference turns any later progress message into a no-op.
			mClearCacheProgress=null;
		}
	}
	
	public void addViewInWindowTop(View view){
	    // Views added straight onto the decor view cover the whole window. If the decor view is
	    // not a ViewGroup, nothing is shown.
	    View mDecorView = this.getWindow().getDecorView();
	    if (mDecorView instanceof ViewGroup) {
	        ((ViewGroup)mDecorView).addView(view);
	    }
	}
	private void initButtonView(){
		findViewById(R.id.back).setOnClickListener(this);
		mSelectAllBtn = (Button) findViewById(R.id.select_all_btn);
		mSelectAllBtn.setOnClickListener(this);
		mClearCacheBtn = (Button)findViewById(R.id.clear_confirm_btn);
		mClearCacheBtn.setOnClickListener(this);
	}

	
	private void initAutoClearView(){
		ps = PreferenceSetting.getInstance();
	}
	
	private void initCacheDataList(){
		mScanTipsView = (TextView) findViewById(R.id.scan_cache_file_tips);
		mCacheDataListArea = (LinearLayout) findViewById(R.id.cache_data_list_area);
		mScanTipsView.setVisibility(View.VISIBLE);
		mCacheDataListArea.setVisibility(View.GONE);
		mCacheDataList = (ListView) findViewById(R.id.cache_data_list);
		JSONObject param = new JSONObject();
		// Scan request with an empty parameter object, answered in onSuccess. Until the reply
		// arrives, the tips view stays visible, the list area stays hidden and mAdapter stays
		// null.
		BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(mContext, HttpMethodId.SCAN_CACHE_FILE_SD, param, false, this));
		
	}
	
	private void initSDCardInfo(){
		mTotalSDSpaceView = (TextView)findViewById(R.id.total_storage_space);
		// getSDAllMBSize is in MB, so dividing by 1024 gives GB; for example, 30720 MB shows as
		// 30.00GB.
		float totalSize = (float)(SDCardUtils.getSDAllMBSize() / 1024f);
		String ttushi = "手机存储空间：";
		String pushi = String.format("%.2f", totalSize);
		String qtushi = "GB";
		// The label, number and unit get separate colour spans whose bounds come from the running
		// string lengths, so only the number is coloured green.
		SpannableString strBuilder = new SpannableString(ttushi + pushi + qtushi);
		strBuilder.setSpan(new ForegroundColorSpan(0xff545454), 0, ttushi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		strBuilder.setSpan(new ForegroundColorSpan(0xff7ecc3c), ttushi.length(), ttushi.length() + pushi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		strBuilder.setSpan(new ForegroundColorSpan(0xff545454), ttushi.length() + pushi.length(), ttushi.length() 
				+ pushi.length() + qtushi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTotalSDSpaceView.setText(strBuilder);
		
		mAvailableSDSpaceView = (TextView)findViewById(R.id.useful_storage_space);
		float freeSize = (float)(SDCardUtils.getSDFreeMBSize() / 1024f);
		String ttushi2 = "可用空间：";
		String pushi2 = String.format("%.2f", freeSize);
		String qtushi2 = "GB";
		SpannableString strBuilder2 = new SpannableString(ttushi2 + pushi2 + qtushi2);
		strBuilder2.setSpan(new ForegroundColorSpan(0xff545454), 0, ttushi2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		strBuilder2.setSpan(new ForegroundColorSpan(0xff7ecc3c), ttushi2.length(), ttushi2.length() + pushi2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		strBuilder2.setSpan(new ForegroundColorSpan(0xff545454), ttushi2.length() + pushi2.length(), ttushi2.length() 
		+ pushi2.length() + qtushi2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mAvailableSDSpaceView.setText(strBuilder2);
	}
	
	/**
	 * delSize is the already formatted MB total from getSelectedLevelSize. The overlay's two
	 * buttons route back to onClick through their ids.
	 */
	private void popAskWindow(String delSize){
		mAskWondow = new RelativeLayout(mContext);
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.download_ask_dialog, mAskWondow, true);
		LinearLayout positiveBtn = (LinearLayout) mAskWondow.findViewById(R.id.alert_dialog_positive_btn);
		LinearLayout negativeBtn = (LinearLayout) mAskWondow.findViewById(R.id.alert_dialog_negative_btn);
		positiveBtn.setBackgroundResource(R.drawable.dialog_green_btn_selector);
		negativeBtn.setBackgroundResource(R.drawable.dialog_orange_btn_selector);
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
		TextView text = (TextView) mAskWondow.findViewById(R.id.alert_dialog_text);
		TextView tips = (TextView) mAskWondow.findViewById(R.id.alert_dialog_tips_text);
		text.setText("清理缓存后不可恢复\n确定要清理？");
		tips.setText("(共" + delSize + "MB)");
		addViewInWindowTop(mAskWondow);
		mAskWondow.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back:
			this.finish();
			break;
		// Switches between selecting and clearing every row and keeps both button labels in step
		// with the adapter. Before the scan reply arrives, mAdapter is null and the click does
		// nothing.
		case R.id.select_all_btn:
			Button btn = (Button)view;
			if(mAdapter != null){
				if(mAdapter.isAllSelected()){
					mAdapter.unSelectAll();
					btn.setText("全选");
					if(mClearCacheBtn != null){
						mClearCacheBtn.setText("清理");
					}
				}else{
					mAdapter.selectAll();
					btn.setText("取消全选");
					if(mClearCacheBtn != null){
						mClearCacheBtn.setText("清理" + mAdapter.getSelectedLevelSize() + "M");
					}
				}
			}
			break;
		case R.id.clear_confirm_btn:
			// An empty size means no row with a positive size is selected, so no confirmation is
			// offered.
			String size = mAdapter != null ? mAdapter.getSelectedLevelSize() : "";
			if(TextUtils.isEmpty(size)){
				Toaster.toast(this, "请选择清理数据");
			}else{
				this.popAskWindow(size);
			}
			break;
		case R.id.alert_dialog_negative_btn:
			if(mAskWondow != null){
				mAskWondow.setVisibility(View.GONE);
			}
			break;
		case R.id.alert_dialog_positive_btn:
			if(mAskWondow != null){
				mAskWondow.setVisibility(View.GONE);
			}
			// getSelectedDelItems adds array only for a non-empty selection, so the delete is sent
			// only when something is selected. While the request runs, progress messages go to
			// mProgressHandler.
			JSONObject param = mAdapter.getSelectedDelItems();
			if(param != null && param.has("array")){
				BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(mContext, HttpMethodId.DELETE_CACHE_FILE_SD, param, false, this), mProgressHandler);
				showClearCacheProgress();
			}else{
				Toaster.toast(this, "请选择清理数据");
			}
			
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clear button shows the selected total. The select-all button switches to its cancel
		// text once every row is checked; unchecking a row resets it inside notifySelectedStatus.
		mAdapter.notifySelectedStatus(position);
		if(mClearCacheBtn != null){
			String selectedSize = mAdapter.getSelectedLevelSize();
			if(TextUtils.isEmpty(selectedSize)){
				mClearCacheBtn.setText("清理");
			}else{
				mClearCacheBtn.setText("清理" + selectedSize + "M");
			}
		}
		if(mAdapter.isAllSelected() && mSelectAllBtn != null){
			mSelectAllBtn.setText("取消全选");
		}
	}
	
	/**
	 * Owns the rows and their selection flags. Each mutator ends with notifyDataSetChanged so the
	 * check marks redraw.
	 */
	private class DataAdapter extends BaseAdapter{

		private List<CacheDataInfo> mDataList = new ArrayList<CacheDataInfo>();
		private Context mContext = null;
		private LayoutInflater mInflater;
		
		private DataAdapter(Context context, List<CacheDataInfo> list){
			mContext = context;
			mInflater = LayoutInflater.from(context);
			// Copies the given list into the adapter's own ArrayList, so removals after a delete
			// do not touch the caller's list.
			mDataList.clear();
			mDataList.addAll(list);
		}
		
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns null only for an empty list; otherwise an out-of-range index throws, as
			// ArrayList.get does.
			return mDataList.size()>0 ? mDataList.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		
		/**
		 * Sums getSize of the selected rows in MB and formats the total to two decimals; for
		 * example, 1.5 and 2.25 give "3.75". A zero total yields an empty string, which callers
		 * read as no selection, even when the selected rows are all 0 MB.
		 */
		public String getSelectedLevelSize(){
			float totalSize = 0f;
			for(CacheDataInfo data : mDataList){
				if(data.isSelected()){
					totalSize += data.getSize();
				}
			}
			return totalSize > 0f ? String.format("%.2f", totalSize) : "";
		}
		
		public void notifySelectedStatus(int pos){
			// An out-of-range position only triggers a redraw. When switchSelectedStatus returns
			// false, the select-all label goes back to its select text.
			if(mDataList.size() > pos){
				boolean bool = mDataList.get(pos).switchSelectedStatus();
				if(!bool && mSelectAllBtn != null){
					mSelectAllBtn.setText("全选");
				}
			}
			notifyDataSetChanged();
		}
		
		public void selectAll(){
			if(mDataList.size() > 0){
				for(CacheDataInfo data : mDataList){
					data.setSelected(true);
				}
			}
			notifyDataSetChanged();
		}
		
		public void unSelectAll(){
			if(mDataList.size() > 0){
				for(CacheDataInfo data : mDataList){
					data.setSelected(false);
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Returns true for an empty list, since no row fails the check.
		 */
		public boolean isAllSelected(){
			for(CacheDataInfo data : mDataList){
				if(!data.isSelected()){
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Called after a successful delete. It removes rows through the iterator, because removing
		 * through the list inside a for-each would throw ConcurrentModificationException.
		 */
		public void notifyDelSelectedSuccess(){
			Iterator<CacheDataInfo> it = mDataList.iterator();
			while(it.hasNext()){
				CacheDataInfo data = it.next();
				if(data.isSelected()){
					it.remove();
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Builds {array:[...]} from toSimpleJson of each selected row. With no selection the
		 * object stays empty, which the delete handler checks with has("array"). Exceptions are
		 * logged and the partly built object is returned.
		 */
		public JSONObject getSelectedDelItems(){
			JSONObject json = new JSONObject();
			try{
				JSONArray array = new JSONArray();
				for(CacheDataInfo data : mDataList){
					if(data.isSelected()){
						array.put(data.toSimpleJson());
					}
				}
				if(array.length() > 0){
					json.put("array", array);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			ViewHolder holder;
			// Holder pattern: a recycled row keeps its child views in its tag, so findViewById
			// runs only when a row is first inflated.
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.clear_cache_list_item, null);
				holder.check = (ImageView) view.findViewById(R.id.cache_data_list_item_check);
				holder.title = (TextView) view.findViewById(R.id.cache_data_list_item_title);
				holder.size = (TextView) view.findViewById(R.id.cache_data_list_item_size);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.title.setText(mDataList.get(i).getTitle());
			holder.size.setText(String.format("%.2f", mDataList.get(i).getSize()) + "M");
			if(mDataList.get(i).isSelected()){
				holder.check.setBackgroundResource(R.drawable.cache_data_list_item_selected);
			}else{
				holder.check.setBackgroundResource(R.drawable.cache_data_list_item_empty);
			}
			return view;
		}
		
		class ViewHolder {
			TextView title = null;
			TextView size = null;
			ImageView check = null;
		}
	}
	
	@Override
	public void onProgress(HttpMethodId method, int progress) {
		
	}

	@Override
	public void onSuccess(HttpMethodId method, JSONObject json) {
		List<CacheDataInfo> list = new ArrayList<CacheDataInfo>();
		try{
			// A scan reply: each entry becomes an unselected row, with fileSize converted from
			// bytes to MB; for example, 5242880 bytes shows as 5.00M.
			if(json != null && json.has("array")){
				JSONArray array = json.getJSONArray("array");
				for(int i=0; i<array.length(); i++){
					JSONObject jsonObj = (JSONObject) array.get(i);
					list.add(new CacheDataInfo(false, jsonObj.optString("id"), jsonObj.optString("titleChs"), (float)jsonObj.optLong("fileSize")/SIZE_UNIT_IN_MB));
				}
				// An empty scan result hides both the tips and the list area, so neither is shown.
				if(array == null || array.length() == 0){
					mScanTipsView.setVisibility(View.GONE);
					mCacheDataListArea.setVisibility(View.GONE);
				}else{
					mAdapter = new DataAdapter(this, list);
					mScanTipsView.setVisibility(View.GONE);
					mCacheDataListArea.setVisibility(View.VISIBLE);
					mCacheDataList.setAdapter(mAdapter);
					mCacheDataList.setOnItemClickListener(this);
				}
			}else if(json != null && json.has("method")){
				if(HttpMethodId.DELETE_CACHE_FILE_SD.toString().equals(json.opt("method"))){
					Toaster.toast(mContext, "成功清理缓存");
					initSDCardInfo();
					mAdapter.notifyDelSelectedSuccess();
					hideClearCacheProgress();
					if(mAdapter.getCount() == 0){
						mCacheDataListArea.setVisibility(View.GONE);
					}
					if(mSelectAllBtn != null){
						mSelectAllBtn.setText("全选");
					}
					if(mClearCacheBtn != null){
						mClearCacheBtn.setText("清理");
					}
				}
			}
		}catch(Exception e){
			// Parse errors are only logged, and the screen keeps whatever state it had reached.
			e.printStackTrace();
		}
	}

	@Override
	public void onFail(HttpMethodId method, JSONObject json) {
		
	}

	@Override
	public void onTimeOut(HttpMethodId method, JSONObject json) {
	}

	/**
	 * Created with the activity on the main thread, so progress updates are applied there. arg1
	 * goes straight to setProgress, so its range follows the bar's maximum.
	 */
	private Handler mProgressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UPDATA_CLEAR_PROGRESS){
				if(mClearCacheProgress != null){
					mClearCacheProgress.setProgress(msg.arg1);
				}
			}
		}
 	};
}
