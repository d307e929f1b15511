package com.youdao.ydpublish.view;

/**
 * Asked by PublishImageSelector to start the camera or the album, or told that the chosen image
 * was removed.
 */
public interface IImageSelectorActionListener {
	void onPhotoTake();

	void onImageSelect();

	void onImageCancel();
}
