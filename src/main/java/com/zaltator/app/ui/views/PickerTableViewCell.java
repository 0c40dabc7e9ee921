/*
 * Builds a table cell with a title/detail row and an inline UIPickerView beneath it; each click
 * expands or collapses the picker with a 200 ms height animation. initialize dereferences
 * mPickerView right after the superclass constructor, and createLayoutForCustom is the only place
 * that assigns it, so the base constructor has to run that method first. Picker changes reach the
 * PickerCellModel through the delegate callback, which then refreshes the detail text. The lock
 * flag makes those callbacks be ignored while an animation runs.
 */
package com.zaltator.app.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.ui.widgets.UIPickerView;
import com.zaltator.wristbandhrpro.R;

public class PickerTableViewCell extends UITableViewCell<PickerCellModel> implements UIPickerView.DWPickerViewDelegate {

    /**
     * This is an id resource equal to the viewType that PickerCellModel sets. Unlike the
     * layout-based cells, newInstance builds the views in code.
     */
    public static final int VIEW_TYPE = R.id.cell_viewType_picker;

    public static PickerTableViewCell newInstance(Context ctx) {
        return new PickerTableViewCell(ctx);
    }

    private UIPickerView mPickerView;
    /**
     * This flag only changes when an animation ends, so it describes the last finished state.
     */
    private boolean isCollapsed;
    /**
     * True from the start of either animation until it ends. didSelectedRowInComponent ignores the
     * picker while it is set.
     */
    private boolean lock;
    /******************************************* constuctors *****************************************/
    public PickerTableViewCell(Context context) {
        super(context);
        initialize();
    }

    public PickerTableViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PickerTableViewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        mPickerView.setDelegate(this);
        mPickerView.setVisibility(GONE);
        // The picker starts hidden at 1 px, the same lower bound both animations use.
        mPickerView.getLayoutParams().height = 1;
        isCollapsed = true;

        // This goes through super because this class's setOnClickListener override discards
        // listeners, so clicks always toggle the picker.
        super.setOnClickListener(internalClickListener);
    }
    /******************************************* constuctors *****************************************/

    @Override
    protected void createLayoutForCustom() {

        RelativeLayout lineContainer = new RelativeLayout(getContext());
        // A generated id is needed so the picker can be placed BELOW this row with a
        // RelativeLayout rule.
        lineContainer.setId(View.generateViewId());
        lineContainer.setGravity(Gravity.CENTER_VERTICAL);
        // The row's minimum height is the content view's minimum minus its vertical padding; for
        // example a minimum of 120 with 10 px top and bottom padding gives 100.
        lineContainer.setMinimumHeight(mContentView.getMinimumHeight() - mContentView.getPaddingTop() - mContentView.getPaddingBottom());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContentView.addView(lineContainer, params);

        // These are base-class fields, filled here and placed at the start and end of the row.
        mTitleTextView = super.newTitleTextView();
        mDetailTextView = super.newDetailTextView();

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        lineContainer.addView(mTitleTextView, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        lineContainer.addView(mDetailTextView, params);

        // pickview
        mPickerView = new UIPickerView(getContext());
        // The picker spans the full width directly under the title row.
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, lineContainer.getId());
        mContentView.addView(mPickerView, params);
    }

    @Override
    protected void setModelInternal(PickerCellModel model) {
        super.setModelInternal(model);
        // Missing options or selections leave the picker's current contents as they are.
        if(model != null) {
            if(model.optionsArray != null) {
                mPickerView.setupOptionsArray(model.optionsArray);
            }
            if(model.selectedRows != null) {
                mPickerView.setSelectedRows(model.selectedRows);
            }
        }
    }

    @Override
    public void didSelectedRowInComponent(int row, int component) {
        if(mModel != null && !lock) {
            mModel.didSelectedRowInComponent(row, component);
            // After the model records the choice, the detail text is recomputed so the row shows
            // the new value at once.
            updateDetailText();
        }
    }

    public void updateDetailText() {
        if(mModel != null) {
            mDetailTextView.setText(mModel.getDetailText());
        }
    }

    private OnClickListener internalClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onCellClicked();
        }
    };

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // do nothing protect.
    }

    /**
     * isCollapsed only flips when an animation ends, so a click during an animation starts the
     * same direction again.
     */
    public void onCellClicked() {
        if(isCollapsed) {
            animToExpand();
        }
        else {
            animToCollapse();
        }
    }
    /**
     * 展开pickview
     */
    private void animToExpand() {
        lock = true;
        ViewGroup.LayoutParams params = mPickerView.getLayoutParams();
        // The picker is measured at the content width minus horizontal padding, with unbounded
        // height, to get its natural height while still collapsed. For example, a width of 1080
        // with 32 px padding on each side measures at exactly 1016.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(mContentView.getWidth() - mContentView.getPaddingLeft() - mContentView.getPaddingRight(), View.MeasureSpec.EXACTLY);
        mPickerView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int height = mPickerView.getMeasuredHeight();
        mPickerView.setVisibility(VISIBLE);
        // Each frame writes the animated value into the layout height, which forces a relayout,
        // growing from 1 px to the measured height.
        ValueAnimator va = ValueAnimator.ofInt(1, height);
        va.setDuration(200);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = mPickerView.getLayoutParams();
                int lineHeight = (Integer) animation.getAnimatedValue();
                params.height = lineHeight;
                mPickerView.setLayoutParams(params);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isCollapsed = false;
                lock = false;
                // Once fully open, the model's selection is re-applied so the picker shows the
                // current choice. mModel is dereferenced here without a null check, so a model is
                // expected before expanding.
                mPickerView.setSelectedRows(mModel.selectedRows);
            }
        });
        va.start();
    }

    /**
     * 收起pickview
     */
    private void animToCollapse() {
        lock = true;
        // The animation starts from the last measured height, which is the expanded height.
        ValueAnimator va = ValueAnimator.ofInt(mPickerView.getMeasuredHeight(), 1);
        va.setDuration(200);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = mPickerView.getLayoutParams();
                int lineHeight = (Integer) animation.getAnimatedValue();
                params.height = lineHeight;
                mPickerView.setLayoutParams(params);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The picker is hidden only after it has shrunk to 1 px, leaving it ready for the
                // next expansion.
                mPickerView.setVisibility(GONE);
                isCollapsed = true;
                lock = false;
            }
        });
        va.start();
    }
}
