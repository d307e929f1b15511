/*
 * Runs the settings screen. Each preference row is bound to a setting looked up by a string key in
 * PreferenceSetting, and every click is first recorded with both Stats and UMGameAgent before
 * being routed by view id to another activity, a check-update request, a share or the logout flow.
 * Logout takes two steps: the logout row builds a confirmation overlay that is added straight onto
 * the window's decor view. Its two buttons come back through the same onClick. The askWindow field
 * is the state shared by popQuitAskWindow, hideQuitAskWindow and onKeyDown. getRecShareIntent and
 * prepareActivity build a chooser of text-share targets with a few chosen apps ordered first.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.data.AppData;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.db.DataBaseHelper;
import com.youdao.bigbang.env.PreferenceSetting;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.ShareSDKManager;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.util.ViewUtils;
import com.youdao.bigbang.widget.pref.CheckboxPreferenceView;
import com.youdao.bigbang.widget.pref.SimplePreferenceView;
import com.youdao.bigbang.widget.pref.WithIconPreferenceView;
import com.youdao.logstats.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so a single switch in onClick dispatches the rows, both
 * back controls and the overlay's buttons, all by view id.
 */
public class SettingActivity extends AnalyticsBaseActivity implements OnClickListener {
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity; the
     * check-update request is handed this handler for its reply.
     */
    final private Handler mHandler = new Handler();
    private TextView mBackText = null;

    private SimplePreferenceView user_logout;
    private SimplePreferenceView offline_data_download;// 离线数据下载
    private SimplePreferenceView clear_cache_data; // 清除缓存数据
    private CheckboxPreferenceView push_recommend_info; // 消息推送设置
    private SimplePreferenceView satisfy_investigation; // 满意度调查
    private SimplePreferenceView suggest_feedback;// 建议反馈
    private SimplePreferenceView dict_trans_forum;// 字典翻译论坛
    private SimplePreferenceView app_help;// 应用帮助
    private SimplePreferenceView recommend_friend;// 推荐给朋友
    private WithIconPreferenceView check_update;// 检查更新
    private SimplePreferenceView about_me;
    private SimplePreferenceView marketGradeView;
    private SimplePreferenceView test_offline_engine;

    /**
     * Stays null until the logout row is first clicked. Hiding removes it from the window but
     * keeps the reference, so onKeyDown checks isShown rather than null to know whether it is on
     * screen.
     */
    private RelativeLayout askWindow = null;
    private Activity mContext = null;
    private PreferenceSetting ps = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 配置Activity布局
        setContentView(R.layout.activity_setting);
        mContext = this;
        ps = PreferenceSetting.getInstance();

        // 用户登出
        user_logout = (SimplePreferenceView)findViewById(R.id.user_logout_setting);
        // Every row gets its setting from the shared PreferenceSetting by key; a key that does not
        // match a stored setting gives the row whatever getSetting returns for it.
        user_logout.setSetting(ps.getSetting("user_logout"));
        user_logout.setOnClickListener(this);

        // 离线数据下载
        offline_data_download = (SimplePreferenceView)findViewById(R.id.offline_trans_data_download_setting);
        offline_data_download.setSetting(ps.getSetting("offline_data_download"));
        offline_data_download.setOnClickListener(this);
        // hide this view
        offline_data_download.setVisibility(View.GONE);

        // 清除缓存数据
        clear_cache_data = (SimplePreferenceView)findViewById(R.id.clear_cache_data);
        clear_cache_data.setSetting(ps.getSetting("clear_cache_data"));
        clear_cache_data.setOnClickListener(this);

        // 是否接收推荐应用
        push_recommend_info = (CheckboxPreferenceView)findViewById(R.id.push_recommend_app);
        // No click listener is set here and onClick has no case for this id, so this activity does
        // nothing when the row is tapped.
        push_recommend_info.setSetting(ps.getSetting("push_recommendation"));

