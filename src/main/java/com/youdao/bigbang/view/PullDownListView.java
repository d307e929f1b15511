/*
 * Pull-to-refresh list container: a refresh bar sits above a list view, and dragging the list down
 * at its top reveals the bar and can start a refresh. Touches enter through dispatchTouchEvent,
 * pass to a GestureDetector whose onScroll feeds move(), and move() shifts both children and
 * records the bar's top in mPading, which onLayout reuses to place them. When the finger lifts,
 * release() starts FlingRunnable, which drives a Scroller and feeds each frame's delta back into
 * move() until the bar rests at mDestPading. The shared mState field links refresh, close and
 * load-more paths. The container also emulates list long presses, triggers load-more at the list
 * end, and plays a level-finish animation inside the bar.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonId;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;

public class PullDownListView extends FrameLayout implements
        OnGestureListener, AnimationListener {

    /**
     * onScroll multiplies each drag distance by this factor, so a 20 px finger drag moves the bar
     * 18 px.
     */
    public static final double SCALE = 0.9;
    /**
     * mState holds one of these three values, -1 after a load-more completes or a close fling
     * ends, or 0 before any of these run.
     */
    public static final int STATE_REFRESH = 1;// 刷新
    public static final int SCROLL_TO_CLOSE = 2;// 将刷新条滚回顶部隐藏
    public static final int SCROLL_TO_REFRESH = 3;// 将刷新条滚到停留位置
    public ListView mListView;
    /**
     * Target bar top for the current fling: 0 when settling into refresh position, -MAX_LENGHT
     * when closing; direct moves are clamped so they do not pass it.
     */
    private int mDestPading;
    /**
     * Current bar top as used by onLayout: -MAX_LENGHT means fully hidden above the view, 0 means
     * fully shown, and positive means pulled past full.
     */
    private int mPading;
    private ProgressBar mProgressBar;
    LinearLayout header;
    private TextView more;

    private Animation mAnimationUp;
    private Animation mAnimationDown;
    private int mState; // 刷新的状态
    /**
     * Bar height in pixels, static and so shared by every instance; each constructor overwrites it
     * through init().
     */
    public static int MAX_LENGHT = 0;
    private static final int REFRESHDELAY = 300;
    private static final int CLOSEDELAY = 300;

    private GestureDetector mDetector;
    private FlingRunnable mFlinger;
    private OnRefreshListioner mRefreshListioner;

    private LinearLayout mFirstChild;

    private View emptyHeaderView;

    /**
     * The three flags below gate onLoadMore in the list scroll listeners: auto loading must be on,
     * more data must exist, and the list must be near its end.
     */
    private boolean isAutoLoadMore = false;
    private boolean hasMore = true;
    private boolean isEnd = true;
    private int mLastTop;
    /**
     * When true, release() clears it and reports the gesture consumed without moving the bar.
     */
    private boolean listviewDoScroll = false;
    /**
     * While true, dispatchTouchEvent ignores all touches and returns false; onLoadMoreComplete
     * clears it.
     */
    private boolean isFirstLoading = false;

    //用于模拟LongPress事件
    private boolean mPendingRemoved = false;
    /**
     * Posted on ACTION_DOWN and removed by the first ACTION_MOVE; if it survives, it may schedule
     * the second check, which cancels the list's touch stream.
     */
    private CheckForLongPress mPendingCheckForLongPress = new CheckForLongPress();
    private CheckForLongPress2 mPendingCheckForLongPress2 = new CheckForLongPress2();
    private MotionEvent downEvent;
    /**
     * Once set by the second check, every event other than the next ACTION_DOWN is dropped.
     */
    private boolean mLongPressing;
    private float lastY;

    private static final int LEVEL_FINISH_MASK_SHOW = 4;
    private static final int LEVEL_FINISH_ANIM_BEGIN = 5;

    private ImageView mLevelImage;
    private boolean useempty = true;
    private Context mContext = null;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (EnhancedListView) findViewById(R.id.mission_list_view);

        // The header container exists only when useempty is true; otherwise header stays null.
        if (useempty) {
            header = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.empty_main, null);
            mListView.addHeaderView(header);
        }

        // Replaced by the listener installed in setAutoLoadMore when that method is called.
        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                if (isEnd && scrollState == OnScrollListener.SCROLL_STATE_IDLE && hasMore && isAutoLoadMore) {
                    onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (isAutoLoadMore) {
                    // Near end means the last visible position reaches the second-to-last item:
                    // first 10, visible 9, total 20 gives 19 >= 19, so isEnd is true.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                        isEnd = true;
                    } else {
                        isEnd = false;
                    }
                }
            }
        });
    }

    /**
     * Clears everything in the header container, then adds the empty placeholder if one is set;
     * header must exist, so callers check useempty first.
     */
    public void addEmptyHeaderView() {
        header.removeAllViews();
        if (emptyHeaderView != null) {
            header.addView(emptyHeaderView);
        }
    }

    public void removeEmptyHeaderView() {
        if (emptyHeaderView != null) {
            header.removeView(emptyHeaderView);
        }
    }

    /**
     * The XML constructor reads "useempty" with no namespace and defaults to true. The detector
     * and flinger are built before init() because init() configures the detector.
     */
    public PullDownListView(Context context, AttributeSet att) {
        super(context, att);
        mContext = context;
        useempty = att.getAttributeBooleanValue(null, "useempty", true);
        mDetector = new GestureDetector(this);
        mFlinger = new FlingRunnable();
        init();
        addRefreshBar();
    }

    /**
     * Code-only construction keeps useempty at its default of true.
     */
    public PullDownListView(Context context) {
        super(context);
        mContext = context;
        mDetector = new GestureDetector(context, this);
        mFlinger = new FlingRunnable();
        init();
        addRefreshBar();

    }

    /**
     * The refresh bar is added here, before any XML children are inflated into the frame, so it
     * becomes child 0, which onScroll reads as getChildAt(0).
     */
    private void addRefreshBar() {

        mAnimationUp = AnimationUtils.loadAnimation(getContext(),
                R.anim.rotate_up);
        mAnimationUp.setAnimationListener(this);
        mAnimationDown = AnimationUtils.loadAnimation(getContext(),
                R.anim.rotate_down);
        mAnimationDown.setAnimationListener(this);

        view = LayoutInflater.from(getContext()).inflate(R.layout.refresh_bar,
                null);
        addView(view);
        mFirstChild = (LinearLayout) view;
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fl.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyleSmallInverse);
        mProgressBar.setIndeterminate(false);

        // The progress bar is configured here; updateView and onRefresh only toggle its
        // visibility.
        int mTempPadding = getResources().getDimensionPixelSize(
                R.dimen.updatebar_padding);
        mProgressBar.setPadding(mTempPadding, mTempPadding, mTempPadding,
                mTempPadding);
        mProgressBar.setLayoutParams(fl);

    }

    /**
     * Builds a drawable name from the parsed lesson level and frame 1, for example level 3 gives
     * "anim1_3_1", and shows it in the bar's image view; an empty id or missing bar leaves the
     * image unchanged.
     */
    public void setPullDownView(String levelId) {
        if (!TextUtils.isEmpty(levelId) && view != null) {
            LessonId lessonId = new LessonId();
            lessonId = lessonId.parse(levelId);
            //获取课程等级
            int level = lessonId.getLevel();
            int levelImageId = mContext.getResources().getIdentifier("anim1_" + level + "_" + 1, "drawable", mContext.getPackageName());
            mLevelImage = (ImageView) view.findViewById(R.id.tv_title);
            mLevelImage.setImageResource(levelImageId);
        }
    }

    View view;

    /**
     * Bar top and last top start at -MAX_LENGHT so the first layout places the bar just above the
     * visible area. The detector's own long press is disabled because long presses are emulated
     * through the CheckForLongPress runnables.
     */
    private void init() {
        MAX_LENGHT = getResources().getDimensionPixelSize(R.dimen.updatebar_height);
        setDrawingCacheEnabled(false);
        setBackgroundDrawable(null);
        setClipChildren(false);
        mDetector.setIsLongpressEnabled(false);
        mPading = -MAX_LENGHT;
        mLastTop = -MAX_LENGHT;
    }

    /**
     * Positive deltaY means the finger moves up, and both children shift by -deltaY. directMove is
     * true for fling frames and level finish, and false for finger drags. The return value becomes
     * the detector's result, which dispatchTouchEvent uses to decide whether the list still
     * receives the gesture.
     */
    private boolean move(float deltaY, boolean directMove) {
        boolean consume = false;
        Logger.d(mContext, "deltaY: " + deltaY);
        // Pushing up with the bar already hidden changes nothing and returns false, so the list
        // scrolls itself.
        if (deltaY > 0 && mFirstChild.getTop() == -MAX_LENGHT) {
            mPading = -MAX_LENGHT;
        } else if (directMove) {
            // Clamps the step so the bar stops at its target: top -80, target -100, deltaY 30
            // gives -110 < -100, so deltaY becomes 20 and the top lands at -100.
            if (mFirstChild.getTop() - deltaY < mDestPading) {
                deltaY = mFirstChild.getTop() - mDestPading;
            }
            mFirstChild.offsetTopAndBottom((int) -deltaY);
            mListView.offsetTopAndBottom((int) -deltaY);
            mPading = mFirstChild.getTop();
            // Only a fling started by scrollToUpdate sets SCROLL_TO_REFRESH, so reaching top 0
            // starts the refresh only on that path.
            if (mDestPading == 0 && mFirstChild.getTop() == 0) {
                if (mState == SCROLL_TO_REFRESH) {
                    onRefresh();
                }
            } else if (mDestPading == -MAX_LENGHT) {
            }
            invalidate();
            updateView();
            consume = true;
        } else {
            // While refreshing, upward drags pass freely, but downward drags stop once the bar
            // reaches top 0: top -40 with deltaY -60 gives 20 > 0, so deltaY becomes -40 and the
            // top lands at 0.
            if (mState != STATE_REFRESH || (mState == STATE_REFRESH && deltaY > 0)) {
                mFirstChild.offsetTopAndBottom((int) -deltaY);
                mListView.offsetTopAndBottom((int) -deltaY);
                mPading = mFirstChild.getTop();
            } else if ((mState == STATE_REFRESH && deltaY < 0)
                    && mFirstChild.getTop() <= 0) {
                if (mFirstChild.getTop() - deltaY > 0) {
                    deltaY = mFirstChild.getTop();
                }
                mFirstChild.offsetTopAndBottom((int) -deltaY);
                mListView.offsetTopAndBottom((int) -deltaY);
                mPading = mFirstChild.getTop();
            }

            // 设置层与刷新条的间距
            if (deltaY > 0 && mFirstChild.getTop() <= -MAX_LENGHT) {
                mPading = -MAX_LENGHT;
                deltaY = -MAX_LENGHT - mFirstChild.getTop();
                mFirstChild.offsetTopAndBottom((int) deltaY);
                mListView.offsetTopAndBottom((int) deltaY);
                mPading = mFirstChild.getTop();
                updateView();
                invalidate();
            } else {
                updateView();
                invalidate();
                consume = true;
            }
        }
        return consume;
    }

    // 在move方法中更新刷新条的状态
    private void updateView() {
        if (mState != STATE_REFRESH) {
            if (mFirstChild.getTop() < 0) {
                mProgressBar.setVisibility(INVISIBLE);
                if (mLastTop < 0 || mState == SCROLL_TO_CLOSE) {
                } else if (mLastTop > 0) {
                }
            } else if (mFirstChild.getTop() > 0) {
                mProgressBar.setVisibility(INVISIBLE);
                if (mLastTop > 0) {
                } else if (mLastTop < 0) {
                }
            }
        }
        mLastTop = mFirstChild.getTop();
    }

    // 当抬起手指时调用
    private boolean release() {
        boolean consumed = false;
        if (listviewDoScroll) {
            listviewDoScroll = false;
            consumed = true;
        } else {
            if (mFirstChild.getTop() > 0) {
                scrollToUpdate(false);
            } else {
                scrollToClose();
            }
            invalidate();
        }
        return consumed;
    }

    /**
     * Flings up by a full bar height; the clamp in move() stops it at -MAX_LENGHT, so starting at
     * -40 still ends at -100.
     */
    private void scrollToClose() {
        mDestPading = -MAX_LENGHT;
        mFlinger.startUsingDistance(MAX_LENGHT, CLOSEDELAY);
    }

    /**
     * With delay, flings down a full bar height from hidden to top 0; without it, flings up by the
     * current top, for example top 35 flings up 35 px to 0.
     */
    public void scrollToUpdate(boolean delay) {
        mState = SCROLL_TO_REFRESH;
        mDestPading = 0;
        if (delay) {
            mFlinger.startUsingDistance(-MAX_LENGHT, REFRESHDELAY);
        } else {
            mFlinger.startUsingDistance(mFirstChild.getTop(), REFRESHDELAY);
        }
    }

    /**
     * Reached only from a direct move that lands exactly on top 0 in SCROLL_TO_REFRESH.
     */
    private void onRefresh() {
        mState = STATE_REFRESH;
        mProgressBar.setVisibility(View.VISIBLE);
        if (mRefreshListioner != null) {
            mRefreshListioner.onRefresh();
        }
    }

    public void onRefreshComplete() {
        onRefreshComplete(null);
    }

    /**
     * The result text is not used. SCROLL_TO_CLOSE lets FlingRunnable reset the state to -1 once
     * the close fling ends.
     */
    public void onRefreshComplete(String result) {
        mState = SCROLL_TO_CLOSE;
        updateCommon();
        scrollToClose();
    }

