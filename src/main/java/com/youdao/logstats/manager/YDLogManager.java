/*
 * Collects JSON log entries, stores them in a local database and uploads them in per-server
 * batches, with a timer-driven retry path for failed uploads. init() must run before
 * getInstance(); the singleton then starts a background HandlerThread, and public calls post
 * messages to it so database and scheduling work run serially there. Uploads run on the serial
 * AsyncTask executor; a non-200 response or IOException stores the batch as a FailedLog and arms a
 * two-minute retry check. release() queues a final upload, then a shutdown that closes the
 * database and clears the singleton.
 */
package com.youdao.logstats.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.youdao.logstats.db.DBBaseManager;
import com.youdao.logstats.db.DBFailedLogManager;
import com.youdao.logstats.db.DBLogManager;
import com.youdao.logstats.internet.BaseRequest;
import com.youdao.logstats.internet.Network;
import com.youdao.logstats.model.FailedLog;
import com.youdao.logstats.model.Server;
import com.youdao.logstats.util.AsyncTask;
import com.youdao.logstats.util.DateUtil;
import com.youdao.yjson.YJson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;

public class YDLogManager {
	private static final String TAG = YDLogManager.class.getSimpleName();
	private static final String THREAD_NAME = "logThread";

	/**
	 * 保存服务器键值
	 */
	private static final String BUNDLE_SERVER = "server";

	/**
	 * 保存日志键值
	 */
	private static final String BUNDLE_LOG = "log";

	/**
	 * 添加日志
	 */
	private static final int MSG_ADD_LOG = 2;

	/**
	 * 上传所有日志
	 */
	private static final int MSG_UPLOAD_LOG = 1;

	/**
	 * 定时检测发送失败的日志
	 */
	private static final int MSG_UPLOAD_FAILED_LOG = 3;

	/**
	 * 日志上传回调
	 */
	private static final int MSG_UPLOAD_LOG_CALLBACK = 4;

	/**
	 * 资源释放
	 */
	private static final int MSG_RELEASE = 5;

	/**
	 * 日志发送成功
	 */
	private static final int UPLOAD_SUCCESS = 200;

	private LogHandler mHandler;
	private Handler mMainThreadHandler;
	private DBLogManager mDBLogManager;
	private DBFailedLogManager mDBFailedLogManager;
	private Network mNetwork;
	private AtomicInteger mLogCount;

	private final Object lockObject = new Object();
	/**
	 * Set by release() so that later trackEvent calls are dropped while the final upload runs; it
	 * is volatile because callers on any thread read it.
	 */
	private volatile boolean isRelease;

	private volatile static YDLogManager mYDLogManager;
	private static LogConfig mConfig;
	private static LogListener mListener;

