/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * The source of one ad's content; none exists here. */
package com.youdao.sdk.other;

import android.view.View;

import java.util.Map;
import java.util.Set;

public interface NativeAdAdapter {
    void setNativeEventListener(NativeAdListener listener);

    String getMainImageUrl();

    String getIconImageUrl();

    String getClickDestinationUrl();

    String getRenderName();

    String getCallToAction();

    String getTitle();

    String getText();

    Set<String> getImpressionTrackers();

    Double getStarRating();

    int getImpressionMinTimeViewed();

    int getImpressionMinPercentageViewed();

    Object getExtra(String key);

    Map<String, Object> getExtras();

    boolean isOverridingImpressionTracker();

    boolean isOverridingClickTracker();

    void prepare(View view);

    void recordImpression();

    void handleClick(View view);

    void clear(View view);

    void destroy();
}
