/*
 * Changes a view's drawing order within its parent. sendToBack re-inserts the view at index 0 with
 * its layout params; bringToFront moves it to the last index and asks the parent to lay out and
 * redraw.
 */
package app.ralnovan.assistant.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Moves the view to index 0 of its parent, under its siblings; the counterpart of
     * bringToFront.
     */
    public static void sendToBack(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // The params are read before removal so the view is re-added with the same size and
            // layout rules.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            group.removeView(view);
            // Index 0 is drawn first, so every sibling draws over the view.
            group.addView(view, 0, params);
        }
    }

    public static void bringToFront(View view) {
        view.bringToFront();
        // The parent is re-laid out and redrawn so the new order shows at once; a parent that is
        // not a View is left alone.
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            ((View) parent).requestLayout();
            ((View) parent).invalidate();
        }
    }
}
