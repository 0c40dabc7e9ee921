/*
 * Holds the scan filter that decides which device names this app accepts, which names count as
 * firmware-update (DFU) devices, and which device type a name maps to. The filter starts as a
 * default built from ProductConfig and is replaced by a cached copy when init runs.
 * syncConfiguration can update it from a remote JSON configuration. A remote entry for this app's
 * target replaces the current filter only if its version number is higher, and it is then cached
 * for the next start. Lookups the filter cannot answer fall back to ProductConfig.
 */
package com.zaltator.app.managers;

import android.content.Context;
import android.util.Log;

import com.zaltator.protocol.managers.NetUrlConnection;
import com.zaltator.protocol.scanner.BHFilterModel;
import com.zaltator.protocol.scanner.BHFilterTargetItem;
import com.zaltator.protocol.util.BHUserPreference;
import com.zaltator.wristbandhrpro.product.ProductConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class BHFilterManager {
    private static final String TAG = "BHFilterManager";
    private static final String KEY_TARGET_FILTER = "BHFilterManager:TARGET_FILTER";

    /**
     * Single instance, created lazily on first access.
     */
    private static BHFilterManager ourInstance = null;

    public static BHFilterManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new BHFilterManager();
        }
        return ourInstance;
    }

    private final String mTarget;
    private Context mApplicationContext;

    private BHFilterTargetItem mFilterTarget;

    /**
     * The default filter is set here so lookups work even before init.
     */
    private BHFilterManager() {
        mTarget = ProductConfig.getAppTarget();

        // default filter
        setupDefaultFilter();
    }

    /**
     * Must be called with a context before the cache is read or written, because resumeFromCache
     * and saveToCache read preferences through it.
     */
    public void init(Context appContext) {
        mApplicationContext = appContext;

        // 从上次保存的cache中恢复
        resumeFromCache();
    }

    /**
     * A cached JSON replaces the default only if it is non-empty and parses; otherwise the filter
     * set in the constructor is kept.
     */
    private void resumeFromCache() {
        String targetFilterJson = BHUserPreference.getDefaultPreference(mApplicationContext)
                .getString(KEY_TARGET_FILTER, null);
        if (targetFilterJson != null && targetFilterJson.length() > 0) {
            BHFilterTargetItem item = BHFilterTargetItem.fromJson(targetFilterJson);
            if (item != null) {
                mFilterTarget = item;
            }
        }

        if (mFilterTarget == null) {
            setupDefaultFilter();
        }
    }

    /**
     * Default version 1, so any remote entry with version 2 or higher replaces it.
     */
    private void setupDefaultFilter() {
        mFilterTarget = new BHFilterTargetItem();
        mFilterTarget.target = mTarget;
        mFilterTarget.version = 1;
        mFilterTarget.searchFilter = new ArrayList<>(Arrays.asList(ProductConfig.getFilterItems()));
    }

    private void saveToCache() {
        if (mFilterTarget != null) {
            String json = mFilterTarget.toJson();
            BHUserPreference.getDefaultPreference(mApplicationContext).edit()
                       .putString(KEY_TARGET_FILTER, json)
                       .apply();
        }
    }

    public String getTarget() {
        return mTarget;
    }

    public boolean isDeviceMatched(String deviceName) {
        return mFilterTarget.isMatched(deviceName);
    }

    public boolean isDfuDeviceMatched(String deviceName) {
        return mFilterTarget.isDfuMatched(deviceName);
    }

    /**
     * The filter's mapping wins; ProductConfig answers only for names the filter returns null for.
     */
    public String getDeviceType(String deviceName) {
        // Get device type from filter
        String deviceType = null;
        if (mFilterTarget != null) {
            deviceType = mFilterTarget.getDeviceType(deviceName);
        }

        // fall back to the product configuration
        if (deviceType == null) {
            deviceType = ProductConfig.getDeviceType(deviceName);
        }
        return deviceType;
    }

    /**
     * Builds the name a device uses in update mode: the filter's DFU prefix, or ProductConfig's
     * prefix if the filter has none, plus the last two address bytes.
     */
    public String getDfuTargetName(String deviceName, String address) {
        // bond dfu target use the prefix name
        String deviceNamePrefix = mFilterTarget.findDfuMatching(deviceName);

        if (deviceNamePrefix == null) {
            // fall back to the product configuration prefix
            deviceNamePrefix = ProductConfig.findDfuPrefix(deviceName);
        }

        String suffix = null;
        // A colon-separated address such as AA:BB:CC:DD:EE:FF has 17 characters; its last five,
        // "EE:FF", become "EEFF", giving prefix_EEFF. A null or shorter address returns the prefix
        // alone.
        if (address != null && address.length() >= 17) {
            suffix = address.substring(address.length() - 5, address.length());
            suffix = suffix.replace(":", "");
            suffix = suffix.toUpperCase();
        }

        return suffix != null ? deviceNamePrefix + "_" + suffix : deviceNamePrefix;
    }

    public void syncConfiguration() {
        // The network read runs on a new thread, and a null response leaves the filter unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultJson = NetUrlConnection.readJsonWithHttpUrl("http://app.vendor.example/config/scan_filter.json");
                if (resultJson != null) {
                    onJsonResult(resultJson);
                }
            }
        }).start();
    }

    /**
     * Runs on the sync thread; the remote JSON must parse into a model that has an entry for this
     * app's target.
     */
    private void onJsonResult(String json) {
        BHFilterModel filterModel = NetUrlConnection.jsonToFilterModel(json);
        if (filterModel == null) {
            return;
        }
        // update filter. if use network filter define.
        BHFilterTargetItem el = filterModel.findTarget(mTarget);
        if (el == null) {
            return ;
        }

        // With a current version of 1, a remote version 2 replaces the filter and is cached, while
        // a remote version 1 is ignored.
        if (mFilterTarget == null || el.version > mFilterTarget.version) {
            mFilterTarget = el;

            Log.d(TAG, "onJsonResult: setuped filter = " + mFilterTarget.toJson());

            // save to cache. next time directly use
            saveToCache();
        }
    }

    public void debugLog() {
    }
}
