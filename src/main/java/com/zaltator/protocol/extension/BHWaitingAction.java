/*
 * Records a pending GPS open or stop request with the time it was made and a lifetime in seconds,
 * plus a handled flag and a sport type that the caller sets later.
 */
package com.zaltator.protocol.extension;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BHWaitingAction
{
    // 从start开始计算，只要在duration时间内（秒），该action的条件都满足。
    private long mStartTime = 0;
    private long mWaitingDuration = 0;

    private boolean mHandled = false;

    private @ActionId int mActionId;

    private int mSportType;


    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ACTION_GPS_NONE, ACTION_GPS_OPEN, ACTION_GPS_STOP})
    public @interface ActionId {}

    public static final int ACTION_GPS_NONE = 0;
    public static final int ACTION_GPS_OPEN = 1;
    public static final int ACTION_GPS_STOP = 2;

    public BHWaitingAction(@ActionId int actionId, long waitingDuration)
    {
        mActionId = actionId;
        mWaitingDuration = waitingDuration;
        // Wall-clock start, so a change to the system clock shifts the computed age.
        mStartTime = System.currentTimeMillis();

        mHandled = false;
    }


    /**
     * Age is counted in whole seconds, truncated. With a duration of 5 the action is valid at 4999
     * ms (4 s) and expired at 5000 ms; a duration of 0 is never valid.
     */
    public boolean isValid()
    {
        long elapseinterval = (System.currentTimeMillis() - mStartTime) / 1000;

        return elapseinterval < mWaitingDuration;
    }

    public boolean isOpenGpsAction()
    {
        return mActionId == ACTION_GPS_OPEN;
    }

    public boolean isStopGpsAction()
    {
        return mActionId == ACTION_GPS_STOP;
    }

    public int getActionId()
    {
        return mActionId;
    }

    public boolean isHandled()
    {
        return mHandled;
    }

    public void setHandled(boolean handled)
    {
        mHandled = handled;
    }

    public int getSportType()
    {
        return mSportType;
    }

    public void setSportType(int sportType) {
        mSportType = sportType;
    }
}
