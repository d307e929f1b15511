/*
 * Shows the app version, a website link and back controls, and hides a test-mode switch behind
 * repeated taps on the logo. Each tap raises count and also queues a delayed message on
 * mainHandler that clears it, so the switch fires only when enough taps land close together. The
 * test-mode state is stored in the connectTestServer preference and copied into Configs.isTestMode
 * and the testTv label.
 */
package com.youdao.bigbang.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.constant.Configs;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.logstats.Stats;

public class AboutActivity extends AnalyticsBaseActivity implements View.OnClickListener{
	
	/**
	 * Logo taps counted since the last reset. It is written only by onClick and by mainHandler,
	 * and both run on the main thread.
	 */
	private int count = 0;
	private TextView mWebsiteView = null;
	private TextView testTv = null;

	// Resets the logo tap counter
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			count = 0;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		TextView versionText = (TextView) findViewById(R.id.text_view_version);
		testTv=(TextView) findViewById(R.id.tv_test);
		ImageView imageView = (ImageView) findViewById(R.id.home_logo);
		// The layout's version text serves as a format template, and the installed versionName is
		// filled into it below. If the package lookup fails, the raw template stays on screen.
		String versionInfo = (String) versionText.getText();
		ImageView backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		TextView backText = (TextView) findViewById(R.id.back_text);
		backText.setOnClickListener(this);
		imageView.setOnClickListener(this);
		mWebsiteView = (TextView) findViewById(R.id.website_text);
		mWebsiteView.setOnClickListener(this);
		
		try {
			PackageManager manager = getPackageManager();
			PackageInfo packInfo = manager.getPackageInfo(getPackageName(), 0);
			String version = packInfo.versionName;
			versionText.setText(String.format(versionInfo, version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Restores the debug label from the stored preference each time the screen is created.
		if(PreferenceUtil.getBoolean("connectTestServer", false)){
			testTv.setText("DEBUG模式中");
		}else{
			testTv.setText(null);
		}

	}

	@Override
	protected void onResume() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			Stats.doEventStatistics(Stats.StatsType.click, "aboutBackBtn");
			UMGameAgent.onEvent(this, "aboutBackBtn");
			finish();
			break;
		case R.id.back_text:
			Stats.doEventStatistics(Stats.StatsType.click, "return_button");
			UMGameAgent.onEvent(this, "aboutBackBtn");
			finish();
			break;
		case R.id.home_logo:
			// Rapid taps on the logo toggle the test server setting
			count++;
			// A sixth tap must arrive before the first queued reset fires, which is about one
			// second after the first tap. A seventh tap in that same window toggles the setting
			// back again.
			if (count > 5) {
				// The current state is read from the preference, not from Configs.isTestMode, so
				// each toggle brings the flag back in line with the stored value.
				if(PreferenceUtil.getBoolean("connectTestServer", false)){
					Configs.isTestMode = false;
					Toast.makeText(this, "测试模式已关闭。", Toast.LENGTH_SHORT).show();
					testTv.setText(null);
					PreferenceUtil.putBoolean("connectTestServer", false);
				}else{
					Configs.isTestMode = true;
					Toast.makeText(this, "测试模式已启动", Toast.LENGTH_SHORT).show();
					testTv.setText("DEBUGING");
					PreferenceUtil.putBoolean("connectTestServer", true);
				}
			}
			// Each tap queues its own reset one second later, and earlier queued resets are not
			// removed. The first tap's message therefore clears count about one second after that
			// tap.
			mainHandler.sendEmptyMessageDelayed(0, 1000);
			break;
		case R.id.website_text:
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://speaking.example/?"));
			startActivity(intent);
			break;
		}
	}
}
