/*
 * Wraps a SQLite table of queued statistics rows, each holding a millisecond timestamp and a raw
 * text payload. The constructor creates the table and caches the row count and the largest row id.
 * push keeps both up to date and the delete methods lower the count, so count() and maxId() answer
 * without a query. A reader takes maxId(), reads rows up to it with queryBeforeId and deletes the
 * same range, so rows added in between survive.
 */
package com.youdao.bigbang.statistics;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * 数据库增删改查操作
 */
public class StatisticsDB {
	private static final String FD_TIME = "time";
	private static final String FD_DATA = "raw";
	private static final String TABLE_NAME = "statistics";

	private DatabaseUtils.InsertHelper insertHelper;

	/**
	 * Column indexes are resolved once by the InsertHelper in the constructor and reused for every
	 * bind.
	 */
	private int iTime;
	private int iData;

	protected SQLiteDatabase db;

	/**
	 * Cached row count, read from other threads without locking the database.
	 */
	protected final AtomicInteger count = new AtomicInteger();
	protected volatile long maxId = 0;

	public synchronized void close() {
		if (db != null) {
			db = null;
			if (insertHelper != null) {
				insertHelper.close();
			}
			insertHelper = null;
		}
	}

	public int count() {
		return this.count.get();
	}
	public long maxId(){
		return this.maxId;
	}
	/**
	 * Returns the new row id, or -1 when the store is closed, when setup left no helper, or when
	 * the insert fails. If the new id is not above the cached maxId, the maximum is re-read from
	 * the table, so maxId keeps tracking the table's largest id.
	 */
	public synchronized long push(String data, long time) {
		if (db == null || insertHelper == null) {
			return -1;
		}
		synchronized (this.insertHelper) {
			insertHelper.prepareForInsert();
			insertHelper.bind(iTime, time);
			insertHelper.bind(iData, data);
			long i = insertHelper.execute();
			if(i < 0){
				return -1;
			}
			count.incrementAndGet();
			if (i > maxId) {
				maxId = i;
			} else {
				Cursor c = db.rawQuery("SELECT MAX(_ROWID_) FROM " + TABLE_NAME, null);
				try {
					if (c.moveToFirst()) {
						maxId = c.getLong(0);
					}
				} finally {
					c.close();
				}
			}
			return i;
		}
	}
	public long push(String data) {
		return this.push(data, System.currentTimeMillis());
	}
	
	private final String[] queryColumns = new String[] { FD_DATA };
	/**
	 * Returns null once the store is closed, so callers must check the cursor.
	 */
	public Cursor queryBeforeId(long maxRowId) {
		Cursor c = null;
		if (db != null) {
			c = db.query(TABLE_NAME, queryColumns, "_ROWID_<=" + maxRowId, null, null, null, null);
		}
		return c;
	}

	public boolean deleteBeforeId(long maxRowId) {
		if (db != null) {
			int c = 0;
			try {
				c = db.delete(TABLE_NAME, "_ROWID_<=" + maxRowId, null);
			} catch (Exception e) {
			}
			// If the delete throws, c stays 0 and the cached count is left unchanged.
			this.count.addAndGet(-c);
			return c > 0;
		}
		return false;
	}

	public boolean deleteAll() {
		if (db != null) {
			int c = 0;
			try {
				c = db.delete(TABLE_NAME, null, null);
			} catch (Exception e) {
			}
			this.count.set(0);
			return c > 0;
		}
		return false;
	}

	/**
	 * Any failure here is swallowed. That leaves insertHelper null, so push later returns -1,
	 * while count and maxId keep whatever was read before the failure.
	 */
	StatisticsDB(SQLiteDatabase db){
		this.db = db;
		
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" 
					+ FD_TIME + " INT8, " + FD_DATA + " TEXT);");
			Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
			try {
				if (c.moveToFirst()) {
					this.count.set(c.getInt(0));
				}
			} finally {
				c.close();
			}
			c = db.rawQuery("SELECT MAX(_ROWID_) FROM " + TABLE_NAME, null);
			try {
				if (c.moveToFirst()) {
					this.maxId = c.getLong(0);
				}
			} finally {
				c.close();
			}

			insertHelper = new DatabaseUtils.InsertHelper(db, TABLE_NAME);
			iTime = insertHelper.getColumnIndex(FD_TIME);
			iData = insertHelper.getColumnIndex(FD_DATA);
		} catch (Exception e) { }
	
	}
}
