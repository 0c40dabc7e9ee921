/*
 * Edits a step goal held in goalCellModel, using two one-row sections: a vibration-type row at
 * section 0 and a number picker at section 1. initViewModels copies the model's ring byte and goal
 * value into local state. Tapping the ring row opens RingEditFragment under request code 7, and an
 * OK result from it replaces the local ring byte and refreshes that row. The model is written only
 * in callback, which copies the ring byte and picker value back, rebuilds the model's value text
 * and reports RESULT_OK. goalCellModel must be set before initTitleBar and initViewModels run,
 * because both read it without a null check.
 */
package com.zaltator.app.ui.fragments.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.ui.fragments.edits.EditTableViewFragment;
import com.zaltator.app.ui.fragments.edits.RingEditFragment;
import com.zaltator.app.ui.views.PickerCellModel;
import com.zaltator.app.ui.views.PickerTableViewCell;
import com.zaltator.protocol.managers.PickerOptionsUtils;
import com.zaltator.wristbandhrpro.R;

public class GoalEditFragment extends EditTableViewFragment {
    /******************************************** Public Fields ********************************************/
    public BHSettingsCellModels.GoalCellModel goalCellModel;

    /******************************************** Private Fields ********************************************/
    private UITableViewCellModel ringCellModel;
    private PickerCellModel mPickerCellModel;

    /**
     * Working copy of the vibration setting. Ring edits land here and reach goalCellModel only
     * when callback runs, so the model stays unchanged until then.
     */
    private byte ringSet;

    /******************************************** Over Methods ********************************************/
    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        titleBar.setMainTitleText(goalCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        // Read before the ring row is built, so the row's detail text starts from the model's
        // current setting.
        ringSet = goalCellModel.goalRingSet;
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        ringCellModel = new UITableViewCellModel();
        ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        ringCellModel.accessoryType = 3;
        ringCellModel.setTitleText(getText(R.string.ring_VibrationType));
        ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
        sectionModel.addCellModel(ringCellModel);

        // The picker gets its own section, which keeps the ring row at section 0 row 0, the
        // position MyDelegate checks for.
        sectionModel = mTableViewModel.appendNewSectionModel();

        mPickerCellModel = new PickerCellModel();
        mPickerCellModel.setTitleText(goalCellModel.getTitleText());
        mPickerCellModel.detailMode = 0;
        mPickerCellModel.detailSuffix = goalCellModel.goalUnit;
        mPickerCellModel.optionsArray = PickerOptionsUtils.createStepsGoalOptionsArray();
        // The picker takes its selection as strings, so a goal of 8000 becomes the one-element
        // array {"8000"}.
        String[] sv = {Integer.toString(goalCellModel.goalValue)};
        mPickerCellModel.setSelectedValues(sv);
        sectionModel.addCellModel(mPickerCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    @Override
    protected void callback() {
        goalCellModel.goalRingSet = ringSet;
        // The picker reports its selection as an integer sum; with the single value set above, a
        // selected "8000" gives 8000.
        goalCellModel.goalValue = mPickerCellModel.getSelectedIntSum();

        // Runs after both fields are assigned, so the rebuilt text shows the new values.
        goalCellModel.updateValueText();

        setResult(Activity.RESULT_OK);
    }

    /******************************************** Private Methods ********************************************/
    private NSIndexPath mLastSelectedIndexPath;

    /**
     * Passes the current local ring byte so the ring editor opens on it. Request code 7 matches
     * the constant checked in onFragmentResult.
     */
    private void gotoRingEdit() {
        RingEditFragment fRingEdit = new RingEditFragment();
        fRingEdit.ringSet = ringSet;
        presentFragmentForResult(7, fRingEdit);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // A result that is not OK, or that has no data bundle, is ignored and leaves ringSet as it
        // was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            final int RESULT_CODE_RingVibrationTypeList = 7;

            switch (requestCode) {
                case RESULT_CODE_RingVibrationTypeList:
                    ringSet = data.getByte("EXTRA_RINGSET");
                    ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
                    // Reloads the path that MyDelegate stored. Only a tap on section 0 row 0 opens
                    // the ring editor, so this is the ring row.
                    mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                    break;
            }
        }
    }

    /******************************************** Inner Classes ********************************************/
    class MyDataSource extends MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Picker rows get a PickerTableViewCell; every other view type is built by the base
            // data source.
            if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            } else {
                return super.createTableViewCell(tableView, viewType);
            }
        }
    }

    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell tableViewCell, NSIndexPath indexPath) {
            // Every tapped path is stored before the check, so onFragmentResult knows which row to
            // reload.
            mLastSelectedIndexPath = indexPath;
            if (indexPath.section == 0 && indexPath.row == 0) {
                gotoRingEdit();
            }
        }
    }
}
