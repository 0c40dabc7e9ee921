/*
 * Edits the weight of a WeightCellModel with a single picker row, in pounds when the model is in
 * imperial mode and in kilograms otherwise. The caller must assign toEditWeightCellModel before
 * the fragment builds its title bar and view models, which read the model's title, mode, units and
 * current weight. callback writes the picker's sum back into the field of the same mode and
 * refreshes the model's detail text.
 */
package com.zaltator.app.ui.fragments.me;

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

public class WeightEditFragment extends EditTableViewFragment {

    public WeightCellModel toEditWeightCellModel;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(toEditWeightCellModel.getTitleText());
    }

    private PickerCellModel mPickerCellModel;

    @Override
    protected void initViewModels() {
        super.initViewModels();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        // Picker
        mPickerCellModel = new PickerCellModel();
        mPickerCellModel.setTitleText(toEditWeightCellModel.getTitleText());
        // The mode is read here and again in callback, and nothing in this fragment changes it, so
        // the picker's unit and the field written back always agree.
        if (toEditWeightCellModel.isImperial()) {
            mPickerCellModel.optionsArray = PickerOptionsUtils.createWeightOptionsArray(1, false);
            mPickerCellModel.detailMode = 0;
            mPickerCellModel.detailSuffix = toEditWeightCellModel.imperialUnit;
            // The current weight, split by splitNumberByUnit with 10, becomes the picker's initial
            // selection.
            String[] values = NumberUtils.splitNumberByUnit(toEditWeightCellModel.getWeightImperial(), 10);
            mPickerCellModel.setSelectedValues(values);
        } else {
            // The same product flag goes to the options, to userTruncateNumber and to the split of
            // the current weight, so all three follow one setting.
            mPickerCellModel.optionsArray = PickerOptionsUtils.createWeightOptionsArray(0, ProductConfig.isAbyxFlavor());
            mPickerCellModel.detailMode = 0;
            mPickerCellModel.userTruncateNumber = ProductConfig.isAbyxFlavor();
            mPickerCellModel.detailSuffix = toEditWeightCellModel.metricUnit;
            String[] values = NumberUtils.splitNumberByUnit(toEditWeightCellModel.getWeightMetric(), 10, ProductConfig.isAbyxFlavor());
            mPickerCellModel.setSelectedValues(values);
        }
        sectionModel.addCellModel(mPickerCellModel);

        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        // The picker shows pounds in imperial mode and kilograms otherwise
        if (toEditWeightCellModel.isImperial()) {
            toEditWeightCellModel.setWeightImperial(mPickerCellModel.getSelectedIntSum());
        } else {
            toEditWeightCellModel.setWeightMetric(mPickerCellModel.getSelectedIntSum());
        }
        toEditWeightCellModel.updateValueText();
        setResult(-1);
    }


    /**
     * Builds a PickerTableViewCell for the picker view type and leaves every other type to the
     * base data source.
     */
    class MyDataSource extends MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }
            return super.createTableViewCell(tableView, viewType);
        }
    }
}
