/*
 * Contract each product flavor fulfils, so ProductConfig can read its filters, DFU prefixes,
 * device types and app identifiers without knowing the flavor.
 */
package com.zaltator.wristbandhrpro.product;

import android.support.annotation.NonNull;

import com.zaltator.protocol.scanner.BHFilterItem;

/**
 * interface for different flavors
 *
 */
public interface FlavorDelegate {
    BHFilterItem[] defaultFilters();
    String findDfuPrefix(String deviceName);
    String getAppTarget();
    String getDeviceType(@NonNull String matching);
    String getAppIdForWeChat();
}
