/*
 * Keeps log batches that failed to upload in the failedLog table and hands them back for retry.
 * addFailedLog writes one row and stores the Server as YJson text. getFailedLogs selects the rows
 * still due, returns them and deletes them in the same transaction, so each row comes out once and
 * is back in the table only if addRetryLogs writes it again. Every call goes through the helper
 * from DBBaseManager, so the inserts made during addRetryLogs join its open transaction.
 */
package com.youdao.logstats.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.youdao.logstats.manager.YDLogManager;
import com.youdao.logstats.model.FailedLog;
import com.youdao.logstats.model.Server;
import com.youdao.logstats.util.DateUtil;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DBFailedLogManager extends DBBaseManager {

    public DBFailedLogManager(Context context) {
        super(context);
    }

    /**
     * Returns -1 for a null log and 0 when an exception is caught; otherwise it returns the result
     * of insert, which is the new row id or -1 on failure.
     */
    public long addFailedLog(FailedLog log) {
        long id = 0;
        if (log == null) {
            return -1;
        }
        try {
            SQLiteDatabase db = getInstance().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DBContract.FailedLogEntry.LOG_CONTENT,log.getLogContent());
            values.put(DBContract.FailedLogEntry.LOG_SERVER,YJson.getString(log.getLogServer(), Server.class));
            values.put(DBContract.FailedLogEntry.LOG_TIME,log.getLogTime());
            values.put(DBContract.FailedLogEntry.LOG_RETRY_TIMES,log.getLogRetryTimes());
            values.put(DBContract.FailedLogEntry.LOG_RETRY_DATE,log.getLogRetryDate());
            values.put(DBContract.FailedLogEntry.LOG_COUNT,log.getLogCount());
            id = db.insert(DBContract.FailedLogEntry.TABLE_NAME,null,values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * addFailedLog catches its own errors, so a row that fails to insert is skipped while the
     * batch still commits and returns true; false comes only when something outside those calls
     * throws.
     */
    public boolean addRetryLogs(List<FailedLog> logs) {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            for (FailedLog log : logs) {
                addFailedLog(log);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return false;
    }

    public List<FailedLog> getFailedLogs(int num) {
        // Ids start at 1 under AUTOINCREMENT, so a lower bound of 0 takes the first num due rows.
        return getFailedLogs(0, num);
    }

    public List<FailedLog> getFailedLogs(int id, int num) {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        List<FailedLog> failedLogList = new ArrayList<FailedLog>();
        try {
            db.beginTransaction();
            // Picks rows after id whose retry date is below today's as text, or equal to it with
            // fewer retries than the configured limit. With a limit of 10, a row dated today with
            // 10 retries stays, while a row with an older date is taken whatever its count.
            String querySQL = "select * from " +
                    DBContract.FailedLogEntry.TABLE_NAME +
                    " where "+DBContract.FailedLogEntry._ID + " > %d and (" +
                    DBContract.FailedLogEntry.LOG_RETRY_DATE +
                    " < '%s' or (" +
                    DBContract.FailedLogEntry.LOG_RETRY_DATE +
                    " = '%s' and " +
                    DBContract.FailedLogEntry.LOG_RETRY_TIMES +
                    " < %d )) limit %d ";

            querySQL = String.format(Locale.US,querySQL,id,DateUtil.currentDate(),DateUtil.currentDate(),YDLogManager.getLogConfig().getRetryTimes(),num);
            StringBuilder sb = null;
            Cursor cursor = db.rawQuery(querySQL, null);
            try {
                if (cursor.getCount()>0){
                    sb = new StringBuilder("(");
                    while (cursor.moveToNext()) {
                        // Collects the ids into a list such as (3,5,9); isLast keeps a trailing
                        // comma out.
                        int _id = cursor.getInt(cursor.getColumnIndex(DBContract.FailedLogEntry._ID));
                        sb.append(_id);
                        if (!cursor.isLast()){
                            sb.append(",");
                        }
                        FailedLog failedLog = new FailedLog();
                        failedLog.setId(_id);
                        failedLog.setLogContent(cursor.getString(cursor.getColumnIndex(DBContract.FailedLogEntry.LOG_CONTENT)));
                        failedLog.setLogRetryDate(cursor.getString(cursor.getColumnIndex(DBContract.FailedLogEntry.LOG_RETRY_DATE)));
                        failedLog.setLogRetryTimes(cursor.getInt(cursor.getColumnIndex(DBContract.FailedLogEntry.LOG_RETRY_TIMES)                            ));
                        failedLog.setLogServer(YJson.getObj(cursor.getString(cursor.getColumnIndex(DBContract.FailedLogEntry.LOG_SERVER)), Server.class));
                        failedLog.setLogTime(cursor.getString(cursor.getColumnIndex(DBContract.FailedLogEntry.LOG_TIME)));
                        failedLog.setLogCount(cursor.getInt(cursor.getColumnIndex(DBContract.FailedLogEntry.LOG_COUNT)));

                        failedLogList.add(failedLog);
                    }
                    sb.append(")");
                }
            }finally {
                cursor.close();
            }

            // sb stays null when nothing matched, so no delete runs; any exception before
            // setTransactionSuccessful rolls the delete back and propagates after endTransaction.
            if (sb != null){
                db.execSQL("delete from " +
                        DBContract.FailedLogEntry.TABLE_NAME +
                        " where "+DBContract.FailedLogEntry._ID + " in "+sb);
            }

            db.setTransactionSuccessful();
            return failedLogList;
        }finally {
            db.endTransaction();
        }
    }
}
