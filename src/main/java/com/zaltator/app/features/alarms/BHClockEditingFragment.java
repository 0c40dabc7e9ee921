/*
 * Edits one clock alarm: a time picker sets the hour and minute, and a two-section table shows the
 * vibration type, the weekday repeat and a text label. The caller fills the public fields,
 * including editMode, before the view is built. onViewCreated then either seeds defaults (add
 * mode) or loads date into calendar (edit mode), sets the picker and builds the cell models that
 * MyDataSource serves. The ring and repeat rows open child fragments with the row tag as request
 * code, and onFragmentResult stores the returned byte and reloads the clicked row. On finish the
 * fields go back to the caller in a Bundle, or the result is cancelled.
 */
package com.zaltator.app.features.alarms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TimePicker;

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
import com.zaltator.app.ui.fragments.edits.BHWeekRepetionFragment;
import com.zaltator.app.ui.fragments.edits.RingEditFragment;
import com.zaltator.app.ui.views.PickerTableViewCell;
import com.zaltator.app.utils.MDateUtils;
import com.zaltator.app.utils.TimePickerUtils;
import com.zaltator.protocol.managers.BHAlarmSet;
import com.zaltator.wristbandhrpro.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;

public class BHClockEditingFragment extends BaseFragment {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({EditModeAdd, EditModeEdit})
    public @interface EditMode {}

    /**
     * Values of editMode. Add mode lets initModes fill in defaults. Edit mode needs the caller to
     * set date before the view is created, because initModes passes it straight to
     * calendar.setTime.
     */
    public static final int EditModeAdd = 0;
    public static final int EditModeEdit = 1;

    /**
     * Bundle keys for the result built in callback. KeyDate carries date as epoch milliseconds,
     * and the other keys carry the field of the same role.
     */
    public static final String KeyEditMode = "KeyEditMode";
    public static final String KeyRingSet = "KeyRingSet";
    public static final String KeyDate = "KeyDate";
    public static final String KeyAlarmContent = "KeyAlarmContent";
    public static final String KeyAlarmSet = "KeyAlarmSet";

    private TimePicker mTimePicker;
    private UITableView mTableView;
    private UITableViewModel mTableViewModel;
    /**
     * Row clicked last, recorded by MyDelegate so onFragmentResult can reload just that row when a
     * child fragment returns.
     */
    private NSIndexPath mLastSelectedIndexPath;
    /**
     * Kept as fields so that onFragmentResult and callback can change or read these rows directly,
     * without looking them up by index path.
     */
    private UITableViewCellModel repeatCellModel, ringCellModel;
    private EditTableViewCellModel contentCellModel;


    /**
     * Set by the caller before the fragment is shown. ringSet and alarmSet are replaced by child
     * fragment results, date by the time picker, and alarmContent is read back from the label cell
     * in callback.
     */
    public int requestCode;
    @EditMode public int editMode;
    public byte ringSet;
    public String alarmContent;
    public byte alarmSet;
    public Date date;


