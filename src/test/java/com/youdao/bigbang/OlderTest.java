/*
 * Drives the app's older screens under Robolectric against the TestServer, building each screen
 * from an Intent through AppStart.follow. Before each test, the static UserCenter instance is
 * cleared, a fresh account is stored and Application.onCreate runs again, so every test starts
 * like a new launch. Helpers read back the screens a tap started from the application's shadow and
 * advance the main looper in simulated time. The HTML mission tests feed a synthetic microphone
 * tone and call the JavascriptBridge directly. The rank tests first post other users' scores so
 * the boards have rows to order. The registered OlderTabActivityShadow lets the rank tabs be read
 * from the layout's TabHost.
 */
package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.youdao.bigbang.activity.FeedbackActivity;
import com.youdao.bigbang.activity.HardworkingBoardActivity;
import com.youdao.bigbang.activity.LaunchActivity;
import com.youdao.bigbang.activity.LevelSelectActivity;
import com.youdao.bigbang.activity.LevelSelectTestActivity;
import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.activity.MissionFailActivity;
import com.youdao.bigbang.activity.MissionRewardActivity;
import com.youdao.bigbang.activity.MissionSelectActivity;
import com.youdao.bigbang.activity.MissionStartActivity;
import com.youdao.bigbang.activity.NPSActivity;
import com.youdao.bigbang.activity.PlanInfoActivity;
import com.youdao.bigbang.activity.PopupWindowActivity;
import com.youdao.bigbang.activity.ProgressBoardActivity;
import com.youdao.bigbang.activity.RankListTabActivity;
import com.youdao.bigbang.activity.RankScoreBoardActivity;
import com.youdao.bigbang.activity.SettingActivity;
import com.youdao.bigbang.activity.UnderWorldActivity;
import com.youdao.bigbang.activity.UserInfoCenterActivity;
import com.youdao.bigbang.activity.WebViewActivity;
import com.youdao.bigbang.activity.WelcomeActivity;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.imatlas.JavascriptBridge;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.view.ChartView;
import com.youdao.bigbang.view.EnhancedAsyncImageView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The older screens, each opened from its Intent as Android would, against the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = OlderTabActivityShadow.class)
public class OlderTest {
    /** A new account for each test, so what the server keeps from other runs does not mix in. */
    private final String uid = "older" + System.nanoTime() + "@163.com";
    /**
     * Ids in the six-field dash form the lesson database uses. MISSION is the first mission of
     * LEVEL. The tests also use the second mission 1-1-1-2-0-0 and the next level 1-2-0-0-0-0 in
     * the same form.
     */
    private static final String LEVEL = "1-1-0-0-0-0";
    private static final String MISSION = "1-1-1-1-0-0";

    /**
     * Every helper reads started Intents from this application's shadow, so all screens must be
     * built against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Runs once before any test in the class, so each screen's requests have a server to
        // reach.
        TestServer.ensureStarted();
    }

    @Before
    public void signedIn() throws Exception {
        // each test is a new start of the app: no user held in memory from the test before
        java.lang.reflect.Field held = com.youdao.bigbang.data.UserCenter.class.getDeclaredField("instance");
        held.setAccessible(true);
        held.set(null, null);
        // The user must be stored before onCreate runs, so that the application's start-up sees a
        // signed-in account.
        User.getInstance().update(uid, uid, "pc", "sess", "login", "urstoken", null);
        app.onCreate();
        // the media the screens play are short sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** What the first run of LaunchActivity does before these screens: the lessons in the database. */
    private void lessonsLoaded() {
        // Several tests call this first. Without it the level screens open with no levels, as the
        // first assertion of levelSelectGatesOnGender shows with its count of 0.
        new LessonCenter().initLocalDB(app);
    }

    private Activity open(Intent intent) {
        // Only the first screen of the returned list is used: the one built from this intent.
        return AppStart.follow(intent, 1).get(0);
    }

    private Intent intent(Class<? extends Activity> screen) {
        return new Intent(app, screen);
    }

