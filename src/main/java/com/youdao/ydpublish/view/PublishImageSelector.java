/*
 * A panel that switches between a menu (take photo, album, cancel) and a preview of a chosen
 * Bitmap. Menu taps are forwarded to IImageSelectorActionListener, and the caller hands the image
 * back through setResult, which shows the preview and notifies the marker listener. The selector
 * recycles the bitmap it holds on release, clean() and hide(true), so a bitmap passed in must not
 * be used after those calls.
 */
package com.youdao.ydpublish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youdao.community.R;

public class PublishImageSelector extends FrameLayout implements View.OnClickListener {
	
	/**
	 * A null value means the menu is shown; a non-null value means the preview is shown.
	 */
	private Bitmap mResult;
	
	private View mSelectorMenu;
	
	private View mResultContent;
	
	private ImageView mResultImage;
	
	private IImageSelectorActionListener mActionListener;
	
	private IMarkerListener mImageMarkerListener;
	
	public PublishImageSelector(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		init();
	}

	public PublishImageSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PublishImageSelector(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		Drawable bg = getBackground();
		if (bg == null) {
			setBackgroundResource(R.color.white);
		}
		LayoutInflater.from(getContext()).inflate(R.layout.view_publish_image_selector, PublishImageSelector.this, true);
		findViewById(R.id.tv_take_photo).setOnClickListener(this);
		findViewById(R.id.tv_album).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.im_close_photo).setOnClickListener(this);
		mResultContent = findViewById(R.id.lv_photo_result);
		mSelectorMenu = findViewById(R.id.lv_photo_menu);
		mResultImage = (ImageView) findViewById(R.id.im_photo);
	}
	
	/**
	 * 设置操作监听器，实现{@link IImageSelectorActionListener#onPhotoTake()}和{@link IImageSelectorActionListener#onImageSelect()}方法来启动相机和相册。
	 */
	public void setImageSelectorActionListener(IImageSelectorActionListener listener) {
		mActionListener = listener;
	}
	
	/**
	 * 设置图片标记，请在{@link IMarkerListener#show()}和{@link IMarkerListener#dismiss()}
	 * 里面更新UI
	 */
	public void setImageMarkerListener(IMarkerListener markerListener) {
		mImageMarkerListener = markerListener;
	}
	
	public void show() {
		// The groups are refreshed from mResult each time the panel is shown.
		setVisibility(VISIBLE);
		updateResultView();
	}
	
	/**
	 * 隐藏选择器。<br/>
	 * 如果{@code releaseResult}为{@code true}，则回收已选择的图片，否则将其保留。
	 */
	public void hide(boolean releaseResult) {
		setVisibility(GONE);
		if (releaseResult) {
			release();
		}
	}
	
	/**
	 * 清除选择器，回收和清除掉选择器的结果，并切换到选择菜单。
	 */
	public void clean() {
		release();
		mResultContent.setVisibility(GONE);
	}
	
	private void release() {
		// The ImageView is cleared through setResult(null) before recycle(), so it never draws a
		// recycled bitmap.
		Bitmap result = mResult;
		setResult(null);
		if (result != null) {
			result.recycle();
		}
	}

	/**
	 * 设置图片并刷新结果视图，传入null将切换回选择菜单。
	 */
	public void setResult(Bitmap result) {
		// A previous bitmap is replaced without being recycled.
		mResult = result;
		mResultImage.setImageBitmap(mResult);
		updateResultView();
	}
	
	/**
	 * 获得已选择的图片。
	 * @return {@link Bitmap} 如果尚未选择图片，将会返回null
	 */
	public Bitmap getResult() {
		return mResult;
	}
	
	private void updateResultView() {
		
		// The marker listener is called on every refresh, so repeated calls repeat show or
		// dismiss.
		if (mResult != null) {
			mSelectorMenu.setVisibility(GONE);
			mResultContent.setVisibility(VISIBLE);
			if (mImageMarkerListener != null) {
				mImageMarkerListener.show();
			}
		} else {
			mSelectorMenu.setVisibility(VISIBLE);
			mResultContent.setVisibility(GONE);
			if (mImageMarkerListener != null) {
				mImageMarkerListener.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		IImageSelectorActionListener listener = mActionListener;
		int id = v.getId();
		if (id == R.id.tv_take_photo) {
			if (listener != null) {
				listener.onPhotoTake();
			}
			
		} else if (id == R.id.tv_album) {
			if (listener != null) {
				listener.onImageSelect();
			}
			
		} else if (id == R.id.tv_cancel) {
			// Cancel hides the panel and recycles any chosen image.
			hide(true);
			
		} else if (id == R.id.im_close_photo) {
			// The listener is told first; clean() then recycles the image and shows the menu
			// again, while the panel stays visible.
			if (listener != null) {
				listener.onImageCancel();
			}
			clean();
			
		}
	}

}
