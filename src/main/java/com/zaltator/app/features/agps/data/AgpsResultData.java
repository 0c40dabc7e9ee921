/*
 * Wraps a finished AgpsTrack and works out its display statistics once, in the constructor:
 * duration, distance, maximum, minimum and average speed in km/h, and the matching paces. Screens
 * then read formatted strings, sampled speed-chart entries and start and end map annotations from
 * these cached fields. The object passes between components as a Parcelable, written as the track
 * followed by each derived field in a fixed order. It is also observable: updateExerciseItem
 * copies exercise data into the track and then notifies observers added through
 * registerNotification.
 */
package com.zaltator.app.features.agps.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zaltator.app.extension.SportTypeExtension;
import com.zaltator.app.features.agps.uitls.PaceUtils;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.models.BHExerciseItem;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Date;

public class AgpsResultData extends JKVObservable implements Parcelable {
    @SuppressWarnings("WeakerAccess")
    public static final String NOTIFICATION_EXERCISE_UPDATE = "AgpsResultData:NOTIFICATION_EXERCISE_UPDATE";

    public static final Creator<AgpsResultData> CREATOR = new Creator<AgpsResultData>() {
        @Override
        public AgpsResultData createFromParcel(Parcel in) {
            return new AgpsResultData(in);
        }

        @Override
        public AgpsResultData[] newArray(int size) {
            return new AgpsResultData[size];
        }
    };
    private static final String AGPS_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String AGPS_TIME_FORMAT = "HH:mm";
    @NonNull
    private final AgpsTrack mTrack;
    private Date mTrackDate;
    private Date mTrackDateEnd;
    private long mDuration;
    private double mDistance;
    private double mSpeedMax;
    private double mSpeedAvg;
    private double mSpeedMin;
    private long mPaceMax;
    private long mPaceAvg;
    private long mPaceMin;

    public AgpsResultData(@NonNull AgpsTrack track) {
        super();
        mTrack = track;
        // Statistics are computed only here, so later changes to the track's points or times are
        // not reflected in them.
        handleTrack();
    }

    private void handleTrack() {
        mTrackDate = new Date(mTrack.startTime);
        mTrackDateEnd = new Date(mTrack.endTime);
        // Integer division truncates, so a gap of 90,999 ms gives 90 s.
        mDuration = (mTrack.endTime - mTrack.startTime) / 1000;
        mDistance = mTrack.distance;
        // A track under 100 m reports zero distance and skips the speed scan. Maximum, minimum and
        // average then stay 0, and the paces are computed from 0.
        if (mDistance < 100.0) {
            mDistance = 0.0;
        } else {
            // max and min speed
            for (AgpsTrackPoint trackPoint : mTrack.trackPoints) {
                double speed = trackPoint.speed;
                if (speed > mSpeedMax) {
                    mSpeedMax = speed;
                }

                // While min is still 0 it takes the current speed, whatever that speed is, so a
                // run of leading zero speeds is passed over. After that, only speeds above 0.3 can
                // lower it. Example: speeds 0, 1.2, 0.2, 0.8 set min to 0, then 1.2, then ignore
                // 0.2, then set 0.8.
                if (mSpeedMin == 0) {
                    mSpeedMin = speed;
                }
                if (speed > 0.3 && speed < mSpeedMin) {
                    mSpeedMin = speed;
                }
            }
        }
        // Multiplying by 3.6 turns m/s into km/h, so a maximum of 5 m/s becomes 18 km/h.
        mSpeedMax *= 3.6;
        mSpeedMin *= 3.6;
        // The average is the midpoint of maximum and minimum, not distance divided by duration. A
        // maximum of 18 km/h and a minimum of 7.2 km/h give 12.6 km/h.
        mSpeedAvg = (mSpeedMax + mSpeedMin) / 2.0;

        mPaceMax = PaceUtils.convertToPace(mSpeedMax);
        mPaceAvg = PaceUtils.convertToPace(mSpeedAvg);
        mPaceMin = PaceUtils.convertToPace(mSpeedMin);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added to
     * both methods at the same position, or every later value is read from the wrong place. This
     * constructor does not rerun handleTrack, so the stored statistics are restored as they were.
     */
    private AgpsResultData(Parcel in) {
        mTrack = in.readParcelable(AgpsTrack.class.getClassLoader());
        mTrackDate = new Date(in.readLong());
        mTrackDateEnd = new Date(in.readLong());
        mDuration = in.readLong();
        mDistance = in.readDouble();
        mSpeedMax = in.readDouble();
        mSpeedAvg = in.readDouble();
        mSpeedMin = in.readDouble();
        mPaceMax = in.readLong();
        mPaceAvg = in.readLong();
        mPaceMin = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mTrack, flags);
        // The dates are stored as epoch milliseconds and rebuilt as new Date objects on read.
        dest.writeLong(this.mTrackDate.getTime());
        dest.writeLong(this.mTrackDateEnd.getTime());
        dest.writeLong(this.mDuration);
        dest.writeDouble(this.mDistance);
        dest.writeDouble(this.mSpeedMax);
        dest.writeDouble(this.mSpeedAvg);
        dest.writeDouble(this.mSpeedMin);
        dest.writeLong(this.mPaceMax);
        dest.writeLong(this.mPaceAvg);
        dest.writeLong(this.mPaceMin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void updateExerciseItem(@NonNull BHExerciseItem item) {
        // The track is updated before the notification is posted, so observers already see the new
        // steps, calories, cadence and heart data when they are told.
        mTrack.updateExercise(item);
        postNotificationWithName(NOTIFICATION_EXERCISE_UPDATE, this);
    }

    public void registerNotification(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_EXERCISE_UPDATE);
    }

    public void unregisterNotification(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_EXERCISE_UPDATE);
    }

