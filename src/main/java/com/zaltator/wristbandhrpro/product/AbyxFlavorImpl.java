/*
 * Abyx product flavor that replaces the default scan filters with a single entry and never returns
 * a null device type.
 */
package com.zaltator.wristbandhrpro.product;

import android.support.annotation.NonNull;

import com.zaltator.protocol.scanner.BHFilterItem;

/**
 * product delegate
 */
public class AbyxFlavorImpl extends DefaultFlavorImpl {
    private static final String TARGET = "Abyx_Fit_Pro";
    private static final String DEVICE_TYPE = "abyx_fit_pro";

    private static final BHFilterItem[] DEFAULT_FILTER_ITEMS = new BHFilterItem[]{
            new BHFilterItem("ABYX FIT PRO", "DFU_Z7",DEVICE_TYPE),
    };

    @Override
    public String getDeviceType(@NonNull String matching) {
        // The only filter carries DEVICE_TYPE, so this yields "abyx_fit_pro" for every input,
        // including empty names that the base class maps to null.
        String result = super.getDeviceType(matching);
        if (result != null) return result;
        return DEVICE_TYPE;
    }

    @Override
    public BHFilterItem[] defaultFilters() {
        return DEFAULT_FILTER_ITEMS;
    }

    @Override
    public String getAppTarget() {
        return TARGET;
    }
}
