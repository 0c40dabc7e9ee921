/*
 * Builds a two-tab activity in which each tab wraps a page in a NavigationFragment. The tests
 * switch tabs by tapping the tab items, and pop a pushed page both by a back press and by a drag
 * from the left edge. The tab bar must be hidden while a pushed page is on top of the first tab,
 * and visible again once only its root is left. Each test starts from the activity built in setUp
 * and reads the controller and its pager through package-visible fields.
 */
package app.ralnovan.assistant.fragment;

import static app.ralnovan.assistant.Views.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.tabbar.TabBarItem;

@RunWith(RobolectricTestRunner.class)
public class TabViewControllerTest {

    /** Two tabs, each a NavigationFragment, as the app's main screen builds them. */
    public static class TwoTabsActivity extends TabActivity {
        NavigationFragment firstTab;
        NavigationFragment secondTab;

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            // An AppCompat theme is set before super.onCreate builds the views, because appcompat
            // widgets need one.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onCreateTabs(TabViewController tabController) {
            // The tabs are created when the controller asks for them. They are kept in fields so
            // the tests can push onto the first tab and read it directly.
            firstTab = NavigationFragment.wrapWithRootFragment(new PageFragment());
            secondTab = NavigationFragment.wrapWithRootFragment(new PageFragment());
            tabController.addTab(new TabBarItem(android.R.drawable.star_on, "First"), firstTab);
            tabController.addTab(new TabBarItem(android.R.drawable.star_off, "Second"), secondTab);
        }
    }

    /**
     * This page needs no layout file, because its whole view is a bare FrameLayout made in code.
     */
    public static class PageFragment extends ASFragment {
        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected View onCreateViewInProgram(@Nullable ViewGroup root, @Nullable Bundle savedInstanceState) {
            return new FrameLayout(getContext());
        }
    }

    private TwoTabsActivity mActivity;
    private TabViewController mTabs;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(TwoTabsActivity.class).setup().get();
        mTabs = mActivity.mTabViewController;
        // Runs what the setup posted to the main looper, so the first tab is already selected when
        // a test looks.
        idle(0);
    }

    private void idle(long millis) {
        // Advances the paused main looper's clock by millis, running the tasks and animation
        // frames that fall due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void pushOnFirstTab() {
        PageFragment pushed = new PageFragment();
        mActivity.firstTab.pushFragment(pushed, false);
        // A second of looper time lets the push finish before the new top page and the hidden tab
        // bar are checked.
        idle(1000);
        assertSame(pushed, mActivity.firstTab.getTopFragment());
        assertTrue(mTabs.getTabBar().isHidden());
    }

    private void assertBackAtRoot() {
        assertSame(mActivity.firstTab.getRootFragment(), mActivity.firstTab.getTopFragment());
        assertFalse(mTabs.getTabBar().isHidden());
        assertEquals(View.VISIBLE, mTabs.getTabBar().getVisibility());
    }

    @Test
    public void tappingTheOtherTabItemShowsItsPage() {
        TabBar tabBar = mTabs.getTabBar();
        // Selection and clicks belong to the item view that holds the label, not to the label
        // itself.
        View firstItem = (View) findText(tabBar, "First").getParent();
        View secondItem = (View) findText(tabBar, "Second").getParent();
        assertEquals(0, mTabs.mViewPagerExt.getCurrentItem());
        assertTrue(firstItem.isSelected());

        secondItem.performClick();
        idle(1000);

        assertEquals(1, mTabs.mViewPagerExt.getCurrentItem());
        assertEquals(1, tabBar.getCurrentSelectedPosition());
        assertTrue(secondItem.isSelected());
        assertFalse(firstItem.isSelected());
        assertTrue(mActivity.secondTab.getUserVisibleHint());
        assertFalse(mActivity.firstTab.getUserVisibleHint());
    }

    @Test
    public void backPressPopsThePushedFragmentToTheRoot() {
        pushOnFirstTab();

        mActivity.onBackPressed();
        idle(1000);

        assertBackAtRoot();
    }

    @Test
    public void swipeFromTheLeftEdgePopsThePushedFragment() {
        pushOnFirstTab();
        View navigationLayout = mActivity.firstTab.getView();
        long downTime = SystemClock.uptimeMillis();
        // The drag starts 2 px from the left edge and moves right 40 px per event, 20 ms apart. It
        // covers 238 px in 120 ms before the finger lifts at x 240.
        int[] xs = {2, 40, 80, 120, 160, 200, 240};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            navigationLayout.dispatchTouchEvent(
                    MotionEvent.obtain(downTime, downTime + i * 20, action, xs[i], 100, 0));
        }
        navigationLayout.dispatchTouchEvent(
                MotionEvent.obtain(downTime, downTime + xs.length * 20, MotionEvent.ACTION_UP, 240, 100, 0));
        // Two seconds leave time for the pop to finish after the release.
        idle(2000);
        assertBackAtRoot();
    }
}
