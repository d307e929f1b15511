package com.youdao.bigbang.activity;

import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.game.UMGameAgent;

/**
 * Base of the app's screens: reports each screen's sessions to the analytics agent.
 */
public class AnalyticsBaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        UMGameAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }
}
