/*
 * Bottom-tab container: a FrameLayout holding a full-size ViewPagerExt and a TabBar pinned to its
 * bottom edge. Callers add tab items and ASFragments in pairs with addTab, then call commit, which
 * creates the pager adapter once over the shared mTabFragments list, and only if a FragmentManager
 * was supplied. Tab taps move the pager without animation. Page selections update the tab bar and
 * then, after a delay, swap the user-visible hints of the old and new pages. The controller also
 * acts as the ITabBarHost handed to every page the adapter instantiates, so pages can query the
 * bar height or show and hide the bar.
 */
package app.ralnovan.assistant.fragment;

import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.tabbar.TabBarItem;
import app.ralnovan.assistant.widget.ViewPagerExt;

import java.util.ArrayList;

public class TabViewController extends FrameLayout implements ITabBarHost, ViewPager.OnPageChangeListener,
		TabBar.OnTabSelectedListener {

	private static final String TAG = "TabViewController";

	public TabBar mTabBar;
	public ViewPagerExt mViewPagerExt;
	protected TabFragmentAdapter mFragmentAdapter;
	/**
	 * Backing list read directly by the adapter. Its order gives the page positions, which line up
	 * with the tab bar items when tabs are added in pairs.
	 */
	protected ArrayList<ASFragment> mTabFragments = new ArrayList<>();
	/**
	 * Previous page index, used to clear the visible hint on the page being left. It starts at 0,
	 * the pager's initial page.
	 */
	private int mLastSelectedItem = 0;
	/**
	 * Stays null for the constructors that do not take it, and commit does nothing until
	 * setFragmentManager supplies it.
	 */
	public FragmentManager mFragmentManager;

	public TabViewController(@NonNull Context context) {
		super(context);
		init();
	}

	public TabViewController(@NonNull Context context, FragmentManager fragmentManager) {
		super(context);
		mFragmentManager = fragmentManager;
		init();
	}

	public TabViewController(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabViewController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@RequiresApi(api = VERSION_CODES.LOLLIPOP)
	public TabViewController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		onCreateSubview();
	}

	private void onCreateSubview() {
		mViewPagerExt = new ViewPagerExt(getContext());
		// A ViewPager backed by a FragmentStatePagerAdapter needs a view id, because the fragment
		// manager places page fragments into that container by id.
		mViewPagerExt.setId(View.generateViewId());
		mViewPagerExt.setPagingEnabled(true);
		// Added before the tab bar so the bar draws on top. With FrameLayout's default params the
		// pager fills the frame, and the bar overlaps its bottom edge.
		addView(mViewPagerExt);

		mTabBar = new TabBar(getContext());
		mTabBar.setId(View.generateViewId());
		mTabBar.setMode(5);
		mTabBar.setOnTabSelectedListener(this);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		addView(mTabBar, params);
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		mFragmentManager = fragmentManager;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Covers tabs added before attach. Repeat calls are harmless because commit acts only
		// while the adapter is null. With no tabs yet, the caller's later commit does the work.
		if (!mTabFragments.isEmpty()) {
			commit();
		}
		if (mViewPagerExt != null) {
			// Registered on attach and removed on detach, so a detached controller does not react
			// to page changes.
			mViewPagerExt.addOnPageChangeListener(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mViewPagerExt != null) {
			mViewPagerExt.removeOnPageChangeListener(this);
		}
	}

	public void addTab(@NonNull TabBarItem item, @NonNull ASFragment fragment) {
		// Before commit, the new fragment is picked up when the adapter is created. After commit,
		// notifyDataSetChanged makes the pager reload its pages.
		mTabBar.addItem(item);
		addTabFragment(fragment);
		if (mFragmentAdapter != null) {
			mFragmentAdapter.notifyDataSetChanged();
		}
	}

	public void removeTab(@NonNull TabBarItem item, @NonNull ASFragment fragment) {
		mTabBar.removeItem(item);
		removeTabFragment(fragment);
		if (mFragmentAdapter != null) {
			mFragmentAdapter.notifyDataSetChanged();
		}
	}

	private void addTabFragment(@NonNull ASFragment fragment) {
		// A fragment already in the list is not added again. Lookup uses equals.
		if (!mTabFragments.contains(fragment)) {
			mTabFragments.add(fragment);
		}
	}

	private void removeTabFragment(@NonNull ASFragment fragment) {
		if (mTabFragments.contains(fragment)) {
			mTabFragments.remove(fragment);
		}
	}

	public void commit() {
		// Only the first call that has a FragmentManager acts. Later calls are no-ops, and tabs
		// added afterwards rely on notifyDataSetChanged in addTab.
		if (mFragmentAdapter == null && mFragmentManager != null) {
			mTabBar.initialise();
			mFragmentAdapter = new TabFragmentAdapter(mFragmentManager);
			// With 4 tabs the limit is 4, so every page stays alive on either side of the current
			// one. Tabs added after commit do not raise this limit.
			mViewPagerExt.setOffscreenPageLimit(mTabFragments.size());
			mViewPagerExt.setAdapter(mFragmentAdapter);
		}
	}

	public void clear() {
		// Only the fragment list is emptied. The tab bar keeps its items.
		mTabFragments.clear();
		if (mFragmentAdapter != null) {
			mFragmentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab bar in step when the user swipes the pager.
		mTabBar.selectTab(position);
		int scrollerDuration = mViewPagerExt.getScrollerDuration();
		// The hint swap waits the value returned by getScrollerDuration, in milliseconds. Example:
		// moving from page 0 to 2 with 250 sets page 0 to false and page 2 to true 250 ms later.
		updateFragmentVisibleHint(mLastSelectedItem, position, scrollerDuration);
		// Updated at once, so a selection made while an earlier runnable is still pending already
		// treats this position as the previous page.
		mLastSelectedItem = position;
		Log.e(TAG, "onPageSelected: " + position
				+ ", scrollerDuration = " + mViewPagerExt.getScrollerDuration());
	}

	private void updateFragmentVisibleHint(final int lastSelectedItem, final int selectedItem, int delay) {
		// Posted on the pager's message queue, so the hints change on the UI thread after the
		// delay.
		mViewPagerExt.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The indices are used only when the runnable runs, so positions the list no
				// longer holds are skipped.
				if (lastSelectedItem < mTabFragments.size()) {
					mTabFragments.get(lastSelectedItem).setUserVisibleHint(false);
				}
				if (selectedItem < mTabFragments.size()) {
					mTabFragments.get(selectedItem).setUserVisibleHint(true);
				}
			}
		}, delay);
	}

	private void updateUerVisibleHint(int selectedIndex) {
		for (int index = 0; index < mTabFragments.size(); ++index) {
			mTabFragments.get(index).setUserVisibleHint(selectedIndex == index);
		}
	}

	@Override
	public void onTabSelected(int position) {
		// Jumps without a scroll animation. The pager then reports the change through
		// onPageSelected, which updates the hints and mLastSelectedItem.
		mViewPagerExt.setCurrentItem(position, false);
	}

	@Override
	public void onTabUnselected(int position) {

	}

	@Override
	public void onTabReselected(int position) {

	}

	@Override
	public TabBar getTabBar() {
		return mTabBar;
	}

	@Override
	public int getTabBarHeight() {
		if (mTabBar == null)
			return 0;

		int height = mTabBar.getHeight();
		// Height is 0 before the bar is laid out, so the bar is measured unconstrained to get its
		// natural height.
		if (height == 0) {
			mTabBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = mTabBar.getMeasuredHeight();
		}
		return height;
	}

	/**
	 * Shows or hides the bottom navigation with animation
	 *
	 * @param show true to show the bar, false to hide it.
	 */
	@Override
	public void showTabBar(boolean show, boolean animate) {
		if (mTabBar != null) {
			if (show) {
				mTabBar.show(animate);
			} else {
				mTabBar.hide(animate);
			}
		}
	}

	/**
	 * Shows or hides the bottom navigation with animation
	 *
	 * @param show     true to show the bar, false to hide it.
	 * @param animator 自定义动画
	 */
	@Override
	public void showTabBar(boolean show, Animation animator) {
		if (mTabBar != null) {
			if (show) {
				mTabBar.show(animator);
			} else {
				mTabBar.hide(animator);
			}
		}
	}

	/**
	 * 供 {@link TabFragment} 在 onBackPressed 时调用以拦截返回事件
	 *
	 * @return true 拦截事件 false 未拦截事件
	 */
	public boolean performOnBackPressed() {
		// Only the page at the pager's current index is asked. An empty list returns false without
		// reading the index.
		return !mTabFragments.isEmpty() && mTabFragments.get(mViewPagerExt.getCurrentItem()).onBackPressed();
	}

	/**
	 * Inner adapter whose count and items come straight from the controller's mTabFragments.
	 */
	protected class TabFragmentAdapter extends FragmentStatePagerAdapter {

		private static final String TAG = "TabFragmentAdapter";

		public TabFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mTabFragments.get(position);
		}

		@Override
		public int getCount() {
			return mTabFragments.size();
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged destroy and recreate all
			// pages, so added, removed or cleared tabs show up.
			return POSITION_NONE;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@NonNull
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ASFragment fragment = (ASFragment) super.instantiateItem(container, position);
			// The host is set on each instantiation, including fragments restored from saved
			// state.
			fragment.setupTabBarHost(TabViewController.this);
			// Sets the first hint from the current item, because the delayed swap in
			// onPageSelected runs only when the page changes.
			if (position == mViewPagerExt.getCurrentItem()) {
				fragment.setUserVisibleHint(true);
			} else {
				fragment.setUserVisibleHint(false);
			}
			return fragment;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	}
}
