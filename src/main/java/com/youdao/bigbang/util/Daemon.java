package com.youdao.bigbang.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread for work that must not run on the main thread.
 */
public class Daemon {

	private static HandlerThread sThread;

	public static synchronized Looper looper() {
		if (sThread == null) {
			sThread = new HandlerThread("Daemon");
			sThread.start();
		}
		return sThread.getLooper();
	}
}
