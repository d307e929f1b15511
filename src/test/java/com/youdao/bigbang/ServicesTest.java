/*
 * Robolectric tests that drive the app's push poll, log and note statistics uploads and update
 * checks against a local test server, then read what that server recorded as JSON files under the
 * state folder. Push and note-stats services are built and started by hand, because Robolectric
 * only queues started services and does not run them. Much of the work finishes on other threads,
 * so waitFor repeatedly drains the main looper and sleeps until the expected notification, file or
 * database row appears. The server is started once before any test, and the log tests first reset
 * the log manager left over from earlier tests.
 */
package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.youdao.bigbang.activity.AboutActivity;
import com.youdao.bigbang.activity.PushActivity;
import com.youdao.bigbang.backend.PushService;
import com.youdao.bigbang.update.SoftwareUpdater;
import com.youdao.bigbang.update.SyncUpdator;
import com.youdao.bigbang.update.UploadYNoteStatsServiece;
import com.youdao.bigbang.update.YNoteStats;
import com.youdao.logstats.Stats;
import com.youdao.logstats.db.DBFailedLogManager;
import com.youdao.logstats.manager.YDLogManager;
import com.youdao.logstats.model.FailedLog;
import com.youdao.logstats.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The push poll, the statistics upload, the software update check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest {
    /**
     * Folder where the test server keeps its state: services/<name>.json holds what it received,
     * and data/checkupdate.json, when present, replaces the stub's update description; tests
     * delete these files to start from nothing.
     */
    private static final File STATE = new File("target/server-state");

    @BeforeClass
    public static void server() {
        // Runs once before the first test, so every service call below has a server to reach.
        TestServer.ensureStarted();
    }

    @Test
    public void pushPollShowsEachMessageAsNotificationOpeningItsTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the preference update: pushes at any hour (registers again)
        runService(new Intent(app, PushService.class).setAction(PushService.ACTION_UPDATE_PREFS).putExtra("push_night", true));
        // as LevelSelectTestActivity starts it: the time check, which sets the alarm and pulls
        PushService.actionCheckTime(app);
        // actionCheckTime only queues an intent; taking it from the shadow application and passing
        // it to runService is what actually runs the check.
        runService(shadowOf(app).getNextStartedService());
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pull's network work ends off the main thread, so the count is polled; with night
        // pushes and recommendations allowed, the server's messages give five notifications.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getAllNotifications().size() == 5;
            }
        });
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent carries the check-time action, so each alarm re-runs the same
        // check rather than a pull directly.
        assertEquals(PushService.ACTION_CHECK_TIME,
                shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        // the server kept the registration with the push types the preferences allow
        JSONObject device = state("push-devices").getJSONObject(com.youdao.bigbang.env.Env.agent().imei());
        // Compared with the next test, where recommendations are off, the stored types here also
        // include push_update.
        assertEquals("[\"push_upversion\",\"push_news\",\"push_update\"]", device.getJSONArray("pushType").toString());

        // each message's target: a page (PushActivity), the update page (a yddict:// view), or none
        List<String> shown = targets(nm);
        System.out.println("[notifications] " + shown);
        // containsAll ignores the order of the notifications; messages without a page or link open
        // NullActivity.
        assertTrue(shown.containsAll(java.util.Arrays.asList("New lessons -> .activity.PushActivity",
                "Lesson tips -> .activity.NullActivity",
                "New version -> .activity.NullActivity", "Daily English -> .activity.NullActivity",
                "What is new -> yddict://web?url=http%3A%2F%2Flearn.example%2Frelease-notes.html")));
        // opening the page message shows its page in the app's web view
        Intent page = shadowOf(shadowOf(nm).getAllNotifications().get(shown.indexOf("New lessons -> .activity.PushActivity"))
                .contentIntent).getSavedIntents()[0];
        // The last screen reached from the page intent must carry the message's page as its
        // webview_url_string extra.
        List<Activity> screens = AppStart.follow(page, 2);
        assertEquals("http://learn.example/lessons/new.html",
                screens.get(screens.size() - 1).getIntent().getStringExtra("webview_url_string"));

        // the alarm's next check within the interval pulls nothing more
        nm.cancelAll();
        // The alarm's saved intent is run directly; the sleep and the looper drain give any pull
        // time to post, so zero notifications means this check did not pull.
        runService(shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void pushRulesNoRecommendationsNoRepeatsBootRegisters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Same preference update as above, but with recommendations turned off, which drops the
        // page message.
        runService(new Intent(app, PushService.class).setAction(PushService.ACTION_UPDATE_PREFS)
                .putExtra("push_night", true).putExtra("push_recommendation", false));
        PushService.actionPull(app);
        runService(shadowOf(app).getNextStartedService());
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Three notifications, two fewer than with recommendations on.
                return shadowOf(nm).getAllNotifications().size() == 3;
            }
        });
        assertFalse(targets(nm).toString().contains("PushActivity"));
        // a second pull from the same revision shows nothing again
        nm.cancelAll();
        // A pull when nothing newer exists on the server; after the sleep and drain it must post
        // nothing.
        PushService.actionPull(app);
        runService(shadowOf(app).getNextStartedService());
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // the server has the device without recommendations; a boot (the system's broadcast) registers again within the day
        final String imei = com.youdao.bigbang.env.Env.agent().imei();
        // The registration time before the boot, the baseline the wait below compares against.
        final long registered = state("push-devices").getJSONObject(imei).getLong("registered");
        assertEquals("[\"push_upversion\",\"push_news\"]", state("push-devices").getJSONObject(imei).getJSONArray("pushType").toString());
        // Draining the looper delivers the broadcast to the app's receivers, which queue the
        // service that runService then runs.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        runService(shadowOf(app).getNextStartedService());
        // The boot counts as registering again only once the server's stored time grows past the
        // earlier value.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state("push-devices").getJSONObject(imei).getLong("registered") > registered;
            }
        });
    }

    @Test
    public void statsEventsOfTheStartAreUploadedToTheLogServer() throws Exception {
        newLogManager();
        // the first event after a release comes from a worker thread, which has no Looper
        final Throwable[] thrown = new Throwable[1];
        // A Throwable in a plain thread would not fail the test, so it is caught into the array
        // and asserted on the test thread after join.
        Thread worker = new Thread(() -> {
            try {
                Stats.doEventStatistics(Stats.StatsType.click, "fromWorker");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join();
        assertNull(thrown[0]);
        // AppStart.run takes the number 6 as it stands; per the note, the splash screen logs the
        // loginPV event during this start.
        AppStart.run(6);  // Splash logs "loginPV"
        // Moves the looper clock 61 seconds, past the 60-second upload interval, so the queued
        // events are sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));  // the upload interval
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state("logs").has("kouyu.app.example/log");
            }
        });
        // The first batch the server received at the log path must name the product and hold the
        // events of both threads.
        JSONObject batch = state("logs").getJSONArray("kouyu.app.example/log").getJSONObject(0);
        assertEquals("bigbang", batch.getString("product"));
        assertTrue(batch.getJSONArray("events").toString().contains("\"click\":\"loginPV\""));
        assertTrue(batch.getJSONArray("events").toString().contains("\"click\":\"fromWorker\""));
    }

    @Test
    public void failedLogsAreKeptAndRetriedWhileDue() throws Exception {
        newLogManager();
        shadowOf(Looper.getMainLooper()).idle();  // the app's start makes its log manager
        YDLogManager logs = YDLogManager.getInstance();
        // a batch the server refuses (an event that is no JSON) is kept to retry
        logs.trackEvent("{\"click\":\"ok\"},broken");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows("select logContent from log").size() == 1;  // queued in its database
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));  // the upload interval
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // failedRows gives "retries date"; "1 <today>" means one failed send recorded
                // today.
                return failedRows().contains("1 " + DateUtil.currentDate());
            }
        });
        // rows as a failed send leaves them: due today, spent today, due from yesterday
        DBFailedLogManager failed = new DBFailedLogManager(RuntimeEnvironment.getApplication());
        // Three rows as a failed send leaves them: at 1 retry today, at 10 retries today, and at
        // 10 retries on a past date.
        failed.addFailedLog(failedLog("due", 1, DateUtil.currentDate()));
        failed.addFailedLog(failedLog("spent", 10, DateUtil.currentDate()));
        failed.addFailedLog(failedLog("yesterday", 10, "2000-01-01"));
        // Two minutes of looper time fire the retry timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));  // the retry timer
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Four rows become two and two batches arrive: due and yesterday are sent and
                // removed, spent stays at "10 <today>", and the refused batch fails again, the
                // only row that can read "2 <today>".
                return failedRows().size() == 2 && failedRows().contains("2 " + DateUtil.currentDate())
                        && state("logs").optJSONArray("kouyu.app.example/log") != null
                        && state("logs").getJSONArray("kouyu.app.example/log").length() == 2;
            }
        });
        String sent = state("logs").getJSONArray("kouyu.app.example/log").toString();
        assertTrue(sent.contains("\"click\":\"due\"") && sent.contains("\"click\":\"yesterday\""));
        // A row at 10 retries dated today is not sent, while the same count on a past date is.
        assertFalse(sent.contains("spent"));
        assertTrue(failedRows().contains("10 " + DateUtil.currentDate()));
    }

    @Test
    public void noteStatsUploadCountsAndInstallAction() throws Exception {
        // Removes what earlier runs left, so exactly this test's three posts are counted.
        new File(STATE, "services/notestats.json").delete();
        Application app = RuntimeEnvironment.getApplication();
        YNoteStats.inc(YNoteStats.Key.WordSaveTimes);
        // Each call below queues one upload service intent, run right after it by
        // runIntentService.
        YNoteStats.tryUploadStats();
        runIntentService(shadowOf(app).getNextStartedService());
        // A checked action from a push with id p1, which the install action below takes its source
        // from.
        YNoteStats.bundleAction(YNoteStats.Value.checked, YNoteStats.Value.push, "p1");
        runIntentService(shadowOf(app).getNextStartedService());
        // The source given here is "ignored"; the assertion below expects push, the source of the
        // check before it.
        YNoteStats.bundleAction(YNoteStats.Value.install, "ignored", "p1");
        runIntentService(shadowOf(app).getNextStartedService());
        // The posts reach the server from the service's work, so the file is polled until it holds
        // all three.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return new File(STATE, "services/notestats.json").exists()
                        && new JSONArray(read("services/notestats.json")).length() == 3;
            }
        });
        JSONObject counts = null;
        JSONObject install = null;
        JSONArray kept = new JSONArray(read("services/notestats.json"));
        // Splits the posts by content: the counter post has the WordSaveTimes key, the install
        // post has action install.
        for (int i = 0; i < kept.length(); i++) {
            JSONObject post = kept.getJSONObject(i);
            if (post.has("WordSaveTimes")) {
                counts = post;
            } else if ("install".equals(post.getString("action"))) {
                install = post;
            }
        }
        assertEquals("1", counts.getString("WordSaveTimes"));
        assertEquals("DictNoteUsage-Android", counts.getString("category"));
        assertEquals("push", install.getString("from"));  // the source of the check before it
        assertEquals("p1", install.getString("pushid"));
    }

    @Test
    public void updateCheckReportsANewerVersion() throws Exception {
        offerVersion("1.0.1");
        try {
            Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            // The true argument leads to a dialog in the activity's window; its text view is
            // polled for below.
            SoftwareUpdater.getInstance().tryToUpdate(about, new Handler(Looper.getMainLooper()), true);
            final TextView[] text = new TextView[1];
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    text[0] = (TextView) about.getWindow().getDecorView().findViewById(R.id.alert_dialog_text);
                    return text[0] != null;
                }
            });
            System.out.println("[update] " + text[0].getText());
            // The dialog text must open with the new-version message followed by the offered
            // number.
            assertTrue(text[0].getText().toString().startsWith("发现新版本1.0.1"));

            // the XML form of the same description, through SyncUpdator
            SyncUpdator updator = new SyncUpdator(about);
            // The updator is started and given a short time before the request is sent, and quit
            // once a result arrives.
            updator.start();
            Thread.sleep(300);
            final String[] found = new String[2];
            // The two paths select the version and download URL elements of the XML description.
            updator.tryToUpdate("http://app.example/update.xml", "update/version", "update/url", new SyncUpdator.UpdateListener() {
                public void checkSuccess(String version, String o, boolean isUserOption, boolean isBackend) {
                    found[0] = version;
                    found[1] = o;
                }
                public void checkFailed() {
                    // A failure also ends the wait, and the version assertion then reports
                    // "failed" instead of timing out.
                    found[0] = "failed";
                }
                public void downloadSuccess(String filePath) {
                }
                public void downloadFailed() {
                }
            }, false, true);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return found[0] != null;
                }
            });
            updator.quit();
            assertEquals("1.0.1", found[0]);
            assertEquals("http://app.example/download/bigbang.apk", found[1]);
        } finally {
            // Restores the stub's own description for later tests.
            new File(STATE, "data/checkupdate.json").delete();
        }
    }

    @Test
    public void versionCompare() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected answers treat version parts as numbers: 1.0.10 is newer and 0.11.0 is not,
        // so the check cannot compare the strings as text; 1.0.0 is not newer either.
        String[] offered = {"1.0.0", "0.9.9", "1.0.10", "1.1", "0.11.0", "2"};
        boolean[] newer = {false, false, true, true, false, true};
        try {
            for (int i = 0; i < offered.length; i++) {
                offerVersion(offered[i]);
                final android.content.SharedPreferences pref = about.getSharedPreferences("appUpdateInfo", 0);
                // Clearing the preferences means the isNeedUpdate key appears only once this
                // round's check has finished.
                pref.edit().clear().commit();
                SoftwareUpdater.getInstance().tryToUpdate(about, new Handler(Looper.getMainLooper()), false);
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return pref.contains("isNeedUpdate");
                    }
                });
                // The default is the opposite of the expectation, so a missing key fails; the
                // message names the offered version.
                assertEquals(offered[i], newer[i], pref.getBoolean("isNeedUpdate", !newer[i]));
            }
        } finally {
            new File(STATE, "data/checkupdate.json").delete();
        }
    }

    // ---- helpers

    /**
     * Robolectric keeps statics from test to test but gives each test a new app and data folder:
     * drop the log manager of an earlier test, so this test's app makes its own (as a new process).
     */
    private static void newLogManager() throws Exception {
        // Clears the static singleton by reflection, so the next getInstance builds a manager for
        // this test's application.
        java.lang.reflect.Field manager = YDLogManager.class.getDeclaredField("mYDLogManager");
        manager.setAccessible(true);
        manager.set(null, null);
        com.youdao.logstats.db.DBBaseManager.close();
        // Drops the server's logs, so log assertions only see this test's batches.
        new File(STATE, "services/logs.json").delete();
    }

    /** "title -> target activity or data" of each notification shown. */
    private static List<String> targets(NotificationManager nm) {
        List<String> shown = new ArrayList<String>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // The first intent saved in the notification's PendingIntent is the one that opens
            // when it is tapped.
            Intent target = shadowOf(n.contentIntent).getSavedIntents()[0];
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + " -> "
                    + (target.getComponent() != null ? target.getComponent().getShortClassName() : target.getDataString()));
        }
        return shown;
    }

    private static void runService(Intent intent) {
        // Builds a fresh PushService, delivers the intent with flags 0 and start id 1, then runs
        // whatever it posted to the main looper.
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void runIntentService(Intent intent) {
        Robolectric.buildService(UploadYNoteStatsServiece.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 50 ms, about ten seconds, before the final check.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Asserts once more, so a condition that never came true fails the test here.
        assertTrue(done.call());
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(STATE, name).toPath()), StandardCharsets.UTF_8);
    }

    private static JSONObject state(String name) throws Exception {
        File f = new File(STATE, "services/" + name + ".json");
        // A missing file gives an empty object, so has and optJSONArray return false instead of
        // the read throwing.
        return f.exists() ? new JSONObject(read("services/" + name + ".json")) : new JSONObject();
    }

    /** The server's newest app, as the update checks read it (a copy in the state folder wins). */
    private static void offerVersion(String version) throws Exception {
        File f = new File(STATE, "data/checkupdate.json");
        f.getParentFile().mkdirs();
        // Starts from the stub's description and replaces only the version and change log before
        // writing it to the state folder.
        JSONObject all = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/checkupdate.json").toPath()),
                StandardCharsets.UTF_8));
        all.getJSONObject("app").put("version", version).put("changeLog", "Faster lessons.");
        Files.write(f.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static FailedLog failedLog(String click, int retries, String date) {
        FailedLog log = new FailedLog();
        // Failed logs added by hand point to the default server of the log configuration.
        log.setLogServer(YDLogManager.getLogConfig().getServers().get("default_server"));
        log.setLogContent("[{\"click\":\"" + click + "\"}]");
        log.setLogCount(1);
        log.setLogRetryTimes(retries);
        log.setLogRetryDate(date);
        return log;
    }

    /** "retries date" of each row of the failed-log table. */
    private static List<String> failedRows() {
        // SQLite's || joins the two columns, giving strings such as "1 <today>".
        return rows("select logRetryTimes || ' ' || logRetryDate from failedLog");
    }

    /** The first column of each row the query gives in the log database. */
    private static List<String> rows(String query) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> rows = new ArrayList<String>();
        // Before the log manager has created its database there is nothing to read, and an empty
        // list is returned.
        File file = app.getDatabasePath(YDLogManager.getLogConfig().getLogDBName());
        if (!file.exists()) {
            return rows;
        }
        // Each call opens and closes its own connection, so rows read while the log thread is
        // writing are current.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            Cursor c = db.rawQuery(query, null);
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
            c.close();
        } catch (android.database.sqlite.SQLiteException e) {
            // the log thread is still creating its tables
        } finally {
            db.close();
        }
        return rows;
    }
}
