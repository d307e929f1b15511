package com.youdao.bigbang;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import java.util.List;

import com.youdao.bigbang.activity.*;
import com.youdao.bigbang.data.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = OlderTabActivityShadow.class)
public class OlderTest {
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void signIn() {
        User.getInstance().update("tester@163.com", "tester@163.com", "pc", "sess", "login", "urstoken", null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    private void open(Class<? extends Activity> c) {
        open(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    private void open(Intent i) {
        com.youdao.bigbang.data.UserCenter.getInstance().setCurLessonId(RuntimeEnvironment.getApplication(), "1-0-0-0-0-0");
        AppStart.follow(i, 4);
    }

    private Intent mission(Class<? extends Activity> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("level_id", "1-1-0-0-0-0")
                .putExtra("mission_id", "1-1-1-1-0-0").putExtra("mission_index", 1).putExtra("mission_score", 2)
                .putExtra("mission_title", "打招呼");
    }

    @Test public void launch() { open(LaunchActivity.class); }
    @Test public void welcome() {
        Activity w = AppStart.follow(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class), 2).get(0);
        ((android.widget.RadioButton) w.findViewById(R.id.radio_female)).setChecked(true);
        w.findViewById(R.id.welcome_next).performClick();
        List<Activity> s = AppStart.follow(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 3);
        Activity lv = s.get(0);
        lv.findViewById(R.id.mentor_tips_confirm).performClick();
        ((ViewGroup) lv.findViewById(R.id.level_slider)).getChildAt(0).findViewById(R.id.level_theme_icon).performClick();
        AppStart.follow(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 3);
    }
    @Test public void plan() { open(PlanInfoActivity.class); }
    @Test public void levelSelect() { open(LevelSelectActivity.class); }
    @Test public void levelSelectTest() { open(LevelSelectTestActivity.class); }
    @Test public void missionSelect() { open(mission(MissionSelectActivity.class)); }
    @Test public void missionStart() { open(mission(MissionStartActivity.class)); }
    @Test public void popup() { open(mission(PopupWindowActivity.class)); }
    @Test public void web() { open(mission(WebViewActivity.class)); }
    @Test public void fail() { open(mission(MissionFailActivity.class)); }
    @Test public void reward() { open(mission(MissionRewardActivity.class)); }
    @Test public void rank() { open(RankListTabActivity.class); }
    @Test public void under() { open(UnderWorldActivity.class); }
    @Test public void info() { open(UserInfoCenterActivity.class); }
}
