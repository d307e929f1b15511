package com.youdao.logstats;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.logstats.manager.LogConfig;
import com.youdao.logstats.manager.YDLogManager;
import com.youdao.logstats.model.Server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统计接口。Each event is a small JSON object queued through YDLogManager into its database and
 * uploaded in batches: app events to the log server, community events to the community server.
 * Until init is called every event is dropped.
 */
public class Stats {
	private static final String COMMUNITY_SERVER = "community_server";

	/** form field of the JSON array of events, and of their number */
	private static final String DATA_KEY = "batchLog";
	private static final String DATA_NUM_KEY = "count";

	/**
	 * Each event is stamped in local time to the second.
	 */
	private static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);

	private static boolean initialized = false;
	private static String sAbtest;

	public enum StatsType {
		action, click, other
	}

	/**
	 * Sets up both servers. params (device information) go with every upload, together with
	 * method=batchLog and the product; events are kept in the database dbName until sent. Must be
	 * called on a thread with a Looper.
	 */
	public static void init(Context context, String logUrl, String communityLogUrl,
			Map<String, String> params, String product, String dbName, String abtest) {
		Map<String, String> uploadParams = new HashMap<String, String>();
		if (params != null) {
			uploadParams.putAll(params);
		}
		uploadParams.put("method", "batchLog");
		uploadParams.put("product", product);
		LogConfig config = new LogConfig.Builder(context)
				.setDefaultServer(new Server(logUrl, new HashMap<String, String>(), uploadParams,
						DATA_KEY, DATA_NUM_KEY))
				.addServer(COMMUNITY_SERVER, new Server(communityLogUrl,
						new HashMap<String, String>(), uploadParams, DATA_KEY, DATA_NUM_KEY))
				.setLogDBName(dbName)
				.build();
		YDLogManager.init(config);
		sAbtest = abtest;
		initialized = true;
	}

	/**
	 * Called on the main thread before each upload.
	 */
	public static void setLogUploadListener(YDLogManager.LogListener listener) {
		YDLogManager.setLogListener(listener);
	}

	/**
	 * An empty value drops the event. The type selects the key, e.g. (click, "share") gives
	 * {"click":"share","date":"..."}.
	 */
	public static void doEventStatistics(StatsType type, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		Map<String, String> log = new HashMap<String, String>();
		log.put(type.name(), value);
		track(log, null);
	}

	/**
	 * {"category":..., "action":..., "type":...}; an empty type is left out.
	 */
	public static void doEventStatistics(String category, String action, String type) {
		Map<String, String> log = new HashMap<String, String>();
		put(log, "category", category);
		put(log, "action", action);
		put(log, "type", type);
		track(log, null);
	}

	public static void doCommunityStatistics(String activity, String action, String source) {
		doCommunityStatistics(activity, action, null, null, null, source);
	}

	/**
	 * {"community": activity, "action":..., "style", "id", "sound_length", "source"}; empty values
	 * are left out. Sent to the community server.
	 */
	public static void doCommunityStatistics(String activity, String action, String style,
			String id, String sound_length, String source) {
		Map<String, String> log = new HashMap<String, String>();
		put(log, "community", activity);
		put(log, "action", action);
		put(log, "style", style);
		put(log, "id", id);
		put(log, "sound_length", sound_length);
		put(log, "source", source);
		track(log, COMMUNITY_SERVER);
	}

	/**
	 * {"community": activity, "duration": ms, "source"}. Sent to the community server.
	 */
	public static void doTimingCommunityStatistics(String activity, long duration, String source) {
		Map<String, String> log = new HashMap<String, String>();
		put(log, "community", activity);
		put(log, "duration", String.valueOf(duration));
		put(log, "source", source);
		track(log, COMMUNITY_SERVER);
	}

	/**
	 * {"other": name, "duration": ms}.
	 */
	public static void doTimingStatistics(String name, long duration) {
		Map<String, String> log = new HashMap<String, String>();
		put(log, "other", name);
		put(log, "duration", String.valueOf(duration));
		track(log, null);
	}

	/**
	 * Sends what is left and frees the log thread; a later event starts a new one.
	 */
	public static void release() {
		if (initialized) {
			YDLogManager.getInstance().release();
		}
	}

	private static void put(Map<String, String> log, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			log.put(key, value);
		}
	}

	/**
	 * Adds the date and the abtest group, then queues the event for serverKey (null: the log
	 * server).
	 */
	private static void track(Map<String, String> log, String serverKey) {
		if (!initialized) {
			return;
		}
		synchronized (DATETIME_FORMAT) {
			log.put("date", DATETIME_FORMAT.format(new Date()));
		}
		put(log, "abtest", sAbtest);
		String json = new JSONObject(log).toString();
		if (serverKey == null) {
			YDLogManager.getInstance().trackEvent(json);
		} else {
			YDLogManager.getInstance().trackEvent(json, serverKey);
		}
	}
}
