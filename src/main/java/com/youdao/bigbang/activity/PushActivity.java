package com.youdao.bigbang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.youdao.bigbang.util.ActivityUtils;

/**
 * Opens the page a push message names (extra "url") in the app's web view, then closes.
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            ActivityUtils.startOptWebviewActivity(this, url, 0);
        }
        finish();
    }
}
