/*
 * Decides whether today's data and the history are due for another read from the band. Today's
 * sync time lives only in this object, so it starts at 0 and the first check after creation always
 * asks for a read. The history sync time is kept in UserDefaults and so survives restarts. Callers
 * check isNeedRead…, do the read, and then call the matching update method.
 */
package com.zaltator.protocol.core;

import android.content.Context;

import com.zaltator.protocol.models.UserDefaults;

import java.util.Calendar;

/**
 * Decides when today's details and the history are read again from the band.
 */
public class BHTimeStampManager {

    /**
     * Today is read again after 10 minutes; history is read again after 60 minutes, or as soon as
     * the calendar day changes.
     */
    private static final long TODAY_INTERVAL = 10 * 60 * 1000L;
    private static final long OLD_INTERVAL = 60 * 60 * 1000L;

    private static final String KEY_SYNC_OLD_TIME = "SyncOldTime";

    private final Context mContext;
    private long mSyncTodayTime = 0;

    public BHTimeStampManager(Context context) {
        mContext = context;
    }

    public boolean isNeedReadTodaySport() {
        return System.currentTimeMillis() - mSyncTodayTime >= TODAY_INTERVAL;
    }

    public void updateSyncTodayTime() {
        mSyncTodayTime = System.currentTimeMillis();
    }

    public void resetSyncTodayTime() {
        mSyncTodayTime = 0;
    }

    /** On a new calendar day, or an hour or more after the last history read. */
    public boolean isNeedReadOldSport() {
        long now = System.currentTimeMillis();
        // With no stored time, last is 0, which falls on a different day from now, so the first
        // check always asks for a history read.
        long last = UserDefaults.get(KEY_SYNC_OLD_TIME, 0L, mContext);
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTimeInMillis(last);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        return lastDay.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                || lastDay.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)
                || now - last >= OLD_INTERVAL;
    }

    public void updateSyncOldTime() {
        UserDefaults.put(KEY_SYNC_OLD_TIME, System.currentTimeMillis(), mContext);
    }
}
