/*
 * Models a value-style cell that shows one option from a string list as its detail text, with the
 * accessory type preset to 3. Setting the selected row looks up that option's title and stores it
 * in detailText.
 */
package com.zaltator.app.ui.views;

import android.support.annotation.Nullable;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class SingleSelectCellModel extends UITableViewCellModel {

    private String[] mOptionsArray;
    private int mSelectedRow;

    public SingleSelectCellModel() {
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        this.accessoryType = 3;
    }

    public String[] getOptionsArray() {
        return mOptionsArray;
    }

    public void setOptionsArray(String[] optionsArray) {
        // Replacing the options does not refresh detailText; call updateValueText or
        // setSelectedRow afterwards.
        this.mOptionsArray = optionsArray;
    }

    @Nullable
    public String titleForRow(int row) {
        // Returns null when no options are set; a row outside the array throws
        // ArrayIndexOutOfBoundsException.
        return mOptionsArray == null ? null : mOptionsArray[row];
    }

    public int getSelectedRow() {
        return mSelectedRow;
    }

    public void setSelectedRow(int selectedRow) {
        this.mSelectedRow = selectedRow;
        updateValueText();
    }

    public void updateValueText() {
        this.detailText = titleForRow(mSelectedRow);
    }
}
