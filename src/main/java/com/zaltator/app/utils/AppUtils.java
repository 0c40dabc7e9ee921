package com.zaltator.app.utils;

import android.content.Context;

import app.ralnovan.assistant.fragment.ASFragment;

import com.zaltator.protocol.Logger;

import java.lang.ref.WeakReference;

public class AppUtils {

    /**
     * The application label from the manifest.
     */
    public static CharSequence getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    /**
     * True when the reference and its referent are both non-null.
     */
    public static boolean isWeakReferenceValid(WeakReference<?> reference) {
        return ASFragment.isWeakReferenceValid(reference);
    }

    /**
     * Logs a byte as two hex digits, e.g. 0x9F.
     */
    public static void printHexString(byte value) {
        Logger.d("0x%02X", value);
    }
}
