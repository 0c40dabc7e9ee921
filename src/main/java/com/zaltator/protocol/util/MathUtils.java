package com.zaltator.protocol.util;

public class MathUtils {

    /**
     * @param raw a distance from the band, in units of 10 m
     * @return the distance in km
     */
    public static float transformDistance(int raw) {
        return raw / 100f;
    }
}
