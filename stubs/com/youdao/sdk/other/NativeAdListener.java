/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * What an ad adapter reports to: the response it belongs to. */
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.NativeResponse;

public class NativeAdListener {

    protected final NativeResponse mResponse;

    public NativeAdListener(NativeResponse response) {
        mResponse = response;
    }
}
