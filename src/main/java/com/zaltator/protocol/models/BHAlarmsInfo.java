/*
 * Holds the alarm and schedule table exchanged with the device as one little-endian byte block.
 * The object always carries four BHAlarmClockModel entries of 20 bytes each, followed by four
 * BHAlarmScheduleModel entries of 40 bytes each. getDataBytes writes these 240 bytes and
 * parseWithBytes reads them back in the same order. Equality, hashing and the SharedPreferences
 * copy all go through those bytes: saving stores them as Base64, and resuming decodes them into a
 * fresh default object.
 */
package com.zaltator.protocol.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltator.protocol.ProtocolUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * 设置闹铃相关属性
 */
public class BHAlarmsInfo extends BaseSportInfo {

    public static final byte SCHEDULE_DISABLE = 0;
    public static final byte SCHEDULE_ENABLE = 1;

    public static final int ALARM_COUNT_MAX = 4;

    /**
     * The constructor fills both lists to ALARM_COUNT_MAX. Parsing and serializing walk whatever
     * size the lists hold, so adding or removing entries changes the byte layout.
     */
    public ArrayList<BHAlarmClockModel> alarmClocksArray = new ArrayList<>();  //闹钟最大只有4个
    public ArrayList<BHAlarmScheduleModel> alarmSchedulesArray = new ArrayList<>();


    public BHAlarmsInfo() {
        for (int i = 0; i < ALARM_COUNT_MAX; i++) {
            alarmClocksArray.add(new BHAlarmClockModel());
            alarmSchedulesArray.add(new BHAlarmScheduleModel());
        }
    }

