/*
 * Sport-type codes for ints annotated @BHSportType; lint flags any other literal, but at runtime
 * the parameter is a plain int.
 */
package com.zaltator.protocol.annotations;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({BHSportType.Normal, BHSportType.Walking, BHSportType.Climbing, BHSportType.IndoorRunning,
        BHSportType.Running, BHSportType.Bike, BHSportType.Badminton, BHSportType.Basketball, BHSportType.Tennis,
        BHSportType.PingPong, BHSportType.Football})
public @interface BHSportType {
    // The codes are sparse rather than consecutive: 1, 7 and 9, then values between 119 and 138.
    int Normal = 1;
    int Walking = 119;
    int Climbing = 9;
    int IndoorRunning = 138;
    int Running = 7;
    int Bike = 136;
    int Badminton = 128;
    int Basketball = 129;
    int Tennis = 135;
    int PingPong = 133;
    int Football = 130;
}
