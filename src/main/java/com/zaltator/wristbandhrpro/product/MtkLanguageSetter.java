package com.zaltator.wristbandhrpro.product;

/**
 * language setter for Mtk
 *
 */

public class MtkLanguageSetter extends LanguageSetter {

    @Override
    public int getDisplayLanguage() {
        // only masks 128 and 64 are displayed as-is, anything else falls back to 0
        if (mAppLanMask == 128) return mAppLanMask;
        if (mAppLanMask == 64) return mAppLanMask;
        return 0;
    }
}
