/*
 * Runs as a background Android service that polls a push server over HTTP, registers the device
 * with a registration endpoint, and turns the JSON it gets back into status-bar notifications.
 * Callers start it through the static action helpers and putIMEI, and onStart dispatches on the
 * intent action to checkTime, pull, register, updatePrefs or the device-id store. checkTime
 * re-arms its own alarm and runs a countdown, weighted by network type, that decides when pull
 * fires. PullTask then hands the server JSON to showPushMsg and chains into register. State lives
 * in one SharedPreferences file held in a static field, alongside static interval and hour-window
 * values that onCreate must load before any action runs.
 */
package com.youdao.bigbang.backend;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.bigbang.R;
import com.youdao.bigbang.activity.NullActivity;
import com.youdao.bigbang.activity.PushActivity;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.util.HttpClientUtils;
import com.youdao.bigbang.util.Logger;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
    private static final String TAG = "PushService";
    
    /**
     * Intent actions dispatched by onStart; ACTION_UPDATE_PREFS has no starter helper here, and
     * onStart reads its boolean extras through updateBooleanPrefs.
     */
    public static final String ACTION_CHECK_TIME = "START_POLL";
    public static final String ACTION_BOOT = "BOOT";
    public static final String ACTION_PULL = "PULL";
    public static final String ACTION_IMEI = "IMEI";
    public static final String ACTION_UPDATE_PREFS = "UPDATE_PREFS";
    
    public static String PUSH_REGISTER_URL = "http://push-register.example/register?";
    public static String PUSH_URL = "http://push-api.example/appapi/pollingMessage?method=getPushData&history=";
    /**
     * Floor in milliseconds, five minutes, that showPushMsg applies to every poll interval the
     * server sends.
     */
    public static final long MIN_INTERVAL = 300000;
    public static String APP_ID = "YOUR_APP_ID";
    /**
     * Push window as a half-open range of hours of day: with these defaults isVaildPushTime
     * accepts hours 8 through 21. onCreate and showPushMsg overwrite both values from prefs or
     * from the server.
     */
    public static int beginTime = 8;
    public static int endTime = 22;

    /**
     * Per-network poll intervals in milliseconds, one hour by default. They are static so the
     * NetworkStatus enum can read them, and they are persisted under interval2g, interval3g and
     * intervalWifi.
     */
    private static long interval2g = 1000 * 60 * 60;
    private static long interval3g = 1000 * 60 * 60;
    private static long intervalWifi = 1000 * 60 * 60;
    
    public static final String PUSH_PREFS_FILENAME = "com.youdao.bigbang.push";
    /**
     * Static so the enum's getInterval can reach it; it stays null until onCreate assigns it.
     */
    private static SharedPreferences prefs;

    public static final int DAILY_PUSH_TYPE = 1;
    public static final int ARTICLE_PUSH_TYPE = 2;
    public static final int RECOMMENDATION_PUSH_TYPE = 4;
    public static final int UPDATE_PUSH_TYPE = 8;
    public static final int OTHER_PUSH_TYPE = 128;

    public static void actionBoot(Context ctx) {
        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_BOOT);
        ctx.startService(i);
    }

    public static void actionCheckTime(Context ctx) {
        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_CHECK_TIME);
        ctx.startService(i);
    }

    public static void actionPull(Context ctx) {
        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_PULL);
        ctx.startService(i);
    }
    
    /**
     * Hands the device id to the service, which only stores it under deviceId in the push prefs.
     */
    public static void putIMEI(Context ctx, String deviceId){
        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_IMEI);
        i.putExtra("deviceId", deviceId);
        ctx.startService(i);
    }
    
    private HttpClientUtils.HttpApnSetting apnSetting;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Coarse network class; the int values are what checkTime stores under lastNetworkStatus and
     * reads back through fromInt.
     */
    private enum NetworkStatus {
        NONE(1),
        _2G(2),
        _3G(3),
        WIFI(4),
        UNKNOWN(5);

        private int value;

        private NetworkStatus(int value) {
            this.value = value;
        }

        public static NetworkStatus fromInt(int i) {
            switch (i) {
              case 1: return NONE;
              case 2: return _2G;
              case 3: return _3G;
              case 4: return WIFI;
              default: return NONE;
            }
        }

        /**
         * Speed at which the countdown drains on a network relative to 2G, so networks that poll
         * faster use up the countdown sooner. With interval2g 3,600,000 and intervalWifi 900,000,
         * WIFI gives 3,600,000 / 900,000 = 4. 2G short-circuits to 1, and with push_recommendation
         * off every interval is 24 hours, so every ratio is 1.
         */
        public static float getRatio(NetworkStatus currentNs) {
            return currentNs == _2G ? 1 : (float) getInterval(_2G) / getInterval(currentNs);
        }

        private static long getInterval(NetworkStatus currentNs) {
            // With recommendations off, every network shares the one-day interval, so checks and
            // pulls happen daily.
            if (prefs.getBoolean("push_recommendation", true)) {
                switch (currentNs) {
                    case _2G:return interval2g;
                    case _3G: return interval3g;
                    case WIFI: return intervalWifi;
                    default: return interval2g;
                }
            } else {
                return 24 * 60 * 60 * 1000; //24小时
            }
        }

        public int toInt() {
            return value;
        }
    }

    private ConnectivityManager mConnMan;
    private NotificationManager mNotifMan;
    /**
     * Scratch flag set by updateBooleanPrefs during a single updatePrefs call and reset at the
     * start of that call.
     */
    boolean changed;

    @Override
    public void onCreate() {
        super.onCreate();
        // Load persisted values before any action, since the enum and the URL builders read these
        // statics; stored values override the compiled defaults.
        prefs = getSharedPreferences(PUSH_PREFS_FILENAME, 0);
        interval2g = prefs.getLong("interval2g", interval2g);
        interval3g = prefs.getLong("interval3g", interval3g);
        intervalWifi = prefs.getLong("intervalWifi", intervalWifi);
        beginTime = prefs.getInt("beginTime", beginTime);
        endTime = prefs.getInt("endTime", endTime);
        mConnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // APN helper applied to each HttpClient before a request is sent in the tasks.
        apnSetting = new HttpClientUtils.HttpApnSetting(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent or a null action carries no work, so the service terminates.
        if (intent == null) {
            if (!wasStarted()) {
                killSelf();
            }
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            if (!wasStarted()) {
                killSelf();
            }
            return;
        }

        // Update-prefs leaves through register or killSelf, and none of the branches below match
        // its action.
        if (action.equals(ACTION_UPDATE_PREFS))
            updatePrefs(intent);
        
        Log.d(TAG, "on Start:" + intent.getAction());
        if (action.equals(ACTION_CHECK_TIME)) {
            checkTime();
        } else if (action.equals(ACTION_PULL)) {
            pull();
        } else if (action.equals(ACTION_BOOT)) {
        	// Clearing the last registration time defeats register's one-day throttle, so a boot
        	// always re-registers.
        	prefs.edit().remove("last_registered_time").commit();
        	register();
        } else if (action.equals(ACTION_IMEI)) {
        	putIMEI(intent.getStringExtra("deviceId"));
        }
    }
	
	//test to show push msg
	private void testPushMsg() {
	    Logger.d(this, "testShowPushMsg in onStart");
		
        String strResult = "{\"message\":[{\"time\":1396342117417,\"alert\":\"test 消息666\",\"alert-title\":\"示例应用测试消息6\",\"type\":\"push_update\",\"endTime\":1396396800000," +
			"\"url\":\"http://learn.example/\"}]," +
			"\"3g\":3600000," +
			"\"wifi\":3600000," +
			"\"2g\":3600000," +
			"\"version\":1396342117417}";
			
        try {
            showPushMsg(new JSONObject(strResult));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Registers at most once per 24 hours, counted from the last successful registration; the
     * default of 0 means the first call always goes out. Otherwise RegisterTask runs and ends the
     * service in its onPostExecute.
     */
    private synchronized void register() {
        Log.d(TAG, "register");
        long now = System.currentTimeMillis();
        long lastRegTime = prefs.getLong("last_registered_time", 0);
        // registered within the last day: nothing to do
        if (now - lastRegTime < 24 * 60 * 60 * 1000) {
            if (!wasStarted()) {
                killSelf();
            }
        } else {
            new RegisterTask().execute();
        }
    }
    
    /**
     * Builds the GET query from the device token taken from Env's imei, the app id, the push
     * hours, the client version, a URL-encoded pipe-joined pushType list and Env's common info
     * suffix. With push_night on, the window is sent as 0 to 24.
     */
    private String buildRegisterUrl() {
    	StringBuffer sBuffer = new StringBuffer(PUSH_REGISTER_URL);
    	sBuffer.append("token=").append(Env.agent().imei()).append("&app=").append(APP_ID);
    	if (prefs.getBoolean("push_night", false)) {
    		sBuffer.append("&startPushTime=0&endPushTime=24");
    	} else {
    		sBuffer.append("&startPushTime=").append(beginTime).append("&endPushTime=").append(endTime);
    	}
    	sBuffer.append("&version=").append(Env.agent().keyFrom()).append("&pushType=");
    	// push_upversion is always requested and the others only when enabled; with both enabled
    	// the list is push_upversion|push_news|push_update before encoding.
    	StringBuffer pushType = new StringBuffer("push_upversion");
    	if (isVaildPushType("push_news")) {
    		pushType.append("|push_news");
    	}
    	if (isVaildPushType("push_update")) {
    		pushType.append("|push_update");
    	}
    	sBuffer.append(URLEncoder.encode(pushType.toString()));
    	sBuffer.append(Env.agent().getCommonInfo());
    	return sBuffer.toString();
    }
    
    private synchronized void putIMEI(String deviceId){
    	prefs.edit().putString("deviceId", deviceId).commit();
    	if (!wasStarted()) {
            killSelf();
        }
    }
    
    /**
     * Copies the three boolean extras into prefs only when they differ from what is stored. Any
     * change forces a fresh registration, because buildRegisterUrl reads push_night and, through
     * isVaildPushType, push_recommendation.
     */
    private synchronized void updatePrefs(Intent intent) {
    	SharedPreferences.Editor edits = prefs.edit();
    	changed = false;
    	updateBooleanPrefs(intent, prefs, edits, "push_recommendation");
    	updateBooleanPrefs(intent, prefs, edits, "push_night");
    	updateBooleanPrefs(intent, prefs, edits, "traditional_index");
    	
    	if (changed) {
    		Log.d(TAG, "changed");
    		// Removed in the same commit so that register below sees no recent registration.
    		edits.remove("last_registered_time");
    		edits.commit();
    		register();
    	} else {
	        if (!wasStarted()) {
	            killSelf();
	        }
    	}
    }

    /**
     * Pulls only inside the push window; outside it the service ends without contacting the
     * server.
     */
    private synchronized void pull() {
        if (!isVaildPushTime()) {
            if (!wasStarted()) {
                killSelf();
            }
            return;
        }
        new PullTask().execute();
    }

    /**
     * Each run re-arms its own alarm and then decides whether to pull. Without a network no alarm
     * is set, so checks stop until some action starts the service again.
     */
    private synchronized void checkTime() {
        NetworkStatus currentNs = getNetworkStatus();
        if (currentNs == NetworkStatus.NONE) {
            Log.d(TAG, "check:no network");
            if (!wasStarted()) {
                killSelf();
            }
            return;
        } else {
        	Intent i = new Intent();
        	i.setClass(this, PushService.class);
        	i.setAction(ACTION_CHECK_TIME);
        	// The same intent and request code are used each time, so the alarm set below replaces
        	// any earlier pending check instead of adding another.
        	PendingIntent pi = PendingIntent.getService(this, 0, i, 0);

	        // Outside the window, the next check is scheduled at beginTime plus a random 0 to 3599
	        // second offset. With 8 and 22, at 23:10 the date moves to tomorrow and the alarm
	        // lands roughly between 8:00 and 9:00; at 6:10 it lands today in the same hour.
	        if (!isVaildPushTime()) {
	            Log.d(TAG, "check:invaild time");
	            Calendar calendar = Calendar.getInstance();
	            if (calendar.get(Calendar.HOUR_OF_DAY) >= endTime) {
	                calendar.add(Calendar.DAY_OF_YEAR, 1);
	            }
	            calendar.set(Calendar.HOUR_OF_DAY, beginTime);
	            calendar.set(Calendar.MINUTE, 0);
	            int rand = (int)(3600 * Math.random());
	            calendar.add(Calendar.SECOND, rand);

        		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        		alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        		Log.d(TAG, " next check time:" + new Date(calendar.getTimeInMillis()));
	            if (!wasStarted()) {
	                killSelf();
	            }
	            return;
	        } else {

	            long now = System.currentTimeMillis();

        		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        		// During the window, the next check follows the current network's interval.
        		alarmMgr.set(AlarmManager.RTC_WAKEUP, now + NetworkStatus.getInterval(currentNs), pi);
        		Log.d(TAG, " next check time:" + new Date(now + NetworkStatus.getInterval(currentNs)));
	        	
	            // The sandglass is a countdown in 2G milliseconds, drained by elapsed time times
	            // the ratio of the network seen at the previous check. For example, a stored value
	            // of 3,600,000 with 1,800,000 ms elapsed on WIFI at ratio 4 gives 3,600,000 −
	            // 7,200,000 < 0, so a pull fires and the countdown refills to interval2g.
	            NetworkStatus lastNs = NetworkStatus.fromInt(prefs.getInt("lastNetworkStatus", NetworkStatus._2G.toInt()));
	            // These defaults make the first check see zero elapsed time against a zero
	            // countdown, so it pulls at once.
	            long lastCheckTime = prefs.getLong("lastCheckTime", now);
	            long sandglass = (long)(prefs.getLong("sandglass", 0) - (now - lastCheckTime) * NetworkStatus.getRatio(lastNs));

	            Log.d(TAG, "count down:" + sandglass);

	            boolean needPull = false;
	            if (sandglass <= 0) {
	                needPull = true;
	                sandglass = interval2g;
	            }
	            // Persisted before pulling, so the next check measures elapsed time from this one.
	            SharedPreferences.Editor edits = prefs.edit();
	            edits.putInt("lastNetworkStatus", currentNs.toInt());
	            edits.putLong("lastCheckTime", now);
	            edits.putLong("sandglass", sandglass);
	            edits.commit();

	            if (needPull) {
	                pull();
	            } else if (!wasStarted()) {
	                killSelf();
	            }
	        }
        }
    }

    /**
     * Returns false, so every call site that checks it goes on to killSelf.
     */
    private boolean wasStarted() {
    	return false;
    }

    /**
     * Stops the service and then kills the whole process it runs in, which ends any other
     * component sharing that process.
     */
    private void killSelf() {
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * GPRS and EDGE count as 2G and any other known mobile subtype as 3G. An unknown subtype, or a
     * type that is neither mobile nor WiFi, gives UNKNOWN, which checkTime treats as connected and
     * getInterval maps to the 2G interval.
     */
    private NetworkStatus getNetworkStatus() {
        NetworkStatus ns;
        NetworkInfo info = mConnMan.getActiveNetworkInfo();
        if (info == null) {
            ns = NetworkStatus.NONE;
        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            ns = NetworkStatus.UNKNOWN;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            ns = NetworkStatus._2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            ns = NetworkStatus._2G;
                            break;
                        default:
                            ns = NetworkStatus._3G;
                            break;
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    ns = NetworkStatus.WIFI;
                    break;
                default:
                    ns = NetworkStatus.UNKNOWN;
            }
        }
        return ns;
    }

    /**
     * Only a 2xx response records last_registered_time; errors and other statuses leave it
     * unchanged, so the next register call retries. The client's connection manager is shut down
     * in every case.
     */
    class RegisterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... urls) {
            HttpGet request = new HttpGet(buildRegisterUrl());
            Log.d(TAG, request.getURI().toString());
            HttpClient client = new DefaultHttpClient();
            try {
                apnSetting.setApn(client);
                HttpResponse response = client.execute(request);
                int status = response.getStatusLine().getStatusCode();
                if (200 <= status && status < 300) {
                    prefs.edit().putLong("last_registered_time", System.currentTimeMillis()).commit();
                }
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (!wasStarted()) {
                killSelf();
            }
        }
    	
    }
    
    /**
     * Sends the stored pushRevision as the history parameter and returns the parsed body, or null
     * on any network, I/O or JSON error.
     */
    class PullTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... urls) {
        	long pushRevision = prefs.getLong("pushRevision", 0);
        	HttpGet request = new HttpGet(PUSH_URL + pushRevision + Env.agent().getCommonInfo() + "&app=" + APP_ID);
            JSONObject jObject = null;
            HttpClient client = new DefaultHttpClient();
            try {
                apnSetting.setApn(client);
                HttpResponse response = client.execute(request);
                JSONObject json = null;
                String strResult = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "push Rs: " + strResult);
                json = new JSONObject(strResult);
                jObject = json;
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            return jObject;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                showPushMsg(json);
            }
            register();
        }
    	
    }

    @SuppressLint("NewApi")
    public void showPushMsg(JSONObject json) {
        SharedPreferences.Editor edits = prefs.edit();
        // Missing or small intervals are raised to MIN_INTERVAL: "2g":3600000 stays, while
        // "2g":60000 or a missing key gives 300000.
        interval2g = json.optLong("2g") > MIN_INTERVAL ? json.optLong("2g") : MIN_INTERVAL;
        interval3g = json.optLong("3g") > MIN_INTERVAL ? json.optLong("3g") : MIN_INTERVAL;
        intervalWifi = json.optLong("wifi") > MIN_INTERVAL ? json.optLong("wifi") : MIN_INTERVAL;
        try {
        	// begin and end are optional; if either is missing or not an int, the exception is
        	// swallowed and the stored hours are not updated.
        	beginTime = json.getInt("begin");
        	endTime = json.getInt("end");
        	edits.putInt("beginTime", beginTime).putInt("endTime", endTime);
        } catch (Exception e) {
        	
        }
        edits.putLong("interval2g", interval2g).putLong("interval3g", interval3g).putLong("intervalWifi", intervalWifi).commit();
        if (!isVaildPushTime()) {
            return;
        }
        long pushRevision = json.optLong("version");
        // An unchanged version means this batch was already handled.
        if (prefs.getLong("pushRevision", 0) == pushRevision) {
        	return;
        }
        prefs.edit().putLong("pushRevision", pushRevision).commit();
        JSONArray msgs = json.optJSONArray("message");
        if (msgs == null || msgs.length() == 0) return;
        
        String urlHead = "yddict://web?url=";
        for (int i = 0; i < msgs.length(); i++) {
            JSONObject msg = msgs.optJSONObject(i);
            if (msg == null) continue;
            long time = msg.optLong("time");
            String type = msg.optString("type");
            String url = msg.optString("url");
            String abtest = msg.optString("abtest");
            String infoId = msg.optString("infoId");
            // Each type remembers the time of its last message, and a repeated time is skipped.
            // The time is recorded before the type check, so a message of a disabled type is
            // marked as seen and is not shown if that type is enabled later.
            if (type == null || prefs.getLong(type + "_time", 0) == time) continue;
            prefs.edit().putLong(type + "_time", time).commit();
            if (!isVaildPushType(type)) {
            	continue;
            }
            String content = msg.optString("alert");
            String contentTitle = msg.optString("alert_title");
            // Both the alert_title and alert-title spellings are accepted, with the first taking
            // precedence.
            if (TextUtils.isEmpty(contentTitle)) {
            	contentTitle = msg.optString("alert-title");
            }
            Intent pIntent = null;
        	String title = "";
        	// push_update opens PushActivity with the url when one is given. push_upversion opens
        	// a VIEW intent on the yddict web scheme wrapping the encoded url. Other types, and
        	// cases without a url, open NullActivity.
        	if ("push_update".equals(type)) {
        		if (!TextUtils.isEmpty(url)) {
    	        	pIntent = new Intent(this, PushActivity.class);
    	        	pIntent.putExtra("push_type", type);
    	        	pIntent.putExtra("url", url);
    	        	title = getString(R.string.youdao_bigbang);
        		} else {
        			pIntent = new Intent(this, NullActivity.class);
        			title = getString(R.string.youdao_bigbang);
        		}
        	} else if ("push_upversion".equals(type)) {
        		if (TextUtils.isEmpty(url)) {
        			pIntent = new Intent(this, NullActivity.class);
        		} else {
	            	pIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlHead + URLEncoder.encode(url)));
	            	pIntent.putExtra("push_type", "push_update");
        		}
        		title = getString(R.string.push_update);
        	} else {
        		pIntent = new Intent(this, NullActivity.class);
        		pIntent.putExtra("push_type", "push_other");
        		title = getString(R.string.youdao_bigbang);
        	}
        	if (!TextUtils.isEmpty(abtest)) {
        		pIntent.putExtra("abtest", abtest);
        	}
        	if (!TextUtils.isEmpty(infoId)) {
        		pIntent.putExtra("infoId", infoId);
        	}
            // The message time, truncated to its low 32 bits, serves as both the PendingIntent
            // request code and the notification id. A message with the same time therefore
            // replaces the earlier notification and its intent extras.
            int pushMsgNo = (int)time;
        	
        	TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        	stackBuilder.addNextIntent(pIntent);
        	PendingIntent contentIntent = stackBuilder.getPendingIntent(pushMsgNo, PendingIntent.FLAG_UPDATE_CURRENT);
        	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        	mBuilder.setContentIntent(contentIntent);
        	mBuilder.setContentTitle(TextUtils.isEmpty(contentTitle)? title:contentTitle)
        		.setContentText(content).setDefaults(Notification.DEFAULT_LIGHTS).setAutoCancel(true)
        		.setSmallIcon(R.drawable.ic_launcher)
        		.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        	// mNotifMan is set in onCreate; this fallback covers a call made while it is still
        	// null.
        	if (mNotifMan == null) {
        		mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        	}
        	mNotifMan.notify(pushMsgNo, mBuilder.build());
        }
    }
    
    /**
     * The window is half-open: with 8 and 22, 8:00 through 21:59 pass and 22:00 does not.
     * push_night turns the check off.
     */
    private boolean isVaildPushTime() {
    	boolean pushNight = prefs.getBoolean("push_night", false);
        if (!pushNight) {
            Calendar calendar = Calendar.getInstance();
            int now = calendar.get(Calendar.HOUR_OF_DAY);
            return now >= beginTime && now < endTime;
        } else {
        	return true;
        }
    }
    
    /**
     * push_update is gated by push_recommendation and push_news by push_article, both on by
     * default; every other type, including push_upversion, is allowed.
     */
    private boolean isVaildPushType(String type) {
    	if ("push_update".equals(type)) {
    		Logger.d(this, "isVaildPushType " + type + "  " + prefs.getBoolean("push_recommendation", true));
    		return prefs.getBoolean("push_recommendation", true);
    	} else if ("push_news".equals(type)) {
    		return prefs.getBoolean("push_article", true);
    	}
        return true;
    }
    
    /**
     * Stages configName only when the intent carries it and the key is either absent from prefs or
     * holds a different value. For example, a stored push_night=false with an extra of true is
     * staged and sets changed, while an equal value is ignored. Read errors are swallowed and
     * count as no change. Returns whether a change was staged.
     */
    private boolean updateBooleanPrefs(Intent intent, SharedPreferences prefs, SharedPreferences.Editor edit, String configName){
    	if (intent.hasExtra(configName)) {
    		try {
	    		boolean value = intent.getExtras().getBoolean(configName);
	    		boolean bValue = false;
	    		if (prefs.contains(configName) && prefs.getBoolean(configName, false) == value) {
	    			bValue = true;
	    		}
	    		if (!bValue) {
	    			edit.putBoolean(configName, value);
	    			changed = true;
	    			return true;
	    		}
    		} catch (Exception e){
    			;
    		}
    	}
    	return false;
    }
    
	/**
	 * Strips a parenthesized suffix, so "2.1.0 (beta)" gives "2.1.0".
	 */
	public String getApplicationVersion() {
		String descrip = getVersionName();
		int index = descrip.indexOf('(');
		if (index != -1) {
			descrip = descrip.substring(0, index);
		}
		return descrip.trim();
	}
	
	public String getVersionName() {
		// Returned when the package lookup fails.
		String versionName = "1.0.0";
		try {
			PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			;
		}
		return versionName;
	}

    class CheckUpdateTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... urls) {
			if (getNetworkStatus() == NetworkStatus.WIFI) {
				
			}
			return null;
		}
    }
}
