/*
 * Holds the data for one DefaultSportCell: icon, count and unit text, with viewType preset to the
 * same layout id as DefaultSportCell.VIEW_TYPE.
 */
package com.zaltator.app.ui.views;

import android.graphics.drawable.Drawable;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.wristbandhrpro.R;

public class DefaultSportCellModel  extends UITableViewCellModel {

    public Drawable sportIcon;    //运动Icon
    public int      number;   //运动数量
    public String   unitText; //运动单位

    public DefaultSportCellModel() {
        viewType = R.layout.tableviewcell_sport_default;
    }
}
