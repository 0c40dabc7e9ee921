/*
 * Maps integer sport type codes to a localized name, a loaded Drawable or a drawable resource id.
 * Each of the three static methods has its own switch on the code, and any code without a case
 * falls back to running. The methods keep no state, so callers pass the code and a Context on
 * every call. AgpsResultData gets its sportIcon and sportName from here. When a code is added, all
 * three switches must be changed together, because nothing links their case lists.
 */
package com.zaltator.app.extension;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.zaltator.wristbandhrpro.R;

/**
 * Sport type codes: 1 walking, 9 climbing, 128 badminton, 129 basketball, 130 football,
 * 133 table tennis, 135 tennis, 136 cycling, 138 treadmill running; anything else is running.
 */
public class SportTypeExtension {
    @SuppressLint("SwitchIntDef")
    public static CharSequence getAgpsSportName(int sportType, Context context) {
        switch (sportType) {
            case 1:
                return context.getText(R.string.exercise_walking);
            case 129:
                return context.getText(R.string.exercise_basketball);
            case 128:
                return context.getText(R.string.exercise_badminton);
            case 136:
                return context.getString(R.string.exercise_cycling);
            case 133:
                return context.getText(R.string.exercise_ping_pong);
            case 9:
                return context.getText(R.string.exercise_climbing);
            case 130:
                return context.getText(R.string.exercise_football);
            case 138:
                return context.getText(R.string.exercise_indoorRunning);
            case 135:
                return context.getText(R.string.exercise_tennis);
            default:
                return context.getText(R.string.exercise_running);
        }
    }

    @SuppressLint("SwitchIntDef")
    public static Drawable getAgpsSportIcon(int sportType, Context context) {
        // The default branch sits among the cases, but Java only takes it when no case matches, so
        // its position changes nothing. Code 135 has no case in this switch, so tennis gets the
        // running icon even though it has its own name.
        switch (sportType) {
            case 1:
                return ContextCompat.getDrawable(context, R.drawable.agps_ic_sport_walking);
            default:
                return ContextCompat.getDrawable(context, R.drawable.agps_ic_sport_running);
            case 129:
                return ContextCompat.getDrawable(context, R.drawable.ic_basketball);
            case 128:
                return ContextCompat.getDrawable(context, R.drawable.ic_badminton);
            case 133:
                return ContextCompat.getDrawable(context, R.drawable.ic_pingpang);
            case 136:
                return ContextCompat.getDrawable(context, R.drawable.agps_ic_sport_biking);
            case 9:
                return ContextCompat.getDrawable(context, R.drawable.agps_ic_sport_climbing);
            case 130:
                return ContextCompat.getDrawable(context, R.drawable.ic_football);
            case 138:
                return ContextCompat.getDrawable(context, R.drawable.ic_treadmill_running);
        }
    }

    @SuppressLint("SwitchIntDef")
    public static int getAgpsSportIconRes(int sportType, Context context) {
        switch (sportType) {
            case 1:
                return R.drawable.agps_ic_sport_walking;
            default:
                return R.drawable.agps_ic_sport_running;
            case 129:
                return R.drawable.ic_basketball;
            case 128:
                return R.drawable.ic_badminton;
            case 136:
                return R.drawable.agps_ic_sport_biking;
            case 133:
                return R.drawable.ic_pingpang;
            case 9:
                return R.drawable.agps_ic_sport_climbing;
            case 130:
                return R.drawable.ic_football;
            case 138:
                return R.drawable.ic_treadmill_running;
        }
    }
}
