/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * No ad is placed, so every position is an original item and counts stay as they are. */
package com.youdao.sdk.nativeads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class YouDaoStreamAdPlacer {

    public YouDaoStreamAdPlacer(Activity activity) {
    }

    public void registerAdRenderer(YouDaoAdRenderer<?> renderer) {
    }

    public void setAdLoadedListener(YouDaoNativeAdLoadedListener listener) {
    }

    /**
     * No ad loads, so the listener is never called.
     */
    public void loadAds(String adUnitId, RequestParameters requestParameters) {
        Log.d("YouDaoSdk", "no ad for " + adUnitId);
    }

    public void placeAdsInRange(int startPosition, int endPosition) {
    }

    public boolean isAd(int position) {
        return false;
    }

    public int getOriginalPosition(int position) {
        return position;
    }

    public void setItemCount(int originalCount) {
    }

    public int getAdjustedCount(int originalCount) {
        return originalCount;
    }

    public View getAdView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
