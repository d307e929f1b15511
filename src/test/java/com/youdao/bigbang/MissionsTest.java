/*
 * Robolectric tests drive the app's mission screens against a test server that is started once for
 * the class, while the static screen field tracks the activity in front. device() sets up Wi-Fi,
 * one-second audio and the microphone before each test. Tests then build on home(), which resets
 * singletons and signs in a new account; levelDownloaded() and firstMission() go on from there.
 * run() and speak() advance the main looper in 100 ms steps, draw the front screen and sleep real
 * time so the recorder, scorer and network threads move on. The helpers tapRow, dialog, next and
 * page find what to tap.
 */
package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.activity.OriginalActivity;
import com.youdao.bigbang.activity.QuestionTrainActivity;
import com.youdao.bigbang.activity.ShareQuestionActivity;
import com.youdao.bigbang.db.Dao;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.dialog.AskFeedbackDialog;
import com.youdao.bigbang.dialog.DownloadOfflineDialog;
import com.youdao.bigbang.dialog.MissionAwardDialog;
import com.youdao.bigbang.dialog.MissionFailDialog;
import com.youdao.bigbang.dialog.MissionStartDialog;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.localdict.QueryServerManager;
import com.youdao.bigbang.localdict.model.DictResponse;
import com.youdao.bigbang.localdict.model.YDLocalDictEntity;
import com.youdao.bigbang.template.AudioChoiceItem;
import com.youdao.bigbang.template.ChoiceItem;
import com.youdao.bigbang.template.EssayQuestionItem;
import com.youdao.bigbang.template.Item;
import com.youdao.bigbang.template.MakeSenItem;
import com.youdao.bigbang.template.MissionJsonData;
import com.youdao.bigbang.template.MissionJsonDataParser;
import com.youdao.bigbang.template.RepeatItem;
import com.youdao.bigbang.template.TalkItem;
import com.youdao.bigbang.upgrade.MissionUpgradeScore;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.LocalHttpClient;
import com.youdao.bigbang.util.PreferenceUtil;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Missions: the mission list and its downloads, question training, scoring, the original dialogue, sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionsTest {
    /**
     * The level 1-2 and its two missions; parse() reads their files from
     * stubs/server/data/missions/<LEVEL>/<mission>/, and the downloads unpack them under
     * BBEnglish/data/<LEVEL>/<mission>/.
     */
    private static final String LEVEL = "1-2-0-0-0-0";
    private static final String M1 = "1-2-1-1-0-0";
    private static final String M2 = "1-2-1-2-0-0";

    /** The user of this test, unique so that the server's kept state starts empty. */
    private String account;

    /**
     * Runs once before any test of the class, so the server whose log serverLog() reads and whose
     * state serverUser() reads is up before the app makes its first request.
     */
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /**
     * The emulated device: on Wi-Fi, any audio plays as one second of sound, and the microphone
     * hears a voice (a 200 Hz tone, 0.7 s on and 0.3 s off).
     */
    @Before
    public void device() {
        // screen is static and would otherwise still hold the previous test's activity; with null,
        // frame() draws nothing until next() sets the new front screen.
        screen = null;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network; firstLevelPlaysFromHomesStartButtonAfterTheNewerLessonInfo
        // depends on it to fetch the server's newer lesson info.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every data source reports a 1000 ms duration, so each mentor or option audio ends after
        // one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The microphone starts on; silentMissionScoresZeroAndFails switches it off with
        // voice(false) after its mission opens.
        voice(true);
    }

    /**
     * Replaces the source of every AudioRecord. The anonymous source keeps its own sample counter,
     * so the tone's phase and its on/off cycle carry on across reads and across recordings made
     * after this call.
     */
    static void voice(final boolean on) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Writes 16-bit samples two bytes at a time; with an odd size the last byte is
                // left as it was, and the full size is still reported as read.
                for (int i = 0; i + 1 < sizeInBytes; i += 2, sample++) {
                    // At 16000 samples per second, sample % 16000 < 11200 gives 0.7 s of tone and
                    // then 0.3 s of silence in each second; for example sample 12000 (0.75 s) is
                    // silent and sample 16000 starts the tone again.
                    boolean sounds = on && sample % 16000 < 11200;
                    // Amplitude 6000 out of 32767, a 200 Hz sine; for example sample 20 gives
                    // sin(2π·200·20/16000) = sin(π/2) = 1, so the value is 6000.
                    short v = (short) (sounds ? 6000 * Math.sin(2 * Math.PI * 200 * sample / 16000.0) : 0);
                    // Low byte first, then high byte: the little-endian order of Android's 16-bit
                    // PCM.
                    audioData[offsetInBytes + i] = (byte) v;
                    audioData[offsetInBytes + i + 1] = (byte) (v >> 8);
                }
                return sizeInBytes;
            }
        });
    }

    /** Signed in, the app starts and shows home. */
    MainActivity home() throws ReflectiveOperationException {
        // a new process: the user data and the request queue (bound to its main thread) an earlier test left are gone
        java.lang.reflect.Field center = UserCenter.class.getDeclaredField("instance");
        // Clearing the static instance makes the next UserCenter.getInstance() build new user
        // data, as a new process would.
        center.setAccessible(true);
        center.set(null, null);
        // The request queue is a static too, tied to the earlier test's main thread; nulling it
        // lets it be built again.
        java.lang.reflect.Field queue = LocalHttpClient.class.getDeclaredField("localHttpClient");
        queue.setAccessible(true);
        queue.set(null, null);
        // A unique address per run, so the server keeps no scores for it and serverUser() reads
        // only this test's file.
        account = "m" + System.nanoTime() + "@163.com";
        // The user is signed in before onCreate() and the start, so the app starts as a signed-in
        // session.
        User.getInstance().update(account, account, "pc", "sess", "login", "urstoken", null);
        // Runs the application's onCreate() again so app-level setup uses the cleared singletons
        // and the new user.
        RuntimeEnvironment.getApplication().onCreate();
        // AppStart.run returns the screens the start opened; the last is home.
        List<Activity> screens = AppStart.run(6);
        return (MainActivity) screens.get(screens.size() - 1);
    }

    /**
     * Signed in, with level 1-1 passed (its missions scored, which unlocks level 1-2): home, the
     * level's mission list, download all.
     */
    Activity levelDownloaded() throws ReflectiveOperationException {
        MainActivity main = home();
        LessonCenter lc = new LessonCenter();
        // Both missions of level 1-1 get three stars; passingALevelUnlocksTheLevelsThatDependOnIt
        // shows that both must carry a score before level 1-2 opens.
        lc.updateMissionScore(main, "1-1-1-1-0-0", 3);
        lc.updateMissionScore(main, "1-1-1-2-0-0", 3);
        lc.unlockTargetsDependOnCurLevel(main, "1-1-0-0-0-0");
        // Home is built again so its lesson list shows level 1-2 unlocked; the second screen of
        // this start is taken as home.
        main = (MainActivity) AppStart.run(6).get(1);
        tapRow((ListView) main.findViewById(R.id.lesson_list_view), LEVEL);
        // next() also makes the mission list the drawn screen.
        Activity list = next(2);
        list.findViewById(R.id.mission_list_download_btn).performClick();
        // One second lets the confirm dialog with the download size appear in the list's window.
        run(1);
        TextView size = (TextView) list.getWindow().getDecorView().findViewById(R.id.alert_dialog_tips_text);
        // The regex requires the size with two decimals below 0.1 MB, for example "(共0.04MB)".
        assertTrue(size.getText().toString(), size.getText().toString().matches("\\(共0\\.0\\dMB\\)"));
        list.getWindow().getDecorView().findViewById(R.id.alert_dialog_positive_btn).performClick();
        // Four seconds let the downloads of both missions finish and unpack before the caller taps
        // a row.
        run(4);
        return list;
    }

    /** The first mission of level 1-2, started from its mission list through the start dialog. */
    QuestionTrainActivity firstMission() throws ReflectiveOperationException {
        Activity list = levelDownloaded();
        tapRow((ListView) list.findViewById(R.id.mission_list_view), M1);
        run(1);
        // The row of an unlocked, downloaded mission opens the start dialog; its go button starts
        // the questions.
        dialog(MissionStartDialog.class).findViewById(R.id.go_button).performClick();
        return (QuestionTrainActivity) next(3);
    }

    @Test
    public void missionListDownloadsAndUnpacksFromHome() throws Exception {
        MainActivity main = home();
        // level 1-2 is still locked: home offers its missions for download
        tapRow((ListView) main.findViewById(R.id.lesson_list_view), LEVEL);
        run(1);
        dialog(DownloadOfflineDialog.class).findViewById(R.id.tv_positive).performClick();
        Activity list = next(2);
        ListView missions = (ListView) list.findViewById(R.id.mission_list_view);
        // Tapping the row of a mission that is not yet downloaded starts its download; three
        // seconds let it finish and unpack.
        tapRow(missions, M1);
        run(3);
        File json = new File(FileUtils.toSDCardPath("BBEnglish/data/" + LEVEL + "/" + M1 + "/" + M1 + ".json"));
        assertTrue(json.isFile());
        assertTrue(new File(json.getParentFile(), "q1_b.png").isFile());
        // Status 2 is the value the app keeps for this mission once its files are in place.
        assertEquals(2, new LessonCenter().getSingleItemById(list, M1).getDownloadStatus());
        assertEquals("继续下载", ((TextView) list.findViewById(R.id.mission_list_download_btn)).getText().toString());
        // downloaded, but its level is locked: the list says so
        tapRow(missions, M1);
        assertEquals("该关卡还未解锁", ShadowToast.getTextOfLatestToast());
        // download all, paused at once: the button offers to start all again
        Button all = (Button) list.findViewById(R.id.mission_list_download_btn);
        all.performClick();
        run(1);
        // The confirm dialog is added to the list's own window, so the last child of its decor
        // view is taken as the dialog.
        ViewGroup window = (ViewGroup) list.getWindow().getDecorView();
        window.getChildAt(window.getChildCount() - 1).findViewById(R.id.alert_dialog_positive_btn).performClick();
        assertEquals("全部暂停", all.getText().toString());
        assertEquals(View.VISIBLE, all.getVisibility());
        all.performClick();
        assertTrue(AppStart.texts(window.getChildAt(window.getChildCount() - 1)).contains("暂停所有下载任务？"));
        window.getChildAt(window.getChildCount() - 1).findViewById(R.id.alert_dialog_positive_btn).performClick();
        assertEquals("全部开始", all.getText().toString());
        // Three seconds pass with the downloads paused before the state of the button is checked
        // again.
        run(3);
        // started again, download all fetches the rest, then the button goes
        if (all.getVisibility() == View.VISIBLE) {
            all.performClick();
            run(1);
            window.getChildAt(window.getChildCount() - 1).findViewById(R.id.alert_dialog_positive_btn).performClick();
            run(3);
        }
        assertTrue(new File(FileUtils.toSDCardPath("BBEnglish/data/" + LEVEL + "/" + M2 + "/" + M2 + ".json")).isFile());
        assertEquals(View.GONE, all.getVisibility());
        // after ten visits of home and a finished lesson, the list asks for a rating once
        PreferenceUtil.putInt("main_entry_count", 10);
        PreferenceUtil.putBoolean("has_finished_lesson", true);
        AppStart.follow(list.getIntent(), 1);
        assertTrue(dialog(AskFeedbackDialog.class).isShowing());
        assertTrue(PreferenceUtil.getBoolean("has_asked_grade", false));
    }

    @Test
    public void missionsOfEachTypePlayScoreAndMoveOn() throws Exception {
        QuestionTrainActivity train = firstMission();
        playFirstMission(train, 0);
        // end of the mission: its stars are kept, here and on the server; the award leads to the next
        assertEquals(3, new LessonCenter().getSingleItemById(train, M1).getScore());
        assertTrue(serverUser().getJSONObject("missionScore").toString().contains(M1));
        assertTrue(dialog(MissionAwardDialog.class).findViewById(R.id.score3_star).isShown());
        assertTrue(dialog(MissionAwardDialog.class).findViewById(R.id.mission_title).isShown());
        assertEquals("恭喜过关！", text(dialog(MissionAwardDialog.class).getWindow().getDecorView(), R.id.mission_title));
        // The award's next button opens the start dialog of M2, the next mission of the level.
        dialog(MissionAwardDialog.class).findViewById(R.id.next_mission_button).performClick();
        run(1);
        dialog(MissionStartDialog.class).findViewById(R.id.go_button).performClick();
        train = (QuestionTrainActivity) next(3);
        // MKST and TALK, said aloud
        speak(page(train, 0), 2);
        assertEquals(View.VISIBLE, page(train, 0).findViewById(R.id.score_group).getVisibility());
        page(train, 0).findViewById(R.id.tv_next).performClick();
        run(3);
        speak(page(train, 1), 2);
        assertEquals("A", text(page(train, 1), R.id.tv_score));
        page(train, 1).findViewById(R.id.tv_next).performClick();
        run(3);
        // SORT, the parts put in order by hand
        sort(page(train, 2), "Two", "plus two", "is", "four.");
        assertEquals(View.VISIBLE, page(train, 2).findViewById(R.id.lv_score_group).getVisibility());
        page(train, 2).findViewById(R.id.tv_next).performClick();
        run(2);
        // the level's last mission: the award gives the level's medal, and the level counts as passed
        MissionAwardDialog award = dialog(MissionAwardDialog.class);
        assertTrue(AppStart.texts(award.getWindow().getDecorView()).toString(), award.isShowing());
        assertTrue(award.findViewById(R.id.mission_medal_icon).isShown());
        assertTrue(award.findViewById(R.id.mission_congratulate_text).isShown());
        assertEquals(Arrays.asList("本级全部通过，获得勋章！"), AppStart.texts(award.findViewById(R.id.mission_congratulate_text)));
        assertTrue(new LessonCenter().isLevelPassed(train, LEVEL));
    }

    @Test
    public void firstLevelPlaysFromHomesStartButtonAfterTheNewerLessonInfo() throws Exception {
        MainActivity main = home();
        // on Wi-Fi the server's lesson info (version 2) replaced the bundled one: each mission is fetched again
        assertEquals(2, UserCenter.getInstance().getLessonVersion(main));
        TextView start = (TextView) main.findViewById(R.id.main_bottom_guide_text);
        assertEquals("开始学习：问候 第1关", start.getText().toString());
        main.findViewById(R.id.main_bottom_bar).performClick();
        Activity list = next(2);
        ListView missions = (ListView) list.findViewById(R.id.mission_list_view);
        // The first tap downloads the mission (three seconds to finish); the second, on the
        // downloaded row, opens the start dialog.
        tapRow(missions, "1-1-1-1-0-0");
        run(3);
        tapRow(missions, "1-1-1-1-0-0");
        run(1);
        dialog(MissionStartDialog.class).findViewById(R.id.go_button).performClick();
        QuestionTrainActivity train = (QuestionTrainActivity) next(3);
        // Mission 1-1-1-1-0-0 has two spoken pages, each recorded for two seconds and then left
        // with its next button.
        for (int i = 0; i < 2; i++) {
            speak(page(train, i), 2);
            page(train, i).findViewById(R.id.tv_next).performClick();
            run(3);
        }
        assertTrue(dialog(MissionAwardDialog.class).isShowing());
        assertEquals(3, new LessonCenter().getSingleItemById(train, "1-1-1-1-0-0").getScore());
    }

    @Test
    public void wrongAudioChoiceScoresBelowARightOne() throws Exception {
        QuestionTrainActivity train = firstMission();
        playFirstMission(train, 1);
        // One wrong answer out of three items lowers the mission from three stars to two.
        assertEquals(2, new LessonCenter().getSingleItemById(train, M1).getScore());
    }

    @Test
    public void missionThatUnlocksTheNextLessonLeadsHome() throws Exception {
        QuestionTrainActivity train = firstMission();
        // lesson 1 asks for 200 stars before lesson 2 opens: the user is 3 short (kept in the lessons' table)
        Dao dao = new Dao(train);
        LessonItemInfo earlier = dao.getLessonItemById("1-1-1-1-0-0");
        earlier.setScore(197);
        dao.updateLessonItemById("1-1-1-1-0-0", earlier);
        playFirstMission(train, 0);
        ViewGroup window = (ViewGroup) train.getWindow().getDecorView();
        // The unlock offer appears in the question screen's own window, so its buttons are found
        // in its decor view.
        assertTrue(AppStart.texts(window).contains("立即前往日常生活"));
        window.findViewById(R.id.enter_new_class).performClick();
        // Half a second between taps lets each tip window replace the one before it.
        run(0.5);
        window.findViewById(R.id.stay_cur_class_known_btn).performClick();
        run(0.5);
        window.findViewById(R.id.enter_new_class_btn).performClick();
        assertEquals(MainActivity.class, next(2).getClass());
        assertFalse(new LessonCenter().getSingleLessonById(train, "2-0-0-0-0-0").isLocked());
        assertEquals("2-0-0-0-0-0", UserCenter.getInstance().getCurLessonId(train));
    }

    @Test
    public void silentMissionScoresZeroAndFails() throws Exception {
        // levelDownloaded() leaves screen on the mission list, which starts the mission here.
        levelDownloaded();
        // the second mission, started as the mission list starts an open one
        ActivityUtils.startQuestionTrainActivity(screen, 2, M2, LEVEL);
        QuestionTrainActivity train = (QuestionTrainActivity) next(3);
        // The microphone is silenced only now, after the mission has opened, so each recording of
        // this mission hears zeros.
        voice(false);
        speak(page(train, 0), 2);
        page(train, 0).findViewById(R.id.tv_next).performClick();
        run(3);
        // progress is kept: left and opened again, the mission is on the page reached
        Intent again = train.getIntent();
        // The screen is finished and opened again from the same intent; follow() does not set
        // screen, so it is set by hand.
        train.finish();
        List<Activity> reopened = AppStart.follow(again, 2);
        train = (QuestionTrainActivity) reopened.get(0);
        screen = train;
        // Page index 1: the mission resumes on the page after the one answered.
        assertEquals(1, train.getCurrentItem());
        speak(page(train, 1), 2);
        page(train, 1).findViewById(R.id.tv_next).performClick();
        run(3);
        // The parts in reverse order, so the SORT item is wrong as well and the total gives no
        // star.
        sort(page(train, 2), "four.", "is", "plus two", "Two");
        page(train, 2).findViewById(R.id.tv_next).performClick();
        run(2);
        MissionFailDialog fail = dialog(MissionFailDialog.class);
        assertTrue(fail.isShowing());
        assertEquals(0, new LessonCenter().getSingleItemById(train, M2).getScore());
        fail.findViewById(R.id.retry_mission_button).performClick();
        run(1);
        assertTrue(dialog(MissionStartDialog.class).isShowing());
    }

    @Test
    public void originalDialogueShowsAWordsMeaning() throws Exception {
        QuestionTrainActivity train = firstMission();
        // The second picture answers the CHOS page; only then does its original-dialogue button
        // lead on.
        page(train, 0).findViewById(R.id.slider_choice_two).performClick();
        run(1);
        page(train, 0).findViewById(R.id.tv_original_page).performClick();
        run(0.5);
        // A tip window shows first; its known button opens OriginalActivity.
        train.getWindow().getDecorView().findViewById(R.id.tv_known).performClick();
        OriginalActivity original = (OriginalActivity) next(2);
        TextView content = (TextView) original.findViewById(R.id.tv_content);
        // The word's link is clicked directly on its span, which makes the app look up the word
        // and show the meaning panel.
        tapWord(content, "number");
        run(1);
        String meaning = AppStart.texts(original.findViewById(R.id.view_paraphrase)).toString();
        assertTrue(meaning, meaning.contains("数字；号码"));
        // The original screen is opened again from its own intent for one second, with no
        // assertion: it must start without throwing.
        AppStart.follow(original.getIntent(), 1);
    }

    @Test
    public void sharedQuestionGetsItsLinkFromTheServer() throws Exception {
        QuestionTrainActivity train = firstMission();
        page(train, 0).findViewById(R.id.slider_choice_two).performClick();
        run(1);
        page(train, 0).findViewById(R.id.share_btn).performClick();
        ShareQuestionActivity share = (ShareQuestionActivity) next(2);
        // the link comes from the server
        File shares = new File("target/server-state/shares.json");
        // shareUrl is filled when the server answers; the loop polls it every 0.2 s for at most
        // 100 rounds, about 20 s of looper time.
        java.lang.reflect.Field link = ShareQuestionActivity.class.getDeclaredField("shareUrl");
        link.setAccessible(true);
        for (int i = 0; i < 100 && link.get(share) == null; i++) {
            run(0.2);
        }
        share.findViewById(R.id.share_btn).performClick();
        run(1);
        pickSystemShare();
        run(3);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is the system chooser; the send intent it wraps is in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The share id is the last path segment of the link in the shared text.
        String id = text.substring(text.lastIndexOf('/') + 1);
        JSONObject kept = new JSONObject(new String(Files.readAllBytes(shares.toPath()), StandardCharsets.UTF_8));
        // The server's shares.json keeps each share under its id, with the mission id as sid.
        assertEquals(M1, kept.getJSONObject(id).getString("sid"));
        assertTrue(text, text.contains("http://share.example/share/" + id));
        // back on the questions, the audio choice's share opens the share screen too
        share.finish();
        // With the share screen finished, the question screen is again the one drawn by frame().
        screen = train;
        page(train, 0).findViewById(R.id.tv_options).performClick();
        run(6);
        ((ListView) page(train, 1).findViewById(R.id.lv_choices)).getChildAt(1).findViewById(R.id.iv_choice_circle).performClick();
        page(train, 1).findViewById(R.id.tv_cfm_ans).performClick();
        page(train, 1).findViewById(R.id.share_btn).performClick();
        Intent second = next(2).getIntent();
        assertEquals("AUDIOCHOS", ((Item) second.getSerializableExtra("question_item")).getType());
        assertEquals("wrong", second.getStringExtra("score"));
    }

    @Test
    public void parserMakesOnePageItemOfEachType() throws Exception {
        MissionJsonData first = parse(M1);
        MissionJsonData second = parse(M2);
        // M1 holds three items: CHOS, AUDIOCHOS and REPE, in that order.
        assertEquals(3, first.getItems().size());
        ChoiceItem chos = (ChoiceItem) first.getItems().get(0);
        assertEquals("2", chos.getAnswer());
        assertEquals("q1_d.png", chos.getOptions().get(3).getImage());
        assertEquals(M1, chos.getMissionId());
        assertEquals("1", ((AudioChoiceItem) first.getItems().get(1)).getAnswer());
        assertEquals("I have @ten@ friends.", ((RepeatItem) first.getItems().get(2)).getQuestion());
        assertEquals(4, ((MakeSenItem) second.getItems().get(0)).getParts().size());
        assertEquals("I am twelve years old.", ((TalkItem) second.getItems().get(1)).getTalkParas().get(1).getText());
        EssayQuestionItem sort = (EssayQuestionItem) second.getItems().get(2);
        assertEquals("q3_ans.mp3", sort.getAnsAudio());
        assertEquals(4, sort.getParts().size());
        // a broken mission file gives nothing
        assertEquals(null, MissionJsonDataParser.parseJsonData(RuntimeEnvironment.getApplication(), "{\"id\":1}", LEVEL, M1));
    }

    @Test
    public void starsFollowTheMissionsTotal() {
        // Each row holds four item scores and then the expected stars: totals 4, 6, 8 and 10 give
        // 0, 1, 2 and 3 stars.
        int[][] cases = {{1, 1, 1, 1, 0}, {2, 1, 1, 2, 1}, {2, 2, 2, 2, 2}, {3, 3, 2, 2, 3}};
        for (int[] c : cases) {
            // The score is a singleton, so it is reset before each case.
            MissionUpgradeScore.getInstance().reset();
            for (int i = 0; i < 4; i++) {
                MissionUpgradeScore.getInstance().addQuestion(i, c[i]);
            }
            assertEquals(c[4], MissionUpgradeScore.getInstance().getScore());
        }
        // an item answered again counts once
        MissionUpgradeScore.getInstance().reset();
        MissionUpgradeScore.getInstance().addQuestion(0, 3);
        MissionUpgradeScore.getInstance().addQuestion(0, 1);
        assertEquals(0, MissionUpgradeScore.getInstance().getScore());
    }

    @Test
    public void passingALevelUnlocksTheLevelsThatDependOnIt() throws Exception {
        MainActivity main = home();
        LessonCenter lc = new LessonCenter();
        assertTrue(lc.getSingleLessonById(main, LEVEL).isLocked());
        // A score on only one of level 1-1's two missions leaves level 1-2 locked.
        lc.updateMissionScore(main, "1-1-1-1-0-0", 2);
        lc.unlockTargetsDependOnCurLevel(main, "1-1-0-0-0-0");
        assertTrue(lc.getSingleLessonById(main, LEVEL).isLocked());
        // Once the second mission also has a score (here 1), the same call unlocks level 1-2.
        lc.updateMissionScore(main, "1-1-1-2-0-0", 1);
        lc.unlockTargetsDependOnCurLevel(main, "1-1-0-0-0-0");
        assertFalse(lc.getSingleLessonById(main, LEVEL).isLocked());
    }

    @Test
    public void downloadResumesAPartialZipAndUnpacksIt() throws Exception {
        home();
        // The download's temporary zip; half of it is written here as a download cut off midway
        // would leave it.
        File zip = new File(FileUtils.toSDCardPath("BBEnglish/temp/" + M2 + ".zip"));
        // The whole zip is fetched straight from the server, outside the app, only to know its
        // bytes.
        byte[] whole = fetch("http://cdn.example/bigbang/mission.zip?level=" + LEVEL + "&id=" + M2);
        zip.getParentFile().mkdirs();
        try (RandomAccessFile part = new RandomAccessFile(zip, "rw")) {
            part.write(whole, 0, whole.length / 2);
        }
        JSONObject param = new JSONObject();
        param.put("url", "http://cdn.example/bigbang/mission.zip?level=" + LEVEL + "&id=" + M2);
        param.put("path", zip.getPath());
        param.put("level", LEVEL);
        param.put("name", M2);
        param.put("version", "2");
        // An array, so that the handler's anonymous class can change the flag.
        final int[] done = {0};
        BigBangHttpAsyncClient.getInstance().request(new HttpRequestParam(RuntimeEnvironment.getApplication(),
                HttpMethodId.DOWNLOAD_MISSION_DATA, param, false, null), new android.os.Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        // Message 5 is the one counted as the end of the download and unpacking.
                        if (msg.what == 5) {
                            done[0] = 1;
                        }
                    }
                });
        // Three seconds of looper and real time let the request thread resume, finish and unpack.
        run(3);
        assertEquals(1, done[0]);
        assertTrue(new File(FileUtils.toSDCardPath("BBEnglish/data/" + LEVEL + "/" + M2 + "/q3_ans.mp3")).isFile());
        // A finished unpack removes the temporary zip.
        assertFalse(zip.exists());
        // Status 206 in the server's log shows the app asked only for the missing range of bytes,
        // not the whole file.
        assertTrue(serverLog().contains("\"GET /bigbang/mission.zip?level=" + LEVEL + "&id=" + M2 + " HTTP/1.1\" 206"));
    }

    @Test
    public void localDictionaryLooksUpTheTappedWord() {
        // The tapped word comes from the local dictionary, and phrases are built from the words
        // around it.
        List<DictResponse> found = QueryServerManager.queryScreenCaptureWord(RuntimeEnvironment.getApplication(),
                new String[] {"thank", " ", "you"}, 0, 3);
        // the word, then the phrases around it: "thank you" is a phrase of the patch
        assertEquals("thank", found.get(0).query);
        // "thank" alone has no entry in the local dictionary, so its result is null.
        assertEquals(null, found.get(0).result);
        boolean phrase = false;
        for (DictResponse r : found) {
            phrase |= "thank you".equals(r.query) && r.result != null
                    && ((YDLocalDictEntity) r.result).getTranslations().toString().contains("谢谢你");
        }
        assertTrue(phrase);
        YDLocalDictEntity number = (YDLocalDictEntity) QueryServerManager.queryScreenCaptureWord(
                RuntimeEnvironment.getApplication(), new String[] {"number"}, 0, 1).get(0).result;
        assertTrue(number.getTranslations().toString(), number.getTranslations().toString().contains("数字；号码"));
    }

    // ---- helpers ----

    /** Plays the first mission of level 1-2 through, each answer right but the audio choice's when given 1. */
    void playFirstMission(QuestionTrainActivity train, int audioChoice) throws Exception {
        // CHOS: the second picture is right at the first try
        page(train, 0).findViewById(R.id.slider_choice_two).performClick();
        run(1);
        assertEquals("A", text(page(train, 0), R.id.tv_score));
        page(train, 0).findViewById(R.id.tv_options).performClick();
        run(6);
        // AUDIOCHOS: the options play, then one is chosen and confirmed (the first is right)
        ListView choices = (ListView) page(train, 1).findViewById(R.id.lv_choices);
        choices.getChildAt(audioChoice).findViewById(R.id.iv_choice_circle).performClick();
        run(0.5);
        page(train, 1).findViewById(R.id.tv_cfm_ans).performClick();
        run(1);
        assertEquals(View.VISIBLE, page(train, 1).findViewById(R.id.iv_result).getVisibility());
        page(train, 1).findViewById(R.id.tv_next).performClick();
        run(3);
        // REPE: read aloud; the local scorer and the server's review race, the server's answer wins
        speak(page(train, 2), 2);
        assertEquals("A", text(page(train, 2), R.id.tv_score));
        File wav = new File(FileUtils.toClientTempPath("test.wav"));
        byte[] head = Files.readAllBytes(wav.toPath());
        assertEquals("RIFF", new String(head, 0, 4, StandardCharsets.US_ASCII));
        assertTrue(head.length > 16000 * 2);
        assertTrue(new File(FileUtils.toClientTempPath("test.mp3")).isFile());
        assertTrue(serverLog().contains("\"POST /m.a HTTP/1.1\" 200"));
        page(train, 2).findViewById(R.id.tv_next).performClick();
        run(2);
    }


    /**
     * The server writes one line per request to target/server.log, in the common access-log form
     * with the request line and status.
     */
    private static String serverLog() throws Exception {
        return new String(Files.readAllBytes(new File("target/server.log").toPath()), StandardCharsets.UTF_8);
    }

    private JSONObject serverUser() throws Exception {
        // URLEncoder turns "@" into "%40", which matches the server's file name for the account.
        File file = new File("target/server-state/users/" + java.net.URLEncoder.encode(account, "UTF-8") + ".json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static MissionJsonData parse(String mission) throws Exception {
        File file = new File("stubs/server/data/missions/" + LEVEL + "/" + mission + "/" + mission + ".json");
        return MissionJsonDataParser.parseJsonData(RuntimeEnvironment.getApplication(),
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), LEVEL, mission);
    }

    private static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // InputStream.readAllBytes needs Java 9 or later.
            return in.readAllBytes();
        }
    }

    /** Lets the main looper and the app's worker threads run for the given seconds. */
    static void run(double seconds) {
        // seconds × 10 steps; each step moves Robolectric's main looper clock 100 ms, draws the
        // screen and sleeps 40 ms of real time for worker threads. For example run(3) is 30 steps:
        // 3 s of looper time and about 1.2 s of real sleep.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            frame();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // On interrupt the wait ends early and the thread's interrupt flag stays cleared.
                return;
            }
        }
    }

    /** The screen in front; each step of run() draws it, as the display would (page turns scroll on draws). */
    static Activity screen;

    /**
     * Draws onto a throwaway 480 × 800 bitmap only to drive the view's draw pass; page turns that
     * scroll on draws need it to move.
     */
    static void frame() {
        if (screen != null) {
            screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
    }

    /** Taps the row of the list whose item has the given id (a LessonItemInfo). */
    static void tapRow(ListView list, String id) {
        // getView with no convertView builds the row view from the adapter, so rows off screen or
        // not yet laid out can still be tapped.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only rows backed by a LessonItemInfo can match; headers and other items are skipped.
            if (item instanceof LessonItemInfo && id.equals(((LessonItemInfo) item).getId())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** The last shown dialog of the given class. */
    static <T extends Dialog> T dialog(Class<T> cls) {
        // Searches from the newest dialog back, so with several of one class shown, the latest
        // wins.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (cls.isInstance(shown.get(i))) {
                return cls.cast(shown.get(i));
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    /** Follows the screen the app started last. */
    static Activity next(int seconds) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
        // is followed at most once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen opens", next);
        // follow() builds the screens the intent leads to over the given seconds; the last becomes
        // the front screen for frame().
        List<Activity> screens = AppStart.follow(next, seconds);
        screen = screens.get(screens.size() - 1);
        return screen;
    }

    /** Records the user reading for the given seconds with the page's record button. */
    static void speak(View page, double seconds) {
        // The record button starts the app's recorder; each step sleeps 100 ms of real time, so
        // speak(page, 2) feeds about 2 s of the current voice source.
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
        // After stop, six seconds let the local scorer and the server's review both answer and the
        // score show.
        page.findViewById(R.id.tv_stop_record).performClick();
        run(6);
    }

    /** Puts the parts of a SORT page in the given order and confirms. */
    static void sort(View page, String... parts) {
        page.findViewById(R.id.tv_sort_answer).performClick();
        run(0.5);
        for (String part : parts) {
            // The unsorted group is read again for each part, since a tapped part leaves it and
            // the remaining children shift.
            ViewGroup unsorted = (ViewGroup) page.findViewById(R.id.lv_answer_unsorted);
            for (int i = 0; i < unsorted.getChildCount(); i++) {
                // Parts are matched by their exact text; the first match is tapped and the search
                // stops.
                if (part.equals(((TextView) unsorted.getChildAt(i)).getText().toString())) {
                    unsorted.getChildAt(i).performClick();
                    break;
                }
            }
            run(0.3);
        }
        page.findViewById(R.id.tv_confirm_answer).performClick();
        run(1);
    }

    /** Taps a word of a text whose words are links. */
    static void tapWord(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(word);
        // getSpans over the word's first character finds the link that covers it; the first span
        // found is clicked.
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        spans[0].onClick(view);
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** In the share platform picker that shows, picks "others", the last platform: the system share. */
    static void pickSystemShare() {
        AdapterView<?> grid = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Each showing dialog is checked; the last one that holds an AdapterView is taken as
            // the platform picker.
            if (shown.isShowing() && findAdapterView(shown.getWindow().getDecorView()) != null) {
                grid = findAdapterView(shown.getWindow().getDecorView());
            }
        }
        assertNotNull("the platform picker shows, toast: " + ShadowToast.getTextOfLatestToast(), grid);
        // Clicks the last platform by position and id, with no row view, as the picker's item
        // listener only needs the position.
        grid.performItemClick(null, grid.getCount() - 1, grid.getCount() - 1);
    }

    /**
     * Depth-first: the view itself if it is an AdapterView, else the first found among its
     * children in order, else null.
     */
    static AdapterView<?> findAdapterView(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findAdapterView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the question page at the given index. */
    static View page(QuestionTrainActivity train, int index) {
        // The first child of slide_choice is taken as the pager that holds the question pages.
        ViewGroup pager = (ViewGroup) ((ViewGroup) train.findViewById(R.id.slide_choice)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            try {
                // Child order need not follow page order, so the page index is read by reflection
                // from the position field of each child's layout params.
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
