/*
 * Edits a reminder held in remindCellModel, using three sections: an on/off switch, a
 * vibration-type row, and a notification period. The notification period holds start and end time
 * pickers that share the model's 12-hour setting. All edits stay in the local cell models and
 * ringSet. callback copies the switch state, ring byte and both times back, refreshes the model's
 * value text and reports RESULT_OK. Tapping section 1 row 0 opens RingEditFragment under request
 * code 7, and an OK result replaces the ring byte, updates that row's detail text and reloads it.
 * remindCellModel must be set before initViewModels runs, because it reads the model without a
 * null check.
 */
package com.zaltator.app.ui.fragments.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.ui.fragments.edits.EditTableViewFragment;
import com.zaltator.app.ui.fragments.edits.RingEditFragment;
import com.zaltator.app.ui.views.PickerTableViewCell;
import com.zaltator.app.ui.views.TimePickerCellModel;
import com.zaltator.wristbandhrpro.R;

public class RemindEditFragment extends EditTableViewFragment {
    /******************************************** Public Fields ********************************************/
    public BHSettingsCellModels.RemindCellModel remindCellModel;

    /******************************************** Private Fields ********************************************/
    private SwitchTableViewCellModel switchCellModel;
    private UITableViewCellModel ringCellModel;
    private TimePickerCellModel startTimeCellModel;
    private TimePickerCellModel endTimeCellModel;

    /**
     * Working copy of the vibration setting. It reaches remindCellModel only in callback.
     */
    private byte ringSet;

    /******************************************** Over Methods ********************************************/
    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        // The title is set only when both the title bar and the model exist; otherwise the base
        // class's title stays.
        if (titleBar != null && remindCellModel != null) {
            titleBar.setMainTitleText(remindCellModel.getTitleText());
        }
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        // Read before the ring row is built, so the row's detail text starts from the model's
        // current setting.
        ringSet = remindCellModel.ringSet;
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        switchCellModel = new SwitchTableViewCellModel();
        switchCellModel.setTitleText(getText(R.string.all_TurnOnOff));
        switchCellModel.checked = remindCellModel.enabled;
        sectionModel.addCellModel(switchCellModel);

        // The ring row sits alone in section 1, the position MyDelegate checks for before opening
        // the ring editor.
        sectionModel = mTableViewModel.appendNewSectionModel();
        ringCellModel = new UITableViewCellModel();
        ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        ringCellModel.accessoryType = 3;
        ringCellModel.setTitleText(getText(R.string.ring_VibrationType));
        ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
        sectionModel.addCellModel(ringCellModel);

        sectionModel = mTableViewModel.appendNewSectionModel();
        // Only this third section has a header, and MyDataSource returns it through
        // titleForHeaderInSection.
        sectionModel.setSectionHeaderTitle(getString(R.string.settings_notification_period));

        startTimeCellModel = new TimePickerCellModel();
        startTimeCellModel.setBlockMinute(0);
        startTimeCellModel.setTitleText(getText(R.string.all_StartTime));
        // Both pickers start from the model's stored dates and use its 12-hour flag for display.
        startTimeCellModel.setDate(remindCellModel.startDate);
        startTimeCellModel.setIs12Hours(remindCellModel.isIs12Hours());
        sectionModel.addCellModel(startTimeCellModel);

        endTimeCellModel = new TimePickerCellModel();
        endTimeCellModel.setBlockMinute(59);
        endTimeCellModel.setTitleText(getText(R.string.all_EndTime));
        endTimeCellModel.setDate(remindCellModel.endDate);
        endTimeCellModel.setIs12Hours(remindCellModel.isIs12Hours());
        sectionModel.addCellModel(endTimeCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    @Override
    protected void callback() {
        remindCellModel.enabled = switchCellModel.checked;
        remindCellModel.ringSet = ringSet;
        // The model's start and end dates are replaced with whatever the two pickers now hold.
        remindCellModel.startDate = startTimeCellModel.getDate();
        remindCellModel.endDate = endTimeCellModel.getDate();

        // Runs after every field is assigned, so the value text reflects all the edits.
        remindCellModel.updateValueText();

        setResult(Activity.RESULT_OK);
    }

    /******************************************** Private Methods ********************************************/
    private NSIndexPath mLastSelectedIndexPath;

    private void gotoRingEdit() {
        RingEditFragment fRingEdit = new RingEditFragment();
        // Request code 7 is set on the editor and passed to presentFragmentForResult, matching the
        // constant in onFragmentResult.
        fRingEdit.requestCode = 7;
        fRingEdit.ringSet = ringSet;
        presentFragmentForResult(7, fRingEdit);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // A cancelled result, or one without a data bundle, leaves ringSet and the ring row as
        // they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            final int RESULT_CODE_RingVibrationTypeList = 7;

            switch (requestCode) {
                case RESULT_CODE_RingVibrationTypeList:
                    ringSet = data.getByte("EXTRA_RINGSET");
                    // The detail text is refreshed from the new byte before the reload, so the
                    // redrawn row shows the new vibration type name.
                    ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
                    mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                    break;
            }
        }
    }

    /******************************************** Inner Classes ********************************************/
    class MyDataSource extends MTableViewDataSource {
        /**
         * Returns the notification-period header for section 2; the first two sections set no
         * header title.
         */
        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Switch rows get a SwitchTableViewCell and picker rows a PickerTableViewCell; other
            // view types, such as the ring row, go to the base data source.
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                return new SwitchTableViewCell(getContext(), viewType);
            } else if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            } else {
                return super.createTableViewCell(tableView, viewType);
            }
        }
    }

    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell tableViewCell, NSIndexPath indexPath) {
            // Every tapped path is recorded, so after a ring edit onFragmentResult reloads the
            // ring row at section 1 row 0.
            mLastSelectedIndexPath = indexPath;
            if (indexPath.section == 1 && indexPath.row == 0) {
                gotoRingEdit();
            }
        }
    }

}
