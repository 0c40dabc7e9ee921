package com.zaltator.app.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.zaltator.protocol.models.UserDefaults;

import java.io.File;
import java.io.PrintWriter;

/**
 * Default handler for uncaught exceptions: writes the stack trace to a file under the app's
 * external folder ("crash/"), then hands the exception on to the handler it replaced.
 */
public class ASCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ASCrashHandler";
    private static ASCrashHandler sInstance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized ASCrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new ASCrashHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not chain this handler to itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Uncaught exception in " + thread.getName(), ex);
        saveCrashFile(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashFile(Throwable ex) {
        File dir = new File(UserDefaults.getExternalRootPath(mContext), "crash");
        String name = "crash-" + DateFormat.format("yyyyMMdd-HHmmss", System.currentTimeMillis()) + ".txt";
        try {
            dir.mkdirs();
            PrintWriter writer = new PrintWriter(new File(dir, name));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            Log.w(TAG, "Crash file not written", e);
        }
    }
}
