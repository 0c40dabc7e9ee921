/*
 * Keeps the app's copy of a wristband's user settings, alarms, device details, device clock and
 * today's sport summaries, and moves them between the band, shared preferences and a SQLite store.
 * One instance registers for date-change and weather broadcasts, and main-activity lifecycle calls
 * start and stop an hourly timer and the alarm tasks. On connect it queues reads through
 * BHUartBinder with one shared read callback, whose replies are parsed into the model fields,
 * saved and passed to keyed observers via didSetKVO. Writes use a second callback that commits
 * staged user info or alarm bytes only when the result is zero. Unsolicited band notifications
 * drive GPS prompts, music control and call hangup.
 */
package com.zaltator.protocol.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.extension.BHWaitingAction;
import com.zaltator.protocol.features.weather.BHWeatherTask;
import com.zaltator.protocol.interfaces.ILanguageSetter;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.managers.BHPlayControlHelper;
import com.zaltator.protocol.models.BHAlarmsInfo;
import com.zaltator.protocol.models.BHDeviceDateModel;
import com.zaltator.protocol.models.BHDeviceInfo;
import com.zaltator.protocol.models.BHExerciseInfo;
import com.zaltator.protocol.models.BHGpsControlData;
import com.zaltator.protocol.models.BHHeartInfo;
import com.zaltator.protocol.models.BHPlayControlData;
import com.zaltator.protocol.models.BHSleepInfo;
import com.zaltator.protocol.models.BHStepsInfo;
import com.zaltator.protocol.models.BHStoreDateInfo;
import com.zaltator.protocol.models.BHStoreDateItem;
import com.zaltator.protocol.models.BHTotalSportInfo;
import com.zaltator.protocol.models.BHUserInfo;
import com.zaltator.protocol.receiver.BHGpsReceiver;
import com.zaltator.protocol.util.BHUserPreference;
import com.zaltator.protocol.util.CommandName;

import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Two observer channels are used: keyed value observers, which didSetKVO fires with the VAR_ keys
 * below, and named notifications posted with postNotificationWithName, which report progress of
 * saves, reads and device removal.
 */
public class BHDataManager extends JKVObservable implements IBHNotifyIndication {

    /**
     * Keys passed to didSetKVO and addObserverForKey. VAR_TODAY_TOTAL has the same text as the
     * database table used for totals, but here it only keys observers.
     */
    public static final String VAR_USERINFO = "UserInfo";
    public static final String VAR_DEVICEINO = "DeviceInfo";
    public static final String VAR_ALARMSINFO = "AlarmsInfo";
    public static final String VAR_TODAY_STEPS = "WalkStep";
    public static final String VAR_TODAY_EXERCISE = "ExerciseInfo";
    public static final String VAR_TODAY_HEART_RATE = "WalkHeart";
    public static final String VAR_TODAY_SLEEP = "SleepAction";
    public static final String VAR_TODAY_TOTAL = "SportTotal";

    /**
     * Today's summaries are null until a database resume or a device reply fills them, and
     * onDateChanged sets them back to null. After that they are reparsed in place, so observers
     * keep getting the same instance.
     */
    @Nullable
    public BHTotalSportInfo todayTotalInfo;
    @Nullable
    public BHStepsInfo todayWalkStepInfo;
    @Nullable
    public BHHeartInfo todayWalkHeartInfo;
    @Nullable
    public BHExerciseInfo todayExerciseInfo;
    @Nullable
    public BHSleepInfo todaySleepActionInfo;

    /**
     * Assigned in resumeData, so code that reads userInfo depends on onMainActivityCreated having
     * run first.
     */
    public BHUserInfo userInfo;
    public BHAlarmsInfo alarmsInfo;
    public BHDeviceInfo deviceInfo;

    /**
     * Key for device clock updates, fired by updateDeviceTime.
     */
    private static final String VAR_DEVICETIME = "DeviceTime";

    /**
     * Extra on the GPS open broadcast that carries the sport type parsed from the band's request.
     */
    public static final String EXTRA_GPS_SPORT_TYPE = "com.zaltator.protocol.core.EXTRA_GPS_SPORT_TYPE";

    /**
     * Local broadcast actions delivered to receivers added through registerGpsReceiver.
     */
    public static final String NOTIFICATION_GPS_OPEN = "com.shirajo.ctfit.BHDataManager.NOTIFICATION_GPS_OPEN";
    public static final String NOTIFICATION_GPS_STOP = "com.shirajo.ctfit.BHDataManager.NOTIFICATION_GPS_STOP";

    /**
     * Each operation has three names: the bare name is posted when the request is accepted, and
     * the FAILED or SUCCESS name when the write or read callback gets its result.
     */
    public static final String NOTIFICATION_READING_ALARMS = "READING_ALARMS";
    public static final String NOTIFICATION_READING_ALARMS_FAILED = "READING_ALARMS_FAILED";
    public static final String NOTIFICATION_READING_ALARMS_SUCCESS = "READING_ALARMS_SUCCESS";
    public static final String NOTIFICATION_REMOVING_DEVICE = "REMOVING_DEVICE";
    public static final String NOTIFICATION_REMOVING_DEVICE_FAILED = "REMOVING_DEVICE_FAILED";
    public static final String NOTIFICATION_REMOVING_DEVICE_SUCCESS = "REMOVING_DEVICE_SUCCESS";
    public static final String NOTIFICATION_SAVING_ALARMS = "SAVING_ALARMS";
    public static final String NOTIFICATION_SAVING_ALARMS_FAILED = "SAVING_ALARMS_FAILED";
    public static final String NOTIFICATION_SAVING_ALARMS_SUCCESS = "SAVING_ALARMS_SUCCESS";
    public static final String NOTIFICATION_SAVING_USERINFO = "SAVING_USERINFO";
    public static final String NOTIFICATION_SAVING_USERINFO_FAILED = "SAVING_USERINFO_FAILED";
    public static final String NOTIFICATION_SAVING_USERINFO_SUCCESS = "SAVING_USERINFO_SUCCESS";

    /**
     * Created on the first device time reply. Both the clock sync and the weather push send its
     * bytes with writeDeviceTime, so a weather change that arrives before the first time read is
     * not sent.
     */
    private BHDeviceDateModel deviceTimeInfo;

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static BHDataManager ourInstance;

