/*
 * Accumulates one GPS workout: startTracking creates a fresh AgpsTrack and resets counters,
 * addLocation appends each fix with its straight-line distance from the previous fix, and
 * finishTracking stamps the end time and total distance onto the track. addLocation does nothing
 * until startTracking has created a track, and again after clear removes it. A TextToSpeech engine
 * is created in the constructor and is released or recreated as voice is toggled. It announces the
 * start, the end and each new whole kilometre. The prepare*Notification methods format running
 * distance, elapsed minutes and pace into a notification string.
 */
package com.zaltator.app.features.agps.models;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.zaltator.app.features.agps.uitls.PaceUtils;
import com.zaltator.wristbandhrpro.R;

import java.util.Locale;

public class LocationRecorder {

    // 每隔1公里语音提示一次
    private static final int VOICE_REMINDER_DISTANCE = 1000;

    /**
     * Read from saved preferences at construction; changed later only through setVoiceEnable,
     * which also creates or releases the speech engine.
     */
    private boolean mVoiceEnable;
    private Context mContext;
    private TextToSpeech mTextToSpeech;

    private AgpsTrack mCurrentTrack;
    /**
     * Last accepted fix; null before the first point, so the first point of a session contributes
     * zero distance.
     */
    private Location mPreLocation;
    /**
     * Running total in metres, the sum of distanceTo results between consecutive fixes.
     */
    private double mCurrentDistance;
    private long mStartTime;
    private int mCurrentSportType;
    private boolean mSyncWithBand;

    // 上次语音提醒时的距离
    private int mLastReminderIndex = 0;

    public LocationRecorder(Context context){
        mContext = context;
        mVoiceEnable = AGpsUserDefaults.isVoiceEnable(context);
        initTextToSpeech();
    }

