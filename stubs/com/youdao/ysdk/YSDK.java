/* Replacement for the maker's media SDK, which no registry serves: keeps the application context its
 * parts need. */
package com.youdao.ysdk;

import android.content.Context;

public class YSDK {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
