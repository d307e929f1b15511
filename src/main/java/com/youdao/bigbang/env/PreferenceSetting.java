/*
 * Lazily created singleton that pairs a private preference file with a map of setting descriptors
 * keyed by the constants below. initSettings registers each descriptor with its title and, for
 * checkboxes, a summary and a default stored as a string. The typed getters parse that default and
 * return it when the key has no stored value. The put methods commit synchronously and return this
 * for chaining. Two helpers report whether the active network is connected and whether it is
 * Wi-Fi. Env.init must have run before the first getInstance, because construction reads both
 * Env.context() and Env.agent().
 */
package com.youdao.bigbang.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youdao.bigbang.widget.pref.BasicPreferenceSetting;
import com.youdao.bigbang.widget.pref.CheckboxPreferenceSetting;
import com.youdao.bigbang.widget.pref.SimplePreferenceSetting;

import java.util.HashMap;

public class PreferenceSetting {
    private Context mContext;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PreferenceSetting instance = null;
    private SharedPreferences mPreferences;
	/**
	 * Maps each setting key to its descriptor; only keys registered in initSettings are present.
	 */
	private HashMap<String, BasicPreferenceSetting> settingMap;

    public static final String OFFLINE_TRANS_DATA_DOWNLOAD = "offline_data_download";
    public static final String CLEAR_CACHE_DATA = "clear_cache_data";
    public static final String AUTO_CLEAR_CACHE_DATA = "auto_clear_cache_data_switch";
    public static final String PUSH_RECOMMENDATION_KEY = "push_recommendation";
    public static final String SATISFY_INVESTIGATION = "satisfy_investigation";
    public static final String USER_FEEDBACK = "user_feedback";
    public static final String USER_LOGOUT = "user_logout";
    public static final String DICT_TRANS_FORUM = "dict_trans_forum";
    public static final String ABOUT_ME = "about_me";
    public static final String APP_HELP = "app_help";
    public static final String RECOMMEND_FRIEND = "recommend_friend";
    public static final String CHECK_UPDATE = "check_update";
    public static final String MARKET_GRADE = "market_grade";
    public static final String TEST_OFFLINE_ENGINE = "test_offline_engine";

    private PreferenceSetting(Context context) {
        mContext = context;
        mPreferences = mContext.getSharedPreferences("com.youdao.bisheng.user_info", Context.MODE_PRIVATE);
        initSettings();
    }

    /**
     * The first call captures Env.context(); later calls return the same instance regardless of
     * context.
     */
    public static PreferenceSetting getInstance() {
        if (instance == null) {
            instance = new PreferenceSetting(Env.context());
        }

        return instance;
    }

