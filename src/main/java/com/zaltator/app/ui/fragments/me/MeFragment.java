/*
 * Shows and edits the user's profile: portrait, name, gender, height and weight, backed by the
 * data manager's user info. onViewCreated builds the views and table models. The stored info is
 * loaded into the cell models on resume, and again whenever the observed UserInfo key changes.
 * Tapping a cell opens an editor fragment that writes into the shared cell model, and the
 * needsResetUserModel flag stops the resume that follows an editor from overwriting those edits.
 * The right title button gathers every cell's value into a clone of the user info and hands it to
 * the save controller.
 */
package com.zaltator.app.ui.fragments.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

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
import app.ralnovan.assistant.widget.CircleImageView;

import com.zaltator.app.managers.SaveSettingsController;
import com.zaltator.app.managers.TakePortraitManager;
import com.zaltator.app.ui.ByteLengthFilter;
import com.zaltator.app.ui.fragments.BaseTabFragment;
import com.zaltator.app.ui.fragments.edits.SingleSelectFragment;
import com.zaltator.app.ui.views.SingleSelectCellModel;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.models.BHUserInfo;
import com.zaltator.wristbandhrpro.R;

/*
* 个人信息Fragment
* */

public class MeFragment extends BaseTabFragment implements JKVObserver
        , TakePortraitManager.OnPickPortraitCallback {
    /**
     * These values act both as cell model tags for click dispatch and as request codes for the
     * editor fragments.
     */
    public @interface CellTags {
        int CellTagsPortrait = 0x1000;
        int CellTagsGender = 0x1001;
        int CellTagsHeight = 0x1002;
        int CellTagsWeight = 0x1003;
        int CellTagsBirthday = 0x1004;
    }

    private CircleImageView mPortraitImageView;
    private UITableViewModel mTableViewModel;
    private UITableView mTableView;

    private TakePortraitManager mTakePortraitManager;
    private SaveSettingsController mSaveSettingsController;

    UserPortraitCellModel portraitCellModel;
    /**
     * The editor fragments receive these instances and write into them directly, so they always
     * hold the values on screen, including any that are not yet saved.
     */
    EditTableViewCellModel nameEditCellModel;
    SingleSelectCellModel genderCellModel;
    LengthCellModel heightCellModel;
    WeightCellModel weightCellModel;

    // 最后被选中的行 IndexPath
    private NSIndexPath mLastSelectedIndexPath;

    /**
     * Holds the portrait path that will be saved. It is set from the stored info or from a newly
     * picked portrait, and stays null until one of them supplies a non-empty path.
     */
    private String mPortraitUrlPath = null;
    /**
     * Starts true so the first onResume loads the stored info. onFragmentResult clears it so that
     * returning from an editor keeps the edits, and resetUserModelIfNeeds sets it back to true
     * after skipping once.
     */
    private boolean needsResetUserModel = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_me;
    }

    /**
     * Builds one section with placeholder values, e.g. 170 cm and 65 kg, which updateUserModel
     * replaces with the stored user info.
     */
    private void initViewModels() {
        // initialize mTableViewModel
        mTableViewModel = new UITableViewModel();
        final UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        sectionModel.setSectionHeaderTitle(getString(R.string.settings_PersonalSetting));

        nameEditCellModel = new EditTableViewCellModel();
        nameEditCellModel.setTitleText(getText(R.string.profile_Name));
        nameEditCellModel.editHint = getText(R.string.profile_Name).toString();
        nameEditCellModel.inputFilters = new InputFilter[]{new ByteLengthFilter(24)};
        sectionModel.addCellModel(nameEditCellModel);

        genderCellModel = new SingleSelectCellModel();
        genderCellModel.tag = CellTags.CellTagsGender;
        genderCellModel.setTitleText(getText(R.string.profile_Gender));
        genderCellModel.setOptionsArray(getResources().getStringArray(R.array.array_values_sex));
        genderCellModel.setSelectedRow(0);
        sectionModel.addCellModel(genderCellModel);

        heightCellModel = new LengthCellModel(LengthCellModel.LengthTypeHeight);
        heightCellModel.tag = CellTags.CellTagsHeight;
        heightCellModel.setTitleText(getText(R.string.profile_Height));
        // All three units are given up front because the model may switch modes and then format
        // either pair.
        heightCellModel.setMetricUnit(getString(R.string.unit_length_cm));
        heightCellModel.setFootUnit(getString(R.string.unit_length_ft));
        heightCellModel.setInchUnit(getString(R.string.unit_length_in));
        heightCellModel.setLengthMetric(170);
        // setLengthMetric does not refresh the text, so updateValueText has to follow it.
        heightCellModel.updateValueText();
        sectionModel.addCellModel(heightCellModel);

        weightCellModel = new WeightCellModel();
        weightCellModel.tag = CellTags.CellTagsWeight;
        weightCellModel.setTitleText(getText(R.string.profile_Weight));
        weightCellModel.metricUnit = getString(R.string.unit_kg);
        weightCellModel.imperialUnit = getString(R.string.unit_lb);
        weightCellModel.setWeightMetric(65);
        weightCellModel.updateValueText();
        sectionModel.addCellModel(weightCellModel);

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Initialize Views
        mTableView = findViewById(R.id.fragment_me_tableView);
        mPortraitImageView = findViewById(R.id.personalFragment_imageView_portrait);

        mPortraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTakePortraitManager.showActionSheet();
            }
        });

        // The models must exist before the data source and delegate are attached, because both
        // read mTableViewModel.
        initViewModels();

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());


    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        // Each manager is created once and kept across repeated view creation.
        if (mTakePortraitManager == null) {
            mTakePortraitManager = new TakePortraitManager(this, this);
        }

        if (mSaveSettingsController == null) {
            mSaveSettingsController = new SaveSettingsController(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stored info is loaded before subscribing, and the observer keeps the screen in step with
        // later changes until onPause. This relies on onFragmentCreated having already created
        // mSaveSettingsController.
        resetUserModelIfNeeds();

        getDataManager().addObserverForKey(this, "UserInfo");
        mSaveSettingsController.start();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes both registrations from onResume, so no user info updates reach the screen while
        // it is paused.
        getDataManager().removeObserver(this, "UserInfo");
        mSaveSettingsController.stop();
    }

    @Override
    public void receivedNotification(String name, Object anObject) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Portrait picking results go to the manager first and then to the base class.
        if (mTakePortraitManager != null) {
            mTakePortraitManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void observeValue(final Object value, final String keyPath, final String notification) {
        // Only change notifications for the UserInfo key are handled. The value is cast to
        // BHUserInfo and applied through runOnUiThread, because updateUserModel touches views.
        if (notification.equals("com.davergame.util.jkvo.kvo.did.change")) {
            if (keyPath.equals("UserInfo")) {
                final BHUserInfo userModel = (BHUserInfo) value;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUserModel(userModel);
                    }
                });
            }
        }
    }

    private void resetUserModelIfNeeds() {
        // Reloads the stored info unless the previous screen was an editor, in which case it skips
        // once and rearms the flag.
        if (needsResetUserModel) {
            updateUserModel(getDataManager().userInfo);
        } else {
            needsResetUserModel = true;
        }
    }

    private void updateUserModel(BHUserInfo userModel) {
        String portraitUrl = userModel.portraitPath;
        // An empty path leaves both the current image and the path to save unchanged.
        // Drawable.createFromPath returns null when the file cannot be decoded, which clears the
        // image view.
        if (!TextUtils.isEmpty(portraitUrl)) {
            mPortraitUrlPath = portraitUrl;
            Drawable drawable = Drawable.createFromPath(portraitUrl);
            mPortraitImageView.setImageDrawable(drawable);
        }

        nameEditCellModel.setDetailText(userModel.userName);

        // Row 0 means male and row 1 anything else; saveUserSettings applies the same mapping in
        // reverse.
        if (userModel.isMale()) {
            genderCellModel.setSelectedRow(0);
        } else {
            genderCellModel.setSelectedRow(1);
        }

        // Metric first, then centimetres, so that the mode converts the new height in any case.
        heightCellModel.setImperial(false);
        heightCellModel.setLengthMetric(userModel.height);
        heightCellModel.setImperial(userModel.isImperial());
        // setImperial refreshes the text only when the mode changes. If the user is metric, both
        // setImperial calls do nothing, so this call is what shows the new height.
        heightCellModel.updateValueText();

        // Follows the same metric-first order as height, so the new weight is converted whenever
        // imperial mode is shown.
        weightCellModel.setImperial(false);
        weightCellModel.setWeightMetric(userModel.weight);
        weightCellModel.setImperial(userModel.isImperial());
        weightCellModel.updateValueText();

        // Reloads the table so every row shows the updated models.
        mTableView.reload(false);
    }

    private void saveUserSettings() {
        // Starts from a clone of the stored info, so fields this screen does not edit keep their
        // stored values.
        BHUserInfo userModel = getDataManager().userInfo.clone();

        userModel.portraitPath = mPortraitUrlPath;

        userModel.userName = nameEditCellModel.getDetailText().toString();
        userModel.userGender = genderCellModel.getSelectedRow() == 0? 0 : 1;
        // In imperial mode getLengthMetric recomputes centimetres from feet and inches, so the
        // saved height is in centimetres whichever mode is shown.
        userModel.height = heightCellModel.getLengthMetric();
        userModel.weight = weightCellModel.getWeightMetric();

        mSaveSettingsController.trySaveSettings(userModel);


    }

    @Override
    protected void onRightTitleClicked() {
        saveUserSettings();
    }

    /**
     * 设置下次 onResume 时是否从数据管理器重新载入用户信息
     */
    public void setNeedsResetUserModel(boolean isResetUser) {
        needsResetUserModel = isResetUser;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // Every editor result, even a cancel, skips the next reload from stored info. Only
        // RESULT_OK with a remembered row triggers a row reload.
        setNeedsResetUserModel(false);
        if (resultCode == Activity.RESULT_OK && mLastSelectedIndexPath != null) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    @Override
    public void onPickPortraitCallback(Drawable drawable, String imageUrl) {
        // A pick with a null drawable or a null url leaves the current portrait and path
        // untouched.
        if (drawable != null && imageUrl != null ) {
            mPortraitImageView.setImageDrawable(drawable);
            mPortraitUrlPath = imageUrl;
        }
    }

    /**
     * Each editor gets the tag as its request code and the live cell model, which it changes in
     * place before it returns RESULT_OK.
     */
    private void gotoSingleSelectFragment(SingleSelectCellModel cellModel) {
        SingleSelectFragment fragment = new SingleSelectFragment();
        fragment.requestCode = cellModel.tag;
        fragment.toEditCellModel = cellModel;
        presentFragmentForResult(cellModel.tag, fragment);
    }

    private void gotoHeightEditFragment(LengthCellModel cellModel) {
        LengthEditFragment fragment = new LengthEditFragment();
        fragment.requestCode = cellModel.tag;
        fragment.toEditLengthCellModel = cellModel;
        presentFragmentForResult(cellModel.tag, fragment);
    }

    private void gotoWeightEditFragment(WeightCellModel cellModel) {
        WeightEditFragment fragment = new WeightEditFragment();
        fragment.requestCode = cellModel.tag;
        fragment.toEditWeightCellModel = cellModel;
        presentFragmentForResult(cellModel.tag, fragment);
    }

    class MyDelegate extends UITableViewDelegate {

        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Remembered so that onFragmentResult can reload this row after the editor returns.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            // Dispatch goes by the model's tag; a cell whose tag matches no case does nothing when
            // clicked.
            switch (cellModel.tag) {
                case CellTags.CellTagsPortrait:
                    mTakePortraitManager.showActionSheet();
                    break;
                case CellTags.CellTagsGender:
                    gotoSingleSelectFragment(genderCellModel);
                    break;
                case CellTags.CellTagsHeight:
                    gotoHeightEditFragment(heightCellModel);
                    break;
                case CellTags.CellTagsWeight:
                    gotoWeightEditFragment(weightCellModel);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Answers every count, view type and header query from mTableViewModel, so the table follows
     * that model's section and row order.
     */
    class MyDataSource extends UITableViewDataSource {

        // --------------------------------
        // --- Methods For Data Source ----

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
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // The portrait and edit view types get their own cell classes; any other type uses the
            // generic cell.
            if (viewType == UserPortraitCell.VIEW_TYPE) {
                return new UserPortraitCell(getContext(), viewType);
            }

            if (viewType == EditTableViewCell.VIEW_TYPE) {
                return new EditTableViewCell(getContext(), viewType);
            }

            return new UITableViewCell<>(getContext(), viewType);
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            // The cell draws whatever model it is handed, so a reload after the models change is
            // enough to update the screen.
            cell.setModel(cellModel);
        }
    }


}