        // 满意度调查
        satisfy_investigation = (SimplePreferenceView)findViewById(R.id.satisfy_investigation);
        satisfy_investigation.setSetting(ps.getSetting("satisfy_investigation"));
        satisfy_investigation.setOnClickListener(this);

        // 建议反馈
        suggest_feedback = (SimplePreferenceView)findViewById(R.id.user_feedback);
        suggest_feedback.setSetting(ps.getSetting("user_feedback"));
        suggest_feedback.setOnClickListener(this);

        // 字典翻译论坛
        dict_trans_forum = (SimplePreferenceView)findViewById(R.id.dict_trans_forum);
        dict_trans_forum.setSetting(ps.getSetting("dict_trans_forum"));
        dict_trans_forum.setOnClickListener(this);
        // hide this view
        dict_trans_forum.setVisibility(View.GONE);

        // 应用帮助
        app_help = (SimplePreferenceView)findViewById(R.id.app_help);
        app_help.setSetting(ps.getSetting("app_help"));
        app_help.setOnClickListener(this);

        // 推荐给朋友
        recommend_friend = (SimplePreferenceView)findViewById(R.id.recommend_friend);
        recommend_friend.setSetting(ps.getSetting("recommend_friend"));
        recommend_friend.setOnClickListener(this);

        // 检查更新
        check_update = (WithIconPreferenceView)findViewById(R.id.check_update);
        check_update.setSetting(ps.getSetting("check_update"));
        // Refreshes the update row's look when the screen opens; an actual server request is only
        // sent when the row is clicked.
        check_update.checkUpdate(this); // update check update ui
        check_update.setOnClickListener(this);

        // 关于
        about_me = (SimplePreferenceView)findViewById(R.id.about_me);
        about_me.setSetting(ps.getSetting("about_me"));
        about_me.setOnClickListener(this);
        
        // 应用市场评分
        marketGradeView = (SimplePreferenceView) findViewById(R.id.market_grade);
        marketGradeView.setSetting(ps.getSetting("market_grade"));
        marketGradeView.setOnClickListener(this);
        
        // 测试离线引擎文件
        test_offline_engine = (SimplePreferenceView)findViewById(R.id.test_offline_engine);
        test_offline_engine.setSetting(ps.getSetting("test_offline_engine"));
        test_offline_engine.setOnClickListener(this);
        // 隐藏测试功能
        if (test_offline_engine != null) {
            test_offline_engine.setVisibility(View.GONE);
        }

        // init view
        initView();

