/*
 * Builds a settings table with one section that lets the user choose between two map sources, and
 * stores the choice through AGpsUserDefaults. The table is backed by a UITableViewModel.
 * onViewCreated creates the model, wraps it in a TableViewDataSourceAdapter, and then
 * configureData appends the section and its two rows and preselects the stored choice. Selecting a
 * row writes the choice back: the first row maps to stored value 1 and the second to 2, and the
 * same mapping is used for reading and writing.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.features.agps.models.AGpsUserDefaults;
import com.zaltator.app.features.base.BaseFragment;
import com.zaltator.wristbandhrpro.R;

public class AGpsSettingsFragment extends BaseFragment {
    private UITableView mTableView;  // Table view
    private UITableViewModel mTableViewModel;

    @Override
    protected NavigationBar onCreateNavigationBar() {
        return new NavigationBar(getContext());
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setFillStatusBar(true);
        navigationBar.setTitle(R.string.settings_Sport);
    }

    @Override
    protected int getLayoutId() {
        // No layout resource is used; the view hierarchy comes from onCreateViewInProgram below.
        return 0;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout parent = new LinearLayout(getContext());
        parent.setOrientation(LinearLayout.VERTICAL);
        mTableView = new UITableView(getContext());
        parent.addView(mTableView, -1, -1);
        return parent;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is also set on the support navigation bar when one is present, and this step
        // is skipped when there is none.
        if (getSupportNavigationBar() != null) {
            getSupportNavigationBar().setTitle(R.string.settings_title);
        }
        mTableView.setSelectionMode(1);
        // Each new view gets a fresh model. The data source wraps mTableViewModel and configureData
        // then fills that same model, so its sections show up in the table.
        mTableViewModel = new UITableViewModel();
        mTableView.setTableViewDataSource(onCreateTableViewDataSource());
        mTableView.setTableViewDelegate(mTableViewDelegate);
        configureData();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Each appearance redraws the table from the model, so the preset selection is shown.
        mTableView.reload();
    }

    private void configureData() {
        // Only matters if configureData runs before onViewCreated has created the model.
        if (mTableViewModel == null) {
            mTableViewModel = new UITableViewModel();
        }
        UITableViewSectionModel sectionMapSource = mTableViewModel.appendNewSectionModel();
        // Index of the section just appended. With the fresh model from onViewCreated,
        // numberOfSections is 1 after the append, so this is 0, the same section the delegate
        // checks.
        final int sectionMapIndex = (mTableViewModel.numberOfSections() - 1);
        sectionMapSource.setSectionHeaderTitle(getString(R.string.agps_map_source));

        UITableViewCellModel googleMapCellModel = new UITableViewCellModel();
        googleMapCellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        googleMapCellModel.setTitleText(getString(R.string.agps_settings_google_map));
        googleMapCellModel.setSelectionStyle(0);
        sectionMapSource.addCellModel(googleMapCellModel);

        UITableViewCellModel AMapCellModel = new UITableViewCellModel();
        AMapCellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        AMapCellModel.setTitleText(getString(R.string.agps_settings_amap));
        AMapCellModel.setSelectionStyle(0);
        // Row order is meaningful. The first cell added is row 0, which stands for value 1, and
        // the second is row 1, which stands for value 2.
        sectionMapSource.addCellModel(AMapCellModel);

        // 1: Google map, 2: AMap
        int mapSource = AGpsUserDefaults.getMapSource(getContext());
        // Any stored value other than 1 or 2 presets no row, so neither cell starts selected.
        if (mapSource == 1) {
            mTableView.presetSelectedCell(new NSIndexPath(sectionMapIndex, 0));
        } else if (mapSource == 2) {
            mTableView.presetSelectedCell(new NSIndexPath(sectionMapIndex, 1));
        }
    }

    private UITableViewDataSource onCreateTableViewDataSource() {
        if (mTableViewModel == null) {
            mTableViewModel = new UITableViewModel();
        }
        // The adapter reads the same model object that configureData fills afterwards, so rows
        // appended later appear without replacing the data source.
        return new TableViewDataSourceAdapter(mTableViewModel) {
            @Override
            public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
                super.onBindTableViewCell(tableView, cell, indexPath);
            }
        };
    }

    /**
     * Created with the fragment, so it already exists when onViewCreated installs it on the table.
     */
    private final UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellSelected(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Map source changed
            if (indexPath.section == 0) {
                // Other rows and other sections are ignored. For example, selecting row 1 of
                // section 0 stores 2, which configureData later turns back into a preset at row 1.
                if (indexPath.row == 0) {
                    AGpsUserDefaults.setMapSource(1, getContext());
                } else if (indexPath.row == 1) {
                    AGpsUserDefaults.setMapSource(2, getContext());
                }
            }
        }
    };
}
