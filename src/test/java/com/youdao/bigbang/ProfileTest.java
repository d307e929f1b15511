package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import com.youdao.bigbang.util.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/** Issue 7: the profile, settings and the screens they open, signed in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void profileFromHomeShowsOwnDataAndOpensItsScreens() {
        Activity main = startSignedIn("lucy@163.com");
        // a mission finished today with 3 stars
        new LessonCenter().updateMissionScore(main, "1-1-1-1-0-0", 3);
        UserCenter.getInstance().recordMissionSuccess(main, "1-1-1-1-0-0", 3);
        PreferenceUtil.putBoolean("received_feedback_reply", true);
        PreferenceUtil.putInt("community_message_count", 120);

        Activity profile = open(tap(main, R.id.user_photo));
        assertEquals(UserInfoCenterTempActivity.class, profile.getClass());
        assertEquals("lucy", text(profile, R.id.user_name));
        int growth = new LessonCenter().getTotalScore(profile);
        assertTrue(growth >= 3);
        assertEquals(String.valueOf(growth), text(profile, R.id.user_growth));
        assertEquals("3/200", text(profile, R.id.user_cur_lesson));
        assertEquals("1你好英语", text(profile, R.id.level_model_left_text) + text(profile, R.id.level_model_left_class));
        assertEquals("2日常生活", text(profile, R.id.level_model_right_text) + text(profile, R.id.level_model_right_class));
        // seven days, today checked in
        ViewGroup week = (ViewGroup) profile.findViewById(R.id.weekday_group);
        assertEquals(7, week.getChildCount());
        int today = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday 1
        TextView todayText = (TextView) week.getChildAt(today - 1).findViewById(R.id.user_info_sign_text);
        assertEquals(profile.getResources().getStringArray(R.array.weekdays)[today - 1], todayText.getText().toString());
        assertEquals(0xFF7ECC3C, todayText.getCurrentTextColor());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.feedback_reply).getVisibility());
        assertEquals("99+", text(profile, R.id.tv_new_message));

        assertEquals(GlobalMapActivity.class.getName(), tap(profile, R.id.user_global_map_button).getComponent().getClassName());
        assertNull(tap(profile, R.id.user_feedback_button)); // the feedback stand-in has no screen
        assertEquals(View.GONE, profile.findViewById(R.id.feedback_reply).getVisibility());
        assertFalse(PreferenceUtil.getBoolean("received_feedback_reply", true));
        assertEquals(NPSActivity.class.getName(), tap(profile, R.id.user_nps_button).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tap(profile, R.id.user_setting).getComponent().getClassName());
        Intent messages = tap(profile, R.id.rl_message);
        assertTrue(messages.getComponent().getClassName().endsWith("CommunityAppActivity"));
        assertEquals(0, PreferenceUtil.getInt("community_message_count", 0));
        assertEquals(MainActivity.class.getName(), tap(profile, R.id.user_close).getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    /** Signs in as the given account and starts the app; returns the home screen it lands on. */
    private static Activity startSignedIn(String account) {
        User.getInstance().update(account, account, "pc", "sess", "login", "urstoken", null);
        RuntimeEnvironment.getApplication().onCreate();
        List<Activity> screens = AppStart.run(4);
        Activity main = screens.get(screens.size() - 1);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** Taps a view and returns the intent of the screen this opens (null if none). */
    private static Intent tap(View view) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent tap(Activity a, int id) {
        return tap(a.findViewById(id));
    }

    private static Activity open(Intent intent) {
        return AppStart.follow(intent, 0).get(0);
    }

    private static void idle(int ms) {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
