package com.youdao.bigbang.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Starts push polling again when the device has booted. */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushService.actionBoot(context);
    }
}