/**
 * 设置更多是否完成
 *
 * @param hasMore 是否更多
 */
public void setMore(boolean hasMore) {
    this.hasMore = hasMore;
    if (hasMore) {
        mListView.setFooterDividersEnabled(true);
    } else {
        mListView.setFooterDividersEnabled(false);
    }
}

/**
 * Item count includes header and footer views, so equality means the adapter has no data rows.
 */
private void updateCommon() {
    if (mListView.getCount() == mListView.getHeaderViewsCount()
            + mListView.getFooterViewsCount()) {
        Log.e("out", "数据为空");
        if (useempty) {
            addEmptyHeaderView();
        }
    } else {
        removeEmptyHeaderView();
        mListView.setFooterDividersEnabled(false);
    }
}

/**
 * Touches are blocked until onLoadMoreComplete clears isFirstLoading.
 */
public void onFirstLoad() {
    isFirstLoading = true;
    mState = STATE_REFRESH;
    more.setText("正在加载...");
}

public void onLoadMore() {
    // STATE_REFRESH keeps the setAutoLoadMore listener from firing again and makes ACTION_UP go
    // straight to the list until completion.
    mState = STATE_REFRESH;
    if (more != null) {
        more.setText("正在加载...");
    }
    if (mRefreshListioner != null) {
        mRefreshListioner.onLoadMore();
    }
}

