/*
 * Exercises the profile, the settings and the screens they lead to under Robolectric against the
 * TestServer. Tests sign in by storing a user and running Application.onCreate again.
 * startSignedIn also runs the launch flow through AppStart.run until MainActivity. tap clears the
 * record of started screens, clicks, drains the main looper and returns the Intent started or
 * null; open builds the screen for an Intent. Work off the main thread is awaited with waitFor,
 * which alternates looper time and real sleeps. Some tests write files under target/server-state
 * to set the server's answers, or read them to check what it received.
 */
package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;
import com.youdao.bigbang.activity.AboutActivity;
import com.youdao.bigbang.activity.CacheClearActivity;
import com.youdao.bigbang.activity.FeedbackActivity;
import com.youdao.bigbang.activity.GlobalMapActivity;
import com.youdao.bigbang.activity.HelpActivity;
import com.youdao.bigbang.activity.LoginActivity;
import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.activity.NPSActivity;
import com.youdao.bigbang.activity.NullActivity;
import com.youdao.bigbang.activity.SettingActivity;
import com.youdao.bigbang.activity.UserInfoCenterTempActivity;
import com.youdao.bigbang.constant.Configs;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.db.Dao;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.PreferenceUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The profile, settings and the screens they open, signed in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    @BeforeClass
    public static void server() {
        // Runs once before any test in the class, so each screen's requests have a server to
        // reach.
        TestServer.ensureStarted();
    }

    @Test
    public void profileFromHomeShowsOwnDataAndOpensItsScreens() {
        Activity main = startSignedIn("lucy@163.com");
        // a mission finished today with 3 stars
        new LessonCenter().updateMissionScore(main, "1-1-1-1-0-0", 3);
        UserCenter.getInstance().recordMissionSuccess(main, "1-1-1-1-0-0", 3);
        // Preferences the profile reads: an unread feedback reply, and a message count of 120.
        PreferenceUtil.putBoolean("received_feedback_reply", true);
        PreferenceUtil.putInt("community_message_count", 120);

        // On home, the user photo opens the temp profile screen.
        Activity profile = open(tap(main, R.id.user_photo));
        assertEquals(UserInfoCenterTempActivity.class, profile.getClass());
        assertEquals("lucy", text(profile, R.id.user_name));
        int growth = new LessonCenter().getTotalScore(profile);
        // The total includes at least the 3 stars stored above, and the screen shows the same
        // number.
        assertTrue(growth >= 3);
        assertEquals(String.valueOf(growth), text(profile, R.id.user_growth));
        assertEquals("3/200", text(profile, R.id.user_cur_lesson));
        // Each side joins the level's number text with its class text.
        assertEquals("1你好英语", text(profile, R.id.level_model_left_text) + text(profile, R.id.level_model_left_class));
        assertEquals("2日常生活", text(profile, R.id.level_model_right_text) + text(profile, R.id.level_model_right_class));
        // seven days, today checked in
        ViewGroup week = (ViewGroup) profile.findViewById(R.id.weekday_group);
        assertEquals(7, week.getChildCount());
        // Calendar counts Sunday = 1 through Saturday = 7. (d + 5) % 7 + 1 maps Monday (2) to 1
        // and Sunday (1) to (6 % 7) + 1 = 7.
        int today = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday 1
        TextView todayText = (TextView) week.getChildAt(today - 1).findViewById(R.id.user_info_sign_text);
        // The day's label comes from the weekdays array at the same index. The colour is the
        // checked-in colour the screen applies.
        assertEquals(profile.getResources().getStringArray(R.array.weekdays)[today - 1], todayText.getText().toString());
        assertEquals(0xFF7ECC3C, todayText.getCurrentTextColor());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.feedback_reply).getVisibility());
        // Counts above 99 are capped in the badge, so 120 shows as "99+".
        assertEquals("99+", text(profile, R.id.tv_new_message));

        Intent map = tap(profile, R.id.user_global_map_button);
        assertEquals(GlobalMapActivity.class.getName(), map.getComponent().getClassName());
        // the map's close comes back here
        assertEquals(UserInfoCenterTempActivity.class.getName(), tap(open(map), R.id.close).getComponent().getClassName());
        assertEquals(ConversationActivity.class.getName(), tap(profile, R.id.user_feedback_button).getComponent().getClassName());
        // Opening the feedback conversation hides the reply point and clears the stored flag.
        assertEquals(View.GONE, profile.findViewById(R.id.feedback_reply).getVisibility());
        assertFalse(PreferenceUtil.getBoolean("received_feedback_reply", true));
        assertEquals(NPSActivity.class.getName(), tap(profile, R.id.user_nps_button).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tap(profile, R.id.user_setting).getComponent().getClassName());
        Intent messages = tap(profile, R.id.rl_message);
        // Only the end of the class name is compared.
        assertTrue(messages.getComponent().getClassName().endsWith("CommunityAppActivity"));
        // Opening the messages resets the stored count to 0.
        assertEquals(0, PreferenceUtil.getInt("community_message_count", 0));
        assertEquals(MainActivity.class.getName(), tap(profile, R.id.user_close).getComponent().getClassName());
        // Closing both starts MainActivity and finishes the profile.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void settingsRowsOpenTheirScreensAndKeepTheReminder() {
        signIn("tom@163.com");
        Activity setting = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        assertEquals("退出账号", rowText(setting, R.id.user_logout_setting, R.id.title));
        assertEquals("v1.0.0", rowText(setting, R.id.about_me, R.id.summary));
        // The offline row is hidden, yet performClick still runs its handler, which starts
        // NullActivity.
        assertEquals(View.GONE, setting.findViewById(R.id.offline_trans_data_download_setting).getVisibility());
        assertEquals(NullActivity.class.getName(), tap(setting, R.id.offline_trans_data_download_setting).getComponent().getClassName());
        assertEquals(CacheClearActivity.class.getName(), tap(setting, R.id.clear_cache_data).getComponent().getClassName());
        assertEquals(NPSActivity.class.getName(), tap(setting, R.id.satisfy_investigation).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), tap(setting, R.id.about_me).getComponent().getClassName());
        Intent help = tap(setting, R.id.app_help);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        Activity helpScreen = open(help);
        assertTrue(text(helpScreen, R.id.help_content).length() > 0);
        helpScreen.findViewById(R.id.back).performClick();
        assertTrue(helpScreen.isFinishing());
        // This row shows a dialog rather than starting a screen, so the returned Intent is
        // ignored.
        tap(setting, R.id.market_grade);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // the reminder: on by default, a tap turns it off and the next opening shows it off
        View box = setting.findViewById(R.id.push_recommend_app).findViewById(R.id.checkbox);
        // The checkbox keeps its state in its tag, as the strings "on" and "off".
        assertEquals("on", box.getTag());
        tap(box);
        assertEquals("off", box.getTag());
        Activity again = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        // A new SettingActivity reads the stored choice, so the state outlives the screen.
        assertEquals("off", again.findViewById(R.id.push_recommend_app).findViewById(R.id.checkbox).getTag());
    }

    @Test
    public void shareRowOffersThePlatforms() {
        signIn("tom@163.com");
        Activity setting = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        tap(setting, R.id.recommend_friend);
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        android.widget.GridView platforms = (android.widget.GridView) sheet.findViewById(R.id.grid_content);
        // Eight platform cells; index 7, the last, is the system share.
        assertEquals(8, platforms.getAdapter().getCount());
        // the system share ("Others") sends the app's picture, fetched from the server
        platforms.performItemClick(platforms.getAdapter().getView(7, null, platforms), 7, 7);
        // A one-element array lets the lambda store the Intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] sent = new Intent[1];
        // The share starts only after the picture has been fetched from the server, so the test
        // polls instead of reading once.
        waitFor(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The started Intent wraps the actual send Intent under EXTRA_INTENT.
        Intent share = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
    }

    @Test
    public void logoutAsksThenClearsTheUserAndOpensLogin() {
        signIn("amy@163.com");
        // Stores lesson and score data for this user, so the test can check that logout removes
        // it.
        UserCenter.getInstance().setCurLessonId(RuntimeEnvironment.getApplication(), "2-0-0-0-0-0");
        UserCenter.getInstance().updateUserTotalScore(RuntimeEnvironment.getApplication(), "amy@163.com", 5);
        Activity setting = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        // The first tap opens a confirmation inside the screen and starts nothing, so tap returns
        // null.
        assertNull(tap(setting, R.id.user_logout_setting)); // it asks first
        assertEquals("亲，确定退出示例应用？", text(setting, R.id.alert_dialog_tips_title));
        assertNull(tap(setting, R.id.alert_dialog_negative_btn));
        // Cancel removes the dialog's views and keeps the user signed in.
        assertNull(setting.findViewById(R.id.alert_dialog_tips_title));
        assertTrue(User.getInstance().isLogin());

        tap(setting, R.id.user_logout_setting);
        // Confirming starts LoginActivity and finishes the settings screen.
        Intent next = tap(setting, R.id.alert_dialog_positive_btn);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertFalse(User.getInstance().isLogin());
        assertEquals(0, UserCenter.getInstance().getTotalScore());
        // Running onCreate again reloads the user from storage; a null id shows the stored copy
        // was cleared too.
        RuntimeEnvironment.getApplication().onCreate(); // what is stored is gone too
        assertNull(User.getInstance().getUserid());
        // the next account to sign in starts with none of the last one's data
        User.getInstance().update("ben@163.com", "ben@163.com", "pc", "sess", "login", "urstoken", null);
        UserCenter.getInstance().initDataByUserId(RuntimeEnvironment.getApplication(), "ben@163.com");
        // A fresh account reads an empty current lesson and lesson version 0, not amy's values.
        assertEquals("", UserCenter.getInstance().getCurLessonId(RuntimeEnvironment.getApplication()));
        assertEquals(0, UserCenter.getInstance().getLessonVersion(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void checkUpdateShowsTheUpdateDialogOnlyForANewerVersion() throws Exception {
        signIn("tom@163.com");
        final Activity setting = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        tap(setting, R.id.check_update);
        // The server's shipped answer is the current version, so only a toast appears and the
        // row's new-version icon stays hidden.
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, setting.findViewById(R.id.check_update).findViewById(R.id.icon).getVisibility());

        File offer = new File("target/server-state/data/checkupdate.json");
        offer.getParentFile().mkdirs();
        // Copies the shipped answer and raises its version to 1.1.0. replaceFirst needs the exact
        // spacing of the shipped file.
        String shipped = new String(Files.readAllBytes(new File("stubs/server/data/checkupdate.json").toPath()), "UTF-8");
        Files.write(offer.toPath(), shipped.replaceFirst("\"version\": \"1.0.0\"", "\"version\": \"1.1.0\"").getBytes("UTF-8"));
        // The finally block deletes the written answer, so other tests see the shipped one.
        try {
            tap(setting, R.id.check_update);
            // The update dialog appears only after the request returns, so the test waits for it.
            waitFor(() -> setting.findViewById(R.id.alert_dialog_text) != null);
            assertTrue(text(setting, R.id.alert_dialog_text).startsWith("发现新版本"));
            Activity again = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
            // A fresh settings screen shows the new-version icon once a newer version has been
            // seen.
            assertEquals(View.VISIBLE, again.findViewById(R.id.check_update).findViewById(R.id.icon).getVisibility());
        } finally {
            offer.delete();
        }
    }

    @Test
    public void clearCacheListsTheDownloadedLevelsAndDeletesTheChosenOnes() {
        startSignedIn("tom@163.com"); // the first start unpacks the bundled levels 1-1 and 1-2
        Context app = RuntimeEnvironment.getApplication();
        // Sets an update tag on level 1-1, so the test can check that clearing resets it to 0.
        new LessonCenter().setLevelDataUpdateTag(app, "1-1-0-0-0-0", 2);
        // the card: 16 GB, 2.5 GB of it free (blocks of 4 KB)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 655360, 655360);
        final Activity cache = open(tap(open(new Intent(app, SettingActivity.class)), R.id.clear_cache_data));
        // 4194304 blocks × 4 KB = 16 GB, shown as 16.00GB. 655360 × 4 KB = 2.5 GB, shown as
        // 2.50GB.
        assertEquals("手机存储空间：16.00GB", text(cache, R.id.total_storage_space));
        assertEquals("可用空间：2.50GB", text(cache, R.id.useful_storage_space));
        final ListView list = (ListView) cache.findViewById(R.id.cache_data_list);
        // The list's adapter is set once the levels have been scanned, which may happen after the
        // screen opens.
        waitFor(() -> list.getAdapter() != null);
        // One row for each downloaded level: the two unpacked at first start.
        assertEquals(2, list.getAdapter().getCount());
        File level = new File(FileUtils.toSDCardPath("BBEnglish/data/1-1-0-0-0-0"));
        // Expected size in MB to two decimals. For example, 3145728 bytes gives "3.00M".
        String size = String.format("%.2fM", FileUtils.getDirSize(level) / 1024f / 1024f);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("问候", ((TextView) row.findViewById(R.id.cache_data_list_item_title)).getText().toString());
        assertEquals(size, ((TextView) row.findViewById(R.id.cache_data_list_item_size)).getText().toString());

        // With nothing chosen, confirm only shows a toast and starts nothing.
        assertNull(tap(cache, R.id.clear_confirm_btn)); // nothing chosen yet
        assertEquals("请选择清理数据", ShadowToast.getTextOfLatestToast());
        // Select all turns its label into "cancel all"; the second tap deselects again, so only
        // row 0 is chosen next.
        tap(cache, R.id.select_all_btn);
        assertEquals("取消全选", text(cache, R.id.select_all_btn));
        tap(cache, R.id.select_all_btn);
        list.performItemClick(row, 0, 0);
        // The confirm button's label carries the chosen rows' total size.
        assertEquals("清理" + size, text(cache, R.id.clear_confirm_btn));
        tap(cache, R.id.clear_confirm_btn);
        assertTrue(text(cache, R.id.alert_dialog_text).startsWith("清理缓存后不可恢复"));
        tap(cache, R.id.alert_dialog_positive_btn);
        // The progress bar exists as soon as clearing starts.
        assertNotNull(cache.findViewById(R.id.clear_cache_progress_bar));
        waitFor(() -> "成功清理缓存".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, ((android.widget.ProgressBar) cache.findViewById(R.id.clear_cache_progress_bar)).getProgress());
        // Only level 1-1's directory is removed; 1-2 stays, the list drops to one row, and the
        // update tag is back to 0.
        assertFalse(level.exists());
        assertTrue(new File(FileUtils.toSDCardPath("BBEnglish/data/1-2-0-0-0-0")).exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, new Dao(app).getUpdateTagByLevelId("1-1-0-0-0-0"));
    }

    @Test
    public void surveyPostsTheScoreWithTheDeviceFieldsAndCloses() throws Exception {
        signIn("tom@163.com");
        final Activity nps = open(new Intent(RuntimeEnvironment.getApplication(), NPSActivity.class));
        tap(nps, R.id.send);
        // No score has been chosen, so send keeps the screen open.
        assertFalse(nps.isFinishing()); // no score chosen
        ListView list = (ListView) nps.findViewById(R.id.list);
        // Position 2 is sent as score "8", as the log check below asserts.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // offline: only a toast, the screen stays
        ConnectivityManager connectivity = (ConnectivityManager) nps.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the offline step.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(connectivity);
        // null means no active network, which the screen reports with a toast.
        net.setActiveNetworkInfo(null);
        tap(nps, R.id.send);
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertFalse(nps.isFinishing());
        net.setActiveNetworkInfo(online);
        tap(nps, R.id.send);
        // The screen finishes once the post has been sent, so the log can be read after this.
        waitFor(() -> nps.isFinishing());
        JSONObject logs = new JSONObject(new String(Files.readAllBytes(new File("target/server-state/logs.json").toPath()), "UTF-8"));
        // The server keys logs by the URL-encoded mid. The last entry is the newest.
        JSONArray mine = logs.getJSONArray(URLEncoder.encode(Env.agent().mid()));
        JSONObject entry = mine.getJSONObject(mine.length() - 1);
        assertEquals("nps", entry.getString("action"));
        assertEquals("8", entry.getString("score"));
        assertEquals("android", entry.getString("category"));
        assertEquals(URLEncoder.encode(Env.agent().keyFrom()), entry.getString("keyfrom"));
        // Each device field must be present and non-empty.
        for (String field : new String[] {"model", "imei", "vendor", "screen"}) {
            assertTrue(field, entry.getString(field).length() > 0);
        }
    }

    @Test
    public void feedbackFromSettingsReachesTheServerAndItsReplyLightsMainsRedPoint() throws Exception {
        // The server answers with no community messages, so any red point on Main comes from the
        // feedback reply alone.
        File noMessages = new File("target/server-state/data/feed/messages.json"); // the red point is the feedback's alone
        noMessages.getParentFile().mkdirs();
        Files.write(noMessages.toPath(), "{\"messages\": []}".getBytes("UTF-8"));
        // The server keeps feedback under this ANDROID_ID, which the checks below read back.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "kim-phone"); // the host gives none
        newProcessConversation(); // not an earlier test's, kept in its application
        try {
            // Main, then profile, then settings, each opened from the Intent the tap started.
            Activity setting = open(tap(open(tap(startSignedIn("kim@163.com"), R.id.user_photo)), R.id.user_setting));
            Activity chat = open(tap(setting, R.id.user_feedback));
            tap(chat, android.R.id.button1);
            // Sending an empty text only shows a toast.
            assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
            for (String text : new String[] {"下载很慢", "希望多些课程"}) {
                ((TextView) chat.findViewById(android.R.id.edit)).setText(text);
                tap(chat, android.R.id.button1);
            }
            // Both texts appear in the conversation list in the order they were sent.
            assertEquals(java.util.Arrays.asList("下载很慢", "希望多些课程"), AppStart.texts(chat.findViewById(android.R.id.list)));
            File state = new File("target/server-state/feedback.json");
            // The upload runs off the main looper, so the test waits until the server has stored
            // the second text.
            waitFor(() -> read(state).contains("希望多些课程"));
            JSONObject all = new JSONObject(read(state));
            // Per device, the server holds the "user" texts and the "dev" replies. The last two
            // user texts are this test's.
            JSONArray sent = all.getJSONObject("kim-phone").getJSONArray("user");
            assertEquals("下载很慢", sent.getString(sent.length() - 2));
            assertEquals("希望多些课程", sent.getString(sent.length() - 1));
            // the developer answers; the next start of the app shows it on Main
            all.getJSONObject("kim-phone").getJSONArray("dev").put("下一版会更快，谢谢");
            Files.write(state.toPath(), all.toString().getBytes("UTF-8"));
            Activity main = startSignedIn("kim@163.com");
            // The reply point is shown once the background fetch finds the reply.
            waitFor(() -> main.findViewById(R.id.feedback_reply).getVisibility() == View.VISIBLE);
            // a new process makes a new conversation: the texts and the reply it received are kept
            newProcessConversation();
            Activity again = open(tap(open(tap(main, R.id.user_photo)), R.id.user_feedback_button));
            // The rebuilt conversation lists the two texts and the received reply, in that order.
            assertEquals(java.util.Arrays.asList("下载很慢", "希望多些课程", "下一版会更快，谢谢"),
                    AppStart.texts(again.findViewById(android.R.id.list)));
        } finally {
            // Deleting the file lets later tests see the server's own messages again.
            noMessages.delete();
        }
    }

    /** Drops the conversation FeedbackAgent keeps for the process, as a new process would start without it. */
    private static void newProcessConversation() throws Exception {
        // A private static field; setting it to null makes FeedbackAgent build a new conversation
        // the next time it needs one.
        java.lang.reflect.Field conversation = FeedbackAgent.class.getDeclaredField("sDefaultConversation");
        conversation.setAccessible(true);
        conversation.set(null, null);
    }

    @Test
    public void aboutShowsTheVersionAndQuickLogoTapsSwitchTheTestServer() {
        signIn("tom@163.com");
        Activity setting = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        Activity about = open(tap(setting, R.id.about_me));
        assertEquals("版本 1.0.0", text(about, R.id.text_view_version));
        View logo = about.findViewById(R.id.home_logo);
        // Six quick taps switch test mode on, store the choice and show the debug label.
        for (int i = 0; i < 6; i++) {
            tap(logo);
        }
        assertTrue(Configs.isTestMode);
        assertTrue(PreferenceUtil.getBoolean("connectTestServer", false));
        assertEquals("DEBUGING", text(about, R.id.tv_test));
        // Eleven hundred milliseconds of looper time without taps ends the burst, so counting
        // starts again from zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the burst ends
        for (int i = 0; i < 5; i++) {
            tap(logo);
        }
        assertTrue(Configs.isTestMode); // five taps are not enough
        // The sixth tap of the new burst switches test mode off and stores that.
        tap(logo);
        assertFalse(Configs.isTestMode);
        assertFalse(PreferenceUtil.getBoolean("connectTestServer", true));
        Intent site = tap(about, R.id.website_text);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The website link opens a VIEW Intent for the site address.
        assertEquals("http://speaking.example/?", site.getDataString());
    }

    @Test
    public void olderScreensFeedbackAndEmptyTargetClose() {
        Activity feedback = open(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        // FeedbackActivity finishes at once and hands over to ConversationActivity, which is read
        // from the activity's own shadow.
        assertTrue(feedback.isFinishing());
        assertEquals(ConversationActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        Activity empty = open(new Intent(RuntimeEnvironment.getApplication(), NullActivity.class));
        // NullActivity finishes as soon as it opens.
        assertTrue(empty.isFinishing());
    }

    /** The next test starts as a new process would: no user data held in memory. */
    @After
    public void forgetUser() {
        // Clears the in-memory user data, so the next test does not see this test's account.
        UserCenter.getInstance().clear();
    }

    /** Signs in as the given account and starts the app; returns the home screen it lands on. */
    private static Activity startSignedIn(String account) {
        User.getInstance().update(account, account, "pc", "sess", "login", "urstoken", null);
        RuntimeEnvironment.getApplication().onCreate();
        // Runs the launch chain for up to four screens. The last one must be MainActivity, or the
        // test fails here.
        List<Activity> screens = AppStart.run(4);
        Activity main = screens.get(screens.size() - 1);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** Taps a view and returns the intent of the screen this opens (null if none). */
    private static Intent tap(View view) {
        // Clearing first means an Intent left by an earlier tap cannot be returned as this tap's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        view.performClick();
        // Runs work the click posted to the main looper, such as a handler that starts the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent tap(Activity a, int id) {
        return tap(a.findViewById(id));
    }

    private static Activity open(Intent intent) {
        // Only the first screen of the list is used: the one built from this intent.
        return AppStart.follow(intent, 0).get(0);
    }

    private static void idle(int ms) {
        // Runs ms / 100 rounds; the remainder is dropped, so 250 gives 2 rounds. Each round
        // advances the looper 100 ms and sleeps 100 ms of real time, so background threads
        // progress too.
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without an error.
                return;
            }
        }
    }

    /** Stores a signed-in user and runs the app's start-up for it (as the next start of the app does). */
    private static void signIn(String account) {
        User.getInstance().update(account, account, "pc", "sess", "login", "urstoken", null);
        // Unlike startSignedIn, no launch screens are run; tests then open the screen they need
        // directly.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static String rowText(Activity a, int row, int id) {
        return ((TextView) a.findViewById(row).findViewById(id)).getText().toString();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        // Up to 100 checks with 100 ms of idle between them: about 10 s of looper time and real
        // time before an AssertionError.
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            idle(100);
        }
        throw new AssertionError("timed out");
    }

    private static String read(File file) {
        try {
            // A missing or unreadable file gives "", so waitFor can poll before the server writes
            // it.
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
