/*
 * Queues statistics events in a private SQLite store and uploads them in batches. The public calls
 * only check the closed flag and the row limit. They then post messages to a Handler bound to
 * Daemon.looper(), so inserts and uploads run one at a time on that looper. Each upload first
 * sends user info through UserCenter. It then joins every row up to the current max id into a JSON
 * array, POSTs it with device fields from Env.agent(), and deletes those rows only on a 2xx reply.
 * The date of the last successful upload, kept in shared preferences, limits event-driven uploads
 * below the batch size to about one per day.
 */
package com.youdao.bigbang.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.BigBangApplication;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.util.Daemon;
import com.youdao.bigbang.util.HttpClientUtils;
import com.youdao.bigbang.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class StatisticsManager {
	public static final String USER_EVENT_DB = "bigbang_statistics";
	/** 50条询问一次是否需要上传 */
	static final int COUNT = 50;
	/** 500条后不再记录 */
	static final int MAX = 500;
	static final int UPLOAD_INTERVAL = 15 * 1000;

	/**
	 * The format holds only the day, so dates stored during one calendar day in the default time
	 * zone compare equal.
	 */
	static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	static final int CHECK_AND_UPLOAD = 1;
	static final int FORCE_UPLOAD = 2;
	static final int ADD_ITEM = 3;
	
	final Handler handler = new StatisticsHandler();
	SharedPreferences prefs;
	StatisticsDB sdb;
	
	private String name;
	private HttpClientUtils.HttpApnSetting apnSetting;	//网络设置

	/**
	 * With a null context nothing is set up, leaving sdb, prefs and apnSetting null. If the
	 * database cannot be opened, sdb stays null and the handler drops every push.
	 */
	StatisticsManager(Context context, String name) {
		if (context != null) {
			this.name = name;
			SQLiteDatabase db = null;
			try {
				db = context.getApplicationContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
			} catch (SQLiteException e) {
			}
			if (db != null) {
				sdb = new StatisticsDB(db);
			}
			apnSetting = new HttpClientUtils.HttpApnSetting(BigBangApplication.getInstance().getApplicationContext()); //初始化网络设置
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	private void doUpload() {
		Logger.d(this, "上传用户得分信息");
		UserCenter.getInstance().uploadUserInfo2Server(Env.context());
		Logger.d(this, "上传用户信息完成 closed: " + closed);
		
		// User info has already been sent by this point, even when no events are queued or the
		// manager is closed.
		if (closed || sdb == null || sdb.count() == 0) {
			return;
		}
		// The max id is taken before reading, so rows inserted during the upload are neither sent
		// nor deleted.
		long maxId = sdb.maxId();
		StringBuffer sBuffer = new StringBuffer();
		Cursor c = sdb.queryBeforeId(maxId);
		int count = 0;
		try {
			// Rows hold JSON text, so commas between brackets form one array; rows {"a":1} and
			// {"b":2} give [{"a":1},{"b":2}].
			sBuffer.append('[');
			if (!c.moveToFirst()) {
				return;
			}
			sBuffer.append(c.getString(0));
			++count;
			while (c.moveToNext()) {
				sBuffer.append(',');
				sBuffer.append(c.getString(0));
				++count;
			}
			sBuffer.append(']');
		} catch (Exception e) {
			return;
		} finally {
			c.close();
		}
		boolean result = doUpload(sBuffer.toString(), count);
		if (result) {
			sdb.deleteBeforeId(maxId);
			String curDate = getCurrentData();
			String lastDate = prefs.getString("lastUploadDate", null);
			// The date is written only after a successful upload and only when it changes; the
			// ADD_ITEM check compares against this value.
			if (curDate.equals(lastDate) == false) {
				prefs.edit().putString("lastUploadDate", curDate).commit();
				return;
			}
		}
	}
	
	private String getCurrentData(){
		return DATETIME_FORMAT.format(new Date());
	}
	
	/**
	 * Returns true only for a 2xx status: 204/100 == 2 passes, while 302/100 == 3 fails. Any
	 * exception yields false. Each call creates its own client and shuts down its connection
	 * manager.
	 */
	private boolean doUpload(String data, int count) {
		if (data == null || data.length() <= 0) {
			return false;
		}
		boolean result = false;
		Logger.d(this, "doUpload data: " + data);
		HttpClient client = new DefaultHttpClient();
		try{
			HttpPost post = new HttpPost("http://log.service.example/log");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// The category field is sent only for the store named USER_EVENT_DB.
			if("bigbang_statistics".equals(name)){
				params.add(new BasicNameValuePair("category", "android"));
			}
			
			params.add(new BasicNameValuePair("batchLog", data));
			params.add(new BasicNameValuePair("method", "batchLog"));
			params.add(new BasicNameValuePair("imei", Env.agent().imei()));
			params.add(new BasicNameValuePair("screen", Env.agent().screen()));
			params.add(new BasicNameValuePair("model", Env.agent().model()));
			params.add(new BasicNameValuePair("mid", Env.agent().mid()));
			params.add(new BasicNameValuePair("version", Env.agent().version()));
			params.add(new BasicNameValuePair("vendor", Env.agent().vendor()));
			params.add(new BasicNameValuePair("keyfrom", Env.agent().keyFrom()));
			params.add(new BasicNameValuePair("count", Integer.toString(count)));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			
			// Applies the network settings prepared in the constructor to this client before
			// executing.
			apnSetting.setApn(client);			
		    HttpResponse response = client.execute(post);
			result = (response.getStatusLine().getStatusCode() / 100 == 2);
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	private boolean closed;

	public boolean isClosed() {
		return this.closed;
	}

	/**
	 * Closing is permanent. Messages already queued still run, but their inserts fail because the
	 * store has dropped its database.
	 */
	public void close() {
		if (this.closed) {
			return;
		} else {
			if (sdb != null) {
				sdb.close();
			}
			this.closed = true;
		}
	}

	/**
	 * Drops the event when the manager is closed or MAX (500) rows are already stored. Otherwise
	 * it returns whether the message was queued, not whether it was saved, because the insert
	 * happens later on the handler's looper.
	 */
	public boolean push(String data) {
		if (this.closed) {
			return false;
		}
		int count = 0;
		if (sdb != null) {
			count = sdb.count();
		}
		if (count >= MAX) {
			return false;
		}
		Logger.d(this, "ADD_ITEM: " + data);
		Message msg = handler.obtainMessage(ADD_ITEM, data);
		return handler.sendMessage(msg);
	}

	public void force() {
		if (this.closed) {
			return;
		}
		handler.sendEmptyMessage(FORCE_UPLOAD);
	}

	public void clear() {
		if (sdb != null) {
			sdb.deleteAll();
		}
	}

	public void checkAndUpload() {
		if (this.closed) {
			return;
		}
		handler.sendEmptyMessage(CHECK_AND_UPLOAD);
	}

	class StatisticsHandler extends Handler {
		public StatisticsHandler() {
			super(Daemon.looper());
		}

		@Override
		public void handleMessage(Message msg) {
			// A check uploads only once at least COUNT (50) rows are queued, while FORCE_UPLOAD
			// uploads whatever is there.
			if (msg.what == CHECK_AND_UPLOAD) {
				if (sdb != null && sdb.count() >= COUNT) {
					doUpload();
				}
			} else if (msg.what == FORCE_UPLOAD) {
				doUpload();
			} else if (msg.what == ADD_ITEM) {
				String data = (String) msg.obj;
				if (sdb == null) {
					return;
				}
				int sdbCount = sdb.count();
				// The limit is checked again here because earlier ADD_ITEM messages may have
				// filled the store after push() checked it.
				if (sdbCount >= MAX) {
					return;
				}
				long pushResult = sdb.push(data);
				if (pushResult <= 0) {
					return;
				}
				
				/// 每天只上传一次用户数据，如果sdb没满COUNT条且今天已经上传用户数据了，就退出
				String curDate = getCurrentData();
				String lastDate = prefs.getString("lastUploadDate", null);
				// sdbCount is the count before this insert. With 10 rows queued and an upload
				// already done today, the row is only stored. On the first event of a new day, or
				// once 50 rows were already queued, an upload runs.
				if (sdbCount < COUNT && curDate.equals(lastDate)) {
					return;
				}
				
				/// 统计信息上传
				doUpload();
			}
		}
	}
}
