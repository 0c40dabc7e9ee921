/*
 * Builds the value lists shown by multi-column pickers for user settings and device goals. Every
 * public method returns a String[][] in which each inner array is one column. Nearly all columns
 * come from createNumberOptions, an inclusive stepped range turned into decimal strings. Several
 * metric builders take isUnitString to switch the first column between tens (such as 120 to 230)
 * and the same range divided by ten, always followed by a 0–9 column. The class holds no state, so
 * calls may come in any order.
 */
package com.zaltator.protocol.managers;

import android.content.Context;

import com.zaltator.protocol.core.BHTimeSystem;

import java.util.ArrayList;

/**
 * 参数选项工具类
 */
public class PickerOptionsUtils {

    /**
     * Walks up from min by step and keeps every value not above max, so max is included only when
     * min plus a whole number of steps lands on it. A min greater than max yields an empty array,
     * and step must be positive or the loop never ends. Example: (30, 160, 10) gives 14 strings,
     * "30" to "160".
     */
    private static String[]
    createNumberOptions(int min, int max, int step) {
        ArrayList<String> options = new ArrayList<>();
        for (int i = min; i <= max; i += step) {
            String s = Integer.toString(i);
            options.add(s);
        }

        String[] output = new String[options.size()];
        return options.toArray(output);
    }

    /**
     * 创建小时制（12/24）选项
     */
    public static String[][]
    createHourSystemOptionsArray() {
        return new String[][]{
                {
                        "12",
                        "24"
                }
        };
    }

    /**
     * 编辑身高数据
     */
    public static String[][]
    createHeightOptionsArray(int unitType, boolean isUnitString) {

        // Any unitType other than 0 takes the second branch. Example: isUnitString false gives
        // 120, 130, …, 230 (12 entries), and true gives 12 to 23, also 12 entries; both are
        // followed by a 0–9 column.
        if (unitType == 0) {
            //公制
            int minThreshold = isUnitString ? 12 : 120;
            int maxThreshold = isUnitString ? 23 : 230;
            int step = isUnitString ? 1 : 10;
            return new String[][] {
                    createNumberOptions(minThreshold, maxThreshold, step), //定义值范围 初始值等 不同
                    createNumberOptions(0, 9, 1)
            };
        } else {
            //英制
            return new String[][] {
                    createNumberOptions(4, 7, 1),
                    createNumberOptions(0, 11, 1)
            };
        }
    }

    /**
     * 编辑体重数据
     */
    public static String[][]
    createWeightOptionsArray(int unitType, boolean isUnitString ) {
        // Metric ranges are 40 to 170 by 10 (14 entries), or 4 to 17 when isUnitString is true.
        // The other branch ignores isUnitString and lists 80 to 380 by 10, which is 31 entries.
        if (unitType == 0) {
            //公制
            int minThreshold = isUnitString ? 4 : 40;
            int maxThreshold = isUnitString ? 17 : 170;
            int step = isUnitString ? 1 : 10;
            return new String[][] {
                    createNumberOptions(minThreshold, maxThreshold, step),
                    createNumberOptions(0, 9, 1)
            };
        } else {
            //英制
           return new String[][] {
                    createNumberOptions(80, 380, 10),
                    createNumberOptions(0, 9, 1)
            };
        }
    }

    /**
     * 创建运动里程目标值
     */
    public static String[][]
    createDistanceOptionsArrayWithUnitType (int unitType) {
        // A single column: 0–26 (27 entries) when unitType is 0, otherwise 0–15.
        if (unitType == 0) {
            return new String[][] {
                    createNumberOptions(0, 26, 1)
            };
        } else {
            return new String[][] {
                    createNumberOptions(0, 15, 1)
            };
        }
    }

    /**
     * 规定步行步幅范围
     */
    public static String[][]
    createWalkingStrideOptionsArrayWithUnitType (int unitType) {
        // This method has no isUnitString choice, so the metric first column always counts in
        // tens, 30 to 130 (11 entries).
        if (unitType == 0) {
            return new String[][] {
                    createNumberOptions(30, 130, 10),
                    createNumberOptions(0, 9, 1)
            };
        } else {
            return new String[][] {
                    createNumberOptions(1, 4, 1),
                    createNumberOptions(0, 11, 1)
            };
        }
    }