        // Stats统计 打开设置页面
        Stats.doEventStatistics(Stats.StatsType.action, "SettingView");
        UMGameAgent.onEvent(this, "SettingView");
    }

    @Override
    protected void onResume() {
        // While this screen is in front, the hardware volume keys change the music stream;
        // onKeyDown returns false for those keys so they still reach the system.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onResume();
    }

    /**
     * Both back controls share this activity as listener; onClick treats their two ids the same
     * way.
     */
    private void initView(){
      	findViewById(R.id.back).setOnClickListener(this);

        mBackText = (TextView) findViewById(R.id.back_text);
        mBackText.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Ids from the overlay's buttons can only arrive after popQuitAskWindow has inflated them
        // and set this activity as their listener.
        int id = v.getId();
        switch(id){
            // The back arrow and the back label log the same event and finish the screen.
            case R.id.back:
                // Stats统计 设置界面点击back按钮
                Stats.doEventStatistics(Stats.StatsType.click, "setting_back_button");
                UMGameAgent.onEvent(mContext, "setting_back_button");

                finish();
                break;
            case R.id.back_text:
                // Stats统计 设置界面点击back按钮
                Stats.doEventStatistics(Stats.StatsType.click, "setting_back_button");
                UMGameAgent.onEvent(mContext, "setting_back_button");

                finish();
                break;
            // The overlay's cancel button only hides the overlay; no user or app state is touched.
            case R.id.alert_dialog_negative_btn:
                // Stats统计 退出登录二次确认对话框，选择了cancel按钮
                Stats.doEventStatistics(Stats.StatsType.click, "setting_clear_history_cancel");
                UMGameAgent.onEvent(mContext, "setting_clear_history_cancel");

                hideQuitAskWindow();
                break;
            case R.id.user_logout_setting:
                // Stats统计 设置界面点击用户登出
                Stats.doEventStatistics(Stats.StatsType.click, "setting_logout");
                UMGameAgent.onEvent(mContext, "setting_logout");

                popQuitAskWindow();
                break;
            case R.id.offline_trans_data_download_setting:
                // Stats统计 点击离线数据下载
                Stats.doEventStatistics(Stats.StatsType.click, "setting_download");
                UMGameAgent.onEvent(mContext, "setting_download");

                Intent intent = new Intent(this, NullActivity.class);
                startActivity(intent);
                break;
            case R.id.clear_cache_data:
                // Stats统计 点击清除缓存
                Stats.doEventStatistics(Stats.StatsType.click, "setting_cache");
                UMGameAgent.onEvent(mContext, "setting_cache");

                Intent intent1 = new Intent(this, CacheClearActivity.class);
                startActivity(intent1);
                break;
            case R.id.satisfy_investigation:
                // Stats统计 跳转到满意度调查
                Stats.doEventStatistics(Stats.StatsType.click, "setting_nps");
                UMGameAgent.onEvent(mContext, "setting_nps");

                Intent intent2 = new Intent(this, NPSActivity.class);
                startActivity(intent2);
                break;
            case R.id.user_feedback:
                // Stats统计 打开问题反馈页面
                Stats.doEventStatistics(Stats.StatsType.click, "setting_feedback");
                UMGameAgent.onEvent(mContext, "setting_feedback");

                // 进入反馈
                ActivityUtils.startFeedbackActivity(this);
                break;
            case R.id.market_grade:
                // 去应用市场评分
                Stats.doEventStatistics(Stats.StatsType.click, "setting_show_market_grade");
                UMGameAgent.onEvent(mContext, "setting_show_market_grade");

                ViewUtils.showMarketGradeDialog(this, ViewUtils.checkMarketMark(this));
                break;
            case R.id.app_help:
                // Stats统计 转到帮助界面
                Stats.doEventStatistics(Stats.StatsType.click, "setting_help");
                UMGameAgent.onEvent(mContext, "setting_help");

                Intent intent3 = new Intent(this, HelpActivity.class);
                startActivity(intent3);
                break;
            case R.id.recommend_friend:
                // Stats统计 点击分享
                Stats.doEventStatistics(Stats.StatsType.click, "setting_share");
                UMGameAgent.onEvent(mContext, "setting_share");
                // Ignores a second tap that comes within the given interval of the last one, so
                // one burst of taps opens a single share.
                if (!ViewUtils.isFastDoubleClick(1500L)) {
                    ShareSDKManager.getInstance(mContext).shareImage("http://static.example/share/share_app.jpg");

                }
                break;
            case R.id.check_update://检查更新
                // Stats统计 点击检查更新
                Stats.doEventStatistics(Stats.StatsType.click, "setting_checkupdate");
                UMGameAgent.onEvent(mContext, "setting_checkupdate");

                // Checks connectivity first; with no network only a toast is shown and nothing is
                // sent.
                if (NetWorkUtils.isNetworkAvailable(this)) {
                    try{
                        // The request body carries the user id and click=true. The reply comes
                        // back through mHandler. Any exception while building or sending it is
                        // only printed, so the user sees nothing in that case.
                        JSONObject json = new JSONObject();
                        User user = User.getInstance();
                        json.put("uid", user.getUserid());
                        json.put("click", true);
                        BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(mContext, HttpMethodId.CHECK_UPDATE, json, false, null), mHandler);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    Toaster.toast(mContext, "网络未连接");
                }
                break;
            case R.id.about_me:
                // Stats统计 跳转到关于我们
                Stats.doEventStatistics(Stats.StatsType.click, "setting_about");
                UMGameAgent.onEvent(mContext, "setting_about");

                Intent intent4 = new Intent(this, AboutActivity.class);
                startActivity(intent4);
                break;
            // This row only shows a toast, and onCreate hides it.
            case R.id.test_offline_engine:
                Toaster.toast(mContext, "开始测试离线引擎");
                break;
            // The logout confirmation. The steps run in a fixed order: hide the overlay, end the
            // online-time record while UserCenter still holds its data, start the login screen,
            // then log out User and AppData, reset the database helper, clear UserCenter, and
            // finish this screen.
            case R.id.alert_dialog_positive_btn:
                // Stats统计 二次确认对话框选择了ok
                Stats.doEventStatistics(Stats.StatsType.click, "setting_clear_history_confirm");
                UMGameAgent.onEvent(mContext, "setting_clear_history_confirm");

                // 点击提示框上的确认按钮进入到登录界面
                hideQuitAskWindow();
                UserCenter.getInstance().recordOnlineTimeEnd(mContext);
                // 跳到登录页面
                Intent i = new Intent();
                i.setClass(this, LoginActivity.class);
                startActivity(i);
                // 登出
                User.getInstance().logout(mContext);
                AppData.getInstance().logout();
                DataBaseHelper.reset();
                UserCenter.getInstance().clear();
                // finish掉设置页面
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the package manager which activities accept the given intent and makes one ACTION_SEND
     * text/plain intent per entry that prepareActivity keeps, each with the invite text and
     * limited to that package. With no matching activity, or none left after filtering, it returns
     * null. For kept packages [A, B, C], the chooser wraps C and lists A and B as extra initial
     * intents.
     */
    private Intent getRecShareIntent(Intent initInten) {
        PackageManager pm = getPackageManager();

        List<ResolveInfo> resInfo = pm.queryIntentActivities(initInten, 0);
        if (!resInfo.isEmpty()) {

            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            List<ResolveInfo> resInfoPrepare = prepareActivity(resInfo);
            Iterator<ResolveInfo> it = resInfoPrepare.iterator();
            while (it.hasNext()) {
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                ResolveInfo info = it.next();
                ActivityInfo activityInfo = info.activityInfo;

                Logger.d(this, "activityInfo.packageName: " + activityInfo.packageName);
                targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.invite_friend_text));
                targetedShareIntent.setPackage(activityInfo.packageName);
                targetedShareIntents.add(targetedShareIntent);
            }

            // The last intent is removed before it becomes the chooser's main target, so it is not
            // offered a second time among the initial intents.
            Intent chooserIntent = targetedShareIntents == null || targetedShareIntents.size() == 0 ? null : Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), getString(R.string.choose_invite_method));
            if (chooserIntent == null) {
                return null;
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
            return chooserIntent;
        }

        return null;
    }

    // 排序选中应用，调整顺序
    private List<ResolveInfo> prepareActivity(List<ResolveInfo> resInfo) {

        // One pass over the resolved activities. A name containing weibo, tencent.mm or mobileqq
        // goes into the first list. Any other name is dropped if it contains appstore,
        // fileexplorer, transfer or bluetooth, and is otherwise added to the second list. The
        // first list is then placed ahead of the second.
        List<ResolveInfo> resolveInfopreparedList = new ArrayList<ResolveInfo>();

        // 微信、QQ、微博
        List<ResolveInfo> sectionOneList = new ArrayList<ResolveInfo>();
        // 其它应用
        List<ResolveInfo> originalList = new ArrayList<ResolveInfo>();

        // 用于取重
        Map<String, String> cache = new HashMap<String, String>();
        // Keeps the input order within each list, so the first activity seen for a package is the
        // one kept.
        for (ResolveInfo info : resInfo) {
            ActivityInfo activityInfo = info.activityInfo;

            // 选取微信、QQ、微博
            if (isSpecificActivity(activityInfo, "weibo") || isSpecificActivity(activityInfo, "tencent.mm")
                    || isSpecificActivity(activityInfo, "mobileqq")) {

                // The cache is shared by both lists, so two activities from one package yield only
                // the first entry. For example, two mobileqq activities give one entry in the
                // first list.
                if (!cache.containsKey(activityInfo.packageName)) {
                    sectionOneList.add(info);
                    cache.put(activityInfo.packageName, activityInfo.packageName);
                }

                // Skips the exclusion check below, so a favoured app is never filtered out even if
                // its name also contains one of the excluded words.
                continue;
            }

            // 其它应用除去文件管理器，传送门，蓝牙，应用宝，则放入第二位
            if (!(isSpecificActivity(activityInfo, "appstore") || isSpecificActivity(activityInfo, "fileexplorer")
                    || isSpecificActivity(activityInfo, "transfer") || isSpecificActivity(activityInfo, "bluetooth"))) {

                // Only names that pass the exclusion check reach this, and they still have to be a
                // package not seen before.
                if (!cache.containsKey(activityInfo.packageName)) {
                    originalList.add(info);
                    cache.put(activityInfo.packageName, activityInfo.packageName);
                }
            }
        }

        // 准备全部
        resolveInfopreparedList.addAll(sectionOneList);
        resolveInfopreparedList.addAll(originalList);

        return resolveInfopreparedList;
    }

    // 包名或Activity名中是否包含name
    private boolean isSpecificActivity(ActivityInfo activityInfo, String name) {
        // A plain, case-sensitive substring test on either the package name or the activity class
        // name, so a name only needs to contain the word, not equal it.
        return activityInfo.packageName.contains(name) || activityInfo.name.contains(name);
    }

    /**
     * Adds the view as a child of the decor view, above the normal content, so it covers the whole
     * window. If the decor view is not a ViewGroup, nothing is added.
     */
    public void addViewInWindowTop(View view) {
        View decorView = getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ViewGroup viewgroup = (ViewGroup)decorView;
            viewgroup.addView(view);
        }

    }

    /**
     * Both hides the overlay and takes it out of the decor view. Calling it when no overlay was
     * ever shown does nothing because of the null check.
     */
    private void hideQuitAskWindow() {
        if (askWindow != null) {
            askWindow.setVisibility(View.GONE);
            View decorView = getWindow().getDecorView();
            if (decorView instanceof ViewGroup) {
                ViewGroup viewgroup = (ViewGroup)decorView;
                viewgroup.removeView(askWindow);
            }
        }

    }

    /**
     * Builds a new overlay on every call: it inflates the dialog layout into a fresh
     * RelativeLayout with attachToRoot true, so the buttons can be found inside askWindow. Their
     * clicks return to onClick as the positive and negative ids. The tip text is hidden and the
     * title is set before the overlay is shown on top of the window.
     */
    private void popQuitAskWindow() {
        // 初始化
        askWindow = new RelativeLayout(mContext);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 载入确认对话框视图
        inflater.inflate(R.layout.info_flow_ask_dialog, askWindow, true);

        // 绑定控件
        LinearLayout positiveBtn = (LinearLayout)askWindow.findViewById(R.id.alert_dialog_positive_btn);
        LinearLayout negativeBtn = (LinearLayout)askWindow.findViewById(R.id.alert_dialog_negative_btn);
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);

        TextView text = (TextView)askWindow.findViewById(R.id.alert_dialog_tips_text);
        if (text != null) {
            text.setVisibility(View.GONE);
        }
        TextView title = (TextView)askWindow.findViewById(R.id.alert_dialog_tips_title);
        title.setText("亲，确定退出示例应用？");

        addViewInWindowTop(askWindow);
        askWindow.setVisibility(View.VISIBLE);
    }

    /**
     * Back closes the overlay when it is on screen and otherwise finishes the activity. Volume
     * keys return false so the system adjusts the music stream. Every other key returns true and
     * is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (askWindow != null && askWindow.isShown()) {
                hideQuitAskWindow();
            } else {
                this.finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }

        return true;
    }
}
