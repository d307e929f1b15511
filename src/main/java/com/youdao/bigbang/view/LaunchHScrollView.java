/*
 * A horizontal pager that lays its child pages side by side, each one screen wide, and moves
 * between them by scrolling its own content. A caller passes page views to notifyDataChanged,
 * which rebuilds the children and binds the images of the first three pages into fields;
 * setOnPageChangeListener registers the listener that startMove and snap2Next tell which page is
 * selected. onInterceptTouchEvent claims a gesture once it moves past the touch slop, onTouchEvent
 * drags the content and on release picks a page for snap2Next, whose Scroller computeScroll steps
 * frame by frame. execAnimation maps a scroll offset to a page and a fraction that scale, show or
 * spin those images.
 */
package com.youdao.bigbang.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.youdao.bigbang.R;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The context must be an Activity and every child a LinearLayout; both are cast without a check.
 */
public class LaunchHScrollView extends ViewGroup implements View.OnClickListener {
    /**
     * mTouchState is REST until a drag passes the slop or a touch lands during an unfinished
     * scroll; while SCROLLING, every move is intercepted.
     */
    private final static int  TOUCH_STATE_REST = 0;
    private final static int TOUCH_STATE_SCROLLING = 1;
    /**
     * In pixels per second, since onTouchEvent computes velocity with units of 1000; a release
     * faster than this flips one page however short the drag was.
     */
    private final static int SNAP_VELOCITY = 600;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;

    //普通下面的图片的绝对宽和高
    private int mBoardHeight;
    private int mBoardWidth;
    private int mPandaHeight;
    private int mPandaWidth;
    private int mSurroundIconsHeight;
    private int mSurroundIconsWidth;

    private int mTouchState = TOUCH_STATE_REST;

    /**
     * Minimum horizontal travel in pixels before a move counts as a drag instead of a tap.
     */
    private int mTouchSlop;
    /**
     * Private copy of the caller's list; its size also bounds the drag range in onTouchEvent.
     */
    private List<View> views = new ArrayList<View>();
    private ViewPager.OnPageChangeListener mPageChangeListener = null;
    /**
     * Index of the current page; fling decisions step one page from here.
     */
    private int screenCur = 0;
    /**
     * Display width read once from the Activity; every page is laid out exactly this wide,
     * whatever the view's own width.
     */
    private  int mScreenWidth = 0;
    /**
     * X of the last touch point that was applied; each drag delta is measured from it.
     */
    private float mLastionMotionX = 0;

    //第一页图片
    private ImageView mPageOneBoardView = null;
    private ImageView mPageOnePandaView = null;
    private ImageView mPageOneMobileView = null;
    //第二页图片
    private ImageView mPageTwoMobileView = null;
    private ImageView mPageTwoAppIconView = null;
    private ImageView mPageTwoSurroundIconView = null;
    //第三页图片
    private ImageView mPageThreeAppIconView = null;
    private ImageView mPageThreeRingView = null;
    private ImageView mPageThreeStar1View = null;
    private ImageView mPageThreeStar2View = null;
    private ImageView mPageThreeStar3View = null;
    private ImageView mPageThreeStar4View = null;

