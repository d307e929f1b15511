/*
 * Shows the help layout and closes the screen when either the back icon or the back label is
 * tapped; the base class reports the screen's sessions to analytics.
 */
package com.youdao.bigbang.activity;

import android.os.Bundle;
import android.view.View;

import com.youdao.bigbang.R;

/**
 * Help screen (from Settings): the help text, and a back button.
 */
public class HelpActivity extends AnalyticsBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Both back views share this one listener, so a click on either simply finishes.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
