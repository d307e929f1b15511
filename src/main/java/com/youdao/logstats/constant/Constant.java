/*
 * Shared limits for log storage and upload: batch sizes, intervals, timeout and retry count. 2 *
 * 60 * 1000 is 120000 and 1 * 60 * 1000 is 60000, in whatever unit the callers use.
 */
package com.youdao.logstats.constant;

public class Constant {
    public final static String DB_NAME = "com_youdao_logstats.db";
    public final static int FAILED_LOG_NUM = 5;
    public final static int FAILED_LOG_UPLOAD_INTERVAL = 2 * 60 * 1000;

    public final static int LOG_UPLOAD_INTERVAL = 1 * 60 * 1000;
    public final static int LOG_UPLOAD_MIN_NUM = 30;
    public final static int LOG_UPLOAD_TIMEOUT = 10000;

    public final static int FAILED_LOG_RETRY_TIMES = 10;
 
    public final static String DEFAULT_SERVER_KEY = "default_server";
}
