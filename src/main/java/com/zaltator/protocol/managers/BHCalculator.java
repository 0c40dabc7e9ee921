/*
 * Turns step and calorie counts into completion ratios against the goals held in the shared
 * BHDataManager user info. Each call reads the goal fresh from that singleton, so a changed goal
 * applies on the next call.
 */
package com.zaltator.protocol.managers;

import android.content.Context;

import com.zaltator.protocol.core.BHDataManager;

public class BHCalculator {
    /**
     * 计算步数完成率
     */
    public static float calcStepCompletionRate(Context context, int steps) {
        BHDataManager dataManager = BHDataManager.getInstance(context);
        int stepsGoal = dataManager.userInfo.stepsGoal;
        // A zero goal would divide by zero, so it reports no progress instead.
        if (stepsGoal == 0) {
            return 0;
        }
        // Returns a ratio, not a percent, and it is not capped: 12000 steps against a 10000 goal
        // gives 1.2.
        return steps / (float) stepsGoal;
    }

    /**
     * 计算卡路里完成率
     */
    public static float calcCalorieCompletionRate(Context context, int calories) {
        BHDataManager dataManager = BHDataManager.getInstance(context);
        int caloriesGoal = dataManager.userInfo.caloriesGoal;
        if(caloriesGoal==0){
            return 0;
        }
        return calories / (float) caloriesGoal;
    }

    /**
     * 计算卡路里完成率
     *
     * @param timesGoal 目标倍数
     */
    public static float calcCalorieCompletionRate(Context context, int calories,int timesGoal) {
        BHDataManager dataManager = BHDataManager.getInstance(context);
        int caloriesGoal = dataManager.userInfo.caloriesGoal;

        if(caloriesGoal==0){
            return 0;
        }
        // The goal is scaled first: 300 kcal with a goal of 200 and timesGoal 3 gives 300 / 600 =
        // 0.5.
        return calories / (float) (caloriesGoal*timesGoal);
    }

}
