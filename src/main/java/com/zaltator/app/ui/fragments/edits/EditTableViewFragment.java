/*
 * Base for the edit screens. Once its view exists, it finds the table view, shrinks the title
 * text, then calls initTitleBar and initViewModels for subclasses to fill in. Leaving through the
 * left title button marks the edit applied and pops the fragment. onFinish runs callback before
 * the base finish, so a subclass can set its result first.
 */
package com.zaltator.app.ui.fragments.edits;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.wristbandhrpro.R;

public class EditTableViewFragment extends BaseFragment {

    protected UITableView mTableView;
    protected UITableViewModel mTableViewModel;

    public boolean isEditApplied;
    public int requestCode;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editing_tableview;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTableView = findViewById(R.id.fragment_edit_tableview);
        titleBar.getMainTitleTextView().setTextSize(16);
        // Title before models; a subclass's initViewModels must call super first, since that is
        // what creates a fresh mTableViewModel for it to append sections to.
        initTitleBar();
        initViewModels();
    }

    protected void initTitleBar() {
    }

    protected void initViewModels() {
       mTableViewModel = new UITableViewModel();
    }

    @Override
    protected void onRightTitleClicked() {
    }

    @Override
    protected void onLeftTitleClicked() {
        isEditApplied = true;
        popOut();
    }

    protected void callback() {

    }

    @Override
    protected void onFinish() {
        // callback comes first so subclasses read their cell models and call setResult before the
        // base class finishes.
        callback();
        super.onFinish();
    }

    /**
     * Data source backed entirely by mTableViewModel, which must be built before it is created.
     * Subclasses override createTableViewCell for their own view types.
     */
    public class MTableViewDataSource extends TableViewDataSourceAdapter {

        protected MTableViewDataSource() {
            super(mTableViewModel);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Fallback for any view type a subclass does not handle: a plain cell.
            return new UITableViewCell<>(getContext(), viewType);
        }
    }
}
