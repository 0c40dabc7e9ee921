/*
 * Navigation container whose root screen is a new AGpsFragment.
 */
package com.zaltator.app.features.agps.fragments;

import app.ralnovan.assistant.fragment.NavigationFragment;

/**
 * AGps 导航页面
 */
public class AGpsNavFragment extends NavigationFragment {

    public AGpsNavFragment() {
        setRootFragment(new AGpsFragment());
    }
}
