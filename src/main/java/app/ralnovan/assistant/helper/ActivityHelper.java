package app.ralnovan.assistant.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.ralnovan.assistant.fragment.ASFragment;

/**
 * ------------------------------------
 * Activity helper methods
 * ------------------------------------
 */
@SuppressWarnings("unused")
public class ActivityHelper {

    /**
     * Time of the last back press that opened a two-second window, or 0 once a second press has
     * closed it.
     */
    private long lastBackPressTime = 0;


    /**
     * Dispatch backPressed event to child fragments
     *
     * @param fragmentManager The fragmentManager
     * @return {@code true} if consumed this event
     */
    public boolean dispatchBackPressed(@NonNull final FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            Fragment topFragment = getTopFragment(fragmentManager);
            return topFragment instanceof ASFragment && ((ASFragment) topFragment).onBackPressed();
        }
        return false;
    }

    /**
     * If the back button is pressed twice, finish the activity
     *
     * @return {@code true} mean finishing the activity, {@code false} means no operation
     */
    public boolean onTwicePressedToFinish() {
        // A press within 2000 ms of the previous one returns true, e.g. presses at t and t+1500. A
        // press at t+2500 returns false and opens a new window.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime;
            return false;
        }
        // Reset so that a third quick press starts over instead of counting as another second
        // press.
        lastBackPressTime = 0;
        return true;
    }

    /**
     * Get top fragment in the given fragmentManager
     *
     * @param fragmentManager The fragment manager instance
     * @return The top fragment or null
     */
    @Nullable
    public static Fragment getTopFragment(@NonNull FragmentManager fragmentManager) {
        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount > 0) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(entryCount - 1);
            // Assumes each back stack entry was added with a name equal to its fragment's tag;
            // otherwise this returns null.
            return fragmentManager.findFragmentByTag(backStackEntry.getName());
        }
        return null;
    }

    /**
     * Hide the soft input
     *
     * @param view The view currently focused
     */
    public static void hideSoftInput(final View view) {
        if (view == null || view.getContext() == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
