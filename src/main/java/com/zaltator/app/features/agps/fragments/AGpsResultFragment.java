/*
 * Shows a single AgpsResultData across four swipeable tabs, each a child fragment created from
 * that same data. onCreate reads the data from the arguments and builds the presenter.
 * onViewCreated wires the title, the back button, the pager and the tab strip. onStart and onStop
 * forward to the presenter. The pager adapter takes its pages from mFragments and its titles from
 * mTabTitleRes, so the two must keep the same order and length.
 */
package com.zaltator.app.features.agps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.TextView;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.widget.ViewPagerExt;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.presenters.AgpsResultPresenter;
import com.zaltator.app.features.base.BaseFragment;
import com.zaltator.wristbandhrpro.R;

import java.util.ArrayList;

/**
 * Sport result, four tabs (Detail/HeartRate/Speed/Track)
 */
public class AGpsResultFragment extends BaseFragment implements AgpsResultPresenter.AGpsResultView {
    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    /**
     * Stores the data in the argument bundle so onCreate can read it back, including after the
     * system recreates the fragment.
     */
    public static AGpsResultFragment create(AgpsResultData track) {
        AGpsResultFragment fragment = new AGpsResultFragment();
        final Bundle arguments = fragment.requireArguments();
        arguments.putParcelable(ARGUMENT_RESULT_DATA, track);
        return fragment;
    }

    /**
     * Rebuilt in onViewCreated. The entry at index i is the page shown under the title
     * mTabTitleRes[i].
     */
    private ArrayList<ASFragment> mFragments = new ArrayList<>();

    private TabLayout mTabLayout;
    private ViewPagerExt mViewPagerExt;
    private TextView mTitleTv;

    /**
     * Tab titles in page order. getCount uses this array's length, so adding a page also needs a
     * title here.
     */
    private int[] mTabTitleRes = {R.string.agps_result_tab_detail,
            R.string.all_HeartRate,
            R.string.agps_pace_speed,
            R.string.agps_result_tab_track};
    private AgpsResultPresenter mResultPresenter;
    private AgpsResultData mAgpsResultData;
    private FragmentManager childFragMang;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, which uses mAgpsResultData for the title and for every
        // page.
        mAgpsResultData = requireArguments().getParcelable(ARGUMENT_RESULT_DATA);
        mResultPresenter = new AgpsResultPresenter(this, mAgpsResultData);
        childFragMang = getChildFragmentManager();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mTitleTv = findViewById(R.id.agps_result_tv_title);
        mTitleTv.setText(mAgpsResultData.sportName(getContext()));

        findViewById(R.id.agps_result_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen has its own back button because shouldCreateNavigationBar returns
                // false, so the base class supplies no bar.
                getNavigationFragment().popFragment(true);
            }
        });

        mTabLayout = findViewById(R.id.agps_result_tabLayout);

        mViewPagerExt = findViewById(R.id.agps_result_viewPager);
        mViewPagerExt.setPagingEnabled(true);
        // Clearing first keeps the list at four entries when the view is created again; otherwise
        // new pages would be appended after the old ones.
        mFragments.clear();
        mFragments.add(AgpsResultDetailFragment.create(mAgpsResultData));
        mFragments.add(AgpsResultHrFragment.create(mAgpsResultData));
        mFragments.add(AgpsResultSpeedFragment.create(mAgpsResultData));
        mFragments.add(AgpsResultTrackFragment.create(mAgpsResultData));

        mViewPagerExt.setAdapter(new PagerAdapter(childFragMang));
        // The limit equals the page count, which is 4, so every page stays alive once built and
        // swiping between tabs does not rebuild them.
        mViewPagerExt.setOffscreenPageLimit(mFragments.size());
        // Tabs are generated from the adapter, so their text comes from getPageTitle below.
        mTabLayout.setupWithViewPager(mViewPagerExt);
        // Unselected tabs use the theme colour and the selected tab is drawn white.
        mTabLayout.setTabTextColors(getColor(R.color.color_agps_tab_text), Color.WHITE);
    }

    @Override
    public void onStart() {
        super.onStart();
        mResultPresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mResultPresenter.onStop();
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the title array rather than from mFragments; the two are
            // expected to match.
            return mTabTitleRes.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return getText(mTabTitleRes[position]);
        }
    }
}
