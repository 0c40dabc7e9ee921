/*
 * Data holder for StepsDetailCell whose period text falls back to a dashed placeholder when unset;
 * its view type is that cell's layout id.
 */
package com.zaltator.app.ui.views;

import android.graphics.drawable.Drawable;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.wristbandhrpro.R;

public class StepsDetailCellModel extends UITableViewCellModel
{
    private String durationTime;
    public Drawable sportIcon;
    public int sportTime;
    public int stepsNum;

    public StepsDetailCellModel()
    {
        this.viewType = R.layout.tableviewcell_steps_detail;
    }

    public void setDurationTime(String text)
    {
        this.durationTime = text;
    }

    public String getDurationTime()
    {
        // Null covers both the never-set case and an explicit setDurationTime(null); either one
        // yields the placeholder.
        if(durationTime == null)
        {
            return "--:--~--:--";
        }
        return durationTime;
    }

}
