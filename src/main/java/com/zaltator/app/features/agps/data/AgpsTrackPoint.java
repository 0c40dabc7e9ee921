package com.zaltator.app.features.agps.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One GPS fix of a track. Stored through Gson with its track, and carried in the track's Parcel.
 */
public class AgpsTrackPoint implements Parcelable {

    public static final Creator<AgpsTrackPoint> CREATOR = new Creator<AgpsTrackPoint>() {
        @Override
        public AgpsTrackPoint createFromParcel(Parcel in) {
            return new AgpsTrackPoint(in);
        }

        @Override
        public AgpsTrackPoint[] newArray(int size) {
            return new AgpsTrackPoint[size];
        }
    };

    public double latitude;
    public double longitude;
    /**
     * m/s
     */
    public double speed;
    /**
     * ms since the epoch
     */
    public long timeStamp;
    /**
     * Metres from the previous point, 0 for the first.
     */
    public double distance;

    public AgpsTrackPoint() {
    }

    public AgpsTrackPoint(Location location, double deltaDistance) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        speed = location.getSpeed();
        timeStamp = location.getTime();
        distance = deltaDistance;
    }

    /**
     * Reads must follow the field order of writeToParcel.
     */
    protected AgpsTrackPoint(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        speed = in.readDouble();
        timeStamp = in.readLong();
        distance = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(speed);
        dest.writeLong(timeStamp);
        dest.writeDouble(distance);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
