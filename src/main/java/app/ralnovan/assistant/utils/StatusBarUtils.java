/*
 * Helpers for the status bar: reading its height from the platform's dimension resource, and
 * switching between drawing the activity behind a transparent status bar and an opaque one. From
 * Lollipop the switch uses system UI flags and the status bar colour; on KitKat it toggles the
 * translucent status flag; older versions are left unchanged.
 */
package app.ralnovan.assistant.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.ralnovan.assistant.R;

public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's own status_bar_height dimension by name; a 0 id means it was
        // not found, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * With transparent true the activity draws behind a see-through status bar, and its title
     * bars pad themselves by the status bar height (NavigationBar.setFillStatusBar); false puts
     * back an opaque bar in colorPrimaryDark above the content.
     */
    public static void setStatusBarTransparent(Activity activity, boolean transparent) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN lets content lay out under the status bar; LAYOUT_STABLE keeps the
            // reported insets the same whether bars are shown or hidden.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            int visibility = decorView.getSystemUiVisibility();
            // Only these two bits are set or cleared; other visibility flags already on the decor
            // view are kept.
            decorView.setSystemUiVisibility(transparent ? visibility | flags : visibility & ~flags);
            // The translucent flag would make the system draw its own shading instead of the
            // chosen colour, and setStatusBarColor takes effect only with
            // DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(transparent ? Color.TRANSPARENT
                    : AttributeUtils.fetchAttributeColor(activity, R.attr.colorPrimaryDark));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (transparent) {
                // KitKat has no status bar colour; this flag both lays content under the bar and
                // shades it.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }
}