    public AgpsTrack getTrack() {
        return mTrack;
    }

    public Date getTrackDate() {
        return mTrackDate;
    }

    public Drawable sportIcon(Context context) {
        return SportTypeExtension.getAgpsSportIcon(mTrack.sportType,context);
    }

    public CharSequence sportName(Context context) {
        return SportTypeExtension.getAgpsSportName(mTrack.sportType,context);
    }

    public CharSequence trackDateFormat(Context context) {
        final String timeFormat = "HH:mm";
        final String dateTimeFormat = "yyyy-MM-dd HH:mm";
        // Dates that fall today or yesterday show a localized word, two spaces and HH:mm. Any
        // other date shows the full yyyy-MM-dd HH:mm.
        if (CalendarUtils.isDateInToday(mTrackDate)) {
            return TextUtils.concat(context.getString(R.string.all_today), "  ",
                    DateFormat.format(timeFormat, mTrackDate));
        } else if (CalendarUtils.isDateInYesterday(mTrackDate)) {
            return TextUtils.concat(context.getString(R.string.all_yesterday), "  ",
                    DateFormat.format(timeFormat, mTrackDate));
        } else {
            return DateFormat.format(dateTimeFormat, mTrackDate);
        }
    }

    public CharSequence startTimeFormat() {
        return DateFormat.format(AGPS_TIME_FORMAT, mTrackDate);
    }

    public CharSequence endTimeFormat() {
        return DateFormat.format(AGPS_TIME_FORMAT, mTrackDateEnd);
    }

    public int durationInMinutes() {
        // Truncates the elapsed seconds, so 119 s gives 1 minute.
        return (int) (mDuration / 60);
    }

    private int durationInMinutesFloor() {
        // Counts the minute boundaries crossed rather than the elapsed time. The long divisions
        // already truncate, so floor changes nothing. A start at 10:00:50 and an end at 10:01:10
        // give 1 here, but 0 from durationInMinutes.
        return (int) (Math.floor(mTrackDateEnd.getTime() / 60000) - Math.floor(mTrackDate.getTime() / 60000));
    }

    public String durationFormat() {
        return Integer.toString(durationInMinutesFloor());
    }

