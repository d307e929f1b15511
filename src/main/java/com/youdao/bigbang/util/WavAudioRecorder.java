package com.youdao.bigbang.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.youdao.bigbang.interfaces.VolumeInfoListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone to a WAV file (16 kHz, mono, 16 bit) in the client temp folder. Beside
 * the WAV it leaves a file of the same name ending in ".mp3", which the online review uploads; no
 * MP3 encoder is available, so that file holds the same WAV data.
 */
public class WavAudioRecorder {
	public static final int RECORD_SEN = 1101;
	public static final int RECORD_WORD = 1102;
	public static final int RECORD_INFO_FLOW = 1103;

	private static final int SAMPLE_RATE = 16000;
	private static final int HEADER_SIZE = 44;
	private static final int SAMPLE_INTERVAL = 1000; // 1s between volume reports
	private static final int AMPLITUDE_BASE = 600; // 初始基准
	/** The fixed file of sentence recordings, which the local engine evaluates. */
	private static final String SENTENCE_FILE = "test.wav";

	private static WavAudioRecorder instance = new WavAudioRecorder();

	private VolumeInfoListener mListener;
	private Handler mListenerHandler;
	private AudioRecord mRecord;
	private Thread mThread;
	private volatile boolean isRecording = false;
	private String mFilePath;
	private long mDataBytes;

	public static WavAudioRecorder getInstance() {
		return instance;
	}

	private WavAudioRecorder() {
	}

	/**
	 * Folder of the recordings, without a trailing "/".
	 */
	public String getRecordFilePath() {
		return new File(FileUtils.toClientTempPath("")).getAbsolutePath();
	}

	public boolean isRecord() {
		return isRecording;
	}

	/**
	 * Volume (0 to 1) is reported once a second, on the main thread.
	 */
	public void setVolumeInfoListener(VolumeInfoListener listener) {
		setVolumeInfoListener(listener, new Handler(Looper.getMainLooper()));
	}

	/**
	 * Volume (0 to 1) is reported once a second, through handler.
	 */
	public void setVolumeInfoListener(VolumeInfoListener listener, Handler handler) {
		mListener = listener;
		mListenerHandler = handler;
	}

	/**
	 * Starts recording and returns the WAV path: word recordings (1102) and info-flow recordings
	 * (1103) go to "&lt;text&gt;.wav", sentence recordings (1101 and others) to test.wav. While a
	 * recording runs, the running one's path is returned.
	 */
	public synchronized String startRecord(int recordType, String recordText) {
		if (isRecording) {
			return mFilePath;
		}
		String name = (RECORD_WORD == recordType || RECORD_INFO_FLOW == recordType) ? recordText + ".wav"
				: SENTENCE_FILE;
		File dir = new File(getRecordFilePath());
		dir.mkdirs();
		mFilePath = new File(dir, name).getAbsolutePath();

		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// about 0.1 s of audio per read, so that a stop is quick
		final int bufferSize = Math.max(minBuffer, SAMPLE_RATE / 10 * 2);
		try {
			final RandomAccessFile out = new RandomAccessFile(mFilePath, "rw");
			try {
				out.setLength(0);
				out.write(new byte[HEADER_SIZE]);
				mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				mRecord.startRecording();
				mDataBytes = 0;
				isRecording = true;
				mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						writeAudio(out, bufferSize);
					}
				}, "WavAudioRecorder");
				mThread.start();
			} catch (Exception e) {
				out.close();
				throw e;
			}
		} catch (Exception e) {
			Logger.e(this, "error occurred when startRecording! " + e);
			release();
		}
		return mFilePath;
	}

	/**
	 * Stops the recording, completes the WAV and the .mp3 beside it, and returns the length in
	 * seconds (0 when nothing was recording).
	 */
	public synchronized float stopRecord() {
		if (!isRecording) {
			return 0f;
		}
		isRecording = false;
		try {
			mThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		release();
		try {
			FileUtils.copyFile(new FileInputStream(mFilePath), AudioUtils.wav2mp3(mFilePath));
		} catch (IOException e) {
			Logger.e(this, "cannot write the .mp3 copy: " + e);
		}
		return mDataBytes / (float) (SAMPLE_RATE * 2);
	}

	/**
	 * Ends any recording and goes back to idle.
	 */
	public void restoreRecord() {
		stopRecord();
	}

	private void writeAudio(RandomAccessFile out, int bufferSize) {
		byte[] buffer = new byte[bufferSize];
		long begin = System.currentTimeMillis();
		long lastReport = begin;
		int peak = 0;
		try {
			while (isRecording) {
				int n = mRecord.read(buffer, 0, buffer.length);
				if (n < 0) {
					Logger.e(this, "microphone read failed: " + n);
					break;
				}
				out.write(buffer, 0, n);
				mDataBytes += n;
				peak = Math.max(peak, peak(buffer, n));
				if (System.currentTimeMillis() - lastReport >= SAMPLE_INTERVAL) {
					reportVolume(peak);
					peak = 0;
					lastReport = System.currentTimeMillis();
				}
				// The microphone's read blocks until the audio is there; a source that answers at
				// once (an emulated one) is paced to real time, so the length stays true.
				long ahead = mDataBytes * 1000 / (SAMPLE_RATE * 2) - (System.currentTimeMillis() - begin);
				if (ahead > 0) {
					try {
						Thread.sleep(ahead);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			writeHeader(out, mDataBytes);
		} catch (IOException e) {
			Logger.e(this, "error occurred when writing the recording! " + e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static int peak(byte[] buffer, int length) {
		int max = 0;
		for (int i = 0; i + 1 < length; i += 2) {
			int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
			if (sample > max) {
				max = sample;
			}
		}
		return max;
	}

	/**
	 * Reports the peak amplitude of the last interval as 0 to 1 on a decibel scale.
	 */
	private void reportVolume(int max) {
		final VolumeInfoListener listener = mListener;
		Handler handler = mListenerHandler;
		if (listener == null || handler == null) {
			return;
		}
		double ratio = (double) max / AMPLITUDE_BASE;
		float db = 0;// 分贝
		if (ratio > 1)
			db = (float) (20 * Math.log10(ratio));
		db /= 50;
		if (db > 1)
			db = 1;
		final float volume = db;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onMicVolumeChange(volume);
			}
		});
	}

	private void release() {
		isRecording = false;
		if (mRecord != null) {
			try {
				mRecord.stop();
			} catch (IllegalStateException e) {
				// never started
			}
			mRecord.release();
			mRecord = null;
		}
	}

	private static void writeHeader(RandomAccessFile out, long dataBytes) throws IOException {
		int byteRate = SAMPLE_RATE * 2;
		out.seek(0);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes((int) (dataBytes + HEADER_SIZE - 8)));
		out.writeBytes("WAVE");
		out.writeBytes("fmt ");
		out.writeInt(Integer.reverseBytes(16)); // PCM chunk size
		out.writeShort(Short.reverseBytes((short) 1)); // PCM
		out.writeShort(Short.reverseBytes((short) 1)); // mono
		out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		out.writeInt(Integer.reverseBytes(byteRate));
		out.writeShort(Short.reverseBytes((short) 2)); // block align
		out.writeShort(Short.reverseBytes((short) 16)); // bits per sample
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes((int) dataBytes));
	}
}
