/*
 * Shows one ad page inside the sliding picture carousel. onAttach takes the stream ad placer from
 * the host activity. onCreateView asks that placer to place ads around the stored position and
 * returns the ad view for that position. Whenever the page becomes visible to the user, it
 * re-posts the page-turn message on the shared handler.
 */
package com.youdao.bigbang.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.view.PicSlideView;
import com.youdao.sdk.nativeads.YouDaoStreamAdPlacer;

public class ADPictureSlideFragment extends Fragment {

	private ImageView imageView;

	private int mIndex;

	private static final String ARG_AD_POSITION = "ad_position";

	private Context mContext;
	private Handler mHandler;
	private YouDaoStreamAdPlacer mAdPlacer;

	/**
	 * The position is stored under both "index" and the ad-position key. The handler is kept only
	 * in a field, not in the Bundle, so a fragment rebuilt from its arguments has a null mHandler.
	 */
	public static ADPictureSlideFragment newInstance(int adPosition, Handler h) {
		ADPictureSlideFragment f = new ADPictureSlideFragment();

		Bundle args = new Bundle();
		args.putInt("index", adPosition);
		args.putInt(ARG_AD_POSITION, adPosition);
		f.setArguments(args);
		f.mHandler = h;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stays null when no placer was set, so the page then has no view.
		View view = null;
		if (mAdPlacer != null) {
			int position = (getArguments().getInt(ARG_AD_POSITION));
			// Places a window of five positions on each side, e.g. position 7 places 2 through 12,
			// before asking for the view at 7.
			mAdPlacer.placeAdsInRange(position - 5, position + 5);
			view = mAdPlacer.getAdView(position, null, container);
		}

		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity or this cast throws ClassCastException. The placer must
		// be set here because onCreateView reads it.
		mAdPlacer = ((MainActivity) activity).getAdPlacer();
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(this, "recreated");
		// Falls back to 1 when the fragment has no arguments.
		mIndex = (getArguments() != null) ? getArguments().getInt("index") : 1;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && mHandler != null) {
			// Removing any pending page-turn message first keeps only one queued, so each newly
			// visible page restarts the full PAGE_TURN_TIME delay.
			mHandler.removeMessages(PicSlideView.HOME_TURN_PAGE);
			mHandler.sendEmptyMessageDelayed(PicSlideView.HOME_TURN_PAGE, PicSlideView.PAGE_TURN_TIME);
		}
	}
}
