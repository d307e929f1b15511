/*
 * Evaluates a spoken recording by racing an online review request against a local speech engine,
 * and delivers exactly one result per round to a UI Handler as a Message with what 9. sendMessage
 * stops the recorder, resets the shared flags and starts the engines. The online handler, the
 * local callback, a 5-second timer and sendFakeMsg all share messageSent, so whichever reaches the
 * Handler first wins and the rest are dropped. networkCalled and mEvaluateTimeout let the local
 * result be posted directly when no online request was made or the timer already fired. The result
 * JSON always carries recordType and a level, defaulting to "terrible", and an engine field of 0
 * for online, 1 for local and 2 for a placeholder.
 */
package com.youdao.bigbang.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.interfaces.AsyncDataCallback;
import com.youdao.bigbang.util.AudioUtils;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.HttpRequester;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.UrlUtils;
import com.youdao.bigbang.util.WavAudioRecorder;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class EngineMsgSender {

	/**
	 * Lazily created shared instance; all state below lives on this single object across rounds.
	 */
	private static EngineMsgSender engineMsgSender = null;
	private boolean isMKST;
	private String recordType;
	private String recordText;

	/**
	 * Every caller shares the same flags and Handler, so one evaluation round must finish before
	 * the next can start.
	 */
	public static EngineMsgSender getInstance() {
		if (engineMsgSender == null) {
			engineMsgSender = new EngineMsgSender();
		}
		return engineMsgSender;
	}

	private EngineMsgSender() {
		// should NOT be constructed from outside
	}

	Context mContext;

	private Handler mUIHandler;
	private float sec;
	/**
	 * Raw local-engine output kept for the timer, which reuses it if the online result has not
	 * arrived.
	 */
	private String mNativeEvaluateResult = null;
	private boolean mNativeEvaluateFinished = false;
	private boolean mOnlineEvaluateFinished = false;
	
	/**
	 * Guard that blocks a second round while one is running; the callbacks clear it once they
	 * build a result, and sendMessage's catch clears it on failure.
	 */
	private boolean isEvaluateInBackground = false;
	private boolean mEvaluateTimeout = false;

	/**
	 * Holds the start timestamp until the online response arrives, then is overwritten with the
	 * elapsed milliseconds.
	 */
	private long mVoiceReviewTime = 0;
	private long mAudioFileLength = 0;
	private Handler mAsyncHandler = new Handler();
	private Runnable mTimerRunnable;

	public void sendMessage(Context context, JSONObject params,String curRecordAudioPath,String mType,Handler uiHandler) {
		mContext = context;
		mUIHandler = uiHandler;
		Logger.d(mContext, "receive recordStop cmd from js params： "
				+ params.toString());

		// The returned seconds are used both to skip the online request for very short clips and
		// as an input to the local engine.
		sec = WavAudioRecorder.getInstance().stopRecord();
		Logger.d(mContext, "WavAudioRecorder sec: " + sec);

		// 如果本次用户点击操作中书写或语音已经进入了评测，就不重复进入了
		if (!isEvaluateInBackground) {
			isEvaluateInBackground = true;

			mNativeEvaluateResult = null;
			mNativeEvaluateFinished = false;
			mOnlineEvaluateFinished = false;
			
			// These two flags are reset per round so a result from a previous round cannot block
			// or trigger delivery in this one.
			networkCalled=false;
			messageSent=false;
			// Cancels a timer still pending from an earlier round so it cannot fire with this
			// round's flags.
			mAsyncHandler.removeCallbacks(mTimerRunnable);
			
			Logger.d(mContext,
					"curRecordAudioPath: " + curRecordAudioPath);
			Logger.d(mContext, "curRecordAudioPath: "
					+ AudioUtils.wav2mp3(curRecordAudioPath));
			
			try {
				recordType = params.optString("recordType");
				recordText = params.optString("recordText");

				// "mkst" and "sort" (any case) switch the local engine to mode 2 instead of 0.
				isMKST = "mkst".equalsIgnoreCase(recordType) || "sort".equalsIgnoreCase(recordType);

				// The online path needs a fast network and at least 0.05 s of audio; a 0.03 s
				// clip, for example, goes local-only.
				if (NetWorkUtils.isNetworkAvailable(mContext)
						 && NetWorkUtils.isFastNet(mContext)
						 && !(sec < 0.05f)) {
					mOnlineEvaluateFinished=false;
					SendToNetEngine(mType,curRecordAudioPath);
					mEvaluateTimeout = false;
					// The timer is armed after the online request and before the local engine
					// starts, so it can cover a slow network response.
					setTimerListener();
					sendToLocalEngine();
				} else {
					Logger.d(mContext, "eEval: "+mEvaluateTimeout);
					// With no online request, setting networkCalled lets the local callback post
					// its result at once instead of waiting for a timer.
					networkCalled=true;
					mEvaluateTimeout = false;
					sendToLocalEngine();
				}

			} catch (Exception e) {
				// Any exception delivers a "terrible" placeholder so the UI still gets a result
				// for this round.
				sendFakeMsg();
				isEvaluateInBackground = false;
				e.printStackTrace();
			}

		}
	}

	private AsyncDataCallback localAsync = new AsyncDataCallback() {

		@Override
		public void execute(Object key, Object o) {
			Logger.d(mContext, "execute k o");
		}

		@Override
		public void execute(Object result) {
			Logger.d(mContext, "local engine succ");
			// The raw string is kept even when empty so the timer sees the same value.
			mNativeEvaluateResult = (String) result;

			JSONObject jsonParam = null;
			try {

						Logger.d(mContext, "jni result: "+mNativeEvaluateResult);

						if (TextUtils.isEmpty(mNativeEvaluateResult)) {
							jsonParam = new JSONObject();
							jsonParam.put("recordType", recordType);
							jsonParam.put("level", "terrible");
							jsonParam.put("error", "[]");
							jsonParam.put("confusion", "[]");
							jsonParam.put("engine", 2);
							jsonParam.put("gen", "jni ");
							// An empty engine result becomes a placeholder marked engine 2 rather
							// than failing to parse.
							jsonParam.put("status", null);

						} else {
							jsonParam = new JSONObject(mNativeEvaluateResult);
							jsonParam.put("recordType", recordType);
							jsonParam.put("engine", 1);
							jsonParam.put("jni", "1");
						}

						String splevel = jsonParam.optString("level");
						if (StringUtils.isEmpty(splevel)) {
							jsonParam.remove("level");
							jsonParam.put("level", "terrible");
						}

						jsonParam.put("recordType", recordType);
						Logger.d(mContext, "--->1 require jsonParam: "
								+ jsonParam.toString());
						
						isEvaluateInBackground=false;
			} catch (Exception e) {
				e.printStackTrace();
			}

			mNativeEvaluateFinished = true;
			
			// The local result is posted here only when no online request was made or the 5 s
			// timer already fired without sending; otherwise the online handler or the timer
			// delivers. arg1 1 marks a local result.
			if ((networkCalled || mEvaluateTimeout) && !messageSent) {
				Message msg = new Message();
				msg.obj = jsonParam;
				msg.what = 9;
				msg.arg1 = 1;
				mUIHandler.sendMessage(msg);
				messageSent = true;
			}
		}

		@Override
		public void error(String error) {
			Logger.d(mContext, "local engine failed");
			mNativeEvaluateResult = null;
			
			JSONObject jsonParam = null;
			try {

				Logger.d(mContext, "jni error result");

				jsonParam = new JSONObject();
				jsonParam.put("recordType", recordType);
				jsonParam.put("level", "terrible");
				jsonParam.put("error", "[]");
				jsonParam.put("confusion", "[]");
				jsonParam.put("engine", 2);
				// Same placeholder as the empty-result case but tagged gen "5", so logs can tell
				// which path produced it.
				jsonParam.put("gen", "5");

				jsonParam.put("recordType", recordType);
				Logger.d(mContext, "--->2 require jsonParam: "
						+ jsonParam.toString());
				
				isEvaluateInBackground=false;

			} catch (Exception e) {
				e.printStackTrace();
			}

			mNativeEvaluateFinished = true;

			if ((networkCalled || mEvaluateTimeout) && !messageSent) {
				Message msg = new Message();
				msg.obj = jsonParam;
				msg.what = 9;
				msg.arg1 = 1;
				mUIHandler.sendMessage(msg);
				messageSent = true;
			}
		}
	};

	private void sendToLocalEngine() {

		// The local engine reads the fixed client temp file "test.wav", not the path passed to
		// sendMessage.
		String audioPath = FileUtils.toClientTempPath("test.wav");

		if (isMKST) {
			SpeechEvaluater.getInstance().evaluateInBackground(mAsyncHandler, TextProcessor.processText(recordText), audioPath, sec,
					2, localAsync);
		} else {
			SpeechEvaluater.getInstance().evaluateInBackground(mAsyncHandler, TextProcessor.processText(recordText), audioPath, sec,
					0, localAsync);
		}

	}

	private AsyncHttpResponseHandler onlineAsync = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String response) {
			JSONObject jsonParam = null;
			
			// Turns the start stamp into the elapsed time, e.g. a start at 1000 and a reply at
			// 3500 gives 2500 ms, reported with network name and audio size.
			mVoiceReviewTime = System.currentTimeMillis() - mVoiceReviewTime;
			if (mVoiceReviewTime > 0) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("time", Long.toString(mVoiceReviewTime));
				hashMap.put("network",
						NetWorkUtils.getNetWorkName(mContext));
				hashMap.put("audioLen", Long.toString(mAudioFileLength));
				UMGameAgent.onEvent(mContext, "voiceReview", hashMap);
			}

			Logger.d(mContext, "network result: " + response);

		
				try {
					// An HTML reply is treated as a failed review and replaced by a placeholder
					// instead of being parsed as JSON.
					if (response.contains("<div")
							|| response.contains("<html")) {
						jsonParam = new JSONObject();
						jsonParam.put("recordType", recordType);
						jsonParam.put("level", "terrible");
						jsonParam.put("error", "[]");
						jsonParam.put("confusion", "[]");
						jsonParam.put("engine", 2);
						jsonParam.put("gen", "1");
					} else {
						jsonParam = new JSONObject(response);

						jsonParam.put("recordType", recordType);
						jsonParam.put("engine", 0);
						jsonParam.put("jni", "2");
					}

					String splevel = jsonParam.optString("level");
					if (StringUtils.isEmpty(splevel)) {
						jsonParam.remove("level");
						jsonParam.put("level", "terrible");
					}

					jsonParam.put("recordType", recordType);
					Logger.d(mContext, "--->3 require jsonParam: "
							+ jsonParam.toString());
					
					isEvaluateInBackground=false;

				} catch (Exception e) {
					e.printStackTrace();
				}

				// A parsed online result wins whenever nothing has been sent yet, even if the local
				// engine already finished.
				if (!messageSent && jsonParam != null) {
					Message msg = new Message();
					msg.obj = jsonParam;
					msg.what = 9;
					msg.arg1 = 2;
					mUIHandler.sendMessage(msg);
					messageSent = true;
				}
				// Marking online as finished only when a result was built stops the timer from
				// posting the local result afterwards.
				mOnlineEvaluateFinished = jsonParam != null;
			
			super.onSuccess(response);
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			Logger.d(mContext, "network engine failed");
			// A failed request only logs; the timer or the local callback then supplies the
			// result.
			super.onFailure(error, content);
		}
	};

	private void SendToNetEngine(String mType,String curRecordAudioPath) {
		mVoiceReviewTime = System.currentTimeMillis();
		// The WAV size is recorded here for the analytics event sent when the response arrives.
		mAudioFileLength = FileUtils.getFileSize(new File(curRecordAudioPath));
		
		String type = mType;

		// Uploads the MP3 conversion of the recording with the URL-encoded expected text and the
		// current time in milliseconds.
		HttpRequester.requestVoiceReview(mContext,
				UrlUtils.encode(recordText),
				Long.toString(System.currentTimeMillis()),
				AudioUtils.wav2mp3(curRecordAudioPath),
				type,
				onlineAsync);

	}

	private void setTimerListener() {
		Logger.d(mContext, "TimerToSet");
		mTimerRunnable = new Runnable() {
			public void run() {
				mEvaluateTimeout = true;
				JSONObject jsonParam = null;
				
				Logger.d(mContext,
						"runnable got in mOnlineEvaluateFinished: " + String.valueOf(mOnlineEvaluateFinished)
								+ " mNativeEvaluateFinished: "
								+ String.valueOf(mNativeEvaluateFinished));

				// When the local engine has not finished by the deadline, nothing is sent here;
				// because mEvaluateTimeout is now true, the local callback posts its result when
				// it arrives.
				if (!mOnlineEvaluateFinished & mNativeEvaluateFinished) {
					Logger.d(mContext,
							"requestVoiceReview fail 网络延时");
					try {
						
							Logger.d(mContext, "jni resultss: "+mNativeEvaluateResult);
							if(TextUtils.isEmpty(mNativeEvaluateResult)){
								jsonParam = new JSONObject();
								jsonParam.put("recordType", recordType);
								jsonParam.put("level", "terrible");

								jsonParam.put("engine", 2);
								jsonParam.put("gen", "2");
							}else{
								jsonParam = new JSONObject(mNativeEvaluateResult);
								
								jsonParam.put("recordType", recordType);
								jsonParam.put("engine", 1);
								jsonParam.put("jni", "3");
							}
						
						String splevel = jsonParam.optString("level");
						if (splevel.equals("") || splevel == null) {
							jsonParam.remove("level");
							jsonParam.put("level", "terrible");
						}
						
						jsonParam.put("recordType", recordType);
						Logger.d(mContext, "--->4 require jsonParam: "
								+ jsonParam.toString());
						
						isEvaluateInBackground=false;

					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = jsonParam;
					msg.what = 9;
					msg.arg1 = 1;
					mUIHandler.sendMessage(msg);
					messageSent = true;
					
				}

			}
		};
		// The fallback deadline is 5000 ms after the online request was sent.
		mAsyncHandler.postDelayed(mTimerRunnable, 1000 * 5);
		Logger.d(mContext, "TimerSet");
	}
	
	private boolean networkCalled = false;
	private boolean messageSent = false;
	/**
	 * Placeholder result used when starting an evaluation throws; it is sent with arg1 2 and only
	 * if nothing has been delivered this round.
	 */
	public void sendFakeMsg() {
		try {
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("recordType", recordType);
			jsonParam.put("level", "terrible");
			jsonParam.put("error", "[]");
			jsonParam.put("confusion", "[]");
			jsonParam.put("engine", 2);
			jsonParam.put("gen", "1");
			if (!messageSent) {
				Message msg = new Message();
				msg.obj = jsonParam;
				msg.what = 9;
				msg.arg1 = 2;
				mUIHandler.sendMessage(msg);
				messageSent = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
