package com.zaltator.protocol.models;

import com.zaltator.protocol.core.BHTimeSystem;

/**
 * A run of consecutive minutes with steps, found by BHStepsInfo.analyzeStepsRecords.
 */
public class BHStepsRecordItem {

    public int startMinute;
    public int durationMinutes;
    public int stepsCount;

    /**
     * @return null when the start minute is negative or the run is empty
     */
    public static BHStepsRecordItem create(int startMinuteOfDay, int durationMinutes, int steps) {
        if (startMinuteOfDay < 0 || durationMinutes <= 0) {
            return null;
        }
        BHStepsRecordItem item = new BHStepsRecordItem();
        item.startMinute = startMinuteOfDay;
        item.durationMinutes = durationMinutes;
        item.stepsCount = steps;
        return item;
    }

    public String getDurationString() {
        int end = startMinute + durationMinutes;
        return BHTimeSystem.getInstance().formatDurationTime(startMinute / 60, startMinute % 60, end / 60, end % 60);
    }
}
