package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.activity.QuestionTrainActivity;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.dialog.MissionAwardDialog;
import com.youdao.bigbang.dialog.MissionStartDialog;
import com.youdao.bigbang.dialog.DownloadOfflineDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

/** Missions: the mission list and its downloads, question training, scoring, the original dialogue, sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionsTest {
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** The emulated device plays any audio file as one second of sound. */
    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the device is on Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the microphone hears a voice: a 200 Hz tone, 0.7 s on and 0.3 s off
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i + 1 < sizeInBytes; i += 2, sample++) {
                    short v = (short) (sample % 16000 < 11200 ? 6000 * Math.sin(2 * Math.PI * 200 * sample / 16000.0) : 0);
                    audioData[offsetInBytes + i] = (byte) v;
                    audioData[offsetInBytes + i + 1] = (byte) (v >> 8);
                }
                return sizeInBytes;
            }
        });
    }

    /** Signed in, the app starts and shows home. */
    static MainActivity home() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        String account = "m" + System.nanoTime() + "@163.com";
        User.getInstance().update(account, account, "pc", "sess", "login", "urstoken", null);
        RuntimeEnvironment.getApplication().onCreate();
        List<Activity> screens = AppStart.run(6);
        return (MainActivity) screens.get(screens.size() - 1);
    }

    /** Lets the main looper and the app's worker threads run for the given seconds. */
    static void run(double seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            frame();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The screen in front; each step of run() draws it, as the display would (page turns scroll on draws). */
    static Activity screen;
    static void frame() {
        if (screen != null) {
            screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
    }

    /** Taps the row of the list whose item has the given id (a LessonItemInfo). */
    static void tapRow(ListView list, String id) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof LessonItemInfo && id.equals(((LessonItemInfo) item).getId())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** The last shown dialog of the given class. */
    static <T extends Dialog> T dialog(Class<T> cls) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (cls.isInstance(shown.get(i))) {
                return cls.cast(shown.get(i));
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    static Activity next(int seconds) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen opens", next);
        List<Activity> screens = AppStart.follow(next, seconds);
        screen = screens.get(screens.size() - 1);
        return screen;
    }

    @Test
    public void missionListDownloadsFromHome() {
        MainActivity main = home();
        ListView lessons = (ListView) main.findViewById(R.id.lesson_list_view);
        tapRow(lessons, "1-2-0-0-0-0");
        run(1);
        dialog(DownloadOfflineDialog.class).findViewById(R.id.tv_positive).performClick();
        Activity list = next(2);
        ListView missions = (ListView) list.findViewById(R.id.mission_list_view);
        tapRow(missions, "1-2-1-1-0-0");
        run(5);
        AppStart.follow(list.getIntent(), 1);
    }

    @Test
    public void questionTrainPlaysEachType() {
        MainActivity main = home();
        // level 1-1 was passed earlier: its missions scored, which unlocks level 1-2
        LessonCenter lc = new LessonCenter();
        lc.updateMissionScore(main, "1-1-1-1-0-0", 3);
        lc.updateMissionScore(main, "1-1-1-2-0-0", 3);
        lc.unlockTargetsDependOnCurLevel(main, "1-1-0-0-0-0");
        main = (MainActivity) AppStart.run(6).get(1);
        tapRow((ListView) main.findViewById(R.id.lesson_list_view), "1-2-0-0-0-0");
        Activity list = next(2);
        ListView missions = (ListView) list.findViewById(R.id.mission_list_view);
        list.findViewById(R.id.mission_list_download_btn).performClick();
        run(1);
        ((ViewGroup) list.getWindow().getDecorView()).findViewById(R.id.alert_dialog_positive_btn).performClick();
        run(4);
        tapRow(missions, "1-2-1-1-0-0");
        run(1);
        dialog(MissionStartDialog.class).findViewById(R.id.go_button).performClick();
        QuestionTrainActivity train = (QuestionTrainActivity) next(3);
        // 1 CHOS: the second picture is right
        page(train, 0).findViewById(R.id.slider_choice_two).performClick();
        run(1);
        System.out.println("[page0] " + AppStart.texts(page(train, 0)));
        page(train, 0).findViewById(R.id.tv_options).performClick();
        run(6);
        // 2 AUDIOCHOS: the options play, then the first is chosen and confirmed
        ListView choices = (ListView) page(train, 1).findViewById(R.id.lv_choices);
        choices.getChildAt(0).findViewById(R.id.iv_choice_circle).performClick();
        run(0.5);
        page(train, 1).findViewById(R.id.tv_cfm_ans).performClick();
        run(1);
        System.out.println("[page1] " + AppStart.texts(page(train, 1)));
        page(train, 1).findViewById(R.id.tv_next).performClick();
        run(3);
        // 3 REPE: read aloud and recorded, then scored
        speak(page(train, 2), 2);
        System.out.println("[page2] " + AppStart.texts(page(train, 2)));
        page(train, 2).findViewById(R.id.tv_next).performClick();
        run(2);
        // end of the mission: scored, kept, and the award offers the next mission
        MissionAwardDialog award = dialog(MissionAwardDialog.class);
        System.out.println("[award] " + AppStart.texts(award.getWindow().getDecorView()));
        award.findViewById(R.id.next_mission_button).performClick();
        run(1);
        dialog(MissionStartDialog.class).findViewById(R.id.go_button).performClick();
        train = (QuestionTrainActivity) next(3);
        // 4 MKST, said aloud
        speak(page(train, 0), 2);
        System.out.println("[mkst] " + AppStart.texts(page(train, 0)));
        page(train, 0).findViewById(R.id.tv_next).performClick();
        run(3);
        // 5 TALK, the answer said aloud
        speak(page(train, 1), 2);
        System.out.println("[talk] " + AppStart.texts(page(train, 1)));
        page(train, 1).findViewById(R.id.tv_next).performClick();
        run(3);
        // 6 SORT, the parts put in order by hand
        View sort = page(train, 2);
        sort.findViewById(R.id.tv_sort_answer).performClick();
        run(0.5);
        for (String part : new String[] {"Two", "plus two", "is", "four."}) {
            ViewGroup unsorted = (ViewGroup) sort.findViewById(R.id.lv_answer_unsorted);
            for (int i = 0; i < unsorted.getChildCount(); i++) {
                if (part.equals(((TextView) unsorted.getChildAt(i)).getText().toString())) {
                    unsorted.getChildAt(i).performClick();
                    break;
                }
            }
            run(0.3);
        }
        sort.findViewById(R.id.tv_confirm_answer).performClick();
        run(1);
        System.out.println("[sort] " + AppStart.texts(sort));
        sort.findViewById(R.id.tv_next).performClick();
        run(2);
        System.out.println("[award2] " + AppStart.texts(dialog(MissionAwardDialog.class).getWindow().getDecorView()));
    }

    /** Records the user reading for the given seconds on the page's record button. */
    static void speak(View page, double seconds) {
        page.findViewById(R.id.tv_record).performClick();
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            frame();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        page.findViewById(R.id.tv_stop_record).performClick();
        run(6);
    }

    /** The view of the question page at the given index. */
    static View page(QuestionTrainActivity train, int index) {
        ViewGroup pager = (ViewGroup) ((ViewGroup) train.findViewById(R.id.slide_choice)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            try {
                java.lang.reflect.Field position = child.getLayoutParams().getClass().getDeclaredField("position");
                position.setAccessible(true);
                if (position.getInt(child.getLayoutParams()) == index) {
                    return child;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("no page " + index);
    }
}
