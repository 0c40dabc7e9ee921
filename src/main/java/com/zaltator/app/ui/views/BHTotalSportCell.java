/*
 * Shows a daily activity summary in one table cell: a circular progress bar plus step count,
 * calorie count and distance, each beside its own unit label. The cell is inflated from a layout,
 * onFinishInflate caches the child views once, and setModelInternal then copies a
 * TotalSportCellModel into them, animating the progress to the model's value. Steps and calories
 * are formatted as integers and distance with two decimals.
 */
package com.zaltator.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.ui.widgets.UICircularProgressBar;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;

/**
 * 健身活动的Cell，其中包括了运动步数、消耗的卡路里、以及运动距离等信息。
 *
 */
public class BHTotalSportCell extends UITableViewCell<TotalSportCellModel> {

    /**
     * The view type is the same layout id that newInstance inflates, so one value names both the
     * cell kind and its layout.
     */
    public static final int VIEW_TYPE = R.layout.tableviewcell_sport_total;

    public static BHTotalSportCell newInstance(Context context) {
        return (BHTotalSportCell) instanceFromLayout(context, R.layout.tableviewcell_sport_total);
    }

    private UICircularProgressBar circularProgressBar;
    private TextView stepsNumTextView;
    private TextView stepsUnitTextView;
    private TextView calorieNumTextView;
    private TextView calorieUnitTextView;
    private TextView distanceNumTextView;
    private TextView distanceUnitTextView;

    public BHTotalSportCell(Context context) {
        super(context);
    }

    public BHTotalSportCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BHTotalSportCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The constructors do no lookups, so these fields are only set when the cell comes from
        // layout inflation, as in newInstance; setModelInternal depends on them.
        circularProgressBar = findViewById(R.id.tableviewcell_sportbrief_circularprogressbar);
        stepsNumTextView = findViewById(R.id.tableviewcell_sportbrief_textview_steps);
        stepsUnitTextView = findViewById(R.id.tableviewcell_sportbrief_textview_steps_unit);
        calorieNumTextView = findViewById(R.id.tableviewcell_sportbrief_textview_calorie);
        calorieUnitTextView = findViewById(R.id.tableviewcell_sportbrief_textview_calorie_unit);
        distanceNumTextView = findViewById(R.id.tableviewcell_sportbrief_textview_distance);
        distanceUnitTextView = findViewById(R.id.tableviewcell_sportbrief_textview_distance_unit);
    }

    @Override
    protected void setModelInternal(TotalSportCellModel model) {
        super.setModelInternal(model);
        circularProgressBar.setProgressWithAnimation(model.progress);
        stepsNumTextView.setText(StringUtils.format("%d", model.stepsNum));
        // A null unit leaves the label's current text in place, so only non-null units overwrite
        // it.
        if(model.stepUnit != null) {
            stepsUnitTextView.setText(model.stepUnit);
        }
        calorieNumTextView.setText(StringUtils.format("%d", model.calorieNum));
        if(model.calorieUnit != null) {
            calorieUnitTextView.setText(model.calorieUnit);
        }
        // The pattern "%.2f" asks for two decimal places; under standard Java formatting 3.456
        // would show as 3.46.
        distanceNumTextView.setText(StringUtils.format("%.2f", model.distanceNum));
        if(model.distanceUnit != null) {
            distanceUnitTextView.setText(model.distanceUnit);
        }
    }
}
