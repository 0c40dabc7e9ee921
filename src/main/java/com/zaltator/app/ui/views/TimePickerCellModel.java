/*
 * Models a two-column hour/minute picker and keeps three forms of the chosen time in step: the
 * selected row indexes, the hour and minute fields with a Calendar-backed Date, and the formatted
 * detail text. setDate pushes a time into the rows, and picker selections flow back through
 * updateDate; both end in updateValueText. An optional block minute shrinks the minute column to
 * one fixed entry, so its only row is 0 and the minute comes from blockMinute rather than from the
 * row.
 */
package com.zaltator.app.ui.views;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class TimePickerCellModel extends PickerCellModel
{
    private boolean is12Hours;
    private int hour;
    private int minute;
    private int blockMinute = -1;		// 默认分钟从0~59, 为大于>=0时，表示分钟为具体的值
    private String dateFormat;
    private Date date;
    private Calendar calendar = Calendar.getInstance();

    private String[] ampmsArray = DateFormatSymbols.getInstance().getAmPmStrings();
    /**
     * Built during field initialization, while is12Hours is still false, so the titles are "00" to
     * "23" and each row index equals its hour; updateDate relies on parsing these titles.
     */
    private String[] hoursArray = createHoursArray();
    private String[] minutesArray = createMinutesArray();

    public TimePickerCellModel()
    {
        // Column 0 holds hours and column 1 minutes, selectedRows keeps one index per column, and
        // the starting pattern is 24-hour.
        optionsArray = new String[][]{hoursArray, minutesArray};
        selectedRows = new int[2];
        dateFormat = "kk:mm";
    }

    public void setIs12Hours(boolean is12Hours)
    {
        // Only a real change rewrites the pattern and reformats the detail text; the hour column
        // titles are not rebuilt.
        if (this.is12Hours != is12Hours)
        {
            this.is12Hours = is12Hours;
            if (is12Hours)
            {
                dateFormat = "aahh:mm";
            }
            else
            {
                dateFormat = "kk:mm";
            }
            this.updateValueText();
        }
    }

    public void setDate(Date date)
    {
        this.date = date;
        calendar.setTime(date);
        // HOUR_OF_DAY yields 0 to 23, which doubles as the hour row index, e.g. 14:35 selects row
        // 14; with a block minute of 30 the minute becomes 30 and its row is 0.
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (isBlockMinute())
        {
            this.minute = blockMinute;
        }
        else
        {
            this.minute = calendar.get(Calendar.MINUTE);
        }

        selectedRows[0] = hour;
        selectedRows[1] = isBlockMinute() ? 0 : minute;
        updateValueText();
    }

    public void setDate(int hour, int minute)
    {
        this.hour = hour;
        this.minute = minute;

        selectedRows[0] = this.hour;
        selectedRows[1] = isBlockMinute() ? 0 : minute;

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        date = calendar.getTime();
        updateValueText();
    }

    public Date getDate()
    {
        return date;
    }

    public boolean isBlockMinute()
    {
        return (blockMinute >= 0);
    }

    public void setBlockMinute(int minute)
    {
        // Values above 59 are clamped to 59, and a negative value turns blocking off and restores
        // the full 60-entry column. The stored minute and date stay unchanged until the next
        // setDate or updateDate.
        blockMinute = minute > 59 ? 59 : minute;

        minutesArray = null;
        minutesArray = createMinutesArray();
        optionsArray[1] = minutesArray;
    }

    /**
     * Keeps the date in sync with the picker selection.
     */
    @Override
    public void didSelectedRowInComponent(int component, int row)
    {
        super.didSelectedRowInComponent(component, row);
        updateDate();
    }

    public void updateDate()
    {
        // Titles are parsed back to numbers, e.g. row 7 has title "07" and gives hour 7.
        hour = Integer.valueOf(getTitle(selectedRows[0], 0));
        if (isBlockMinute())
        {
            minute = blockMinute;
        }
        else
        {
            minute = Integer.valueOf(getTitle(selectedRows[1], 1));
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        date = calendar.getTime();

        updateValueText();
    }

    public void updateValueText()
    {
        detailText = DateFormat.format(dateFormat, date);
    }

    @Override
    public CharSequence getDetailText()
    {
        // A registered creator replaces the stored detail text entirely.
        if (detailValueCreator != null)
        {
            return detailValueCreator.createDetailValue(this);
        }
        return detailText;
    }

    private String[] createHoursArray()
    {
        String numberFormat = (is12Hours ? "%d" : "%02d");
        String[] arrays = new String[24];
        for (int i = 0; i < arrays.length; i++)
        {
            arrays[i] = String.format(numberFormat, i);
        }
        return arrays;
    }

    private String[] createMinutesArray()
    {
        String numberFormat = "%02d";
        String[] arrays;
        if (!isBlockMinute())
        {
            // 分钟数为0~59
            arrays = new String[60];
            for (int i = 0; i < arrays.length; i++)
            {
                arrays[i] = String.format(numberFormat, i);
            }
        }
        else
        {
            arrays = new String[1];
            arrays[0] = String.format(numberFormat, blockMinute);
        }
        return arrays;
    }

}
