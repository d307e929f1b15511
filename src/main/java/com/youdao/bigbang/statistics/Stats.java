/*
 * Static entry point that turns app events into small JSON objects and queues them in one
 * StatisticsManager backed by the USER_EVENT_DB store. init must create the manager first; until
 * then every recording method returns without doing anything. Each builder puts a key naming the
 * event, adds optional fields only when they are non-empty, and stamps a local date string to the
 * second. It then hands the JSON text to StatisticsManager.push, which may drop it when the store
 * is full or closed. The shorter overloads forward to the longest form of the same method with
 * null for the missing fields, so those fields are left out.
 */
package com.youdao.bigbang.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.bigbang.BigBangApplication;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 统计信息的接口类
 *
 */
public class Stats {
	/**
	 * Timestamps are formatted in the device's default time zone, to whole seconds.
	 */
	private static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);
	
	private static StatisticsManager statistics;

	/**
	 * If the manager's constructor throws, statistics stays null and all recording is silently
	 * off. On a first run for the current app version, the stored backlog is cleared.
	 */
	public static void init(Context context) {
		try {
			statistics = new StatisticsManager(context,
					StatisticsManager.USER_EVENT_DB);
			if (BigBangApplication.isFirstTime(context)) {
				statistics.clear();
			}
		} catch (Exception e) {
		}
	}

	public enum StatsType {
		action, click, other
	};

	/**
	 * Events with an empty value are dropped. The type picks the key, so (click, "share") gives
	 * {"click":"share","date":...}.
	 */
	public static void doEventStatistics(StatsType type, String value) {
		if (statistics == null || StringUtils.isEmpty(value)) {
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			switch (type) {
			case action:
				jsonObject.put("action", value);
				break;
			case click:
				jsonObject.put("click", value);
				break;
			case other:
				jsonObject.put("other", value);
				break;
			}
			String timeStr = DATETIME_FORMAT.format(new Date());
			jsonObject.put("date", timeStr);
		} catch (Exception e) {
		}

		// Reached even if a put threw, so a partly filled object is still queued.
		statistics.push(jsonObject.toString());

	}

	/**
	 * Records the action, the optional type, the agent's abtest value when non-empty, and the
	 * date.
	 */
	public static void doEventStatistics(String category, String action,
			String type) {
		if (statistics == null) {
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", action);
			if (!TextUtils.isEmpty(type)) {
				jsonObject.put("type", type);
			}		
			if(!TextUtils.isEmpty(Env.agent().abtest())){
				jsonObject.put("abtest", Env.agent().abtest());
			}
			
			String timeStr = DATETIME_FORMAT.format(new Date());
			jsonObject.put("date", timeStr);
		} catch (Exception e) {
		}

		statistics.push(jsonObject.toString());
	}

	public static void doCommunityStatistics(String activity, String action,
			String source) {
		doCommunityStatistics(activity, action, null, null, null, source);
	}

	/**
	 * Records under the "community" key; style, id, sound length, abtest and source are each added
	 * only when non-empty.
	 */
	public static void doCommunityStatistics(String activity, String action,
			String style, String id, String sound_length, String source) {
		if (statistics == null) {
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("community", activity);
			jsonObject.put("action", action);
			if (!TextUtils.isEmpty(style)) {
				jsonObject.put("style", style);
			}
			if (!TextUtils.isEmpty(id)) {
				jsonObject.put("id", id);
			}
			if (!TextUtils.isEmpty(sound_length)) {
				jsonObject.put("sound_length", sound_length);
			}		
			if(!TextUtils.isEmpty(Env.agent().abtest())){
				jsonObject.put("abtest", Env.agent().abtest());
			}
			if (!TextUtils.isEmpty(source)) {
				jsonObject.put("source", source);
			}
			
			String timeStr = DATETIME_FORMAT.format(new Date());
			jsonObject.put("date", timeStr);
		} catch (Exception e) {
		}

		statistics.push(jsonObject.toString());
	}

	/**
	 * Works like the six-argument form, but with url and replyto fields in place of id.
	 */
	public static void doCommunityStatistics(String activity, String action,
			String style, String url, String replyto, String sound_length, String source) {
		if (statistics == null) {
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("community", activity);
			jsonObject.put("action", action);
			if (!TextUtils.isEmpty(style)) {
				jsonObject.put("style", style);
			}
			if (!TextUtils.isEmpty(url)) {
				jsonObject.put("url", url);
			}
			if (!TextUtils.isEmpty(replyto)) {
				jsonObject.put("replyto", replyto);
			}
			if (!TextUtils.isEmpty(sound_length)) {
				jsonObject.put("sound_length", sound_length);
			}
			if(!TextUtils.isEmpty(Env.agent().abtest())){
				jsonObject.put("abtest", Env.agent().abtest());
			}
			if (!TextUtils.isEmpty(source)) {
				jsonObject.put("source", source);
			}
			
			String timeStr = DATETIME_FORMAT.format(new Date());
			jsonObject.put("date", timeStr);
		} catch (Exception e) {
		}

		statistics.push(jsonObject.toString());
	}

	public static void doTimingCommunityStatistics(String activity,
			long duration, String source) {
		doTimingCommunityStatistics(activity, duration, null, null, null, null,
				null, source);
	}

	/**
	 * Duration is stored as a decimal string, so 1500 becomes "1500"; the unit is whatever the
	 * caller measured.
	 */
	public static void doTimingCommunityStatistics(String activity,
			long duration, String style, String type, String des,
			String infoId, String version, String source) {
		if (statistics == null) {
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("community", activity);
			jsonObject.put("duration", String.valueOf(duration));
			if (!TextUtils.isEmpty(type)) {
				jsonObject.put("type", type);
			}
			if (!TextUtils.isEmpty(style)) {
				jsonObject.put("style", style);
			}
			if (!TextUtils.isEmpty(des)) {
				jsonObject.put("des", des);
			}
			if (!TextUtils.isEmpty(infoId)) {
				jsonObject.put("infoid", infoId);
			}
			if (!TextUtils.isEmpty(version)) {
				jsonObject.put("version", version);
			}
			String timeStr = DATETIME_FORMAT.format(new Date());
			jsonObject.put("date", timeStr);
			if(!TextUtils.isEmpty(Env.agent().abtest())){
				jsonObject.put("abtest", Env.agent().abtest());
			}
			if (!TextUtils.isEmpty(source)) {
				jsonObject.put("source", source);
			}
		} catch (Exception e) {
		}
		statistics.push(jsonObject.toString());
	}

	public static void doTimingStatistics(String name, long duration) {
		doTimingStatistics(name, duration, null, null, null, null, null);
	}

	public static void doTimingStatistics(String name, long duration,
			String infoId, String version) {
		doTimingStatistics(name, duration, null, null, null, infoId, version);
	}

	public static void doTimingStatistics(String name, long duration, String query,
			String type, String des) {
		doTimingStatistics(name, duration, query, type, des, null, null);
	}

	/**
	 * Timing events use the "other" key for the name, with the query under "q" and infoId under
	 * "infoid".
	 */
	public static void doTimingStatistics(String name, long duration, String query,
			String type, String des, String infoId, String version) {
		if (statistics == null) {
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("other", name);
			jsonObject.put("duration", String.valueOf(duration));
			if (!TextUtils.isEmpty(query)) {
				jsonObject.put("q", query);
			}
			if (!TextUtils.isEmpty(type)) {
				jsonObject.put("type", type);
			}
			if (!TextUtils.isEmpty(des)) {
				jsonObject.put("des", des);
			}
			if (!TextUtils.isEmpty(infoId)) {
				jsonObject.put("infoid", infoId);
			}
			if (!TextUtils.isEmpty(version)) {
				jsonObject.put("version", version);
			}
			String timeStr = DATETIME_FORMAT.format(new Date());
			jsonObject.put("date", timeStr);
			if(!TextUtils.isEmpty(Env.agent().abtest())){
				jsonObject.put("abtest", Env.agent().abtest());
			}
		} catch (Exception e) {
		}
		statistics.push(jsonObject.toString());
	}

	/**
	 * Asks the manager to upload all queued events without waiting for the batch size; the upload
	 * runs later on the manager's looper.
	 */
	public static void force() {
		if (statistics != null) {
			statistics.force();
		}
	}
}
