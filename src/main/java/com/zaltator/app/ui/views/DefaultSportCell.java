/*
 * Shows one sport row as an icon, a whole-number value and a unit label, inflated from its own
 * layout resource. onFinishInflate caches the three child views and setModelInternal fills them
 * from a DefaultSportCellModel.
 */
package com.zaltator.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.utils.StringsUtils;
import com.zaltator.wristbandhrpro.R;

public class DefaultSportCell extends UITableViewCell<DefaultSportCellModel> {


    /**
     * This id is the same one DefaultSportCellModel assigns to viewType in its constructor, so the
     * model and the cell agree on it.
     */
    public static final int VIEW_TYPE = R.layout.tableviewcell_sport_default;

    public static final DefaultSportCell newInstance(Context ctx) {
        return (DefaultSportCell) instanceFromLayout(ctx, R.layout.tableviewcell_sport_default);
    }

    private ImageView mImageView;
    private TextView mValueTextView;
    private TextView mUnitTextView;

/**************************************** constructors ********************************************/
    public DefaultSportCell(Context context) {
        super(context);
    }

    public DefaultSportCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultSportCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups happen only after layout inflation, so the cell should come from newInstance
        // rather than a bare constructor before a model is set.
        mImageView = findViewById(R.id.tableviewcell_sportitem_leftimageview);
        mValueTextView = findViewById(R.id.tableviewcell_sportitem_textview_number);
        mUnitTextView = findViewById(R.id.tableviewcell_sportitem_textview_unit);
    }
/**************************************** constructors ********************************************/

    @Override
    protected void setModelInternal(DefaultSportCellModel model) {
        super.setModelInternal(model);
        mImageView.setImageDrawable(model.sportIcon);
        // The count goes through the project's StringsUtils helper with "%d". The unit text is set
        // without a null check, unlike the unit labels in BHTotalSportCell.
        mValueTextView.setText(StringsUtils.formate("%d", model.number));
        mUnitTextView.setText(model.unitText);
    }
}