public void onLoadMoreComplete(String result) {
    // -1 matches none of the state constants, so drags and scroll-triggered loads work again.
    mState = -1;
    if (more != null) {
        more.setText("更多");
    }
    updateCommon();
    if (isFirstLoading) {
        isFirstLoading = false;
    }
}

public void onLoadMoreComplete() {
    onLoadMoreComplete(null);
}

@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean consumed = false;
    if (!isFirstLoading) {
        float y = ev.getY();
        int action = ev.getAction();
        // After the emulated long press fires, the rest of the gesture is dropped until a new
        // ACTION_DOWN.
        if (mLongPressing && action != MotionEvent.ACTION_DOWN) {
            return consumed;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLongPressing = true;
        }
        boolean handled = mDetector.onTouchEvent(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (downEvent != null) {
                    downEvent.recycle();
                }
                // A copy is kept because CheckForLongPress2 later builds a synthetic cancel event
                // from its time and position.
                downEvent = MotionEvent.obtain(ev);
                mLongPressing = false;
                postDelayed(mPendingCheckForLongPress,
                        ViewConfiguration.getLongPressTimeout() + 100);
                mPendingRemoved = false;
                super.dispatchTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // && binds tighter than ||, so a pending refresh alone is enough to pass the lift
                // to the list.
                boolean isLeast = mListView.getTop() <= ev.getY()
                        && ev.getY() <= mListView.getBottom() ? true
                        : false;
                if (!handled && mFirstChild.getTop() == -MAX_LENGHT
                        && isLeast || mState == STATE_REFRESH) {
                    super.dispatchTouchEvent(ev);
                } else {
                    release();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 下拉
                float moveY = lastY - y;
                lastY = y;
                if (!mPendingRemoved) {
                    removeCallbacks(mPendingCheckForLongPress);
                    mPendingRemoved = true;
                }

                // With the bar hidden and the step not consumed, the list handles the move
                // normally; an exception from the children is swallowed and reported as consumed.
                if (!handled && mFirstChild.getTop() == -MAX_LENGHT) {
                    try {
                        return super.dispatchTouchEvent(ev);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                }

                // 上拉,让listview的高级手势监听取消
                if (handled && mListView.getTop() > 0 && moveY < 0) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                release();
                super.dispatchTouchEvent(ev);
                break;
            }
            default:
                break;
        }
        consumed = true;
    }
    return consumed;
}

