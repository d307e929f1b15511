/*
 * Frame that inflates one layout holding a progress bar, a failure image and a result image, and
 * shows one of them at a time. Each show method sets all three visibilities, so the methods can be
 * called in any order and each fully replaces the previous state.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.youdao.bigbang.R;

/**
 * The view of loading data has lots of cases. You have to display a different
 * view in each case. So, this class is for that purpose.
 */
public class MutilStateView extends FrameLayout {
    private ProgressBar mProgressBar;
    private ImageView mFailImageView;
    private ImageView mSuccessImageView;

    public MutilStateView(Context context) {
        super(context);
        init();
    }

    public MutilStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the three fields are bound before any show method can run.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_mutil_state_layout, this, true);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mFailImageView = (ImageView) findViewById(R.id.fail_img);
        mSuccessImageView = (ImageView) findViewById(R.id.img);
    }

    public void showFailView() {
        mProgressBar.setVisibility(GONE);
        mFailImageView.setVisibility(VISIBLE);
        mSuccessImageView.setVisibility(GONE);
    }

    public void showSuccessView() {
        mProgressBar.setVisibility(GONE);
        mFailImageView.setVisibility(GONE);
        mSuccessImageView.setVisibility(VISIBLE);
    }

    public void showLoadingView() {
        mProgressBar.setVisibility(VISIBLE);
        mFailImageView.setVisibility(GONE);
        mSuccessImageView.setVisibility(GONE);
    }

    /**
     * Returns the result image so callers can set its content; its visibility is still controlled
     * only by the show methods.
     */
    public ImageView getImageView() {
        return mSuccessImageView;
    }

}
