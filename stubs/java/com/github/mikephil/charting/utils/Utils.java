package com.github.mikephil.charting.utils;

import android.content.Context;

/**
 * Stand-in for MPAndroidChart's Utils (the library is not served for the support library): keeps
 * the screen density so that the charts' sizes, given in dp, become pixels.
 */
public class Utils
{
    private static float sDensity = 1f;

    public static void init(Context context)
    {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    public static float convertDpToPixel(float dp)
    {
        return dp * sDensity;
    }
}