    /**
     * True once the user chose to keep the edit. onFinish combines it with editMode to pick
     * RESULT_OK or RESULT_CANCELED.
     */
    private boolean isEditApplied;
    /**
     * Holds the alarm time being edited. The time listener changes only its hour and minute, so
     * the day, month, year and seconds stay as initModes loaded them.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        initTitleBar();

        mTimePicker = findViewById(R.id.fragment_alarms_detail_timePicker);
        mTableView = findViewById(R.id.fragment_alarms_detail_tableView);

        // Blocking descendant focus stops the picker's inner number fields from taking focus, so
        // the keyboard does not open when the user scrolls the picker.
        mTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // date is refreshed on every change, so callback returns the picker's last value
                // without reading the picker again.
                date = calendar.getTime();
            }
        });
        // Order matters: initModes sets ringSet, alarmSet and date, which initViewModels then
        // turns into detail texts. The title bar is styled first, from editMode alone.
        initModes();

        initViewModels();

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    private void initTitleBar() {
        // Only edit mode changes the bar, to style 3 with a back icon and an empty left text. Add
        // mode keeps the default bar.
        if(editMode == EditModeEdit) {
            titleBar.setTitleBarStyle(3);
            titleBar.setLeftTitleDrawable(R.drawable.ic_back);
            titleBar.setLeftTitleText("");
        }
    }

    private void initModes() {
        if(editMode == EditModeAdd) {
            // Add mode starts from the current time and ring value 33. It also passes whatever
            // alarmSet the caller gave (0 if untouched) through BHAlarmSet.setAlarmEnabled with
            // true.
            ringSet = 33;
            date = calendar.getTime();
            alarmSet = BHAlarmSet.setAlarmEnabled(alarmSet, true);
        }else {
            // Loads the stored time into calendar, so the picker and the time listener start from
            // it instead of from now.
            calendar.setTime(date);
        }

        titleBar.setMainTitleText(getText(R.string.alarm_ClockRemind));

        // Read before the hour is set: its listener writes the picker's minute into calendar.
        int minute = calendar.get(Calendar.MINUTE);
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(minute);
    }

    private void initViewModels() {
        mTableViewModel = new UITableViewModel();
        // First section holds the ring row and the repeat row. Both are VALUE1 cells with
        // accessory type 3, and onFragmentResult rewrites their detail text.
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        ringCellModel = new UITableViewCellModel();
        ringCellModel.tag = CellTags.CellTagsRingSet;
        ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        ringCellModel.accessoryType = 3;
        ringCellModel.setTitleText(getText(R.string.ring_VibrationType));
        ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
        sectionModel.addCellModel(ringCellModel);

        repeatCellModel = new UITableViewCellModel();
        repeatCellModel.tag = CellTags.CellTagsRepeat;
        repeatCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        repeatCellModel.accessoryType = 3;
        repeatCellModel.setTitleText(getText(R.string.alarm_Repeat));
        repeatCellModel.setDetailText(MDateUtils.getSelectedWeekTxt(alarmSet, getResources()));
        sectionModel.addCellModel(repeatCellModel);

        // Second section holds only the label edit row, under a footer tip.
        sectionModel = mTableViewModel.appendNewSectionModel();
        sectionModel.setSectionFooterTitle(getString(R.string.alarm_ClockLabelTips));
        contentCellModel = new EditTableViewCellModel();
        contentCellModel.tag = CellTags.CellTagsLabel;
        contentCellModel.setTitleText(getText(R.string.alarm_RemindLabel));
        contentCellModel.editHint = getString(R.string.alarm_LabelHint);
        contentCellModel.setDetailText(alarmContent);
        // The label limit is ByteLengthFilter(15); the schedule editor allows 30.
        contentCellModel.inputFilters = new InputFilter[]{new ByteLengthFilter(15)};
        sectionModel.addCellModel(contentCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        if(mTimePicker.getVisibility() == View.VISIBLE) {
            TimePickerUtils.fixNotDisplayBug(mTimePicker);
        }
    }

    @Override
    protected void onLeftTitleClicked() {
        // In edit mode the left button still counts as applying the change. In add mode it
        // discards the new alarm.
        isEditApplied = editMode == EditModeEdit;
        popOut();
    }

    @Override
    protected void onRightTitleClicked() {
        isEditApplied = true;
        popOut();
    }

    @Override
    protected void onFinish() {
        // Edit mode always returns RESULT_OK with the current fields, whichever button closed the
        // screen. Add mode returns them only after the right button; otherwise it returns
        // RESULT_CANCELED with no data.
        if(isEditApplied || editMode == EditModeEdit) {
            callback();
        }else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onFinish();
    }

    private void callback() {
        // alarmContent is refreshed from the label cell model's detail text before packing. This
        // way the result carries the row's current text rather than the value passed in.
        alarmContent = contentCellModel.getDetailText().toString();

        Bundle bundle = new Bundle();
        bundle.putInt(KeyEditMode, editMode);
        bundle.putByte(KeyRingSet, ringSet);
        bundle.putString(KeyAlarmContent, alarmContent);
        // date goes into the Bundle as epoch milliseconds from Date.getTime().
        bundle.putLong(KeyDate, date.getTime());
        bundle.putByte(KeyAlarmSet, alarmSet);
        setResult(Activity.RESULT_OK, bundle);
    }

    /**
     * The row tag is the request code here. onFragmentResult compares it against CellTags to
     * decide which field the returned byte replaces.
     */
    private void gotoRingEdit(int requestCode) {
        RingEditFragment fragment = new RingEditFragment();
        fragment.requestCode = requestCode;
        fragment.ringSet = ringSet;
        presentFragmentForResult(requestCode, fragment);
    }

