/*
 * Queries about another package: whether it is installed, its version name, and whether its
 * process is in the foreground.
 */
package com.youdao.bigbang.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtil {

	/**
	 * True while the process of that package is in the foreground.
	 */
	public static boolean isAppShowing(Context context, String pkg) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (RunningAppProcessInfo p : processes) {
			// The process name must equal the package name exactly, so extra processes named with
			// a ':' suffix never match. The first match decides the result.
			if (pkg.equals(p.processName)) {
				return p.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static boolean isInstalled(Context context, String pkg) {
		try {
			// Flags 0 fetches only basic info; a thrown NameNotFoundException is the only signal
			// that the package is not installed.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The installed package's versionName, or null when it is not installed.
	 */
	public static String getPkgVersionName(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
