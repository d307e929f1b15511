/*
 * Shows the current user's profile: nickname, photo, growth and coin totals, and a seven-point
 * growth chart, plus buttons for feedback, settings, NPS and close. onCreate registers the
 * activity with ActivityManager and onDestroy removes it, so the two calls stay paired. init binds
 * buttons, fills the user fields from the User singleton and the local Dao, and builds the chart
 * from ScoreCenter's per-day growth scores. getYLine computes the Y labels from the data's minimum
 * and maximum.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.ScoreCenter;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserInfo;
import com.youdao.bigbang.db.Dao;
import com.youdao.bigbang.interfaces.AsyncDataCallback;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.view.ChartView;
import com.youdao.bigbang.view.EnhancedAsyncImageView;

import java.util.ArrayList;

public class UserInfoCenterActivity extends Activity implements
		View.OnClickListener {

	// 关闭
	private ImageButton mCloseButton = null;

	// 设置
	private ImageButton mSettingButton = null;

	// 反馈
	private LinearLayout mFeedbackButton = null;

	// NPS
	private LinearLayout mNpsButton = null;

	private ChartView mChartView = null;

	private EnhancedAsyncImageView mUserPhoto = null;

	private TextView mUserName = null;

	private TextView mUserCoin = null;

	private TextView mUserGrowth = null;

	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The matching popActivity call is in onDestroy.
		ActivityManager.getInstance().pushActivity(this);

		mContext = this;
		setContentView(R.layout.activity_user_info_center);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	private void init() {
		initButton();

		initUserInfo();

		initChartView();
	}

	private void initChartView() {
		mChartView = (ChartView) findViewById(R.id.chart_view);
		ArrayList<Integer> data = ScoreCenter.getInstance()
				.getTotalGrowScoreByDays(this);

		// With no score data, the chart gets fixed axes from 0 to 250 and a single zero point.
		if (data == null || data.size() == 0) {
			String[] mYLine = new String[] { "0", "50", "100", "150", "200",
					"250" };
			String[] mXLine = new String[] { "1", "2", "3", "4", "5", "6", "7" };
			String[] mData = new String[] { "0" };
			mChartView.setData(mXLine, mYLine, mData, "");
			return;
		}

		// The X axis always has seven labels, whatever the number of data points.
		String[] mXLine = new String[] { "1", "2", "3", "4", "5", "6", "7" };

		int min = Integer.MAX_VALUE;
		// Both extremes are replaced on the first value, since the list is known to be non-empty
		// here.
		int max = -1;
		String[] mData = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			int num = data.get(i);
			if (num < min) {
				min = num;
			}
			if (num > max) {
				max = num;
			}

			mData[i] = Integer.toString(num);
		}

		String mYLine[] = getYLine(6, max, min);

		mChartView.setData(mXLine, mYLine, mData, "");
	}

	// Y axis labels: step is a multiple of 50 covering 1.2 times the data
	// range, starting at the highest multiple of the step not above min.
	private String[] getYLine(int nodes, int max, int min) {
		// Example: max 400, min 120 gives range 336. A step of 50 spans 250 over the five gaps,
		// which is not above 336, so the step becomes 100 and 500 covers it. The start is 100,
		// giving labels 100 to 600.
		String[] yLine = new String[nodes];
		// When every value is equal, the range is 0; with min and max 0, step stays 50 and the
		// labels run 0, 50, ..., 250.
		double range = (max - min) * 1.2;

		int step = 50;
		// The top label must also reach max once the start is rounded down to a multiple of step.
		while (step * (nodes - 1) <= range || (min / step) * step + step * (nodes - 1) < max) {
			step = step + 50;
		}

		int start = 0;
		// For min 100 and step 50, start passes 100 and stops at 150. It then drops back to 100, so an
		// exact multiple stays the start.
		while (start <= min) {
			start = start + step;
		}

		// Only an exact multiple of step equals min here; otherwise start passed min and is
		// stepped back one.
		if (start != min) {
			start = start - step;
		}

		for (int i = 0; i < nodes; i++) {
			if (i == 0) {
				yLine[i] = Integer.toString(start);
			} else {
				yLine[i] = Integer.toString(i * step + start);
			}
		}
		return yLine;
	}

	private void initUserInfo() {
		mUserName = (TextView) findViewById(R.id.user_name);
		mUserCoin = (TextView) findViewById(R.id.user_gold_coin);
		mUserGrowth = (TextView) findViewById(R.id.user_growth);

		// An empty nickname leaves the layout's default text in place.
		if (!TextUtils.isEmpty(User.getInstance().getNickname())) {
			mUserName.setText(User.getInstance().getNickname());
		}

		mUserPhoto = (EnhancedAsyncImageView) findViewById(R.id.user_photo);
		mUserPhoto.setOnClickListener(this);

		// The callbacks only log; the image view handles loading itself.
		mUserPhoto.setImageUrl(User.getInstance().getImageUrl(),
				new AsyncDataCallback() {

					@Override
					public void execute(Object o) {
						Logger.d(mContext, "initUserPhoto execute");
					}

					@Override
					public void execute(Object k, Object o) {

					}

					@Override
					public void error(String msg) {
						Logger.d(mContext, "initUserPhoto error");
					}
				}, true);

		Dao mDb = new Dao(null);
		// A missing local record shows zero for both growth and coins, not an empty field.
		UserInfo u = mDb.getUserInfo(User.getInstance().getUserid());
		if (u == null) {
			Logger.d(this, "userInfo == null");
			mUserGrowth.setText("0");
			mUserCoin.setText("0");
		} else {
			mUserGrowth.setText(String.valueOf(u.totalScore));
			mUserCoin.setText(String.valueOf(u.totalCoin));

		}

	}

	/**
	 * Each listener here goes to onClick, which switches on the view id; the photo also gets this
	 * listener but has no case there, so tapping it does nothing.
	 */
	private void initButton() {
		mCloseButton = (ImageButton) findViewById(R.id.user_close);
		mCloseButton.setOnClickListener(this);

		mSettingButton = (ImageButton) findViewById(R.id.user_setting);
		mSettingButton.setOnClickListener(this);

		mFeedbackButton = (LinearLayout) findViewById(R.id.user_feedback_button);
		mFeedbackButton.setOnClickListener(this);

		mNpsButton = (LinearLayout) findViewById(R.id.user_nps_button);
		mNpsButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_feedback_button:
			Intent i = new Intent();
			i.setClass(UserInfoCenterActivity.this, FeedbackActivity.class);
			startActivity(i);
			break;
		case R.id.user_setting:
			Intent j = new Intent();
			j.setClass(UserInfoCenterActivity.this, SettingActivity.class);
			startActivity(j);
			break;
		case R.id.user_close:
			finish();
			break;
		case R.id.user_nps_button:
			Intent intent = new Intent();
			intent.setClass(UserInfoCenterActivity.this, NPSActivity.class);
			startActivity(intent);
			break;
		}
	}

}
