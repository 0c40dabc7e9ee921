/*
 * Default product flavor supplying four scan filters, an app target name and a WeChat app id. The
 * Abyx and Mtk flavors extend it and override parts of it.
 */
package com.zaltator.wristbandhrpro.product;

import com.zaltator.protocol.scanner.BHFilterItem;

/**
 * default
 *
 * product delegate
 */
public class DefaultFlavorImpl extends FlavorBase{
    private static final String TARGET = "ZaltaTor_HR_Pro";
    private static final String APP_ID_WECHAT = "YOUR_WECHAT_APP_ID";

    /**
     * FlavorBase scans this array in order and takes the first prefix match. For example, "Z7
     * Band" resolves to DFU_Z7 and bh_z7, and the NK entry reuses the Z6 DFU prefix.
     */
    private static final BHFilterItem[] DEFAULT_FILTER_ITEMS = new BHFilterItem[]{
            new BHFilterItem("Z6", "DFU_Z6","bh_z6"),
            new BHFilterItem("Z7", "DFU_Z7","bh_z7"),
            new BHFilterItem("Z8", "DFU_Z8","bh_z8"),
            new BHFilterItem("NK-PA3124-HR", "DFU_Z6","bh_z6_nk"),
    };

    @Override
    public BHFilterItem[] defaultFilters() {
        return DEFAULT_FILTER_ITEMS;
    }

    @Override
    public String getAppIdForWeChat() {
        return APP_ID_WECHAT;
    }

    @Override
    public String getAppTarget() {
        return TARGET;
    }
}
