/*
 * Keeps one length in both centimetres and feet plus inches, and builds the cell's detail text
 * from whichever pair matches the current mode. Switching modes with setImperial converts the old
 * mode's values into the new mode's values, and getLengthMetric recomputes centimetres while in
 * imperial mode. The value and unit setters only store their values, so a caller must call
 * updateValueText afterwards to refresh the shown text.
 */
package com.zaltator.app.ui.fragments.me;

import android.annotation.SuppressLint;
import android.support.annotation.IntDef;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.util.ImperialUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 长度单元格模型，在公制与英制之间换算并生成显示文本
 */

public class LengthCellModel extends UITableViewCellModel {

    /**
     * Set by the constructor and read by LengthEditFragment to choose which picker option list to
     * show.
     */
    public int lengthType;

    @IntDef({LengthTypeHeight, LengthTypeWalkStride, LengthTypeRunStride})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LengthType {
    }

    public static final int LengthTypeHeight = 0;
    public static final int LengthTypeWalkStride = 1;   // 步距
    public static final int LengthTypeRunStride = 2;    // 跑距

    public LengthCellModel(@LengthType int lengthType) {
        this.lengthType = lengthType;
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        accessoryType = 3;
    }

    /**
     * Only the pair that matches isImperial is authoritative; the other pair is refreshed on a
     * mode switch or, for centimetres, inside getLengthMetric.
     */
    private int mLengthMetric;
    private int mLengthFoot;
    private int mLengthInch;

    private String mMetricUnit;
    private String mFootUnit;
    private String mInchUnit;

    private boolean isImperial;

    @SuppressLint("DefaultLocale")
    public void updateValueText() {
        if (isImperial) {
            detailText = String.format("%d%s%d%s", mLengthFoot, mFootUnit, mLengthInch, mInchUnit);
        } else {
            detailText = String.format("%d%s", mLengthMetric, mMetricUnit);
        }
    }

    /**
     * Runs after isImperial has already flipped, so it converts from the previous mode: into feet
     * and inches from centimetres, or back into centimetres from feet and inches.
     */
    private void onImperialChanged() {
        if (isImperial) {
            int[] footAndInch = ImperialUtils.centimeter_to_FootAndInch(mLengthMetric);
            mLengthFoot = footAndInch[0];
            mLengthInch = footAndInch[1];
        } else {
            mLengthMetric = ImperialUtils.foot_inch_to_centimeter(mLengthFoot, mLengthInch);
        }
        updateValueText();
    }

    public boolean isImperial() {
        return isImperial;
    }

    public void setImperial(boolean imperial) {
        // Setting the mode that is already current does nothing, so no conversion runs; to load
        // new centimetres, a caller must switch to metric first.
        if (isImperial != imperial) {
            isImperial = imperial;
            onImperialChanged();
        }
    }

    public int getLengthMetric() {
        // The foot and inch setters leave the centimetre field stale, so in imperial mode it is
        // recomputed before it is returned.
        if (isImperial) {
            mLengthMetric = ImperialUtils.foot_inch_to_centimeter(mLengthFoot, mLengthInch);
        }
        return mLengthMetric;
    }

    public void setLengthMetric(int lengthMetric) {
        mLengthMetric = lengthMetric;
    }

    public int getLengthFoot() {
        return mLengthFoot;
    }

    public void setLengthFoot(int lengthFoot) {
        mLengthFoot = lengthFoot;
    }

    public int getLengthInch() {
        return mLengthInch;
    }

    public void setLengthInch(int lengthInch) {
        mLengthInch = lengthInch;
    }

    public String getMetricUnit() {
        return mMetricUnit;
    }

    public void setMetricUnit(String metricUnit) {
        mMetricUnit = metricUnit;
    }

    public String getFootUnit() {
        return mFootUnit;
    }

    public void setFootUnit(String footUnit) {
        mFootUnit = footUnit;
    }

    public String getInchUnit() {
        return mInchUnit;
    }

    public void setInchUnit(String inchUnit) {
        mInchUnit = inchUnit;
    }
}
