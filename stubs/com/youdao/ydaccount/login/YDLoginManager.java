/* Stand-in for the maker's account module, which no registry serves: the sign-in requests are made
 * by com.youdao.ydaccount.internet; this holds their settings and listener type. */
package com.youdao.ydaccount.login;

import android.content.Context;

import com.youdao.ydaccount.internet.LoginException;

public class YDLoginManager {

    public interface NetworkListener<T> {
        void onSuccess(T result);

        void onError(LoginException error);
    }

    private static YDLoginManager sInstance;

    private final Params mParams = new Params();

    private YDLoginManager() {
    }

    public static synchronized YDLoginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new YDLoginManager();
        }
        return sInstance;
    }

    public Params getParams() {
        return mParams;
    }
}
