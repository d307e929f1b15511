/* Replacement for the maker's device utility, which no registry serves. */
package com.youdao.device;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class YDDevice {

    /**
     * The phone's IMEI where the app may read it; otherwise (no phone, no permission, Android 10
     * and later) the device's ANDROID_ID.
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            id = null;
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }
}
