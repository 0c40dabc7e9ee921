/*
 * Main tabbed screen of the app. onCreate sets a transparent status bar and creates the presenter
 * and Bluetooth delegate, then onCreateTabs builds each tab as a NavigationFragment stack. Those
 * stacks are recorded in mNavigationFragments in tab order. The start and stop lifecycle calls are
 * forwarded to the delegate and presenter, and onStart also makes sure BHNotifyService is running.
 * Back needs a double press to exit. The showAGpsFragment methods switch to tab 1 and pop stacks
 * back to their root.
 */
package com.zaltator.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.fragment.TabActivity;
import app.ralnovan.assistant.fragment.TabViewController;
import app.ralnovan.assistant.helper.ActivityHelper;
import app.ralnovan.assistant.tabbar.TabBarItem;
import app.ralnovan.assistant.utils.StatusBarUtils;

import com.zaltator.app.features.agps.fragments.AGpsFragment;
import com.zaltator.app.features.alarms.BHAlarmsFragment;
import com.zaltator.app.features.main.MainPresenter;
import com.zaltator.app.features.sports.BHSportsFragment;
import com.zaltator.app.managers.BluetoothDelegate;
import com.zaltator.app.ui.fragments.me.MeFragment;
import com.zaltator.app.ui.fragments.settings.BHSettingsFragment;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHNotifyService;
import com.zaltator.wristbandhrpro.R;
import com.zaltator.wristbandhrpro.product.ProductConfig;

import java.util.ArrayList;

public class MainActivity2 extends TabActivity implements BluetoothDelegate.BluetoothStateCallback {
	private MainPresenter mMainPresenter;
	private BluetoothDelegate mBluetoothDelegate;
	/**
	 * Tracks back presses for the double-press-to-exit check.
	 */
	private final ActivityHelper mActivityHelper = new ActivityHelper();

	private NavigationFragment mAGpsNavFragment;
	/**
	 * Filled in the same order as the tabs are added, so an index here matches the tab bar
	 * position returned by getCurrentItem.
	 */
	private ArrayList<NavigationFragment> mNavigationFragments = new ArrayList<>();

	public BHDataManager getDataManager(){
		return BHDataManager.getInstance(getApplicationContext());
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtils.setStatusBarTransparent(this, true);

		mMainPresenter = new MainPresenter(this);
		mMainPresenter.onCreate();

		mBluetoothDelegate = new BluetoothDelegate(this, this);
	}

	@Override
	protected void onCreateTabs(TabViewController tabViewController) {
		// Swiping between pages is disabled, so pages change only through the tab bar or
		// setCurrentPage.
		tabViewController.mViewPagerExt.setPagingEnabled(false);
		tabViewController.getTabBar().setActiveColor(R.color.color_tabbar_selected);
		tabViewController.getTabBar().setInActiveColor(R.color.lightGray);

		// Cleared so that rebuilding the tabs does not leave duplicate entries and break the index
		// match with the tab bar.
		mNavigationFragments.clear();

		TabBarItem tabBarHome = new TabBarItem(R.drawable.selector_tabbar_home, getString(R.string.main_tab_home));
		NavigationFragment navigationHome = NavigationFragment.wrapWithRootFragment(new BHSportsFragment());
		navigationHome.setForceHideBottomBarWhenPushed(true);
		tabViewController.addTab(tabBarHome, navigationHome);
		mNavigationFragments.add(navigationHome);

		// With this flavor the positions are Home 0, AGPS 1, Alarm 2, Settings 3 and Me 4;
		// otherwise they are Home 0, Alarm 1, Settings 2 and Me 3, and mAGpsNavFragment stays
		// null.
		if (ProductConfig.isAbyxFlavor()){
			//AGPS 只在弈行版使用
			TabBarItem tabBarAGps = new TabBarItem(R.drawable.selector_tabbar_agps, R.string.agps_title);
			NavigationFragment navigationAGps = NavigationFragment.wrapWithRootFragment(new AGpsFragment());
			navigationAGps.setForceHideBottomBarWhenPushed(true);
			tabViewController.addTab(tabBarAGps, navigationAGps);
			mAGpsNavFragment = navigationAGps;

			mNavigationFragments.add(mAGpsNavFragment);
		}

		TabBarItem tabBarAlarm = new TabBarItem(R.drawable.selector_tabbar_reminders, R.string.main_tabname_Alarm);
		NavigationFragment navigationAlarm = NavigationFragment.wrapWithRootFragment(new BHAlarmsFragment());
		navigationAlarm.setForceHideBottomBarWhenPushed(true);
		tabViewController.addTab(tabBarAlarm,navigationAlarm);
		mNavigationFragments.add(navigationAlarm);

		TabBarItem tabBarSettings = new TabBarItem(R.drawable.selector_tabbar_setting, R.string.settings_title);
		NavigationFragment navigationSettings = NavigationFragment.wrapWithRootFragment(new BHSettingsFragment());
		navigationSettings.setForceHideBottomBarWhenPushed(true);
		tabViewController.addTab(tabBarSettings, navigationSettings);
		mNavigationFragments.add(navigationSettings);

		TabBarItem tabBarProfile = new TabBarItem(R.drawable.selector_tabbar_profile, R.string.main_tabname_Me);
		NavigationFragment navigationProfile = NavigationFragment.wrapWithRootFragment(new MeFragment());
		navigationProfile.setForceHideBottomBarWhenPushed(true);
		tabViewController.addTab(tabBarProfile, navigationProfile);
		mNavigationFragments.add(navigationProfile);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Delegate and presenter are started after super and stopped in the same order in onStop.
		mBluetoothDelegate.onStart();
		mMainPresenter.onStart();

		// Checked on every start, so the notify service is restarted whenever it is found not
		// running.
		checkNotifyService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mBluetoothDelegate.onStop();
		mMainPresenter.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMainPresenter.onDestroy();
	}

