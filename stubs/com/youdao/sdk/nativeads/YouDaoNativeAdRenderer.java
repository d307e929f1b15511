/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * Draws a native ad into the views its ViewBinder names. */
package com.youdao.sdk.nativeads;

public class YouDaoNativeAdRenderer implements YouDaoAdRenderer<NativeResponse> {

    private final ViewBinder mViewBinder;

    public YouDaoNativeAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }
}
