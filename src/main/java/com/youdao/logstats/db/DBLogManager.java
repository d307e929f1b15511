/*
 * Queues log lines in the log table and drains them in batches grouped by server. addLog appends
 * one row. getLogs reads up to num rows, maps each server string to its contents in read order,
 * then deletes every row up to the last id read, all in one transaction, so a row is returned
 * once.
 */
package com.youdao.logstats.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBLogManager extends DBBaseManager {

    public DBLogManager(Context context) {
        super(context);
    }

    /**
     * Always returns 0, whether or not the insert succeeded.
     */
    public long addLog(String logContent, String server) {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(DBContract.LogEntry.LOG_CONTENT, logContent);
            values.put(DBContract.LogEntry.LOG_SERVER, server);
            db.insert(DBContract.LogEntry.TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    public Map<String,List<String>> getAllLogs() {
        return getLogs(-1);
    }

    public Map<String, List<String>> getLogs(int num) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        SQLiteDatabase db = getInstance().getWritableDatabase();
        try {
            db.beginTransaction();
            String querySQL = "select * from " +
                    DBContract.LogEntry.TABLE_NAME +
                    " order by "+DBContract.LogEntry._ID +
                    " limit ? ";
            String[] args = new String[]{String.valueOf(num)};
            // -1 drops both the order and the limit and reads the whole table.
            if (num==-1){
                querySQL = "select * from "+DBContract.LogEntry.TABLE_NAME;
                args = new String[]{};
            }
            
            int lastId = 0;
            Cursor cursor = db.rawQuery(querySQL, args);
            try {
                while (cursor.moveToNext()) {
                    lastId = cursor.getInt(cursor.getColumnIndex(DBContract.LogEntry._ID));
                    String logServer = cursor.getString(cursor.getColumnIndex(DBContract.LogEntry.LOG_SERVER));
                    // A null server is a valid HashMap key, so rows without a server are grouped
                    // together.
                    if (!map.containsKey(logServer)) {
                        map.put(logServer, new ArrayList<String>());
                    }
                    map.get(logServer).add(cursor.getString(cursor.getColumnIndex(DBContract.LogEntry.LOG_CONTENT)));
                }
            } finally {
                cursor.close();
            }

            // With ids 1 to 5 and num 3, rows 1 to 3 are read and lastId 3 deletes them; an empty
            // table leaves lastId 0, which deletes nothing.
            db.delete(DBContract.LogEntry.TABLE_NAME, DBContract.LogEntry._ID + " <= ?", new String[]{String.valueOf(lastId)});

            db.setTransactionSuccessful();
            return map;
        } finally {
            db.endTransaction();
        }
    }
}
