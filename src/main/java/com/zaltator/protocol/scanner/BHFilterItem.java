package com.zaltator.protocol.scanner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scan filter entry (JSON keys are the field names): the upper-case name prefix of the band,
 * the name prefix it advertises in DFU mode, and its device type for the upgrade table.
 */
public class BHFilterItem implements Parcelable {

    public String matching;
    public String dfuMatching;
    public String deviceType;

    private BHFilterItem() {
    }

    public BHFilterItem(String matching, String dfuMatching, String deviceType) {
        this.matching = matching;
        this.dfuMatching = dfuMatching;
        this.deviceType = deviceType;
    }

    protected BHFilterItem(Parcel in) {
        matching = in.readString();
        dfuMatching = in.readString();
        deviceType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(matching);
        dest.writeString(dfuMatching);
        dest.writeString(deviceType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BHFilterItem> CREATOR = new Creator<BHFilterItem>() {
        @Override
        public BHFilterItem createFromParcel(Parcel in) {
            return new BHFilterItem(in);
        }

        @Override
        public BHFilterItem[] newArray(int size) {
            return new BHFilterItem[size];
        }
    };
}
