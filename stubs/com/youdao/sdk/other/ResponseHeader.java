/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here. */
package com.youdao.sdk.other;

public enum ResponseHeader {
    IMPRESSION_URL("imptracker"),
    CLICKTHROUGH_URL("clktracker"),
    X_CREATIVE_ID("creativeid");

    private final String mKey;

    ResponseHeader(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
