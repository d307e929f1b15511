/*
 * A toolbar that inflates its own layout, which holds a photo button, a voice button, an image
 * selector panel, an audio recorder panel and two marker icons. Tapping a button shows one panel,
 * hides the other and hides the soft keyboard; minimize hides both panels. Each panel toggles its
 * marker icon through an IMarkerListener callback. setImage decodes a downsampled bitmap sized to
 * the selector and hands it over; audio queries and action listeners are forwarded to the panels.
 * The image path is the only state kept across a save and restore.
 */
package com.youdao.ydpublish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youdao.community.R;
import com.youdao.ydpublish.common.PublishUtils;

import java.io.File;

public class PublishPostToolbar extends RelativeLayout implements View.OnClickListener {
	private PublishImageSelector mImageSelector;
	private PublishAudioRecorder mAudioRecorder;
	private ImageView mImageMarker;
	private ImageView mAudioMarker;

	/**
	 * Holds whatever setImage last received, even a file that does not exist; getImage returns it
	 * unchanged.
	 */
	private File mImageFile;

	public PublishPostToolbar(Context context) {
		super(context);
		init();
	}

	public PublishPostToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PublishPostToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Drawable background = getBackground();
		// The white fill applies only when no background was set, for example through the
		// AttributeSet passed to the superclass constructor.
		if (background == null) {
			setBackgroundColor(0xFFFFFFFF);
		}

		// attachToRoot is true, so the inflated views become children of this layout; the
		// findViewById calls below depend on that.
		LayoutInflater.from(getContext()).inflate(R.layout.view_publish_post_toolbar, this, true);

		mImageSelector = (PublishImageSelector) this.findViewById(R.id.lv_choose_image);
		mAudioRecorder = (PublishAudioRecorder) this.findViewById(R.id.lv_record_voice);
		mImageMarker = (ImageView) this.findViewById(R.id.im_new_photo);
		mAudioMarker = (ImageView) this.findViewById(R.id.im_new_voice);

		findViewById(R.id.im_choose_photo).setOnClickListener(this);
		findViewById(R.id.im_record_voice).setOnClickListener(this);
		
		// A clickable view consumes touches in its area, so taps on empty toolbar space do not
		// reach the views behind it.
		setClickable(true);

		mImageSelector.setImageMarkerListener(new IMarkerListener() {
			@Override
			public void show() {
				mImageMarker.setVisibility(View.VISIBLE);
			}

			@Override
			public void dismiss() {
				mImageMarker.setVisibility(View.GONE);
			}
		});

		mAudioRecorder.setAudioMarkerListener(new IMarkerListener() {
			@Override
			public void show() {
				mAudioMarker.setVisibility(View.VISIBLE);
			}

			@Override
			public void dismiss() {
				mAudioMarker.setVisibility(View.GONE);
			}
		});
	}

	public void minimize() {
		mImageSelector.setVisibility(View.GONE);
		mAudioRecorder.setVisibility(View.GONE);
	}

	private void showImageSelector() {
		mImageSelector.setVisibility(View.VISIBLE);
		mAudioRecorder.setVisibility(View.GONE);
		PublishUtils.hideSoftInputMethod(getContext(), mImageSelector);
	}

	private void showAudioRecorder() {
		mAudioRecorder.setVisibility(View.VISIBLE);
		mImageSelector.setVisibility(View.GONE);
		PublishUtils.hideSoftInputMethod(getContext(), mAudioRecorder);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.im_choose_photo) {
			showImageSelector();
		} else if (viewId == R.id.im_record_voice) {
			showAudioRecorder();
		}
	}

	public File getImage() {
		return mImageFile;
	}

	/**
	 * The field is assigned before the existence check, so a missing file is still stored and
	 * returned by getImage, but nothing is decoded and the selector keeps its previous bitmap.
	 */
	public void setImage(File imageFile) {
		mImageFile = imageFile;
		if (mImageFile != null && imageFile.exists()) {
			showImageSelector();
			// Visibility changes take effect at the next layout pass, so these sizes are from the
			// selector's last layout.
			int MAX_HEIGHT = mImageSelector.getHeight();
			int MAX_WIDTH = mImageSelector.getWidth();

			BitmapFactory.Options option = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
			// and outHeight, which the sample size needs.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFile.getAbsolutePath(), option);
			option.inSampleSize = PublishUtils.findBestSampleSize(MAX_WIDTH, MAX_HEIGHT, option.outWidth,
					option.outHeight);
			option.inJustDecodeBounds = false;
			Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), option);
			mImageSelector.setResult(image);
		}
	}

	public void setMaxRecordTime(long timeMillis) {
		mAudioRecorder.setMaxRecordTime(timeMillis);
	}

	public File getAudio() {
		return mAudioRecorder.getAudio();
	}

	public long getAudioLength() {
		return mAudioRecorder.getRecordLengthInMillis();
	}
	
	public void setImageSelectorActionListener(IImageSelectorActionListener l) {
		mImageSelector.setImageSelectorActionListener(l);
	}
	
	public void setAudioRecorderActionListener(IAudioRecorderActionListener l) {
		mAudioRecorder.setAudioRecorderActionListener(l);
	}
	
	public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
		mAudioRecorder.setAudioPlayerActionListener(l);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The superclass state is discarded, but the call is still made because the framework
		// checks that subclasses call through.
		super.onSaveInstanceState();
		Bundle data = new Bundle();
		if (mImageFile != null) {
			data.putString("imageFile", mImageFile.getAbsolutePath());
		}
		return data;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// null is passed because the Bundle is not the superclass's own saved state, which the
		// superclass expects if the state is non-null.
		super.onRestoreInstanceState(null);
		if (state != null) {
			Bundle data = (Bundle) state;
			// An image set before the restore wins over the saved path.
			if (mImageFile == null) {
				String imagePath = data.getString("imageFile");
				if (imagePath != null) {
					File imageFile = new File(imagePath);
					setImage(imageFile);
				}
			}
		}
	}
}
