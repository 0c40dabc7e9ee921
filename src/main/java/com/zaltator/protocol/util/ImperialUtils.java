package com.zaltator.protocol.util;

/**
 * Metric to imperial conversions of the settings screens, rounded to whole units.
 */
public class ImperialUtils {

    private static final double CM_PER_INCH = 2.54;
    private static final double LB_PER_KG = 2.20462;
    private static final double MILE_PER_KM = 0.621371;

    /**
     * @return {feet, inches}
     */
    public static int[] centimeter_to_FootAndInch(int centimeter) {
        int inches = (int) Math.round(centimeter / CM_PER_INCH);
        return new int[]{inches / 12, inches % 12};
    }

    public static int foot_inch_to_centimeter(int foot, int inch) {
        return (int) Math.round((foot * 12 + inch) * CM_PER_INCH);
    }

    public static int kg_to_lb(int kg) {
        return (int) Math.round(kg * LB_PER_KG);
    }

    public static int lb_to_kg(int lb) {
        return (int) Math.round(lb / LB_PER_KG);
    }

    /**
     * Rounded to a whole number in the unit given (0.1 km in gives 0.1 mile out).
     */
    public static int kilometer_to_mile(int kilometer) {
        return (int) Math.round(kilometer * MILE_PER_KM);
    }

    public static double kilometer_to_mile(double kilometer) {
        return kilometer * MILE_PER_KM;
    }
}
