/*
 * Edits one schedule reminder shown in three single-row sections: a date-and-time row, a
 * vibration-type row and a text label row. The caller sets editMode, which defaults to Edit; in
 * edit mode the caller also sets date, ringSet and alarmContent before the view is built. Clicking
 * a row opens DateTimeSelectFragment or RingEditFragment, with the row's cell id as request code.
 * onFragmentResult stores the returned value, rewrites the row's detail text and reloads that row.
 * On finish the values go back in a Bundle, or the result is cancelled.
 */
package com.zaltator.app.features.alarms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.view.inputmethod.InputMethodManager;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCell;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.ui.ByteLengthFilter;
import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.app.ui.fragments.edits.RingEditFragment;
import com.zaltator.app.ui.views.PickerTableViewCell;
import com.zaltator.wristbandhrpro.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;

public class BHScheduleEditingFragment extends BaseFragment {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({EditMode.Add, EditMode.Edit})
    public @interface EditMode {
        int Add = 0;
        int Edit = 1;
    }

    public static final String KeyEditMode = "KeyEditMode";
    public static final String KeyRingSet = "KeyRingSet";
    public static final String KeyDate = "KeyDate";
    public static final String KeyAlarmContent = "KeyAlarmContent";

    private UITableView mTableView;
    private UITableViewModel mTableViewModel;
    private NSIndexPath mLastSelectedIndexPath;
    private UITableViewCellModel ringCellModel, dateCellModel;
    private EditTableViewCellModel contentCellModel;


    public int requestCode;
    /**
     * Defaults to Edit, so a caller that never sets editMode gets edit behaviour and must supply
     * date.
     */
    @EditMode public int editMode = EditMode.Edit;
    public byte ringSet;
    public Date date;
    public String alarmContent;

