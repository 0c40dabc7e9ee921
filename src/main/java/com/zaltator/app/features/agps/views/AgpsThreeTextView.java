/*
 * A vertical, horizontally centered stack of three labels: title on top, then value, then unit.
 * Values for these come from the AgpsThreeTextView styleable attributes in XML, and setters and
 * getters let code change the text or styling later. The gap between labels comes from
 * generateDefaultLayoutParams, which gives every child added after the first a 4dp top margin.
 */
package com.zaltator.app.features.agps.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.app.utils.Dimens;
import com.zaltator.wristbandhrpro.R;

public class AgpsThreeTextView extends LinearLayout {

    private int spacing = 0;
    TextView mTitleTv;
    TextView mUnitTv;
    TextView mValueTv;

    public AgpsThreeTextView(Context context) {
        super(context);
        init(context, null);
    }

    public AgpsThreeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attributeSet) {
        // The labels are created before the attributes are read, because the setters below write
        // into them.
        loadSubviews();

        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.AgpsThreeTextView);

            // Styleable indices: 0 = title, 1 = unit, 2 = value
            if (a.hasValue(0)) {
                setTitle(a.getText(0));
            }
            if (a.hasValue(2)) {
                setValue(a.getText(2));
            }
            if (a.hasValue(1)) {
                setUnit(a.getText(1));
            }

            // The TypedArray is recycled only after all three values have been read from it.
            a.recycle();
        }
    }

    private void loadSubviews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        final int padding = Dimens.dp8(getContext());
        setPadding(padding, padding, padding, padding);

        // spacing must be set before the addView calls below, because generateDefaultLayoutParams
        // reads it as each child is added.
        spacing = Dimens.dp2px(getContext(), 4);
        mTitleTv = newTextView();
        mValueTv = newValueTextView();
        mUnitTv = newTextView();

        // The add order fixes the layout order. The title is added when the child count is 0 and
        // gets no margin, while the value and unit each get a 4dp top margin.
        addView(mTitleTv);
        addView(mValueTv);
        addView(mUnitTv);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        LayoutParams layoutParams = super.generateDefaultLayoutParams();
        // addView without LayoutParams falls back to this method for children that have none.
        // Checking the current child count makes every label except the first get the spacing as
        // its top margin.
        if (getChildCount() > 0) {
            layoutParams.topMargin = spacing;
        }
        return layoutParams;
    }

    private TextView newTextView() {
        final TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // Title and unit share this gray style, while the value uses the larger white style below.
        tv.setTextColor(getResources().getColor(R.color.lightGray));
        return tv;
    }

    private TextView newValueTextView() {
        final TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // At 17sp the value is larger than the title and unit, which use the default text size.
        tv.setTextSize(17f);
        return tv;
    }

    public void setTitle(CharSequence sequence) {
        mTitleTv.setText(sequence);
    }

    public void setValue(CharSequence sequence) {
        mValueTv.setText(sequence);
    }

    public void setUnit(CharSequence sequence) {
        mUnitTv.setText(sequence);
    }

    public TextView getTitleTv() {
        return mTitleTv;
    }

    public TextView getValueTv() {
        return mValueTv;
    }

    public TextView getUnitTv() {
        return mUnitTv;
    }
}
