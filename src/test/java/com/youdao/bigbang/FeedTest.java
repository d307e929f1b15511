/*
 * Drives the app in Robolectric from a signed-in start through the splash to the home feed, and on
 * to each screen the feed opens, with a local test server answering its requests. Each test signs
 * a stored user in, runs the start through AppStart, and then reads the feed adapter's rows or the
 * window's texts. It then taps rows, banner pages, buttons or web links and checks the Intent the
 * shadow application recorded as started next. Before each test, a reflective reset clears the
 * app's singleton fields. Override files in the server's data folder are deleted before and after
 * each test. The helpers advance the main looper in 100 ms steps with short real sleeps, so
 * replies coming from other threads can land before the assertions run.
 */
package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.bigbang.activity.GlobalMapActivity;
import com.youdao.bigbang.activity.LessonListActivity;
import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.activity.MissionListActivity;
import com.youdao.bigbang.activity.MyHonorRoomActivity;
import com.youdao.bigbang.activity.OperationDetailActivity;
import com.youdao.bigbang.activity.SplashActivity;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.AppData;
import com.youdao.bigbang.data.ScoreCenter;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.db.DataBaseHelper;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.dialog.DownloadOfflineDialog;
import com.youdao.bigbang.fragment.PictureSlideFragment;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.view.LoadMoreListView;
import com.youdao.bigbang.view.PicSlideView;
import com.youdao.community.activity.CommunityAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home feed and the screens it opens, signed in from the app's start, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = InstantScrollerShadow.class)
public class FeedTest {
    /** Data files the server reads before its own (see server.py `data`); removed after each test. */
    private static final File SERVER_DATA = new File("target/server-state/data");

