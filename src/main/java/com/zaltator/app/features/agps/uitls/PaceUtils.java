package com.zaltator.app.features.agps.uitls;

import com.zaltator.protocol.util.StringUtils;

public class PaceUtils {

    /**
     * Seconds per km at the given speed in km/h; 0 when not moving.
     */
    public static long convertToPace(double speedKmh) {
        return speedKmh <= 0 ? 0 : (long) (3600 / speedKmh);
    }

    /**
     * Seconds per km as minutes'seconds", e.g. 365 gives 6'05".
     */
    public static String formatPace(long secondsPerKm) {
        return StringUtils.format("%d'%02d\"", secondsPerKm / 60, secondsPerKm % 60);
    }
}
