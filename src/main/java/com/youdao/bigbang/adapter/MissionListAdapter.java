/*
 * Backs a list of lesson rows whose items carry a lock flag, a score, two titles and download
 * state. The constructor copies the caller's items into the adapter's own list. Download code then
 * updates items by id through afterDownloadMission and the notifyDataChanged overloads, or updates
 * all of them through preDownloadAll and cancelDownloadAll. Most of these updaters end with
 * notifyDataSetChanged, so getView redraws each row from the item's current fields. Rows are
 * numbered in reverse, and a progress bar shows only while the item's progress lies between 0 and
 * 99.
 */
package com.youdao.bigbang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.util.RenderResGenerator;
import com.youdao.bigbang.view.LessonStatusView;

import java.util.ArrayList;
import java.util.List;

public class MissionListAdapter extends BaseAdapter {

	/**
	 * A separate list from the caller's, but it holds the same item objects, so the progress and
	 * status set here change the caller's items too.
	 */
	private List<LessonItemInfo> mList = new ArrayList<LessonItemInfo>();
	private Context mContext = null;
	private Typeface mFace = null;

	public MissionListAdapter(Context context, List<LessonItemInfo> list) {
		mContext = context;
		mList.clear();
		mList.addAll(list);
		// Loaded once per adapter and applied to both title views on every bind, so getView does
		// not read the asset again.
		mFace = Typeface.createFromAsset(context.getAssets(), "font/segoeui.ttf");
	}

