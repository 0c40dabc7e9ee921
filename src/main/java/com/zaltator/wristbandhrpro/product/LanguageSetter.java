/*
 * Language policy for the protocol layer. It captures the app language mask once and compares it
 * with a device's stored language to decide whether a sync is needed.
 */
package com.zaltator.wristbandhrpro.product;

import com.zaltator.protocol.interfaces.ILanguageSetter;
import com.zaltator.protocol.managers.BHLanguageHelper;

/**
 * language setter
 *
 */
public class LanguageSetter implements ILanguageSetter {
    /**
     * This is set only in the constructor, so a later app language change needs a new instance.
     */
    int mAppLanMask;

    public LanguageSetter() {
        mAppLanMask = BHLanguageHelper.getAppLanMask();
    }

    @Override
    public boolean isNeedSyncLanguage(byte oldLanguage) {
        return BHLanguageHelper.isLanDifferent(mAppLanMask, oldLanguage);
    }

    @Override
    public int getDisplayLanguage() {
        return mAppLanMask;
    }
}
