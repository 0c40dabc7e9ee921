/*
 * Base fragment whose whole view is a TabViewController built in code on the child fragment
 * manager. Subclasses add their tabs in onCreateTabs, which runs in onActivityCreated just before
 * commit attaches the pager adapter. Back presses go to the current tab first and reach the base
 * handling only when that tab does not consume them.
 */
package app.ralnovan.assistant.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public abstract class TabFragment extends ASFragment {

	protected TabViewController mTabViewController;

	@Override
	protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The child fragment manager keeps the tab fragments nested under this fragment rather
		// than under the activity.
		mTabViewController = new TabViewController(getContext(), getChildFragmentManager());
		return mTabViewController;
	}

	@Override
	protected int getLayoutId() {
		// Returns 0 because the view comes from onCreateViewInProgram instead of a layout
		// resource.
		return 0;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tabs must be added before commit, because commit sizes the offscreen page limit from the
		// tab count at that moment.
		onCreateTabs(mTabViewController);
		mTabViewController.commit();
	}

	/**
	 * 在此方法中添加 Tab 的 TabBarItem 与 {@link ASFragment}
	 */
	protected abstract void onCreateTabs(TabViewController tabViewController);

	@Override
	public boolean onBackPressed() {
		return mTabViewController.performOnBackPressed() || super.onBackPressed();
	}
}
