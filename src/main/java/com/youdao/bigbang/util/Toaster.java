/*
 * Shows Android toast messages. Each overload takes either a string resource id or literal text,
 * and the toast lasts for the short or long duration.
 */
package com.youdao.bigbang.util;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    /**
     * The caller's context must be usable for showing a toast, because show() is called right
     * away.
     */
    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void toastLong(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }
}
