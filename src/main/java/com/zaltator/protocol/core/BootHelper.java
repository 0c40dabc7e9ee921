package com.zaltator.protocol.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltator.protocol.models.UserDefaults;

/**
 * After a phone reboot the stored device cannot be connected to by its address directly, so the
 * next reconnection scans for it first. Receives BOOT_COMPLETED to set that flag.
 */
public class BootHelper extends BroadcastReceiver {

    private static final String KEY_NEEDS_RESCANNING = "NeedsReScanning";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            setNeedsReScanning(context, true);
        }
    }

    static boolean isNeedsReScanning(Context context) {
        return UserDefaults.get(KEY_NEEDS_RESCANNING, false, context);
    }

    static void setNeedsReScanning(Context context, boolean needs) {
        UserDefaults.put(KEY_NEEDS_RESCANNING, needs, context);
    }
}
