/*
 * Application subclass that stores itself in a static field for global access through get(). At
 * process start it sets up the crash handler, turns protocol logging off and initializes
 * BHFilterManager with the application context.
 */
package com.zaltator.app;

import android.app.Application;

import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.app.utils.ASCrashHandler;
import com.zaltator.protocol.Logger;

public class MApplication extends Application {
    private static MApplication instance;

    public static MApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // get() returns null until this runs.
        instance = this;
        ASCrashHandler.getInstance().init(this);
	    Logger.getLoggerOptions().setLoggable(false);

		BHFilterManager.getInstance().init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
