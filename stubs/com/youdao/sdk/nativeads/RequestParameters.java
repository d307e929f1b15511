/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * What an ad request asks for. */
package com.youdao.sdk.nativeads;

import java.util.EnumSet;

public class RequestParameters {

    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, CALL_TO_ACTION_TEXT
    }

    private final EnumSet<NativeAdAsset> mDesiredAssets;

    private RequestParameters(Builder builder) {
        mDesiredAssets = builder.mDesiredAssets;
    }

    public static class Builder {
        private EnumSet<NativeAdAsset> mDesiredAssets = EnumSet.noneOf(NativeAdAsset.class);

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            mDesiredAssets = EnumSet.copyOf(desiredAssets);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
