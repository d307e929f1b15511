package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.bigbang.activity.InfoFlowQuestionActivity;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.dialog.MissionStartDialog;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.ZipUtils;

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
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Deque;
import java.util.List;

/** Pronunciation missions (InfoFlowQuestionActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoFlowTest {
	private static final String LEVEL = "2-1-0-0-0-0";
	private static final String MISSION = "2-1-1-2-0-0";

	/** Loudness of the voice the microphone hears in each next recording (0: silence). */
	private final Deque<Double> voices = new ArrayDeque<Double>();
	/** The source of each recording (Robolectric asks for it at each read). */
	private final Map<AudioRecord, Voice> sources = Collections.synchronizedMap(new IdentityHashMap<AudioRecord, Voice>());

	@BeforeClass
	public static void server() {
		TestServer.ensureStarted();
	}

	@Before
	public void setUp() {
		// Robolectric's player plays any file for one second; its microphone hears the next voice. The
		// card's endless blinking tip runs as on a device (Robolectric's own runner never ends it).
		ShadowView.setUseRealViewAnimations(true);
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the device is on Wi-Fi (Robolectric's default network is a 2G one)
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record,
				r -> new Voice(voices.isEmpty() ? 0 : voices.poll())));
	}

	@Test
	public void missionPlaysThrough() {
		voices.add(0.3);
		voices.add(0.0);
		Activity main = signedInStart();
		installMission();
		InfoFlowQuestionActivity flow = startFromDialog(main);
		String last = "";
		for (int i = 0; i < 100; i++) {
			run(100);
			List<String> texts = new ArrayList<String>();
			collect(flow.getWindow().getDecorView(), texts);
			if (!texts.toString().equals(last)) {
				last = texts.toString();
				print(flow, "t" + i);
			}
		}
		try {
			java.nio.file.Files.copy(new File(FileUtils.toClientTempPath(MISSION + "_2.wav")).toPath(), new File("/tmp/infoflow-rec2.wav").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- helpers ----

	private Activity signedInStart() {
		User.getInstance().update("tester@163.com", "tester@163.com", "pc", "sess", "login", "urstoken", null);
		RuntimeEnvironment.getApplication().onCreate();
		List<Activity> screens = AppStart.run(6);
		return screens.get(screens.size() - 1);
	}

	/** Leaves the mission where its download would: the server's zip unpacked into temp/, then moved under data/. */
	private void installMission() {
		String zip = new File("stubs/server/data/infoflow/" + MISSION + ".zip").getAbsolutePath();
		assertEquals(true, ZipUtils.unzipFile(zip, FileUtils.toClientTempPath(""), true, null));
		try {
			FileUtils.copyMissionData(LEVEL, MISSION);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private InfoFlowQuestionActivity startFromDialog(Activity main) {
		LessonItemInfo info = new LessonCenter().getSingleLessonById(main, MISSION);
		MissionStartDialog dialog = new MissionStartDialog(main, R.style.MyDialog, 2, MISSION, LEVEL, info);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		print(dialog.getWindow().getDecorView(), "MissionStartDialog");
		dialog.findViewById(R.id.go_button).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		InfoFlowQuestionActivity flow = Robolectric.buildActivity(InfoFlowQuestionActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return flow;
	}

	/** Lets the main looper and the worker threads (recorder, scorer, network) run for ms of real time. */
	private static void run(int ms) {
		for (int t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static int shot = 0;

	private static void print(Activity activity, String name) {
		print(activity.getWindow().getDecorView(), name);
	}

	private static void print(View root, String name) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("[screen] " + name + " " + texts);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream(String.format("target/screens/infoflow-%02d-%s.png", ++shot, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			System.out.println("[screen] no PNG: " + e);
		}
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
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
