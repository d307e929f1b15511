/* Stand-in for the native speech scorer, which is missing from the tree and served by no registry.
 * It grades the recording it is given from the WAV samples alone: how long the voice sounds
 * against the length of the text, how loud it is, and how far it stands out from the background.
 * It checks no pronunciation, so "error" and "confusion" stay empty. */
package com.youdao.bigbang.engine;

import android.os.Handler;
import android.util.Log;

import com.youdao.bigbang.interfaces.AsyncDataCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class SpeechEvaluater {

	private static final String TAG = "SpeechEvaluater";

	/** Frames of 20 ms. */
	private static final double FRAME_SEC = 0.02;

	/** -40 dBFS: quieter frames never count as voice. */
	private static final double MIN_VOICE_RMS = 0.01;

	/** Voiced time a word takes when read aloud at a learner's pace. */
	private static final double SEC_PER_WORD = 0.4;

	private static final String[] LEVELS = {"terrible", "just passable", "not bad", "well done", "excellent"};

	private static SpeechEvaluater sInstance;

	private SpeechEvaluater() {
	}

	public static synchronized SpeechEvaluater getInstance() {
		if (sInstance == null) {
			sInstance = new SpeechEvaluater();
		}
		return sInstance;
	}

	/**
	 * Scores on a worker thread; the callback runs through handler. execute gets a JSON string
	 * {"level", "error", "confusion"}; error gets the reason a file could not be read.
	 *
	 * @param text the text read, or "text\tphonetic" (only the text is used)
	 * @param sec the recorder's length; the file's own samples are used instead
	 * @param mode 0, 2 for made-up sentences, or the caller's record type; graded alike
	 */
	public void evaluateInBackground(final Handler handler, final String text, final String wavPath, float sec,
			int mode, final AsyncDataCallback callback) {
		new Thread(TAG) {
			@Override
			public void run() {
				try {
					final String result = grade(text, wavPath);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.execute(result);
						}
					});
				} catch (final IOException e) {
					Log.w(TAG, "cannot score " + wavPath, e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.error(e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	/**
	 * As evaluateInBackground; isLive marks a made-up sentence (mode 2).
	 */
	public void evaluate(Handler handler, String text, String wavPath, boolean isLive, AsyncDataCallback callback) {
		evaluateInBackground(handler, text, wavPath, -1, isLive ? 2 : 0, callback);
	}

	/**
	 * The native scorer's pronunciation dictionary; this stand-in uses none, so there is nothing to
	 * reload.
	 */
	public void reloadBeepFile() {
		Log.d(TAG, "reloadBeepFile: no dictionary in this stand-in");
	}

	static String grade(String text, String wavPath) throws IOException {
		double[] rms = frameRms(wavPath);
		String level = LEVELS[levelIndex(rms, countWords(text))];
		try {
			JSONObject result = new JSONObject();
			result.put("level", level);
			result.put("error", new JSONArray());
			result.put("confusion", new JSONArray());
			return result.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * 0 (terrible) to 4 (excellent). Voice frames are those well above the background (the 10th
	 * percentile frame), but never above a quarter of the loud (95th percentile) frames, so speech
	 * without pauses still counts.
	 */
	static int levelIndex(double[] rms, int words) {
		if (rms.length == 0) {
			return 0;
		}
		double[] sorted = rms.clone();
		Arrays.sort(sorted);
		double noise = sorted[(int) (sorted.length * 0.1)];
		double loud = sorted[Math.min(sorted.length - 1, (int) (sorted.length * 0.95))];
		double threshold = Math.max(MIN_VOICE_RMS, Math.min(noise * 3, loud * 0.25));

		int voiced = 0;
		double voicedSum = 0;
		for (double r : rms) {
			if (r > threshold) {
				voiced++;
				voicedSum += r;
			}
		}
		if (voiced == 0) {
			return 0;
		}
		double voiceRms = voicedSum / voiced;

		// Voiced time against the time the words need: half to twice as long fits fully.
		double ratio = voiced * FRAME_SEC / Math.max(0.5, words * SEC_PER_WORD);
		double fit = ratio < 0.5 ? ratio / 0.5 : (ratio > 2 ? 2 / ratio : 1);
		// Loudness: -45 dBFS gives 0, -25 dBFS and above 1.
		double loudness = clamp((db(voiceRms) + 45) / 20);
		// Voice over background: 6 dB gives 0, 26 dB and above 1.
		double clarity = clamp((db(voiceRms) - db(Math.max(noise, 1e-5)) - 6) / 20);

		double score = fit * (0.5 + 0.25 * loudness + 0.25 * clarity);
		if (score >= 0.9) {
			return 4;
		} else if (score >= 0.75) {
			return 3;
		} else if (score >= 0.55) {
			return 2;
		} else if (score >= 0.35) {
			return 1;
		}
		return 0;
	}

	/**
	 * Words of the text before any tab, split at spaces and hyphens; at least 1.
	 */
	static int countWords(String text) {
		if (text == null) {
			return 1;
		}
		int tab = text.indexOf('\t');
		if (tab >= 0) {
			text = text.substring(0, tab);
		}
		int words = 0;
		for (String token : text.split("[\\s\\-]+")) {
			for (int i = 0; i < token.length(); i++) {
				if (Character.isLetterOrDigit(token.charAt(i))) {
					words++;
					break;
				}
			}
		}
		return Math.max(1, words);
	}

	/**
	 * RMS of each 20 ms frame of a PCM WAV file (8 or 16 bit, channels averaged), in 0..1.
	 */
	static double[] frameRms(String wavPath) throws IOException {
		byte[] b = readAll(new File(wavPath));
		if (b.length < 12 || !"RIFF".equals(new String(b, 0, 4, "US-ASCII"))
				|| !"WAVE".equals(new String(b, 8, 4, "US-ASCII"))) {
			throw new IOException("not a WAV file: " + wavPath);
		}
		int channels = 0;
		int sampleRate = 0;
		int bits = 0;
		int dataStart = -1;
		int dataLength = 0;
		int pos = 12;
		while (pos + 8 <= b.length) {
			String id = new String(b, pos, 4, "US-ASCII");
			int size = le32(b, pos + 4);
			int body = pos + 8;
			if ("fmt ".equals(id) && body + 16 <= b.length) {
				channels = le16(b, body + 2);
				sampleRate = le32(b, body + 4);
				bits = le16(b, body + 14);
			} else if ("data".equals(id)) {
				dataStart = body;
				// A recorder that never closed the file leaves the size at 0 or too large.
				dataLength = size <= 0 || size > b.length - body ? b.length - body : size;
				break;
			}
			if (size < 0) {
				break;
			}
			pos = body + size + (size & 1);
		}
		if (dataStart < 0 || channels <= 0 || sampleRate <= 0 || (bits != 8 && bits != 16)) {
			throw new IOException("unsupported WAV file: " + wavPath);
		}

		int bytesPerSample = bits / 8;
		int frameBytes = bytesPerSample * channels;
		int samples = dataLength / frameBytes;
		int perFrame = Math.max(1, (int) (sampleRate * FRAME_SEC));
		double[] rms = new double[samples / perFrame];
		for (int f = 0; f < rms.length; f++) {
			double sum = 0;
			for (int s = f * perFrame; s < (f + 1) * perFrame; s++) {
				double v = 0;
				for (int c = 0; c < channels; c++) {
					int at = dataStart + s * frameBytes + c * bytesPerSample;
					v += bits == 16 ? (short) le16(b, at) / 32768.0 : ((b[at] & 0xff) - 128) / 128.0;
				}
				v /= channels;
				sum += v * v;
			}
			rms[f] = Math.sqrt(sum / perFrame);
		}
		return rms;
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] b = new byte[(int) file.length()];
			int n = 0;
			while (n < b.length) {
				int r = in.read(b, n, b.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return n == b.length ? b : Arrays.copyOf(b, n);
		} finally {
			in.close();
		}
	}

	private static int le16(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
	}

	private static int le32(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}

	private static double db(double rms) {
		return 20 * Math.log10(rms);
	}

	private static double clamp(double v) {
		return v < 0 ? 0 : (v > 1 ? 1 : v);
	}
}
