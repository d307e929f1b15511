/* Stand-in for the NetEase push SDK, which no registry serves: it keeps the settings it is given and
 * registers nothing remote, so no push ever arrives. */
package com.netease.pushservice.core;

import android.content.Context;
import android.util.Log;

public class ServiceManager {

    private static final String TAG = "ServiceManager";

    private static ServiceManager sInstance;

    private String mHost;
    private int mPort;

    private ServiceManager() {
    }

    public static synchronized ServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceManager();
        }
        return sInstance;
    }

    public void init(String host, int port, Context context) {
        mHost = host;
        mPort = port;
    }

    public void startService(Context context) {
        Log.d(TAG, "startService (" + mHost + ":" + mPort + "): nothing is registered");
    }

    public void removeEventHandler(Context context) {
        Log.d(TAG, "removeEventHandler");
    }
}
