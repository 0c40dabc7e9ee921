/*
 * Describes one filter target: a name, a version and a list of filter items, each pairing a name
 * prefix with a DFU prefix and a device type. Its methods test a device name against those
 * prefixes and map a matched name to its type or DFU prefix. The whole item can also be carried as
 * JSON through Gson or through a Parcel.
 */
package com.zaltator.protocol.scanner;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Locale;

public class BHFilterTargetItem implements Parcelable {

    public String target;
    public int version;
    public List<BHFilterItem> searchFilter;

    public BHFilterTargetItem() {}

    public boolean isMatched(String deviceName) {
        if (null == deviceName ||
                deviceName.length() == 0 ||
                null == searchFilter ||
                searchFilter.size() == 0)
            return false;
        // Only the device name is upper-cased, so a prefix holding lower-case ASCII letters never
        // matches; e.g. "band x" becomes "BAND X" and matches the prefix "BAND".
        String upperDeviceName = deviceName.toUpperCase(Locale.US);
        for (BHFilterItem item : searchFilter) {
            if (upperDeviceName.startsWith(item.matching))
                return true;
        }
        return false;
    }

    public boolean isDfuMatched(String deviceName) {
        if (null == deviceName ||
                deviceName.length() == 0 ||
                null == searchFilter ||
                searchFilter.size() == 0) {
            return false;
        }
        // Unlike isMatched, the DFU prefix is compared case-sensitively against the name exactly
        // as given.
        for (BHFilterItem item : searchFilter) {
            if (deviceName.startsWith(item.dfuMatching)) {
                return true;
            }
        }
        return false;
    }

    public String getDeviceType(String deviceName) {
        if (null == deviceName ||
                deviceName.length() == 0 ||
                null == searchFilter ||
                searchFilter.size() == 0)
            return null;
        String upperDeviceName = deviceName.toUpperCase(Locale.US);
        // The first item in list order wins, so when prefixes overlap, the order of searchFilter
        // decides the returned type. A device in its bootloader goes by its DFU name.
        for (BHFilterItem item : searchFilter) {
            // The normal prefix is tested against the upper-cased name, but the DFU prefix against
            // the original name.
            if (upperDeviceName.startsWith(item.matching) || deviceName.startsWith(item.dfuMatching))
                return item.deviceType;
        }
        return null;
    }

    public String[] getDfuMatches() {
        if (null == searchFilter || searchFilter.size() == 0)
            return null;
        // One entry per filter item, in list order, holding whatever each dfuMatching field
        // contains, null included.
        String[] matches = new String[searchFilter.size()];
        for (int i = 0; i < searchFilter.size(); ++i) {
            matches[i] = searchFilter.get(i).dfuMatching;
        }
        return matches;
    }

    public String findDfuMatching(String deviceName) {
        if (TextUtils.isEmpty(deviceName))
            return null;
        if (null == searchFilter || searchFilter.size() == 0)
            return null;
        String upperDeviceName = deviceName.toUpperCase(Locale.US);
        // The lookup goes by the normal prefix on the upper-cased name, and the DFU prefix of the
        // first matching item is returned.
        for (BHFilterItem item : searchFilter) {
            if (upperDeviceName.startsWith(item.matching))
                return item.dfuMatching;
        }
        return null;
    }

    public String toJson() {
        return (new Gson()).toJson(this);
    }
    @Override
    public String toString() {
        return toJson();
    }
    /**
     * Returns null when Gson throws JsonParseException; the stack trace is printed and the
     * exception is not rethrown.
     */
    public static BHFilterTargetItem fromJson(@NonNull String json) {
        Gson gson = new Gson();
        BHFilterTargetItem result = null;
        try {
            result = gson.fromJson(json, new TypeToken<BHFilterTargetItem>(){}.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fields are read in the order writeToParcel writes them: target, version, then the typed
     * list. Changing one side without the other misreads every later field.
     */
    protected BHFilterTargetItem(Parcel in) {
        target = in.readString();
        version = in.readInt();
        searchFilter = in.createTypedArrayList(BHFilterItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(target);
        dest.writeInt(version);
        dest.writeTypedList(searchFilter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BHFilterTargetItem> CREATOR = new Creator<BHFilterTargetItem>() {
        @Override
        public BHFilterTargetItem createFromParcel(Parcel in) {
            return new BHFilterTargetItem(in);
        }

        @Override
        public BHFilterTargetItem[] newArray(int size) {
            return new BHFilterTargetItem[size];
        }
    };
}
