/*
 * Started service that writes the user's info and four database tables as CSV files into the
 * export folder, then tells listeners the export has finished. start() sends a start command.
 * onStartCommand begins an export unless one is running, and prepareExport sets the flag, shows an
 * ongoing foreground notification and launches a worker thread. The worker writes user.csv, then
 * one file per EXPORT_TABLES key, each replacing the last export's file. stopExport then returns
 * to the main thread through mHandler to clear the flag, show a finished notification and send
 * ACTION_EXPORT_FINISH. About 1.5 seconds later it stops the service unless a new export has
 * begun.
 */
package com.zaltator.app.features.csv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltator.app.MainActivity2;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.models.BHHeartInfo;
import com.zaltator.protocol.models.BHSleepInfo;
import com.zaltator.protocol.models.BHStepsInfo;
import com.zaltator.protocol.models.BHTotalSportInfo;
import com.zaltator.wristbandhrpro.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class CsvService extends Service {

    /**
     * Action set on the intent that a tap on the running-export notification sends to
     * MainActivity2.
     */
    public static final String ACTION_OPEN_CSV = "com.zaltator.app.features.csv.ACTION_OPEN_CSV";
    /**
     * Sent through LocalBroadcastManager from the main thread once all files are written. The
     * fragment's receiver listens for it.
     */
    public static final String ACTION_EXPORT_FINISH
            = "com.zaltator.app.features.csv.ACTION_EXPORT_FINISH";

    private static final String CSV_NOTIFICATION_CHANNEL_ID = "app.ralnovan.csv.notification";
    private static final String CSV_NOTIFICATION_CHANNEL_NAME = "CSV";
    /**
     * The start and finish notifications share this id, so the finish notice replaces the ongoing
     * one.
     */
    private static final int NOTIFICATION_ID = 233;
    private static final int PENDING_REQUEST_CODE = 0x9101;

    /**
     * Export order after user.csv. Each key is also the database table key and must be matched in
     * nameForSportKey and exportSportTotalInfo.
     */
    private static final String[] EXPORT_TABLES = {
            "SportTotal",
            "SportWalk",
            "SportHeart",
            "SportSleep",
    };

    /**
     * CRLF line ending written after the title line and after each data row.
     */
    private static final String NEW_LINE = "\r\n";

    /**
     * A start while an export is running is ignored by onStartCommand rather than starting a
     * second one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CsvService.class);
        context.startService(intent);
    }

    public static void registerExportReceiver(Context context,
                                              BroadcastReceiver receiver) {
        // The filter accepts only the finish action, and the registration is local to this app's
        // process.
        IntentFilter filter = new IntentFilter(ACTION_EXPORT_FINISH);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(receiver, filter);
    }

    public static void unregisterExportReceiver(Context context,
                                              BroadcastReceiver receiver) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.unregisterReceiver(receiver);
    }

    /**
     * Created in onCreate, so it posts to the main thread. stopExport uses it to move completion
     * work off the worker thread.
     */
    private Handler mHandler;
    // Read and written on the main thread only.
    private boolean mExporting;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
        // The channel must exist before the first notification is posted on API 26+.
        createAGpsNotificationChannel(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command begins a full export on a new thread, unless an earlier one is still
        // running.
        if (!mExporting) {
            prepareExport();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void prepareExport() {
        // Set before the thread starts, so a start command arriving meanwhile is skipped.
        mExporting = true;
        BHSQLiteOpenHelper.getInstance(this).queryTableRows();
        // The ongoing notification is posted, and the service enters the foreground, before the
        // worker begins.
        postStartNotification(getString(R.string.csv_notification_export_started), 0);
        // File and database work runs off the main thread.
        new Thread(new ExportRunnable()).start();
    }

    /**
     * Runs on the worker thread. Each export method catches exceptions from its own file work, so
     * one failing file does not stop the others, and stopExport runs at the end.
     */
    private class ExportRunnable implements Runnable {
        @Override
        public void run() {
            exportUserInfo();
            for (String tableKey : EXPORT_TABLES) {
                exportSportTotalInfo(tableKey);
            }

            stopExport();
        }
    };

    /**
     * Called from the worker. The first post clears the flag, swaps in the finished notification
     * and broadcasts completion. The delayed post stops the service only if no new export set the
     * flag in those 1500 ms; if one did, that export's own stopExport schedules the next stop.
     */
    private void stopExport() {
        mHandler.post(() -> {
            mExporting = false;
            postStopNotification(
                    CsvService.this.getString(R.string.csv_notification_export_finish));
            LocalBroadcastManager manager
                    = LocalBroadcastManager.getInstance(CsvService.this);
            Intent intent = new Intent(ACTION_EXPORT_FINISH);
            manager.sendBroadcast(intent);
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mExporting) {
                    stopSelf();
                }
            }
        }, 1500L);
    }

    private static void createAGpsNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel importance can't be changed by the app after creation, so this value is
            // fixed for the channel's life.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(
                    CSV_NOTIFICATION_CHANNEL_ID,
                    CSV_NOTIFICATION_CHANNEL_NAME,
                    importance);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Uses default sound, vibration and lights. Below API 26 a dedicated drawable is the small
     * icon; from API 26 on, the app icon is used.
     */
    private NotificationCompat.Builder newAGpsNotificationBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this,
                CSV_NOTIFICATION_CHANNEL_ID);
        builder.setDefaults(Notification.DEFAULT_ALL);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSmallIcon(R.drawable.no_ic_csv_export);
        } else {
            builder.setSmallIcon(R.mipmap.app_icon);
        }

        return builder;
    }

    /**
     * Posting with the fixed NOTIFICATION_ID replaces whichever export notification is showing.
     */
    private void postAGpsNotification(Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Builds a non-dismissable notification whose tap opens MainActivity2 with ACTION_OPEN_CSV.
     * SINGLE_TOP reuses an instance already on top, and FLAG_UPDATE_CURRENT updates the existing
     * pending intent for this request code.
     */
    private void postStartNotification(String text, int progress) {
        Intent intent = new Intent(this, MainActivity2.class);
        intent.setAction(ACTION_OPEN_CSV);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                PENDING_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.Builder builder = newAGpsNotificationBuilder();
        builder.setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentText(text)
                .setTicker(text)
                .setContentIntent(pendingIntent);

        Notification notification = builder.build();
        postAGpsNotification(notification);
        // Same id and notification as the one just posted, so only one notification appears.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * The finished notification can be swiped away, clears itself when tapped and opens nothing.
     */
    private void postStopNotification(String text) {
        NotificationCompat.Builder builder = newAGpsNotificationBuilder();
        builder.setOngoing(false)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentText(text)
                .setTicker(text);

        Notification notification = builder.build();
        postAGpsNotification(notification);
        // false keeps the finished notification showing while the service leaves the foreground
        // state.
        stopForeground(false);
    }

    /**
     * Replaces user.csv with the single string from the user info. No title row or line ending is
     * added here. The writer is closed in finally, and close failures are only logged.
     */
    private void exportUserInfo() {
        String dirPath = CsvHelper.getCsvFolderDir(this, true);
        FileWriter writer = null;
        try {
            File csvFile = new File(dirPath, "user.csv");
            if (csvFile.exists()) {
                csvFile.delete();
            }
            csvFile.createNewFile();

            writer = new FileWriter(csvFile);
            String csvFormat = BHDataManager.getInstance(this).userInfo.getCsvValues();
            writer.write(csvFormat);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Maps a table key to its output file name. An unmatched key yields an empty string.
     */
    private String nameForSportKey(String tableKey) {
        String name = "";
        if (tableKey.equals("SportTotal")) {
            name = "sport_total.csv";
        } else if (tableKey.equals("SportHeart")) {
            name = "sport_heartrate.csv";
        } else if (tableKey.equals("SportWalk")) {
            name = "sport_steps.csv";
        } else if (tableKey.equals("SportSleep")) {
            name = "sport_sleep.csv";
        }

        return name;
    }

    /**
     * Handles all four table keys. The old file is deleted and recreated empty first, so if the
     * query returns null the file is left empty; otherwise the rows go to the writer matching the
     * key.
     */
    private void exportSportTotalInfo(String tableKey) {
        String dirPath = CsvHelper.getCsvFolderDir(this, true);
        FileWriter writer = null;
        try {
            String fileName = nameForSportKey(tableKey);
            File csvFile = new File(dirPath, fileName);
            if (csvFile.exists()) {
                csvFile.delete();
            }
            csvFile.createNewFile();

            writer = new FileWriter(csvFile);

            ArrayList<byte[]> sportRows = BHSQLiteOpenHelper.getInstance(this)
                    .queryAllRowsForKey(tableKey);
            if (sportRows != null) {
                if (tableKey.equals("SportTotal")) {
                    writeForSportTotal(writer, sportRows);
                } else if (tableKey.equals("SportHeart")) {
                    writeForSportHr(writer, sportRows);
                } else if (tableKey.equals("SportWalk")) {
                    writeForSportSteps(writer, sportRows);
                } else if (tableKey.equals("SportSleep")) {
                    writeForSportSleep(writer, sportRows);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * One info object is reused, re-parsed from each row's bytes. Output is a title line followed
     * by one line per row, each ending in CRLF; for example, 3 rows give 4 lines, and an empty
     * list gives only the title.
     */
    private void writeForSportTotal(FileWriter writer, ArrayList<byte[]> sportRows)
            throws IOException {
        BHTotalSportInfo sport = new BHTotalSportInfo();

        writer.write(sport.getCsvTitle());
        writer.write(NEW_LINE);

        for (byte[] bytes : sportRows) {
            sport.parseWithBytes(bytes);
            writer.write(sport.getCsvValues());
            writer.write(NEW_LINE);
        }
    }

    /**
     * Same title-then-rows layout as writeForSportTotal, using the heart-rate model.
     */
    private void writeForSportHr(FileWriter writer, ArrayList<byte[]> sportRows)
            throws IOException {
        BHHeartInfo sport = new BHHeartInfo();

        writer.write(sport.getCsvTitle());
        writer.write(NEW_LINE);

        for (byte[] bytes : sportRows) {
            sport.parseWithBytes(bytes);
            writer.write(sport.getCsvValues());
            writer.write(NEW_LINE);
        }
    }

    /**
     * Same layout, parsing each row with the steps model.
     */
    private void writeForSportSteps(FileWriter writer, ArrayList<byte[]> sportRows)
            throws IOException {
        BHStepsInfo sport = new BHStepsInfo();

        writer.write(sport.getCsvTitle());
        writer.write(NEW_LINE);

        for (byte[] bytes : sportRows) {
            sport.parseWithBytes(bytes);
            writer.write(sport.getCsvValues());
            writer.write(NEW_LINE);
        }
    }

    /**
     * Same layout, parsing each row with the sleep model.
     */
    private void writeForSportSleep(FileWriter writer, ArrayList<byte[]> sportRows)
            throws IOException {
        BHSleepInfo sport = new BHSleepInfo();

        writer.write(sport.getCsvTitle());
        writer.write(NEW_LINE);

        for (byte[] bytes : sportRows) {
            sport.parseWithBytes(bytes);
            writer.write(sport.getCsvValues());
            writer.write(NEW_LINE);
        }
    }
}
