/*
 * Edits one LengthCellModel with a single picker cell, then writes the picked value back into that
 * same model. initViewModels builds the picker in the model's current mode: metric columns seeded
 * from the centimetre value, or imperial columns for feet and inches with their own detail text.
 * getPickerOptions chooses the option list by length type and product flavor. callback reads the
 * picker in that same mode, stores the result, refreshes the model's text and reports RESULT_OK,
 * and MyDataSource supplies the picker cell.
 */
package com.zaltator.app.ui.fragments.me;

import android.annotation.SuppressLint;
import android.app.Activity;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.ui.fragments.edits.EditTableViewFragment;
import com.zaltator.app.ui.views.PickerCellModel;
import com.zaltator.app.ui.views.PickerTableViewCell;
import com.zaltator.app.utils.NumberUtils;
import com.zaltator.protocol.managers.PickerOptionsUtils;
import com.zaltator.wristbandhrpro.R;
import com.zaltator.wristbandhrpro.product.ProductConfig;

/**
 * 高度和计步跑距的编辑
 */
public class LengthEditFragment extends EditTableViewFragment {

    /**
     * Must be assigned before the title bar and views are built, because both read it. It is the
     * same instance the presenting fragment displays, so callback changes that instance in place.
     */
    public LengthCellModel toEditLengthCellModel;
    private PickerCellModel mPickerCellModel;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(toEditLengthCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        mPickerCellModel = new PickerCellModel();

        mPickerCellModel.setTitleText(toEditLengthCellModel.getTitleText());

        if (toEditLengthCellModel.isImperial()) {
            setupPickerCellModelInImperial(toEditLengthCellModel);
        } else {
            setupPickerCellModelInMetric(toEditLengthCellModel);
        }

        sectionModel.addCellModel(mPickerCellModel);

        mTableView.setTableViewDataSource(new MyDataSource());
    }

    /**
     * Passes startIndex and the product flavor through to PickerOptionsUtils. An unknown type
     * yields one empty column instead of null.
     */
    private String[][] getPickerOptions(@LengthCellModel.LengthType int lengthType, int startIndex) {
        String[][] optionsArray;
        switch (lengthType) {
            case LengthCellModel.LengthTypeHeight:
                optionsArray = PickerOptionsUtils.createHeightOptionsArray(startIndex, ProductConfig.isAbyxFlavor());
                break;
            case LengthCellModel.LengthTypeWalkStride:
                optionsArray = PickerOptionsUtils.createRunningStrideOptionsArray(startIndex, ProductConfig.isAbyxFlavor());
                break;
            case LengthCellModel.LengthTypeRunStride:
                optionsArray = PickerOptionsUtils.createRunningStrideOptionsArray(startIndex, ProductConfig.isAbyxFlavor());
                break;
            default:
                optionsArray = new String[][]{new String[]{}};
                break;
        }
        return optionsArray;
    }

    private void setupPickerCellModelInMetric(LengthCellModel lengthCellModel) {
        // Metric mode asks for options from start index 0 and seeds the selection from the
        // centimetre value, split by NumberUtils with unit 10. The picker's own detail text gets
        // the centimetre unit as a suffix.
        mPickerCellModel.optionsArray = getPickerOptions(lengthCellModel.lengthType, 0);
        mPickerCellModel.detailMode = 0;
        mPickerCellModel.userTruncateNumber = ProductConfig.isAbyxFlavor();
        mPickerCellModel.detailSuffix = lengthCellModel.getMetricUnit();

        String[] selectedValues = NumberUtils.splitNumberByUnit(lengthCellModel.getLengthMetric(), 10, ProductConfig.isAbyxFlavor());
        mPickerCellModel.setSelectedValues(selectedValues);

    }

    private void setupPickerCellModelInImperial(final LengthCellModel lengthCellModel) {
        // Imperial mode asks for options from start index 1 and selects two values, feet then
        // inches, as decimal strings.
        mPickerCellModel.optionsArray = getPickerOptions(lengthCellModel.lengthType, 1);

        // Builds the detail text from the titles currently selected, so it follows the picker
        // rather than the stored model; titles "5" and "7" give "5ft7in" with those units.
        mPickerCellModel.detailValueCreator = new PickerCellModel.DetailValueCreator() {
            @Override
            @SuppressLint("DefaultLocale")
            public String createDetailValue(PickerCellModel pickerCellModel) {
                String[] stringArray = pickerCellModel.getSelectedTitles();
                return String.format("%s%s%s%s", stringArray[0], lengthCellModel.getFootUnit(), stringArray[1], lengthCellModel.getInchUnit());
            }
        };

        String[] selectedValues = new String[2];
        selectedValues[0] = Integer.toString(lengthCellModel.getLengthFoot());
        selectedValues[1] = Integer.toString(lengthCellModel.getLengthInch());
        mPickerCellModel.setSelectedValues(selectedValues);
    }

    @Override
    protected void callback() {
        // Reads the picker back in the mode it was built in, since the model's mode does not
        // change while it is being edited. Integer.valueOf throws NumberFormatException if a
        // selected title is not a plain integer.
        if (toEditLengthCellModel.isImperial()) {
            String[] stringArray = mPickerCellModel.getSelectedTitles();
            toEditLengthCellModel.setLengthFoot(Integer.valueOf(stringArray[0]));
            toEditLengthCellModel.setLengthInch(Integer.valueOf(stringArray[1]));
            toEditLengthCellModel.updateValueText();
        } else {
            // In metric mode the selected columns are combined into one integer by
            // getSelectedIntSum before they are stored as centimetres.
            toEditLengthCellModel.setLengthMetric(mPickerCellModel.getSelectedIntSum());
            toEditLengthCellModel.updateValueText();

        }
        // RESULT_OK is what makes the presenting fragment reload the edited row.
        setResult(Activity.RESULT_OK);
    }
    /**
     * Only the picker view type needs its own cell class; every other type falls back to the base
     * data source.
     */
    class MyDataSource extends MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            } else {
                return super.createTableViewCell(tableView, viewType);
            }
        }
    }

}
