/*
 * Keeps one app-wide instance that, once started, sets an exact alarm for the coming local
 * midnight, which broadcasts ACTION_ALARM_DATE_CHANGED; receivers register with
 * getDateChangeIntentFilter to hear it. Each start sets a single one-shot alarm, so start must be
 * called again to cover the following day.
 */
package com.zaltator.protocol.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;

public class BHAlarmTaskManager {

    public static final String ACTION_ALARM_DATE_CHANGED = "com.zaltator.ACTION_NOTIFY_DATE_CHANGED";

    private static final Object mInstanceSync = new Object();
    private static BHAlarmTaskManager ourInstance;

    public static IntentFilter getDateChangeIntentFilter() {
        return new IntentFilter(ACTION_ALARM_DATE_CHANGED);
    }

    public static BHAlarmTaskManager getInstance(Context context) {
        // Creation and init run under the lock, so concurrent first calls get the same, fully
        // initialised instance.
        synchronized (mInstanceSync) {
            if (ourInstance == null) {
                ourInstance = new BHAlarmTaskManager();
                ourInstance.init(context.getApplicationContext());
            }
            return ourInstance;
        }
    }

    private static final int ACTION_DATE_CHANGED_CODE = 16;

    private AlarmManager alarmManager;

    private PendingIntent mDateChangedSender;

    private BHAlarmTaskManager() {
    }

    private void init(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 16 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // second start replaces the pending alarm and stop cancels it.
        mDateChangedSender = PendingIntent.getBroadcast(context, ACTION_DATE_CHANGED_CODE, new Intent(ACTION_ALARM_DATE_CHANGED), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void start() {
        scheduleDateChangedAlarm();
    }

    public void stop() {
        unscheduleDateChangedAlarm();
    }

    /**
     * At 22:15 on the 5th the fields reset to 00:00:00.000 on the 5th and one day is added, giving
     * 00:00 on the 6th; at exactly midnight the alarm lands 24 hours later. RTC does not wake a
     * sleeping device.
     */
    private void scheduleDateChangedAlarm() {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        c.add(Calendar.DAY_OF_MONTH, 1);
        alarmManager.setExact(AlarmManager.RTC, c.getTimeInMillis(), mDateChangedSender);
    }

    private void unscheduleDateChangedAlarm() {
        if (alarmManager != null) alarmManager.cancel(mDateChangedSender);
    }
}
