/*
 * Gives subclasses a waiting indicator laid over the window. showWaitingView lazily creates a
 * RefreshView and adds it to the decor view. hideWaitingView dismisses it and drops the reference,
 * so the next show builds a fresh one.
 */
package com.youdao.community.activity.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.bigbang.view.RefreshView;

public class BaseActivity extends AppCompatActivity {

    private RefreshView mRefreshView = null;

    private void initRefreshingView() {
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
        if (mRefreshView != null) {
            mRefreshView.dismiss();
            mRefreshView = null;
        }
    }

    protected final void addViewInWindowTop(final View view) {
        View decorView = getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ((ViewGroup) decorView).addView(view);
        }
    }
}
