/*
 * Fills a step-detail table cell from a StepsDetailCellModel. newInstance inflates the layout and
 * casts its root, and onFinishInflate caches the image view and three text views. setModelInternal
 * then pushes the icon, period text, walking time and step count through small setters. Each text
 * setter checks its view for null, so if the layout lacks one of those ids, that field is simply
 * left out.
 */
package com.zaltator.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.utils.StringsUtils;
import com.zaltator.wristbandhrpro.R;

public class StepsDetailCell extends UITableViewCell<StepsDetailCellModel>
{
    public final static int VIEW_TYPE = R.layout.tableviewcell_steps_detail;

    private ImageView mImageView;
    private TextView periodTextView;
    private TextView walkingTimeTextView;
    private TextView stepsTextView;


    public static StepsDetailCell newInstance(Context context)
    {
        StepsDetailCell stepsDetailCell = (StepsDetailCell) instanceFromLayout(context, VIEW_TYPE);

        return stepsDetailCell;
    }

    public StepsDetailCell(Context context)
    {
        super(context);
    }

    public StepsDetailCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StepsDetailCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // These lookups must run before setModelInternal; until inflation finishes, the fields
        // stay null and the text setters below do nothing.
        mImageView = findViewById(R.id.tableviewcell_detailed_steps_leftImageView);
        periodTextView = findViewById(R.id.tableviewcell_detailed_steps_periodTextView);
        stepsTextView = findViewById(R.id.tableviewcell_detailed_steps_stepsTextView);
        walkingTimeTextView = findViewById(R.id.tableviewcell_detailed_steps_walkingTimeTextView);
    }

    @Override
    protected void setModelInternal(StepsDetailCellModel data)
    {
        super.setModelInternal(data);

        // A null icon keeps the current drawable.
        if(data.sportIcon != null)
            mImageView.setImageDrawable(data.sportIcon);

        // getDurationTime never returns null, so a model with no period set shows the dashed
        // placeholder.
        setPeriodText(data.getDurationTime());
        setWalkingTime(data.sportTime);
        setSteps(data.stepsNum);

    }

    /**
     * A null text is ignored, leaving the previous period in place.
     */
    private void setPeriodText(String test)
    {
        if(periodTextView != null && test != null)
            periodTextView.setText(test);
    }

    private void setWalkingTime(int time)
    {
        if(walkingTimeTextView != null)
        {
            walkingTimeTextView.setText(StringsUtils.formate("%d", time));
        }
    }

    private void setSteps(int steps)
    {
        if(stepsTextView != null)
        {
            stepsTextView.setText(StringsUtils.formate("%d", steps));
        }
    }

}
