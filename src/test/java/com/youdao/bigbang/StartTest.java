package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.youdao.bigbang.activity.LoginActivity;
import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.activity.SplashActivity;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.util.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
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
        // the first run copies and unpacks web.zip: the engine model files are there
        assertTrue(new File(FileUtils.toHtkConfPath("hmmdefs")).exists());
        assertFalse(BigBangApplication.isFirstTime(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void storedUserOpensMainAfterSplash() {
        User.getInstance().update("tester@163.com", "tester@163.com", "pc", "sess", "login", "urstoken", null);
        // the next start of the app reads the stored user
        RuntimeEnvironment.getApplication().onCreate();
        List<Activity> screens = AppStart.run(6);
        assertEquals(SplashActivity.class, screens.get(0).getClass());
        assertEquals(MainActivity.class, screens.get(screens.size() - 1).getClass());
        // the shipped lessons were loaded for the user: home shows the first one
        TextView progress = (TextView) screens.get(screens.size() - 1).findViewById(R.id.lesson_progress_text);
        assertTrue(progress.getText().toString().startsWith("你好英语"));
    }
}