    public String durationFormatHms() {
        // Example: 3725 s gives hours 1, minutes (3725 - 3600) / 60 = 2 and seconds 5, shown as
        // 01:02:05. Hours above 99 simply widen the first field.
        int hours = (int) (mDuration / 3600);
        int minutes = (int) (mDuration - hours * 3600) / 60;
        int seconds = (int) (mDuration % 60);
        return StringUtils.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public String distanceFormatInKm() {
        // Converts meters to kilometers with two decimals, so 1234.5 m shows as 1.23, and a track
        // under 100 m shows 0.00.
        return StringUtils.format("%.2f", mDistance / 1000.0);
    }

    public String avgSpeedFormat() {
        return StringUtils.format("%.2f", mSpeedAvg);
    }

    public String maxPaceFormat() {
        return PaceUtils.formatPace(mPaceMax);
    }

    public String minPaceFormat() {
        return PaceUtils.formatPace(mPaceMin);
    }

    public String avgPaceFormat() {
        return PaceUtils.formatPace(mPaceAvg);
    }

    @Nullable
    public ArrayList<Entry> realTimeSpeedEntries() {
        int count = mTrack.trackPoints.size();
        ArrayList<Entry> entries = null;
        if (count > 0) {
            entries = new ArrayList<>();

            // 按轨迹点数量抽取图表显示点
            int inc = 1;
            // The stride depends on the point count: up to 100 points, every point is used; 101 to
            // 499, every 5th; 500 to 999, every 10th; 1000 and up, every 20th. For example, 250
            // points give indices 0, 5, ... 245, which is 50 entries.
            if (count > 100 && count < 500)
                inc = 5;
            else if (count >= 500 && count < 1000)
                inc = 10;
            else if (count >= 1000)
                inc = 20;

            for (int i = 0; i < count; i += inc) {
                AgpsTrackPoint item = mTrack.trackPoints.get(i);
                float speed = (float) (item.speed * 3.6);
                // x is the point's original index, not its position in the entry list, so the
                // samples keep their place along the track. y is converted to km/h like the
                // summary speeds.
                entries.add(new SpeedChartEntry(i, speed, item.timeStamp));
            }
        }
        return entries;
    }

    public AGpsAnnotation startAnnotation(Context context) {
        // Returns null when the track has no points. The pin sits on the first point, but its time
        // comes from the track start time, not from the point's own timestamp.
        AgpsTrackPoint point = mTrack.firstPoint();
        if (point != null) {
            Date date = mTrackDate;
            AGpsAnnotation startA = new AGpsAnnotation(point.latitude, point.longitude);
            // The title uses the locale's medium time format, and the content uses the medium date
            // format of the given Context.
            java.text.DateFormat dateTimeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM);
            String dateStr = dateTimeFormat.format(date);
            startA.setTitle(StringUtils.format("%s: %s",
                    context.getString(R.string.agps_map_annotation_start), dateStr));
            java.text.DateFormat dateFormat =
                    DateFormat.getMediumDateFormat(context);
            startA.setContent(dateFormat.format(date));
            startA.setAnnotationIconRes(R.drawable.agps_ic_annotation_start);
            return startA;
        }
        return null;
    }

    public AGpsAnnotation endAnnotation(Context context) {
        // Works like startAnnotation, but uses the last point, the track end time and the end
        // icon.
        AgpsTrackPoint point = mTrack.lastPoint();
        if (point != null) {
            Date date = mTrackDateEnd;
            AGpsAnnotation endA = new AGpsAnnotation(point.latitude, point.longitude);
            java.text.DateFormat dateTimeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM);
            String dateStr = dateTimeFormat.format(date);
            endA.setTitle(StringUtils.format("%s: %s",
                    context.getString(R.string.agps_map_annotation_end), dateStr));
            java.text.DateFormat dateFormat =
                    DateFormat.getMediumDateFormat(context);
            endA.setContent(dateFormat.format(date));
            endA.setAnnotationIconRes(R.drawable.agps_ic_annotation_end);
            return endA;
        }
        return null;
    }

    public String stepsFormat() {
        // These four methods read the track's exercise fields, so they show the latest
        // updateExerciseItem values. A newly built track shows 0 until it is updated.
        return Integer.toString(mTrack.steps);
    }

    public String caloriesFormat() {
        return Integer.toString(mTrack.calories);
    }

    public String avgSfFormat() {
        return Integer.toString(mTrack.sfAvg);
    }

    public String avgHeartRate() {
        return Integer.toString(mTrack.heartRateAvg);
    }
}
