/*
 * Turns two broadcast actions into calls on a Callback. A GPS-open broadcast forwards a sport type
 * read from an int extra, and a GPS-stop broadcast forwards a stop request. Empty or unknown
 * actions are ignored, and so is any broadcast when the callback given was null.
 */
package com.zaltator.protocol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class BHGpsReceiver extends BroadcastReceiver {

    private final Callback mCallback;

    public interface Callback {
        void onOpenGpsRequest(int sportType);
        void onStopGpsRequest();
    }

    public BHGpsReceiver(Callback callback) {
        super();
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case "com.shirajo.ctfit.BHDataManager.NOTIFICATION_GPS_OPEN":
                if (null != mCallback) {
                    // When the broadcast carries no sport-type extra, 7 is passed on instead.
                    int sportType = intent.getIntExtra("com.zaltator.protocol.core.EXTRA_GPS_SPORT_TYPE", 7);
                    mCallback.onOpenGpsRequest(sportType);
                }
                break;
            case "com.shirajo.ctfit.BHDataManager.NOTIFICATION_GPS_STOP":
                if (null != mCallback) {
                    mCallback.onStopGpsRequest();
                }
                break;
            default:
                break;
        }

    }

}