	private YDLogManager() {
		if (mConfig == null) {
			throw new IllegalStateException(
					"YDLogManager.init() must be called.");
		}
		mNetwork = new Network();
		mDBLogManager = new DBLogManager(mConfig.getContext());
		mDBFailedLogManager = new DBFailedLogManager(mConfig.getContext());
		mLogCount = new AtomicInteger();
		mMainThreadHandler = new MainThreadHandler();
		HandlerThread handlerThread = new HandlerThread(THREAD_NAME,
				android.os.Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		mHandler = new LogHandler(handlerThread.getLooper());
		// 如果数据库中有遗留数据则立刻重新发送。
		mHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
		isRelease = false;
	}

	/**
	 * 返回YDLogManager单例
	 */
	public static YDLogManager getInstance() {
		if (mYDLogManager == null) {
			// Double-checked locking: the volatile field makes the second null check see a fully
			// built instance, so only one manager and one log thread are created.
			synchronized (YDLogManager.class) {
				if (mYDLogManager == null) {
					mYDLogManager = new YDLogManager();
				}
			}
		}
		return mYDLogManager;
	}

	/**
	 * 初始化
	 */
	public static void init(LogConfig config) {
		mConfig = config;
		// Creates the singleton the first time the calling thread's queue goes idle; returning
		// false removes the idle handler after that single run. The calling thread needs a Looper
		// for this.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				YDLogManager.getInstance();
				return false;
			}
		});
	}

	/**
	 * 返回当前配置
	 */
	public static LogConfig getLogConfig() {
		return mConfig;
	}

	/**
	 * 设置回调监听，回调只在主线程中并且只实现1个
	 */
	public static void setLogListener(LogListener listener) {
		mListener = listener;
	}

	public void trackEvent(Map mapLog) {
		trackEvent(mapLog, "default_server");
	}

	public void trackEvent(Map mapLog, String serverKey) {
		trackEvent(YJson.getString(mapLog, Map.class), serverKey);
	}

	public void trackEvent(String jsonLog) {
		trackEvent(jsonLog, "default_server");
	}

	/**
	 * 追加统计
	 * 
	 * @param jsonLog
	 *            统计json
	 * @param serverKey
	 *            服务提供商key
	 */
	public void trackEvent(String jsonLog, String serverKey) {
		if (!isRelease) {
			Message msg = Message.obtain();
			msg.what = MSG_ADD_LOG;
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_LOG, jsonLog);
			bundle.putString(BUNDLE_SERVER, serverKey);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 强制上传统计
	 */
	public void forceUpload() {
		mHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
	}

	/**
	 * 程序结束调用，程序结束时资源释放，并且把剩余日志全部发送
	 */
	public void release() {
		isRelease = true;
		// Both messages go to the same queue, so the final upload is handled before the release
		// step removes the timers and closes the database.
		mHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
		mHandler.sendEmptyMessage(MSG_RELEASE);
	}

	/**
	 * 上传回调派发
	 */
	private void dispatchListener() {
		if (mListener != null) {
			mListener.onPreUpload();
		}
	}

	/**
	 * 向数据库中添加日志
	 */
	private void addLog(Bundle bundle) {
		// 向数据库中添加日志
		mDBLogManager.addLog(bundle.getString(BUNDLE_LOG), YJson.getString(mConfig.getServers().get(bundle.getString(BUNDLE_SERVER)),
				Server.class));
		
		// With the default minimum of 30, entries 1 to 29 only arm a single delayed upload (60 s
		// by default) and the 30th uploads at once; either way uploadLogs() resets the counter.
		if (mLogCount.incrementAndGet() >= mConfig.getUploadMinNum()) {
			// 发送数据
			mHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
		} else {
			// 如果定时没有触发则开始定时
			if (!mHandler.hasMessages(MSG_UPLOAD_LOG)) {
				mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_LOG, mConfig.getUploadIntervalMS());
			}
		}
	}

	/**
	 * 发送日志
	 */
	private void uploadLogs() {
		// Resetting the counter and removing the timer make this upload replace any pending timed
		// one, so the next batch starts a fresh count.
		mLogCount.set(0);
		mMainThreadHandler.sendEmptyMessage(MSG_UPLOAD_LOG_CALLBACK);
		mHandler.removeMessages(MSG_UPLOAD_LOG);
		// Entries come back grouped by the serialized Server JSON stored with each log, and that
		// key is parsed back into the Server to upload to.
		Map<String, List<String>> allLogs = mDBLogManager.getAllLogs();
		Iterator<String> iterator = allLogs.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			FailedLog failedLog = new FailedLog();
			failedLog.setLogServer(YJson.getObj(key, Server.class));
			StringBuilder contentBuilder = new StringBuilder();
			// Joins the stored JSON entries into one array: for example, {"a":1} and {"b":2}
			// become [{"a":1},{"b":2}] with a count of 2.
			contentBuilder.append("[");
			for (int i = 0; i < allLogs.get(key).size(); i++) {
				contentBuilder.append(allLogs.get(key).get(i));
				if (i != allLogs.get(key).size() - 1) {
					contentBuilder.append(",");
				}
			}
			contentBuilder.append("]");
			failedLog.setLogContent(contentBuilder.toString());
			failedLog.setLogCount(allLogs.get(key).size());
			new LogAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
					failedLog);
		}
	}

	/**
	 * 遍历发送失败的日志
	 */
	private void uploadFailedLogs() {
		List<FailedLog> failedLogs;
		// Shares lockObject with the failure path in LogAsyncTask, so reading the store and
		// deciding whether to keep the timer cannot interleave with a new failure being stored.
		synchronized (lockObject) {
			failedLogs = mDBFailedLogManager.getFailedLogs(5);
			// 如果数据库中不存在数据则直接Return,否则继续发送定时任务
			if (failedLogs.size() == 0) {
				mHandler.removeMessages(MSG_UPLOAD_FAILED_LOG);
				return;
			}
			// Rescheduling before the sends means the check repeats every two minutes (120000 ms)
			// for as long as failed logs remain.
			mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_FAILED_LOG, 2 * 60 * 1000);
		}
		for (FailedLog log : failedLogs) {
			new LogAsyncTask().executeOnExecutor(
					AsyncTask.SERIAL_EXECUTOR, log);
		}

	}

	/**
	 * 发送log线程
	 */
	private class LogAsyncTask extends AsyncTask<Object, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			final FailedLog failedLog = (FailedLog) params[0];
			BaseRequest request = new BaseRequest() {
				@Override
				public String getURL() {
					return failedLog.getLogServer().getUrl();
				}

				@Override
				public Map<String, String> getHeaders() {
					return failedLog.getLogServer().getHeaders();
				}

				@Override
				public Map<String, String> getParams() {
					// Copies the server's fixed parameters, then adds the batch content and the
					// entry count under the server's data keys; an empty key leaves that value out
					// of the request.
					Map<String, String> map = new HashMap<String, String>();
					map.putAll(failedLog.getLogServer().getParams());
					if (!TextUtils
							.isEmpty(failedLog.getLogServer().getDataKey())) {
						map.put(failedLog.getLogServer().getDataKey(),
								failedLog.getLogContent());
					}
					if (!TextUtils
							.isEmpty(failedLog.getLogServer().getDataNumKey())) {
						map.put(failedLog.getLogServer().getDataNumKey(),
								String.valueOf(failedLog.getLogCount()));
					}
					return map;
				}

				@Override
				public int getTimeoutMs() {
					return mConfig.getUploadTimeoutMS();
				}
			};
			try {
				HttpResponse response = mNetwork.performRequest(request);
				// Only status 200 counts as success; any other status, like an IOException, falls
				// through to the failure path.
				if (response.getStatusLine().getStatusCode() == UPLOAD_SUCCESS) {
					// 上传成功，返回true
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 记录失败时间，重试次数等数据
			failedLog.setLogRetryTimes(failedLog.getLogRetryTimes() + 1);
			failedLog.setLogRetryDate(DateUtil.currentDate());
			synchronized (lockObject) {
				// The failed batch is stored with its incremented retry count, and the two-minute
				// check is armed only if none is pending, so repeated failures don't stack timers.
				mDBFailedLogManager.addFailedLog(failedLog);
				if (!mHandler.hasMessages(MSG_UPLOAD_FAILED_LOG)) {
					mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_FAILED_LOG,
							2 * 60 * 1000);
				}
			}
			return false;
		}
	}

	class LogHandler extends Handler {
		public LogHandler(Looper looper) {
			super(looper);
			// 空闲时间开始检测失败日志
			// The idle handler belongs on the log thread's queue, so it is added from that thread.
			post(new Runnable() {
				@Override
				public void run() {
					Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
						@Override
						public boolean queueIdle() {
							// Fires once, the first time the log thread goes idle, and starts the
							// failed-log cycle two minutes later.
							sendEmptyMessageDelayed(MSG_UPLOAD_FAILED_LOG,
									2 * 60 * 1000);
							return false;
						}
					});
				}
			});
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADD_LOG:
				addLog(msg.getData());
				break;
			case MSG_UPLOAD_LOG:
				uploadLogs();
				break;
			case MSG_UPLOAD_FAILED_LOG:
				uploadFailedLogs();
				break;
			case MSG_RELEASE:
				// Cancels the upload and retry timers so no new batches start after release;
				// upload tasks already handed to the executor still run.
				mHandler.removeMessages(MSG_UPLOAD_LOG);
				mHandler.removeMessages(MSG_UPLOAD_FAILED_LOG);
				// Running on the serial executor places the database close and the singleton reset
				// after every upload task already queued there, so the next getInstance() builds a
				// fresh manager.
				AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						DBBaseManager.close();
						mYDLogManager = null;
					}
				});
				break;
			}
		}
	}

	class MainThreadHandler extends Handler {
		public MainThreadHandler() {
			// Bound to the main looper, so the listener's onPreUpload runs on the main thread.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_LOG_CALLBACK:
				dispatchListener();
				break;
			}
		}
	}

	/**
	 * 回调监听
	 */
	public interface LogListener {
		void onPreUpload();
	}
}
