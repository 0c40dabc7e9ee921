package com.zaltator.protocol;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * Log wrapper of the protocol library, under one tag. Silent while the options say so.
 * A message is formatted only when arguments follow it, since many messages are plain
 * concatenations that may hold a '%'. A first string without any '%' that is followed by
 * arguments is taken as a tag (Logger.d(TAG, "message")).
 */
public class Logger {

    private static final String TAG = "BHProtocol";

    private static final LoggerOptions sOptions = new LoggerOptions();

    public static LoggerOptions getLoggerOptions() {
        return sOptions;
    }

    public static class LoggerOptions {
        private volatile boolean mLoggable = true;

        public void setLoggable(boolean loggable) {
            mLoggable = loggable;
        }
    }

    public static void d(String fmt, Object... args) {
        log(Log.DEBUG, fmt, args);
    }

    public static void i(String fmt, Object... args) {
        log(Log.INFO, fmt, args);
    }

    public static void w(String fmt, Object... args) {
        log(Log.WARN, fmt, args);
    }

    public static void e(String fmt, Object... args) {
        log(Log.ERROR, fmt, args);
    }

    public static void logObject(String message, Object obj) {
        log(Log.DEBUG, message + obj);
    }

    private static void log(int priority, String fmt, Object... args) {
        if (!sOptions.mLoggable) {
            return;
        }
        String tag = TAG;
        String message = String.valueOf(fmt);
        try {
            if (args != null && args.length > 0) {
                if (message.indexOf('%') < 0) {
                    tag = message;
                    message = TextUtils.join(" ", args);
                } else {
                    message = String.format(Locale.US, message, args);
                }
            }
        } catch (RuntimeException e) {
            message = fmt + " " + TextUtils.join(", ", args);
        }
        Log.println(priority, tag, message);
    }
}
