/*
 * Turns ring vibration settings into localized names for display. A raw flag byte is first decoded
 * by BHRingSet into a type number, and getVibrationName maps that number to a string resource.
 * getVibrationTypeOptions applies the same mapping to a whole array of types.
 */
package com.zaltator.app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.zaltator.protocol.managers.BHRingSet;
import com.zaltator.wristbandhrpro.R;

public class BHAlarmUtils {
    public static CharSequence parseVibrationTypeName(Context context, byte vibrationFlag) {
        int vibrationType = BHRingSet.getRingVibrateType(vibrationFlag);
        return getVibrationName(context, vibrationType);
    }

    public static CharSequence getVibrationName(Context context, int vibrationType) {
        Resources resources = context.getResources();
        // Types 1 to 7 each have their own name; any other value, including 0 or a negative
        // number, is shown as no vibration.
        switch (vibrationType) {
            case 1:
                return resources.getText(R.string.vibration_Staccato);
            case 2:
                return resources.getText(R.string.vibration_Wave);
            case 3:
                return resources.getText(R.string.vibration_Heartbeat);
            case 4:
                return resources.getText(R.string.vibration_Radiate);
            case 5:
                return resources.getText(R.string.vibration_Lighthouse);
            case 6:
                return resources.getText(R.string.vibration_Symphony);
            case 7:
                return resources.getText(R.string.vibration_Quick);
            default:
                return resources.getText(R.string.ring_NoVibration);
        }
    }

    /**
     * The result has the same length and order as the input, so option i names vibrationTypes[i];
     * an empty array gives an empty array.
     */
    public static String[] getVibrationTypeOptions(Context context, @NonNull int[] vibrationTypes) {
        int arraySize = vibrationTypes.length;
        String[] options = new String[arraySize];
        for (int i = 0; i < arraySize; ++i) {
            int vibrationType = vibrationTypes[i];
            options[i] = getVibrationName(context, vibrationType).toString();
        }

        return options;
    }

}
