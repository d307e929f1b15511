/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * Images are shown through Universal Image Loader, which the app sets up. */
package com.youdao.sdk.other;

import android.widget.ImageView;

public class ImageLoader {

    public static void loadImage(String url, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
    }
}
