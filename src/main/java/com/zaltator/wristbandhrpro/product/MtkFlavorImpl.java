/*
 * Mtk product flavor that overrides the default filters with a single RT984 entry and supplies its
 * own target and WeChat id.
 */
package com.zaltator.wristbandhrpro.product;

import com.zaltator.protocol.scanner.BHFilterItem;

/**
 * Mtk
 *
 * product define
 */

public class MtkFlavorImpl extends DefaultFlavorImpl {
    private static final String TARGET = "MTK_Fit_Pro";
    private static final String APP_ID_WECHAT = "YOUR_WECHAT_APP_ID";

    /**
     * getDeviceType is inherited from FlavorBase here, so names not starting with "RT984" get
     * null, unlike in the Abyx flavor.
     */
    private static final BHFilterItem[] DEFAULT_FILTER_ITEMS = new BHFilterItem[]{
            new BHFilterItem("RT984", "DFU_Z6","bh_z5_mtk"),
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