    /**
     * Values staged while a write is pending. WriteCallback applies them when the result is zero
     * and clears them in both outcomes.
     */
    private BHUserInfo tempUserInfo;
    private byte[] tempAlarmsBytes;

    private final Context mContext;

    /**
     * A new Timer is built on each onMainActivityStart because a cancelled java.util.Timer cannot
     * be scheduled again.
     */
    private Timer mReadTodayDetailTimer;
    private BHTimeStampManager mTimeStampManager;
    /**
     * Pending GPS prompt. Action id 1 is used for open requests and id 2 for stop requests. While
     * it is valid, readDataFromDevice skips the sync.
     */
    @Nullable
    public BHWaitingAction mWaitingAction;
    private ILanguageSetter mLanguageSetter;
    private BHPlayControlHelper mPlayControlHelper;


    /**
     * Set once the full read set is queued. It is cleared on activity start, on connect and after
     * a successful unbind, and each clear allows one more full sync.
     */
    private boolean mHasSyncedUserInfo = false;

    /**
     * Registered with the application context through the filter from BHAlarmTaskManager. It
     * clears and reloads today's data, then restarts the alarm tasks for the new day.
     */
    private final BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action triggers the reset. Any other action the filter admits is ignored.
            if (action != null && action.equals("com.zaltator.ACTION_NOTIFY_DATE_CHANGED")) {
                onDateChanged();
                BHAlarmTaskManager.getInstance(mContext).start();
            }
        }
    };

    // The weather task stores a new weather and announces it; the band gets it in a time write.
    private final BroadcastReceiver weatherChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWeather();
        }
    };

    /**
     * The application context is kept so the singleton does not hold on to an activity. The date
     * receiver is a global registration and the weather receiver a local one, and both live as
     * long as this instance.
     */
    private BHDataManager(Context context) {
        mContext = context.getApplicationContext();
        mTimeStampManager = new BHTimeStampManager(mContext);
        mContext.registerReceiver(dateChangedReceiver, BHAlarmTaskManager.getDateChangeIntentFilter());
        LocalBroadcastManager.getInstance(mContext).registerReceiver(weatherChangedReceiver,
                new IntentFilter(BHWeatherTask.ACTION_WEATHER_CHANGED));
    }

    /**
     * Built lazily, on the first music control notification.
     */
    private BHPlayControlHelper getPlayControlHelper() {
        if (mPlayControlHelper == null) {
            mPlayControlHelper = new BHPlayControlHelper(mContext);
        }
        return mPlayControlHelper;
    }

    /**
     * One filter with both GPS actions, so a single receiver gets open and stop requests.
     */
    private static IntentFilter getGpsIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFICATION_GPS_OPEN);
        intentFilter.addAction(NOTIFICATION_GPS_STOP);
        return intentFilter;
    }

    /**
     * The same receiver instance must later be passed to unregisterGpsReceiver, because
     * LocalBroadcastManager removes registrations by receiver object.
     */
    public static void registerGpsReceiver(Context context, BHGpsReceiver gpsReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(gpsReceiver, getGpsIntentFilter());
    }

    public static void unregisterGpsReceiver(Context context, BHGpsReceiver gpsReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(gpsReceiver);
    }

    /**
     * Only the context of the first call is used; contexts passed to later calls are ignored.
     */
    public static BHDataManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new BHDataManager(context);
        }
        return ourInstance;
    }

    /**
     * Loads persisted state. It must run before anything that reads userInfo.
     */
    public void onMainActivityCreated() {
        resumeData();
    }

    /**
     * Clears the one-shot sync flag and today's sync timestamp, so the next connect does a full
     * read and the next timer tick passes the interval check. It then makes this object the
     * binder's notify listener again.
     */
    public void onMainActivityStart() {
        Logger.d("onMainActivityStart: YES.");
        resetSyncFlag();
        resetSyncTimeStamp();
        BHUartBinder.getInstance().setNotifyListener(this);

        mReadTodayDetailTimer = createSyncDataTimer();
        BHAlarmTaskManager.getInstance(mContext).start();
    }

    /**
     * Cancelling stops further hourly detail reads until the next start creates a new timer.
     */
    public void onMainActivityStop() {
        Logger.d("onMainActivityStop: YES.");
        mReadTodayDetailTimer.cancel();
        BHAlarmTaskManager.getInstance(mContext).stop();
    }

    public void onMainActivityDestroy() {
        Logger.d("onMainActivityDestroy: YES");
    }

    public void setLanguageSetter(ILanguageSetter languageSetter) {
        mLanguageSetter = languageSetter;
    }

    /**
     * The recorded device is read at once, as the binder's reconnect reads it when the service is
     * bound, and so is userInfo, which device replies update. The other preferences and the
     * database are read off the calling thread; alarmsInfo stays null until this finishes.
     */
    private void resumeData() {
        deviceInfo = BHDeviceInfo.resumeFromPreference(mContext);
        userInfo = BHUserInfo.readFromPreference(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread. userInfo is already assigned before the thread starts,
                // so the 12-hour setting below can read it.
                alarmsInfo = BHAlarmsInfo.resumeFromPreference(mContext);
                BHTimeSystem.getInstance().setIs12HourSystem(userInfo.is12HourSystem());
                resumeSportInfoFromDB();
            }
        }).start();
    }

    /**
     * Loads today's five stored packets and parses each with shouldSaveToDb false, so nothing is
     * written back and no observer is called. A missing row is only logged and leaves its field
     * unchanged, which is null after onDateChanged.
     */
    private void resumeSportInfoFromDB() {
        BHSQLiteOpenHelper dbHelper = BHSQLiteOpenHelper.getInstance(mContext);
        String dateStr = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis());

        // These table names must match the ones the update methods pass to insertTodaySportInfo,
        // or a resume will not find what was saved.
        byte[] data = dbHelper.readSportInfo(dateStr, "SportTotal");
        if (data != null) {
            updateTodayTotalInfo(data, false);
        } else {
            Logger.d("数据库中没有当天运动总数据");
        }

        data = dbHelper.readSportInfo(dateStr, "SportWalk");
        if (data != null) {
            updateTodayStepsInfo(data, false);
        } else {
            Logger.d("数据库中没有当天步数详细数据");
        }

        data = dbHelper.readSportInfo(dateStr, "SportHeart");
        if (data != null) {
            updateTodayHrInfo(data, false);
        } else {
            Logger.d("数据库中没有当天心率详细数据");
        }

        data = dbHelper.readSportInfo(dateStr, "SportExercise");
        if (data != null) {
            updateTodayExerciseInfo(data, false);
        } else {
            Logger.d("数据库中没有当天训练详细数据");
        }

        data = dbHelper.readSportInfo(dateStr, "SportSleep");
        if (data != null) {
            updateTodaySleepInfo(data, false);
        } else {
            Logger.d("数据库中没有当天睡眠详细数据");
        }

    }

    private void resetSyncFlag() {
        mHasSyncedUserInfo = false;
    }

    private void resetSyncTimeStamp() {
        if (mTimeStampManager != null) {
            mTimeStampManager.resetSyncTodayTime();
        }
    }

    /**
     * Nulls every today field and then reloads from the database for the current date. On a new
     * day most rows are absent, so the fields usually stay null until the band reports.
     * deleteAllUserData also calls this after dropping the tables.
     */
    private void onDateChanged() {
        todayTotalInfo = null;
        todayWalkStepInfo = null;
        todayWalkHeartInfo = null;
        todayExerciseInfo = null;
        todaySleepActionInfo = null;

        resumeSportInfoFromDB();
    }

    /**
     * Records the connected device, re-attaches the notify listener and clears the sync flag, so
     * readDataFromDevice does a full sync even if an earlier connection already did one.
     */
    void onConnectDevice(String mac, String name) {
        getDeviceInfo().onDeviceConnected(mContext, mac, name);
        BHUartBinder.getInstance().setNotifyListener(this);
        resetSyncFlag();
        readDataFromDevice();
    }

    private void readDataFromDevice() {

        Logger.d("开始从手环读取数据");

        // The lock makes the flag check and set atomic against other callers on this object. A
        // pending GPS prompt returns early without setting the flag, so a later call can still
        // sync.
        synchronized (this) {
            if (mWaitingAction != null && mWaitingAction.isValid()) {
                //当前正处于等待GPS 操作响应阶段, 不执行同步
                return;
            }
            if (!mHasSyncedUserInfo) {
                // Queued in this order: device time, user info, device info, today's total, then
                // history record dates. Each reply is handled in ReadCallback. Today's detail
                // packets are not requested here; the hourly timer requests them through
                // analyzeTodaySportInfo.
                BHUartBinder.getInstance().readDeviceTime(mReadingCallback);
                BHUartBinder.getInstance().readUserInfo(mReadingCallback);
                BHUartBinder.getInstance().readDeviceInfo(mReadingCallback);
                readTodaySportData();
                readOldSportData();
                mHasSyncedUserInfo = true;
            }
        }
    }

    private void readTodaySportData() {
        // Index 0 asks for today's record. History reads pass the index from BHCommands.getTN
        // instead.
        BHUartBinder.getInstance().readSportTotalInfo((byte) 0, mReadingCallback);
    }

    private void readOldSportData() {
        // The time stamp manager enforces the interval between history reads. It is advanced after
        // a successful record date reply.
        if (mTimeStampManager.isNeedReadOldSport()) {
            BHUartBinder.getInstance().readFlashRecordDate(mReadingCallback);
        } else {
            Logger.d("readOldSportData: 距离上次读取历史数据时间未超过设置间隔");
        }
    }

    /**
     * Runs on the Timer thread. It is skipped until the today interval has passed and a total
     * exists. It then requests each detail category only when its total is positive. For example,
     * with todaySteps 0, latesHeart 72, exercise 0 and sleep 300, only the heart rate and sleep
     * reads are sent. The timestamp moves before the reads, so failed reads wait for the next
     * interval.
     */
    private void analyzeTodaySportInfo() {
        if (!mTimeStampManager.isNeedReadTodaySport()) {
            Logger.d("analyzeTodaySportInfo: 距离上次读取当天数据时间未超过设置间隔");
            return;
        }

        if (todayTotalInfo == null) {
            return;
        }
        //记录最新同步时间
        mTimeStampManager.updateSyncTodayTime();
        //当天总步数大于0时读取
        if (todayTotalInfo.todaySteps > 0) {
            BHUartBinder.getInstance().readStepsInfo((byte) 0, mReadingCallback);
        } else {
            Logger.d("今天的总步数 <= 0");
        }

        //最新心率大于0时读取
        if (todayTotalInfo.latesHeart > 0) {
            BHUartBinder.getInstance().readRestingHrInfo((byte) 0, mReadingCallback);
        } else {
            Logger.d("最近一次心率值 <= 0");
        }

        //当天训练时间大于0时读取
        if (todayTotalInfo.todayExerciseMinutes > 0) {
            BHUartBinder.getInstance().readExerciseInfo((byte) 0, mReadingCallback);
        } else {
            Logger.d("今天的训练时间 <= 0");
        }

        //当天睡眠时间大于0时读取
        if (todayTotalInfo.todaySleepMinutes > 0) {
            BHUartBinder.getInstance().readSleepInfo((byte) 0, mReadingCallback);
        } else {
            Logger.d("今天的睡眠时间 <= 0");
        }

    }

    /**
     * Index 0 is skipped so today's data is never read as history. For a nonzero index, the
     * database flag for that date decides which of the five categories are missing, and only those
     * are requested with the derived index.
     */
    private void analyzeSyncOldSportInfo(BHStoreDateItem recordDateItem, byte index, byte recordFlag) {
        if (index == 0) {
            return;
        }
        final byte TN = BHCommands.getTN(index);
        if (!BHSQLiteOpenHelper.hasTotalData(recordFlag)) {
            BHUartBinder.getInstance().readSportTotalInfo(TN, mReadingCallback);
        }
        if (!BHSQLiteOpenHelper.hasWalkData(recordFlag)) {
            BHUartBinder.getInstance().readStepsInfo(TN, mReadingCallback);
        }
        if (!BHSQLiteOpenHelper.hasHeartData(recordFlag)) {
            BHUartBinder.getInstance().readRestingHrInfo(TN, mReadingCallback);
        }
        if (!BHSQLiteOpenHelper.hasSleepData(recordFlag)) {
            BHUartBinder.getInstance().readSleepInfo(TN, mReadingCallback);
        }
        if (!BHSQLiteOpenHelper.hasExerciseData(recordFlag)) {
            BHUartBinder.getInstance().readExerciseInfo(TN, mReadingCallback);
        }
    }

    /**
     * Delay and period are both 3,600,000 ms, so the first detail read happens an hour after
     * start, not immediately.
     */
    private Timer createSyncDataTimer() {
        Timer timer = new Timer();
        timer.schedule(createSyncDataTask(), 60 * 60 * 1000, 60 * 60 * 1000);
        return timer;
    }

    private TimerTask createSyncDataTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Logger.d("readDataTAsk->run: YES.");
                analyzeTodaySportInfo();
            }
        };
    }

    /**
     * These single reads bypass the sync flag and the GPS check. Their replies go through the same
     * read callback, so they are saved and announced like sync replies.
     */
    public void readDeviceInfo() {
        BHUartBinder.getInstance().readDeviceInfo(mReadingCallback);
    }

    public void readUserInfo() {
        BHUartBinder.getInstance().readUserInfo(mReadingCallback);
    }

    public void readAlarmsInfo() {
        BHUartBinder.getInstance().readAlarmsInfo(mReadingCallback);
    }

    public void readTodayStepsInfo() {
        BHUartBinder.getInstance().readStepsInfo((byte) 0, mReadingCallback);
    }

    public void readTodayExerciseInfo() {
        BHUartBinder.getInstance().readExerciseInfo((byte) 0, mReadingCallback);
    }

    public void readTodayHeartRateInfo() {
        BHUartBinder.getInstance().readRestingHrInfo((byte) 0, mReadingCallback);
    }

    public void readTodaySleepInfo() {
        BHUartBinder.getInstance().readSleepInfo((byte) 0, mReadingCallback);
    }

    /**
     * Sends the open command, then marks the pending prompt handled only if it is an open prompt
     * (id 1). A pending stop prompt is left as it is.
     */
    public void replyToOpenGps() {
        BHUartBinder.getInstance().openGps();
        if (mWaitingAction != null && mWaitingAction.getActionId() == 1) {
            mWaitingAction.setHandled(true);
        }
    }

    /**
     * Same as replyToOpenGps, but only a stop prompt (id 2) is marked handled.
     */
    public void replyToStopGps() {
        BHUartBinder.getInstance().stopGps();
        if (mWaitingAction != null && mWaitingAction.getActionId() == 2) {
            mWaitingAction.setHandled(true);
        }
    }

    /**
     * arg1 and arg2 are narrowed to byte, so command values above 127 appear as negative constants
     * in the comparisons below.
     */
    @Override
    public void onNotifyDataReceived(BHMessage msg) {
        byte main_cmd = (byte) msg.arg1;
        byte sub_cmd = (byte) msg.arg2;

        byte[] data = (byte[]) msg.obj;

        //today's total sport data
        if (main_cmd == -119 && sub_cmd == 0) {
            // A total pushed by the band is stored and announced exactly like a total read reply.
            updateTodayTotalInfo(data, true);
        } else if (main_cmd == -121 && sub_cmd == 10) {
            //结束来电
            endCall();
        } else if (main_cmd == -116) {
            // Within this group, sub-command 0 carries GPS control and 90 carries music control.
            // Other sub-commands are ignored.
            if (sub_cmd == 0) {
                //GPS
                BHGpsControlData gpsControlData = new BHGpsControlData();
                gpsControlData.parseData((byte[]) msg.obj);
                if (gpsControlData.isOpenGps()) {
                    // A new prompt and broadcast are made only when there is no valid open prompt
                    // already. Repeated open requests during a valid open prompt are dropped,
                    // while a valid stop prompt is replaced.
                    if (mWaitingAction == null || !mWaitingAction.isValid() ||
                            mWaitingAction.getActionId() != 1) {
                        // The new action replaces any earlier one. It keeps the sport type so the
                        // broadcast extra matches what the band sent.
                        mWaitingAction = new BHWaitingAction(1, 30L);
                        mWaitingAction.setSportType(gpsControlData.getSportType());
                        Intent intent = new Intent(NOTIFICATION_GPS_OPEN);
                        intent.putExtra(EXTRA_GPS_SPORT_TYPE, mWaitingAction.getSportType());
                        sendBroadcast(intent);
                        Logger.d("#### 开启GPS ");
                    }
                } else if (gpsControlData.isStopGps()) {
                    // Same dedupe rule for stop requests: a valid stop prompt suppresses repeats,
                    // and any other pending action is replaced.
                    if (mWaitingAction == null || !mWaitingAction.isValid() ||
                            mWaitingAction.getActionId() != 2) {
                        mWaitingAction = new BHWaitingAction(2, 30L);
                        sendBroadcast(NOTIFICATION_GPS_STOP);
                        Logger.d("#### 结束GPS");
                    }
                }
            } else if (sub_cmd == 90) {
                // The packet is parsed into a control status, which the lazily built helper acts
                // on.
                BHPlayControlData playControlData = BHPlayControlData.create(data);
                Logger.d("音乐控制指令: " + playControlData.getControlStatus());
                getPlayControlHelper().onMusicControl(playControlData.getControlStatus());
            }
        }

    }


    /**
     * Ends the current call by reflection: it reaches the non-public getITelephony method of
     * TelephonyManager and invokes endCall on the object it returns. Any failure, such as a
     * missing method or a denied permission, is caught and printed, and nothing is reported back
     * to the band.
     */
    private void endCall() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
            getITelephonyMethod.setAccessible(true);
            Object iTelephony = getITelephonyMethod.invoke(telephonyManager, (Object[]) null);
            Method endCallMethod = iTelephony.getClass().getMethod("endCall");
            endCallMethod.setAccessible(true);
            endCallMethod.invoke(iTelephony);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the model's bytes back to the band only when the model reports that the clock needs
     * synchronizing. The write result is only logged by WriteCallback.
     */
    private void syncDeviceTime() {
        if (deviceTimeInfo != null && deviceTimeInfo.isNeedSynchronize()) {
            byte[] data = deviceTimeInfo.getBytes();

            BHUartBinder.getInstance().writeDeviceTime(data, writeCallBack);
        }
    }

    /**
     * Reuses one model across replies, reparsing it and announcing it under the device time key.
     */
    private void updateDeviceTime(byte[] data) {

        if (deviceTimeInfo == null) {
            deviceTimeInfo = new BHDeviceDateModel(mContext);
        }
        deviceTimeInfo.parseWithBytes(data);

        didSetKVO(VAR_DEVICETIME, deviceTimeInfo);

    }

    /**
     * Weather goes out as a device time write, gated by needsSyncWeather. After a time read, both
     * syncDeviceTime and this method run, so two writes can be queued when both conditions hold.
     */
    private void writeWeather() {
        if (deviceTimeInfo != null && deviceTimeInfo.needsSyncWeather) {
            Logger.d("#### 同步天气");
            byte[] data = deviceTimeInfo.getBytes();
            BHUartBinder.getInstance().writeDeviceTime(data, writeCallBack);
        }
    }

    /**
     * Never returns null. When nothing was loaded, it creates an empty model that is not saved
     * until a device info reply arrives.
     */
    @NonNull
    public BHDeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new BHDeviceInfo();
        }
        return deviceInfo;
    }

    /**
     * The parsed device info is saved to preferences before observers are told, so listeners that
     * read preferences see the new values.
     */
    private void updateDeviceInfo(byte[] data) {
        if (deviceInfo == null) {
            deviceInfo = new BHDeviceInfo();
        }
        deviceInfo.parseWithBytes(data);
        deviceInfo.saveToPreference(mContext);
        didSetKVO(VAR_DEVICEINO, deviceInfo);
    }

    /**
     * False when no language setter is attached. Otherwise the setter decides based on the band's
     * current unitSet.
     */
    private boolean isNeedSyncLanguage() {
        if ((mLanguageSetter != null) && mLanguageSetter.isNeedSyncLanguage(userInfo.unitSet)) {
            return true;
        }
        return false;
    }

    /**
     * Devices whose name contains either listed substring always get display language 0, written
     * when the setter asks for a sync or when any upper-nibble bit of unitSet is set. Other
     * devices get the setter's language only when it asks. Each path changes userInfo in place
     * before the write is acknowledged.
     */
    private void syncLanguage() {
        final String deviceName;
        if (deviceInfo != null) {
            deviceName = deviceInfo.deviceName;
        } else {
            deviceName = "";
        }
        if (deviceName.contains("Z6") || deviceName.contains("NK-PA3124-HR")) {
            // Keeps the upper four bits of unitSet. For example, unitSet 0x21 masks to 0x20, which
            // is nonzero and forces the write, while 0x03 masks to 0.
            byte onlyLanguageBit = (byte) (userInfo.unitSet & 0b11110000);
            if (isNeedSyncLanguage() || (onlyLanguageBit != 0)) {
                userInfo.setDisplayLanguage(0);
                saveUserInfo(userInfo);
            }
        } else if (isNeedSyncLanguage()) {
            int language = mLanguageSetter.getDisplayLanguage();
            userInfo.setDisplayLanguage(language);
            saveUserInfo(userInfo);
        }
    }

    /**
     * Parses the band's reply into the existing model, saves it, updates the 12-hour display flag,
     * then notifies observers.
     */
    private void updateUserInfo(byte[] data) {
        userInfo.parseWithBytes(data);
        userInfo.saveToPreference(mContext);
        Logger.d("updateUserInfo: " + userInfo.toString());
        BHTimeSystem.getInstance().setIs12HourSystem(userInfo.is12HourSystem());
        didSetKVO(VAR_USERINFO, userInfo);
    }

    /**
     * Applies a staged model after a successful write. A null argument, meaning nothing was
     * staged, is ignored.
     */
    private void updateUserInfo(BHUserInfo newUserInfo) {
        if (newUserInfo == null) {
            return;
        }
        userInfo.updateWithModel(newUserInfo);
        userInfo.saveToPreference(mContext);
        BHTimeSystem.getInstance().setIs12HourSystem(userInfo.is12HourSystem());
        didSetKVO(VAR_USERINFO, userInfo);
    }

    /**
     * Creates the model if the background resume has not finished yet, then parses, saves and
     * announces it.
     */
    private void updateAlarms(byte[] data) {
        if (alarmsInfo == null) {
            alarmsInfo = new BHAlarmsInfo();
        }
        alarmsInfo.parseWithBytes(data);
        alarmsInfo.saveToPreference(mContext);

        didSetKVO(VAR_ALARMSINFO, alarmsInfo);
    }

    /**
     * The database row is keyed by the date carried in the packet, not the phone's clock, so a
     * reply that lands just after midnight is filed under the day it describes. Observers are
     * notified only on this saving path, not during a database resume.
     */
    private void updateTodayTotalInfo(byte[] data, boolean shouldSaveToDb) {
        if (todayTotalInfo == null) {
            todayTotalInfo = new BHTotalSportInfo();
        }
        todayTotalInfo.parseWithBytes(data);
        Logger.d("updateTodayTotalInfo: " + todayTotalInfo.toString());
        if (!shouldSaveToDb) {
            return;
        }
        String dateStr = BHSQLiteOpenHelper.formatDateStr(todayTotalInfo.year, todayTotalInfo.month, todayTotalInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo("SportTotal", dateStr, data);
        didSetKVO(VAR_TODAY_TOTAL, todayTotalInfo);
    }

    /**
     * Same pattern as the totals, stored in the SportWalk table under the packet's own date.
     */
    private void updateTodayStepsInfo(byte[] data, boolean shouldSaveToDb) {
        if (todayWalkStepInfo == null) {
            todayWalkStepInfo = new BHStepsInfo();
        }
        todayWalkStepInfo.parseWithBytes(data);
        if (!shouldSaveToDb) {
            return;
        }
        String dateStr = BHSQLiteOpenHelper.formatDateStr(todayWalkStepInfo.year, todayWalkStepInfo.month, todayWalkStepInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo("SportWalk", dateStr, data);
        didSetKVO(VAR_TODAY_STEPS, todayWalkStepInfo);
    }

    /**
     * Same pattern, stored in the SportHeart table.
     */
    private void updateTodayHrInfo(byte[] data, boolean shouldSaveToDb) {
        if (todayWalkHeartInfo == null) {
            todayWalkHeartInfo = new BHHeartInfo();
        }
        todayWalkHeartInfo.parseWithBytes(data);
        if (!shouldSaveToDb) {
            return;
        }
        String dateStr = BHSQLiteOpenHelper.formatDateStr(todayWalkHeartInfo.year, todayWalkHeartInfo.month, todayWalkHeartInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo("SportHeart", dateStr, data);
        didSetKVO(VAR_TODAY_HEART_RATE, todayWalkHeartInfo);
    }

    /**
     * Same pattern, stored in the SportSleep table.
     */
    private void updateTodaySleepInfo(byte[] data, boolean shouldSaveToDb) {
        if (todaySleepActionInfo == null) {
            todaySleepActionInfo = new BHSleepInfo();
        }
        todaySleepActionInfo.parseWithBytes(data);
        if (!shouldSaveToDb) {
            return;
        }
        String dateStr = BHSQLiteOpenHelper.formatDateStr(todaySleepActionInfo.year, todaySleepActionInfo.month, todaySleepActionInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo("SportSleep", dateStr, data);
        didSetKVO(VAR_TODAY_SLEEP, todaySleepActionInfo);
    }

    private void updateTodayExerciseInfo(byte[] data, boolean shouldSaveToDb) {
        if (todayExerciseInfo == null) {
            todayExerciseInfo = new BHExerciseInfo();
        }
        // Exercise data is parsed with parseWithData instead of parseWithBytes.
        todayExerciseInfo.parseWithData(data);
        if (!shouldSaveToDb) {
            return;
        }
        String dateStr = BHSQLiteOpenHelper.formatDateStr(todayExerciseInfo.year, todayExerciseInfo.month, todayExerciseInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo("SportExercise", dateStr, data);
        didSetKVO(VAR_TODAY_EXERCISE, todayExerciseInfo);
    }


    /**
     * 解析Flash记录日期, 并请求读取数据库中缺失的历史详细数据 (在 ReadCallback中调用.)
     */
    private void updateFlashRecordsDate(byte[] data) {
        // Each record's position plus one becomes its read index, so the first listed date is
        // index 1 and index 0 stays reserved for today. That date's stored flag then selects which
        // categories to request. An exception stops the loop, and the remaining dates are skipped.
        BHStoreDateInfo flashRecordsDate = new BHStoreDateInfo();
        flashRecordsDate.parseWithBytes(data);

        Logger.d("updateFlashRecordsDate: " + flashRecordsDate.toString());

        try {
            for (int i = 0, len = flashRecordsDate.recordItemArrayList.size(); i < len; ++i) {
                BHStoreDateItem item = flashRecordsDate.recordItemArrayList.get(i);
                final byte TN = (byte) (i + 1);
                String dateStr = BHSQLiteOpenHelper.formatDateStr(item.recordYear, item.recordMonth, item.recordDay);
                byte recordFlag = BHSQLiteOpenHelper.getInstance(mContext).queryRecordFlag(dateStr);
                analyzeSyncOldSportInfo(item, TN, recordFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存 历史运动数据
     */
    private void saveOldSportInfo(String table, byte[] data) {
        // History packets start with a little-endian short year, then a month byte and a day byte.
        // Packets shorter than four bytes cannot hold this header and are ignored.
        if (data.length < 4) {
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        short year = byteBuffer.getShort();
        byte month = byteBuffer.get();
        byte day = byteBuffer.get();
        ((Buffer) byteBuffer).clear();
        // Only years 2010 to 2100 inclusive are stored. A header that reads as year 2009, for
        // instance, is logged and dropped.
        if (year < 2010 || year > 2100) {
            Logger.d("saveOldSportInfo: The year is illegal.");
            return;
        }
        String dateStr = BHSQLiteOpenHelper.formatDateStr(year, month, day);
        BHSQLiteOpenHelper.getInstance(mContext).insertOldSportInfo(table, dateStr, data);
    }


    /**
     * One write callback serves every write and the unbind. It branches on msg.what, and arg3
     * holds the result, where 0 means success.
     */
    private final ICommandCallback writeCallBack = new WriteCallback();
    

    private class WriteCallback implements ICommandCallback {
        @Override
        public void onCommandCallBack(BHMessage msg) {
            int operationId = msg.what;
            byte result = (byte) msg.arg3;

            // Time writes, including weather pushes, are only logged, and the method returns
            // early.
            if (operationId == BHCommands.OperationID_DeviceTime_WRITE) {
                if (result == 0x00) {
                    Logger.d("onCommandCallBack: 写入时间成功");
                } else {
                    Logger.d("onCommandCallBack: 写入时间失败");
                }
                return;
            }

            // On success, SUCCESS is posted and the staged model is merged into userInfo and
            // saved. The stage is cleared whether the write succeeded or failed.
            if (operationId == BHCommands.OperationID_UserInfo_WRITE) {
                if (result == 0x00) {
                    Logger.d("onCommandCallBack: 保存用户设置成功");
                    postNotificationWithName(NOTIFICATION_SAVING_USERINFO_SUCCESS, null);
                    updateUserInfo(tempUserInfo);
                } else {
                    Logger.d("onCommandCallBack: 保存用户设置失败! cmd_result = " + result);
                    postNotificationWithName(NOTIFICATION_SAVING_USERINFO_FAILED, null);
                }
                tempUserInfo = null;
            }

            // On success, the staged bytes are parsed into the existing alarmsInfo. The stage is
            // cleared in both outcomes.
            if (operationId == BHCommands.OperationID_Alarm_WRITE) {
                if (result == 0x00) {
                    Logger.d("onCommandCallBack: 保存闹钟成功");
                    postNotificationWithName(NOTIFICATION_SAVING_ALARMS_SUCCESS, null);
                    alarmsInfo.parseWithBytes(tempAlarmsBytes);
                } else {
                    Logger.d("onCommandCallBack: 保存闹钟失败! cmd_result = " + result);
                    postNotificationWithName(NOTIFICATION_SAVING_ALARMS_FAILED, null);
                }
                tempAlarmsBytes = null;
            }

            // On success, the stored device is forgotten and the link dropped, then the sync flag
            // is cleared so the next connect performs a full sync.
            if (operationId == BHCommands.OperationID_UNBIND) {
                if (result == 0x00) {
                    Logger.d("onCommandCallBack: 解除绑定成功");
                    getDeviceInfo().onDeviceRemoved(mContext);
                    BHUartBinder.getInstance().disconnect();

                    postNotificationWithName(NOTIFICATION_REMOVING_DEVICE_SUCCESS, null);
                    resetSyncFlag();
                } else {
                    Logger.d("onCommandCallBack: 解除绑定失败! cmd_result = " + result);
                    postNotificationWithName(NOTIFICATION_REMOVING_DEVICE_FAILED, null);
                }
            }
        }
    }

    /**
     * One read callback serves every read, so each reply is routed only by operation id and, for
     * sport data, by sub-command.
     */
    private final ICommandCallback mReadingCallback = new ReadCallback();

    private class ReadCallback implements ICommandCallback {

        @Override
        public void onCommandCallBack(BHMessage msg) {
            int operationId = msg.what;

            byte main_cmd = (byte) msg.arg1;    // for history detail info
            byte sub_cmd = (byte) msg.arg2;     // for history detail info

            byte result = (byte) msg.arg3;

            byte[] data = (byte[]) msg.obj;

            // A reply without a payload returns before any branch, so it is neither logged by type
            // nor flagged for resync.
            if (data == null) {
                Logger.d("onCommandCallBack: data is null !");
                return;
            }

            if (operationId == BHCommands.OperationID_DeviceTime_READ) {
                if (result != 0x00) {
                    Logger.d("读取设备时间失败：cmd_result = %d", result);
                    return;
                }
                // The clock reply is parsed first, because both the clock write and the weather
                // write below send bytes from the parsed model.
                updateDeviceTime(data);
                syncDeviceTime();
                writeWeather();
                return;
            }

            if (operationId == BHCommands.OperationID_UserInfo_READ) {
                if (result != 0x00) {
                    Logger.d("读取用户信息失败：cmd_result = %d", result);
                    // A failed read marks user info as needing sync in preferences. The alarm and
                    // device info failures below set the same flag.
                    BHUserPreference.setNeedSyncUserinfo(mContext, true);
                    return;
                }
                // Language sync runs after the parse so it checks the band's current unitSet.
                updateUserInfo(data);
                syncLanguage();
                return;
            }

            if (operationId == BHCommands.OperationID_Alarm_READ) {
                if (result != 0x00) {
                    Logger.d("读取闹钟信息失败：cmd_result = %d", result);
                    BHUserPreference.setNeedSyncUserinfo(mContext, true);
                    postNotificationWithName(NOTIFICATION_READING_ALARMS_FAILED, null);
                    return;
                }
                // SUCCESS is posted before the alarms are parsed, so an observer that reads
                // alarmsInfo synchronously on that notification sees the previous values.
                postNotificationWithName(NOTIFICATION_READING_ALARMS_SUCCESS, null);
                updateAlarms(data);
                return;
            }

            if (operationId == BHCommands.OperationID_DeviceInfo_READ) {
                if (result != 0x00) {
                    Logger.d("读取设备信息失败：cmd_result = %d", result);
                    BHUserPreference.setNeedSyncUserinfo(mContext, true);
                    return;
                }
                updateDeviceInfo(data);
                return;
            }
            if (operationId == BHCommands.OperationID_RecordsDate_READ) {
                if (result != 0x00) {
                    Logger.d("读取Flash记录的日期信息失败：cmd_result = %d", result);
                    return;
                }
                updateFlashRecordsDate(data);
                // The history timestamp advances once the reads are dispatched, so the interval
                // applies even if some of those reads later fail.
                mTimeStampManager.updateSyncOldTime();
                return;
            }
            // For this operation id, sub-commands 0 to 4 are today's total, steps, heart rate,
            // sleep and exercise, each saved to its today table and announced. Any other value is
            // treated as a history record.
            if (operationId == -119) {
                if (result != 0x00) {
                    Logger.d("读取 %s 失败：cmd_result = %d", CommandName.cmdToString(main_cmd, sub_cmd), result);
                    return;
                }
                switch (sub_cmd) {
                    case 0x00:
                        updateTodayTotalInfo(data, true);
                        break;
                    case 0x01:
                        updateTodayStepsInfo(data, true);
                        break;
                    case 0x02:
                        updateTodayHrInfo(data, true);
                        break;
                    case 0x03:
                        updateTodaySleepInfo(data, true);
                        break;
                    case 0x04:
                        updateTodayExerciseInfo(data, true);
                        break;
                    default:
                        // history records: the high nibble is the record index, the low nibble the data type
                        String table;
                        // Example: 0x32 selects the heart table, while 0x15 or 0x80 matches no
                        // case and returns without saving.
                        switch (sub_cmd) {
                            case 0x10:
                            case 0x20:
                            case 0x30:
                            case 0x40:
                            case 0x50:
                            case 0x60:
                            case 0x70:
                                table = "SportTotal";
                                break;
                            case 0x11:
                            case 0x21:
                            case 0x31:
                            case 0x41:
                            case 0x51:
                            case 0x61:
                            case 0x71:
                                table = "SportWalk";
                                break;
                            case 0x12:
                            case 0x22:
                            case 0x32:
                            case 0x42:
                            case 0x52:
                            case 0x62:
                            case 0x72:
                                table = "SportHeart";
                                break;
                            case 0x13:
                            case 0x23:
                            case 0x33:
                            case 0x43:
                            case 0x53:
                            case 0x63:
                            case 0x73:
                                table = "SportSleep";
                                break;
                            case 0x14:
                            case 0x24:
                            case 0x34:
                            case 0x44:
                            case 0x54:
                            case 0x64:
                            case 0x74:
                                table = "SportExercise";
                                break;
                            default:
                                return;
                        }
                        saveOldSportInfo(table, data);
                        break;
                }
            }
        }

    }

    /**
     * Subscribes the observer to all three user-info save names at once; the matching unregister
     * method removes all three.
     */
    public void registerNotificationForSavingUserInfo(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO_SUCCESS);
    }

    public void unregisterNotificationForSavingUserInfo(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO_SUCCESS);
    }

    /**
     * Returns the binder's result unchanged. A nonzero result means nothing was queued, so no
     * model is staged and no notification is posted. On zero, the model is staged for
     * WriteCallback and SAVING is posted.
     */
    public int saveUserInfo(BHUserInfo userInfo) {
        byte[] data = userInfo.getDataBytes();

        int bindResult = BHUartBinder.getInstance().writeUserInfo(data, writeCallBack);
        if (bindResult != 0) {
            return bindResult;
        }
        tempUserInfo = userInfo;

        postNotificationWithName(NOTIFICATION_SAVING_USERINFO, null);
        return bindResult;
    }



    public void registerNotificationForRemovingDevice(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE);
        registerNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE_SUCCESS);
    }

    public void unregisterNotificationForRemovingDevice(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE);
        unregisterNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE_SUCCESS);
    }

    /**
     * REMOVING is posted and auto-connect turned off before the unbind is queued. The outcome
     * arrives in WriteCallback as REMOVING_DEVICE_SUCCESS or REMOVING_DEVICE_FAILED.
     */
    public void removeDevice() {
        postNotificationWithName(NOTIFICATION_REMOVING_DEVICE, null);
        BHUartBinder.getInstance().setAutoConnect(false);
        BHUartBinder.getInstance().unbondDevice(writeCallBack);
    }

    public void registerNotificationForReadingAlarms(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_READING_ALARMS);
        registerNotificationWithName(observer, NOTIFICATION_READING_ALARMS_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_READING_ALARMS_SUCCESS);
    }

    public void unregisterNotificationForReadingAlarms(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_READING_ALARMS);
        unregisterNotificationWithName(observer, NOTIFICATION_READING_ALARMS_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_READING_ALARMS_SUCCESS);
    }

    /**
     * Uses the binder's read variant with a syncing check. READING is posted only when the request
     * is accepted (result 0), and any other result is returned as is.
     */
    public int readAlarmsData() {
        int result = BHUartBinder.getInstance().readAlarmsInfoWithSyncingCheck(mReadingCallback);
        if (result == 0) {
            postNotificationWithName(NOTIFICATION_READING_ALARMS, null);
        }
        return result;
    }

    public void registerNotificationForSavingAlarms(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS_SUCCESS);
    }

    public void unregisterNotificationForSavingAlarms(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS_SUCCESS);
    }

    /**
     * The bytes are staged before the write call and cleared again if the binder rejects it, so a
     * rejected save leaves nothing for WriteCallback to apply.
     */
    public int saveAlarmsData(@NonNull BHAlarmsInfo oAlarms) {
        tempAlarmsBytes = oAlarms.getDataBytes();

        int bindResult = BHUartBinder.getInstance().writeAlarmsInfo(tempAlarmsBytes, writeCallBack);
        if (bindResult == 0) {
            postNotificationWithName(NOTIFICATION_SAVING_ALARMS, null);
        } else {
            tempAlarmsBytes = null;
        }
        return bindResult;
    }

    /**
     * Only the in-memory model is changed here; the path is not saved to preferences by this
     * method.
     */
    public void savePortrait(String portraitPath) {
        userInfo.portraitPath = portraitPath;
    }

    /**
     * For each of the three models, its preferences are removed, it is reloaded from what remains,
     * and observers are told. The database tables are then deleted, and onDateChanged clears
     * today's fields and reloads from the emptied store.
     */
    public void deleteAllUserData() {
        userInfo.removeFromPreference(mContext);
        userInfo = BHUserInfo.readFromPreference(mContext);
        didSetKVO(VAR_USERINFO, userInfo);

        alarmsInfo.removeFromPreference(mContext);
        alarmsInfo = BHAlarmsInfo.resumeFromPreference(mContext);
        didSetKVO(VAR_ALARMSINFO, alarmsInfo);

        deviceInfo.removeFromPreference(mContext);
        deviceInfo = BHDeviceInfo.resumeFromPreference(mContext);
        didSetKVO(VAR_DEVICEINO, deviceInfo);

        BHSQLiteOpenHelper.getInstance(mContext).deleteTable();
        onDateChanged();
    }

    /**
     * Local broadcasts reach only receivers registered in this app process.
     */
    private void sendBroadcast(String action) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(action));
    }

    private void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Each add and remove pair maps to one VAR_ key, so an observer gets didSetKVO only for that
     * category's updates.
     */
    public void addTodayStepsObserver(JKVObserver observer) {
        addObserverForKey(observer, VAR_TODAY_STEPS);
    }

    public void removeTodayStepsObserver(JKVObserver observer) {
        removeObserver(observer, VAR_TODAY_STEPS);
    }

    public void addObserverForTodayExerciseInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_TODAY_EXERCISE);
    }

    public void removeObserverForTodayExerciseInfo(JKVObserver observer) {
        removeObserver(observer, VAR_TODAY_EXERCISE);
    }

    public void addObserverForTodayHRInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_TODAY_HEART_RATE);
    }

    public void removeObserverForTodayHRInfo(JKVObserver observer) {
        removeObserver(observer, VAR_TODAY_HEART_RATE);
    }

    public void addObserverForTodaySleepInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_TODAY_SLEEP);
    }

    public void removeObserverForTodaySleepInfo(JKVObserver observer) {
        removeObserver(observer, VAR_TODAY_SLEEP);
    }

    /**
     * Refreshes the weather in the device time model, then pushes it with a time write when the
     * model flags it. Before the first device time reply there is no model, and nothing happens.
     */
    private void updateWeather() {
        if (deviceTimeInfo != null) {
            deviceTimeInfo.updateWeather(mContext);
            writeWeather();
        }
    }

}
