/*
 * A horizontal row of NumberPicker wheels, one per options array, for choosing one string from
 * each column. setupOptionsArray builds the pickers and lays them out; the selection setters and
 * getSelectedRowOfComponent then read or move them by column index. Each picker's view id equals
 * its column index, and onValueChange uses that id to tell the delegate which column changed. Most
 * calls here index numberPickers directly, so setupOptionsArray must have run first.
 */
package com.zaltator.app.ui.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class UIPickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {
    public interface DWPickerViewDelegate {
        /**
         * selectRow is the new row index in the column's options; inComponent is the column index.
         */
        public void didSelectedRowInComponent(int selectRow, int inComponent);
    }

    private static final String TAG = "UIPickerView";

    private NumberPicker[] numberPickers;
    private CharSequence[][] mOptionsArray;

    private int numOfNumPicker;
    private int marginLR = 20;

    private DWPickerViewDelegate delegate;

    public UIPickerView(Context context) {
        super(context);
        init();
    }

    public UIPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UIPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * set the delegate
     *
     * @param delegate the delegate
     */
    public void setDelegate(DWPickerViewDelegate delegate) {
        this.delegate = delegate;
    }

    private NumberPicker createNumberPickerWithTag(int tag) {
        NumberPicker numberPicker = new NumberPicker(getContext());
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The parent does not dispatch state saving to these pickers, so their selection is not
        // restored through the parent's saved state.
        numberPicker.setSaveFromParentEnabled(false);
        numberPicker.setSaveEnabled(true);
        numberPicker.setTag(tag);
        return numberPicker;
    }

    private LayoutParams createLiLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void init() {
        if (isInEditMode()) {
            // Sample columns are shown only in the layout editor preview.
            String[] heightOptions = new String[]{"0", "1", "2", "3", "4"};
            String[] weightOptions = new String[]{"0", "1", "2", "3", "4"};
            setupOptionsArray(new String[][]{heightOptions, weightOptions});
        }
    }

    /**
     * setup the options
     */
    public void setupOptionsArray(String[][] stringsArray) {
        if (stringsArray == null) {
            Log.w(TAG, "the options array is null");
            return;
        }
        // Pickers are rebuilt only when a different array object is passed; passing the same array
        // again does nothing, even if its contents changed.
        if (mOptionsArray == null || mOptionsArray != stringsArray) {
            mOptionsArray = null;
            mOptionsArray = stringsArray;
            int countOfComponent = mOptionsArray.length;
            // An empty array is stored, but the existing pickers and layout stay as they were.
            if (countOfComponent == 0) return;
            numOfNumPicker = countOfComponent;
            numberPickers = null;
            numberPickers = new NumberPicker[numOfNumPicker];
            for (int i = 0; i < numOfNumPicker; ++i) {
                numberPickers[i] = createNumberPickerWithTag(i);
                numberPickers[i].setOnValueChangedListener(this);
                // Displayed values are set before the range, so each picker's range matches its
                // labels: a column with 5 strings gets rows 0 to 4.
                numberPickers[i].setDisplayedValues(stringsArray[i]);
                numberPickers[i].setMinValue(0);
                numberPickers[i].setMaxValue(stringsArray[i].length - 1);
                // The id is the column index that onValueChange reports to the delegate.
                numberPickers[i].setId(i);
            }
            layoutSubViews();
        }

    }

    private void layoutSubViews() {
        // Weight sum equals the number of columns; the pickers themselves wrap their content.
        setWeightSum(numOfNumPicker);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Pickers from an earlier setup are removed before the new ones are added.
        removeAllViews();
        for (int i = 0; i < numOfNumPicker; ++i) {
            LayoutParams liParams = createLiLayoutParams();
            liParams.gravity = Gravity.CENTER_HORIZONTAL;
            liParams.leftMargin = marginLR;
            liParams.rightMargin = marginLR;
            addView(numberPickers[i], liParams);
        }

    }

    public void setSelectedRows(@NonNull int[] selectedRows) {
        // An array whose length differs from the number of columns is ignored as a whole.
        if (selectedRows.length != numberPickers.length) return;
        for (int i = 0; i < selectedRows.length; ++i) {
            numberPickers[i].setValue(selectedRows[i]);
        }
    }

    public void setSelectedValues(String[] selectedValues) {
        if (selectedValues == null) return;
        // selectedValues must hold at least one entry per column; each value is matched against
        // that column's options in order.
        for (int nP = 0; nP < numOfNumPicker; ++ nP) {
            String value = selectedValues[nP];
            int row = -1;
            int valueSum = mOptionsArray[nP].length;
            for (int i = 0; i < valueSum; ++i) {
                if (value.equals(mOptionsArray[nP][i])) {
                    row = i;
                    break;
                }
            }
            // A value with no matching option leaves that column's selection unchanged.
            if (row != -1)
                numberPickers[nP].setValue(row);
        }
    }

    public int getSelectedRowOfComponent(int indexOfComponent) {
        return numberPickers[indexOfComponent].getValue();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The id, not the tag, is used as the column index; both were set to the same number in
        // setupOptionsArray.
        int currentTag = picker.getId();
        if (this.delegate != null) {
            delegate.didSelectedRowInComponent(newVal, currentTag);
        }
    }

    public void setPickerEnabled(boolean enabled) {
        // Before any options are set there are no pickers, so this does nothing.
        if (this.numberPickers != null) {
            for (NumberPicker numberPicker: numberPickers) {
                numberPicker.setEnabled(enabled);
            }
        }
    }
}
