/*
 * Models a multi-column picker cell: optionsArray holds each column's choices and selectedRows the
 * chosen index per column, created lazily to match the column count. Selections arrive through
 * setSelectedValues or didSelectedRowInComponent. getDetailText turns the current choice into the
 * cell's detail string, either through a custom DetailValueCreator or through one of three modes
 * (integer sum, float sum, concatenation) plus an optional suffix.
 */
package com.zaltator.app.ui.views;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.wristbandhrpro.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PickerCellModel extends UITableViewCellModel {

    /**
     * When true, getSelectedIntSum multiplies the earlier columns by a weight before adding them.
     */
    public boolean userTruncateNumber = false;
    public int[] selectedRows;
    public String[][] optionsArray;
    public int detailMode;
    public String detailSuffix;
    public DetailValueCreator detailValueCreator;

    public PickerCellModel() {
        // The view type is an id resource matching PickerTableViewCell.VIEW_TYPE. The detail text
        // defaults to concatenating the chosen titles.
        viewType = R.id.cell_viewType_picker;
        selectionStyle = 0;
        detailMode = DetailModeAppend;
    }

    public void setSelectedValues(@NonNull String[] values) {
        // values needs at least one entry per column. A value not found in its column leaves that
        // column's previous selection unchanged.
        ensureSelectedRows();
        if(selectedRows == null) {
            return;
        }
        for(int i = 0, length = optionsArray.length; i < length; i++) {
            for (int j = 0, length2 = optionsArray[i].length; j < length2; j++) {
                // Only the first matching option counts, so duplicate titles resolve to the lowest
                // index.
                if (values[i].equals(optionsArray[i][j])) {
                    selectedRows[i] = j;
                    break;
                }
            }
        }
    }

    public void ensureSelectedRows() {
        if (selectedRows == null
                && optionsArray != null) {
            // The new array is all zeros, so every column starts at its first option. It is
            // created only once and does not resize if optionsArray changes later.
            selectedRows = new int[optionsArray.length];
        }
    }

    /**
     * 通知该cell选中了某一行
     * @param row
     * @param component
     */
    public void didSelectedRowInComponent(int row, int component) {
        ensureSelectedRows();
        if (selectedRows != null) {
            // component must be a valid column index and row is stored without any bounds check.
            selectedRows[component] = row;
        }
    }

    /**
     * 根据行索引获取其标题文字
     * @param row
     * @param component
     * @return
     */
    public String getTitle(int row, int component) {
        // There are no bounds checks; an index outside optionsArray throws
        // ArrayIndexOutOfBoundsException.
        return optionsArray[component][row];
    }

    /**
     * 获取当前选中的选项的数据
     * @return
     */
    public String[] getSelectedTitles() {
        // selectedRows must already exist, through ensureSelectedRows or a prior selection.
        String [] titles = new String[selectedRows.length];
        for(int i = 0; i < selectedRows.length; i++) {
            int row = selectedRows[i];
            titles[i] = getTitle(row, i);
        }
        return titles;
    }

    public int getSelectedIntSum() {
        int sum = 0;
        int total = selectedRows.length;
        for(int i = 0; i < total; i++) {
            int row = selectedRows[i];
            // Each selected title must parse as an integer, or Integer.valueOf throws
            // NumberFormatException.
            int number = Integer.valueOf(getTitle(row, i));

            // Every column except the last is multiplied by (total-1-i)*10. With two columns
            // showing "4" and "5" this gives 4*10 + 5 = 45. With three columns "1", "2", "3" it
            // gives 1*20 + 2*10 + 3 = 43.
            if(this.userTruncateNumber && i < (total - 1)) {
                number *= ((total - 1) - i) * 10;
            }
            sum += number;
        }
        return sum;
    }

    public float getSelectedFloatSum() {
        float sum = 0;
        for(int i = 0, total = selectedRows.length; i < total; i++) {
            int row = selectedRows[i];
            // Titles are parsed as floats and added, so "1" and "0.5" give 1.5.
            float number = Float.valueOf(getTitle(row, i));
            sum += number;
        }
        return sum;
    }

    @Override
    public CharSequence getDetailText() {
        // A custom creator replaces the built-in modes and the suffix entirely.
        if (detailValueCreator != null) {
            return detailValueCreator.createDetailValue(this);
        }

        // Before any selection exists, the base class's detail text is used.
        if (selectedRows == null) {
            return super.getDetailText();
        }

        StringBuilder stringBuilder = new StringBuilder();

        // A detailMode outside the three constants appends nothing, leaving only the suffix.
        switch (detailMode) {
            case DetailModeIntSum:
                stringBuilder.append(getSelectedIntSum());
                break;
            case DetailModeFloatSum:
                stringBuilder.append(getSelectedFloatSum());
                break;
            case DetailModeAppend:
                // Titles are joined with no separator, so "08" and "30" become "0830".
                for (int i = 0, length = selectedRows.length; i < length; i++) {
                    stringBuilder.append(getTitle(selectedRows[i], i));
                }
                break;
        }

        // The suffix is added in every mode; for example an int sum of 170 with suffix "cm" gives
        // "170cm".
        if (!TextUtils.isEmpty(detailSuffix)) {
            stringBuilder.append(detailSuffix);
        }

        return stringBuilder.toString();
    }

    public interface DetailValueCreator {
        String createDetailValue(PickerCellModel pickerCellModel);
    }

    /**
     * These three values are what detailMode accepts in getDetailText.
     */
    public static final int DetailModeIntSum = 0;
    public static final int DetailModeFloatSum = 1;
    public static final int DetailModeAppend = 2;
    @Retention(RetentionPolicy.SOURCE)
    public @interface DetailMode {

    }
}
