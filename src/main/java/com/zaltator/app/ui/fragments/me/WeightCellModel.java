/*
 * Holds a weight for a table row in either kilograms or pounds. The field of the current mode is
 * the stored value, and the other field is derived from it through ImperialUtils. setImperial
 * converts the stored value into the new mode and rebuilds detailText. The weight setters only
 * store a value and leave detailText to a later updateValueText call.
 */
package com.zaltator.app.ui.fragments.me;

import android.annotation.SuppressLint;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.util.ImperialUtils;

public class WeightCellModel extends UITableViewCellModel {

    /**
     * Only metric mode treats this as the stored value; in imperial mode getWeightMetric
     * overwrites it from mWeightImperial, so a value set here is lost.
     */
    private int mWeightMetric;
    private int mWeightImperial;

    public String metricUnit;
    public String imperialUnit;

    private boolean isImperial;
    public boolean isImperial() {
        return isImperial;
    }
    public void setImperial(boolean imperial) {
        if (isImperial != imperial) {
            isImperial = imperial;
            onImperialChanged();
        }
    }

    /**
     * Runs only on a real change of mode and converts from the mode just left, so switching to
     * imperial derives pounds from the stored kilograms.
     */
    private void onImperialChanged() {
        if (isImperial) {
            mWeightImperial = ImperialUtils.kg_to_lb(mWeightMetric);
        } else {
            mWeightMetric = ImperialUtils.lb_to_kg(mWeightImperial);
        }
        updateValueText();
    }

    public WeightCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        accessoryType = 3;
    }

    public int getWeightMetric() {
        if (isImperial) {
            mWeightMetric = ImperialUtils.lb_to_kg(mWeightImperial);
        }
        return mWeightMetric;
    }
    public void setWeightMetric(int weightMetric) {
        this.mWeightMetric = weightMetric;
    }

    public int getWeightImperial() {
        if (!isImperial) {
            mWeightImperial = ImperialUtils.kg_to_lb(mWeightMetric);
        }
        return mWeightImperial;
    }
    public void setWeightImperial(int weightImperial) {
        this.mWeightImperial = weightImperial;
    }

    /**
     * Shows the current mode's number followed directly by its unit string, e.g. 70 and "kg" give
     * "70kg".
     */
    @SuppressLint("DefaultLocale")
    public void updateValueText() {
        if (isImperial) {
            detailText = String.format("%d%s", mWeightImperial, imperialUnit);
        } else {
            detailText = String.format("%d%s", mWeightMetric, metricUnit) ;
        }
    }

}