    private Context mContext;
    public LaunchHScrollView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }


    public LaunchHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }


    public LaunchHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);

    }

    private void initView(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;

        mScroller = new Scroller(mContext);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        Logger.d(mContext,"initView mScreenWidth: " + mScreenWidth);

        //普通屏幕上面相关图片的宽和高
        mBoardWidth = DisplayUtils.dip2px(mContext, 272);
        mBoardHeight = DisplayUtils.dip2px(mContext, 205);
        mPandaWidth = DisplayUtils.dip2px(mContext, 195);
        mPandaHeight = DisplayUtils.dip2px(mContext, 265);
        mSurroundIconsWidth = DisplayUtils.dip2px(mContext,350);
        mSurroundIconsHeight = DisplayUtils.dip2px(mContext,750);
    }

    /**
     *  滚动的view 
     */
    private void generateSlideView() {
        // Each page is bound before it is attached, and list order becomes left-to-right order in
        // onLayout.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            initSubView(view,i);
            addView(view);
        }
    }

    /**
     * Only positions 0, 1 and 2 bind image fields; later pages are added without binding, and
     * fields of a missing page keep their earlier value or null.
     */
    private void initSubView(View view,int pos) {
        if (pos==0) {
            mPageOneBoardView = (ImageView) view.findViewById(R.id.guide_page1_board_view);
            mPageOnePandaView = (ImageView) view.findViewById(R.id.guide_page1_panda_view);
            mPageOneMobileView = (ImageView) view.findViewById(R.id.guide_page1_mobile_view);
        } else if (pos==1) {
            mPageTwoMobileView = (ImageView) view.findViewById(R.id.guide_page2_mobile_view);
            mPageTwoAppIconView = (ImageView) view.findViewById(R.id.guide_page2_app_icon_view);
            mPageTwoSurroundIconView = (ImageView) view.findViewById(R.id.guide_page2_surround_icons_view);
        } else if (pos==2) {
            mPageThreeAppIconView = (ImageView) view.findViewById(R.id.guide_page3_app_icon_view);
            mPageThreeRingView = (ImageView) view.findViewById(R.id.guide_page3_dot_ring_view);
            mPageThreeStar1View = (ImageView) view.findViewById(R.id.guide_page3_star1);
            mPageThreeStar2View = (ImageView) view.findViewById(R.id.guide_page3_star2);
            mPageThreeStar3View = (ImageView) view.findViewById(R.id.guide_page3_star3);
            mPageThreeStar4View = (ImageView) view.findViewById(R.id.guide_page3_star4);
        }
    }

    /**
     * With an empty list the stored list is cleared but the old children stay and no page is
     * selected. Otherwise children are rebuilt and startMove selects position, which notifies the
     * listener without changing the scroll offset.
     */
    public void notifyDataChanged(List<View> views,int position) {
        this.views.clear();
        this.views.addAll(views);
        int count = views.size();
        if (count != 0) {
            removeAllViews();
            generateSlideView();
            startMove(position);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener,int initPage) {
        this.mPageChangeListener = listener;
        // The listener is told about initPage at once; a null listener throws NullPointerException
        // here.
        mPageChangeListener.onPageSelected(initPage);
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; as long as the Scroller runs, each pass jumps to
        // its current point and posts another redraw, so the motion keeps going frame by frame
        // until computeScrollOffset returns false.
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /*
     * 根据当前的scrollX的值来设置页面中的图片
     */
    private void execAnimation(int scrollX) {
        // For width 1080 and scrollX 1620, page is 1 and progress is 540/1080 = 0.5, halfway from
        // page 1 to page 2.
        int page    = scrollX / mScreenWidth;
        float  progress = (scrollX % mScreenWidth) / (float) mScreenWidth;
        Logger.d(this,"execAnimation scrollX: " +scrollX  + " page: " + page + " progress: " + progress );
        if ( page == 0) {
            //判断正式动画从第一到第二滑动时
            if (mPageOneBoardView != null) {
                ViewGroup.LayoutParams params =  mPageOneBoardView.getLayoutParams();
                // Size falls linearly with progress: at progress 0.25 the 272dp-wide board is
                // drawn 204dp wide, nearing zero as page 1 arrives.
                params.width = (int)(mBoardWidth * ( 1- progress));
                params.height = (int)(mBoardHeight * ( 1- progress));
                mPageOneBoardView.setLayoutParams(params);
            }
            if (mPageOnePandaView !=null) {
                ViewGroup.LayoutParams params =  mPageOnePandaView.getLayoutParams();
                params.width = (int)(mPandaWidth * ( 1- progress));
                params.height = (int)(mPandaHeight * (1- progress));
                mPageOnePandaView.setLayoutParams(params);
            }
            if (mPageTwoSurroundIconView != null) {
            }
        } else if ( page == 1) {
            //判断正式动画从第二到第三滑动时
            if (mPageTwoSurroundIconView != null) {
            }
            // Leaving page 2 hides its stars and ring and stops the ring's spin, so they reappear
            // and restart when page 2 is reached again.
            mPageThreeStar1View.setVisibility(View.GONE);
            mPageThreeStar2View.setVisibility(View.GONE);
            mPageThreeStar3View.setVisibility(View.GONE);
            mPageThreeStar4View.setVisibility(View.GONE);
            mPageThreeRingView.clearAnimation();
            mPageThreeRingView.setVisibility(View.GONE);
        } else if (page == 2) {
            //判断正式动画从第三页
            if (mPageThreeRingView != null) {
                mPageThreeStar1View.setVisibility(View.VISIBLE);
                mPageThreeStar2View.setVisibility(View.VISIBLE);
                mPageThreeStar3View.setVisibility(View.VISIBLE);
                mPageThreeStar4View.setVisibility(View.VISIBLE);
                mPageThreeRingView.setVisibility(View.VISIBLE);
                // startAnimation replaces any animation already on the ring, so repeated calls on
                // page 2 restart the turn.
                rotateAnimation(mPageThreeRingView);
            }
        }
    }
    /**
     *
     * 旋转动画动画
     *
     */

    public void rotateAnimation(View view) {

        // Pivot at half the view's own width and height spins the view about its centre; linear
        // timing gives a steady 20-second turn repeated until clearAnimation.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(20000);// 设置动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
        view.startAnimation(rotateAnimation);
    }

    /**
     * Sets the page and notifies without animating; the scroll offset is left as it is.
     */
    protected void startMove(int index) {
        Logger.d(this,"startMove index:" + index);
        screenCur = index;
        invalidate();
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(index);
        }
    }

    protected void snap2Next(int index) {
        screenCur = index;
        // Only the upper end is clamped, to the last child.
        if (screenCur > getChildCount() - 1) {
            screenCur = getChildCount() - 1;
        }
        int dx = screenCur * mScreenWidth - getScrollX();
        // Duration is 2 ms per pixel: from scrollX 1300 to page 1 at width 1080, dx is -220 and
        // the snap takes 440 ms.
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
        invalidate();
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(index);
        }
    }

    private void snapToDestination() {
        final int scrollX = getScrollX();
        final int sWidth = mScreenWidth / 2;
        // Adding half a width rounds to the nearest page: at width 1080, scrollX 1500 gives
        // 2040/1080 = page 1, while scrollX 1700 gives 2240/1080 = page 2.
        int destScreen = (sWidth + scrollX) / mScreenWidth;
        snap2Next(destScreen);
    }

    /**
     * onInterceptTouchEvent will be called by android system
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once dragging, moves skip the checks below and go straight to onTouchEvent.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }
        final float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastionMotionX = x;
                // 第一次进入没有进入滚动的状态
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(mLastionMotionX - x);
                if (xDiff > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        // True hands the rest of the gesture to onTouchEvent.
        return mTouchState != TOUCH_STATE_REST;// onTouch will be called
    }

    /**
     * onTouchEvent will be called by android when onInterceptTouchEvent return
     * true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker lives for one gesture and is recycled on ACTION_UP.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.addMovement(event);
        }
        final float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running snap lets the finger take over from the current offset.
                if (mScroller != null) {
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                }
                mLastionMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls toward later pages; the move
                // is applied only while the current offset lies between 0 and the last page's
                // start.
                final int detaX = (int) (mLastionMotionX - x);
                //如果图片滑到头了，则不滑动
                if (getScrollX() >= 0 &&
                        getScrollX() <= mScreenWidth * (views.size()-1)) {
                    scrollBy(detaX, 0);
                    mLastionMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is in pixels per second; positive means the finger moved right.
                velocityTracker.computeCurrentVelocity(1000);//computeCurrentVelocity单位是ms
                int velocityX = (int) velocityTracker.getXVelocity();
                // A rightward fling of 800 px/s on page 1 goes to page 0; on the first or last
                // page, or below 600 px/s, the nearest page is chosen instead.
                if (velocityX > SNAP_VELOCITY && screenCur > 0) {
                    snap2Next(screenCur - 1);
                } else if (velocityX < -SNAP_VELOCITY && screenCur < getChildCount() - 1) {
                    snap2Next(screenCur + 1);
                } else {
                    snapToDestination();
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel resets the state but does not snap, leaving the pages where they stopped.
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        // Consuming every event keeps the moves and release of the gesture coming here.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The parent's spec sizes are taken as they are; each child is measured with the same
        // specs, and its width is then forced to one screen in onLayout.
        final int width     = MeasureSpec.getSize(widthMeasureSpec);
        final int height   = MeasureSpec.getSize(heightMeasureSpec);
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.d(mContext,"onLayout mScreenWidth: " + mScreenWidth);
        int childLeft = 0;
        final int count = getChildCount();
        for ( int i = 0; i < count; i ++) {
            final LinearLayout childView = (LinearLayout) getChildAt(i);
            LayoutParams params = childView.getLayoutParams();
            // Params are forced to one screen width and the view's height on every layout pass.
            params.width = mScreenWidth;
            params.height = getHeight();
            childView.setLayoutParams(params);
            // Child i spans i*w to (i+1)*w: at w 1080 the third page covers 2160 to 3240 and fills
            // the view when scrollX is 2160.
            childView.layout(childLeft, 0, childLeft + mScreenWidth, getHeight());
            childLeft+=mScreenWidth;
        }
    }

    @Override
    public void onClick(View v) {
    }
}