    private void gotoWeekdayRepeatSelect(int requestCode) {
        BHWeekRepetionFragment fragment = new BHWeekRepetionFragment();
        fragment.requestCode = requestCode;
        // The repeat picker starts from the whole alarmSet byte, and its result replaces that
        // whole byte in onFragmentResult.
        fragment.weekSet = alarmSet;
        presentFragmentForResult(requestCode, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // A result that is not RESULT_OK, or that has no data, leaves every field and row as it
        // was.
        if(resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode ==  CellTags.CellTagsRingSet) {
                // Child fragments return under their own keys, EXTRA_RINGSET and KeyWeekdatRepeat,
                // not under this class's Key constants.
                ringSet = data.getByte("EXTRA_RINGSET");
                ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
            }else if(requestCode == CellTags.CellTagsRepeat) {
                alarmSet = data.getByte("KeyWeekdatRepeat");
                repeatCellModel.setDetailText(MDateUtils.getSelectedWeekTxt(alarmSet, getResources()));
            }
            // Only the last clicked row is reloaded. That is enough because each result changes
            // only the detail text of the row that opened it.
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarms_editing_clock;
    }

    // region ************************ UITableViewDataSource ************************
    @IntDef({CellTags.CellTagsLabel, CellTags.CellTagsRepeat, CellTags.CellTagsRingSet})
    private @interface CellTags {
        // Row tags, which also serve as request codes: 0x1000 ring, 0x1001 repeat, 0x1002 label.
        // They must stay distinct, because MyDelegate and onFragmentResult branch on them.
        int CellTagsRingSet = 0x1000;
        int CellTagsRepeat = 0x1001;
        int CellTagsLabel = 0x1002;
    }

    /**
     * Answers counts, view types, titles and cell models straight from mTableViewModel. Changing a
     * model and reloading its row is therefore enough to update the table.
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
            if (viewType == EditTableViewCell.VIEW_TYPE) {
                EditTableViewCell cell = new EditTableViewCell(getContext(), viewType);
                cell.getEditText().setTextColor(Color.DKGRAY);
                // setShowSoftInputOnFocus exists only from API 21, so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cell.getEditText().setShowSoftInputOnFocus(true);
                }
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

    // region ************************ UITableViewDelegate ************************
    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            // Recorded before any branch, so that a later onFragmentResult reloads the row that
            // was actually clicked.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel mode = mTableViewModel.cellModelAtIndexPath(indexPath);
            if (mode.tag == CellTags.CellTagsRingSet) {
                gotoRingEdit(mode.tag);
            }else if(mode.tag == CellTags.CellTagsRepeat) {
                gotoWeekdayRepeatSelect(mode.tag);
            }else if(mode.tag == CellTags.CellTagsLabel) {
                // The cast relies on the label row having been created by the EditTableViewCell
                // branch of createTableViewCell.
                EditTableViewCell cell1 = (EditTableViewCell) cell;
                cell1.getEditText().requestFocus();

                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // SHOW_FORCED asks the input method to open the keyboard for the focused field
                    // even though the user did not tap the field itself.
                    imm.showSoftInput(cell1.getEditText(), InputMethodManager.SHOW_FORCED);
                }
            }
        }
    }
    // endregion
}
