/*
 * A single shared audio player plays local files, raw resources, remote dictionary-voice streams
 * and downloaded text-to-speech clips, all through one MediaPlayer field. Each play method
 * releases the current player before building a new one, so a new request cuts off the previous
 * sound and only one plays at a time. Text-to-speech first downloads the clip to a fixed temp.mp3
 * file and then plays that file. playWords chains word files by being called again from its
 * completion listener. pause, resume, isPlaying and quit act on whichever player was built last.
 */
package com.youdao.bigbang.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.bigbang.imatlas.JavascriptBridge;
import com.youdao.bigbang.interfaces.MediaCompletionListener;
import com.youdao.bigbang.view.AudioMediaController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AudioPlayer {
	/**
	 * The format takes the URL-encoded text and a language code; callTTS fills the code as eng,
	 * chn or auto.
	 */
	private static final String TTS_URL = "http://dict.youdao.com/dictvoice?audio=%s.&le=%s";
	/**
	 * The format takes the encoded text and a caller-supplied type; playDictVoice streams from the
	 * resulting URL without downloading it.
	 */
	private static final String DICT_VOICE_URL = "http://dict.youdao.com/dictvoice?audio=%s&type=%s";
	/**
	 * Created eagerly, so the null check in getInstance only matters if this field is ever
	 * cleared.
	 */
	private static AudioPlayer instance = new AudioPlayer();
	private MediaPlayer player = new MediaPlayer();
	/**
	 * A single download target shared by every TTS call, so each download replaces the previous
	 * clip.
	 */
	private String mTempAudioPath = "";
	/**
	 * Read once at construction; a card mounted later is not noticed.
	 */
	private boolean SDCard = false;
	private Handler mHandler = null;
	
	/**
	 * Reset to false by each play call and set true only through setPlayerCompleted; resume will
	 * not restart playback while it is true.
	 */
	private boolean isPlayerCompleted = false;
	/**
	 * Set by pause and cleared by resume; starting a new sound does not reset it.
	 */
	private boolean isPaused = false;
	private String[] words = null;
	private String wordFilePath = null;
	/**
	 * Index of the next word to play. It advances only after a successful start, so a failed
	 * prepare leaves the chain stopped at that word.
	 */
	private int curWordIdx = 0;
	private JavascriptBridge jsb = null;
	
	private AudioPlayer() {
		SDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (!SDCard) {
			Logger.d(this, "SDCard doesn't exist!");
		}

		// mkdir creates only the last path level, so the parent of the client temp path must
		// already exist for temp.mp3 to be writable.
		File myRecAudioDir = new File(FileUtils.toClientTempPath(""));
		if (!myRecAudioDir.exists())
			myRecAudioDir.mkdir();
		File dir = new File(myRecAudioDir.getAbsolutePath());
		if (!dir.exists()) {
			dir.mkdir();
		}

		mTempAudioPath = dir.getAbsolutePath() + "/temp.mp3";
	}

	public static AudioPlayer getInstance() {
		if(instance == null){
			instance = new AudioPlayer();
		}
		return instance;
	}
	
	/**
	 * The bridge of the page that plays through this player (WebViewActivity).
	 */
	public void setJsb(JavascriptBridge jsb) {
		this.jsb = jsb;
	}

	public void setPlayerCompleted(boolean isPlayerCompleted) {
		this.isPlayerCompleted = isPlayerCompleted;
	}
	
	/**
	 * Deletes any old clip, POSTs to the URL and streams the response body into temp.mp3 in 1 KB
	 * chunks. A non-200 status or any exception deletes the partial file, so a following callTTS
	 * cannot pick up a previous clip.
	 */
	private void downloadAudio(String url) {
		File temp = new File(mTempAudioPath);
		if (temp.exists()) {
			temp.delete();
		}

		InputStream is = null;
		OutputStream os = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("host", "dict.youdao.com");
			HttpResponse httpResponse = client.execute(httpPost);
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new IOException("Unexpected status " + status);
			}
			is = httpResponse.getEntity().getContent();
			os = new FileOutputStream(mTempAudioPath);
			byte[] buffer = new byte[1024];
			int dataSum = is.read(buffer);
			// read() returns -1 at end of stream, which ends the loop; a 0-byte read just writes
			// nothing.
			while (dataSum >= 0) {
				os.write(buffer, 0, dataSum);
				dataSum = is.read(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(this, "download failed!");
			new File(mTempAudioPath).delete();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				is = null;
			}
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				os = null;
			}
			// Shut down in finally, so the client's connections are freed whether or not the
			// download succeeded.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Streams directly from the URL. prepare() is synchronous, so this call waits on the network
	 * on the calling thread. A null mL falls back to the shared default listener.
	 */
	public void playDictVoice(String text, String language, MediaCompletionListener mL) {
		String url = String.format(DICT_VOICE_URL, URLEncoder.encode(text), language);
		Log.d("TAG", "url : "+url);
		if (player != null) {
			player.release();
			player = null;
		}
		
		player = new MediaPlayer();
		if(mL != null){
			player.setOnCompletionListener(mL);
		}
		else {
			player.setOnCompletionListener(mediaCompletionListener);
		}
		try {
			isPlayerCompleted  = false;
			player.setDataSource(url); 
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	public void callTTS(String text, String language, JSONObject syllable) {
		// "auto" is resolved by classifying the text first: an English sentence becomes eng, a
		// Chinese one chn, and anything else stays auto.
		if ("auto".equals(language)) {
			if (StringUtils.isEnSent(text)) {
				language = "eng";
			} else if (StringUtils.isCnSent(text)) {
				language = "chn";
			} else {
				language = "auto";
			}
		}

		String url = String.format(TTS_URL, URLEncoder.encode(text), language);
		// The download is synchronous, so network and file I/O finish on the calling thread before
		// playback begins.
		downloadAudio(url);
		if (player != null) {
			player.release();
			player = new MediaPlayer();
			player.setOnCompletionListener(mediaCompletionListener);
		} else {
			player = new MediaPlayer();
			player.setOnCompletionListener(mediaCompletionListener);
		}
		try {
			isPlayerCompleted  = false;
			player.setVolume(1f, 1f);
			player.setDataSource(mTempAudioPath);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the three-argument form, but always with language auto and no classification
	 * step.
	 */
	public void callTTS(Context context, String text) {
		downloadAudio(String.format(TTS_URL, URLEncoder.encode(text), "auto"));
		if (player != null) {
			player.release();
			player = new MediaPlayer();
			player.setOnCompletionListener(mediaCompletionListener);
		} else {
			player = new MediaPlayer();
			player.setOnCompletionListener(mediaCompletionListener);
		}
		try {
			isPlayerCompleted  = false;
			player.setVolume(1f, 1f);
			player.setDataSource(mTempAudioPath);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty path is ignored and leaves the current player untouched. A failed prepare is only
	 * logged, leaving an unstarted player in place, so isPlaying returns false.
	 */
	public void play(String filepath, JSONObject syllable) {
		if (!TextUtils.isEmpty(filepath)) {
			if (player != null) {
				player.release();
				player = null;
			}
			player = new MediaPlayer();
			player.setOnCompletionListener(mediaCompletionListener);
			try {
				isPlayerCompleted  = false;
				player.setDataSource(filepath);
				player.prepare();
				player.start();
			} catch (IOException e) {
				Logger.e(this, "prepare failed!");
			}
		}
	}
	
	/**
	 * The default listener adds nothing beyond the base MediaCompletionListener's onCompletion.
	 */
	MediaCompletionListener mediaCompletionListener = new MediaCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer mp) {
			super.onCompletion(mp);
		}
	};
	
	// Plays the next word once the current one has finished
	MediaCompletionListener wordCompletionListener = new MediaCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer mp) {
			super.onCompletion(mp);
			playWords();
		}
	};
	
	/**
	 * Only stores the sequence; playback starts when playWords is first called. The path is used
	 * as a prefix, so it must end with a separator: "/a/b/" plus "cat" gives "/a/b/cat.wav".
	 */
	public void setWords(String filepath, JSONObject syllable, String[] words) {
		this.words = words;
		this.wordFilePath = filepath;
		curWordIdx = 0;
	}
	
	/**
	 * Plays words[curWordIdx] and advances the index. When that word ends, wordCompletionListener
	 * calls back here, so the sequence continues until the index reaches words.length. setWords
	 * must be called first, because words is dereferenced directly.
	 */
	public void playWords(){
		if(curWordIdx < words.length){
			String filepath = wordFilePath + words[curWordIdx] + ".wav";
			Logger.d(this, "playWords isPlaying: "+ filepath);
			if (!TextUtils.isEmpty(filepath)) {
				if (player != null) {
					player.release();
					player = null;
				}
				player = new MediaPlayer();
				player.setOnCompletionListener(wordCompletionListener);
				try {
					isPlayerCompleted  = false;
					player.setDataSource(filepath);
					player.prepare();
					player.start();
					curWordIdx++;
				} catch (IOException e) {
					Logger.e(this, "prepare failed!");
				}
			}
		}
	}
	
	public void playButton(String filepath) {
		if (!TextUtils.isEmpty(filepath)) {
			if (player != null) {
				player.release();
				player = null;
			}
			player = new MediaPlayer();
			player.setOnCompletionListener(mediaCompletionListener);
			try {
				isPlayerCompleted  = false;
				player.setDataSource(filepath);
				player.prepare();
				player.start();
			} catch (IOException e) {
				Logger.e(this, "prepare failed!");
			}
		}
	}
	
	/**
	 * The prepared player is handed to the controller, which starts playback itself. The
	 * completion listener is attached after the try block, so it is set even when prepare fails.
	 */
	public void playButton(String filepath, final AudioMediaController audioMediaController, boolean bSplash) {
		if (!TextUtils.isEmpty(filepath)) {
			if (player != null) {
				player.release();
				player = null;
			}
			player = new MediaPlayer();
			try {
				isPlayerCompleted  = false;
				player.setDataSource(filepath);
				player.prepare();
				audioMediaController.setMediaPlayer(player);
				audioMediaController.play(bSplash);
			} catch (IOException e) {
				Logger.e(this, "prepare failed!");
			}
			player.setOnCompletionListener(new MediaCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					super.onCompletion(mp);
					audioMediaController.recoverPlay();
				}
			});
		}
	}
	
	/**
	 * reset() returns the old player to idle before release(). The listener is attached without a
	 * null check, unlike playOnce(String, MediaCompletionListener), which skips a null one.
	 */
	public void playButton(String filepath, MediaCompletionListener mL) {
		if (!TextUtils.isEmpty(filepath)) {
			if (player != null) {
				player.reset();
				player.release();
				player = null;
			}
			player = new MediaPlayer();
			player.setOnCompletionListener(mL);
			try {
				isPlayerCompleted  = false;
				player.setDataSource(filepath);
				player.prepare();
				player.start();
			} catch (IOException e) {
				Logger.e(this, "prepare failed!");
			}
		}
	}
	
	/**
	 * No completion listener is set, so nothing reacts when this sound ends.
	 */
	public void playOnce(String filepath) {
		if (!TextUtils.isEmpty(filepath)) {
			if (player != null) {
				player.reset();
				player.release();
				player = null;
			}
			player = new MediaPlayer();
			try {
				isPlayerCompleted  = false;
				player.setDataSource(filepath);
				player.prepare();
				player.start();
			} catch (IOException e) {
				Logger.e(this, "prepare failed!");
			}
		}
	}
	
	public void playOnce(String filepath, MediaCompletionListener mL) {
		if (!TextUtils.isEmpty(filepath)) {
			if (player != null) {
				player.release();
				player = null;
			}
			player = new MediaPlayer();
			if(mL != null){
				player.setOnCompletionListener(mL);
			}
			try {
				isPlayerCompleted  = false;
				player.setDataSource(filepath);
				player.prepare();
				player.start();
			} catch (IOException e) {
				Logger.e(this, "prepare failed!");
			}
		}
	}
	
	/**
	 * MediaPlayer.create returns an already prepared player for the raw resource id, so start()
	 * follows directly without a prepare() call.
	 */
	public void playRawMedia(Context ctx, int id, MediaCompletionListener mL){
		if (player != null) {
			player.release();
			player = null;
		}
		player = MediaPlayer.create(ctx, id);
		if(mL != null){
			player.setOnCompletionListener(mL);
		}
		else {
			player.setOnCompletionListener(mediaCompletionListener);
		}
		isPlayerCompleted  = false;
		player.start();
	}

	public boolean hasSDCard() {
		return SDCard;
	}
	
	/**
	 * Reports the flag last set through setPlayerCompleted or cleared by a new play call.
	 */
	public boolean isPlayerCompleted() {
		return isPlayerCompleted;
	}
	
	/**
	 * Exceptions from a player in a bad state are caught and reported as not playing.
	 */
	public boolean isPlaying(){
		if (player != null) {
			try {
				return player.isPlaying();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * isPaused is set before pause() is called, so it stays true even if pause() throws, and
	 * resume will later try start().
	 */
	public void pause() {
		if (player != null) {
			try {
				isPaused  =true;
				player.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Restarts only after a pause() and while the completion flag is false; otherwise the call is
	 * ignored.
	 */
	public void resume() {
		if (player != null && !isPlayerCompleted && isPaused) {
			isPaused  = false;
			player.start();
			return;
		}
	}

	/**
	 * Releasing the player and nulling the field turns later pause, resume and isPlaying calls
	 * into no-ops until a play method builds a new player.
	 */
	public void quit() {
		if (player != null) {
			try {
				player.release();
				player = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
