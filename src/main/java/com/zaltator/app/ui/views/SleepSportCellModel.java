/*
 * Plain data holder for SleepSportCell: an icon, hour and minute counts with their unit labels,
 * and a view type equal to that cell's layout id.
 */
package com.zaltator.app.ui.views;

import android.graphics.drawable.Drawable;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.wristbandhrpro.R;

public class SleepSportCellModel extends UITableViewCellModel
{
    public Drawable sportIcon;
    public int sleepHour;
    public String sleepHourUnitText;
    public int sleepMinute;
    public String sleepMinuteUnitText;

    public SleepSportCellModel()
    {
        viewType = R.layout.tableviewcell_sport_sleep;
    }
}
