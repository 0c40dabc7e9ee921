/*
 * Shows the app's version name and version code, read from the package manager. Seven rapid taps
 * on that text open a WebFragment.
 */
package com.zaltator.app.ui.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.zaltator.wristbandhrpro.R;

public class AboutFragment extends BaseFragment {

    @Override
    protected void onViewCreated()
    {
        super.onViewCreated();
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        //关于
        TextView tvAbout = findViewById(R.id.about_appversion);
        // These placeholders are shown if the package lookup fails.
        String versionName = "--";
        int version = 0;

        try {
            PackageInfo packageinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = packageinfo.versionCode;
            versionName = packageinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvAbout.setText(getString(R.string.about_AppVersion, versionName, version));
        tvAbout.setOnClickListener(new View.OnClickListener() {
            // These fields belong to the listener object, so the tap count survives from one click
            // to the next.
            int count = 0;
            long startTime = 0;
            @Override
            public void onClick(View v) {
                long endTime = System.currentTimeMillis();
                // A gap of more than 1000 ms restarts the count at 1. With taps at 0, 500, and so
                // on up to 3000 ms, the seventh tap reaches 7 and opens the page, then the count
                // resets.
                if (endTime - startTime > 1000) {
                    count = 1;
                } else {
                    count++;
                }
                startTime = endTime;
                if (count > 6) {
                    count = 0;
                    openReleaseFragment();
                }
            }
        });

    }

    private void openReleaseFragment(){
        presentFragment(new WebFragment());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }
}
