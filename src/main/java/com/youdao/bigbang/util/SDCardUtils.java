/*
 * Reports total and free external-storage space in whole megabytes, reading StatFs again on each
 * call.
 */
package com.youdao.bigbang.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Sizes of external storage, in MB.
 */
public class SDCardUtils {

	private static final long MB = 1024 * 1024;

	public static long getSDAllMBSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division drops the remainder: 1,572,864 bytes gives 1.
		return stat.getTotalBytes() / MB;
	}

	public static long getSDFreeMBSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() / MB;
	}
}