	@Override
	protected boolean shouldOnBack() {
		// The first press shows the exit prompt and returns false so the activity stays; back
		// proceeds only when the helper reports a second press.
		if (mActivityHelper.onTwicePressedToFinish()) {
			return super.shouldOnBack();
		} else {
			Toast.makeText(getApplicationContext(), R.string.main_exit_promt, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	@Override
	public void onBluetoothStateChanged(boolean bEnable) {
	}

	@Override
	public void onExitWhenBleDisabled() {
		// Closes the main screen when the delegate reports Bluetooth is disabled.
		finish();
	}

	/**
	 * Looks up the service by name and starts it only when it is not already running.
	 */
	private void checkNotifyService() {
		String strServiceName = BHNotifyService.getServiceName();
		//通知服务没有运行时启动它
		if (!ProtocolUtils.checkServiceRunning(getBaseContext(), strServiceName)){
			Logger.d("BHNotifyService没有运行");
			Intent intent = new Intent(getBaseContext(), BHNotifyService.class);
			startService(intent);
		}
	}

	/**
	 * Position of the selected tab, used as an index into mNavigationFragments.
	 */
	private int getCurrentItem() {
		return  mTabViewController.getTabBar().getCurrentSelectedPosition();
	}

	private void setCurrentPage(int position) {
		mTabViewController.mViewPagerExt.setCurrentItem(position);
	}

	/**
	 * Expects the AGPS tab at position 1, which holds only in the flavor that adds it. If another
	 * tab is selected, that tab's stack is popped to its root before switching, so it is at its
	 * root when revisited. For example, from Settings at 3 with a subpage open, the Settings stack
	 * pops and page 1 shows. If AGPS is already selected, its stack is popped only when a page was
	 * pushed above the root.
	 */
	public void showAGpsFragment() {
		if (getCurrentItem() != 1) {
			mNavigationFragments.get(getCurrentItem()).popToRoot(true);
			setCurrentPage(1);
		} else {
			NavigationFragment fragment = mAGpsNavFragment;
			if (fragment.getTopFragment() != fragment.getRootFragment()) {
				fragment.popToRoot(true);
			}
		}
	}

	/**
	 * Same navigation as the overload above, then it hands the action and flags to the AGPS root
	 * fragment. The cast holds because onCreateTabs always builds that stack with an AGpsFragment
	 * root.
	 */
	public void showAGpsFragment(int action, int flags) {
		if (getCurrentItem() != 1) {
			mNavigationFragments.get(getCurrentItem()).popToRoot(true);
			setCurrentPage(1);
		} else {
			NavigationFragment fragment = mAGpsNavFragment;
			if (fragment.getTopFragment() != fragment.getRootFragment()) {
				fragment.popToRoot(true);
			}
		}
		((AGpsFragment)mAGpsNavFragment.getRootFragment()).setRequestAction(action, flags, true);
	}
}
