/*
 * Lets the user pick a date, a time or both, and returns the choice as epoch milliseconds under
 * KEY_DATE. The caller sets mode, and optionally date, before the view is built. onViewCreated
 * hides the picker that mode does not need, starts both pickers from date or the current time, and
 * keeps date updated from their listeners. Pressing the left title returns the result; any other
 * way of finishing cancels it.
 */
package com.zaltator.app.features.alarms;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.wristbandhrpro.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;

public class DateTimeSelectFragment extends BaseFragment {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ModeTime, ModeDateTime, ModeDate})
    public @interface Mode {}

    public static final int ModeTime = 0;
    public static final int ModeDateTime = 1;
    public static final int ModeDate = 2;

    public static final String KEY_DATE = "KEY_DATE";

    @Mode public int mode;
    public Date date;

    private boolean isEditApplied;
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        DatePicker datePicker = findViewById(R.id.fragment_datePicker);
        TimePicker timePicker = findViewById(R.id.fragment_timePicker);

        // ModeDateTime hides neither picker.
        if (mode == ModeTime) {
            datePicker.setVisibility(View.GONE);
        } else if (mode == ModeDate) {
            timePicker.setVisibility(View.GONE);
        }

        if (date == null) {
            date = calendar.getTime();
        } else {
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int y, int m, int d) {
                // calendar.set(y, m, d) keeps the hour and minute, and m is zero-based like
                // Calendar.MONTH, so date changes and time changes combine into one value.
                calendar.set(y, m, d);
                date = calendar.getTime();
            }
        });

        // The time listener is attached after the seed values are set, so seeding the picker does
        // not write back into calendar.
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                date = calendar.getTime();
            }
        });
    }

    @Override
    protected void onLeftTitleClicked() {
        // The left title is the only path here that marks the choice as applied.
        isEditApplied = true;
        popOut();
    }

    @Override
    protected void onFinish() {
        if(isEditApplied) {
            callback();
        }else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onFinish();
    }

    private void callback() {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_DATE, date.getTime());
        setResult(Activity.RESULT_OK, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_datetime_select;
    }
}
