/*
 * Base for web-screen activities: on creation it reads the options from the launching intent
 * before calling the subclass hook, so subclass setup can rely on mWebOptions already being set.
 */
package com.youdao.bigbang.community.webapp;

import android.os.Bundle;

import com.youdao.bigbang.activity.base.BaseActivity;
import com.youdao.community.webapp.WebFactory;

public abstract class WebAppBaseActionBarActivity extends BaseActivity {

	protected WebFactory.Options mWebOptions;
	private static final String SPECIAL_MODEL = "H30-T10";

	protected abstract void configActionbar();

	protected abstract void initWhenCreate(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebOptions = WebAppAgent.getOptionsInActivity(this);
		initActionBar();
		initWhenCreate(savedInstanceState);
	}

	public boolean isNoActionbar() {
		// Null options count as having an action bar, so this returns false.
		return mWebOptions != null && !mWebOptions.hasActionbar;
	}
	
	public void setActionbarShown(boolean isShown){
	}

	private void initActionBar() {
	}
}
