/*
 * Shows a list of level banner views in a ViewPager and fills each banner's title from the lesson
 * at the same index. Tapping a banner opens mission selection for that lesson. The constructor
 * tags each view with its index and registers this adapter as its click listener, and onClick
 * reads that tag back to find the lesson. Banners beyond the end of the lesson list show a locked
 * title and only show a toast when tapped. Calling enable(false) stops all click handling.
 */
package com.youdao.bigbang.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.MissionSelectActivity;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.Toaster;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private static final String TAG = "ViewPagerAdapter";

    /**
     * 装载ViewPager组件的视图的集合
     */
    private List<View> views;

    private Activity activity;

    /**
     * 自己的引用
     */
    private ViewPagerAdapter adapter = null;

    private ImageButton mStartButton = null;

    private TextView mProgressText = null;
    private TextView mProgressHintText = null;
    private ProgressBar mProgressBar = null;

    private boolean mFirstTime = false;

    private boolean mCopyFileNow = false;
    private boolean mInitNow = false;

    //Animations
    private Animation mZoomOutAnim = null;

    private boolean mEnableClick = true;

    private List<LessonItemInfo> mLessonList = null;

    /**
     * 构造方法
     *
     * @param views 装载ViewPager组件的视图的集合
     */
    public ViewPagerAdapter(List<View> views, Activity activity, List<LessonItemInfo> lessons) {
        super();
        this.views = views;
        this.activity = activity;
        this.adapter = this;
        mLessonList = lessons;
        // 为所有的view组件添加监听
        int pos = 0;

        for (View view : views) {
            // The tag is the view's index in the views list, and onClick casts it back to Integer
            // to pick the lesson, so the list order must match the lesson order.
            view.setTag(pos);
            view.setOnClickListener(this);
            pos++;
        }

        // Loaded once and reused for every banner click.
        mZoomOutAnim = AnimationUtils.loadAnimation(activity, R.anim.level_banner_zoomout);
    }

    /**
     * When false, onClick ignores every tap, including taps on locked banners.
     */
    public void enable(boolean enable) {
        mEnableClick = enable;
    }

    /**
     * 移除<b>position</b>位置的View组件
     *
     * @param container ViewPager组件
     * @param position 要移除的View组件的位置索引
     * @param object 要移除的View组件
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public void finishUpdate(View container) {

    }

    /**
     * 获取view组件的总数
     */
    @Override
    public int getCount() {
        // A null view list counts as zero pages.
        if (views != null) {
            return views.size();
        }
        return 0;
    }

    /**
     * 初始化指定位置的View组件
     *
     * @param pos 要初始化的View组件的位置索引
     */
    @Override
    public Object instantiateItem(View viewPager, int pos) {
        View view = views.get(pos);
        if (mLessonList != null) {
            TextView titleView = (TextView)view.findViewById(R.id.level_title_view);
            // Views and lessons are matched by index; with 5 views and 3 lessons, positions 3 and
            // 4 get the locked title.
            if (pos < mLessonList.size()) {
                Logger.d(activity, "pos: " + pos + "  level title: " + mLessonList.get(pos).getTitleChs());
                titleView.setText(mLessonList.get(pos).getTitleChs());
            } else {
                titleView.setText("该Level未解锁");
            }
        }
        ((ViewPager) viewPager).addView(view, 0);
        if (pos == views.size() - 1) {

        }
        // The view itself is returned as the page key, which isViewFromObject compares by
        // identity.
        return views.get(pos);
    }

    private void gotoSelectMission(String mLevelId) {
        Intent intent = new Intent(activity, MissionSelectActivity.class);
        // The lesson id is passed to the next activity under the "level_id" extra key.
        intent.putExtra("level_id", mLevelId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_show, R.anim.activity_slide_up);
    }

    /**
     * 判断View组件是否来自Object对象
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void onClick(View v) {
        if (mEnableClick) {
            Logger.d(this, "tag: " + v.getTag());
            // The tag is zero-based and level is one-based: tag 2 gives level 3, which opens only
            // if at least 3 lessons exist, and then reads lesson index 2.
            int level = (Integer)v.getTag() + 1;
            if (mLessonList == null || level > mLessonList.size()) {
                Toaster.toast(activity, "抱歉，该Level未解锁");
            } else {
                RelativeLayout banner = (RelativeLayout)v.findViewById(R.id.specific_level_banner);
                // The activity is started right after the animation begins, without waiting for it
                // to end.
                banner.startAnimation(mZoomOutAnim);
                String id = mLessonList.get(level - 1).getId();
                gotoSelectMission(id);
            }
        }
    }
}
