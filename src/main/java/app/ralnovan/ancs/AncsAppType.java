package app.ralnovan.ancs;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The app type bits of AncsAppPlatform (Other 1 ... Instagram 1 << 12), as masked by AncsFilter.
 */
@IntDef(flag = true, value = {1, 1 << 1, 1 << 2, 1 << 3, 1 << 4, 1 << 5, 1 << 6, 1 << 7, 1 << 8, 1 << 9, 1 << 10,
        1 << 11, 1 << 12})
@Retention(RetentionPolicy.SOURCE)
public @interface AncsAppType {
}
