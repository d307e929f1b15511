package com.youdao.ydpublish.view;

/**
 * Shows or hides the small mark that tells an image or a recording is attached.
 */
public interface IMarkerListener {
	void show();

	void dismiss();
}
