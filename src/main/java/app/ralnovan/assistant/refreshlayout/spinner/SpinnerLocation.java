package app.ralnovan.assistant.refreshlayout.spinner;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Where a refresh spinner sits. 0 is left free for "no location".
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({SpinnerLocation.LEFT, SpinnerLocation.TOP, SpinnerLocation.RIGHT, SpinnerLocation.BOTTOM})
public @interface SpinnerLocation {
    int LEFT = 1;
    int TOP = 2;
    int RIGHT = 3;
    int BOTTOM = 4;
}