    /**
     * Engine initialisation is asynchronous: onInit runs later and only then sets pitch and rate.
     * A toast appears if init fails, or if isLanguageAvailable returns a negative code, meaning
     * the default locale is missing or unsupported.
     */
    private void initTextToSpeech() {
        mTextToSpeech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    mTextToSpeech.setPitch(1.0f);
                    mTextToSpeech.setSpeechRate(1.0f);
                    int result = mTextToSpeech.isLanguageAvailable(Locale.getDefault());
                    if (result < 0) {
                        ToastUtils.toast(mContext, R.string.agps_message_speech_unsupported);
                    }
                } else {
                    ToastUtils.toast(mContext, R.string.agps_message_speech_unsupported);
                }
            }
        });
    }

    /**
     * Only a real change triggers onVoiceStateChanged, so repeated calls with the same value
     * neither rebuild nor close the engine.
     */
    public void setVoiceEnable(boolean enable){
        if (mVoiceEnable != enable) {
            mVoiceEnable = enable;
            onVoiceStateChanged();
        }
    }

    public AgpsTrack getCurrentTrack(){
        return mCurrentTrack;
    }

    public double getCurrentDistance(){
        return mCurrentDistance;
    }

    public long getStartTime(){
        return mStartTime;
    }

    public int getCurrentSportType(){
        return mCurrentSportType;
    }

    public boolean isSyncWithBand(){
        return mSyncWithBand;
    }

    /**
     * Drops the track, distance and last fix. Start time, sport type, sync flag and reminder index
     * stay as they are until startTracking resets them.
     */
    public void clear(){
        mCurrentTrack = null;
        mCurrentDistance = 0;
        mPreLocation = null;
    }

    /**
     * The field is nulled after shutdown so that onVoiceStateChanged knows to build a new engine
     * when voice is enabled again.
     */
    public void closeSpeech(){
        if (mTextToSpeech != null){
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
    }

    /**
     * Resets all per-session state, including the reminder index so the first announcement comes
     * at 1 km again. One timestamp is used for both the recorder and the new track.
     */
    public void startTracking(int sportType, boolean isSyncWithBand){
        mSyncWithBand = isSyncWithBand;
        mCurrentSportType = sportType;
        mCurrentDistance = 0;
        mLastReminderIndex = 0;
        mPreLocation = null;
        mStartTime = System.currentTimeMillis();
        mCurrentTrack = new AgpsTrack(mCurrentSportType);
        mCurrentTrack.startTime = mStartTime;

        if (mVoiceEnable) {
            String text = mContext.getString(R.string.agps_voice_sport_start);
            speak(text, "Sport Start");
        }
    }

    public void finishTracking(){
      if (mCurrentTrack != null){
          mCurrentTrack.endTime = System.currentTimeMillis();
          mCurrentTrack.distance = mCurrentDistance;
          if (mVoiceEnable){
              // Whole minutes, truncated: a 9 min 59 s session is announced as 9.
              int duration = (int)((mCurrentTrack.endTime - mCurrentTrack.startTime) / 60000);
              String text = mContext.getString(R.string.agps_voice_sport_end,
                      duration, mCurrentDistance / 1000.0);
              speak(text, "Sport End");
          }
      }
    }

    public void addLocation(@NonNull Location location){
        if (mCurrentTrack == null){
            return;
        }
        // distanceTo returns metres; the first fix after a start has no predecessor and adds 0.
        double deltaDistance = 0;
        if (mPreLocation != null){
            deltaDistance = location.distanceTo(mPreLocation);
        }
        mCurrentDistance += deltaDistance;

        AgpsTrackPoint trackPoint = new AgpsTrackPoint(location, deltaDistance);
        mCurrentTrack.addPoint(trackPoint);
        // Stored after the point is added so the next call measures from this fix.
        mPreLocation = location;
        checkVoiceReminder();
    }

    public long getCurrentTrackDuration() {
        return mCurrentTrack != null ? mCurrentTrack.durationInSeconds() : 0;
    }

    @Nullable
    public Location getPreLocation(){
        return mPreLocation;
    }

    /**
     * Re-enabling builds a new engine only if closeSpeech released the previous one; disabling
     * shuts the engine down through closeSpeech.
     */
    private void onVoiceStateChanged(){
        if (mVoiceEnable){
            if (mTextToSpeech == null){
                initTextToSpeech();
            }
        } else {
            closeSpeech();
        }
    }

    private void checkVoiceReminder(){
        if (!mVoiceEnable) {
            return;
        }
        // Number of whole kilometres so far; a reminder fires only when it rises above the last
        // announced count. For example, 2350 m gives index 2, spoken once, then nothing until 3000
        // m.
        int index = (int)(mCurrentDistance / VOICE_REMINDER_DISTANCE);
        if (index <= mLastReminderIndex) {
            return;
        }
        mLastReminderIndex = index;

        double distance = mCurrentDistance / 1000;
        long duration = (System.currentTimeMillis() - mStartTime) / 1000;
        int minute = (int)(duration / 60);

        // Seconds per kilometre. Distance is at least 1 km here because the index exceeded the
        // previous one, so there is no division by zero. Example: 1.2 km in 420 s gives pace 350,
        // spoken as 5 min 50 s.
        int pace = (int)((double)duration / distance);
        int paceMinute = pace / 60;
        int paceSecond = pace % 60;
        String text = mContext.getString(R.string.agps_voice_reminder_pattern,
                distance, minute, paceMinute, paceSecond);
        speak(text, "Tracking Reminder");
    }

    private void speak(CharSequence text, String utteranceId) {
        // Speech is issued only on API 21 and above, where the speak overload taking an utterance
        // id exists. QUEUE_ADD lets announcements follow each other instead of cutting one off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
        }
    }

    /**
     * All-zero values for the moment before any fix has arrived.
     */
    public String prepareStartNotification() {
        return mContext.getString(R.string.agps_notification_pattern,
                0.0f, 0,  PaceUtils.formatPace(0));
    }

    public String prepareNotification(){
        double distance = mCurrentDistance / 1000;
        long duration = (System.currentTimeMillis() - mStartTime) / 1000;
        int minute = (int)(duration / 60);
        // Guarded against zero distance, which is normal right after a start. For example, 2.5 km
        // in 900 s gives a pace of 360 seconds per km, which PaceUtils.formatPace formats.
        int pace = distance == 0 ? 0 : (int)((double)duration / distance);
        return mContext.getString(R.string.agps_notification_pattern,
                distance, minute, PaceUtils.formatPace(pace));
    }
}
