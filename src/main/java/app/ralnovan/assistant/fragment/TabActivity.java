/*
 * Activity whose whole content is a TabViewController. The subclass fills in the tabs through
 * onCreateTabs, and back presses go to the controller before the default handling.
 */
package app.ralnovan.assistant.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public abstract class TabActivity extends AppCompatActivity {

    protected TabViewController mTabViewController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView creates the controller. If a subclass override leaves it null, no tabs are
        // set up or committed.
        setContentView(onCreateView());
        if(mTabViewController != null) {
            onCreateTabs(mTabViewController);
            // Commit runs only after every tab has been added.
            mTabViewController.commit();
        }
    }

    protected View onCreateView() {
        mTabViewController = new TabViewController(this, getSupportFragmentManager());
        return mTabViewController;
    }

    @Override
    public void onBackPressed() {
        // The controller gets the first chance at the back press; if it does not consume it,
        // shouldOnBack decides whether the activity's default back handling runs.
        if(mTabViewController == null || !mTabViewController.performOnBackPressed()) {
            if(shouldOnBack()) {
                super.onBackPressed();
            }
        }
    }

    protected abstract void onCreateTabs(TabViewController tabController);

    protected boolean shouldOnBack() {
        return true;
    }
}