    @Override
    public void parseWithBytes(byte[] bytes) {
        // A null array leaves every model unchanged.
        if (bytes == null) {
            return;
        }
        ByteBuffer parse = ByteBuffer.wrap(bytes);
        parse.order(ByteOrder.LITTLE_ENDIAN);
        // On a short array the loops stop at the first model that runs out of bytes: earlier
        // models keep their new values and later ones are untouched. Example: 100 bytes fill all
        // four clocks (80 bytes). The first schedule then gets its fields up to its content
        // length, and the 30-byte content read fails with only 11 bytes left.
        try {
            final int clockCount = alarmClocksArray.size();
            for (int i = 0; i < clockCount; i++) {
                BHAlarmClockModel model = alarmClocksArray.get(i);
                model.parseWithBuffer(parse);
            }

            final int scheduleCount = alarmSchedulesArray.size();
            for (int i = 0; i < scheduleCount; i++) {
                BHAlarmScheduleModel model = alarmSchedulesArray.get(i);
                model.parseWithBuffer(parse);
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        parse.clear();
    }

    public byte[] getDataBytes() {
        // 256 bytes holds the 240 written. The flip then limits the copy to the written part, so
        // the output is exactly 240 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(256);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        for (BHAlarmClockModel clockModel : alarmClocksArray) {
            clockModel.getBytes(byteBuffer);
        }

        for (BHAlarmScheduleModel scheduleModel : alarmSchedulesArray) {
            scheduleModel.getBytes(byteBuffer);
        }

        byteBuffer.flip();
        byte[] output = new byte[byteBuffer.limit()];
        byteBuffer.get(output);
        byteBuffer.clear();
        return output;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BHAlarmsInfo)) return false;
        BHAlarmsInfo that = (BHAlarmsInfo) o;
        // Two objects are equal when their serialized bytes match, which keeps equals consistent
        // with hashCode. Only the eight models count; the deprecated item class does not.
        return ProtocolUtils.equals(getDataBytes(), that.getDataBytes());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getDataBytes());
    }

    private static final String SHP_NAME_ALARMSINFO = "AlarmsInfo";
    private static final String SHP_KEY_ALARM_BYTES = "AlarmBytes";

    /**
     * 保存在Preference中
     */
    public void saveToPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(
                SHP_NAME_ALARMSINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        byte[] data = getDataBytes();
        // The bytes are kept as a Base64 string under one key. apply updates the in-memory
        // preferences at once and writes to disk in the background.
        String base64Alarm = Base64.encodeToString(data, Base64.DEFAULT);
        editor.putString(SHP_KEY_ALARM_BYTES, base64Alarm);
        editor.apply();
    }

    public static BHAlarmsInfo resumeFromPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(
                SHP_NAME_ALARMSINFO, Context.MODE_PRIVATE);

        // A missing or empty saved string returns the default object, with every clock disabled
        // and zeroed and every schedule zeroed.
        BHAlarmsInfo alarms = new BHAlarmsInfo();
        String base64Alarm = shp.getString(SHP_KEY_ALARM_BYTES, null);
        if (!TextUtils.isEmpty(base64Alarm)) {
            alarms.parseWithBytes(Base64.decode(base64Alarm, Base64.DEFAULT));
        }

        return alarms;
    }

    public void removeFromPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(
                SHP_NAME_ALARMSINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.remove(SHP_KEY_ALARM_BYTES);
        editor.apply();
    }

    public static final byte DEFAULT_RING_SET = 0x21;   //默认为33
    /**
     * Inner (non-static) class, so each instance belongs to a BHAlarmsInfo. Its wire form is set,
     * hour, minute, ring and content length, one byte each, then the 15-byte content array, 20
     * bytes in all.
     */
    public class BHAlarmClockModel {
        public byte alarmSet = SCHEDULE_DISABLE;
        public byte alarmHour;
        public byte alarmMinute;
        public byte alarmRing;
        public byte alarmContentLen;
        public byte[] alarmContents = new byte[15];

        public void parseWithBuffer(ByteBuffer buffer) {
            alarmSet = buffer.get();
            alarmHour = buffer.get();
            alarmMinute = buffer.get();
            alarmRing = buffer.get();
            alarmContentLen = buffer.get();
            buffer.get(alarmContents);
        }

        public void getBytes(@NonNull ByteBuffer buffer) {
            buffer.put(alarmSet);
            buffer.put(alarmHour);
            buffer.put(alarmMinute);
            buffer.put(alarmRing);
            buffer.put(alarmContentLen);
            buffer.put(alarmContents);
        }

        @Nullable
        public String getAlarmContentString() {
            // alarmContentLen is a signed byte giving how many bytes of alarmContents hold text;
            // they are decoded with the platform default charset.
            if (alarmContentLen == 0)
                return null;

            return new String(alarmContents, 0, alarmContentLen);
        }

        public void setAlarmContents(String string) {
            clearContents();
            if (TextUtils.isEmpty(string)) {
                alarmContentLen = 0;
            } else {
                // The text is encoded with the platform default charset and cut at 15 bytes, which
                // can split a multi-byte character. Clearing first ensures no bytes of longer
                // earlier text remain past the new length.
                byte[] bytes = string.getBytes();
                alarmContentLen = (byte) Math.min(bytes.length, alarmContents.length);
                System.arraycopy(bytes, 0, alarmContents, 0, alarmContentLen);
            }
        }

        private void clearContents() {
            for (int i = 0; i < alarmContents.length; i++)
                alarmContents[i] = 0;
        }

        /**
         * An alarm counts as removed when set is SCHEDULE_DISABLE and hour, minute, ring and
         * content length are all zero; the content bytes themselves are not checked.
         */
        public boolean isRemoved() {
            return alarmSet == SCHEDULE_DISABLE
                    && alarmRing == 0
                    && alarmHour == 0
                    && alarmMinute == 0
                    && alarmContentLen == 0;
        }
    }


    /**
     * Wire form: year as a little-endian short first, then set, month, day, hour, minute, ring and
     * content length, then the 30-byte content and one trailing byte nc, 40 bytes in all. Parsing
     * and writing must keep this order.
     */
    public class BHAlarmScheduleModel {
        public byte scheduleSet;
        public short scheduleYear;
        public byte scheduleMonth;
        public byte scheduleDay;
        public byte scheduleHour;
        public byte scheduleMinute;
        public byte scheduleRing;
        public byte scheduleContentLen;
        public byte[] scheduleContents = new byte[30];
        public byte nc;

        /**
         * Only set, year, month and day decide removal; time, ring and content may be non-zero.
         */
        public boolean isRemoved() {
            return scheduleSet == 0
                    && scheduleYear == 0
                    && scheduleMonth == 0
                    && scheduleDay == 0;
        }

        public void parseWithBuffer(@NonNull ByteBuffer buffer) {
            scheduleYear = buffer.getShort();
            scheduleSet = buffer.get();
            scheduleMonth = buffer.get();
            scheduleDay = buffer.get();
            scheduleHour = buffer.get();
            scheduleMinute = buffer.get();
            scheduleRing = buffer.get();
            scheduleContentLen = buffer.get();
            buffer.get(scheduleContents);
            nc = buffer.get();
        }

        public void getBytes(@NonNull ByteBuffer buffer) {
            buffer.putShort(scheduleYear);
            buffer.put(scheduleSet);
            buffer.put(scheduleMonth);
            buffer.put(scheduleDay);
            buffer.put(scheduleHour);
            buffer.put(scheduleMinute);
            buffer.put(scheduleRing);
            buffer.put(scheduleContentLen);
            buffer.put(scheduleContents);
            buffer.put(nc);
        }

        public Date getDate() {
            // Seconds and milliseconds keep the current time's values, since only year to minute
            // are set. Month is stored 1-based: scheduleMonth 3 becomes Calendar.MONTH 2, which is
            // March. A zero month rolls back to December of the previous year, because Calendar is
            // lenient by default.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, scheduleYear);
            calendar.set(Calendar.MONTH, scheduleMonth - 1);
            calendar.set(Calendar.DAY_OF_MONTH, scheduleDay);
            calendar.set(Calendar.HOUR_OF_DAY, scheduleHour);
            calendar.set(Calendar.MINUTE, scheduleMinute);
            return calendar.getTime();
        }

        public void setDate(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Only the date and time fields change; set, ring and content stay as they were. The
            // masks keep the low bits, and month 1–12, hour 0–23 and minute 0–59 already fit in
            // them.
            scheduleYear = (short)(calendar.get(Calendar.YEAR) & 0xFFFF);
            scheduleMonth = (byte)((calendar.get(Calendar.MONTH) + 1) & 0xFF);
            scheduleDay = (byte)(calendar.get(Calendar.DAY_OF_MONTH) & 0xFF);
            scheduleHour = (byte)(calendar.get(Calendar.HOUR_OF_DAY) & 0xFF);
            scheduleMinute = (byte)(calendar.get(Calendar.MINUTE) & 0xFF);
        }

        @Nullable
        public String getScheduleContentString() {
            if (scheduleContentLen == 0)
                return null;

            // The length is clamped to 30, so a larger length read from the device still decodes
            // only the array.
            final int contentLen = Math.min(scheduleContentLen, scheduleContents.length);

            return new String(scheduleContents, 0, contentLen);
        }

        public void setScheduleContentString(String string) {
            clearContents();
            if (TextUtils.isEmpty(string)) {
                scheduleContentLen = 0;
            } else {
                byte[] bytes = string.getBytes();
                // The length is at most 30, so the cast gives a positive byte.
                scheduleContentLen = (byte) (Math.min(bytes.length, scheduleContents.length) & 0xFF);
                System.arraycopy(bytes, 0, scheduleContents, 0, scheduleContentLen);
            }
        }

        private void clearContents() {
            for (int i = 0; i < scheduleContents.length; i++)
                scheduleContents[i] = 0;
        }
    }

    @Deprecated
    public class BHAlarmInfoItem {
        public byte alarmset = 0;
        public byte alarmhour = 0;
        public byte alarmminute = 0;

        BHAlarmInfoItem() {}

        public void setAlarm(byte set, byte hour, byte minute) {
            alarmset = set;
            alarmhour = hour;
            alarmminute = minute;
        }
    }
}
