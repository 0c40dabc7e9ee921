/*
 * ViewPager that listens to its own page selections from construction. After each selection it
 * waits the duration read from the private scroller, then marks the old page not user-visible and
 * the new one visible through its adapter. Only adapters that extend the nested Adapter are
 * tracked, so hint updates do nothing with any other adapter. The nested Adapter sets the initial
 * hint of each instantiated page by comparing its position with the pager's current item.
 */
package app.ralnovan.assistant.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class UIViewPager extends ViewPager {

	private int mLastSelectedItem = 0;
	/**
	 * Null unless the current adapter is an Adapter, and reset whenever setAdapter is called.
	 */
	private Adapter mFragmentAdapter;

	public UIViewPager(@NonNull Context context) {
		super(context);
		init();
	}

	public UIViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	private void init() {
		addOnPageChangeListener(mOnPageChangeListener);
	}

	@Override
	public void setAdapter(@Nullable PagerAdapter adapter) {
		super.setAdapter(adapter);
		mFragmentAdapter = adapter instanceof Adapter ? (Adapter) adapter : null;
	}

	private SimpleOnPageChangeListener mOnPageChangeListener = new SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			int scrollerDuration = getScrollerDuration();
			updateFragmentVisibleHint(mLastSelectedItem, position, scrollerDuration);
			// Stored immediately, so the next selection treats this position as the previous page.
			mLastSelectedItem = position;
		}
	};


	public abstract static class Adapter extends FragmentStatePagerAdapter {

		/**
		 * The pager whose current item decides which instantiated page starts out visible.
		 */
		private ViewPager mViewPager;

		public Adapter(FragmentManager fm, ViewPager viewPager) {
			super(fm);
			mViewPager = viewPager;
		}

		@NonNull
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ASFragment fragment = (ASFragment) super.instantiateItem(container, position);
			if (position == mViewPager.getCurrentItem()) {
				fragment.setUserVisibleHint(true);
			} else {
				fragment.setUserVisibleHint(false);
			}
			return fragment;
		}

	}


	// Reads the remaining scroll animation duration from ViewPager's private scroller
	private int getScrollerDuration() {
		// Stays 0 when the scroller has finished or the field cannot be read, so the update is
		// posted with no delay.
		int duration = 0;
		try {
			// Reads the support library ViewPager's private field named mScroller by reflection.
			Field declaredField = ViewPager.class.getDeclaredField("mScroller");
			declaredField.setAccessible(true);
			Scroller scroller = (Scroller) declaredField.get(this);
			if (scroller.isFinished())
				return duration;
			duration = scroller.getDuration();
		} catch (NoSuchFieldException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return duration;
	}

	private void updateFragmentVisibleHint(final int lastSelectedItem, final int selectedItem, int delay) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// The adapter is checked when the runnable runs, not when it is posted.
				if (mFragmentAdapter == null)
					return;
				mFragmentAdapter.getItem(lastSelectedItem).setUserVisibleHint(false);
				mFragmentAdapter.getItem(selectedItem).setUserVisibleHint(true);
			}
		}, delay);

	}

	private void updateUerVisibleHint(int selectedIndex) {
		if (mFragmentAdapter == null)
			return;
		for (int index = 0; index < mFragmentAdapter.getCount(); ++index) {
			mFragmentAdapter.getItem(index).setUserVisibleHint(selectedIndex == index);
		}
	}

}
