/*
 * Pixel helpers that read the context's display metrics.
 */
package com.youdao.bigbang.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5, so 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * {width, height} of the screen in pixels.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
