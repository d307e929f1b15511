package com.youdao.bigbang.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Registers the device with the push server again when it has booted (polling starts where the app starts it). */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushService.actionBoot(context);
    }
}
