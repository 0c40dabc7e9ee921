/*
 * Holds one schedule entry for AlarmScheduleCell, with its date formatted as year-month-day
 * followed by hour of day and minutes.
 */
package com.zaltator.app.features.alarms;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.wristbandhrpro.R;

import java.util.Date;

public class AlarmScheduleCellModel extends UITableViewCellModel {
    public AlarmScheduleCellModel() {
        this.viewType = R.layout.tableviewcell_alarm_schedule;
        dateFormat = "yyyy-MM-dd kk:mm";
    }
    public byte scheduleSet = 1;
    public byte ringSet;

    public Date date;
    private String dateFormat;
    public String scheduleContent;

    public void setDate(Date date) {
        this.date = date;
        updateValueText();
    }

    public void updateValueText() {
        // Only detailText is recomputed from date. After assigning date directly, call this method
        // or setDate so the cell shows the new time.
        detailText = DateFormat.format(dateFormat, date);
    }
}
