/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * Tracking URLs are logged, nothing is sent. */
package com.youdao.sdk.other;

import android.content.Context;
import android.util.Log;

public class TrackingRequest {

    public static void send(String url, Context context) {
        Log.d("YouDaoSdk", "tracking not sent: " + url);
    }
}
