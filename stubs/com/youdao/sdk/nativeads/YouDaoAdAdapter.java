/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * The adapter wraps the app's own adapter and passes everything through, since no ad slot is ever
 * filled. */
package com.youdao.sdk.nativeads;

import android.app.Activity;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public class YouDaoAdAdapter extends BaseAdapter {

    private final Adapter mOriginalAdapter;

    public YouDaoAdAdapter(Activity activity, Adapter originalAdapter, YouDaoNativeAdPositioning positioning) {
        mOriginalAdapter = originalAdapter;
        // Changes of the wrapped adapter reach the list through this one.
        mOriginalAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void registerAdRenderer(YouDaoAdRenderer<?> renderer) {
    }

    /**
     * No ad loads, so the list stays as the wrapped adapter has it.
     */
    public void loadAds(String adUnitId, RequestParameters requestParameters) {
        Log.d("YouDaoSdk", "no ad for " + adUnitId);
    }

    @Override
    public int getCount() {
        return mOriginalAdapter.getCount();
    }

    /**
     * Null for a position outside the wrapped adapter, such as a list footer.
     */
    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= mOriginalAdapter.getCount()) {
            return null;
        }
        return mOriginalAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mOriginalAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mOriginalAdapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return mOriginalAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mOriginalAdapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mOriginalAdapter.getView(position, convertView, parent);
    }
}
