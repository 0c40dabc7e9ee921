/*
 * Maps each x-axis value to a label from a caller-supplied list, using the value as a list index;
 * with no list set, or an index at or past the list's end, the label is empty.
 */
package com.zaltator.app.ui.fragments.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

/**
 * Description :<p>
 * 描述：
 * 1、设置x轴的值，根据数组的下标，返回字符串显示<p>
 */

public class ArrayXAxisValueFormatter implements IAxisValueFormatter {

    private ArrayList<String> xAxisValuesArray = null;

    public void setxAxisValuesArray(ArrayList<String> xAxisValuesArray){
        this.xAxisValuesArray = xAxisValuesArray;
    }

    @Override
    public String getFormattedValue(float value , AxisBase axisBase){
            // The cast truncates, so 2.0 and 2.7 both show entry 2.
            int index = (int) value;
            if (xAxisValuesArray != null && index < xAxisValuesArray.size())
            {
                return xAxisValuesArray.get(index);
            }else{
                return "";
            }
    }
}