    private Intent mission(Class<? extends Activity> screen, String missionId) {
        // These are the extras the mission screens read. The index is 1 and a fixed title goes
        // with it, matching the first mission.
        return intent(screen).putExtra("level_id", LEVEL).putExtra("mission_id", missionId)
                .putExtra("mission_index", 1).putExtra("mission_title", "打招呼");
    }

    /** The screen the last tap started (and clears the record of started screens). */
    private Class<?> started() {
        // Drains the whole queue and keeps only the last Intent. A later call therefore sees only
        // screens started after this one, and returns null if nothing was started.
        Intent next = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            next = i;
        }
        return next == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent i) {
        try {
            // A component naming a class that is not on the classpath becomes an
            // IllegalStateException, so the test fails here rather than comparing against null.
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle(long ms) {
        // Advances the main looper's simulated clock and runs tasks that fall due. No real time
        // passes, so work on other threads needs Thread.sleep besides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String read(File f) throws java.io.IOException {
        // A missing file reads as "", so polling loops can test contains() before the file has
        // been written.
        return f.exists() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void launchUnpacksAsksTheConfigAndOpensMain() {
        // Follows the launch chain up to six screens. The last one reached must be MainActivity.
        List<Activity> screens = AppStart.follow(intent(LaunchActivity.class), 6);
        assertEquals(MainActivity.class, screens.get(screens.size() - 1).getClass());
        // The bundled model files were unpacked into the HTK configuration path during launch.
        assertTrue(new File(FileUtils.toHtkConfPath("hmmdefs")).exists());
        // ConfigTask kept the abtest group the server gives
        Env.agent().readAbtest();
        // readAbtest reloads the stored value, so the assertion checks what was kept, not only
        // what sits in memory.
        assertEquals("older-a", Env.agent().abtest());
    }

    @Test
    public void welcomeAndPlanLeadToTheLevelSelect() {
        Activity welcome = open(intent(WelcomeActivity.class));
        // The name shown is the part of uid before '@'. For example, "older123@…" shows the
        // greeting followed by "older123".
        assertEquals("欢迎 " + uid.substring(0, uid.indexOf('@')), text(welcome, R.id.user_name));
        ((RadioButton) welcome.findViewById(R.id.radio_female)).setChecked(true);
        welcome.findViewById(R.id.welcome_next).performClick();
        // With female chosen, pressing next shows the female tie view and then starts the level
        // select screen.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.female_tie).getVisibility());
        assertEquals(LevelSelectTestActivity.class, started());

        Activity plan = open(intent(PlanInfoActivity.class));
        // lesson 1: two levels of two missions, three stars each
        assertEquals("2", text(plan, R.id.plan_level_info));
        assertEquals("4", text(plan, R.id.plan_mission_num));
        assertEquals("12", text(plan, R.id.plan_total_score));
        plan.findViewById(R.id.plan_start_button).performClick();
        assertEquals(LevelSelectTestActivity.class, started());
    }

    @Test
    public void levelSelectGatesOnGenderAndOpensMissionsProfileAndRanks() throws Exception {
        // before the lessons are loaded the screen opens with no level
        assertEquals("0", text(open(intent(LevelSelectTestActivity.class)), R.id.level_model_left_text));
        lessonsLoaded();
        Activity levels = open(intent(LevelSelectTestActivity.class));
        assertEquals("1", text(levels, R.id.level_model_left_text));
        View confirm = levels.findViewById(R.id.mentor_tips_confirm);
        // With no gender chosen, confirm only shows a toast and stores nothing.
        confirm.performClick();
        assertEquals("请先设置您的性别", ShadowToast.getTextOfLatestToast());
        ((RadioButton) levels.findViewById(R.id.radio_male)).setChecked(true);
        confirm.performClick();
        // The flag is keyed by uid, so each account has its own gender setting.
        assertTrue(PreferenceUtil.getBoolean(uid + "haveSetGender", false));

        // a level opens its missions once the slider's move ends
        ViewGroup slider = (ViewGroup) levels.findViewById(R.id.level_slider);
        // Tapping the first level's icon starts the slider moving. MissionSelectActivity is
        // started only when that scroll ends.
        slider.getChildAt(0).findViewById(R.id.level_theme_icon).performClick();
        // computeScroll is called by hand after each 100 ms of looper time so the scroll advances
        // to its end. Twenty rounds give two simulated seconds.
        for (int i = 0; i < 20; i++) {
            idle(100);
            slider.computeScroll();
        }
        // Read directly rather than through started(), so the Intent's level_id extra can be
        // checked.
        Intent missions = shadowOf(app).getNextStartedActivity();
        assertEquals(MissionSelectActivity.class, classOf(missions));
        assertEquals(LEVEL, missions.getStringExtra("level_id"));
        levels.findViewById(R.id.user_photo).performClick();
        assertEquals(UserInfoCenterActivity.class, started());
        levels.findViewById(R.id.user_calendar).performClick();
        assertEquals(UnderWorldActivity.class, started());
        // a first back press sends the screen's events (statistics/*) to the log server
        File log = new File("target/server-state/older/statslog.json");
        // Deleting the log first means only this back press's upload can satisfy the wait below.
        log.delete();
        // The screen's handler is called with a null event; only the key code is passed.
        levels.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // Waits in wall-clock time, up to 50 × 100 ms = 5 s, for the upload to contain
        // underWorldBtn, the last tap before the back press. After that, the assertion below
        // decides.
        for (int i = 0; i < 50 && !(log.exists() && read(log).contains("underWorldBtn")); i++) {
            Thread.sleep(100);
        }
        // The gender choice made earlier on the same screen is in the same upload.
        assertTrue(read(log).contains("genderSelect"));

        Activity older = open(intent(LevelSelectActivity.class));
        ViewGroup pager = (ViewGroup) older.findViewById(R.id.viewpager);
        // The pager's pages are tagged by position, so tag 0 is the first level.
        View firstPage = pager.findViewWithTag(0);
        assertEquals("问候", ((TextView) firstPage.findViewById(R.id.level_title_view)).getText().toString());
        firstPage.performClick();
        assertEquals(MissionSelectActivity.class, started());
        older.findViewById(R.id.user_calendar).performClick();
        // On this older level screen the calendar button opens the rank tabs, not
        // UnderWorldActivity as on LevelSelectTestActivity.
        assertEquals(RankListTabActivity.class, started());
    }

    @Test
    public void missionSelectStartsTheCurrentReplaysDoneAndUnlocksTheNextLevel() throws Exception {
        lessonsLoaded();
        Activity select = open(intent(MissionSelectActivity.class).putExtra("level_id", LEVEL));
        // The level title followed by current/total missions: 1 of 2 before any mission is done.
        assertEquals("问候 1/2", text(select, R.id.mission_list_top_text));
        ListView list = (ListView) select.findViewById(R.id.mission_list_view);
        // the rows run from the last mission down, after the header: row 2 is mission 1, the current one
        list.performItemClick(null, 2, 2);
        // Read directly, so the same Intent can be opened as the next screen.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MissionStartActivity.class, classOf(start));
        Activity go = open(start);
        assertEquals("第 1 关", text(go, R.id.mission_index));
        assertEquals("跟读简单的问候语。", text(go, R.id.mission_introduce));
        go.findViewById(R.id.go_button).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class, classOf(web));
        // The start screen passes its mission id on to the web page screen.
        assertEquals(MISSION, web.getStringExtra("mission_id"));

        // the first mission done: it replays, the second is current
        LessonCenter lc = new LessonCenter();
        // A score of 2 stars marks the first mission as done.
        lc.updateMissionScore(app, MISSION, 2);
        select = open(intent(MissionSelectActivity.class).putExtra("level_id", LEVEL));
        // The counter moves to 2/2 because the second mission is now current.
        assertEquals("问候 2/2", text(select, R.id.mission_list_top_text));
        ((ListView) select.findViewById(R.id.mission_list_view)).performItemClick(null, 2, 2);
        // Row 2 is still mission 1. Once done, it opens the web page straight away, skipping
        // MissionStartActivity.
        assertEquals(WebViewActivity.class, started());
        // One mission of the level is still unfinished, so level 1-2 stays locked.
        assertTrue(lc.getSingleItemById(app, "1-2-0-0-0-0").isLocked());

        // all done: the next level unlocks
        lc.updateMissionScore(app, "1-1-1-2-0-0", 3);
        // Reopening the select screen is the step after which level 1-2 reads as unlocked. The
        // test relies on the screen to apply the unlock.
        open(intent(MissionSelectActivity.class).putExtra("level_id", LEVEL));
        assertFalse(lc.getSingleItemById(app, "1-2-0-0-0-0").isLocked());

        Activity popup = open(intent(PopupWindowActivity.class).putExtra("level_id", LEVEL));
        assertEquals("问候", text(popup, R.id.level_title));
        // download all fetches the level's missions one after another, each to the end
        popup.findViewById(R.id.download_all_button).performClick();
        // Gives the confirmation dialog simulated time to show before its button is looked up.
        idle(500);
        // The confirm button is found through the activity window's decor view.
        popup.getWindow().getDecorView().findViewById(R.id.alert_dialog_positive_btn).performClick();
        android.widget.GridView grid = (android.widget.GridView) ((ViewGroup) popup.findViewById(R.id.popup_launcher_layout)).getChildAt(0);
        // Item 1, the level's second and last mission, finishing is the signal to stop. Each round
        // gives 100 ms of looper time and 50 ms of real time, since the downloads use real I/O; at
        // most 50 rounds.
        for (int i = 0; i < 50 && ((LessonItemInfo) grid.getAdapter().getItem(1)).getDownloadProgress() != 100; i++) {
            idle(100);
            Thread.sleep(50);
        }
        // Every item, not only the last, must have reached 100.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertEquals(100, ((LessonItemInfo) grid.getAdapter().getItem(i)).getDownloadProgress());
        }
        assertTrue(new File(FileUtils.toSDCardPath("BBEnglish/data/" + LEVEL + "/1-1-1-2-0-0/1-1-1-2-0-0.json")).isFile());
    }

    /** A voice for the microphone: a 200 Hz tone, paced by the recorder. */
    private static void speak(final boolean voice) {
        // Replaces the microphone: every AudioRecord read is served by this source.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the sine wave continues smoothly from one buffer to
            // the next.
            private long n;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Writes 16-bit samples, two bytes each. The i + 1 bound stops before an odd last
                // byte.
                for (int i = offset; i + 1 < offset + size; i += 2, n++) {
                    // One sample at a 16000 Hz rate of a 200 Hz sine with amplitude 8000, or 0
                    // (silence) when voice is false. For example, n = 20 gives
                    // sin(2π·200·20/16000) = sin(π/2) = 1, so the sample is 8000.
                    short s = voice ? (short) (8000 * Math.sin(2 * Math.PI * 200 * n / 16000.0)) : 0;
                    // Low byte first, then the high byte: little-endian PCM.
                    buffer[i] = (byte) s;
                    buffer[i + 1] = (byte) (s >> 8);
                }
                // Always reports the full requested size as read.
                return size;
            }
        });
    }

    /** Records the current question for the given seconds and lets the scorer answer the page. */
    private static void record(JavascriptBridge jsb, String text, long ms) throws Exception {
        // Built by string concatenation, so text must not contain quotes or backslashes.
        String params = "{\"recordType\":\"sen\",\"recordText\":\"" + text + "\",\"callbackId\":\"c\"}";
        jsb.call("followRecord", params);
        // Real time passes while recording, so the recorder thread pulls the tone for the whole
        // span.
        Thread.sleep(ms);
        jsb.call("recordStop", params);
        // Thirty rounds of 50 ms real time plus 100 ms looper time let the scorer finish and post
        // its answer to the page.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            idle(100);
        }
    }

    private Activity playMission(boolean voice) throws Exception {
        lessonsLoaded();
        speak(voice);
        // Wi-Fi is connected only for the voiced run. The silent run keeps the default network,
        // and the assertion below expects the local scorer there.
        if (voice) {
            // on Wi-Fi the server's review is asked first and its answer counts
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        Activity page = open(mission(WebViewActivity.class, MISSION));
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The mission page is loaded as data, and its text contains the first sentence.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Hello"));
        // The bridge is the object the activity registered under the name "jsb".
        JavascriptBridge jsb = (JavascriptBridge) shadowOf(web).getJavascriptInterface("jsb");
        record(jsb, "Hello, how are you?", 1500);
        // the level reached the page: the server's review on Wi-Fi (engine 0, jni 2), the local scorer offline (engine 1, jni 1)
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().matches(
                "handleMessageFromAnd\\(\\{\"level\":.*\"engine\":" + (voice ? "0,\"jni\":\"2" : "1,\"jni\":\"1") + "\"\\}\\)"));
        // the page plays the user's recording, then a sound of the mission
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Players are recorded in creation order: index 0 belongs to playBack and index 1 to
        // playTTS.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        jsb.call("playBack", "{\"recordType\":\"sen\",\"recordText\":\"Hello\"}");
        jsb.call("playTTS", "{\"src\":\"lesson_complete.mp3\"}");
        // Playback replays the user's recording from the client temp path.
        assertEquals(DataSource.toDataSource(FileUtils.toClientTempPath("test.wav")), shadowOf(players.get(0)).getDataSource());
        // A TTS src is resolved under BBEnglish/medias on the SD card path.
        assertEquals(DataSource.toDataSource(FileUtils.toSDCardPath("BBEnglish/medias/lesson_complete.mp3")),
                shadowOf(players.get(1)).getDataSource());
        // The first "next" button moves the page on to the second question.
        jsb.call("playButton", "{\"src\":\"medias/next.mp3\",\"type\":\"next\",\"callbackId\":\"n1\"}");
        idle(100);
        record(jsb, "I am fine, thank you.", 2000);
        // The second "next" ends the mission, which starts the result screen read just below.
        jsb.call("playButton", "{\"src\":\"medias/next.mp3\",\"type\":\"next\",\"callbackId\":\"n2\"}");
        idle(100);
        Intent end = shadowOf(app).getNextStartedActivity();
        return open(end);
    }

    @Test
    public void htmlMissionRecordsScoresAndRewards() throws Exception {
        Activity reward = playMission(true);
        assertEquals(MissionRewardActivity.class, reward.getClass());
        // The stars come from the Intent that started the reward screen, and must match what the
        // database stored.
        int stars = reward.getIntent().getIntExtra("mission_score", 0);
        assertTrue(stars > 0);
        assertEquals(stars, new LessonCenter().getSingleItemById(app, MISSION).getScore());
        reward.findViewById(R.id.close_button).performClick();
        assertEquals(MissionSelectActivity.class, started());
    }

    @Test
    public void htmlMissionWithoutAVoiceFails() throws Exception {
        Activity fail = playMission(false);
        assertEquals(MissionFailActivity.class, fail.getClass());
        // After a failed run the database still reports this mission as locked.
        assertTrue(new LessonCenter().getSingleItemById(app, MISSION).isLocked());
        fail.findViewById(R.id.retry_mission_button).performClick();
        assertEquals(MissionSelectActivity.class, started());
    }

    private static void post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // A non-200 answer fails the test at the point of sending, not later at a missing row.
        assertEquals(200, c.getResponseCode());
    }

    /** Another user's app sends its score and its photo, as the app does. */
    private static void keepScore(String uid, String nick, int score, int hardWorking) throws Exception {
        // The photo is posted first; UnderWorldActivity later shows the top scorer's image URL.
        post("http://account.example/profile/image/set", "uid=" + uid + "&imageurl=http://static.example/" + uid + ".png");
        // Concatenated by hand, so nick must not contain quotes.
        String json = "{\"uid\":\"" + uid + "\",\"nickName\":\"" + nick + "\",\"score\":" + score
                + ",\"hardWorking\":" + hardWorking + ",\"greatProgress\":0}";
        // The JSON travels as a single form value, so it is URL-encoded.
        post("http://app.example/sns", "method=updateScore&score=" + URLEncoder.encode(json, "UTF-8"));
    }

    private static String row(ListView list, int i, int id) {
        // Builds the row view straight from the adapter, so no layout pass is needed to read it.
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The board a tab of the rank screen holds, opened from the tab's Intent. */
    private ListView board(Activity rankTabs, String tag, Class<? extends Activity> screen) {
        TabHost host = (TabHost) rankTabs.findViewById(android.R.id.tabhost);
        // The tab's content Intent is read from the TabSpec through the TabHost and TabSpec
        // shadows.
        Intent content = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
        assertEquals(screen, classOf(content));
        // Builds the tab's screen on its own from that Intent; its board is the standard
        // android.R.id.list.
        Activity a = AppStart.follow(content, 2).get(0);
        return (ListView) a.findViewById(android.R.id.list);
    }

    @Test
    public void rankingsComeFromTheKeptScoresInOrder() throws Exception {
        // Expected order by score: Bob 50, Cat 40, Ann 30. By hardWorking: Bob 9, Cat 5, Ann 1.
        keepScore("rank-a", "Ann", 30, 1);
        keepScore("rank-b", "Bob", 50, 9);
        keepScore("rank-c", "Cat", 40, 5);
        Activity tabs = open(intent(RankListTabActivity.class));
        assertEquals("tab1", ((TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        ListView scores = board(tabs, "tab1", RankScoreBoardActivity.class);
        assertEquals("Bob", row(scores, 0, R.id.user_name));
        assertEquals("积分：50", row(scores, 0, R.id.user_score));
        assertEquals("Cat", row(scores, 1, R.id.user_name));
        assertEquals("Ann", row(scores, 2, R.id.user_name));
        ListView hardworking = board(tabs, "tab2", HardworkingBoardActivity.class);
        assertEquals("积分：9", row(hardworking, 0, R.id.user_score));
        assertEquals("积分：5", row(hardworking, 1, R.id.user_score));
        // For the third tab only the screen its Intent opens is checked.
        assertEquals(ProgressBoardActivity.class, classOf(shadowOf(shadowOf(
                (TabHost) tabs.findViewById(android.R.id.tabhost)).getSpecByTag("tab3")).getContentAsIntent()));

        Activity under = AppStart.follow(intent(UnderWorldActivity.class), 2).get(0);
        // The first photo slot shows rank-b's image, the highest score posted above.
        assertEquals("http://static.example/rank-b.png", ((EnhancedAsyncImageView) under.findViewById(R.id.user_photo1)).getImageUrl());
        under.findViewById(R.id.underworld_rank).performClick();
        assertEquals(RankListTabActivity.class, started());
    }

    @Test
    public void userInfoCenterShowsTheUserAndOpensFeedbackSettingsSurvey() {
        Activity info = open(intent(UserInfoCenterActivity.class));
        assertEquals(uid.substring(0, uid.indexOf('@')), text(info, R.id.user_name));
        // the growth chart, as the screen is first laid out, has room to draw its plot
        ChartView chart = (ChartView) Robolectric.buildActivity(UserInfoCenterActivity.class,
                intent(UserInfoCenterActivity.class)).setup().get().findViewById(R.id.chart_view);
        assertTrue("XLength " + chart.XLength, chart.XLength > 0);
        info.findViewById(R.id.user_feedback_button).performClick();
        assertEquals(FeedbackActivity.class, started());
        info.findViewById(R.id.user_setting).performClick();
        assertEquals(SettingActivity.class, started());
        info.findViewById(R.id.user_nps_button).performClick();
        assertEquals(NPSActivity.class, started());
    }
}
