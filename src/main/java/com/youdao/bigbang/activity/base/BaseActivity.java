/*
 * Manages a waiting overlay: showWaitingView lazily builds a RefreshView on the window's decor
 * view, and hideWaitingView dismisses it and clears the field so the next show builds a new one.
 */
package com.youdao.bigbang.activity.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.bigbang.view.RefreshView;

/**
 * 扩展Activity，提供等待界面显示和隐藏的方法
 */
public class BaseActivity extends Activity {
	
	private RefreshView mRefreshView = null;
	
	private void initRefreshingView(){
		if (mRefreshView == null) {
			mRefreshView = new RefreshView(this);
			addViewInWindowTop(mRefreshView);
		}
	}

	public final void showWaitingView() {
		initRefreshingView();
		mRefreshView.show();
	}

	public final void hideWaitingView() {
		if (mRefreshView != null){
			mRefreshView.dismiss();
			mRefreshView = null;
		}
	}
	
	protected final void addViewInWindowTop(View view) {
		View decorView = getWindow().getDecorView();
		// If the decor view is not a ViewGroup, nothing is added, but show() is still called on
		// the view.
		if (!(decorView instanceof ViewGroup)) {
			return;
		}
		((ViewGroup) decorView).addView(view);
	}
	
}
