/*
 * Edits a running stride stored on a settings cell model through a single picker cell. Imperial
 * strides use a foot column and an inch column, while metric strides split the stored number
 * across the picker columns. initViewModels seeds the picker from strideCellModel. callback writes
 * the picked values back, refreshes the model's value text and sets RESULT_OK. strideCellModel is
 * public and is read by initTitleBar and initViewModels, so the caller must assign it before the
 * fragment builds its views.
 */
package com.zaltator.app.ui.fragments.settings;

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

public class StrideEditFragment extends EditTableViewFragment {

    private PickerCellModel mPickerCellModel;
    /**
     * Supplies the title, units, current values and isImperial flag, and receives the edited
     * values.
     */
    public BHSettingsCellModels.StrideCellModel strideCellModel;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(strideCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        // 细节
        UITableViewSectionModel sm = mTableViewModel.appendNewSectionModel();
        mPickerCellModel = new PickerCellModel();
        mPickerCellModel.setTitleText(strideCellModel.getTitleText());
        if (strideCellModel.isImperial) {
            // 1: imperial unit type
            mPickerCellModel.optionsArray = PickerOptionsUtils.createRunningStrideOptionsArray(1, false);
            // Builds the detail text from the two selected titles. For example, titles "5" and "7"
            // give "5", footUnit, "7", inchUnit joined with no spaces.
            mPickerCellModel.detailValueCreator = new PickerCellModel.DetailValueCreator() {
                @Override
                @SuppressLint("DefaultLocale")
                public String createDetailValue(PickerCellModel model) {
                    String[] values = model.getSelectedTitles();
                    return String.format("%s%s%s%s", values[0],
                            strideCellModel.footUnit,
                            values[1],
                            strideCellModel.inchUnit);
                }
            };
            // The current foot and inch values are preselected as strings.
            String[] values = {Integer.toString(strideCellModel.strideFoot), Integer.toString(strideCellModel.strideInch)};
            mPickerCellModel.setSelectedValues(values);
        } else {
            // ProductConfig.isAbyxFlavor() is passed consistently to the picker, the option
            // builder and the value split.
            mPickerCellModel.userTruncateNumber = ProductConfig.isAbyxFlavor();
            // 0: metric unit type
            mPickerCellModel.optionsArray = PickerOptionsUtils.createRunningStrideOptionsArray(0, ProductConfig.isAbyxFlavor());
            mPickerCellModel.detailMode = 0;
            mPickerCellModel.detailSuffix = strideCellModel.metricUnit;
            // The stored metric value is split into one string per picker column for preselection.
            String[] values = NumberUtils.splitNumberByUnit(strideCellModel.strideMetric, 10, ProductConfig.isAbyxFlavor());
            mPickerCellModel.setSelectedValues(values);
        }
        sm.addCellModel(mPickerCellModel);

        // datasource
        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        if (strideCellModel.isImperial) {
            String[] values = mPickerCellModel.getSelectedTitles();
            // Integer.valueOf throws NumberFormatException if a selected title is not a plain
            // integer.
            strideCellModel.strideFoot = Integer.valueOf(values[0]);
            strideCellModel.strideInch = Integer.valueOf(values[1]);
            strideCellModel.updateValueText();
        } else {
            // The selected metric columns are combined back into one int by getSelectedIntSum.
            strideCellModel.strideMetric = mPickerCellModel.getSelectedIntSum();
            strideCellModel.updateValueText();
        }

        setResult(Activity.RESULT_OK);
    }

    class MyDataSource extends EditTableViewFragment.MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Picker rows get a PickerTableViewCell; any other view type falls back to the base
            // data source.
            if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(StrideEditFragment.this.getContext());
            } else {
                return super.createTableViewCell(tableView, viewType);
            }
        }
    }
}
