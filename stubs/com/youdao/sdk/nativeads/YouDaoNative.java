/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here. */
package com.youdao.sdk.nativeads;

import android.view.View;

public class YouDaoNative {

    public interface YouDaoNativeEventListener {
        void onNativeImpression(View view, NativeResponse response);

        void onNativeClick(View view, NativeResponse response);
    }

    public static final YouDaoNativeEventListener EMPTY_EVENT_LISTENER = new YouDaoNativeEventListener() {
        @Override
        public void onNativeImpression(View view, NativeResponse response) {
        }

        @Override
        public void onNativeClick(View view, NativeResponse response) {
        }
    };
}
