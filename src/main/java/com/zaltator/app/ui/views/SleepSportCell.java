/*
 * Binds a SleepSportCellModel to a table cell inflated from the sport-sleep layout. newInstance
 * inflates the layout and casts it, onFinishInflate caches the five child views, and
 * setModelInternal copies the model's icon, hour and minute counts and unit labels into those
 * views. The view lookups must finish before any model is set, because setModelInternal uses the
 * cached fields without null checks.
 */
package com.zaltator.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.utils.StringsUtils;
import com.zaltator.wristbandhrpro.R;

public class SleepSportCell extends UITableViewCell<SleepSportCellModel>
{
    private ImageView sportImageView;
    private TextView sleepHourTextView;
    private TextView sleepHourUnitTextView;
    private TextView sleepMinuteTextView;
    private TextView sleepMinuteUnitTextView;

    /**
     * This layout resource id is used both to inflate the cell and as its view type;
     * SleepSportCellModel sets the same id.
     */
    public final static int VIEW_TYPE = R.layout.tableviewcell_sport_sleep;


    public SleepSportCell(Context context)
    {
        super(context);
    }

    public SleepSportCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SleepSportCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public static SleepSportCell newInstance(Context context)
    {
        // The cast holds only while the root of this layout is a SleepSportCell.
        return (SleepSportCell)instanceFromLayout(context, VIEW_TYPE);
    }
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        sportImageView = findViewById(R.id.tableviewcell_sleep_imageview_left);
        sleepHourTextView = findViewById(R.id.tableviewcell_sleep_textview_hour);
        sleepHourUnitTextView = findViewById(R.id.tableviewcell_sleep_textview_hourunit);
        sleepMinuteTextView = findViewById(R.id.tableviewcell_sleep_textview_minute);
        sleepMinuteUnitTextView = findViewById(R.id.tableviewcell_sleep_textview_minuteunit);
    }

    @Override
    protected void setModelInternal(SleepSportCellModel data)
    {
        super.setModelInternal(data);

        // A null icon leaves whatever drawable the image view already shows.
        if(data.sportIcon != null)
            sportImageView.setImageDrawable(data.sportIcon);

        // Counts go through the "%d" pattern, while unit labels are set as given, so a null label
        // clears that TextView.
        sleepHourTextView.setText(StringsUtils.formate("%d", data.sleepHour));
        sleepHourUnitTextView.setText(data.sleepHourUnitText);


        sleepMinuteTextView.setText(StringsUtils.formate("%d", data.sleepMinute));
        sleepMinuteUnitTextView.setText(data.sleepMinuteUnitText);
    }
}
