/*
 * Edits two fields packed into the ringSet byte, the vibration type and the repeat count, with one
 * picker in each of two sections. initViewModels reads ringSet to preset both pickers, so ringSet
 * must hold the current value before the view is created. On finish, callback writes the picker
 * choices back through the BHRingSet setters and returns the new byte in a Bundle under
 * EXTRA_RINGSET.
 */
package com.zaltator.app.ui.fragments.edits;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.ui.BHAlarmUtils;
import com.zaltator.app.ui.views.PickerCellModel;
import com.zaltator.app.ui.views.PickerTableViewCell;
import com.zaltator.protocol.managers.BHRingSet;
import com.zaltator.protocol.managers.PickerOptionsUtils;
import com.zaltator.wristbandhrpro.R;

public class RingEditFragment extends EditTableViewFragment {

    public static final String EXTRA_RINGSET = "EXTRA_RINGSET";

    /**
     * Maps picker row to vibration type value; the options are built from this same array, so row
     * i shows the name for mVibrationTypes[i].
     */
    private int[] mVibrationTypes = new int[] {0, 1, 2, 3, 4, 5, 6, 7};

    private PickerCellModel vibrationTypeCellModel;
    private PickerCellModel repeatCountCellModel;

    public byte ringSet;


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(getText(R.string.ring_SettingTitle));
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        String[] vibrationTypeOptions = BHAlarmUtils.getVibrationTypeOptions(getContext(), mVibrationTypes);
        vibrationTypeCellModel = new PickerCellModel();
        vibrationTypeCellModel.setTitleText(getText(R.string.ring_VibrationType));
        vibrationTypeCellModel.optionsArray = new String[][]{vibrationTypeOptions};
        String ringVibrationTypeName = BHAlarmUtils.parseVibrationTypeName(getContext(), ringSet).toString();
        // The preset is matched by text, so parseVibrationTypeName must yield the same string as
        // the matching option.
        vibrationTypeCellModel.setSelectedValues(new String[]{ringVibrationTypeName});
        vibrationTypeCellModel.detailMode = 2;
        sectionModel.addCellModel(vibrationTypeCellModel);

        sectionModel = mTableViewModel.appendNewSectionModel();
        repeatCountCellModel = new PickerCellModel();
        repeatCountCellModel.setTitleText(getText(R.string.ring_VibrationCount));
        repeatCountCellModel.optionsArray = PickerOptionsUtils.createRingRepeatCountOptions();
        byte ringRepeatCount = BHRingSet.getRingRepeatCount(ringSet);
        // Repeat count is preset as its decimal text, e.g. a count of 3 selects the option "3".
        repeatCountCellModel.setSelectedValues(new String[]{Integer.toString(ringRepeatCount)});
        sectionModel.addCellModel(repeatCountCellModel);

    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        // Replaces any data source already set.
        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @SuppressLint("DefaultLocale")
    public static CharSequence getRingVibrationTypeName(Context context, byte ringSetByte) {
        return BHAlarmUtils.parseVibrationTypeName(context, ringSetByte);
    }

    @Override
    protected void callback() {

        int selectedRow = vibrationTypeCellModel.selectedRows[0];
        int type = mVibrationTypes[selectedRow];
        // Maps the row to a type, e.g. selected row 3 gives type 3, which is written into the type
        // field of ringSet.
        ringSet = BHRingSet.setRingVibrateType(ringSet, (byte) (type & 0xFF));

        // Applied to the byte already holding the new type, so both edits end up in the returned
        // ringSet.
        ringSet = BHRingSet.setRingRepeatCount(ringSet, (byte) (repeatCountCellModel.getSelectedIntSum() & 0xFF));

        Bundle bundle = new Bundle();
        bundle.putByte(EXTRA_RINGSET, ringSet);

        // -1 is the "OK" result code
        setResult(-1, bundle);
    }


    class MyDataSource extends EditTableViewFragment.MTableViewDataSource {

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int sectionIndex) {
            return mTableViewModel.titleForHeaderInSection(sectionIndex);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if(viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }

            return super.createTableViewCell(tableView, viewType);
        }
    }
}
