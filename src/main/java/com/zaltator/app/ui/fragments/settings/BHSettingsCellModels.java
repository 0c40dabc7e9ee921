/*
 * Groups the row models for a settings table; each is a VALUE1 cell whose detailText is rebuilt by
 * updateValueText from its fields. RemindCellModel and StrideCellModel call updateValueText from
 * their setters. The other models show new values only after a caller invokes it, and that
 * includes the time-range models when their 12-hour flag changes. Time ranges are formatted as
 * start~end through Android's DateFormat, and a row that is switched off shows disableText
 * instead.
 */
package com.zaltator.app.ui.fragments.settings;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.util.ImperialUtils;

import java.util.Date;

public class BHSettingsCellModels {

    public static class HeartRemindCellModel extends UITableViewCellModel {
        public String disableText;

        public String heartUnit;
        public int heartRate;

        public byte ringSet;
        public boolean hasRingSet;

        public boolean enabled;

        public HeartRemindCellModel() {
            viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            accessoryType = 3;
        }

        /**
         * With heartRate 120 and heartUnit "bpm" this gives "120bpm"; when enabled is false, the
         * rate is not shown at all.
         */
        @SuppressLint("DefaultLocale")
        public void updateValueText() {
            if (enabled) {
                detailText = String.format("%d%s", heartRate, heartUnit) ;
            } else {
                detailText = disableText;
            }
        }
    }


    /**
     * Keeps its start and end as Date values that an editor such as FuncSwitchEditFragment writes
     * directly into the public fields.
     */
    public static class FunctionSwitchCellModel extends UITableViewCellModel {
        private String dateFormat = "kk:mm";
        public String disableText;
        public Date startDate;
        public Date endDate;

        private boolean is12Hours;

        public FunctionSwitchCellModel() {
            viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            accessoryType = 3;
        }

        public boolean isIs12Hours() {
            return is12Hours;
        }

        /**
         * Switches between the "aahh:mm" pattern, which puts the AM/PM marker before the hour, and
         * "kk:mm". It does not refresh detailText, so callers must call updateValueText
         * afterwards.
         */
        public void setIs12Hours(boolean is12Hours) {
            if (this.is12Hours != is12Hours) {
                this.is12Hours = is12Hours;
                if (this.is12Hours) {
                    dateFormat = "aahh:mm";
                } else {
                    dateFormat = "kk:mm";
                }
            }
        }

        public boolean enabled;

        @SuppressLint("DefaultLocale")
        public void updateValueText() {
            if (enabled) {
                detailText = String.format("%s~%s",
                        DateFormat.format(dateFormat, startDate).toString(),
                        DateFormat.format(dateFormat, endDate).toString());
            } else {
                detailText = disableText;
            }
        }
    }


    /**
     * Unlike the other time-range models, every setter here rebuilds detailText right away when
     * the value changes.
     */
    public static class RemindCellModel extends UITableViewCellModel {
        public byte ringSet;

        private String dateFormat = "kk:mm";
        public Date startDate;
        public Date endDate;

        private boolean is12Hours;

        public RemindCellModel() {
            viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            accessoryType = 3;
        }

        public boolean isIs12Hours() {
            return is12Hours;
        }

        /**
         * Places the AM/PM marker after the minutes, unlike the other two time-range models, and
         * refreshes the text at once.
         */
        public void setIs12Hours(boolean is12Hours) {
            if (this.is12Hours != is12Hours) {
                this.is12Hours = is12Hours;
                if (this.is12Hours) {
                    dateFormat = "hh:mmaa";
                } else {
                    dateFormat = "kk:mm";
                }

                updateValueText();
            }
        }

        /**
         * Compares by reference, so passing a different but equal Date still refreshes, while
         * changing the stored Date in place does not.
         */
        public void setStartDate(Date s) {
            if (startDate != s) {
                startDate = s;
                updateValueText();
            }
        }
        public void setEndDate(Date e) {
            if (endDate != e) {
                endDate = e;
                updateValueText();
            }
        }

        public String disableText;
        public boolean enabled;

        public void setEnabled(boolean b) {
            if (enabled != b) {
                enabled = b;
                updateValueText();
            }
        }

        @SuppressLint("DefaultLocale")
        public void updateValueText() {
            if (enabled) {
                detailText = String.format("%s~%s",
                        DateFormat.format(dateFormat, startDate).toString(),
                        DateFormat.format(dateFormat, endDate).toString());
            } else {
                detailText = disableText;
            }
        }

    }

