package com.youdao.bigbang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Test
    public void explore() {
        User.getInstance().update("tester@163.com", "tester@163.com", "pc", "sess", "login", "urstoken", null);
        RuntimeEnvironment.getApplication().onCreate();
        List<Activity> screens = AppStart.run(8);
        Activity main = screens.get(screens.size() - 1);
        ListView list = (ListView) main.findViewById(R.id.lesson_list_view);
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            System.out.println("[row] " + i + " " + (o instanceof LessonItemInfo ? ((LessonItemInfo) o).getRenderType() + " " + ((LessonItemInfo) o).getTitleChs() + ((LessonItemInfo) o).getName() : o));
        }
        assertTrue(main instanceof MainActivity);
    }
}
