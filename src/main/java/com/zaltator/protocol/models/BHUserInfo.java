/*
 * Holds one user's profile together with the watch settings record, and converts that record to
 * and from its byte form. parseWithBytes and getDataBytes map the device fields in a fixed order
 * onto 37 little-endian bytes, and any further bytes go into blank. The profile fields (name,
 * gender, height, birthday, portrait, sleep goal) never travel in those bytes. They are stored in
 * SharedPreferences as separate keys, next to a Base64 copy of the byte form. The flag and drink
 * accessors edit unitSet, the *Set bytes and blank in place, so a later getDataBytes picks up the
 * change. equals, hashCode and updateWithModel all compare or copy through the byte form.
 */
package com.zaltator.protocol.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.managers.BHLanguageHelper;
import com.zaltator.protocol.util.ImperialUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class BHUserInfo extends BaseSportInfo implements Cloneable {
    /**
     * The upper nibble (bits 7 to 4) of unitSet holds the language. The lower four bits are
     * independent on/off flags.
     */
    public static final byte UNITSET_MASK_LANGUAGE = (byte) 0xF0;
    private static final byte UNITSET_MASK_12HOURS = 0x01; // 默认24小时制
    private static final byte UNITSET_MASK_IMPERIAL = (byte) (0x01 << 1); // 默认公制
    private static final byte UNITSET_MASK_FAHRENHEIT = (byte) (0x01 << 2); // 默认摄氏温度℃
    /**
     * Bit 3 of unitSet, read and written through isCalcStaticCalorie and setStaticCalorieEnabled.
     */
    private static final byte UNITSET_MASK_RESTINGHEART = (byte) (0x01 << 3);

    /**
     * SharedPreferences file name shared by saveToPreference, readFromPreference and
     * removeFromPreference. All three must use the same file and keys.
     */
    private static final String SHP_NAME_USERINFO = "UserInfo";

    private static final String USERINFO_KEY_USERNAME = "USERNAME";
    private static final String USERINFO_KEY_GENDER = "GENDER";
    private static final String USERINFO_KEY_HEIGHT = "HEIGHT";
    private static final String USERINFO_KEY_BIRTHDAY = "BIRTHDAY";
    private static final String USERINFO_KEY_SLEEPGOAL = "SLEEPGOAL";
    private static final String USERINFO_KEY_PROTRAITPATH = "PROTRAITPATH";
    /**
     * Key under which the Base64 text of getDataBytes is stored, so every device field is
     * persisted as one string.
     */
    private static final String USERINFO_KEY_BYTES = "BYTES";

    private static final String DEFAULT_NAME = "abc123";
    private static final long DEFAULT_BIRTHDAY = 1483117500;
    private static byte RING_DEFAULT = (byte) 0x21;

    /**
     * Bit field: bit 0 is the 12-hour clock, bit 1 is imperial, bit 2 is Fahrenheit, bit 3 is the
     * resting-heart flag, and bits 4 to 7 are the language. For example, 0x06 means imperial and
     * Fahrenheit on with a 24-hour clock.
     */
    public byte unitSet = 0;
    public int weight = 65;
    public int walkStride = 55;
    public int runStride = 90;
    public int stepsGoal = 8000;
    public int caloriesGoal = 2000;
    private int distanceGoal = 40; // 40的单位：0.1km => 4km
    public byte stepsReachRing = RING_DEFAULT;
    public byte caloriesReachRing = RING_DEFAULT;
    public byte distanceReachRing = RING_DEFAULT;
    public byte callRemindSet = 1;
    public byte callRemindStartHour = 0;
    public byte callRemindEndHour = 23;
    public byte callRemindRing = RING_DEFAULT;
    public byte messageRemindSet = 1;
    public byte messageRemindStartHour = 9;
    public byte messageRemindEndHour = 20;
    public byte messageRemindRing = RING_DEFAULT;
    public byte restingHeartSet = 0;
    public byte restingHeartStartHour = 0;
    public byte restingHeartEndHour = 23;
    public byte heartRemindSet = 1;        // 0:都关闭，1:开启高心率提醒，2:开启高低心率提醒
    public int highHeartAlarm = 160;
    public int lowHeartAlarm = 95;
    public byte heartRemindRing = RING_DEFAULT;
    public byte sedentaryRemindSet = 0;
    public byte sedentaryRemindStartHour = 8;
    public byte sedentaryRemindEndHour = 18;
    public byte sedentaryRemindRing = RING_DEFAULT;
    public byte rollToLightSet = 1;
    public byte rollToLightStartHour = 7;
    public byte rollToLightEndHour = 22;
    public byte watchSelect = 0x00;
    public byte batterLevel = 0;
    public byte userAge = 22;
    /**
     * Every byte after the 37 fixed ones, kept unchanged so it is written back as it was read.
     * Bytes 2 to 5 are used by the drink-reminder accessors. It stays null until parseWithBytes
     * has run.
     */
    public byte[] blank;


    public String userName = DEFAULT_NAME;
    public int userGender = 0; // 0:男，1:女
    public int height = 170;
    public long birthday = DEFAULT_BIRTHDAY;
    @Nullable
    public String portraitPath;
    public int sleepGoal = 7;

    /**
     * Reads fields in exactly the order getDataBytes writes them: 9 bytes of body and goal values
     * (two of them 16-bit shorts), then 28 single-byte settings. Fields that read through getUint8
     * or getUint16 are converted before they are stored.
     */
    @Override
    public void parseWithBytes(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // On a short array the underflow is caught and printed. Fields already read keep their new
        // values and the rest keep their old ones. blank is only replaced when all 37 fixed bytes
        // were present.
        try {
            unitSet = buffer.get();
            weight = getUint8(buffer.get());
            walkStride = getUint8(buffer.get());
            runStride = getUint8(buffer.get());
            stepsGoal = getUint16(buffer.getShort());
            caloriesGoal = getUint16(buffer.getShort());
            distanceGoal = getUint8(buffer.get());
            stepsReachRing = buffer.get();
            caloriesReachRing = buffer.get();
            distanceReachRing = buffer.get();
            callRemindSet = buffer.get();
            callRemindStartHour = buffer.get();
            callRemindEndHour = buffer.get();
            callRemindRing = buffer.get();
            messageRemindSet = buffer.get();
            messageRemindStartHour = buffer.get();
            messageRemindEndHour = buffer.get();
            messageRemindRing = buffer.get();
            restingHeartSet = buffer.get();
            restingHeartStartHour = buffer.get();
            restingHeartEndHour = buffer.get();
            heartRemindSet = buffer.get();
            highHeartAlarm = getUint8(buffer.get());
            lowHeartAlarm = getUint8(buffer.get());
            heartRemindRing = buffer.get();
            sedentaryRemindSet = buffer.get();
            sedentaryRemindStartHour = buffer.get();
            sedentaryRemindEndHour = buffer.get();
            sedentaryRemindRing = buffer.get();
            rollToLightSet = buffer.get();
            rollToLightStartHour = buffer.get();
            rollToLightEndHour = buffer.get();
            watchSelect = buffer.get();
            batterLevel = buffer.get();
            userAge = buffer.get();
            // Takes whatever is left after the fixed 37 bytes. A 43-byte input gives a 6-byte
            // blank, which is the smallest size the drink accessors accept.
            blank = new byte[buffer.remaining()];
            buffer.get(blank);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    /**
     * The output is 37 bytes plus blank.length. The 64-byte buffer leaves room for at most 27
     * blank bytes. A longer blank makes put throw BufferOverflowException.
     */
    public byte[] getDataBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(64);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(unitSet);
        buffer.put(toUint8(weight));
        buffer.put(toUint8(walkStride));
        buffer.put(toUint8(runStride));
        buffer.putShort(toShort(stepsGoal));
        buffer.putShort(toShort(caloriesGoal));
        buffer.put(toUint8(distanceGoal));
        buffer.put(stepsReachRing);
        buffer.put(caloriesReachRing);
        buffer.put(distanceReachRing);
        buffer.put(callRemindSet);
        buffer.put(callRemindStartHour);
        buffer.put(callRemindEndHour);
        buffer.put(callRemindRing);
        buffer.put(messageRemindSet);
        buffer.put(messageRemindStartHour);
        buffer.put(messageRemindEndHour);
        buffer.put(messageRemindRing);
        buffer.put(restingHeartSet);
        buffer.put(restingHeartStartHour);
        buffer.put(restingHeartEndHour);
        buffer.put(heartRemindSet);
        buffer.put(toUint8(highHeartAlarm));
        buffer.put(toUint8(lowHeartAlarm));
        buffer.put(heartRemindRing);
        buffer.put(sedentaryRemindSet);
        buffer.put(sedentaryRemindStartHour);
        buffer.put(sedentaryRemindEndHour);
        buffer.put(sedentaryRemindRing);
        buffer.put(rollToLightSet);
        buffer.put(rollToLightStartHour);
        buffer.put(rollToLightEndHour);
        buffer.put(watchSelect);
        buffer.put(batterLevel);
        buffer.put(userAge);
        if (blank != null) {
            buffer.put(blank);
        }
        ((Buffer) buffer).flip();
        byte[] data = new byte[buffer.limit()];
        buffer.get(data);
        ((Buffer) buffer).clear();
        return data;
    }

    // 根据model更新
    public void updateWithModel(BHUserInfo model) {
        if (model != null) {
            parseWithBytes(model.getDataBytes());
            userName = model.userName;
            userGender = model.userGender;
            birthday = model.birthday;
            portraitPath = model.portraitPath;
            height = model.height;
            sleepGoal = model.sleepGoal;
        }
    }

    @Override
    public BHUserInfo clone() {
        BHUserInfo userInfo = null;
        try {
            userInfo = (BHUserInfo) super.clone();
            if (blank != null) {
                userInfo.blank = blank.clone();
            }
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return userInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BHUserInfo)) return false;
        if (this == obj) return true;
        BHUserInfo other = (BHUserInfo) obj;
        if (!userName.equals(other.userName)
                || userGender != other.userGender
                || userAge != other.userAge
                || birthday != other.birthday
                || height != other.height
                || !ProtocolUtils.equals(getDataBytes(), other.getDataBytes())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getDataBytes());
    }

    /**
     * 保存到到文件
     *
     * @param context context
     */
    public void saveToPreference(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE).edit();
        editor.putString(USERINFO_KEY_USERNAME, userName);
        editor.putInt(USERINFO_KEY_GENDER, userGender);
        editor.putInt(USERINFO_KEY_HEIGHT, height);
        editor.putLong(USERINFO_KEY_BIRTHDAY, birthday);
        editor.putInt(USERINFO_KEY_SLEEPGOAL, sleepGoal);
        editor.putString(USERINFO_KEY_PROTRAITPATH, portraitPath);
        editor.putString(USERINFO_KEY_BYTES, Base64.encodeToString(getDataBytes(), Base64.DEFAULT));
        editor.apply();
    }

    /**
     * 从文件读取模型
     *
     * @param context context
     * @return 用户模型
     */
    public static BHUserInfo readFromPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE);

        BHUserInfo userInfo = new BHUserInfo();
        userInfo.userName = shp.getString(USERINFO_KEY_USERNAME, DEFAULT_NAME);
        userInfo.userGender = shp.getInt(USERINFO_KEY_GENDER, 0);
        userInfo.height = shp.getInt(USERINFO_KEY_HEIGHT, 170);
        userInfo.birthday = shp.getLong(USERINFO_KEY_BIRTHDAY, DEFAULT_BIRTHDAY);
        userInfo.sleepGoal = shp.getInt(USERINFO_KEY_SLEEPGOAL, 7);
        userInfo.portraitPath = shp.getString(USERINFO_KEY_PROTRAITPATH, null);
        String bytesString = shp.getString(USERINFO_KEY_BYTES, null);
        if (!TextUtils.isEmpty(bytesString)) {
            byte[] bytes = Base64.decode(bytesString.getBytes(), Base64.DEFAULT);
            userInfo.parseWithBytes(bytes);
        }

        return userInfo;
    }

    /**
     * 清空本地用户信息
     *
     * @param context context
     */
    public void removeFromPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.remove(USERINFO_KEY_USERNAME);
        editor.remove(USERINFO_KEY_GENDER);
        editor.remove(USERINFO_KEY_HEIGHT);
        editor.remove(USERINFO_KEY_BIRTHDAY);
        editor.remove(USERINFO_KEY_SLEEPGOAL);
        editor.remove(USERINFO_KEY_PROTRAITPATH);
        editor.remove(USERINFO_KEY_BYTES);
        editor.apply();
    }

    /**
     * 24小时制; 12小时制
     *
     * @return true: 12小时制, false: 24小时制
     */
    public boolean is12HourSystem() {
        return ((unitSet & UNITSET_MASK_12HOURS) == UNITSET_MASK_12HOURS);
    }

    /**
     * ORing sets the bit and ANDing with its complement clears it, so the other flags and the
     * language nibble keep their values. The three setters that follow work the same way with
     * their own bit.
     */
    public void set12HourSystemEnabled(boolean is12Hour) {
        if (is12Hour) {
            unitSet |= UNITSET_MASK_12HOURS;
        } else {
            unitSet &= ~UNITSET_MASK_12HOURS;
        }
    }

    /**
     * 公制; 英制
     *
     * @return true: 英制, false: 公制
     */
    public boolean isImperial() {
        return ((unitSet & UNITSET_MASK_IMPERIAL) == UNITSET_MASK_IMPERIAL);
    }

    public void setImperialEnabled(boolean impreical) {
        if (impreical) {
            unitSet |= UNITSET_MASK_IMPERIAL;
        } else {
            unitSet &= ~UNITSET_MASK_IMPERIAL;
        }
    }

    /**
     * 摄氏温度; 华氏温度
     *
     * @return true: 华氏温度, false: 摄氏温度
     */
    public boolean isFahrenheit() {
        return ((unitSet & UNITSET_MASK_FAHRENHEIT) == UNITSET_MASK_FAHRENHEIT);
    }

    public void setFahrenheitEnabled(boolean fahrenheit) {
        if (fahrenheit) {
            unitSet |= UNITSET_MASK_FAHRENHEIT;
        } else {
            unitSet &= ~UNITSET_MASK_FAHRENHEIT;
        }
    }

    /**
     * 是否开启静息心率
     *
     * @return true:开启， false:关闭
     */
    public boolean isCalcStaticCalorie() {
        return ((unitSet & UNITSET_MASK_RESTINGHEART) == UNITSET_MASK_RESTINGHEART);
    }

    public void setStaticCalorieEnabled(boolean isEnable) {
        if (isEnable) {
            unitSet |= UNITSET_MASK_RESTINGHEART;
        } else {
            unitSet &= ~UNITSET_MASK_RESTINGHEART;
        }
    }

    /**
     * 切换语言
     * bit7~bit4存储语言设置
     *
     * @param language 语言
     */
    public void setDisplayLanguage(int language) {
        Logger.d("设置前语言为：" + BHLanguageHelper.languageForMask((byte) (unitSet & UNITSET_MASK_LANGUAGE)));
        unitSet &= 0x0F;
        unitSet |= language & 0xFF;
        Logger.d("设置后语言为：" + BHLanguageHelper.languageForMask((byte) (unitSet & UNITSET_MASK_LANGUAGE)));
    }

    /**
     * 是否启用来电提醒
     *
     * @return true:开启， false:关闭
     */
    public boolean isCallRemindEnabled() {
        // Only the value 1 counts as on. Any other nonzero byte read from the device reports
        // false.
        return (callRemindSet == 1);
    }

    public void setCallRemindEnabled(boolean callRemind) {
        callRemindSet = (byte) (callRemind ? 1 : 0);
    }

    /**
     * 是否启用通知提醒
     *
     * @return true:开启， false:关闭
     */
    public boolean isMessageRemindEnabled() {
        return (messageRemindSet == 1);
    }

    public void setMessageRemindEnabled(boolean messageRemind) {
        messageRemindSet = (byte) (messageRemind ? 1 : 0);
    }

    /**
     * 是否启用高心率提醒
     *
     * @return true:开启， false:关闭
     */
    public boolean isHighHeartRemindEnabled() {
        // Mode 2 turns on both alarms, so the high alarm is on for both 1 and 2.
        return (heartRemindSet == 1 || heartRemindSet == 2);
    }

    /**
     * 是否启用低心率提醒
     *
     * @return true:开启， false:关闭
     */
    public boolean isLowHeartRemindEnabled() {
        return (heartRemindSet == 2);
    }

    /**
     * There are three modes. Asking for low without high still gives mode 2, because low alone
     * cannot be represented, and isHighHeartRemindEnabled will then report true.
     */
    public void setHeartRemindEnabled(boolean highHeartRemind, boolean lowHeartRemind) {
        if (!highHeartRemind && !lowHeartRemind) {
            heartRemindSet = 0;
        } else if (highHeartRemind && !lowHeartRemind) {
            heartRemindSet = 1;
        } else {
            heartRemindSet = 2;
        }
    }

    /**
     * 是否启用久坐提醒
     *
     * @return true:开启， false:关闭
     */
    public boolean isSedentaryRemindEnabled() {
        return (sedentaryRemindSet == 1);
    }

    public void setSedentaryRemindEnabled(boolean sedentaryRemind) {
        sedentaryRemindSet = (byte) (sedentaryRemind ? 1 : 0);
    }

    /**
     * 是否启用静息心率测量
     *
     * @return true:开启， false:关闭
     */
    public boolean isRestingHeartMonitorEnabled() {
        return (restingHeartSet == 1);
    }

    public void setRestingHeartMonitorEnabled(boolean restingHeartMonitor) {
        restingHeartSet = (byte) (restingHeartMonitor ? 1 : 0);
    }

    /**
     * 是否启用拍亮屏
     *
     * @return true:开启， false:关闭
     */
    public boolean isRollToLightEnabled() {
        return (rollToLightSet == 1);
    }

    public void setRollToLightEnabled(boolean rollToLight) {
        rollToLightSet = (byte) (rollToLight ? 1 : 0);
    }

    /**
     * 是否是男性
     *
     * @return true:男， false:女
     */
    public boolean isMale() {
        return userGender == 0;
    }

    public int[] getHeightImperial() {
        // height is in centimetres. The array layout is whatever
        // ImperialUtils.centimeter_to_FootAndInch returns.
        return ImperialUtils.centimeter_to_FootAndInch(this.height);
    }

    public int getWeightImperial() {
        return ImperialUtils.kg_to_lb(this.weight);
    }

    public int[] getWalkStrideImperial() {
        return ImperialUtils.centimeter_to_FootAndInch(this.walkStride);
    }

    public int[] getRunStrideImperial() {
        return ImperialUtils.centimeter_to_FootAndInch(this.runStride);
    }

    /**
     * Passes the stored value, which is in 0.1 km units, straight to the conversion, not whole
     * kilometres.
     */
    public int getDistanceGoalImperial() {
        return ImperialUtils.kilometer_to_mile(this.distanceGoal);
    }

    /**
     * 以"km"为单位获取距离目标
     *
     * @return 距离目标
     */
    public int getDistanceGoalInKm() {
        // The cast truncates, so a stored 45 (4.5 km) returns 4.
        return (int) (this.distanceGoal * 0.1f);
    }

    /**
     * 以"km"为单位设置距离目标
     *
     * @param distanceGoal km
     */
    public void setDistanceGoal(int distanceGoal) {
        // Takes whole kilometres and stores tenths, so 4 km becomes 4 / 0.1 = 40.
        this.distanceGoal = (int) (distanceGoal / 0.1);
    }

    // 获取喝水提醒是否启用
    public boolean isDrinkRemindEnable() {
        // The drink settings exist only when blank has at least 6 bytes. Otherwise the getter
        // reports off and the matching setter does nothing. The same guard applies to each of the
        // drink accessors below.
        if (blank == null || blank.length <= 5) {
            return false;
        } else {
            return (blank[2] == 1);
        }
    }

    // 设置喝水提醒是否启用
    public void setDrinkRemindEnable(boolean remind) {
        if (blank != null && blank.length > 5) {
            blank[2] = (byte) (remind ? 1 : 0);
        }
    }

    // 获取喝水提醒开始时间
    public int drinkStartHour() {
        if (blank == null || blank.length <= 5) {
            return 0;
        } else {
            // The value is returned as a signed byte, so a stored byte above 127 comes back
            // negative.
            return blank[3];
        }
    }

    // 设置喝水提醒开始时间
    public void setDrinkStartHour(int startHour) {
        if (blank != null && blank.length > 5) {
            // Only the low 8 bits of the argument are kept by the cast.
            blank[3] = (byte) startHour;
        }
    }

    // 获取喝水提醒结束时间
    public int drinkEndHour() {
        if (blank == null || blank.length <= 5) {
            return 0;
        } else {
            return blank[4];
        }
    }

    // 设置喝水提醒结束时间
    public void setDrinkEndHour(int endHour) {
        if (blank != null && blank.length > 5) {
            blank[4] = (byte) endHour;
        }
    }

    // 获取喝水提醒间隔
    public int drinkInterval() {
        if (blank == null || blank.length <= 5) {
            return 0;
        } else {
            return blank[5];
        }
    }

    // 设置喝水提醒间隔
    public void setDrinkInterval(int interval) {
        if (blank != null && blank.length > 5) {
            blank[5] = (byte) interval;
        }
    }

    /**
     * Builds one "name,value" line per field, with the profile fields first. Byte fields print as
     * signed decimals and a null portraitPath prints as "null". Each blank byte gets its own line,
     * numbered from blank0.
     */
    public String getCsvValues() {
        StringBuilder builder = new StringBuilder();
        builder.append("userName").append(",").append(userName).append("\n");
        builder.append("userGender").append(",").append(userGender).append("\n");
        builder.append("height").append(",").append(height).append("\n");
        builder.append("portrait").append(",").append(portraitPath).append("\n");

        builder.append("unitSet").append(",").append(unitSet).append("\n");
        builder.append("weight").append(",").append(weight).append("\n");
        builder.append("walkStride").append(",").append(walkStride).append("\n");
        builder.append("runStride").append(",").append(runStride).append("\n");
        builder.append("stepsGoal").append(",").append(stepsGoal).append("\n");
        builder.append("caloriesGoal").append(",").append(caloriesGoal).append("\n");
        builder.append("distanceGoal").append(",").append(distanceGoal).append("\n");
        builder.append("incomingReminderEnable").append(",").append(callRemindSet).append("\n");
        builder.append("incomingReminderStart").append(",").append(callRemindStartHour).append("\n");
        builder.append("incomingReminderEnd").append(",").append(callRemindEndHour).append("\n");
        builder.append("incomingReminderRing").append(",").append(callRemindRing).append("\n");
        builder.append("notificationReminderEnable").append(",").append(messageRemindSet).append("\n");
        builder.append("notificationReminderStart").append(",").append(messageRemindStartHour).append("\n");
        builder.append("notificationReminderEnd").append(",").append(messageRemindEndHour).append("\n");
        builder.append("notificationReminderRing").append(",").append(messageRemindRing).append("\n");
        builder.append("restingHrEnable").append(",").append(restingHeartSet).append("\n");
        builder.append("restingHrStart").append(",").append(restingHeartStartHour).append("\n");
        builder.append("restingHrEnd").append(",").append(restingHeartEndHour).append("\n");
        builder.append("hrAlarmEnable").append(",").append(heartRemindSet).append("\n");
        builder.append("highHrAlarm").append(",").append(highHeartAlarm).append("\n");
        builder.append("lowHrAlarm").append(",").append(lowHeartAlarm).append("\n");
        builder.append("hrAlarmRing").append(",").append(heartRemindRing).append("\n");
        builder.append("sedentaryEnable").append(",").append(sedentaryRemindSet).append("\n");
        builder.append("sedentaryStart").append(",").append(sedentaryRemindStartHour).append("\n");
        builder.append("sedentaryEnd").append(",").append(sedentaryRemindEndHour).append("\n");
        builder.append("sedentaryRing").append(",").append(sedentaryRemindRing).append("\n");
        builder.append("rollEnable").append(",").append(rollToLightSet).append("\n");
        builder.append("rollStart").append(",").append(rollToLightStartHour).append("\n");
        builder.append("rollEnd").append(",").append(rollToLightEndHour).append("\n");
        builder.append("watchSelect").append(",").append(watchSelect).append("\n");
        builder.append("batteryLevel").append(",").append(batterLevel).append("\n");
        builder.append("userAge").append(",").append(userAge).append("\n");
        if (blank != null) {
            for (int i = 0; i < blank.length; i++) {
                builder.append("blank").append(i).append(",").append(blank[i]).append("\n");
            }
        }
        return builder.toString();
    }
}