	/**
	 * Each descriptor is stored under its own key, so a repeated key would replace the earlier
	 * entry.
	 */
	private void initSettings(){
		this.settingMap = new HashMap<String, BasicPreferenceSetting>();

        SimplePreferenceSetting userLogout = new SimplePreferenceSetting();
        userLogout.setKey(USER_LOGOUT);
        userLogout.setTitle("退出账号");
        settingMap.put(userLogout.getKey(), userLogout);

		SimplePreferenceSetting offlineTransData = new SimplePreferenceSetting();
		offlineTransData.setKey(OFFLINE_TRANS_DATA_DOWNLOAD);
		offlineTransData.setTitle("离线数据包下载");
		settingMap.put(offlineTransData.getKey(), offlineTransData);

        SimplePreferenceSetting clear_cache_data = new SimplePreferenceSetting();
		clear_cache_data.setKey(CLEAR_CACHE_DATA);
		clear_cache_data.setTitle("清理缓存数据");
		settingMap.put(clear_cache_data.getKey(), clear_cache_data);

		CheckboxPreferenceSetting auto_clear_cache_data = new CheckboxPreferenceSetting();
		auto_clear_cache_data.setKey(AUTO_CLEAR_CACHE_DATA);
		auto_clear_cache_data.setTitle("超过200M将自动清理");
        auto_clear_cache_data.setSummary("  ");
		// Defaults are strings; getBoolean parses this one as false, and the "true" below as true.
		auto_clear_cache_data.setDefaultValue("false");
		settingMap.put(auto_clear_cache_data.getKey(), auto_clear_cache_data);

        CheckboxPreferenceSetting push_recommendation = new CheckboxPreferenceSetting();
		push_recommendation.setKey(PUSH_RECOMMENDATION_KEY);
		push_recommendation.setTitle("学习提醒");
        push_recommendation.setSummary("让我们一起坚持");
		push_recommendation.setDefaultValue("true");
		settingMap.put(push_recommendation.getKey(), push_recommendation);

        SimplePreferenceSetting satisfy = new SimplePreferenceSetting();
        satisfy.setKey(SATISFY_INVESTIGATION);
        satisfy.setTitle("满意度调查");
        settingMap.put(satisfy.getKey(), satisfy);

        SimplePreferenceSetting feedback = new SimplePreferenceSetting();
        feedback.setKey(USER_FEEDBACK);
        feedback.setTitle("意见反馈");
        settingMap.put(feedback.getKey(), feedback);

        SimplePreferenceSetting dictForum = new SimplePreferenceSetting();
        dictForum.setKey(DICT_TRANS_FORUM);
        dictForum.setTitle("加入QQ群: ");
        settingMap.put(dictForum.getKey(), dictForum);

		SimplePreferenceSetting about_me = new SimplePreferenceSetting();
		about_me.setKey(ABOUT_ME);
		// Summary is "v" plus the app versionName, e.g. "v2.1", taken from the Agent, which must
		// already exist.
		about_me.setSummary("v" + Env.agent().version());
		about_me.setTitle("关于");
		settingMap.put(about_me.getKey(), about_me);

        SimplePreferenceSetting app_help = new SimplePreferenceSetting();
        app_help.setKey(APP_HELP);
        app_help.setTitle("帮助与介绍");
        settingMap.put(app_help.getKey(), app_help);

        SimplePreferenceSetting recommend = new SimplePreferenceSetting();
        recommend.setKey(RECOMMEND_FRIEND);
        recommend.setTitle("推荐给朋友");
        settingMap.put(recommend.getKey(), recommend);

        SimplePreferenceSetting check_update = new SimplePreferenceSetting();
        check_update.setKey(CHECK_UPDATE);
        check_update.setTitle("检查更新");
        settingMap.put(check_update.getKey(), check_update);

        SimplePreferenceSetting market_grade = new SimplePreferenceSetting();
        market_grade.setKey(MARKET_GRADE);
        market_grade.setTitle("来评分支持一下吧");
        settingMap.put(market_grade.getKey(), market_grade);

        SimplePreferenceSetting test_offline_engine = new SimplePreferenceSetting();
        test_offline_engine.setKey(TEST_OFFLINE_ENGINE);
        test_offline_engine.setTitle("测试离线评分引擎");
        settingMap.put(test_offline_engine.getKey(), test_offline_engine);

	}

    /**
     * An unregistered key returns false without reading preferences. Otherwise the descriptor's
     * default is parsed, and any default other than "true" (ignoring case) becomes false.
     */
    public boolean getBoolean(String key) {
		if (!settingMap.containsKey(key)) { return false; }
		Boolean defaultValue = Boolean.parseBoolean(settingMap.get(key).getDefaultValue());
        return mPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Unlike getBoolean, this does not check the map, so the key must be registered and its
     * default must parse as an int.
     */
    public int getInt(String key) {
		Integer defaultValue = Integer.parseInt(settingMap.get(key).getDefaultValue());
        return mPreferences.getInt(key, defaultValue);
    }

    /**
     * The key must be registered; its descriptor's default string is returned when nothing is
     * stored.
     */
    public String getString(String key) {
        return mPreferences.getString(key, settingMap.get(key).getDefaultValue());
    }

    /**
     * Puts need no map registration and are written synchronously with commit.
     */
    public PreferenceSetting putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
        return this;
    }

    public PreferenceSetting putInt(String key, int value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
        return this;
    }

    public PreferenceSetting putString(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.commit();
        return this;
    }

	/**
	 * Returns null for a key not registered in initSettings.
	 */
	public BasicPreferenceSetting getSetting(String key){
		return this.settingMap.get(key);
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean networkEnableToUse() {
		ConnectivityManager cwjManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		return false;

	}

	/**
	 * Same check as networkEnableToUse, additionally requiring the active network to be Wi-Fi.
	 */
	public boolean connectedAsWifi() {
		ConnectivityManager cwjManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;

	}

    /**
     * Listeners observe this private preference file only, not the default preferences that Agent
     * uses.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

}