@Override
public void onAnimationStart(Animation animation) {
}

@Override
public void onAnimationRepeat(Animation animation) {

}

@Override
public void onAnimationEnd(Animation animation) {
    int top = mFirstChild.getTop();
    if (top < 0 || top > 0 || top >= mLastTop)
        return;
}

@Override
public boolean onDown(MotionEvent e) {
    return false;
}

@Override
public boolean onFling(MotionEvent e1, MotionEvent e2,
                       float velocityX, float velocityY) {

    // Fling velocity is ignored; release() decides from bar position only.
    return false;
}

// 根据刷新条的位置限制刷新条和listview的位置
@Override
protected void onLayout(boolean changed, int left, int top, int right,
                        int bottom) {
    if (true) {
        int mPading2 = mPading;
        int width = getMeasuredWidth();
        mFirstChild.layout(0, mPading2, width, mPading2 + MAX_LENGHT);
        int listviewHeight = getMeasuredHeight() + mPading + MAX_LENGHT;
        mListView.layout(0, mPading2 + MAX_LENGHT, width, listviewHeight);
    }
}

@Override
public void onLongPress(MotionEvent e) {

}

@Override
public boolean onScroll(MotionEvent curdown, MotionEvent cur,
                        float distanceX, float distanceY) {

    // distanceY is positive when the finger moves up; a 20 px downward drag becomes -18 here.
    distanceY *= SCALE;
    boolean isFirstIndex = false;
    // The list is at its top when it has no items or its first visible position is 0 with that
    // child flush at 0.
    if (mListView.getCount() == 0) {
        isFirstIndex = true;
    } else {
        View view = mListView.getChildAt(0);
        if (mListView.getFirstVisiblePosition() == 0 && view != null && view.getTop() == 0) {
            isFirstIndex = true;
        }
    }
    // Drags go to the bar when pulling down at the list top, or whenever child 0, the refresh bar,
    // is already partly shown.
    if ((distanceY < 0 && isFirstIndex) || getChildAt(0).getTop() > -MAX_LENGHT) {
        return move(distanceY, false);
    }
    return false;
}

