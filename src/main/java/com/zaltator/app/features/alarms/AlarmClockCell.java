/*
 * Table cell for one alarm that shows the model's formatted time, its content text and an on/off
 * switch. Flipping the switch writes the new state back into the bound AlarmClockCellModel. Child
 * views are looked up once after inflation and filled each time a model is set.
 */
package com.zaltator.app.features.alarms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.wristbandhrpro.R;

public class AlarmClockCell extends UITableViewCell<AlarmClockCellModel> {
    /**
     * This is the same layout id that AlarmClockCellModel stores as its viewType.
     */
    public static final int VIEW_TYPE = R.layout.tableviewcell_alarm_clock;

    public static AlarmClockCell newInstance(Context context) {
        // The cast requires the root view of the inflated layout to be an AlarmClockCell.
        return (AlarmClockCell) UITableViewCell.instanceFromLayout(context, R.layout.tableviewcell_alarm_clock);
    }

    public AlarmClockCell(Context context) {
        super(context);
    }

    public AlarmClockCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmClockCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView mIconImageView;
    private TextView timeTextView;
    private TextView contentTextView;
    private Switch switchView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIconImageView = findViewById(R.id.alarmClockCell_imageView);
        timeTextView = findViewById(R.id.alarmClockCell_timeTextView);
        contentTextView = findViewById(R.id.alarmClockCell_contentTextView);
        switchView = findViewById(R.id.alarmClockCell_switchView);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setModelInternal calls setChecked with model.enabled, and that call fires this
                // listener. The equality check turns such a refresh into a no-op, so only real
                // toggles change the model.
                if( mModel != null && mModel.enabled != isChecked) {
                    mModel.setEnabled(isChecked);
                }
            }
        });

    }

    @Override
    protected void setModelInternal(AlarmClockCellModel model) {
        super.setModelInternal(model);
        // With a null model the views keep showing the values of the previous model.
        if (model != null) {
            timeTextView.setText(model.getDetailText());
            contentTextView.setText(model.alarmContent);
            switchView.setChecked(model.enabled);
        }
    }
}
