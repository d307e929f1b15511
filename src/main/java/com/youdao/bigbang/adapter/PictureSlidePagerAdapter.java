/*
 * Serves pager pages that mix picture slide content with ads chosen by a YouDaoStreamAdPlacer.
 * setData fills the content list, keeps the handler passed on to new fragments, and tells the
 * placer the content count. Pager positions therefore include ad slots, and getCount asks the
 * placer for that adjusted total. getItem lets the placer place ads near the requested page, then
 * builds either an ad fragment or a content fragment for the matching content index.
 */
package com.youdao.bigbang.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.youdao.bigbang.fragment.ADPictureSlideFragment;
import com.youdao.bigbang.fragment.PictureSlideFragment;
import com.youdao.bigbang.template.PicSlideItem;
import com.youdao.sdk.nativeads.YouDaoStreamAdPlacer;

import java.util.ArrayList;

/**
 * Pager adapter that mixes picture slide pages with ad pages placed by the stream ad placer.
 */
public class PictureSlidePagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<PicSlideItem> picSlideItems;
	private Handler handler;
	private YouDaoStreamAdPlacer mStreamAdPlacer;

	public PictureSlidePagerAdapter(FragmentManager fm, YouDaoStreamAdPlacer streamAdPlacer) {
		super(fm);
		picSlideItems = new ArrayList<PicSlideItem>();
		mStreamAdPlacer = streamAdPlacer;
	}

	@Override
	public Fragment getItem(int position) {
		// Covers five positions on either side of the requested page before the isAd and
		// getOriginalPosition lookups below.
		mStreamAdPlacer.placeAdsInRange(position - 5, position + 5);
		if (mStreamAdPlacer.isAd(position)) {
			return ADPictureSlideFragment.newInstance(position, handler);
		} else {
			// getOriginalPosition maps the pager position, which counts ad slots, to the index in
			// picSlideItems.
			return PictureSlideFragment.newInstance(mStreamAdPlacer.getOriginalPosition(position),
					picSlideItems.get(mStreamAdPlacer.getOriginalPosition(position)), handler);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (mStreamAdPlacer.isAd(position)) {
			return "Advertisement";
		} else {
			return "内容卡片 " + mStreamAdPlacer.getOriginalPosition(position);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so
		// new data and ad placement show up.
		return POSITION_NONE;
	}

	public void setData(ArrayList<PicSlideItem> picSlideItems, Handler handler) {
		// Empties and refills the adapter's own list, so later changes to the caller's list do not
		// reach it.
		this.picSlideItems.removeAll(this.picSlideItems);
		this.picSlideItems.addAll(picSlideItems);
		this.handler = handler;

		// The placer needs the content count to compute adjusted positions and getCount.
		mStreamAdPlacer.setItemCount(picSlideItems.size());
	}

	@Override
	public int getCount() {
		return mStreamAdPlacer.getAdjustedCount(picSlideItems.size());
	}
}
