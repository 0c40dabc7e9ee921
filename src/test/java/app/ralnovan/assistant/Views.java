package app.ralnovan.assistant;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what a person would look for on the screen. */
public final class Views {

    private Views() {
    }

    /** The first TextView under view that shows text, or null. */
    public static TextView findText(View view, CharSequence text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
