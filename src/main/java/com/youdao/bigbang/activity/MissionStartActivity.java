/*
 * Shows the mission intro screen with the mission number, title and description taken from intent
 * extras, plus a go button that opens WebViewActivity for the mission and a close button that
 * finishes.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.util.ActivityManager;

public class MissionStartActivity extends Activity implements View.OnClickListener {
	private int mCurMissionIndex = 1;
	private String mCurMissionDes = null;
	private String mCurMissionId = null;
	private String mCurMissionTitle = null;
	
    private Button mGoButton = null;
    private ImageButton mCloseButton = null;

    private TextView mMissionTitleView = null;
    private TextView mMissionIndexView = null;
    private TextView mIntroduceTextView = null;
    
    private String mLevelId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Registers with the app's ActivityManager stack, as the other screens here do in
		// onCreate.
		ActivityManager.getInstance().pushActivity(this);
		
		setContentView(R.layout.activity_mission_start);
		
		// The intent default 0 replaces the field's initial 1 when the extra is missing; the
		// string extras become null.
		mCurMissionIndex = getIntent().getIntExtra("mission_index", 0);
		mCurMissionId = getIntent().getStringExtra("mission_id");
		mCurMissionDes = getIntent().getStringExtra("mission_des");
		mCurMissionTitle = getIntent().getStringExtra("mission_title");
		mLevelId = getIntent().getStringExtra("level_id");
		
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
    	mGoButton = (Button) findViewById(R.id.go_button);
    	mGoButton.setOnClickListener(this);
    	mCloseButton = (ImageButton) findViewById(R.id.close_button);
    	mCloseButton.setOnClickListener(this);
    	mMissionIndexView = (TextView) findViewById(R.id.mission_index);    	
    	// For example, mission index 3 is shown as 第 3 关.
    	mMissionIndexView.setText("第 " + mCurMissionIndex + " 关");
    	mMissionTitleView = (TextView) findViewById(R.id.mission_title);
    	mMissionTitleView.setText(mCurMissionTitle);
    	mIntroduceTextView = (TextView) findViewById(R.id.mission_introduce);
    	mIntroduceTextView.setText(mCurMissionDes);
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close_button:
			// Close only finishes, returning to the previous screen in the back stack.
			finish();
			break;
		case R.id.go_button:
			// Forwards the mission id, index and level id under the same keys the fail and reward
			// screens read.
			Intent i = new Intent();
			i.setClass(this, WebViewActivity.class);
			i.putExtra("mission_id", mCurMissionId);
			i.putExtra("mission_index", mCurMissionIndex);
			i.putExtra("level_id", mLevelId);
			startActivity(i);
			break;
		default:
			break;
		}
	}

}
