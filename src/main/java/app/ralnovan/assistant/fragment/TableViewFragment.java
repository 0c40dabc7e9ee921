/*
 * Fragment whose view is built in code: a LinearLayout holding an optional no-data view followed
 * by a UITableView. Subclasses shape it through hooks that can return null: onCreateNoDataView,
 * onCreateTableViewModel, onCreateTableViewDataSource and onCreateTableViewDelegate. The hooks run
 * in that order, and a null data source or delegate leaves the table without one. showNoDataView
 * and hideNoDataView swap which of the two views is visible.
 */
package app.ralnovan.assistant.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

public abstract class TableViewFragment extends ASFragment {

	protected UITableView mTableView;
	protected UITableViewModel mTableViewModel;

	/**
	 * 初始状态下不显示，在 {@link #showNoDataView()} 与 {@link #hideNoDataView()} 显示隐藏
	 */
	protected View mNoDataView;

	@Override
	protected final int getLayoutId() {
		// Final, so subclasses cannot switch to a layout resource.
		return 0;
	}

	@Override
	protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LinearLayout linearLayout = new LinearLayout(requireContext());
		// The parent is passed so a subclass can inflate the view with LinearLayout layout params.
		mNoDataView = onCreateNoDataView(linearLayout);

		if (mNoDataView != null) {
			// The view's params must be null or LinearLayout.LayoutParams, otherwise this cast
			// throws.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNoDataView.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mNoDataView.setLayoutParams(params);
			}
			params.gravity = Gravity.CENTER;
			mNoDataView.setVisibility(View.GONE);
			linearLayout.addView(mNoDataView, 0); // 添加 NoDataView 与 TableView 在一层
		}

		mTableView = new UITableView(getContext());
		linearLayout.addView(mTableView);

		// Must run before the data source hook, because the default data source wraps
		// mTableViewModel and returns null when the model is null.
		mTableViewModel = onCreateTableViewModel();

		UITableViewDataSource dataSource = onCreateTableViewDataSource();
		if (dataSource != null) {
			mTableView.setTableViewDataSource(dataSource);
		}

		UITableViewDelegate delegate = onCreateTableViewDelegate();
		if (delegate != null) {
			mTableView.setTableViewDelegate(delegate);
		}
		return linearLayout;
	}

	protected UITableViewModel onCreateTableViewModel() {
		return new UITableViewModel();
	}

	protected UITableViewDataSource onCreateTableViewDataSource() {
		if (mTableViewModel == null)
			return null;

		return new TableViewDataSourceAdapter(mTableViewModel);
	}

	protected UITableViewDelegate onCreateTableViewDelegate() {
		return null;
	}

	@Nullable
	protected View onCreateNoDataView(@NonNull LinearLayout parent) {
		return null;
	}

	protected void showNoDataView() {
		// Call only when onCreateNoDataView returned a view, since mNoDataView is otherwise null.
		mNoDataView.setVisibility(View.VISIBLE);
		mTableView.setVisibility(View.GONE);
	}

	protected void hideNoDataView() {
		mNoDataView.setVisibility(View.GONE);
		mTableView.setVisibility(View.VISIBLE);
	}

}
