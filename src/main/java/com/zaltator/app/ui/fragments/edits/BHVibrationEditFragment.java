/*
 * Provides an edit screen titled with the ring-setting string, carrying a ringSet byte and a
 * nested data source. That data source takes section headers from the table model and builds
 * picker cells for the picker view type, handing every other type to the base data source.
 */
package com.zaltator.app.ui.fragments.edits;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.ui.views.PickerTableViewCell;
import com.zaltator.wristbandhrpro.R;

public class BHVibrationEditFragment extends EditTableViewFragment {

    public static final String EXTRA_RINGSET = "EXTRA_RINGSET";

    public byte ringSet;


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(getText(R.string.ring_SettingTitle));
    }

    /**
     * Only calls the base, so the table model starts with no sections.
     */
    @Override
    protected void initViewModels() {
        super.initViewModels();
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
