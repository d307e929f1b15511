/*
 * Holds one process-wide Agent and Context; agent() and context() return null until init runs.
 */
package com.youdao.bigbang.env;

import android.content.Context;

public class Env {

    private static Agent AGENT;
    private static Context CONTEXT;

    public static void init(Context context) {
        CONTEXT = context;
        AGENT = new Agent(CONTEXT);
    }

    public static Agent agent() {
        return AGENT;
    }

    public static Context context() {
        return CONTEXT;
    }
}
