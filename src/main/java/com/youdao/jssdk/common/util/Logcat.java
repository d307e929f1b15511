/*
 * Pass-through to android.util.Log for debug and error messages, with an optional throwable whose
 * stack trace is logged.
 */
package com.youdao.jssdk.common.util;

import android.util.Log;

/**
 * Log helper of the YDK SDK.
 */
public class Logcat {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
