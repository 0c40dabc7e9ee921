/*
 * Ties the main activity's lifecycle to the data manager and the UART binder, registers a GPS
 * receiver and starts an app update check. The receiver's open and stop requests become an in-app
 * AGPS fragment while the activity is started, or a local notification otherwise;
 * mActivityStarted, set in onStart and cleared in onStop, chooses between the two. Each onStart
 * also cancels the app's notifications and, 700 ms later, shows the AGPS fragment for a pending
 * waiting action or for a launch intent carrying the AGPS action. The receiver and handler
 * callbacks are released in onDestroy.
 */
package com.zaltator.app.features.main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.zaltator.app.MainActivity2;
import com.zaltator.app.managers.AppUpdateController;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.extension.BHWaitingAction;
import com.zaltator.protocol.receiver.BHGpsReceiver;
import com.zaltator.wristbandhrpro.R;
import com.zaltator.wristbandhrpro.product.ProductConfig;

public class MainPresenter implements BHGpsReceiver.Callback
{
    /**
     * The same string serves as both the channel id and its user-visible name.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "CTFIT: GPS Request";
    private static final String NOTIFICATION_CHANNEL_NAME = "CTFIT: GPS Request";

    private final MainActivity2 mActivity;
    private final BHGpsReceiver mGpsReceiver = new BHGpsReceiver(this);
    private Handler mHandler;

    /**
     * True only between onStart and onStop.
     */
    private boolean mActivityStarted = false;

    public MainPresenter(MainActivity2 activity) {
        this.mActivity = activity;
        // The no-argument Handler binds to the looper of the constructing thread, so
        // GpsWaitingRunnable runs there.
        mHandler = new Handler();
        // On API 26 and up the channel must exist before postLocalNotification builds with its id;
        // creating it here ensures that.
        initNotificationChannel();
    }

    public void onCreate() {
        BHDataManager.getInstance(mActivity).onMainActivityCreated();
        BHDataManager.getInstance(mActivity).setLanguageSetter(ProductConfig.getLanguageSetter());

        BHUartBinder.getInstance().onMainActivityCreated(getContext());
        // Registered with the application context, the same one used to unregister in onDestroy.
        BHDataManager.registerGpsReceiver(mActivity.getApplicationContext(), mGpsReceiver);

        AppUpdateController updateController = new AppUpdateController(mActivity);
        updateController.start();
    }

    public void onStart() {
        mActivityStarted = true;
        // Clears every notification this app has posted, including those from
        // postLocalNotification, once the activity is visible again.
        requireNotificationManager().cancelAll();

        BHDataManager.getInstance(mActivity).onMainActivityStart();
        BHUartBinder.getInstance().onMainActivityStart(getContext());

        // Each onStart posts a new runnable; pending ones are removed only in onDestroy.
        mHandler.postDelayed(new GpsWaitingRunnable(), 700);
    }

    public void onStop() {
        mActivityStarted = false;
        BHDataManager.getInstance(mActivity).onMainActivityStop();
        BHUartBinder.getInstance().onMainActivityStop(getContext());
    }

    public void onDestroy() {
        BHDataManager.unregisterGpsReceiver(mActivity.getApplicationContext(), mGpsReceiver);
        // If a step inside the block throws, the later hooks in it are skipped and the error is
        // only printed.
        try {
            mHandler.removeCallbacksAndMessages(null);
            BHDataManager.getInstance(mActivity).onMainActivityDestroy();
            BHUartBinder.getInstance().onMainActivityDestroy(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpenGpsRequest(int sportType) {
        if (mActivityStarted) {
            // Action id 1 opens the AGPS view for the given sport; onStopGpsRequest uses id 2 with
            // sport type 0.
            mActivity.showAGpsFragment(1, sportType);
        } else {
            postLocalNotification(mActivity.getString(R.string.agps_notification_open_gps));
        }
    }

    @Override
    public void onStopGpsRequest() {
        if (mActivityStarted) {
            mActivity.showAGpsFragment(2, 0);
        } else {
            postLocalNotification(mActivity.getString(R.string.agps_notification_stop_gps));
        }
    }

    private void postLocalNotification(CharSequence text) {
        // The same value is the notification id and the PendingIntent request code; notifying with
        // an existing id replaces that notification, so at most one of these shows at a time.
        int tag = 4097;

        Intent intent = new Intent(getContext(), MainActivity2.class);
        // SINGLE_TOP reuses the activity when it is already on top instead of starting a new
        // instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 4097, intent, 0);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mActivity.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                        .setShowWhen(true).setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.agps_ic_sport_running_notifi)
                        .setDefaults(NotificationCompat.DEFAULT_ALL).setContentText(text)
                        .setTicker(text);

        // Below API 26 a title, a different small icon and an accent colour are set; from API 26
        // the app icon is used as the small icon.
        if (Build.VERSION.SDK_INT < 26) {
            builder.setContentTitle(AppUtils.getAppName(mActivity));
            builder.setSmallIcon(R.drawable.notification_icon_agps);
            builder.setColor(getContext().getResources().getColor(R.color.color_agps_result_header_bg));
        } else {
            builder.setSmallIcon(R.mipmap.app_icon);
        }
        NotificationManager manager = requireNotificationManager();
        if (manager != null) {
            manager.notify(tag, builder.build());
        }
    }

    private class GpsWaitingRunnable implements Runnable {
        @Override
        public void run() {
            // A valid, unhandled waiting action from the data manager takes priority over the
            // launch intent.
            BHWaitingAction mWaitingAction = BHDataManager.getInstance(mActivity).mWaitingAction;
            if (mWaitingAction != null && mWaitingAction.isValid() && !mWaitingAction.isHandled()) {
                mActivity.showAGpsFragment(mWaitingAction.getActionId(), mWaitingAction.getSportType());
            } else {
                Intent intent = mActivity.getIntent();
                if (intent != null) {
                    // The constant is on the left, so an intent without an action compares false
                    // instead of throwing.
                    if ("app.ralnovan.agps.INTENT_ACTION_OPEN_AGPS_VIEW".equals(intent.getAction())) {
                        mActivity.showAGpsFragment();
                    }
                }
            }
        }
    }

    private Context getContext() {
        return mActivity.getApplicationContext();
    }

    private NotificationManager requireNotificationManager() {
        return (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void initNotificationChannel() {
        NotificationManager manager = requireNotificationManager();
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel =
                        new NotificationChannel(
                                NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
        }
    }

}
