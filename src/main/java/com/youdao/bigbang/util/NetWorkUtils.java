/*
 * Each public check gets the active network through activeInfo and treats a missing manager or a
 * missing network as offline. isFastNet and getNetWorkName both use is2G to split mobile networks
 * into 2G and faster ones. Other network types are judged by type alone.
 */
package com.youdao.bigbang.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * State of the active network.
 */
public class NetWorkUtils {

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager gives null, which every caller reads as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnectWifi(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Connected, and not over a 2G mobile network.
	 */
	public static boolean isFastNet(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null || !info.isConnected()) {
			return false;
		}
		// Wi-Fi and every other non-mobile type count as fast. On mobile, only the subtypes listed
		// in is2G are slow, so LTE returns true.
		return info.getType() != ConnectivityManager.TYPE_MOBILE || !is2G(info.getSubtype());
	}

	/**
	 * "wifi", "2g" or "3g" (any faster mobile network), another network's type name, or "none".
	 */
	public static String getNetWorkName(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Any mobile subtype not listed in is2G is labelled "3g", including newer ones such as
			// LTE.
			return is2G(info.getSubtype()) ? "2g" : "3g";
		}
		return info.getTypeName();
	}

	private static boolean is2G(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return true;
		default:
			return false;
		}
	}
}
