package com.youdao.bigbang.activity;

import android.app.Activity;
import android.os.Bundle;

import com.youdao.bigbang.util.ActivityUtils;

/**
 * The older screens' way into feedback: hands on to the feedback the newer screens open, then
 * closes.
 */
public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.startFeedbackActivity(this);
        finish();
    }
}