	/**
	 * Only items whose download status is 0 get progress 0, which getView draws as a visible bar
	 * at 0; other items keep their progress.
	 */
	public void preDownloadAll() {
		for (LessonItemInfo item : mList) {
			if (item.getDownloadStatus() == 0) {
				item.setDownloadProgress(0);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets every item to -1, whatever its status, so the next redraw hides every progress bar.
	 */
	public void cancelDownloadAll() {
		for (LessonItemInfo item : mList) {
			item.setDownloadProgress(-1);
		}
		notifyDataSetChanged();
	}

	/**
	 * Stores the version as the download status of the first item with this id. This method does
	 * not redraw, so the change shows on the next bind. A version above 0 makes the item count in
	 * getDownloadedMissionNum.
	 */
	public void afterDownloadMission(String id, int version) {
		for (LessonItemInfo item : mList) {
			if (item.getId().equals(id)) {
				item.setDownloadStatus(version);
				break;
			}
		}
	}

	/**
	 * Updates progress and file size on the first item with a matching id. The list is redrawn
	 * even when no id matches.
	 */
	public void notifyDataChanged(String id, int progress, long size) {
		for (LessonItemInfo item : mList) {
			if (item.getId().equals(id)) {
				item.setDownloadProgress(progress);
				item.setFileSize(size);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void notifyDataChanged(String id, int progress) {
		for (LessonItemInfo item : mList) {
			if (item.getId().equals(id)) {
				item.setDownloadProgress(progress);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Position 0 counts as next when its score is 0; a later position counts when the row before
	 * it is locked. Example: pos 3 returns item 2's lock flag. Negative or out-of-range positions
	 * return false, and pos 0 expects a non-empty list.
	 */
	public boolean isNextMission(int pos) {
		if (pos == 0 && mList.get(pos).getScore() == 0) {
			return true;
		} else if (pos > 0 && pos < mList.size()) {
			return mList.get(pos - 1).isLocked();
		}
		return false;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids are not stable across list changes.
		return position;
	}

	/**
	 * Counts items whose download status is above 0, which afterDownloadMission sets from a
	 * version number.
	 */
	public int getDownloadedMissionNum() {
		int result = 0;
		for (LessonItemInfo item : mList) {
			if (item.getDownloadStatus() > 0) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Star n turns yellow when starNum >= n. Example: score 2 lights star1 and star2 and leaves
	 * star3 gray; 0 or less leaves all gray, and 3 or more lights all three.
	 */
	private void setStarNum(ViewHolder viewHolder, int starNum) {
		if (null != viewHolder) {
			if (starNum >= 1) {
				viewHolder.star1.setBackgroundResource(R.drawable.mission_list_star_yellow);
			} else {
				viewHolder.star1.setBackgroundResource(R.drawable.mission_list_star_gray);
			}
			if (starNum >= 2) {
				viewHolder.star2.setBackgroundResource(R.drawable.mission_list_star_yellow);
			} else {
				viewHolder.star2.setBackgroundResource(R.drawable.mission_list_star_gray);
			}
			if (starNum >= 3) {
				viewHolder.star3.setBackgroundResource(R.drawable.mission_list_star_yellow);
			} else {
				viewHolder.star3.setBackgroundResource(R.drawable.mission_list_star_gray);
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Lookups run only when a row is first inflated; recycled rows get their holder back from
		// the tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.mission_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.progressBg = (LessonStatusView) convertView.findViewById(R.id.mission_status_bg);
			viewHolder.index = (TextView) convertView.findViewById(R.id.mission_index_text);
			viewHolder.titleChs = (TextView) convertView.findViewById(R.id.mission_title_chs);
			viewHolder.titleEng = (TextView) convertView.findViewById(R.id.mission_title_eng);
			viewHolder.downloadIcon = (ImageView) convertView.findViewById(R.id.mission_download_icon);
			viewHolder.lockIcon = (ImageView) convertView.findViewById(R.id.mission_lock_icon);
			viewHolder.starLayout = (LinearLayout) convertView.findViewById(R.id.mission_star_layout);
			viewHolder.star1 = (ImageView) convertView.findViewById(R.id.mission_star_1);
			viewHolder.star2 = (ImageView) convertView.findViewById(R.id.mission_star_2);
			viewHolder.star3 = (ImageView) convertView.findViewById(R.id.mission_star_3);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.mission_download_progress_bar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reverse numbering: with 10 items, position 0 shows "10" and position 9 shows "1".
		viewHolder.index.setText(Integer.toString(getCount() - position));
		// Each branch sets the visibility of every child view, so a recycled row keeps nothing
		// from the item it showed before.
		if (mList.get(position).isLocked()) {
			viewHolder.progressBg.resetBgColorAndProgress(0xffe1e5e4, 0, 0);
			viewHolder.index.setVisibility(View.GONE);
			viewHolder.starLayout.setVisibility(View.GONE);
			viewHolder.downloadIcon.setVisibility(View.GONE);
			viewHolder.lockIcon.setVisibility(View.VISIBLE);
			viewHolder.titleChs.setTextColor(0xffbebebe);
			viewHolder.titleEng.setTextColor(0xffbebebe);
		} else {
			// The circle colour is derived from the row position, so unlocked rows vary in colour
			// by place in the list.
			viewHolder.progressBg.resetBgColorAndProgress(
					RenderResGenerator.generateCircleColor(position, 1), 0, 0);
			viewHolder.index.setVisibility(View.VISIBLE);
			viewHolder.starLayout.setVisibility(View.VISIBLE);
			viewHolder.downloadIcon.setVisibility(View.GONE);
			viewHolder.lockIcon.setVisibility(View.GONE);
			viewHolder.titleChs.setTextColor(Color.BLACK);
			viewHolder.titleEng.setTextColor(Color.BLACK);
			// Stars are set only for unlocked rows; locked rows hide the star layout instead.
			setStarNum(viewHolder, mList.get(position).getScore());
		}
		viewHolder.titleChs.setText(mList.get(position).getTitleChs());
		viewHolder.titleEng.setText(mList.get(position).getTitleEng());
		viewHolder.titleChs.setTypeface(mFace);
		viewHolder.titleEng.setTypeface(mFace);

		// 进度为-1，表示没在下载
		if (mList.get(position).getDownloadProgress() >= 0) {
			// Example: progress 40 shows the bar at 40, and progress 100 hides it as finished.
			if (100 != mList.get(position).getDownloadProgress() &&
					mList.get(position).getDownloadProgress() >= 0) {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setProgress(mList.get(position).getDownloadProgress());
			} else {
				viewHolder.progressBar.setVisibility(View.GONE);
			}
			if (mList.get(position).isLocked()) {
				viewHolder.starLayout.setVisibility(View.GONE);
			} else {
				viewHolder.starLayout.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.progressBar.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the child views of one row and is kept as that row view's tag.
	 */
	class ViewHolder {
		ImageView downloadIcon = null;
		TextView index;
		LessonStatusView progressBg;
		ImageView lockIcon = null;
		TextView titleChs;
		TextView titleEng;
		ImageView star1 = null;
		ImageView star2 = null;
		ImageView star3 = null;
		LinearLayout starLayout = null;
		ProgressBar progressBar = null;
	}

}