    /**
     * Stores only whole hours and builds the displayed Dates on each call, with the end fixed at
     * minute 59, so the defaults of 8 and 19 give a range that ends at 19:59.
     */
    public static class DrinkReminderCellModel extends UITableViewCellModel {
        public Date startDate() {
            return CalendarUtils.dateFromHour(startHour);
        }

        public Date endDate() {
            return CalendarUtils.dateFromHourMinute(endHour, 59);
        }

        private String dateFormat = "kk:mm";

        private boolean is12Hours;

        public boolean isIs12Hours() {
            return is12Hours;
        }

        public void setIs12Hours(boolean is12Hours) {
            if (this.is12Hours != is12Hours) {
                this.is12Hours = is12Hours;
                if (this.is12Hours) {
                    dateFormat = "aahh:mm";
                } else {
                    dateFormat = "kk:mm";
                }
            }
        }

        public DrinkReminderCellModel() {
            viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            accessoryType = 3;
        }

        public String disableText;
        /**
         * These fields are package-private so that DrinkReminderEditFragment, in the same package,
         * can read and write them.
         */
        int intervalMins = 30;
        int startHour = 8;
        int endHour = 19;
        boolean enabled = false;

        @SuppressLint("DefaultLocale")
        public void updateValueText() {
            if (enabled) {
                detailText = String.format("%s~%s",
                        DateFormat.format(dateFormat, startDate()).toString(),
                        DateFormat.format(dateFormat, endDate()).toString());
            } else {
                detailText = disableText;
            }
        }

    }


    /**
     * Holds a stride either in centimetres or in feet and inches, and the fields of the current
     * mode are the stored value. Change the mode through setImperial, because assigning isImperial
     * directly skips the conversion.
     */
    public static class StrideCellModel extends UITableViewCellModel {
        public int strideMetric;
        public int strideFoot;
        public int strideInch;

        public String metricUnit;
        public String footUnit;
        public String inchUnit;

        public boolean isImperial;

        public void setImperial(boolean imperial) {
            if (isImperial != imperial) {
                isImperial = imperial;
                onImperialChanged();
            }
        }

        private void onImperialChanged() {
            if (isImperial) {
                // The returned array holds feet first and inches second.
                int[] result = ImperialUtils.centimeter_to_FootAndInch(strideMetric);
                strideFoot = result[0];
                strideInch = result[1];
            } else {
                strideMetric = ImperialUtils.foot_inch_to_centimeter(strideFoot, strideInch);
            }
            updateValueText();
        }

        public StrideCellModel() {
            viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            accessoryType = 3;
        }

        public void setStrideMetric(int strideMetric) {
            if (this.strideMetric != strideMetric) {
                this.strideMetric = strideMetric;
                updateValueText();
            }
        }


        /**
         * In imperial mode, the stored metric value is replaced by one converted from feet and
         * inches before it is returned.
         */
        public int getStrideMetric() {
            if (isImperial) {
                strideMetric = ImperialUtils.foot_inch_to_centimeter(strideFoot, strideInch);
            }
            return strideMetric;
        }


        public void setStrideFoot(int strideFoot) {
            if (this.strideFoot != strideFoot) {
                this.strideFoot = strideFoot;
                updateValueText();
            }
        }

        public void setStrideInch(int strideInch) {
            if (this.strideInch != strideInch) {
                this.strideInch = strideInch;
                updateValueText();
            }
        }



        @SuppressLint("DefaultLocale")
        public void updateValueText() {
            if (isImperial) {
                // Feet and inches are joined without spaces, e.g. 2, "ft", 5 and "in" give
                // "2ft5in".
                detailText = String.format("%d%s%d%s", strideFoot, footUnit, strideInch, inchUnit);
            } else {
                detailText = String.format("%d%s", strideMetric, metricUnit) ;
            }
        }

    }


    public static class GoalCellModel extends UITableViewCellModel {
        public int goalValue;
        public String goalUnit;
        public byte goalRingSet;

        public GoalCellModel() {
            viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            accessoryType = 3;
        }

        @SuppressLint("DefaultLocale")
        public void updateValueText() {
            // E.g. a goalValue of 10000 with goalUnit "steps" gives "10000steps".
            detailText = String.format("%d%s", goalValue, goalUnit) ;
        }

    }

}
