/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * The fixed places in a list where ads may go. */
package com.youdao.sdk.nativeads;

import java.util.ArrayList;
import java.util.List;

public class YouDaoNativeAdPositioning {

    private final List<Integer> mFixedPositions;

    private YouDaoNativeAdPositioning(List<Integer> fixedPositions) {
        mFixedPositions = fixedPositions;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final List<Integer> mFixedPositions = new ArrayList<Integer>();

        public Builder addFixedPosition(int position) {
            mFixedPositions.add(position);
            return this;
        }

        public YouDaoNativeAdPositioning build() {
            return new YouDaoNativeAdPositioning(new ArrayList<Integer>(mFixedPositions));
        }
    }
}
