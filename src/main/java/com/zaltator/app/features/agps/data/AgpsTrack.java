/*
 * Holds one recorded exercise: start and end times, total distance, the ordered list of GPS
 * points, the sport type code, and summary figures copied from an exercise item (steps, calories,
 * cadence, heart rates). Points are appended with addPoint, and summary figures are copied in with
 * updateExercise. The whole object can be sent as a Parcelable or serialized with Gson, and
 * separate helpers store and restore just the points or just the heart-rate array as JSON.
 */
package com.zaltator.app.features.agps.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaltator.protocol.models.BHExerciseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AgpsTrack implements Parcelable {

    public static final Creator<AgpsTrack> CREATOR = new Creator<AgpsTrack>() {
        @Override
        public AgpsTrack createFromParcel(Parcel in) {
            return new AgpsTrack(in);
        }

        @Override
        public AgpsTrack[] newArray(int size) {
            return new AgpsTrack[size];
        }
    };
    /**
     * Times are epoch milliseconds: durationInSeconds divides their difference by 1000, and
     * AgpsResultData builds Dates from them.
     */
    public long startTime;
    public long endTime;
    public double distance;
    /**
     * Starts empty. The Parcel constructor and jsonToTrackPoints replace this list rather than
     * append to it.
     */
    public List<AgpsTrackPoint> trackPoints = new ArrayList<>();
    public String name;
    public String comment;
    public String desc;
    public String source;
    public int sportType;

    public int steps;
    public int calories;
    public int sfMax;
    public int sfAvg;
    public int heartRateMax;
    public int heartRateAvg;
    /**
     * Stays null until updateExercise, a Parcel read or jsonToHeartRates sets it, and
     * heartRatesToJson returns null in that case.
     */
    public int[] heartRates;

    public AgpsTrack(int sportType) {
        this.sportType = sportType;
    }

    /**
     * Field order must match writeToParcel exactly. createTypedArrayList rebuilds the points
     * through AgpsTrackPoint.CREATOR.
     */
    protected AgpsTrack(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        distance = in.readDouble();
        trackPoints = in.createTypedArrayList(AgpsTrackPoint.CREATOR);
        name = in.readString();
        comment = in.readString();
        desc = in.readString();
        source = in.readString();
        sportType = in.readInt();
        steps = in.readInt();
        calories = in.readInt();
        sfMax = in.readInt();
        sfAvg = in.readInt();
        heartRateMax = in.readInt();
        heartRateAvg = in.readInt();
        heartRates = in.createIntArray();
    }

    public void addPoint(AgpsTrackPoint trackPoint) {
        trackPoints.add(trackPoint);
    }

    /**
     * heartRates takes the item's array reference, not a copy, so later changes to that array show
     * through here.
     */
    public void updateExercise(@NonNull BHExerciseItem item) {
        steps = item.exerciseSteps;
        calories = item.exerciseCalories;
        sfMax = item.maxSPM;
        sfAvg = item.averSPM;
        heartRateMax = item.maxHeart;
        heartRateAvg = item.averHeart;
        heartRates = item.exerciseHearts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeDouble(distance);
        dest.writeTypedList(trackPoints);
        dest.writeString(name);
        dest.writeString(comment);
        dest.writeString(desc);
        dest.writeString(source);
        dest.writeInt(sportType);
        dest.writeInt(steps);
        dest.writeInt(calories);
        dest.writeInt(sfMax);
        dest.writeInt(sfAvg);
        dest.writeInt(heartRateMax);
        dest.writeInt(heartRateAvg);
        dest.writeIntArray(heartRates);
    }

    String toJson() {
        Gson gson = new Gson();
        // Gson serializes every non-static, non-transient field, including the points and heart
        // rates. The static CREATOR is left out.
        return gson.toJson(this);
    }

    // 运动轨迹到json
    public String trackPointsToJson() {
        Gson gson = new Gson();
        return gson.toJson(trackPoints);
    }

    public void jsonToTrackPoints(String jsonTPs) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<AgpsTrackPoint>>() {
        }.getType();

        // Replaces any current points with the parsed list.
        trackPoints = gson.fromJson(jsonTPs, listType);
    }

    // 心率数据到Json
    @Nullable
    public String heartRatesToJson() {
        if (heartRates == null)
            return null;
        Gson gson = new Gson();
        return gson.toJson(heartRates);
    }

    public void jsonToHeartRates(String jsonHeartRates) {
        Gson gson = new Gson();
        // Parses a JSON int array such as [72,80,95] back into heartRates.
        heartRates = gson.fromJson(jsonHeartRates, int[].class);
    }

    public long durationInSeconds() {
        return (this.endTime - this.startTime) / 1000L;
    }

    @Nullable
    public AgpsTrackPoint firstPoint() {
        // Returns null for an empty track, which is how the start and end annotations know to
        // return null.
        if (trackPoints.size() > 0)
            return trackPoints.get(0);
        return null;
    }

    @Nullable
    public AgpsTrackPoint lastPoint() {
        if (trackPoints.size() > 0)
            return trackPoints.get(trackPoints.size() - 1);
        return null;
    }
}
