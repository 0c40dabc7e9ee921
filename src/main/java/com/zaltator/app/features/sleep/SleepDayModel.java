/*
 * Holds one day's sleep record and heart-rate values for display.
 */
package com.zaltator.app.features.sleep;

import com.zaltator.protocol.models.BHSleepInfo;

public class SleepDayModel {
    public BHSleepInfo sleepInfo;
    public int[] heartRateValues;
}
