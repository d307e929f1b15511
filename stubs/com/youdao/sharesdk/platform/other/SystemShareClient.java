/* Stand-in for the maker's share SDK, which no registry serves. The system share is real: it sends an
 * ACTION_SEND Intent through the chooser. */
package com.youdao.sharesdk.platform.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.youdao.ydaccountshare.R;

public class SystemShareClient {

    private static final SystemShareClient sInstance = new SystemShareClient();

    public static SystemShareClient getInstance() {
        return sInstance;
    }

    public void sharePublic(Activity activity, String title, String description, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, description);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
    }
}
