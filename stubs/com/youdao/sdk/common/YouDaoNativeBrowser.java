/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * An app's details page opens in the system browser. */
package com.youdao.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.youdao.sdk.nativeads.NativeResponse;

public class YouDaoNativeBrowser {

    public static void open(Context context, String url, NativeResponse response) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
