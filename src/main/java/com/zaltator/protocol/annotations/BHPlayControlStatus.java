/*
 * Play-control status codes for ints annotated @BHPlayControlStatus, checked only by lint since
 * the annotation is dropped after compilation.
 */
package com.zaltator.protocol.annotations;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({BHPlayControlStatus.UNKNOWN, BHPlayControlStatus.PLAY, BHPlayControlStatus.PAUSE, BHPlayControlStatus.NEXT,
        BHPlayControlStatus.PREV, BHPlayControlStatus.VOLUME_UP, BHPlayControlStatus.VOLUME_DOWN})
public @interface BHPlayControlStatus {
    int UNKNOWN = 0;
    int PLAY = 1;
    int PAUSE = 2;
    // NEXT is 4 and PREV is 3, so the declaration order is not the numeric order.
    int NEXT = 4;
    int PREV = 3;
    int VOLUME_UP = 5;
    int VOLUME_DOWN = 6;
}
