/* Stand-in for the maker's account module, which no registry serves: keeps the signed-in user and
 * cookies in a preference file. */
package com.youdao.ydaccount.login;

import android.content.Context;
import android.content.SharedPreferences;

public class YDUserManager {

    private static final String PREFS = "ydaccount_user";

    private static YDUserManager sInstance;

    private final SharedPreferences mPrefs;

    private YDUserManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized YDUserManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new YDUserManager(context);
        }
        return sInstance;
    }

    /**
     * Replaces the stored user. The cookie keys are those of the server's cookies.
     */
    public void update(String userName, String userId, String persistCookie, String sessionCookie,
            String loginCookie, String loginFrom, String imageUrl) {
        mPrefs.edit()
                .putString("username", userName)
                .putString("userid", userId)
                .putString("DICT-PC", persistCookie)
                .putString("DICT_SESS", sessionCookie)
                .putString("DICT_LOGIN", loginCookie)
                .putString("from", loginFrom)
                .putString("imageurl", imageUrl)
                .apply();
    }
}
