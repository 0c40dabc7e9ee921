/*
 * Listens for posted notifications and ringing calls and turns them into short text broadcasts
 * within this app's own package. onCreate builds an AncsFilter from the stored mask, registers it,
 * and starts the call-state listener; onDestroy undoes both. A ringing call becomes a calling
 * broadcast carrying a contact name or the number, and its time is recorded; posted notifications
 * are dropped for ten seconds after that. Other notifications must pass the per-app mask, the
 * ongoing check and the showWhen check. They are then sent as their ticker text or as a title:text
 * string.
 */
package app.ralnovan.ancs;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class AncsService extends NotificationListenerService {
    private static final String TAG = "AncsService";

    /**
     * Created in onCreate and used by onNotificationPosted and onDestroy, so it is null before
     * onCreate runs.
     */
    private AncsFilter mAncsFilter;

    public static final String ACTION_NOTIFY_CALLING = "app.ralnovan.ancs.action.calling";
    public static final String ACTION_NOTIFY_MESSAGE = "app.ralnovan.ancs.action.message";
    public static final String EXTRA_NOTIFICATION_TEXT = "app.ralnovan.ancs.EXTRA_NOTIFICATION_TEXT";

    /**
     * Matches both actions this service broadcasts; receivers read the text from
     * EXTRA_NOTIFICATION_TEXT.
     */
    public static IntentFilter getNotifyIntentFilter() {
        IntentFilter intentCall = new IntentFilter();
        intentCall.addAction(ACTION_NOTIFY_CALLING);
        intentCall.addAction(ACTION_NOTIFY_MESSAGE);
        return intentCall;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mAncsFilter = new AncsFilter(getApplicationContext());
        mAncsFilter.register(this);

        TelephonyManager telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to restart the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The superclass binder is what the system binds to in order to deliver notifications to
        // this listener.
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAncsFilter.unregister(this);

        TelephonyManager telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // LISTEN_NONE stops the same listener instance from getting further call-state
            // updates.
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        return super.getActiveNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only the ringing state is handled, and an empty number produces no broadcast.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                dLog("onCallStateChanged: incomingNumber = " + incomingNumber);
                if (!TextUtils.isEmpty(incomingNumber)) {
                    AncsService.this.onIncomingCall(incomingNumber);
                }
            }
        }
    };

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Drops every notification posted within 10 s (10 * 1000 ms) of the last ringing call.
        // While the field is still 0, the difference is the full current time and the check
        // passes.
        if (System.currentTimeMillis() - mLastIncomingCallTime < 10 * 1000) {
            return;
        }

        String packageName = sbn.getPackageName();

        // A package without a listed flag is judged by the Other bit.
        if (!mAncsFilter.isPckEnabled(packageName)) {
            Log.d(TAG, "onNotificationPosted: App: " + packageName + " not enabled");
            return;
        }

        Notification notification = sbn.getNotification();
        if (notification != null && notification.extras != null) {
            if ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
                return;// 当前通知为正在进行时显示的通知，则忽略
            }

            Bundle extras = notification.extras;
            dLog("onNotificationPosted: notification.extras = " + extras.toString());
            dLog("onNotificationPosted: notification.tickerText = " + notification.tickerText);
            // A missing EXTRA_SHOW_WHEN counts as false, so such notifications are dropped.
            if (!extras.getBoolean(Notification.EXTRA_SHOW_WHEN, false)) {
                Log.d(TAG, "onNotificationPosted: showWhen = false");
                return;
            }

            final boolean isWhatsApp = packageName.equals(AncsAppPlatform.WhatsApp.getPackageName());/* WhatsApp特殊处理 */
            String sendingText;
            // Title "Group" with text "hello" gives "Group:hello". An empty title gives "hello",
            // and an empty text gives "Group:".
            if (TextUtils.isEmpty(notification.tickerText) || isWhatsApp) {/* tickerText为空或WhatsApp时，采用title:text格式 */
                CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
                CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(title)) {
                    sb.append(title);
                    sb.append(":");
                }
                if (!TextUtils.isEmpty(text)) {
                    sb.append(text);
                }
                sendingText = sb.toString();
            } else {
                sendingText = notification.tickerText.toString();
            }

            // Both parts empty leave an empty string, which is not sent.
            if (TextUtils.isEmpty(sendingText)) {
                Log.d(TAG, "onNotificationPosted: sending message is empty");
                return;
            }

            broadcast(ACTION_NOTIFY_MESSAGE, sendingText);
        } else {
            Log.d(TAG, "onNotificationPosted: notification == null");
        }
    }

    /**
     * Wall-clock time of the last ringing call, read by onNotificationPosted; it stays 0 until a
     * call arrives.
     */
    private long mLastIncomingCallTime = 0;
    private void onIncomingCall(String incomingNumber) {
        // Without READ_CONTACTS the raw number is sent. With it, a found contact's display name
        // replaces the number.
        if (AncsHelper.hasPermissions(getBaseContext(), Manifest.permission.READ_CONTACTS)) {
            String name = getContactName(incomingNumber);
            if (name != null) {
                incomingNumber = name;
            }
        }

        // Recorded before the broadcast so the 10 s suppression window starts at the call.
        mLastIncomingCallTime = System.currentTimeMillis();
        broadcast(ACTION_NOTIFY_CALLING, incomingNumber);
    }

    private void broadcast(String action, String text) {
        Intent intent = new Intent();
        intent.setAction(action);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_NOTIFICATION_TEXT, text);
        sendBroadcast(intent);
    }

    private String getContactName(final String phoneNumber) {
        try {
            // PhoneLookup matches the encoded number against stored contacts, and only the first
            // row's DISPLAY_NAME is used.
            Cursor cursor = getApplicationContext().getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber)), new String[] {
                            PhoneLookup._ID, PhoneLookup.NUMBER,
                            PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE,
                            PhoneLookup.LABEL }, null, null, null);
            String name = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor
                            .getColumnIndex(PhoneLookup.DISPLAY_NAME));
                }
                cursor.close();
            }
            // Returns null when the cursor is null or has no rows, and the catch returns null if
            // the query throws. The caller then keeps the number.
            return name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void dLog(String msg) {
        if (AncsHelper.sDebug) {
            Log.d(TAG, msg);
        }
    }
}
