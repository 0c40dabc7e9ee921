/*
 * Colours each sleep bar by the sleep state stored as the entry's data object, picking from the
 * data set's colour list in the order light, deep, wake that ChartFactory also uses for the sleep
 * legend; entries without data fall back to the normal colour lookup.
 */
package com.zaltator.app.ui.fragments.chart;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.zaltator.protocol.models.BHSleepInfo;

import java.util.List;

/**
 * Description :<p>
 * 描述：根据entry中的data（睡眠状态）判断颜色<p>
 */

public class SleepBarDataSet extends BarDataSet
{

    public SleepBarDataSet(List<BarEntry> yVals, String label)
    {
        super(yVals, label);
    }

    @Override
    public int getColor(int index)
    {
        BarEntry barEntry = this.getEntryForIndex(index);
        if (barEntry.getData() == null)
        {

            return super.getColor(index);
        }else
        {
            // The data must be an Integer, and when data is present the colour list needs at least
            // three colours or the lookups throw.
            int sleepState = (int) barEntry.getData();
            int finalColor = 0;
            int defaultColor = mColors.get(0);
            switch (sleepState)
            {
                case BHSleepInfo.SLEEP_NONE:
                    // No-sleep entries keep 0, a fully transparent colour, so the bar is not
                    // visible.
                    break;

                case BHSleepInfo.SLEEP_DEEP:
                    finalColor = mColors.get(1);
                    break;

                case BHSleepInfo.SLEEP_LIGHT:
                    finalColor = mColors.get(0);
                    break;

                case BHSleepInfo.SLEEP_WAKE:
                    finalColor = mColors.get(2);
                    break;

                default:
                    finalColor = defaultColor;
                    break;

            }
            return finalColor;
        }
    }
}
