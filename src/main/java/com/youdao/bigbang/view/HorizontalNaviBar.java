/*
 * Shows lesson titles as a horizontally scrolling row of tabs, each a fixed share of the bar's
 * width, and lets the user drag, fling or tap to move through them and pick one.
 * notifyDataHaveChanged inflates one child per lesson, scrolls to the given position and
 * highlights it, and the choice is reported through the LevelListener. While dragging, the content
 * moves with scrollBy; on release snap2Next clamps a target tab and starts a Scroller animation
 * that computeScroll plays out frame by frame. screenCur, the index of the leftmost visible tab,
 * is shared by the snapping, tap and focus logic.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.interfaces.LevelListener;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class HorizontalNaviBar extends ViewGroup {

    /**
     * Fling speed threshold in pixels per second, compared with the velocity computed on release.
     */
    public static int SNAP_VELOCITY = 600;
    /**
     * Index of the tab at the left edge of the visible area; set by startMove and snap2Next, read
     * when a tap is mapped to a tab.
     */
    private int screenCur = -1;
    /**
     * X of the last handled touch point; each move scrolls by the difference from it, then
     * replaces it.
     */
    private float mLastionMotionX = 0;
    private float mLastMotionY = 0;
    /**
     * Any state other than REST makes onInterceptTouchEvent take the gesture from the children.
     */
    private int mTouchState = TOUCH_STATE_REST;
    private final static int TOUCH_STATE_REST = 0;
    private final static int TOUCH_STATE_SCROLLING = 1;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private ArrayList<TextView> views = new ArrayList<TextView>();
    private List<LessonItemInfo> list = new ArrayList<LessonItemInfo>();
    private LayoutInflater mInflater;
    private LevelListener mListener = null;
    private Context mContext;
    private int firstPosition;
    private static final int MOVE_H = 1; // 横向移动
    private static final int MOVE_V = 2; // 纵向移动
    /**
     * Stays 0 until a move step is classified; a release with 0 can count as a tap.
     */
    private int moveType = 0;
    private long downTime = 0;
    private int mItemWidth = 0;


    public HorizontalNaviBar(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public HorizontalNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public HorizontalNaviBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public void setLevelSelectListener(LevelListener listener) {
        this.mListener = listener;
    }

    private void initView() {
        mScroller = new Scroller(mContext);
        final ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        // 得到可以移动的距离
        mTouchSlop = configuration.getScaledTouchSlop();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Adds one item per lesson in list order, so child i matches list entry i, which
     * updateFocusState relies on.
     */
    private void makeSubView(List<LessonItemInfo> list) {
        final int count = list.size();
        for (int i = 0; i < count; i++) {
            LinearLayout layout = (LinearLayout) mInflater.inflate(
                    R.layout.honor_room_navi_item, null);
            TextView text = (TextView) layout.findViewById(R.id.honor_room_text);
            text.setText(list.get(i).getTitleChs());
            addView(layout);
        }
    }

    /**
     * Position becomes both the scroll target and the selected tab, and is kept so onSizeChanged
     * can redo the scroll.
     */
    public void notifyDataHaveChanged(List<LessonItemInfo> list, int position) {
        this.list = list;
        firstPosition = position;
        removeAllViews();
        final int count = list.size();
        // An empty list returns after the stored list and the old tabs are replaced, but before
        // any views are made or the listener is called.
        if (count == 0) {
            return;
        }
        makeSubView(list);
        startMove(position);
        updateFocusState(position);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            // move
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // refresh the view
            postInvalidate();
        }
    }

    /**
     * Glides one tab width into place over 300 ms: with an item width of 200 and index 3 the
     * scroll runs from x 400 to 600, leaving tab 3 at the left edge.
     */
    protected void startMove(int index) {
        Logger.d(mContext, "startMove index: " + index);
        screenCur = index;
        mScroller.startScroll((index - 1) * getItemWidth(), 0, getItemWidth(), 0, 300);
        invalidate();
    }

    /**
     * Scrolls so tab screenItem sits at the left edge, clamped to 0 below and to list size minus 3
     * above; with 10 tabs a request for 9 becomes 7. Duration is twice the distance in ms, so a
     * 150 px move takes 300 ms.
     */
    protected void snap2Next(int screenItem) {
        Logger.d(mContext, "snap2Next pre screenItem: " + screenItem);
        if (screenItem < 0) {
            // 移动到了史前
            screenCur = 0;
            int dx = screenCur * getItemWidth() - getScrollX();
            mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
            invalidate();
        } else if (screenItem > list.size() - 3) {
            screenCur = list.size() - 3;
            int dx = screenCur * getItemWidth() - getScrollX();
            mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
            invalidate();
        } else {
            Logger.d(mContext, "snap2Next screenItem: " + screenItem);
            screenCur = screenItem;
            if (screenCur > getChildCount() - 1) {
                screenCur = getChildCount() - 1;
            }
            int dx = screenCur * getItemWidth() - getScrollX();
            mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
            invalidate();
        }
    }

    // 放下的时候寻找合适归属的地方

    private void snapToDestination() {
        int scrollX = getScrollX();
        Logger.d(mContext, "snapToDestination scrollX: " + scrollX);
        int scrollY = getScrollY();

        // Rounds the scroll position to the nearest tab: scrollX 250 with item width 200 gives
        // (250 + 100) / 200 = 1.
        int forwardItem = (getScrollX() + getItemWidth() / 2) / getItemWidth();

        snap2Next(forwardItem);
    }

    /**
     * If the chosen tab is two or more slots right of the leftmost one, the row scrolls so it sits
     * second; if it is the leftmost one, the row scrolls back one. It compares against the
     * screenCur that snapToDestination just set.
     */
    private void findFocus(int index) {
        if (index - screenCur >= 2) {
            snap2Next(index - 1);
        } else if (index == screenCur) {
            snap2Next(screenCur - 1);
        }
    }

    /**
     * Out-of-range indexes return with no recoloring and no listener call; otherwise the chosen
     * tab's text and underline take the highlight color, all others revert, and the listener gets
     * the index.
     */
    private void updateFocusState(int index) {
        if (index < 0 || index >= list.size()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            LinearLayout childlayout = (LinearLayout) getChildAt(i);
            TextView textView = (TextView) childlayout
                    .findViewById(R.id.honor_room_text);
            View tabView = childlayout.findViewById(R.id.honor_room_tab);
            if (i == index) {
                textView.setTextColor(0xFF7ECC3B);
                tabView.setBackgroundColor(0xFF7ECC3B);
            } else {
                textView.setTextColor(0xFF535353);
                tabView.setBackgroundColor(0xFFF5F5F5);
            }
        }
        // 分发
        if (mListener != null) {
            mListener.onLessonSelected(index);
        }
        Logger.d(mContext, "screenCur: " + screenCur);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // 已经开始拖动了就不要
        if ((action == MotionEvent.ACTION_MOVE)
                && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastionMotionX = x;
                mLastMotionY = y;
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
                        : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_MOVE:
                int xDiff = (int) Math.abs(mLastionMotionX - x);
                if (xDiff > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                break;
        }
        return mTouchState != TOUCH_STATE_REST;
    }

    /**
     * Always consumes the event: a down stops any running animation so the finger takes over,
     * moves drag the content, and the release selects a tapped tab and snaps the row.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final float x = event.getX();
        final float y = event.getY();
        int action = event.getAction();
        switch (action & event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downTime = System.currentTimeMillis();
                moveType = 0;
                if (mScroller != null && !mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastionMotionX = x;
                break;
            }
            case MotionEvent.ACTION_UP: {
                int viewIndex = 0;
                // A tap is a release with no classified move within 300 ms of the down.
                if (moveType < MOVE_H) {
                    long currTime = System.currentTimeMillis();
                    if (currTime - downTime < 300) {
                        // Taps map to the first three tab slots by item width, not by thirds of
                        // the bar: with item width 200 and screenCur 4, x = 350 selects tab 5 and
                        // x = 450 selects tab 6.
                        int widthOneThird = getItemWidth();
                        int widthTwoThird = widthOneThird * 2;
                        if (x <= widthOneThird) {
                            viewIndex = screenCur;
                        } else if (x > widthOneThird && x <= widthTwoThird) {
                            viewIndex = screenCur + 1;
                        } else if (x > widthTwoThird) {
                            viewIndex = screenCur + 2;
                        }
                        updateFocusState(viewIndex);
                    }
                }
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is in pixels per second; a positive value means the finger moved right,
                // so the row goes back one tab.
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                if (velocityX > SNAP_VELOCITY && screenCur > 0) {
                    snap2Next(screenCur - 1);
                } else if (velocityX < -SNAP_VELOCITY
                        && screenCur < getChildCount() - 1) {
                    // Fling enough to move right
                    snap2Next(screenCur + 1);
                } else {
                    // A slow release snaps to the nearest tab, then findFocus adjusts around
                    // viewIndex, which stays 0 when no tab was tapped.
                    snapToDestination();
                    findFocus(viewIndex);
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mTouchState = TOUCH_STATE_REST;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_MOVE: {

                // Classifies the step from the oldest batched sample: a jump over 14 px sets the
                // type by the larger axis, and it is cleared only on the next down.
                if (event.getHistorySize() > 0) {
                    final float historicalX = event.getHistoricalX(0);
                    final float historicalY = event.getHistoricalY(0);
                    final float dx = Math.abs(x - historicalX);
                    final float dy = Math.abs(y - historicalY);

                    if (Math.max(dx, dy) > 14) {
                        moveType = dy > dx ? MOVE_V : MOVE_H;
                    }
                }

                // Moving the finger left gives a positive delta and scrolls the content forward.
                int detaX = (int) (mLastionMotionX - x);
                scrollBy(detaX, 0);
                mLastionMotionX = x;
                break;
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size of both specs as its own and passes the same specs to children;
        // onLayout then sets their real bounds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first move ran before the bar had its width (item width 0); run it again now.
        if (oldw == 0 && !list.isEmpty()) {
            startMove(firstPosition);
        }
    }

    /**
     * Bar width divided by 3.5, so three and a half tabs show; a width of 1080 gives 308. While
     * the bar has no width the result is 0 and is recomputed on the next call.
     */
    private int getItemWidth() {
        float w = 0;
        if (mItemWidth == 0) {
            w = getWidth() / 3.5f;
            mItemWidth = (int) w;
        }
        return mItemWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int count = getChildCount();
        int width = getItemWidth();
        int widthSpan = 0;
        // Each text view is inset by 10 dp from its slot in both directions.
        int margin = DisplayUtils.dip2px(mContext, 10);
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            // Tabs sit left to right with no gaps, so tab i starts at i times the item width,
            // matching the scroll targets used in snap2Next.
            view.layout(widthSpan, 0, widthSpan + width, getHeight());
            widthSpan += width;
            TextView tv = (TextView) view.findViewById(R.id.honor_room_text);
            LayoutParams params = tv.getLayoutParams();
            // A new size asks for one more layout pass; the same size again would relayout every frame.
            if (params.width != width - margin || params.height != getHeight() - margin) {
                params.width = width - margin;
                params.height = getHeight() - margin;
                tv.setLayoutParams(params);
            }
        }
    }

}
