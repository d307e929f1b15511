/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here. */
package com.youdao.sdk.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionTypeProvider {

    public enum ConnectionType {
        UNKNOWN, WIFI, MOBILE
    }

    private final Context mContext;

    private ConnectionTypeProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ConnectionTypeProvider getInstance(Context context) {
        return new ConnectionTypeProvider(context);
    }

    public ConnectionType getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectionType.UNKNOWN;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectionType.WIFI : ConnectionType.MOBILE;
    }
}
