package com.youdao.bigbang;

import android.app.Activity;
import android.content.Intent;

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
        AppStart.follow(new Intent(RuntimeEnvironment.getApplication(), c), 4);
    }

    @Test public void launch() { open(LaunchActivity.class); }
    @Test public void welcome() { open(WelcomeActivity.class); }
    @Test public void plan() { open(PlanInfoActivity.class); }
    @Test public void levelSelect() { open(LevelSelectActivity.class); }
    @Test public void levelSelectTest() { open(LevelSelectTestActivity.class); }
    @Test public void missionSelect() { open(MissionSelectActivity.class); }
    @Test public void missionStart() { open(MissionStartActivity.class); }
    @Test public void popup() { open(PopupWindowActivity.class); }
    @Test public void web() { open(WebViewActivity.class); }
    @Test public void fail() { open(MissionFailActivity.class); }
    @Test public void reward() { open(MissionRewardActivity.class); }
    @Test public void rank() { open(RankListTabActivity.class); }
    @Test public void under() { open(UnderWorldActivity.class); }
    @Test public void info() { open(UserInfoCenterActivity.class); }
}
