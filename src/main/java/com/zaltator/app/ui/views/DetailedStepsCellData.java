/*
 * Holds one steps record's time and step count; getDurationTime substitutes a "--:--~--:--"
 * placeholder until a duration is set.
 */
package com.zaltator.app.ui.views;

public class DetailedStepsCellData {

    public int sportTime;
    public int stepsNum;
    private String durationTime;

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }

    public String getDurationTime() {
        if(durationTime == null)
            return "--:--~--:--";
        return durationTime;
    }
}