@Override
public void onShowPress(MotionEvent e) {

}

@Override
public boolean onSingleTapUp(MotionEvent e) {
    return false;
}

public void setRefreshListioner(OnRefreshListioner complete) {
    mRefreshListioner = complete;
}

/**
 * Runs a Scroller from 0 to the given distance and, on each frame, passes the change since the
 * last frame to move() in direct mode, re-posting itself until the scroller finishes.
 */
class FlingRunnable implements Runnable {
    private Scroller mScroller;
    private int mLastFlingY;

    public FlingRunnable() {
        super();
        mScroller = new Scroller(getContext());
    }

    private void startCommon() {
        // 检查删除message队列中的FlingRunnable
        removeCallbacks(this);
    }

    @Override
    public void run() {
        boolean more = mScroller.computeScrollOffset();
        int y = mScroller.getCurrY();
        float dy = y - mLastFlingY;
        if (more) {
            move(dy, true);
            mLastFlingY = y;
            post(this);
        } else {
            PullDownListView.this.removeCallbacks(this);
            // Only a finished close fling resets the state; a refresh fling has already switched
            // to STATE_REFRESH in move().
            if(mState == SCROLL_TO_CLOSE){
                mState = -1;
            }

        }
    }

    public void startUsingDistance(int distance, int duration) {
        // A zero distance becomes -1 so the scroller still produces a step.
        int distance1 = distance == 0 ? distance - 1 : distance;
        startCommon();
        mLastFlingY = 0;
        mScroller.startScroll(0, 0, 0, distance1, duration);
        post(this);
    }

}

/**
 * Marks the gesture as a long press and sends the children a cancel at the original down position,
 * timed one long-press timeout after the down event, which ends the list's touch sequence.
 */
private class CheckForLongPress2 implements Runnable {

    @Override
    public void run() {
        mLongPressing = true;
        MotionEvent downEvent2 = MotionEvent.obtain(downEvent.getDownTime(), downEvent.getEventTime() + ViewConfiguration.getLongPressTimeout(), MotionEvent.ACTION_CANCEL, downEvent.getX(), downEvent.getY(),
                downEvent.getMetaState());
        PullDownListView.super.dispatchTouchEvent(downEvent2);
    }

}

/**
 * Runs long-press timeout plus 100 ms after ACTION_DOWN unless a move removed it, and schedules
 * the cancel only when the list has an item long-click listener.
 */
private class CheckForLongPress implements Runnable {
    @Override
    public void run() {
        if (mListView.getOnItemLongClickListener() != null) {
            postDelayed(mPendingCheckForLongPress2, 100);
        }
    }
}

