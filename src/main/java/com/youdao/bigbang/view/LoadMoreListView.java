/*
 * A ListView with a footer that shows one of three states, loading, no more data or failed, and
 * asks its listener for more rows when scrolling stops with the list's end in view. onScroll
 * records whether the end is visible and onScrollStateChanged acts on it when scrolling goes idle,
 * then forwards both callbacks. The caller reports back through notifyFinishLoad, setNetworkFailed
 * or setNetworkOk, and mNoMoreData together with the failed view's visibility decides whether
 * another load is requested. Tapping the failed view retries at once.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.bigbang.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Milliseconds notifyFinishLoad waits before applying a result.
     */
    private static final long DEFALUT_DELAY_TIME = 2000;

    /**
     * The scroll callbacks reach this listener after the list has updated its footer.
     */
    public interface OnLoadMoreListViewListener {
        public void onListViewLoadMore();

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount);

        public void onScrollStateChanged(AbsListView absListView, int scrollState);
    }

    public interface StateChangedListViewListener {
        public void onScrollStateChanged(AbsListView absListView, int scrollState);
    }

    /**
     * True when the last visible row reaches the end of the list's items.
     */
    boolean mIsEndShowing;
    boolean mNoMoreData = false;
    private TextView mLoadingView;
    private View mFooter;
    private View mNomore;
    private View mFailed;

    private OnLoadMoreListViewListener mListener = null;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * While the failed view shows, idle scrolling requests nothing; only a tap on it or
     * setNetworkOk leaves this state.
     */
    public void setNetworkFailed() {
        mLoadingView.setVisibility(View.GONE);
        mNomore.setVisibility(View.GONE);
        mFailed.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the view that mNoMoreData calls for and hides the failed view.
     */
    public void setNetworkOk() {
        if (mNoMoreData) {
            mNomore.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mFailed.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // A load is requested only when scrolling goes idle at the end, not during a fling.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mIsEndShowing) {
            if (mNoMoreData) {
                mLoadingView.setVisibility(View.GONE);
                mNomore.setVisibility(View.VISIBLE);
                mFailed.setVisibility(View.GONE);
            } else if (mFailed.getVisibility() != View.VISIBLE){
                mLoadingView.setVisibility(View.VISIBLE);
                startLoadingAnimate();
                mNomore.setVisibility(View.GONE);
                mFailed.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onListViewLoadMore();
                }
            }
        }
        if (mListener != null) {
            mListener.onScrollStateChanged(absListView, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // With first row 10, 6 rows visible and 16 in total, 10 + 6 reaches 16, so the end counts
        // as showing.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            mIsEndShowing = true;
        } else {
            mIsEndShowing = false;
        }
        if (mListener != null) {
            mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setOnLoadMoreListViewListener(OnLoadMoreListViewListener l) {
        mListener = l;
    }

    private void init(Context context) {
        // Inflated without a parent, so the list supplies its layout params when the footer is
        // added.
        mFooter = LayoutInflater.from(context).inflate(R.layout.flow_list_footer, null);
        mLoadingView = (TextView) mFooter.findViewById(R.id.listfooter_loading);
        mNomore = mFooter.findViewById(R.id.listfooter_textview);
        mFailed = mFooter.findViewById(R.id.listfooter_failed);

        // A tap on the failed view switches to loading and asks the listener again, regardless of
        // scroll state.
        mFailed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingView.setVisibility(View.VISIBLE);
                startLoadingAnimate();
                mNomore.setVisibility(View.GONE);
                mFailed.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onListViewLoadMore();
                }
            }
        });

        // The footer starts in the loading state.
        mLoadingView.setVisibility(View.VISIBLE);
        startLoadingAnimate();
        mNomore.setVisibility(View.GONE);
        mFailed.setVisibility(View.GONE);

        addFooterView(mFooter);
    }

    public void notifyFinishLoad(final boolean isNomore) {
        notifyFinishLoad(isNomore, DEFALUT_DELAY_TIME);
    }

    /**
     * The update runs on the UI thread after delayMs. True fixes the footer on no more data; false
     * clears mNoMoreData and shows loading unless the failed view is visible, which then stays.
     */
    public void notifyFinishLoad(final boolean isNomore, final long delayMs) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNomore) {
                    mLoadingView.setVisibility(View.GONE);
                    mNomore.setVisibility(View.VISIBLE);
                    mFailed.setVisibility(View.GONE);
                    mNoMoreData = true;
                } else {
                    if (mFailed.getVisibility() != View.VISIBLE){
                        mLoadingView.setVisibility(View.VISIBLE);
                        mNomore.setVisibility(View.GONE);
                        mFailed.setVisibility(View.GONE);
                        mNoMoreData = false;
                    } else {
                        mNoMoreData = false;
                    }
                }
            }
        }, delayMs);
    }

    private void startLoadingAnimate() {
        // Index 0 is the left compound drawable; it is started only when it is an
        // AnimationDrawable.
        Drawable cloud = mLoadingView.getCompoundDrawables()[0];
        if (cloud instanceof AnimationDrawable) {
            AnimationDrawable cloudAnim = (AnimationDrawable) cloud;
            cloudAnim.start();
        }
    }

    public void showFooter() {
        // isShown also checks ancestors, so a footer whose list is hidden is set visible again.
        if (!mFooter.isShown()) {
            mFooter.setVisibility(View.VISIBLE);
        }
    }

    public void hideFooter() {
        if (mFooter.isShown()) {
            mFooter.setVisibility(View.GONE);
        }
    }

    public boolean ismNoMoreData() {
        return mNoMoreData;
    }
}
