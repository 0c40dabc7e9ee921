package app.ralnovan.assistant.fragment;

import android.view.animation.Animation;

import app.ralnovan.assistant.tabbar.TabBar;

/**
 * Owner of the bottom TabBar that the fragments of its pages show and hide.
 */
public interface ITabBarHost {

    TabBar getTabBar();

    int getTabBarHeight();

    void showTabBar(boolean show, boolean animate);

    /**
     * @param animation run on the bar; null shows or hides it at once
     */
    void showTabBar(boolean show, Animation animation);
}