    public static String[][]
    createRunningStrideOptionsArray(int unitType, boolean isUnitString) {
        if (unitType == 0) {
            //公制
            int minThreshold = isUnitString ? 3 : 30;
            int maxThreshold = isUnitString ? 16 : 160;
            int step = isUnitString ? 1 : 10;
            return new String[][] {
                    createNumberOptions(minThreshold, maxThreshold, step),
                    createNumberOptions(0, 9, 1)
            };
        } else {
            //英制
            return new String[][] {
                    createNumberOptions(1, 5, 1),
                    createNumberOptions(0, 11, 1)
            };
        }
    }


    /**
     * 创建步数设置选项
     */
    public static String[][]
    createStepsGoalOptionsArray() {
        // 3000 to 30000 by 1000 gives 28 entries.
        return new String[][] {
                createNumberOptions(3000, 30000, 1000)
        };
    }

    /**
     * 创建卡路里设置选项
     */
    public static String[][]
    createCalorieGoalOptionsArray() {
        // 100 to 1000 by 50 gives 19 entries, the last one exactly 1000.
        return new String[][] {
                createNumberOptions(100, 1000, 50)
        };
    }

    /**
     * 创建睡眠目标值设置选项
     */
    public static String[][]
    createSleepGoalOptionsArray() {
        return new String[][] {
                createNumberOptions(4, 12, 1)
        };
    }


    /**
     * 创建久坐设置选项
     */
    public static String[][]
    createSedentaryOptionsArray ()  {
        ArrayList<String> sedentaryOptions = new ArrayList<>();
        // 0 is added ahead of 30–120 by 5, giving 20 entries; the list is built by hand because
        // one stepped range cannot contain that gap.
        sedentaryOptions.add(Integer.toString(0));
        for(int i = 30; i <= 120; i += 5) {
            sedentaryOptions.add(Integer.toString(i));
        }

        String[] s = new String[sedentaryOptions.size()];
        sedentaryOptions.toArray(s);

        return new String[][] {s};
    }

    /**
     * 创建激活时间设置选项
     */
    public static String[][]
    createNotifyDurationOptionsArray(boolean isUserSystemTime) {
        // When true, the result has four columns: an AM/PM list from BHTimeSystem followed by
        // hours 1–12, twice over. Otherwise it has two 0–23 columns, so callers must read the
        // column count for the chosen mode.
        if (isUserSystemTime) {
            return new String[][] {
                    BHTimeSystem.getAmPmStrings(),
                    createNumberOptions(1, 12, 1),
                    BHTimeSystem.getAmPmStrings(),
                    createNumberOptions(1, 12, 1)
            };
        } else {
            return new String[][] {
                    createNumberOptions(0, 23, 1),
                    createNumberOptions(0, 23, 1)
            };
        }
    }

    /**
     * 创建高心率报警数据
     */
    public static String[][]
    createHeartHighAlarmOptions() {
        // 100 to 200 by 5 gives 21 values.
        return new String[][] {
                createNumberOptions(100, 200, 5)
        };
    }

    /**
     * 创建低心率报警数据
     */
    public static String[][]
    createHeartLowAlarmOptions() {
        // 40 to 100 by 5 gives 13 values; 100 also appears in the high-alarm list.
        return new String[][] {
                createNumberOptions(40, 100, 5)
        };
    }

    /**
     * 创建手环震动类型设置
     */
    public static String[][]
    createRingVibrationTypeOptions(Context context) {
        return new String[][] {
                createNumberOptions(0, 7, 1)
        };
    }

    /**
     * 创建手环震动重复次数设置
     */
    public static String[][]
    createRingRepeatCountOptions() {
        return new String[][] {
                createNumberOptions(0, 31, 1)
        };
    }

    /**
     * 创建喝水提醒间隔设置
     */
    public static String[][]
    createDrinkIntervalOptions() {
        // 10 to 120 by 10 gives 12 values.
        return new String[][] {
                createNumberOptions(10, 120, 10)
        };
    }

}
