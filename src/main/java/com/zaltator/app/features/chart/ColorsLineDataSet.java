/*
 * Line data set that picks each point's color from its y value instead of cycling through the
 * color list.
 */
package com.zaltator.app.features.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class ColorsLineDataSet extends LineDataSet
{
    private static final String TAG = "ColorsLineDataSet";

    public ColorsLineDataSet(List<Entry> yVals, String label)
    {
        super(yVals, label);
    }

    @Override
    public int getColor(int index)
    {
        Entry entry = this.getEntryForIndex(index);
        float y = entry.getY();

        // Below 100 uses color 0, 100 up to but excluding 120 uses color 1, and anything higher
        // uses color 2, so y 119.5 gives 1. At least three colors must be set.
        if (y < 100) {
            return mColors.get(0);
        }
        else if ((y >= 100) && (y < 120)) {
            return mColors.get(1);
        }

        return mColors.get(2);
    }
}
