/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here. */
package com.youdao.sdk.nativeads;

public interface YouDaoNativeAdLoadedListener {
    void onAdLoaded(int position);

    void onAdRemoved(int position);
}
