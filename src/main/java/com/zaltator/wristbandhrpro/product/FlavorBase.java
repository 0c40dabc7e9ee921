/*
 * Shared lookup logic for flavors. Both methods walk the subclass's defaultFilters() in array
 * order and return a field of the first item whose matching prefix starts the given name. They
 * return null when the name is empty or no prefix matches.
 */
package com.zaltator.wristbandhrpro.product;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaltator.protocol.scanner.BHFilterItem;

/**
 * flavor implementation base class (extract some common methods)
 *
 */
abstract class FlavorBase implements FlavorDelegate {
    @Override
    public String getDeviceType(@NonNull String matching) {
        // Null or empty input returns null before the filter array is read.
        if (TextUtils.isEmpty(matching)) return null;
        for (BHFilterItem filterItem : defaultFilters()) {
            // This is a prefix test, so "Z6-1234" matches "Z6". An earlier short prefix would win
            // over a later, longer one.
            if (matching.startsWith(filterItem.matching)) {
                return filterItem.deviceType;
            }
        }

        return null;
    }

    @Override
    public String findDfuPrefix(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) return null;

        for (BHFilterItem filterItem : defaultFilters()) {
            if (deviceName.startsWith(filterItem.matching)) {
                return filterItem.dfuMatching;
            }
        }

        return null;
    }
}
