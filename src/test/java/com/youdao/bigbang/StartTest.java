package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.youdao.bigbang.activity.LoginActivity;
import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.activity.SplashActivity;
import com.youdao.bigbang.data.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The app's start, as the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void freshInstallOpensLoginAfterSplash() {
        List<Activity> screens = AppStart.run(6);
        assertEquals(SplashActivity.class, screens.get(0).getClass());
        assertEquals(LoginActivity.class, screens.get(screens.size() - 1).getClass());
    }

    @Test
    public void storedUserOpensMainAfterSplash() {
        User.getInstance().update("tester@163.com", "tester@163.com", "pc", "sess", "login", "urstoken", null);
        // the next start of the app reads the stored user
        RuntimeEnvironment.getApplication().onCreate();
        List<Activity> screens = AppStart.run(6);
        assertEquals(SplashActivity.class, screens.get(0).getClass());
        assertEquals(MainActivity.class, screens.get(screens.size() - 1).getClass());
    }
}
