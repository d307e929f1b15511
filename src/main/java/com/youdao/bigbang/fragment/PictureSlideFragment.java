/*
 * Shows one picture page of the carousel, driven by a PicSlideItem that holds an image URL and a
 * jump action. newInstance writes the item into the arguments Bundle as a Serializable, and
 * onCreate reads it back, so the page survives recreation. onCreateView loads the image, or shows
 * the offline banner, and derives a log name from the URL. A click records a "HeadCardClick" stat
 * and runs the item's action. Becoming visible records "HeadCardShow" and restarts the page-turn
 * timer on the shared handler, as the ad page does.
 */
package com.youdao.bigbang.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youdao.bigbang.R;
import com.youdao.bigbang.template.PicSlideItem;
import com.youdao.bigbang.util.JumpActionUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.StatsUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.view.PicSlideView;

import java.util.HashMap;

public class PictureSlideFragment extends Fragment {

	private ImageView imageView;

	private int mIndex;

	private Context mContext;
	private PicSlideItem picSlideItem;
	private String logName;

	/**
	 * Shows a loading placeholder, then the offline banner for an empty URI or a failed load.
	 * Images are cached in memory and on disk and stretched to the view's size. RGB_565 uses 2
	 * bytes per pixel instead of ARGB_8888's 4.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.banner_loading)
			.showImageForEmptyUri(R.drawable.offline_banner)
			.showImageOnFail(R.drawable.offline_banner).cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();

	private Handler mHandler;

	public static PictureSlideFragment newInstance(int index,PicSlideItem picSlideItem, Handler h) {
		PictureSlideFragment f = new PictureSlideFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		// Calls the two-argument overload below, which also serializes the item into the same
		// Bundle.
		f.setArguments(args, picSlideItem);
		f.mHandler = h;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pic_slide, container, false);
		imageView = (ImageView) v.findViewById(R.id.iv_main_pic);
		// A missing item or empty URL never reaches the image loader; the banner is set directly.
		if (picSlideItem == null || StringUtils.isEmpty(picSlideItem.getImgUrl())) {
			imageView.setImageResource(R.drawable.offline_banner);
		} else {
			ImageLoader.getInstance().displayImage(picSlideItem.getImgUrl(), imageView,options);
		}
		// mContext and logName are both first set in this method. setUserVisibleHint checks
		// logName before it uses mContext, so a visibility call that comes before view creation
		// skips the stat rather than passing a null context.
		mContext = getActivity();
		if (picSlideItem != null && !StringUtils.isEmpty(picSlideItem.getImgUrl())) {
			logName = StringUtils.processImageName(picSlideItem.getImgUrl());
		}
			// Clicks without an item do nothing. The click stat needs a non-empty log name, and
			// the jump runs only when the item has an action.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (picSlideItem != null) {
						if (!StringUtils.isEmpty(logName)) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", logName);
							// The reported position is one-based, e.g. mIndex 0 is sent as "1".
							map.put("position", String.valueOf(mIndex + 1));
							StatsUtils.getInstance().statString(mContext, "HeadCardClick", map);
						}
						if (picSlideItem.getAct() != null) {
							if (logName != null) {
								JumpActionUtils.processAction(mContext, picSlideItem.getAct(), logName);
							} else {
								JumpActionUtils.processAction(mContext, picSlideItem.getAct(), null);
							}
						}
					}
				}
			});
		return v;
	}
	
	/**
	 * Overload, not an override. It puts the item under "item" before handing the Bundle to the
	 * framework, and it also sets the field so the item is available before onCreate runs.
	 */
	public void setArguments(Bundle bundle, PicSlideItem picSlideItem) {
		bundle.putSerializable("item", picSlideItem);
		super.setArguments(bundle);
		this.picSlideItem = picSlideItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(this, "recreated");
		mIndex = (getArguments() != null) ? getArguments().getInt("index") : 1;
		if (getArguments() != null) {
			// Replaces the field with the copy restored from the arguments. After the system
			// recreates the fragment, this is the only source of the item.
			picSlideItem = (PicSlideItem) getArguments().getSerializable("item");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Logger.d(this, "setUserVisibleHint "+logName);
			// The show stat is skipped when the URL was empty or the view has not been created
			// yet, because logName is then unset.
			if (!StringUtils.isEmpty(logName)) {
				StatsUtils.getInstance().statString(mContext, "HeadCardShow", "name", logName);
			}
			if (mHandler != null) {
				mHandler.removeMessages(PicSlideView.HOME_TURN_PAGE);
				mHandler.sendEmptyMessageDelayed(PicSlideView.HOME_TURN_PAGE, PicSlideView.PAGE_TURN_TIME);
			}
		}
	}
}