    private boolean isEditApplied;
    /**
     * Used only to turn a returned millisecond value into date. In edit mode it is not loaded from
     * date, and onFragmentResult overwrites its whole time before reading it.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        initEditMode();

        mTableView = findViewById(R.id.fragment_alarms_detail_tableView);

        initViewModels();

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    private void initEditMode() {
        if(editMode == EditMode.Edit) {
            // Edit mode gives style 3, an empty right text and a back icon on the left. Add mode
            // keeps the default bar and seeds defaults instead.
            titleBar.setTitleBarStyle(3);
            titleBar.setRightTitleText("");
            titleBar.setLeftTitleText("");
            titleBar.setLeftTitleDrawable(R.drawable.ic_back);
        } else {
            // These defaults must exist before initViewModels reads ringSet and date for the
            // detail texts.
            ringSet = 33;
            date = calendar.getTime();
        }
    }

    private void initViewModels() {
        mTableViewModel = new UITableViewModel();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        dateCellModel = new UITableViewCellModel();
        // Rows here are identified through setCellId rather than the tag field. MyDelegate and
        // onFragmentResult both read this id back with getCellId.
        dateCellModel.setCellId(CellIds.CellIdsDate);
        dateCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        dateCellModel.accessoryType = 3;
        dateCellModel.setTitleText(getText(R.string.alarm_ScheduleRemind));
        dateCellModel.setDetailText(formatDate());
        sectionModel.addCellModel(dateCellModel);

        sectionModel = mTableViewModel.appendNewSectionModel();
        ringCellModel = new UITableViewCellModel();
        ringCellModel.setCellId(CellIds.CellIdsRingSet);
        ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        ringCellModel.accessoryType = 3;
        ringCellModel.setTitleText(getText(R.string.ring_VibrationType));
        ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
        sectionModel.addCellModel(ringCellModel);

        sectionModel = mTableViewModel.appendNewSectionModel();
        contentCellModel = new EditTableViewCellModel();
        contentCellModel.setCellId(CellIds.CellIdssLabel);
        contentCellModel.setTitleText(getText(R.string.alarm_RemindLabel));
        contentCellModel.editHint = getString(R.string.alarm_LabelHint);
        contentCellModel.setDetailText(alarmContent);
        // The label allows ByteLengthFilter(30), twice the clock editor's limit.
        contentCellModel.inputFilters = new InputFilter[]{new ByteLengthFilter(30)};
        sectionModel.addCellModel(contentCellModel);
        // The footer goes on the third section, under the label row.
        sectionModel.setSectionFooterTitle(getString(R.string.alarm_ScheduleLabelTips));
    }

    @Override
    protected void onLeftTitleClicked() {
        // Back discards a new reminder but counts as applying the change in edit mode.
        if(editMode == EditMode.Add) {
            isEditApplied = false;
        }else if(editMode == EditMode.Edit) {
            isEditApplied = true;
        }
        popOut();
    }

    @Override
    protected void onRightTitleClicked() {
        isEditApplied = true;
        popOut();
    }

    @Override
    protected void onFinish() {
        // Edit mode always returns RESULT_OK with the current values. Add mode returns them only
        // after the right button; otherwise it returns RESULT_CANCELED with no data.
        if(isEditApplied || editMode == EditMode.Edit) {
            callback();
        }else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onFinish();
    }

    private void callback() {
        Bundle bundle = new Bundle();
        // The label text is taken from its cell model at finish time, so alarmContent reflects the
        // row's current text.
        alarmContent = contentCellModel.getDetailText().toString();
        bundle.putInt(KeyEditMode, editMode);
        bundle.putByte(KeyRingSet, ringSet);
        bundle.putString(KeyAlarmContent, alarmContent);
        // date goes into the Bundle as epoch milliseconds under KeyDate.
        bundle.putLong(KeyDate, date.getTime());
        setResult(Activity.RESULT_OK, bundle);
    }

    private void gotoRingEdit(int requestCode) {
        RingEditFragment fragment = new RingEditFragment();
        fragment.requestCode = requestCode;
        fragment.ringSet = ringSet;
        presentFragmentForResult(requestCode, fragment);
    }

    private void gotoDateTimeSelect(int requestCode) {
        // The child receives the current date as its starting value. The code given to
        // presentFragmentForResult is what onFragmentResult compares with CellIdsDate.
        DateTimeSelectFragment fragment = new DateTimeSelectFragment();
        fragment.date = date;
        // ModeDateTime keeps both pickers visible, so both the day and the time can change.
        fragment.mode = DateTimeSelectFragment.ModeDateTime;
        presentFragmentForResult(requestCode, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // A result that is not RESULT_OK, or that has no data, changes nothing.
        if(resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CellIds.CellIdsRingSet) {
                ringSet = data.getByte("EXTRA_RINGSET");
                ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
            } else if(requestCode == CellIds.CellIdsDate) {
                // DateTimeSelectFragment returns epoch milliseconds under KEY_DATE. Passing them
                // through calendar keeps calendar and date in step.
                long timeInMills = data.getLong(DateTimeSelectFragment.KEY_DATE);
                calendar.setTimeInMillis(timeInMills);
                date = calendar.getTime();
                dateCellModel.setDetailText(formatDate());
            }

            // Reloads only the clicked row, whose detail text the branch above has just rewritten.
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    private CharSequence formatDate() {
        // The pattern gives a four-digit year, month and day, then 24-hour time to the minute.
        // Seconds are never shown.
        return DateFormat.format("yyyy-MM-dd HH:mm", date);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarms_editing_schedule;
    }

    // region **************************** UITableViewDataSource ****************************

    @IntDef({CellIds.CellIdssLabel, CellIds.CellIdsRingSet, CellIds.CellIdsDate})
    private @interface CellIds {
        // Cell ids, which also serve as request codes: 0x1001 ring, 0x1002 date, 0x1003 label.
        // They must stay distinct for the branches in MyDelegate and onFragmentResult.
        int CellIdsRingSet = 0x1001;
        int CellIdsDate = 0x1002;
        int CellIdssLabel = 0x1003;
    }

    /**
     * Serves every count, view type, title and cell model straight from mTableViewModel.
     */
    class MyDataSource extends UITableViewDataSource {
        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Unlike the clock editor, this edit field gets only a text colour, with no API-level
            // soft-input setting.
            if (viewType == EditTableViewCell.VIEW_TYPE) {
                EditTableViewCell cell = new EditTableViewCell(getContext(), viewType);
                cell.getEditText().setTextColor(Color.DKGRAY);
                return cell;
            }else if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }else {
                return new UITableViewCell(getContext(), viewType);
            }
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }
    // endregion

    // region **************************** UITableViewDelegate ****************************
    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            // Recorded first, so onFragmentResult reloads the row that was clicked.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel model = mTableViewModel.cellModelAtIndexPath(indexPath);
            if (model.getCellId() == CellIds.CellIdsRingSet) {
                gotoRingEdit(model.getCellId());
            } else if (model.getCellId() == CellIds.CellIdsDate) {
                gotoDateTimeSelect(model.getCellId());
            } else if (model.getCellId() == CellIds.CellIdssLabel) {
                // The cast relies on the label row having been created by the EditTableViewCell
                // branch of createTableViewCell.
                EditTableViewCell cell1 = (EditTableViewCell) cell;
                cell1.getEditText().requestFocus();

                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(cell1.getEditText(), InputMethodManager.SHOW_FORCED);
                }
            }
        }
    }
// endregion
}
