package com.youdao.bigbang.community.webapp;

import android.app.Activity;
import android.content.Intent;

import com.youdao.bigbang.community.ydk.ajax.VolleyAjaxRequest;
import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.ysdk.network.Downloader;
import com.youdao.ysdk.network.FetchImage;

/**
 * Bridge callback of the app's web pages: images download through the given downloader, ajax
 * goes through Volley, the page sets the screen's title and previews images in ImagePagerActivity.
 */
public class DefalutYDKCallback extends BigbangHandlerCallback {

	protected final Activity mActivity;

	public DefalutYDKCallback(Activity activity, Downloader downloader, VolleyAjaxRequest ajaxRequest) {
		super(new FetchImage(activity, downloader), ajaxRequest);
		mActivity = activity;
	}

	/**
	 * Called on the bridge thread, so the title is set on the main thread.
	 */
	@Override
	public void setTitle(final String title) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.setTitle(title);
			}
		});
	}

	@Override
	public boolean previewImage(ImageInfo info) {
		Intent intent = new Intent(mActivity, ImagePagerActivity.class);
		intent.putExtra("currentUrl", info.getCurrent());
		intent.putStringArrayListExtra("urls", info.getUrls());
		intent.putExtra("FROM", getDictYDKManager().getCommunitySource());
		mActivity.startActivity(intent);
		return true;
	}
}
