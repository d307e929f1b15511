/*
 * Creates and upgrades the SQLite file holding the log and failedLog tables. It takes the file
 * name from YDLogManager's log config, so that config must be reachable when DBBaseManager first
 * builds the helper.
 */
package com.youdao.logstats.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youdao.logstats.manager.YDLogManager;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * AUTOINCREMENT keeps ids rising and stops deleted ids from being reused; the id range filter
     * in getFailedLogs and the id-bounded delete in getLogs depend on this.
     */
    private static final String CREATE_TABLE_LOG = "CREATE TABLE " +
            DBContract.LogEntry.TABLE_NAME + "(" +
            DBContract.LogEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            DBContract.LogEntry.LOG_CONTENT + " TEXT, " +
            DBContract.LogEntry.LOG_SERVER + " TEXT )";

    private static final String CREATE_TABLE_LOG_RETRY = "CREATE TABLE " +
            DBContract.FailedLogEntry.TABLE_NAME + "(" +
            DBContract.FailedLogEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            DBContract.FailedLogEntry.LOG_CONTENT + " TEXT, " +
            DBContract.FailedLogEntry.LOG_COUNT + " INTEGER, " +
            DBContract.FailedLogEntry.LOG_SERVER + " TEXT, " +
            DBContract.FailedLogEntry.LOG_TIME + " TEXT, " +
            DBContract.FailedLogEntry.LOG_RETRY_TIMES + " INTEGER, " +
            DBContract.FailedLogEntry.LOG_RETRY_DATE + " TEXT" +
            " )" ;

    private static final String UPDATE_TABLE_LOG = "DROP TABLE IF EXISTS " + DBContract.LogEntry.TABLE_NAME;
    private static final String UPDATE_TABLE_LOG_RETRY = "DROP TABLE IF EXISTS " + DBContract.FailedLogEntry.TABLE_NAME;

    public DatabaseHelper(Context context) {
        // DB_VERSION decides when onUpgrade runs.
        super(context, YDLogManager.getLogConfig().getLogDBName(), null, DBContract.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_LOG);
        db.execSQL(CREATE_TABLE_LOG_RETRY);
    }

    /**
     * An upgrade drops both tables, with any queued or failed logs in them, and recreates them
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(UPDATE_TABLE_LOG);
        db.execSQL(UPDATE_TABLE_LOG_RETRY);
        onCreate(db);
    }
}
