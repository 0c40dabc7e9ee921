/*
 * Holds one alarm's state for AlarmClockCell: the alarm flag byte, the enabled flag derived from
 * it, and the time text formatted as hour of day and minutes.
 */
package com.zaltator.app.features.alarms;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.managers.BHAlarmSet;
import com.zaltator.wristbandhrpro.R;

import java.util.Date;

public class AlarmClockCellModel extends UITableViewCellModel {
    public AlarmClockCellModel() {
        this.viewType = R.layout.tableviewcell_alarm_clock;
        dateFormat = "kk:mm";
    }

    public byte ringSet;
    public boolean enabled;
    public byte alarmSet;
    public Date date;
    private String dateFormat;
    public String alarmContent;

    public void setDate(Date date) {
        this.date = date;
        updateValueText();
    }

    public void updateValueText() {
        // This overwrites enabled from alarmSet, so alarmSet must be filled in before setDate is
        // called.
        enabled = BHAlarmSet.isAlarmEnabled(alarmSet);
        detailText = DateFormat.format(dateFormat, date);
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
        // The flag byte is updated as well, so that enabled and alarmSet stay in step.
        alarmSet = BHAlarmSet.setAlarmEnabled(alarmSet, isEnabled);
    }
}
