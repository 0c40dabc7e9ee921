/*
 * Edits a heart-rate alert held in heartRemindCellModel. Section 0 holds an on/off switch and
 * section 1 a single heart-rate picker. The picker's title and options are for the upper limit
 * when the fragment was opened with request code 4105, and for the lower limit otherwise. The
 * switch state, ring byte and picker value stay local until callback writes all three back,
 * refreshes the model's value text and reports RESULT_OK. When the model's hasRingSet is set,
 * tapping section 1 row 0 opens RingEditFragment under request code 7, and an OK result replaces
 * the local ring byte and reloads the tapped row.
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
import com.zaltator.app.ui.views.PickerCellModel;
import com.zaltator.app.ui.views.PickerTableViewCell;
import com.zaltator.protocol.managers.PickerOptionsUtils;
import com.zaltator.wristbandhrpro.R;

public class HeartRemindEditFragment extends EditTableViewFragment {
    /******************************************** Public Fields ********************************************/
    public BHSettingsCellModels.HeartRemindCellModel heartRemindCellModel;

    /******************************************** Private Fields ********************************************/
    private SwitchTableViewCellModel switchCellModel;
    private UITableViewCellModel ringCellModel;
    private PickerCellModel pickerCellModel;

    /**
     * Copied from the model in initViewModels and written back in callback. In between, only an OK
     * ring-editor result changes it.
     */
    private byte ringSet;

    /******************************************** Over Methods ********************************************/
    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        titleBar.setMainTitleText(heartRemindCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        // Section 0 holds only the switch, which starts from the model's enabled flag.
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        switchCellModel = new SwitchTableViewCellModel();
        switchCellModel.setTitleText(getText(R.string.all_TurnOnOff));
        switchCellModel.checked = heartRemindCellModel.enabled;
        sectionModel.addCellModel(switchCellModel);
        // No row displays this value. It is carried as local state and written back in callback,
        // either unchanged or as a ring edit returned it.
        ringSet = heartRemindCellModel.ringSet;

        sectionModel = mTableViewModel.appendNewSectionModel();
        pickerCellModel = new PickerCellModel();
        pickerCellModel.detailMode = 0;
        // The model's heart unit is shown after the picked value.
        pickerCellModel.detailSuffix = heartRemindCellModel.heartUnit;

        // 4105: opened to edit the upper heart rate limit
        if (requestCode == 4105) {
            pickerCellModel.setTitleText(getText(R.string.all_MaxHeartRate));
            pickerCellModel.optionsArray = PickerOptionsUtils.createHeartHighAlarmOptions();
        } else {
            // Any request code other than 4105 lands here, so every other caller gets the
            // lower-limit title and options.
            pickerCellModel.setTitleText(getText(R.string.all_MinHeartRate));
            pickerCellModel.optionsArray = PickerOptionsUtils.createHeartLowAlarmOptions();
        }
        // The current heart rate is given as a single string, so a rate of 120 becomes {"120"}.
        String[] sv = {Integer.toString(heartRemindCellModel.heartRate)};
        pickerCellModel.setSelectedValues(sv);
        sectionModel.addCellModel(pickerCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    @Override
    protected void callback() {
        heartRemindCellModel.enabled = switchCellModel.checked;
        heartRemindCellModel.ringSet = ringSet;
        // The picker's integer sum of its one selected value becomes the new heart rate; a
        // selected "120" gives 120.
        heartRemindCellModel.heartRate = pickerCellModel.getSelectedIntSum();

        // Runs after all three fields are assigned, so the value text reflects the edits.
        heartRemindCellModel.updateValueText();

        setResult(Activity.RESULT_OK);
    }

    /******************************************** Private Methods ********************************************/
    private NSIndexPath mLastSelectedIndexPath;

    private void gotoRingEdit() {
        RingEditFragment fRingEdit = new RingEditFragment();
        // The editor's own requestCode and the code passed to presentFragmentForResult are both 7,
        // matching the constant in onFragmentResult.
        fRingEdit.requestCode = 7;
        fRingEdit.ringSet = ringSet;
        presentFragmentForResult(7, fRingEdit);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            final int RESULT_CODE_RingVibrationTypeList = 7;

            switch (requestCode) {
                case RESULT_CODE_RingVibrationTypeList:
                    ringSet = data.getByte("EXTRA_RINGSET");
                    // Reloads the path MyDelegate stored on the tap that opened the ring editor.
                    mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                    break;
            }
        }
    }

    /******************************************** Inner Classes ********************************************/
    class MyDataSource extends MTableViewDataSource {
        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            // Header titles come from the section models; neither section here sets one.
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Switch rows get a SwitchTableViewCell and picker rows a PickerTableViewCell; other
            // view types go to the base data source.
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
            mLastSelectedIndexPath = indexPath;
            // The ring editor opens only when the model has hasRingSet set. Without it, taps just
            // record the path.
            if (heartRemindCellModel.hasRingSet && indexPath.section == 1 && indexPath.row == 0) {
                gotoRingEdit();
            }
        }
    }

}