    /**
     * Runs once before any test of the class, so every network call the app makes during the tests
     * has a server to reach.
     */
    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /**
     * Each test is a fresh start of the app's process: the app's singletons (kept in static
     * fields, which outlive a Robolectric test) start empty, as in a new process.
     */
    @Before
    public void freshProcess() throws Exception {
        // Covers six classes. A static field is cleared only when its declared type is exactly
        // that class, as a self-typed singleton holder is. Fields typed as a supertype, an
        // interface or another class are left as they were.
        for (Class<?> c : new Class<?>[] {User.class, UserCenter.class, ScoreCenter.class, AppData.class,
                DataBaseHelper.class, ActivityManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    // These holders are normally private, and Field.set on an inaccessible field
                    // throws IllegalAccessException unless access is opened first.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Before
    @After
    public void dropOverrides() {
        // Names are resolved under SERVER_DATA, so "feed/home.json" is looked for in a feed
        // subfolder there.
        for (String name : new String[] {"feed/home.json", "checkupdate.json"}) {
            new File(SERVER_DATA, name).delete();
        }
    }

    /**
     * Rows are read from the feed adapter in order: the in-progress head, its two lessons, the ops
     * head, then the five server cards.
     */
    @Test
    public void homeShowsServerCardsCommunityCellsBannerBadgeAndDatabaseLessons() {
        MainActivity main = home();
        assertEquals(list("in progress", "问候", "数字", "ops", "春季打卡挑战", "问候语小测验", "发音技巧", "旅行英语周", "数字绕口令"),
                rows(main));
        assertTrue(texts(main).containsAll(list("口语角", "学习方法", "打卡", "更多")));
        // The banner is the PicSlideView that the feed adapter builds for position 0; its pager
        // holds one page per banner entry.
        assertEquals(4, banner(main).getmPagerAdapter().getCount());
        // two forum messages on the server: the badge shows
        assertEquals(View.VISIBLE, main.findViewById(R.id.feedback_reply).getVisibility());
        // the first page is cached for the next start
        assertTrue(PreferenceUtil.getString("main_op_data", "").contains("op5"));
    }

    /**
     * Writes, at the database path the app uses for this account, the four tables of an earlier
     * schema, before the app has opened the file. Opening home must then bring these tables up to
     * date before it can list lessons from them.
     */
    @Test
    public void anOlderInstallsDatabaseIsUpgradedAndHomeShowsItsLessons() {
        // version 2 of the user's database: without the later user and lesson columns
        File path = RuntimeEnvironment.getApplication().getDatabasePath("bigbang_db_older@163.com.db");
        path.getParentFile().mkdirs();
        // A null cursor factory gives the platform's default cursors.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("create table user_info (uid varchar(200) PRIMARY KEY, name text, loginType integer, sex integer,"
                + " totalScore integer, totalCoin integer, lessonVer long, userDataVer long, curLessonId varchar(20),"
                + " onlineTime long, lastLoginTime long)");
        old.execSQL("create table lesson_info (id varchar(20) PRIMARY KEY, lessonId integer, goalId integer, levelId integer,"
                + " unitId integer, missionId integer, type integer, sex integer, titleChs text, titleEng text, des text,"
                + " tips text, unlockTargets text, lockStatus integer, score integer, scoreUpdateTime long, updateTag integer)");
        old.execSQL("create table score_info (updateDate integer PRIMARY KEY, lessonId integer)");
        old.execSQL("create table download_info (id integer PRIMARY KEY AUTOINCREMENT, start_pos integer, end_pos integer,"
                + " compelete_size integer, file char)");
        // Stamping the file as version 2 makes the next open see an existing database of that
        // version rather than an empty one.
        old.setVersion(2);
        // Closed here so the app opens the file through its own helper with no connection from
        // this test still attached.
        old.close();
        // Only the first three rows are checked: the in-progress head and the two lessons read
        // back from the upgraded tables.
        assertEquals(list("in progress", "问候", "数字"), rows(home("older@163.com")).subList(0, 3));
    }

    @Test
    public void loadMoreUsesTheCursorAndPullToRefreshBringsTheServersNewCards() {
        MainActivity main = home("refresh@163.com");
        ListView feed = (ListView) main.findViewById(R.id.lesson_list_view);
        // The first scroll to the end asks the server for the page after the first one, adding two
        // cards after the nine first-page rows.
        scrollToEnd(main, feed);
        assertTrue(rows(main).containsAll(list("购物砍价课", "每日一句")));
        // the server has nothing after op7: the list says so and asks no more
        scrollToEnd(main, feed);
        // The nine first-page rows plus the two loaded ones make eleven; the second scroll added
        // none and set the list's no-more-data flag.
        assertEquals(11, rows(main).size());
        assertTrue(((LoadMoreListView) feed).ismNoMoreData());

        // Copies the server's own home feed and puts one extra card at the front of its cards
        // array, so a refresh brings something the first load did not have.
        serverData("feed/home.json", read("stubs/server/data/feed/home.json")
                .replace("\"cards\": [", "\"cards\": [\n  {\"id\": \"op0\", \"style\": 1, \"name\": \"新课上线\", \"des\": \"旅行课开放了\", \"type\": \"新\", \"act\": {\"type\": 0, \"url\": \"http://learn.vendor.example/op?id=travel\", \"title\": \"新课上线\"}},"));
        // the server holds a newer version of the account's data, with no scores in it
        serverData("../users/refresh%40163.com.json",
                "{\"uid\": \"refresh@163.com\", \"version\": 99, \"missionScore\": {\"scoreInfo\": [], \"lessonInfo\": []}}");
        // what the pull-down layout calls once the user's pull is released
        main.onRefresh();
        // Four seconds of looper time, run as 40 steps, so that both the feed request and the
        // account sync can finish.
        idle(4);
        // the sync's end is told to the list, which records it
        assertTrue(PreferenceUtil.getLong("refresh@163.com" + "pref_last_async_time", 0) > 0);
        List<String> rows = rows(main);
        // The refreshed first page replaces the eleven rows rather than adding to them. The card
        // put first in the server's list shows at index 4.
        assertEquals("新课上线", rows.get(4));
        assertEquals(9, rows.size());
    }

    @Test
    public void offlineTheHomeFeedShowsTheCachedFirstPage() {
        home();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network at all, the next start has to build its first page from what the
        // earlier start cached.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A second start of home alone, without the splash, in the same test, so the cache written
        // by the first start is still there.
        MainActivity again = (MainActivity) AppStart.follow(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 1).get(0);
        assertEquals(list("in progress", "问候", "数字", "ops", "春季打卡挑战", "问候语小测验", "发音技巧", "旅行英语周", "数字绕口令"),
                rows(again));
        assertEquals(4, banner(again).getmPagerAdapter().getCount());
    }

    @Test
    public void eachHomeTapOpensItsScreen() {
        MainActivity main = home();
        ListView feed = (ListView) main.findViewById(R.id.lesson_list_view);

        tap(feed, "春季打卡挑战");
        Intent op = next();
        assertEquals(OperationDetailActivity.class.getName(), op.getComponent().getClassName());
        // An operation card's tap carries its action as a serialized JumpActionItem under
        // "url_action"; its URL is the card's own.
        assertEquals("http://learn.vendor.example/op?id=spring", ((com.youdao.bigbang.template.JumpActionItem) op.getSerializableExtra("url_action")).getUrl());

        tap(feed, "in progress");
        // The in-progress head opens the lesson list, and the number it passes under "lesson_list"
        // must match.
        assertEquals(4, expect(LessonListActivity.class).getIntExtra("lesson_list", 0));
        tap(feed, "问候");
        assertEquals("1-1-0-0-0-0", expect(MissionListActivity.class).getStringExtra("level_id"));
        tap(feed, "数字");
        // This lesson row opens a download dialog rather than a screen, so no Intent is checked
        // here.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadOfflineDialog);
        // Dismissed so that later checks of the latest dialog do not find this one.
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.civ_top_left).performClick();
        assertEquals("from_bigbang_main", expect(CommunityAppActivity.class).getStringExtra("source"));
        main.findViewById(R.id.main_bottom_bar).performClick();
        assertEquals("1-1-0-0-0-0", expect(MissionListActivity.class).getStringExtra("level_id"));
        main.findViewById(R.id.main_honor_btn).performClick();
        expect(MyHonorRoomActivity.class);
        main.findViewById(R.id.main_global_map_btn).performClick();
        assertTrue(expect(GlobalMapActivity.class).getBooleanExtra("step_clickable", false));
        // Opening the global map also finishes home.
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannerPagesRunTheirActions() {
        MainActivity main = home();
        PicSlideView banner = banner(main);
        // page 0: a web page; 1: a mission list; 2: lessons picked by id; 3: a forum post
        tapBanner(main, banner, 0);
        // A web page action opens OperationDetailActivity; only its component is checked here.
        assertEquals(OperationDetailActivity.class.getName(), next().getComponent().getClassName());
        tapBanner(main, banner, 1);
        assertEquals("1-1-0-0-0-0", expect(MissionListActivity.class).getStringExtra("level_id"));
        tapBanner(main, banner, 2);
        Intent lessons = expect(LessonListActivity.class);
        // The id-picked lessons use a different number from the in-progress head's 4, and carry
        // their own title under "lesson_list_title".
        assertEquals(5, lessons.getIntExtra("lesson_list", 0));
        assertEquals("本周精选课程", lessons.getStringExtra("lesson_list_title"));
        tapBanner(main, banner, 3);
        assertEquals("from_bigbang_slider", expect(CommunityAppActivity.class).getStringExtra("source"));
        // page 3 as the system makes it again from its saved arguments (after a rotation or the process's end)
        Parcel saved = Parcel.obtain();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PictureSlideFragment && f.getArguments().getInt("index") == 3) {
                saved.writeBundle(f.getArguments());
            }
        }
        // Reading starts where writing left off unless the position is reset to 0 first; without
        // this, readBundle would read past the written data.
        saved.setDataPosition(0);
        Fragment again = Fragment.instantiate(main, PictureSlideFragment.class.getName(), saved.readBundle());
        // commitNow attaches the fragment at once, so its view exists for the click on the next
        // line.
        main.getSupportFragmentManager().beginTransaction().add(again, "again").commitNow();
        again.getView().findViewById(R.id.iv_main_pic).performClick();
        idle(1);
        assertEquals("from_bigbang_slider", expect(CommunityAppActivity.class).getStringExtra("source"));

        // the lessons picked by id, as LessonListActivity shows them
        LessonListActivity list = (LessonListActivity) AppStart.follow(lessons, 1).get(0);
        assertEquals(list("数字", "购物"), rows(list));
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity main = home();
        // a device's clock is far from 0: the first press is not "within 5 s" of none
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first press only shows a toast; the second, made well within five seconds, finishes
        // home.
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void onWifiANewerVersionOnTheServerShowsTheUpdateDialog() {
        // Raises the version the server reports for the update check from 1.0.0 to 9.0.0, above
        // what the app has installed.
        serverData("checkupdate.json", read("stubs/server/data/checkupdate.json").replace("\"version\": \"1.0.0\"", "\"version\": \"9.0.0\""));
        wifi();
        MainActivity main = home();
        // The window's full text list is passed as the failure message, so a miss shows what the
        // dialog did say.
        assertTrue(texts(main).toString(), texts(main).contains("发现新版本\n是否现在下载？"));
    }

    @Test
    public void withoutALaunchAdSplashGoesOnToHome() {
        MainActivity main = home();
        assertNull(PreferenceUtil.getString("ad_launch_cache", null));
        // The extra's default here is true, so a false result means the splash put the extra into
        // home's Intent set to false.
        assertFalse(main.getIntent().getBooleanExtra("go_main_has_ad", true));
        assertEquals(View.GONE, main.findViewById(R.id.goto_splash).getVisibility());
    }

    @Test
    public void theGuideSplashOpensItsAdAndStaysWhenTheAdPageReturns() throws Exception {
        home();
        // a launch ad that an earlier start cached, with its picture
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A small real PNG gives the cached ad a picture file that can be decoded.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A start time of 0 and an end time of Long.MAX_VALUE put the current time inside the ad's
        // window, whatever the device clock says.
        PreferenceUtil.putString("ad_launch_cache", "[{\"ads\":[{\"advId\":\"a\",\"startTime\":\"0\",\"endTime\":\""
                + Long.MAX_VALUE + "\",\"mimeSrc\":\"http://cdn.example/ad.png\",\"link\":\"http://cdn.example/ad\"}]}]");
        PreferenceUtil.putString("splash_ad_stored_image_url", "http://cdn.example/ad.png");
        PreferenceUtil.putString("last_cached_splash_ad_path", png.getPath());
        // The splash is started directly with auto_finish_splash set, outside the usual start
        // sequence.
        Activity guide = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("auto_finish_splash", true));
        guide.findViewById(R.id.ad_launch_iv).performClick();
        Intent ad = expect(OperationDetailActivity.class);
        assertEquals("http://cdn.example/ad", ad.getStringExtra("webview_url_string"));
        // Hands the ad page's result back to the splash as if the user had come back from it.
        // Three seconds of looper time follow, long enough for a splash timer to fire if one were
        // running.
        shadowOf(guide).receiveResult(ad, Activity.RESULT_OK, null);
        idle(3);
        // Nothing further was started, so the splash did not go on to home on its own after the ad
        // page returned.
        assertNull(next());
    }

