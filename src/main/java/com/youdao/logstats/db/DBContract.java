/*
 * Names the two tables and their columns, which DatabaseHelper and the managers share; each entry
 * inherits _ID from BaseColumns as its row key.
 */
package com.youdao.logstats.db;

import android.provider.BaseColumns;

public final class DBContract {

    /**
     * Passed to SQLiteOpenHelper; raising it runs onUpgrade, which drops both tables and creates
     * them again.
     */
    public static final int DB_VERSION = 1;

    /* Inner class that defines the table contents */
    public static class LogEntry implements BaseColumns {
        public static final String TABLE_NAME = "log";
        public static final String LOG_CONTENT = "logContent";
        public static final String LOG_SERVER = "logServer";
    }
    
    public static class FailedLogEntry implements BaseColumns {
        public static final String TABLE_NAME = "failedLog";
        public static final String LOG_CONTENT = "logContent";
        public static final String LOG_SERVER = "logServer";
        public static final String LOG_TIME = "logTime";
        public static final String LOG_RETRY_TIMES = "logRetryTimes";
        public static final String LOG_RETRY_DATE = "logRetryDate";
        public static final String LOG_COUNT = "logCount";
    }
    
}
