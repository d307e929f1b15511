/*
 * Runs the first-run welcome screen: greets the user by name with their photo, prepares local
 * lesson data, logs in to the server and lets the user pick a gender before moving on. initView
 * binds the views, loads the user's data by id, shows a mentor dialogue after a short delay, seeds
 * or unlocks the starting lesson and sends a login request. The Next button stores the chosen
 * gender when the login type allows it, asks UserCenter to resume from the server and opens the
 * level-select test screen.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.AsyncDataCallback;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.view.EnhancedAsyncImageView;

import java.util.List;

import org.json.JSONObject;

public class WelcomeActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private Button mNextButton = null;

	private EnhancedAsyncImageView mAsyncUserPhoto = null;

	private Context mContext = null;

	private TextView mUserName = null;

	private LinearLayout mDialogueLayout = null;

	private RadioGroup mGenderRadio = null;

	private ImageView mMaleTie = null;

	private ImageView mFemaleTie = null;

	/**
	 * Created with the activity, so delayed runnables run on the thread that built it.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager.getInstance().pushActivity(this);

		mContext = this;
		setContentView(R.layout.activity_welcome);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		initButton();
		initUserInfo();
		initDialogue();

		initLocalDB();
		loginAndCheck();
	}

	private void initLocalDB() {
		LessonCenter lc = new LessonCenter();

		// A data version of zero or less loads the lesson list from the bundled JSON asset;
		// otherwise the first level of lesson 1-0-0-0-0-0 is unlocked, if it has any levels.
		if (UserCenter.getInstance().getUserDataVersion(this) <= 0) {
			lc.loadLessonsInfo(this, "json/lessons-info.json");
		} else {
			List<LessonItemInfo> lList = lc.getLevelsByLessonId(this, "1-0-0-0-0-0");
			if(lList != null && lList.size() > 0){
				lc.unlockLevel(mContext, lList.get(0).getId());
			}
		}
		// Both branches end with the same starting lesson as current.
		UserCenter.getInstance().setCurLessonId(mContext, "1-0-0-0-0-0");
	}

	private void loginAndCheck() {
		try {
			JSONObject jsonObject = new JSONObject(User.getInstance()
					.toString());

			// The listener is null, so nothing here handles the login reply; the version check
			// below is called right after the request is issued.
			BigBangHttpAsyncClient.getInstance().request(
					new HttpRequestParam(mContext, HttpMethodId.LOGIN,
							jsonObject, false, null));

			UserCenter.getInstance().checkLocalUserDataVersion(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDialogue() {
		mDialogueLayout = (LinearLayout) findViewById(R.id.mentor_dialogue_layout);
		final Animation zoomout = AnimationUtils.loadAnimation(this,
				R.anim.zoom_out);

		// The dialogue appears one second after creation with the zoom-out animation.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mDialogueLayout != null) {
					mDialogueLayout.setVisibility(View.VISIBLE);
					mDialogueLayout.startAnimation(zoomout);
				}
			}
		}, 1000);
	}

	private void initUserInfo() {
		mUserName = (TextView) findViewById(R.id.user_name);

		// Accounts of type urstoken are greeted by nickname, all others by username.
		if ("urstoken".equals(User.getInstance().getType())) {
			mUserName.setText("欢迎 " + User.getInstance().getNickname());
		} else {
			mUserName.setText("欢迎 " + User.getInstance().getUsername());
		}

		mAsyncUserPhoto = (EnhancedAsyncImageView) findViewById(R.id.user_photo);

		mAsyncUserPhoto.setImageUrl(User.getInstance().getImageUrl(),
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

		// Without a user id, per-user data is not loaded.
		if (StringUtils.isEmpty(User.getInstance().getUserid())) {
			return;
		}

		UserCenter.getInstance().initDataByUserId(this,
				User.getInstance().getUserid());
	}

	private void initButton() {
		mMaleTie = (ImageView) findViewById(R.id.male_tie);
		mFemaleTie = (ImageView) findViewById(R.id.female_tie);
		mNextButton = (Button) findViewById(R.id.welcome_next);
		mNextButton.setOnClickListener(this);

		mGenderRadio = (RadioGroup) findViewById(R.id.gender_choose);
		mGenderRadio.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.welcome_next:
			// Gender is saved only when the login type is non-zero: 1 for male, 2 for female,
			// nothing if no button is checked.
			if (User.getInstance().getLoginType() != 0) {
				int id = mGenderRadio.getCheckedRadioButtonId();
				if (R.id.radio_male == id) {
					UserCenter.getInstance().updateUserInfo(this,
							User.getInstance().getUserid(),
							User.getInstance().getUsername(),
							User.getInstance().getLoginType(), 1);
				} else if (R.id.radio_female == id) {
					UserCenter.getInstance().updateUserInfo(this,
							User.getInstance().getUserid(),
							User.getInstance().getUsername(),
							User.getInstance().getLoginType(), 2);
				}
			}
			// This and the screen change happen on every Next click, whether or not a gender was
			// saved.
			UserCenter.getInstance().resumeFromServer(this);
			Intent i = new Intent();
			i.setClass(WelcomeActivity.this, LevelSelectTestActivity.class);
			startActivity(i);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		// The group's checked id is read again, not the id argument, and the matching tie is shown
		// while the other is hidden.
		int checkedId = radioGroup.getCheckedRadioButtonId();
		if (R.id.radio_male == checkedId) {
			mFemaleTie.setVisibility(View.GONE);
			mMaleTie.setVisibility(View.VISIBLE);
		} else if (R.id.radio_female == checkedId) {
			mMaleTie.setVisibility(View.GONE);
			mFemaleTie.setVisibility(View.VISIBLE);
		}
	}
}
