/*
 * Display-only table cell for a schedule entry. After inflation it looks up its views, and each
 * time a model is set it shows the model's formatted date-time and scheduleContent. It has no
 * switch, so nothing is written back to the model.
 */
package com.zaltator.app.features.alarms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.wristbandhrpro.R;

public class AlarmScheduleCell extends UITableViewCell<AlarmScheduleCellModel> {
    public static final int VIEW_TYPE = R.layout.tableviewcell_alarm_schedule;
    public static AlarmScheduleCell newInstance(Context context)
    {
        // The cast requires the root view of the inflated layout to be an AlarmScheduleCell.
        return (AlarmScheduleCell) UITableViewCell.instanceFromLayout(context, R.layout.tableviewcell_alarm_schedule);
    }

    public AlarmScheduleCell(Context context) {
        super(context);
    }

    public AlarmScheduleCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmScheduleCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private ImageView mIconImageView;
    private TextView timeTextView;
    private TextView contentTextView;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIconImageView = findViewById(R.id.alarmScheduleCell_imageView);
        timeTextView = findViewById(R.id.alarmScheduleCell_timeTextView);
        contentTextView = findViewById(R.id.alarmScheduleCell_contentTextView);
    }

    @Override
    protected void setModelInternal(AlarmScheduleCellModel model) {
        super.setModelInternal(model);
        // With a null model the text views keep whatever they showed before.
        if (model != null) {
            timeTextView.setText(model.getDetailText());
            contentTextView.setText(model.scheduleContent);
        }
    }
}