    @Test
    public void operationPageLoadsWithTheLoginCookiesAndRunsItsLinks() {
        MainActivity main = home();
        tap((ListView) main.findViewById(R.id.lesson_list_view), "春季打卡挑战");
        OperationDetailActivity page = (OperationDetailActivity) AppStart.follow(next(), 1).get(0);
        assertEquals("春季打卡挑战", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.op_web_view);
        // The page loads the URL from the card's action, and the title bar shows the card's title.
        assertEquals("http://learn.vendor.example/op?id=spring", shadowOf(web).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie("http://learn.vendor.example/op?id=spring");
        // The session and login values match those that signIn stores for every account.
        assertTrue(cookies, cookies.contains("DICT_SESS=sess") && cookies.contains("DICT_LOGIN=login"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // An ordinary http link stays in the page and becomes the last URL it loaded.
        click(client, web, "http://learn.vendor.example/op?id=quiz");
        assertEquals("http://learn.vendor.example/op?id=quiz", shadowOf(web).getLastLoadedUrl());
        // An app link carries a URL-encoded title and a JSON array of mission ids. It opens the
        // lesson list under that title and closes the page.
        click(client, web, "bigbang://missions?title=%E6%89%93%E5%8D%A1&missions=[\"1-1-0-0-0-0\",\"1-2-0-0-0-0\"]");
        Intent lessons = expect(LessonListActivity.class);
        assertEquals("打卡", lessons.getStringExtra("lesson_list_title"));
        assertTrue(page.isFinishing());

        // links without their query open nothing; the page still closes
        for (String link : list("bigbang://mission_list", "bigbang://missions", "bigbang://mission_list?mission=2-1-0-0-0-0",
                "bigbang://review", "bigbang://classes", "http://learn.vendor.example/op?id=home&backToHomePage")) {
            // just_webview_string is set, and the URL is passed as a plain string rather than as
            // an action object.
            page = (OperationDetailActivity) AppStart.follow(new Intent(main, OperationDetailActivity.class)
                    .putExtra("just_webview_string", true).putExtra("webview_url_string", "http://learn.vendor.example/op?id=spring"), 0).get(0);
            web = (WebView) page.findViewById(R.id.op_web_view);
            click(shadowOf(web).getWebViewClient(), web, link);
            assertTrue(page.isFinishing());
        }
        // the screens the links opened, latest first
        expect(GlobalMapActivity.class);
        expect(MyHonorRoomActivity.class);
        assertEquals("2-1-0-0-0-0", expect(MissionListActivity.class).getStringExtra("level_id"));
        // Exactly three screens came from the six links, and no other Intent is left.
        assertNull(next());
    }

    @Test
    public void lessonListShowsUnfinishedLessonsAndOpensThem() {
        MainActivity main = home();
        tap((ListView) main.findViewById(R.id.lesson_list_view), "in progress");
        LessonListActivity list = (LessonListActivity) AppStart.follow(next(), 1).get(0);
        // The in-progress lesson list titles itself from its own resources rather than from a
        // title extra.
        assertEquals("课程", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
        assertEquals(list("问候", "数字"), rows(list));
        ListView rows = (ListView) list.findViewById(R.id.lesson_list_view);
        tap(rows, "问候");
        assertEquals("1-1-0-0-0-0", expect(MissionListActivity.class).getStringExtra("level_id"));
        tap(rows, "数字");
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadOfflineDialog);
    }

    @Test
    public void mapShowsEveryLessonWithItsLockAndATapMakesItCurrent() {
        MainActivity main = home();
        main.findViewById(R.id.main_global_map_btn).performClick();
        GlobalMapActivity map = (GlobalMapActivity) AppStart.follow(next(), 1).get(0);
        ListView steps = (ListView) map.findViewById(R.id.global_map_list);
        // last lesson first, then a trailing row
        assertEquals(3, steps.getAdapter().getCount());
        assertEquals("日常生活", ((LessonItemInfo) steps.getAdapter().getItem(0)).getTitleChs());
        assertTrue(((LessonItemInfo) steps.getAdapter().getItem(0)).isLocked());
        assertFalse(((LessonItemInfo) steps.getAdapter().getItem(1)).isLocked());

        // a locked lesson: its detail, with what it still needs
        steps.performItemClick(steps.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, map.findViewById(R.id.global_map_class_detail_layout).getVisibility());
        assertEquals("欢迎围观日常生活！", text(map, R.id.global_map_class_detail_top_title));
        assertEquals("您还需要从你好英语", text(map, R.id.global_map_class_detail_need_from));
        // its share picture comes from the server and goes to the system share
        map.findViewById(R.id.global_map_class_detail_share_btn).performClick();
        // The shared stream names a file the map wrote from the picture it fetched; a length above
        // zero shows bytes arrived.
        Uri picture = systemShare().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(picture.getPath()).length() > 0);
        map.findViewById(R.id.global_map_class_detail_close).performClick();

        // the current lesson: home, with it as the current lesson
        steps.performItemClick(steps.getChildAt(1), 1, 0);
        Intent home = expect(MainActivity.class);
        // Tapping the unlocked lesson restarts home with that lesson's id, and the map finishes.
        assertEquals("1-0-0-0-0-0", home.getStringExtra("lesson_id"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void honorRoomShowsEachLessonsMedalsAndAPassedLevelOpensItsMissions() {
        // on Wi-Fi home asks for the server's newer lesson info, which brings the medals
        wifi();
        // A nanoTime suffix gives each run an account of its own, so scores stored on the server
        // by earlier runs are not in it.
        MainActivity main = home("honor" + System.nanoTime() + "@163.com");
        // both missions of level 1 passed
        new LessonCenter().updateMissionScore(main, "1-1-1-1-0-0", 3);
        new LessonCenter().updateMissionScore(main, "1-1-1-2-0-0", 3);
        main.findViewById(R.id.main_honor_btn).performClick();
        MyHonorRoomActivity room = (MyHonorRoomActivity) AppStart.follow(next(), 1).get(0);
        List<String> texts = texts(room);
        assertTrue(texts.toString(), texts.containsAll(list("你好英语", "日常生活", "问候", "数字")));
        assertFalse(texts.toString(), texts.contains(room.getString(R.string.feed_honor_empty)));
        assertEquals(View.VISIBLE, room.findViewById(R.id.share_btn).getVisibility());

        GridView grid = (GridView) room.findViewById(R.id.honor_room_grid_view);
        // level 1's medal (gold on the server), level 2 not earned yet
        assertEquals(0xffffd700, ((BitmapDrawable) icon(grid, 0)).getBitmap().getPixel(10, 10));
        assertTrue(((BitmapDrawable) icon(grid, 1)).getBitmap().sameAs(
                ((BitmapDrawable) room.getResources().getDrawable(R.drawable.honor_default_icon)).getBitmap()));
        // Touching the unearned cell only raises a toast; the next line checks that no screen was
        // started.
        touch(room, grid, 1);
        assertEquals("还未获取该勋章", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        touch(room, grid, 0);
        assertEquals("1-1-0-0-0-0", expect(MissionListActivity.class).getStringExtra("level_id"));

        room.findViewById(R.id.share_btn).performClick();
        Intent send = systemShare();
        assertEquals("每天说一点英语，一起闯关吧！ http://www.app.example/bigbang", send.getStringExtra(Intent.EXTRA_TEXT));

        // the second lesson's tab: its levels, none passed, so no share
        tab(room, "日常生活");
        texts = texts(room);
        assertTrue(texts.toString(), texts.containsAll(list("购物", "旅行")) && !texts.contains("问候"));
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        assertEquals(View.INVISIBLE, room.findViewById(R.id.share_btn).getVisibility());
    }

    @Test
    public void honorRoomOpenedOnTheSecondLessonSharesAndSelectsAsItsTabsShow() {
        MainActivity main = home("honor" + System.nanoTime() + "@163.com");
        // the second lesson, all of it passed, is the current one: home's bottom bar opens the room on it
        for (String mission : list("2-1-1-1-0-0", "2-1-1-2-0-0", "2-2-1-1-0-0", "2-2-1-2-0-0")) {
            // Every mission of both levels of the second lesson gets three stars.
            new LessonCenter().updateMissionScore(main, mission, 3);
        }
        UserCenter.getInstance().setCurLessonId(main, "2-0-0-0-0-0");
        // Home is started again so that it reads the current lesson just set; the earlier home
        // still shows the first lesson.
        main = (MainActivity) AppStart.follow(new Intent(main, MainActivity.class), 1).get(0);
        main.findViewById(R.id.main_bottom_bar).performClick();
        // On this lesson, home's bottom bar opens the honor room, where in the first-lesson tests
        // it opens a mission list.
        MyHonorRoomActivity room = (MyHonorRoomActivity) AppStart.follow(expect(MyHonorRoomActivity.class), 1).get(0);
        View share = room.findViewById(R.id.share_btn);
        assertEquals(View.VISIBLE, share.getVisibility());
        // each tab, tapped where the strip shows it, loads its own lesson; the first has nothing passed
        GridView grid = (GridView) room.findViewById(R.id.honor_room_grid_view);
        ListAdapter shown = grid.getAdapter();
        tab(room, "日常生活");
        // A different adapter object shows the tab built a new grid for its lesson instead of
        // refreshing the old one.
        assertTrue(grid.getAdapter() != shown && texts(room).contains("购物"));
        tab(room, "你好英语");
        assertTrue(texts(room).contains("问候"));
        assertEquals(View.INVISIBLE, share.getVisibility());
    }

    @Test
    public void homeShowsTheLessonsProgressAndUnlocksTheNextLessonAtItsTarget() {
        MainActivity main = home("stars" + System.nanoTime() + "@163.com");
        LessonCenter lessons = new LessonCenter();
        lessons.updateMissionScore(main, "1-1-1-1-0-0", 3);
        lessons.updateMissionScore(main, "1-1-1-2-0-0", 3);
        Intent again = new Intent(main, MainActivity.class);
        // Two missions of three stars against a target of 200 stars: 6 / 200 = 3%.
        assertEquals("你好英语 3%", text(AppStart.follow(again, 1).get(0), R.id.lesson_progress_text));
        assertTrue(lessons.getSingleLessonById(main, "2-0-0-0-0-0").isLocked());
        // lesson 1's target is 200 stars; a finished mission asks home to look again
        lessons.updateMissionScore(main, "1-1-1-1-0-0", 197);
        PreferenceUtil.putBoolean("need_update_homepage_lesson", true);
        assertEquals("你好英语 100%", text(AppStart.follow(again, 1).get(0), R.id.lesson_progress_text));
        assertFalse(lessons.getSingleLessonById(main, "2-0-0-0-0-0").isLocked());
        // a lesson whose target is 0 shows 0%
        DataBaseHelper.getInstance(main).getWritableDatabase().execSQL("update lesson_info set dependOn='0' where lessonId=1 and levelId=0");
        assertEquals("你好英语 0%", text(AppStart.follow(again, 1).get(0), R.id.lesson_progress_text));
    }

    // ---- helpers ----

    /** A stored user starts the app: Splash, then the home screen. */
    private static MainActivity home() {
        // The shared default account; tests that change scores pass an account of their own.
        return home("tester@163.com");
    }

    /** The same, for an account of its own: the scores a test sets reach the server under that account alone. */
    private static MainActivity home(String account) {
        signIn(account);
        // Six steps of the start sequence. The last activity must be home, or the cast fails with
        // ClassCastException.
        List<Activity> screens = AppStart.run(6);
        MainActivity main = (MainActivity) screens.get(screens.size() - 1);
        // One more second lets home's first server replies reach the screen.
        idle(1);
        return main;
    }

    /** The stored user of an earlier sign-in, read by the app's next start. */
    private static void signIn(String account) {
        // The account doubles as both of the first two fields. The fixed session and login values
        // are the ones the cookie test looks for.
        User.getInstance().update(account, account, "pc", "sess", "login", "urstoken", null);
        // Running Application.onCreate again makes the app read the stored user at start-up, as a
        // new process would.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void idle(int seconds) {
        // Ten steps per second, each moving the looper's clock on by 100 ms. The 20 ms real sleep
        // gives other threads time to deliver replies. For example, idle(3) is 30 steps: 3 s of
        // looper time and about 0.6 s of wall time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared, and keeps
                // stepping.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static Intent next() {
        // Takes the next started Intent off the shadow's record, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent expect(Class<? extends Activity> screen) {
        Intent intent = next();
        // With no Intent left, next() returns null and this line throws NullPointerException
        // rather than failing the assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The titles of a lesson list's rows ("in progress" and "ops" for the group heads). */
    private static List<String> rows(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lesson_list_view)).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that row() maps to null are left out, so the list holds only lessons, cards
            // and the two group heads.
            String row = row(adapter.getItem(i));
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static String row(Object item) {
        // Any adapter item that is not a LessonItemInfo has no title here.
        if (!(item instanceof LessonItemInfo)) {
            return null;
        }
        LessonItemInfo info = (LessonItemInfo) item;
        switch (info.getRenderType()) {
        case IN_PROGRESS_HEAD:
            return "in progress";
        case OPERATE_HEAD:
            return "ops";
        // Operation cards show their name; lessons, under the default branch, show their Chinese
        // title.
        case OPERATE_LESSON:
        case OPERATE_NEO:
            return info.getName();
        default:
            return info.getTitleChs();
        }
    }

    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network, which the app's Wi-Fi-only requests check for.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Drawable icon(GridView grid, int position) {
        // getChildAt counts visible children, so a position equals an adapter position only while
        // the grid starts at its first item.
        return ((ImageView) grid.getChildAt(position).findViewById(R.id.honor_view_icon)).getDrawable();
    }

    /** A finger's tap on a grid cell, as the honor room's touch listener sees it. */
    private static void touch(MyHonorRoomActivity room, GridView grid, int position) {
        View cell = grid.getChildAt(position);
        // The centre of the cell in the grid's coordinates, since the cell's left and top are
        // offsets inside the grid.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The down and up events go straight to the activity's listener, at the same point and
            // with zero times, bypassing the grid's own touch dispatch.
            room.onItemTouchListener.onTouch(grid, MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        idle(1);
    }

    /** A finger's tap on the honor room's lesson tab of this title, where the strip shows it. */
    private static void tab(MyHonorRoomActivity room, String title) {
        // a frame drawn, as the screen draws it: the strip's scroll runs there
        MissionsTest.screen = room;
        // MissionsTest.frame reads the static screen field, so that field must be set before the
        // call.
        MissionsTest.frame();
        ViewGroup navi = (ViewGroup) room.findViewById(R.id.honor_room_navi);
        for (int i = 0; i < navi.getChildCount(); i++) {
            View tab = navi.getChildAt(i);
            // Subtracting the strip's scroll gives the tab's centre inside the visible strip. A
            // tab at left 300 and width 100, with the strip scrolled 250, gives 300 − 250 + 50 =
            // 100.
            float x = tab.getLeft() - navi.getScrollX() + tab.getWidth() / 2f;
            if (title.equals(((TextView) tab.findViewById(R.id.honor_room_text)).getText().toString())) {
                // Fails if the tab's centre is off the strip's visible width, since a user could
                // not tap it there. A title that matches no tab taps nothing and does not fail
                // here.
                assertTrue(title + " at " + x, x > 0 && x < navi.getWidth());
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    navi.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, navi.getHeight() / 2f, 0));
                }
            }
        }
        idle(1);
    }

    /** Picks the system share in the share picker that shows, and answers what the system share sends. */
    private static Intent systemShare() {
        // One second lets the share picker show before one of its entries is picked; three more
        // let the share go out.
        idle(1);
        MissionsTest.pickSystemShare();
        idle(3);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The system share is wrapped in a chooser; the Intent it sends is the one the chooser
        // carries.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void tap(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(row(adapter.getItem(i)))) {
                // getView with no recycled view builds a fresh row for the click. Only the first
                // row with the title is tapped.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle(1);
                return;
            }
        }
        // Assumes the list's context is an Activity, so the error can name every row that was
        // there.
        throw new AssertionError("no row " + title + " in " + rows((Activity) list.getContext()));
    }

    /** What the feed's list tells its scroll listener when the user scrolls its end into view. */
    private static void scrollToEnd(MainActivity main, ListView list) {
        // Reports the last three items as visible: the first visible item is count − 3 and the
        // total is count, so the last visible item is count − 1. With 11 items, that is items 8 to
        // 10 of 11.
        main.onScroll(list, list.getCount() - 3, 3, list.getCount());
        idle(3);
    }

    private static PicSlideView banner(MainActivity main) {
        ListView feed = (ListView) main.findViewById(R.id.lesson_list_view);
        // Builds the adapter's position-0 view fresh; the cast fails if that position holds no
        // banner.
        return (PicSlideView) feed.getAdapter().getView(0, null, feed);
    }

    private static void tapBanner(MainActivity main, PicSlideView banner, int page) {
        // false jumps straight to the page with no smooth scroll; the second that follows lets the
        // pager create the page's fragment.
        banner.getmPager().setCurrentItem(page, false);
        idle(1);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by the "index" argument each fragment carries, not by their
            // order in the fragment manager.
            if (f instanceof PictureSlideFragment && f.getArguments().getInt("index") == page) {
                f.getView().findViewById(R.id.iv_main_pic).performClick();
                idle(1);
                return;
            }
        }
        throw new AssertionError("no banner page " + page);
    }

    /** What a WebView does with a link the page's user taps. */
    private static void click(WebViewClient client, WebView web, String url) {
        // A link the client does not take over is passed to onPageStarted, as a WebView would do
        // when it goes on to load it.
        if (!client.shouldOverrideUrlLoading(web, url)) {
            client.onPageStarted(web, url, null);
        }
        idle(1);
    }

    private static List<String> texts(Activity activity) {
        // Collects the texts of every view under the decor view, including dialogs' and other
        // views outside the activity's content.
        return AppStart.texts(activity.getWindow().getDecorView());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void serverData(String name, String content) {
        // Relative names may go up a folder, as the refresh test's users file does; missing
        // parents are created first.
        File file = new File(SERVER_DATA, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Checked exceptions become unchecked, so each test's signature needs no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    private static String read(String path) {
        try {
            // The path is resolved against the working directory the tests run in.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        // Arrays.asList gives a fixed-size view over the array, which the tests only compare and
        // search.
        return java.util.Arrays.asList(items);
    }
}
