/*
 * Holds the current per-app forwarding mask for the notification listener and keeps it in step
 * with updates sent by broadcast. The constructor seeds the mask from stored preferences. register
 * and unregister tie the receiver to the service's lifetime. onReceive replaces and persists the
 * mask when an update carries a different value. isPckEnabled maps a package to its one-bit flag
 * and tests that flag against the mask.
 */
package app.ralnovan.ancs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

/**
 * 用于控制xxx app的通知下发开关监听
 */

public class AncsFilter extends BroadcastReceiver {
    private static final String TAG = "AncsFilter";

    /* package */ int ancsMask = 0x1fff;

    public static final String ACTION_ANCS_MASK_UPDATE = "bhz5:app.ralnovan.ancs.action.MASK_UPDATE";
    public static final String EXTRA_ANCS_MASK_NEW = "app.ralnovan.ancs.extra.maskNew";
    /** Held only by apps signed as this one: no other app sends or receives the mask update. */
    public static final String PERMISSION_ANCS_MASK_UPDATE = "com.zaltator.wristbandhrpro.permission.ANCS_MASK_UPDATE";

    public AncsFilter(Context context) {
        ancsMask = UserDefaults.getAncsMask(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(ACTION_ANCS_MASK_UPDATE)) {
            // Falls back to the current mask when the extra is absent, so an update without a
            // value changes nothing.
            int newMask = intent.getIntExtra(EXTRA_ANCS_MASK_NEW, ancsMask);
            if (newMask != ancsMask) {
                ancsMask = newMask;
                UserDefaults.setAncsMask(context, ancsMask);
                if (AncsHelper.sDebug) Log.d(TAG, "onReceive: ancsMask changed, newValue = " + ancsMask);
            }
        }
    }

    void register(AncsService ancsService) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ANCS_MASK_UPDATE);
        // Passing the permission means only senders holding it can deliver this action to the
        // receiver.
        ancsService.registerReceiver(this, intentFilter, PERMISSION_ANCS_MASK_UPDATE, null);
    }

    void unregister(AncsService ancsService) {
        // unregisterReceiver throws if the receiver was never registered, and the catch lets
        // service shutdown continue.
        try {
            ancsService.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断 {@link AncsAppType} 类型是否被允许
     *
     * @param type 可为任意值，但返回逻辑只对合法值有效
     * @return
     */
    public boolean isAncsTypeEnabled(@AncsAppType int type) {
        // Every bit of type must be set in the mask. For example, mask 0x1ffd has bit 1 clear, so
        // type 2 gives 0 != 2 and returns false, while type 4 gives 4 and returns true. Type 0
        // always passes.
        return (ancsMask & type) == type;
    }

    /**
     * 判断包名应用是否被允许
     *
     * @param packageName
     * @return
     */
    public boolean isPckEnabled(@NonNull String packageName) {
        // Empty names are rejected here, before the lookup would map them to the Other flag.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return isAncsTypeEnabled(AncsAppPlatform.getAncsType(packageName));
    }
}
