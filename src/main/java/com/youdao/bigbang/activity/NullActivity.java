package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A target with nothing to show: it closes at once. Opened on its own (from a notification) it
 * first starts the app.
 */
public class NullActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (start != null) {
                startActivity(start);
            }
        }
        finish();
    }
}
