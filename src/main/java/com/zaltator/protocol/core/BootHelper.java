package com.zaltator.protocol.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a phone reboot the stored device cannot be connected to by its address directly, so the
 * next reconnection scans for it first. Receives BOOT_COMPLETED to set that flag.
 */
public class BootHelper extends BroadcastReceiver {

    private static final String PREF_NAME = "BootHelper";
    private static final String KEY_NEEDS_RESCANNING = "NeedsReScanning";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            setNeedsReScanning(context, true);
        }
    }

    static boolean isNeedsReScanning(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_NEEDS_RESCANNING, false);
    }

    static void setNeedsReScanning(Context context, boolean needs) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_NEEDS_RESCANNING, needs).apply();
    }
}
