/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * The listener of a response built from a map of ad data. */
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.NativeResponse;

public class MappedNativeAdListener extends NativeAdListener {

    public MappedNativeAdListener(NativeResponse response) {
        super(response);
    }
}
