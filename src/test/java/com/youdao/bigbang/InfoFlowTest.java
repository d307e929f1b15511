package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.bigbang.activity.InfoFlowQuestionActivity;
import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.activity.MissionListActivity;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.db.DataBaseHelper;
import com.youdao.bigbang.dialog.MissionAwardDialog;
import com.youdao.bigbang.dialog.MissionFailDialog;
import com.youdao.bigbang.dialog.MissionStartDialog;
import com.youdao.bigbang.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Pronunciation missions (InfoFlowQuestionActivity) on the shipped lesson's mission 2-1-1-2-0-0, whose files
 * (the server's stubs/server/data/missions/2-1-0-0-0-0/2-1-1-2-0-0/) are put where a download leaves them. Its cards: 1 explanation, 2 practice, 3 explanation (shown as
 * done), 4 practice. The microphone is Robolectric's AudioRecord fed with a voice (a tone) or silence, the player
 * Robolectric's MediaPlayer; recordings, scoring and the voice review run through the app's own classes, in
 * real time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoFlowTest {
	private static final String LEVEL = "2-1-0-0-0-0";
	private static final String MISSION = "2-1-1-2-0-0";
	private static final String USER = "tester@163.com";

	/** Loudness of the voice the microphone hears in each next recording (0: silence). */
	private final Deque<Double> voices = new ArrayDeque<Double>();
	/** The source of each recording (Robolectric asks for it at each read). */
	private final Map<AudioRecord, Voice> sources = Collections.synchronizedMap(new IdentityHashMap<AudioRecord, Voice>());
	private Activity main;

	@BeforeClass
	public static void server() {
		TestServer.ensureStarted();
	}

	@Before
	public void signedInWithMission() throws Exception {
		// Robolectric's player plays any file for a second; the card's endless blinking tip runs as on a device
		// (Robolectric's own animation runner never ends it); the device is on Wi-Fi (Robolectric's default
		// network is a 2G one).
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowView.setUseRealViewAnimations(true);
		network(ConnectivityManager.TYPE_WIFI, 0);
		ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record,
				r -> new Voice(voices.isEmpty() ? 0 : voices.poll())));

		// each test is a new run of the app, but Robolectric keeps the app's static singletons between tests:
		// the user's data (lesson version) and database must go, as in a new process; the server starts with
		// no scores of this user (else the sign-in would bring them into the database)
		Field userCenter = UserCenter.class.getDeclaredField("instance");
		userCenter.setAccessible(true);
		userCenter.set(null, null);
		DataBaseHelper.reset();
		serverUserFile().delete();
		User.getInstance().update(USER, USER, "pc", "sess", "login", "urstoken", null);
		RuntimeEnvironment.getApplication().onCreate();
		List<Activity> screens = AppStart.run(6);
		main = screens.get(screens.size() - 1);
		// what the mission list's download leaves: the server's mission folder under data/<level>/<mission>/
		for (File file : new File("stubs/server/data/missions/" + LEVEL + "/" + MISSION).listFiles()) {
			FileUtils.copyFile(file, FileUtils.toSDCardPath("BBEnglish/data/" + LEVEL + "/" + MISSION));
		}
	}

	@Test
	public void missionPlaysThroughWithRecordingsAndEndsOnTheAward() throws Exception {
		voices.add(0.3); // card 2: a clear voice
		voices.add(0.0); // card 4: nothing heard
		LessonItemInfo info = new LessonCenter().getSingleLessonById(main, MISSION);
		MissionStartDialog start = new MissionStartDialog(main, R.style.MyDialog, 2, MISSION, LEVEL, info);
		start.show();
		shadowOf(Looper.getMainLooper()).idle();
		print(start.getWindow().getDecorView(), "start");
		start.findViewById(R.id.go_button).performClick();
		InfoFlowQuestionActivity flow = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// the cards in the file's order: an explanation shows, then the practice card plays, records, scores
		assertEquals("How much is it?", text(flow, R.id.card_content_text));
		waitFor(() -> "请跟读".equals(text(flow, R.id.flash_tip_text)) && shown(flow, R.id.bottom_control_bar_layout), 8000);
		assertEquals("2", text(flow, R.id.card_cur_slide_index));
		print(flow, "recording");
		waitFor(() -> shown(flow, R.id.card_score_layout), 8000);
		print(flow, "badge");
		assertEquals('A', badge(flow.findViewById(R.id.card_score_view)));
		// the server's review answered first: no mark of the local scorer
		assertEquals(View.GONE, flow.findViewById(R.id.card_score_offline).getVisibility());
		waitFor(() -> "3".equals(text(flow, R.id.card_cur_slide_index)), 3000);
		assertEquals("fifteen / fifty", text(flow, R.id.card_content_text));
		waitFor(() -> "4".equals(text(flow, R.id.card_cur_slide_index)) && shown(flow, R.id.card_score_layout), 15000);
		assertEquals('E', badge(flow.findViewById(R.id.card_score_view)));
		waitFor(() -> shown(flow, R.id.info_flow_list), 3000);
		print(flow, "list");

		flow.findViewById(R.id.footer_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog award = ShadowDialog.getLatestDialog();
		print(award.getWindow().getDecorView(), "award");
		assertEquals(MissionAwardDialog.class, award.getClass());
		// card 2's A gives 3, card 4's E 0: one star, kept in the database and sent to the server
		assertEquals(1, new LessonCenter().getSingleLessonById(flow, MISSION).getScore());
		waitFor(() -> serverMissionScore() == 1, 5000);
	}

	@Test
	public void pauseContinueRestartAndQuit() {
		InfoFlowQuestionActivity flow = open(missionIntent());
		run(2500); // on card 2
		flow.findViewById(R.id.stop_and_refresh_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		print(flow, "paused");
		run(4000); // nothing moves while paused
		assertEquals("2", text(flow, R.id.card_cur_slide_index));
		assertEquals("听原音", text(flow, R.id.flash_tip_text));
		flow.findViewById(R.id.info_flow_continue_btn).performClick();
		waitFor(() -> "请跟读".equals(text(flow, R.id.flash_tip_text)), 5000);

		flow.findViewById(R.id.stop_and_refresh_btn).performClick();
		flow.findViewById(R.id.info_flow_restart_btn).performClick();
		assertEquals("确定重来？", text(flow, R.id.alert_dialog_tips_title));
		flow.findViewById(R.id.alert_dialog_positive_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(flow, R.id.card_cur_slide_index));
		assertEquals("How much is it?", text(flow, R.id.card_content_text));

		flow.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		print(flow, "quit");
		assertEquals("确定退出？", text(flow, R.id.alert_dialog_tips_title));
		flow.findViewById(R.id.alert_dialog_positive_btn).performClick();
		Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MissionListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(LEVEL, list.getStringExtra("level_id"));
		assertTrue(flow.isFinishing());
	}

	@Test
	public void passedMissionOpensOnTheListToReplayAndRecordACardAgain() {
		new LessonCenter().updateMissionScore(main, MISSION, 2);
		voices.add(0.3);
		InfoFlowQuestionActivity flow = open(missionIntent());
		ListView list = (ListView) flow.findViewById(R.id.info_flow_list);
		assertTrue(list.isShown());
		list.performItemClick(list.getChildAt(0), 0, 0); // the header opens no card
		assertTrue(list.isShown());
		list.performItemClick(list.getChildAt(2), 2, 0); // card 2 (after the header)
		assertEquals("2", text(flow, R.id.card_cur_slide_index));
		assertEquals("How much is it?", text(flow, R.id.card_content_text));
		assertTrue(shown(flow, R.id.info_flow_control_panel));
		// no recording of this card yet: "mine" is greyed
		assertEquals(flow.getResources().getColor(R.color.gray_pressed), ((TextView) flow.findViewById(R.id.tv_mine_voice)).getCurrentTextColor());
		flow.findViewById(R.id.info_flow_mentor_voice).performClick();
		assertEquals(flow.getString(R.string.mentor_play), text(flow, R.id.flash_tip_text));

		flow.findViewById(R.id.info_flow_record_again).performClick();
		waitFor(() -> shown(flow, R.id.bottom_control_bar_layout), 5000);
		run(1500);
		flow.findViewById(R.id.bottom_finish_button).performClick(); // ends the recording early
		waitFor(() -> shown(flow, R.id.card_score_layout) && shown(flow, R.id.info_flow_control_panel), 8000);
		print(flow, "recorded again");
		assertEquals('A', badge(flow.findViewById(R.id.card_score_view)));
		flow.findViewById(R.id.info_flow_mine_voice).performClick();
		assertEquals(flow.getString(R.string.yours_playing), text(flow, R.id.flash_tip_text));
		flow.findViewById(R.id.info_flow_finish_btn).performClick();
		assertTrue(list.isShown());
		// the list keeps the new badge
		run(200);
		assertEquals('A', badge(list.getChildAt(2).findViewById(R.id.info_flow_score)));

		// with lesson 1's 200 stars the finish unlocks lesson 2: a tip, then its welcome, then home in lesson 2
		new LessonCenter().updateMissionScore(main, "1-1-1-1-0-0", 200);
		flow.findViewById(R.id.footer_btn).performClick();
		flow.findViewById(R.id.enter_new_class).performClick();
		flow.findViewById(R.id.stay_cur_class_known_btn).performClick();
		print(flow, "welcome");
		assertTrue("welcome window", AppStart.texts(flow.getWindow().getDecorView()).contains("欢迎来到日常生活!"));
		flow.findViewById(R.id.enter_new_class_btn).performClick();
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("2-0-0-0-0-0", UserCenter.getInstance().getCurLessonId(flow));
	}

	@Test
	public void onASlowNetworkTheLocalScorerGradesAndSilenceFails() {
		network(ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_EDGE);
		InfoFlowQuestionActivity flow = open(missionIntent());
		waitFor(() -> shown(flow, R.id.card_score_layout), 12000);
		assertEquals('E', badge(flow.findViewById(R.id.card_score_view)));
		assertTrue(shown(flow, R.id.card_score_offline));
		waitFor(() -> shown(flow, R.id.info_flow_list), 20000);

		flow.findViewById(R.id.footer_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog fail = ShadowDialog.getLatestDialog();
		print(fail.getWindow().getDecorView(), "fail");
		assertEquals(MissionFailDialog.class, fail.getClass());
		assertEquals(0, new LessonCenter().getSingleLessonById(flow, MISSION).getScore());
		fail.findViewById(R.id.retry_mission_button).performClick();
		assertEquals(MissionStartDialog.class, ShadowDialog.getLatestDialog().getClass());
	}

	// ---- helpers ----

	/** The mission list's intent for a mission it opens directly. */
	private Intent missionIntent() {
		return new Intent(main, InfoFlowQuestionActivity.class).putExtra("mission_index", 2)
				.putExtra("mission_id", MISSION).putExtra("level_id", LEVEL);
	}

	private static InfoFlowQuestionActivity open(Intent intent) {
		assertEquals(InfoFlowQuestionActivity.class.getName(), intent.getComponent().getClassName());
		InfoFlowQuestionActivity flow = Robolectric.buildActivity(InfoFlowQuestionActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(flow, "open");
		return flow;
	}

	private static void network(int type, int subtype) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				subtype, true, NetworkInfo.State.CONNECTED));
	}

	/** Lets the main looper and the worker threads (recorder, scorer, network) run for ms of real time. */
	private static void run(int ms) {
		for (int t = 0; t < ms; t += 50) {
			step();
		}
	}

	private static void step() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void waitFor(BooleanSupplier condition, int ms) {
		for (int t = 0; !condition.getAsBoolean(); t += 50) {
			assertTrue("not reached in " + ms + " ms", t < ms);
			step();
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	/** The grade letter of the badge a view shows. */
	private static char badge(View view) {
		Bitmap shown = ((BitmapDrawable) view.getBackground()).getBitmap();
		int[] ids = {R.drawable.info_flow_score_a, R.drawable.info_flow_score_b, R.drawable.info_flow_score_c,
				R.drawable.info_flow_score_d, R.drawable.info_flow_score_e};
		for (int i = 0; i < ids.length; i++) {
			if (((BitmapDrawable) view.getResources().getDrawable(ids[i])).getBitmap().sameAs(shown)) {
				return (char) ('A' + i);
			}
		}
		return '?';
	}

	private static File serverUserFile() {
		return new File("target/server-state/users/" + USER.replace("@", "%40") + ".json");
	}

	/** The score the server keeps for the mission, -1 while it has none. */
	private static int serverMissionScore() {
		try {
			JSONObject user = new JSONObject(new String(Files.readAllBytes(serverUserFile().toPath()), StandardCharsets.UTF_8));
			JSONArray scores = user.getJSONObject("missionScore").getJSONArray("lessonInfo");
			for (int i = 0; i < scores.length(); i++) {
				if (MISSION.equals(scores.getJSONObject(i).getString("id"))) {
					return scores.getJSONObject(i).getInt("score");
				}
			}
		} catch (Exception e) {
			// not sent yet
		}
		return -1;
	}

	private static int shot = 0;

	private static void print(Activity activity, String name) {
		print(activity.getWindow().getDecorView(), name);
	}

	/** Prints the texts shown and saves a PNG under target/screens/, as AppStart does for screens. */
	private static void print(View root, String name) {
		System.out.println("[screen] infoflow " + name + " " + AppStart.texts(root));
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream(String.format("target/screens/infoflow-%02d-%s.png", ++shot,
				name.replace(' ', '-')))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			System.out.println("[screen] no PNG: " + e);
		}
	}

	/** A voice of the given loudness for its first 1.2 s (a 220 Hz tone), then quiet. */
	private static class Voice implements ShadowAudioRecord.AudioRecordSource {
		private final double loudness;
		private long sample = 0;

		Voice(double loudness) {
			this.loudness = loudness;
		}

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
			for (int i = 0; i + 1 < size; i += 2, sample++) {
				double v = sample < 16000 * 1.2 ? loudness * Math.sin(2 * Math.PI * 220 * sample / 16000.0) : 0;
				short s = (short) (v * 32767);
				data[offset + i] = (byte) s;
				data[offset + i + 1] = (byte) (s >> 8);
			}
			return size;
		}
	}
}
