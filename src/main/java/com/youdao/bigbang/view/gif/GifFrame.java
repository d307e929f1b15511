/*
 * Pairs a bitmap with a delay and a link to the next frame.
 */
package com.youdao.bigbang.view.gif;

import android.graphics.Bitmap;

public class GifFrame {
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}
}
