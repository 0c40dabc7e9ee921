/*
 * Edits a FunctionSwitchCellModel across two sections: an on/off switch first, then a start and an
 * end time picker under the notification period header. The caller must assign
 * functionSwitchCellModel before the fragment initializes, because initViewModels fills the rows
 * from it. callback writes the switch state and both picked Dates back and rebuilds the model's
 * detail text. The data source is attached in onFragmentCreated.
 */
package com.zaltator.app.ui.fragments.settings;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.ui.fragments.edits.EditTableViewFragment;
import com.zaltator.app.ui.views.PickerTableViewCell;
import com.zaltator.app.ui.views.TimePickerCellModel;
import com.zaltator.wristbandhrpro.R;

public class FuncSwitchEditFragment extends EditTableViewFragment {

    public BHSettingsCellModels.FunctionSwitchCellModel functionSwitchCellModel;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(functionSwitchCellModel.getTitleText());
    }

    private SwitchTableViewCellModel switchCellModel;
    private TimePickerCellModel startTimeCellModel;
    private TimePickerCellModel endTimeCellModel;

    @Override
    protected void initViewModels() {
        super.initViewModels();

        // The first section gets no header title; the switch row itself carries the on/off title.
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        {
            switchCellModel = new SwitchTableViewCellModel();
            switchCellModel.setTitleText(getText(R.string.all_TurnOnOff));
            switchCellModel.checked = functionSwitchCellModel.enabled;
            sectionModel.addCellModel(switchCellModel);
        }

        sectionModel = mTableViewModel.appendNewSectionModel();
        sectionModel.setSectionHeaderTitle(getString(R.string.settings_notification_period));

        {
            startTimeCellModel = new TimePickerCellModel();
            // The start picker is given minute 0 and the end picker minute 59, the same as in the
            // drink reminder editor.
            startTimeCellModel.setBlockMinute(0);
            startTimeCellModel.setTitleText(getText(R.string.all_StartTime));
            startTimeCellModel.setDate(functionSwitchCellModel.startDate);
            // Both pickers take the same 12-hour flag that the model uses for its detail text.
            startTimeCellModel.setIs12Hours(functionSwitchCellModel.isIs12Hours());
            sectionModel.addCellModel(startTimeCellModel);

            endTimeCellModel = new TimePickerCellModel();
            endTimeCellModel.setBlockMinute(59);
            endTimeCellModel.setTitleText(getText(R.string.all_EndTime));
            endTimeCellModel.setDate(functionSwitchCellModel.endDate);
            endTimeCellModel.setIs12Hours(functionSwitchCellModel.isIs12Hours());
            sectionModel.addCellModel(endTimeCellModel);

        }
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        functionSwitchCellModel.enabled = switchCellModel.checked;
        // Unlike the drink reminder editor, this stores the whole Date objects from the pickers
        // rather than just their hours.
        functionSwitchCellModel.startDate = startTimeCellModel.getDate();
        functionSwitchCellModel.endDate = endTimeCellModel.getDate();

        // FunctionSwitchCellModel has no refreshing setters, so the text is rebuilt here once
        // every field is set.
        functionSwitchCellModel.updateValueText();
        setResult(-1);
    }

    /**
     * Switch rows get a SwitchTableViewCell and the picker type gets a PickerTableViewCell, while
     * other types fall back to the base data source; header titles come from the table model.
     */
    class MyDataSource extends MTableViewDataSource {
        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                return new SwitchTableViewCell(getContext(), viewType);
            }
            if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }
            return super.createTableViewCell(tableView, viewType);
        }
    }
}