/**
 * onRefresh fires when the bar settles at top 0, onLoadMore from the load-more path, and
 * onPreRefresh at the start of the level-finish animation.
 */
public static interface OnRefreshListioner {
    public void onRefresh();

    public void onLoadMore();

    public void onPreRefresh();
}

public boolean isAutoLoadMore() {
    return isAutoLoadMore;
}

/**
 * Replaces the listener set in onFinishInflate. This one also requires no pending load, so a load
 * is not requested twice; turning auto load off removes the listener, and isEnd keeps its last
 * value.
 */
public void setAutoLoadMore(boolean isAutoLoadMore) {
    this.isAutoLoadMore = isAutoLoadMore;
    if (!isAutoLoadMore) {
        mListView.setOnScrollListener(null);
    } else {
        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                if (isEnd && scrollState == OnScrollListener.SCROLL_STATE_IDLE && hasMore && mState != STATE_REFRESH) {
                    onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    isEnd = true;
                } else {
                    isEnd = false;
                }
            }
        });
    }
}

/**
 * Moves the bar down by 20 dp in direct mode, for example 40 px at density 2 takes the top from
 * -100 to -60. It then starts a 500 ms chain that shows the mask and then the animation.
 */
public void levelFinish() {
    int dip0 = DisplayUtils.dip2px(mContext, 20.0f) * -1;
    move(dip0, true);
    Message msg = Message.obtain();
    msg.what = LEVEL_FINISH_MASK_SHOW;
    mUIHandler.sendMessageDelayed(msg, 500);
}

/**
 * Two-step chain: the mask appears first, and 500 ms later the celebration animation starts.
 */
private Handler mUIHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LEVEL_FINISH_MASK_SHOW:
                ImageView mask = (ImageView) view.findViewById(R.id.theme_icon_mask);
                mask.setVisibility(VISIBLE);

                Message newMsg = Message.obtain();
                newMsg.what = LEVEL_FINISH_ANIM_BEGIN;
                mUIHandler.sendMessageDelayed(newMsg, 500);
                break;
            case LEVEL_FINISH_ANIM_BEGIN:
                levelFinishAnimBegin();
                break;

            default:
                break;
        }
        super.handleMessage(msg);
    }
};

/**
 * Dots fade in over 800 ms after a 200 ms delay and stay opaque. Bubbles 1 to 6 rise from 60% of
 * their own height below and ribbons 1 to 5 drop from 60% above, each with overshoot and an 80 ms
 * stagger, so bubble 6 starts after 480 ms.
 */
private void levelFinishAnimBegin() {
    if (mRefreshListioner != null) {
        mRefreshListioner.onPreRefresh();
    }
    AlphaAnimation mAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
    mAlphaAnim.setDuration(800);
    mAlphaAnim.setRepeatCount(0);
    mAlphaAnim.setFillAfter(true);
    mAlphaAnim.setStartOffset(200);

    //显示纸屑
    ImageView paperDots = (ImageView) view.findViewById(R.id.congratulate_dots);
    paperDots.setVisibility(View.VISIBLE);
    paperDots.clearAnimation();
    paperDots.startAnimation(mAlphaAnim);

    int i = 0;
    int bubbleNum = 6;
    for (i = 1; i <= bubbleNum; i++) {
        int bubbleId = view.getResources().getIdentifier("congratulate_bubble" + i, "id", mContext.getPackageName());
        ImageView bubble = (ImageView) view.findViewById(bubbleId);

        TranslateAnimation bubbleAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0.0f);
        bubbleAnim.setInterpolator(new OvershootInterpolator());
        bubbleAnim.setDuration(1000);

        bubbleAnim.setStartOffset(80 * i);
        bubble.setVisibility(View.VISIBLE);
        bubble.clearAnimation();
        bubble.startAnimation(bubbleAnim);
    }

    int ribbonNum = 5;
    for (i = 1; i <= ribbonNum; i++) {
        int ribbonId = view.getResources().getIdentifier("congratulate_ribbon" + i, "id", mContext.getPackageName());
        ImageView ribbon = (ImageView) view.findViewById(ribbonId);

        TranslateAnimation ribbonAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.6f, Animation.RELATIVE_TO_SELF, 0.0f);
        ribbonAnim.setInterpolator(new OvershootInterpolator());
        ribbonAnim.setDuration(1000);

        ribbonAnim.setStartOffset(80 * i);
        ribbon.setVisibility(View.VISIBLE);
        ribbon.clearAnimation();
        ribbon.startAnimation(ribbonAnim);
    }
}
}
