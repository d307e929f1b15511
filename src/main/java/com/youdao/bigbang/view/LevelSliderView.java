/*
 * Shows the lesson levels as a row of card views that the user swipes through horizontally, one
 * card centred at a time with the edges of its neighbours visible. notifyDataChanged installs the
 * lesson list and the matching cards, wraps each card as a child, and scrolls to the chosen card.
 * Touch handling then drags and snaps between cards through one Scroller; each snap calls
 * showBannerView, which swaps the theme images and reports the page. A tap on an unlocked card
 * either starts a level data download, whose progress comes back as messages to mUIHandler, or
 * scrolls the row upward, after which computeScroll tells the LevelListener that the animation
 * finished. A listener must be set before a tap can reach that path, because it is called without
 * a null check.
 */
package com.youdao.bigbang.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonId;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.LevelListener;
import com.youdao.bigbang.statistics.Stats;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.Toaster;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Card i is child i and is also entry i of both views and mLessonList, so the three lists must
 * stay the same length and in the same order.
 */
public class LevelSliderView extends ViewGroup implements View.OnClickListener {

    /**
     * Message code handled by mUIHandler alongside the DOWN_ and COMPRESS_ codes below.
     */
    public static final int DOWN_FAILED = -1;
    // 滑屏的速度
    public static int SNAP_VELOCITY = 600;
    // 滑屏的边界值
    private static int SCREEN_SPAN = 80;
    /**
     * Rest means no drag is in progress, so a touch may still reach a card's click listener.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    // 滑屏的当前位置
    private int screenCur = -1;
    // 上次触发的位置，根据此值来计算移动距离
    private float mLastionMotionX = 0, mLastMotionY = 0;
    private int firstPosition;
    /**
     * Screen width less SCREEN_SPAN on each side; it is both the width of each card and the scroll
     * step between cards. For example, if dip2px gives 120 on a 1080 px screen, this is 840.
     */
    private int mSubViewWidth = 0;
    private int mScreenWidth = 0;
    private Scroller mScroller;
    /**
     * Used as the bottom edge of every child in onLayout.
     */
    private int mScreenHeight = 0;
    private ViewPager.OnPageChangeListener mPageChangeListener = null;
    private LevelListener mLevelListener = null;
    /**
     * Indexed by the same position tag that notifyDataChanged puts on each card.
     */
    private List<LessonItemInfo> mLessonList = null;
    private int mTouchSlop;
    /**
     * Obtained on the first touch event and recycled on ACTION_UP.
     */
    private VelocityTracker mVelocityTracker;
    private Animation mZoomOutAnim = null;
    /**
     * Set by gotoSelectMission and cleared in computeScroll once the Scroller stops, so
     * onLevelAnimationFinish fires once for each selection.
     */
    private boolean selectLevel = false;
    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Card views in slide order; each is wrapped in a LinearLayout, which becomes this group's
     * child.
     */
    private List<View> views = new ArrayList<View>();
    private Context mContext;
    /**
     * Id of the last unlocked level that was tapped; it is handed to onLevelAnimationFinish.
     */
    private String levelId = null;
    /**
     * While true, both touch methods consume every event, so there is no swiping and no tap
     * reaches a card.
     */
    private boolean isLocked = false;
    /**
     * Progress bar of the card whose data is loading. It is kept between messages so that later
     * messages can update it.
     */
    private ProgressBar mCurProgressBar = null;
    /**
     * Stops a second download from starting while one is running. It is set only after the request
     * is issued and is cleared by COMPRESS_END, COMPRESS_ERR or DOWN_FAILED.
     */
    private boolean isDownloadLevelData = false;
    public static final int DOWN_BEGIN = 0;
    public static final int DOWN_PROGRESS = 1;
    public static final int DOWN_END = 2;
    public static final int DOWN_PAUSE = 3;
    public static final int COMPRESS_BEGIN = 4;
    public static final int COMPRESS_END = 5;
    public static final int COMPRESS_ERR = 6;
    /**
     * Passed to BigBangHttpAsyncClient as the receiver of download messages; arg1 is read as the
     * card index, and arg2 as the progress value or the update tag.
     */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_BEGIN:
                    if (views == null) {
                        break;
                    }
                    // Bounds check, so a message naming a card that is no longer shown changes
                    // nothing.
                    if (views.size() > msg.arg1) {
                        mCurProgressBar = (ProgressBar) views.get(msg.arg1).findViewById(R.id.level_progress_bar);
                        mCurProgressBar.setVisibility(View.VISIBLE);

                        ImageView mask = (ImageView) views.get(msg.arg1).findViewById(R.id.level_theme_icon_mask);
                        mask.setVisibility(View.VISIBLE);
                    }
                    break;
                case DOWN_PROGRESS:
                    // Reuses the bar held since DOWN_BEGIN and looks one up only when none is held
                    // yet.
                    if (mCurProgressBar == null && views != null && views.size() > msg.arg1) {
                        mCurProgressBar = (ProgressBar) views.get(msg.arg1)
                                .findViewById(R.id.level_progress_bar);
                        mCurProgressBar.setVisibility(View.VISIBLE);
                    }
                    mCurProgressBar.setProgress(msg.arg2);
                    break;
                // Once unpacking ends, the bar is filled and hidden and the card's mask is
                // removed.
                case COMPRESS_END:
                    mCurProgressBar.setProgress(100);
                    mCurProgressBar.setVisibility(View.GONE);
                    LessonCenter lc = new LessonCenter();
                    // arg2 is stored as the update tag of the level at arg1 once unpacking ends.
                    lc.setLevelDataUpdateTag(mContext, mLessonList.get(msg.arg1).getId(), msg.arg2);
                    if (views != null && views.size() > msg.arg1) {
                        ImageView mask = (ImageView) views.get(msg.arg1).findViewById(R.id.level_theme_icon_mask);
                        mask.setVisibility(View.GONE);
                    }
                    if (isDownloadLevelData) {
                        isDownloadLevelData = false;
                    }
                    break;
                case COMPRESS_ERR:
                    mCurProgressBar.setVisibility(View.GONE);
                    isDownloadLevelData = false;
                    break;
                case DOWN_FAILED:
                    // A failure before DOWN_BEGIN has no progress bar yet.
                    if (mCurProgressBar != null) {
                        mCurProgressBar.setVisibility(View.GONE);
                    }
                    if (views != null && views.size() > msg.arg1) {
                        ImageView mask = (ImageView) views.get(msg.arg1).findViewById(R.id.level_theme_icon_mask);
                        mask.setVisibility(View.GONE);
                    }
                    // The level still needs its data, so another click may start the download again.
                    isDownloadLevelData = false;
                    break;
                // DOWN_END, DOWN_PAUSE and COMPRESS_BEGIN have no case here, so they change
                // nothing on screen.
                default:
                    break;
            }
        }
    };

    public LevelSliderView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public LevelSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public LevelSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);
    }

    /**
     * The context is cast to Activity to read the display size, so this view must be created from
     * an Activity. SCREEN_SPAN is static, so each new instance resets it for all of them.
     */
    private void initView(Context context) {
        SCREEN_SPAN = DisplayUtils.dip2px(context, 40);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // One SCREEN_SPAN of margin is left on each side, so a sliver of each neighbouring card
        // shows.
        mSubViewWidth = dm.widthPixels - SCREEN_SPAN * 2;
        mScroller = new Scroller(mContext);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Sets each card's lock, pass and banner state before wrapping it, and adds the wrappers in
     * list order, so child index matches card index.
     */
    private void generateSlideView() {
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            initSubView(view, i);
            LinearLayout layout = new LinearLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            params.setMargins(0, 50, 0, 0);
            layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            layout.setLayoutParams(params);
            layout.addView(view);
            addView(layout);
        }
    }

    /**
     * Locked levels show a lock and an empty title. An unlocked level shows the pass badge when
     * the next level is unlocked, or, for the last level, when LessonCenter reports it passed.
     * Every banner starts hidden until showBannerView reveals the current one.
     */
    private void initSubView(View view, int pos) {
        if (mLessonList == null) {
            return;
        }
        RelativeLayout mBannerLayout = (RelativeLayout) view.findViewById(R.id.specific_level_banner);
        TextView title = (TextView) view.findViewById(R.id.level_title_view);
        ImageView lockView = (ImageView) view.findViewById(R.id.level_lock_view);
        LinearLayout passView = (LinearLayout) view.findViewById(R.id.level_pass_view);

        if (mLessonList.get(pos).isLocked()) {
            title.setText("");
            lockView.setVisibility(View.VISIBLE);
            passView.setVisibility(View.GONE);
        } else {
            title.setText(mLessonList.get(pos).getTitleChs());
            if (pos == mLessonList.size() - 1) {
                LessonCenter lc = new LessonCenter();
                if (lc.isLevelPassed(mContext, mLessonList.get(pos).getId())) {
                    lockView.setVisibility(View.GONE);
                    passView.setVisibility(View.VISIBLE);
                } else {
                    lockView.setVisibility(View.GONE);
                    passView.setVisibility(View.GONE);
                }
            } else if (pos < (mLessonList.size() - 1)) {
                if (mLessonList.get(pos + 1).isLocked()) {
                    lockView.setVisibility(View.GONE);
                    passView.setVisibility(View.GONE);
                } else {
                    lockView.setVisibility(View.GONE);
                    passView.setVisibility(View.VISIBLE);
                }
            }
        }
        mBannerLayout.setVisibility(View.GONE);

    }

    /**
     * Only the current card and its two neighbours get images, and all others are cleared, so at
     * most three theme pictures are set at once. Neighbours get the drawable named "anim1_" plus
     * their one-based number plus "_1"; the current card uses the resource id stored in its icon's
     * tag_level_theme_anim tag.
     */
    private void showBannerView(int pos) {
        Logger.d(mContext, "showBannerView: pos "+pos);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            RelativeLayout banner = (RelativeLayout) view.findViewById(R.id.specific_level_banner);
            ImageView animView = (ImageView) view.findViewById(R.id.level_theme_icon);
            // Example: for pos 2, card 1 gets anim1_2_1, card 3 gets anim1_4_1, card 2 gets its
            // tagged resource, and every other card is cleared.
            if (i == (pos - 1)) {
                int id = mContext.getResources().getIdentifier(
                        "anim1_" + (i + 1) + "_1", "drawable",
                        mContext.getPackageName());
                animView.setImageResource(id);
            } else if (pos == i && i < 6) {
                int resId = (Integer)animView.getTag(R.id.tag_level_theme_anim);
                animView.setImageResource(resId);
            } else if (i == (pos + 1)) {
                int id = mContext.getResources().getIdentifier(
                        "anim1_" + (i + 1) + "_1", "drawable",
                        mContext.getPackageName());
                animView.setImageResource(id);
            } else {
                animView.setImageBitmap(null);
            }
            if (pos == i) {
                banner.setVisibility(View.VISIBLE);
            } else {
                banner.setVisibility(View.GONE);
            }
        }

        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(pos);
        }
    }

    /**
     * Tags each card and its theme icon with its index, which onClick reads back, and makes this
     * view the icon's click listener. With an empty list it returns before rebuilding the
     * children.
     */
    public void notifyDataChanged(List<LessonItemInfo> lessonList, List<View> views, int position) {
        this.views.clear();
        int pos = 0;
        for (View view : views) {
            view.setTag(R.id.tag_level_pos, pos);
            ImageView animView = (ImageView) view.findViewById(R.id.level_theme_icon);
            animView.setTag(R.id.tag_level_pos, pos);
            animView.setOnClickListener(this);
            pos++;
        }
        this.views.addAll(views);

        mZoomOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.level_banner_zoomout);
        mLessonList = lessonList;
        firstPosition = position;
        int count = views.size();
        if (count == 0) {
            return;
        }
        removeAllViews();
        generateSlideView();
        startMove(position);

    }

    /**
     * Reports the given level to the listener right away, so the listener must not be null.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener, int level) {
        mPageChangeListener = listener;
        mPageChangeListener.onPageSelected(level);
    }

    /**
     * Must be called before a tap can reach gotoSelectMission, because both it and computeScroll
     * call this listener without a null check.
     */
    public void setLevelListener(LevelListener listener) {
        mLevelListener = listener;
    }

    public void lockView() {
        isLocked = true;
    }

    public void unlockView() {
        isLocked = false;
    }

    /**
     * Called while the view draws. It moves the scroll position one Scroller step per frame and
     * redraws until the animation ends, and only then reports a finished selection.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else {
            if (selectLevel) {
                selectLevel = false;
                mLevelListener.onLevelAnimationFinish(levelId);
                Logger.d(LevelSliderView.this, "computeScroll selectLevel animation finish");
            }
        }
    }

    /**
     * 滑动到指定位置
     * 
     * @param index
     */
    protected void startMove(int index) {
        // The scroll starts one card to the left and moves one card width over 3000 ms, ending at
        // index times the card width. With an 840 px card, index 2 slides from 840 to 1680, and
        // index 0 starts at -840.
        Logger.d(mContext, "startMove index:" + index);
        screenCur = index;
        mScroller.startScroll((index - 1) * mSubViewWidth, 0, mSubViewWidth, 0, 3000);
        invalidate();
        showBannerView(screenCur);
    }

    /**
     * Only the upper end is clamped to the last child. The duration is 2 ms per pixel, so a 420 px
     * move takes 840 ms.
     */
    protected void snap2Next(int screenItem) {
        screenCur = screenItem;
        if (screenCur > getChildCount() - 1) {
            screenCur = getChildCount() - 1;
        }
        int dx = (screenCur) * mSubViewWidth - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
        invalidate();
        showBannerView(screenCur);
    }

    /**
     * Rounds to the nearest card: with scrollX 1300 and an 840 px card, (1300 + 420) / 840 = 2.
     */
    private void snapToDestination() {
        int destScreen = (getScrollX() + mSubViewWidth / 2) / mSubViewWidth;
        snap2Next(destScreen);
    }

    /**
     * Intercepts the gesture from the children once it becomes a horizontal drag, so a tap still
     * reaches a card while a swipe moves the row.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isLocked) {
            return true;
        }
        final int action = ev.getAction();
        // Once a drag has begun, further moves are taken without checking the slop again.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // 按下时记录初始位置，并根据scroller是否已经停止来判断是静止还是滚动
            mLastionMotionX = x;
            mLastMotionY = y;
            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mTouchState = TOUCH_STATE_REST;
            break;
        // Only horizontal travel past the touch slop starts a drag; vertical movement never does.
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
     * Always returns true so the gesture keeps coming here. When the drag is intercepted
     * mid-gesture, this method sees no ACTION_DOWN and works from the x that onInterceptTouchEvent
     * stored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLocked) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        final float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mScroller != null) {
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
            }
            mLastionMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            // A finger moving left by 30 px gives +30, which scrolls the row right so it follows
            // the finger.
            int detaX = (int) (mLastionMotionX - x);
            scrollBy(detaX, 0);
            mLastionMotionX = x;
            break;
        case MotionEvent.ACTION_CANCEL:
            mTouchState = TOUCH_STATE_REST;
            break;
        case MotionEvent.ACTION_UP:
            final VelocityTracker velocityTracker = mVelocityTracker;
            velocityTracker.computeCurrentVelocity(1000);
            // Velocity is in pixels per second, and a positive value means the finger moved right,
            // toward the previous card. At 900 with screenCur 3, the row snaps to card 2; slower
            // releases snap to the nearest card.
            int velocityX = (int) velocityTracker.getXVelocity();
            if (velocityX > SNAP_VELOCITY && screenCur > 0) {
                snap2Next(screenCur - 1);
            } else if (velocityX < -SNAP_VELOCITY && screenCur < (getChildCount() - 1)) {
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
        }
        return true;
    }

    /**
     * Takes the sizes from the parent's specs as its own, and measures every child against those
     * same full specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = (View) getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec); // measure建议子视图对象宽和高
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Places child i from SCREEN_SPAN + i * mSubViewWidth, one card wide and mScreenHeight tall,
     * ignoring the given bounds. With a 120 px span and 840 px cards, child 1 spans 960 to 1800,
     * so a scrollX of 840 shows it 120 px from the left edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = getChildCount();
        int widthSpan = SCREEN_SPAN;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            view.layout(widthSpan, 0, widthSpan + mSubViewWidth, mScreenHeight);
            widthSpan += mSubViewWidth;
        }
    }

    /**
     * Handles taps on a card's theme icon. A click statistic is recorded for every tap, locked
     * levels included.
     */
    @Override
    public void onClick(View v) {

        int pos = (Integer) v.getTag(R.id.tag_level_pos);
        if (mLessonList.get(pos).isLocked()) {
            Toaster.toast(mContext, "抱歉，该Level未解锁");
        } else {
            levelId = mLessonList.get(pos).getId();
            Logger.d(LevelSliderView.this, "levelId: " + levelId);
            LessonCenter lc = new LessonCenter();
            // Data that is still needed is downloaded only over Wi-Fi and only when no other
            // download is running. The level field is the lesson and the level from LessonId
            // joined by "-".
            if (lc.isNeedDownloadLevelData(mContext, levelId)) {
                if (NetWorkUtils.isConnectWifi(mContext)) {
                    if (isDownloadLevelData) {
                        return;
                    }
                    LessonId idInfo = new LessonId();
                    idInfo.parse(levelId);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("uid", User.getInstance().getUserid());
                        json.put("level", idInfo.getLesson() + "-" + idInfo.getLevel());
                        json.put("pos", pos);
                        BigBangHttpAsyncClient.getInstance().request(
                                new HttpRequestParam(mContext, HttpMethodId.GET_LEVEL_DATA, json, false, null),
                                mUIHandler);
                        isDownloadLevelData = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toaster.toast(mContext, "请连接WiFi下载本Level数据");
                }
            } else {
                RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.specific_level_banner);
                gotoSelectMission();
            }
        }
        Stats.doEventStatistics(Stats.StatsType.click, "levelSelect");
    }

    /**
     * Tells the listener a level was chosen, then scrolls the row up by the first card's theme
     * icon height less 10 dp, or by 285 dp when there are no cards, over 1000 ms. Before layout
     * the icon height is 0, which makes the distance negative.
     */
    private void gotoSelectMission() {
        mLevelListener.onLevelSelected();
        int rangeY = DisplayUtils.dip2px(mContext, 285);
        if (views.size() > 0) {
            ImageView theme = (ImageView)views.get(0).findViewById(R.id.level_theme_icon);
            rangeY = theme.getHeight() - DisplayUtils.dip2px(mContext, 10);
        }
        mScroller.startScroll(getScrollX(), 0, 0, rangeY, 1000);
        selectLevel = true;
    }

}
