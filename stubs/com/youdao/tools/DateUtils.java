/* Replacement for the maker's tools module, which no registry serves. */
package com.youdao.tools;

public class DateUtils {

    /**
     * Milliseconds since the epoch.
     */
    public static long getNowTimestamp() {
        return System.currentTimeMillis();
    }
}
