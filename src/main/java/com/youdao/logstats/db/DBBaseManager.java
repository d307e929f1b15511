/*
 * Gives every database manager one shared DatabaseHelper, built lazily from the application
 * context saved by the latest constructor call. A manager must be constructed before getInstance
 * is called, and close drops the helper so that the next call reopens it.
 */
package com.youdao.logstats.db;

import android.content.Context;

public abstract class DBBaseManager {

    private static Context mContext;
    private static DatabaseHelper sHelper;

    public DBBaseManager(Context context) {
        mContext = context.getApplicationContext();
    }

    protected synchronized static DatabaseHelper getInstance() {
        if (sHelper == null) {
            sHelper = new DatabaseHelper(mContext);
        }
        return sHelper;
    }

    public synchronized static void close() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
    }
}
