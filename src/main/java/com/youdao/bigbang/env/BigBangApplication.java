/*
 * Sets up the app process when it is created. It publishes the instance through getInstance(),
 * then initialises the environment, user, app-data and statistics singletons. When a stored user
 * id exists, it restores and refreshes that user's data and loads bundled lesson info if no lesson
 * version is recorded. It then configures the shared image loader, the HTTP downloader, a download
 * database helper and the share SDK keys. The first-run preference key includes the app version,
 * so each new version reads as a first run until setFirstTimePref is called.
 */
package com.youdao.bigbang.env;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.youdao.bigbang.data.AppData;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.db.Dao;
import com.youdao.bigbang.statistics.Stats;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.sharesdk.YDShareConfig;
import com.youdao.ysdk.network.Downloader;
import com.youdao.ysdk.network.OkHttpDownloader;

public class BigBangApplication extends Application  {
	private Dao mDownloadDao = null;
	private OkHttpDownloader okHttpDownloader;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any init call so that getInstance() already returns this object to code
		// run later in onCreate.
		instance = this;
		
		// init env
		Env.init(this);
		User.init(this);
		AppData.init(this);
		Stats.init(this);
		// Only a user with a non-empty stored user id gets per-user data restored and refreshed.
		if(!StringUtils.isEmpty(User.getInstance().getUserid())) {
			UserCenter.getInstance().initDataByUserId(this, User.getInstance().getUserid());
			UserCenter.getInstance().updateUserInfo(this, 
					User.getInstance().getUserid(), 
					User.getInstance().getUsername(), 
					User.getInstance().getLoginType(), 
					2);
			LessonCenter lc = new LessonCenter();
			// A lesson version of zero or less means no lesson data has been recorded yet, so the
			// lesson list is loaded from the bundled JSON path.
			if(UserCenter.getInstance().getLessonVersion(Env.context()) <= 0){
				Logger.d(this, "userCenterVer:" + UserCenter.getInstance().getLessonVersion(Env.context()));
				String url = "json/lessons-info.json";
				lc.loadLessonsInfo(this, url);
			}
		}
		initImageLoader(getApplicationContext());
		okHttpDownloader = new OkHttpDownloader(this);
		mDownloadDao = new Dao(this);
		initShareConfig();
	}
	
	/**
	 * After closeDownloadDao has cleared the field, each call builds a new Dao that is not kept in
	 * the field.
	 */
	public Dao getDownloadDao(){
		return mDownloadDao == null ? new Dao(this) : mDownloadDao;
	}
	
	/**
	 * Closes the database and clears the field, so a later getDownloadDao() does not hand out the
	 * closed instance.
	 */
	public void closeDownloadDao() {
		if (mDownloadDao != null) {
			mDownloadDao.closeDB();
			mDownloadDao = null;
		}
	}
	
	/**
	 * Configures the global ImageLoader with lowered thread priority, one cached size per image in
	 * memory, MD5-named disk cache files and newest-first task order.
	 */
	public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .writeDebugLogs() 
        .build();
        ImageLoader.getInstance().init(config);
    }
	
	private static BigBangApplication instance = null;
	
	public static BigBangApplication getInstance() {
		return instance;
	}
	
	public static boolean isFirstTime(Context context) {
		// Because the key embeds the app version, an upgrade yields a fresh key, which defaults to
		// true.
		String key = "pref_key_first_in_" + Env.agent().version();
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
	}
	
	public static void setFirstTimePref(Context context) {
		String key = "pref_key_first_in_" + Env.agent().version();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, false).commit();
	}
	
	private void initShareConfig() {
		YDShareConfig.Builder builder = new YDShareConfig.Builder();
		builder.setWeiboAppKey("WEIBO_APP_KEY");
		builder.setWeiboRedirectUrl("http://www.service.example/callback");
		builder.setWeiboScope("email,direct_messages_read,direct_messages_write," +
                "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                "follow_app_official_microblog,invitation_write");
		builder.setQqAppId("QQ_APP_ID");
		builder.setWxAppId("WX_APP_ID");
		builder.setYxAppId("YX_APP_ID");
		YDShareConfig.getInstance().config(builder);
	}

	public Downloader getOkHttpDownloader() {
		return okHttpDownloader;
	}
}
