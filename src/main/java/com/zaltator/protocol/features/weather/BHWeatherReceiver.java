/*
 * Wakes on the one-shot alarm that BHWeatherTask schedules and relays it as the in-app
 * ACTION_QUERY_WEATHER broadcast.
 */
package com.zaltator.protocol.features.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltator.protocol.Logger;

public class BHWeatherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.d("####### BHWeatherReceiver");
        BHWeatherTask.sendQueryBroadcast(context);
    }
}
