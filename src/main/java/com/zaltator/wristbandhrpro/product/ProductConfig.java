/*
 * Static accessor for flavor-dependent settings. It picks one FlavorDelegate from
 * BuildConfig.FLAVOR when the class loads and forwards every lookup to it. Alongside that it holds
 * shared config endpoints, the choice of language setter and an external storage path.
 */
package com.zaltator.wristbandhrpro.product;

import android.content.Context;
import android.os.Environment;

import com.zaltator.protocol.interfaces.ILanguageSetter;
import com.zaltator.protocol.scanner.BHFilterItem;
import com.zaltator.wristbandhrpro.BuildConfig;

import java.io.File;

/**
 * a convenient accessor for some product properties
 *
 */

public class ProductConfig {

    /**
     * These filter, app-update and firmware-upgrade endpoints are the same for every flavor.
     */
    public static final String HTTP_URL_FILTER        = "http://app.vendor.example/config/bh_scan_filter.json";
    public static final String HTTP_URL_APP_UPDATE    = "http://app.vendor.example/upgrade/bh_android_upgrade.json";
    public static final String HTTP_URL_FIRMWARE_UPGRADE = "http://firmware.partner.example/uploads/firmware/bh_firmware_upgrade.json";

    /**
     * This is initialised once at class load, and FLAVOR is a compile-time constant, so the
     * delegate never changes at runtime.
     */
    private static final FlavorDelegate sFlavorDelegate = getFlavorDelegate();

    public static boolean isAbyxFlavor() {
        return "abyx".equals(BuildConfig.FLAVOR);
    }

    public static boolean isMtkFlavor() {
        return "mtk".equals(BuildConfig.FLAVOR);
    }

    /**
     * Abyx is checked before Mtk. Any other flavor name, such as the "zaltator" in BuildConfig,
     * gets DefaultFlavorImpl.
     */
    private static FlavorDelegate getFlavorDelegate() {
        if (isAbyxFlavor()) return new AbyxFlavorImpl();
        if (isMtkFlavor()) return new MtkFlavorImpl();
        return new DefaultFlavorImpl();
    }

    public static BHFilterItem[] getFilterItems() {
        return sFlavorDelegate.defaultFilters();
    }

    public static String findDfuPrefix(String deviceName) {
        return sFlavorDelegate.findDfuPrefix(deviceName);
    }

    public static String getAppTarget() {
        return sFlavorDelegate.getAppTarget();
    }

    /**
     * There is no null check here. FlavorBase returns null for null or empty input, which the Abyx
     * flavor then replaces with its own type.
     */
    public static String getDeviceType(String matching) {
         return sFlavorDelegate.getDeviceType(matching);
    }

    public static String getAppIdForWeChat() {
        return sFlavorDelegate.getAppIdForWeChat();
    }

    /**
     * A new setter is built on each call, so the app language mask is read at call time.
     */
    public static ILanguageSetter getLanguageSetter() {
        if (isMtkFlavor()) return new MtkLanguageSetter();
        return new LanguageSetter();
    }

    /**
     * The result is the external storage root, the path separator, then the package name, ending
     * in "com.zaltator.wristbandhrpro" for this application. The directory is not created here.
     */
    public static String getExternalRootPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + context.getPackageName();
    }
}
