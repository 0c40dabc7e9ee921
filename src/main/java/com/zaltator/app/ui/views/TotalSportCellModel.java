/*
 * Public data holder for a sport-total cell: calorie, step and distance values with their unit
 * labels, a progress value, and a view type set to the sport-total layout id.
 */
package com.zaltator.app.ui.views;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.wristbandhrpro.R;

public class TotalSportCellModel extends UITableViewCellModel
{
    public int calorieNum;
    public int stepsNum;
    public float distanceNum;
    public float progress;

    public String stepUnit;
    public String calorieUnit;
    public String distanceUnit;

    public TotalSportCellModel()
    {
        this.viewType = R.layout.tableviewcell_sport_total;
    }
}
