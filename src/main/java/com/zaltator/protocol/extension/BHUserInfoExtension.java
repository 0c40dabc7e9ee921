/*
 * Wraps a BHUserInfo and adds persistence and typed accessors. Profile fields are stored under
 * separate SharedPreferences keys, and the model's full byte form is stored Base64-encoded under
 * BYTES; whether that blob exists decides mNeedsSyncing. unitSet is treated as a packed flag set:
 * low bits hold the 12-hour, imperial, Fahrenheit and resting-heart flags, and the high four bits
 * hold a language mask. Reminder settings are single values read as 1 for on, and the imperial
 * getters convert stored metric values through ImperialUtils.
 */
package com.zaltator.protocol.extension;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltator.protocol.managers.BHLanguageHelper;
import com.zaltator.protocol.models.BHUserInfo;
import com.zaltator.protocol.util.ImperialUtils;

public class BHUserInfoExtension implements Cloneable{

    private BHUserInfo mUserInfo;
    /**
     * Starts true and is changed only by resumeFromPreference, according to whether a byte blob is
     * stored.
     */
    private boolean mNeedsSyncing = true;

    private static final String SHP_NAME_USERINFO = "UserInfo";

    private static final String USERINFO_KEY_BYTES = "BYTES";
    private static final String USERINFO_KEY_USERNAME = "USERNAME";
    private static final String USERINFO_KEY_GENDER = "GENDER";
    private static final String USERINFO_KEY_HEIGHT = "HEIGHT";
    private static final String USERINFO_KEY_BIRTHDAY = "BIRTHDAY";
    private static final String USERINFO_KEY_SLEEPGOAL = "SLEEPGOAL";
    private static final String USERINFO_KEY_PROTRAITPATH = "PROTRAITPATH";

    private static final String DEFAULT_NAME = "abc123";
    private static final long DEFAULT_BIRTHDAY = 1483117500L;

    private static final byte UNITSET_MASK_12HOURS = 1;                                         // 12小时进制
    private static final byte UNITSET_MASK_IMPERIAL = 1 << 1;                                   // 英制
    private static final byte UNITSET_MASK_FAHRENHEIT = 1 << 2;                                 // 华氏度

    private static final byte UNITSET_MASK_RESTINGHEART = 1 << 3;                               // 静息心率计算开关

    /**
     * The upper four bits of unitSet hold the language; setDisplayLanguage keeps the lower four
     * bits and replaces these.
     */
    public static final byte UNITSET_MASK_LANGUAGE = (byte) 0xF0;                                              // 语言掩码          4个bit
    private static final byte UNITSET_MASK_LANGUAGE_ZH = 1 << 4;                                               // 中文掩码

    private static byte RING_DEFAULT = 0x21;                                                      // 默认铃声

    public BHUserInfoExtension(BHUserInfo userInfo)
    {
        mUserInfo = userInfo;
    }

    public BHUserInfo getUserInfo()
    {
        return mUserInfo;
    }

    /**
     * Deep-copies the wrapped model through its own clone, so edits to the copy leave this one
     * alone. If cloning throws, the message is printed and null is returned.
     */
    @Override
    public BHUserInfoExtension clone()
    {
        BHUserInfoExtension userInfo = null;

        try
        {
            userInfo = (BHUserInfoExtension) super.clone();

            userInfo.mUserInfo = mUserInfo.clone();
        }
        catch (CloneNotSupportedException e)
        {
            System.out.println(e.toString());
        }

        return userInfo;
    }

    public boolean isNeedsSyncing()
    {
        return mNeedsSyncing;
    }

    /**
     * Reads each named field with a default, such as height 170 and sleep goal 7 when absent. If a
     * BYTES blob exists, it is decoded and applied by parseWithBytes on top, so any value it sets
     * replaces the one just read.
     */
    public void resumeFromPreference(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE);

        mUserInfo.userName = sharedPreferences.getString(USERINFO_KEY_USERNAME, DEFAULT_NAME);
        mUserInfo.userGender = sharedPreferences.getInt(USERINFO_KEY_GENDER, 0);
        mUserInfo.height = sharedPreferences.getInt(USERINFO_KEY_HEIGHT, 170);
        mUserInfo.birthday = sharedPreferences.getLong(USERINFO_KEY_BIRTHDAY, DEFAULT_BIRTHDAY);
        mUserInfo.sleepGoal = sharedPreferences.getInt(USERINFO_KEY_SLEEPGOAL, 7);
        mUserInfo.portraitPath = sharedPreferences.getString(USERINFO_KEY_PROTRAITPATH, null);

        String base64Str = sharedPreferences.getString(USERINFO_KEY_BYTES, null);

        if (!TextUtils.isEmpty(base64Str))
        {
            byte[] data = Base64.decode(base64Str.getBytes(), Base64.DEFAULT);

            mUserInfo.parseWithBytes(data);

            // A stored blob clears the need-sync flag; clearCache removes the blob so the next
            // resume sets it again.
            mNeedsSyncing = false;
        }
        else
        {
            mNeedsSyncing = true;
        }
    }

    /**
     * Writes the named fields and the Base64 of getDataBytes in one editor. apply commits
     * asynchronously, so the values reach disk after the call returns.
     */
    public void saveToPreference(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USERINFO_KEY_USERNAME, mUserInfo.userName);
        editor.putInt(USERINFO_KEY_GENDER, mUserInfo.userGender);
        editor.putInt(USERINFO_KEY_HEIGHT, mUserInfo.height);
        editor.putLong(USERINFO_KEY_BIRTHDAY, mUserInfo.birthday);
        editor.putInt(USERINFO_KEY_SLEEPGOAL, mUserInfo.sleepGoal);
        editor.putString(USERINFO_KEY_PROTRAITPATH, mUserInfo.portraitPath);

        byte[] data = mUserInfo.getDataBytes();

        String base64Str = Base64.encodeToString(data, Base64.DEFAULT);

        editor.putString(USERINFO_KEY_BYTES, base64Str);
        editor.apply();
    }

    public void clearCache(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Putting null removes the key, so the next resumeFromPreference reads null; the named
        // fields stay stored.
        editor.putString(USERINFO_KEY_BYTES, null);         // 这个标记非常重要，当为空时则表明需要进行设备同步
        editor.apply();
    }


    /**
     * Applies the bytes first and the named fields second, so the model's named values win over
     * anything parseWithBytes sets; a null model is a no-op.
     */
    public void updateWithModel(BHUserInfo model)
    {
        if (model != null)
        {
            mUserInfo.parseWithBytes(model.getDataBytes());
            mUserInfo.userName = model.userName;
            mUserInfo.userGender = model.userGender;
            mUserInfo.birthday = model.birthday;
            mUserInfo.portraitPath = model.portraitPath;
            mUserInfo.height = model.height;
            mUserInfo.sleepGoal = model.sleepGoal;
        }
    }

    public boolean is12HourSystem()
    {
        // Each flag getter masks one bit of unitSet. With unitSet 0x05, the 12-hour and Fahrenheit
        // checks are true and imperial is false.
        return (mUserInfo.unitSet & UNITSET_MASK_12HOURS) == UNITSET_MASK_12HOURS;
    }

    public void set12HourSystemEnabled(boolean enabled)
    {
        // Setters OR the bit in or AND with its complement, leaving every other bit unchanged, the
        // language nibble included.
        if (enabled)
            mUserInfo.unitSet |= UNITSET_MASK_12HOURS;
        else
            mUserInfo.unitSet &= ~UNITSET_MASK_12HOURS;
    }

    public boolean isImperial()
    {
        return (mUserInfo.unitSet & UNITSET_MASK_IMPERIAL) == UNITSET_MASK_IMPERIAL;
    }

    public void setImperialEnabled(boolean enable)
    {
        if (enable)
            mUserInfo.unitSet |= UNITSET_MASK_IMPERIAL;
        else
            mUserInfo.unitSet &= ~UNITSET_MASK_IMPERIAL;
    }

    public boolean isFahrenheit()
    {
        return (mUserInfo.unitSet & UNITSET_MASK_FAHRENHEIT) == UNITSET_MASK_FAHRENHEIT;
    }

    public void setFahrenheitEnabled(boolean enable)
    {
        if (enable)
            mUserInfo.unitSet |= UNITSET_MASK_FAHRENHEIT;
        else
            mUserInfo.unitSet &= ~UNITSET_MASK_FAHRENHEIT;
    }

    public boolean isCalcStaticCalorie()
    {
        return (mUserInfo.unitSet & UNITSET_MASK_RESTINGHEART) == UNITSET_MASK_RESTINGHEART;
    }

    public void setStaticCalorieEnabled(boolean enabled)
    {
        if (enabled)
            mUserInfo.unitSet |= UNITSET_MASK_RESTINGHEART;
        else
            mUserInfo.unitSet &= ~UNITSET_MASK_RESTINGHEART;
    }

    /**
     * Compares the app's language mask with the stored high nibble and rewrites only when they
     * differ, returning whether unitSet changed. Example: unitSet 0x13 and an app mask of 0x20
     * differ, so the low nibble 0x03 is kept and 0x20 is added, giving 0x23.
     */
    public boolean setDisplayLanguage()
    {

        int currentMask = BHLanguageHelper.getAppLanMask();
        boolean changed = currentMask != (mUserInfo.unitSet & UNITSET_MASK_LANGUAGE);
        if (changed)
        {
            mUserInfo.unitSet &= 0x0F;
            mUserInfo.unitSet |= currentMask;
        }
        return changed;
    }

    public boolean isCallRemindEnabled()
    {
        // Reminder getters compare with 1 exactly, and their setters store only 0 or 1.
        return mUserInfo.callRemindSet == 1;
    }

    public void setCallRemindEnabled(boolean enabled)
    {
        mUserInfo.callRemindSet = enabled ? (byte)0x01 : (byte)0x00;
    }

    public boolean isMessageRemindEnabled()
    {
        return mUserInfo.messageRemindSet == 1;
    }

    public void setMessageRemindEnabled(boolean enabled)
    {
        mUserInfo.messageRemindSet = enabled ? (byte)0x01 : (byte)0x00;
    }

    public boolean isHighHeartRemindEnabled()
    {
        // heartRemindSet is a three-level code: 0 off, 1 high only, 2 high and low. Any other
        // value reads as both off.
        return mUserInfo.heartRemindSet == 1 || mUserInfo.heartRemindSet == 2;
    }

    public boolean isLowHeartRemindEnabled()
    {
        return mUserInfo.heartRemindSet == 2;
    }

    public void setHeartRemindEnabled(boolean highEnabled, boolean lowEnabled)
    {
        // Every combination with low enabled stores 2, so low alone reads back with high enabled
        // as well.
        if (highEnabled == false && lowEnabled == false)
            mUserInfo.heartRemindSet = 0x00;
        else if (highEnabled == true && lowEnabled == false)
            mUserInfo.heartRemindSet = 0x01;
        else
            mUserInfo.heartRemindSet = 0x02;
    }

    public boolean isSedentaryRemindEnabled()
    {
        return mUserInfo.sedentaryRemindSet == 1;
    }

    public void setSedentaryRemindEnabled(boolean enabled)
    {
        mUserInfo.sedentaryRemindSet = enabled ? (byte)0x01 : (byte)0x00;
    }

    public boolean isRestingHeartMonitorEnabled()
    {
        return mUserInfo.restingHeartSet == 1;
    }

    public void setRestingHeartMonitorEnabled(boolean enabled)
    {
        mUserInfo.restingHeartSet = enabled ? (byte)0x01 : (byte)0x00;
    }

    public boolean isRollToLightEnabled()
    {
        return mUserInfo.rollToLightSet == 1;
    }

    public void setRollToLightEnabled(boolean enabled)
    {
        mUserInfo.rollToLightSet = enabled ? (byte)0x01 : (byte)0x00;
    }

    /**
     * Gender 0 counts as male, the same value resumeFromPreference uses as its default.
     */
    public boolean isMale()
    {
        return mUserInfo.userGender == 0;
    }

    /**
     * Imperial getters convert the stored metric values on each call and cache nothing; height and
     * both strides use the same centimeter-to-feet-and-inches conversion.
     */
    public int[] getHeightImperial()
    {
        return ImperialUtils.centimeter_to_FootAndInch(mUserInfo.height);
    }


    public int getWeightImperial()
    {
        return ImperialUtils.kg_to_lb(mUserInfo.weight);
    }

    public int [] getWalkStrideImperial()
    {
        return ImperialUtils.centimeter_to_FootAndInch(mUserInfo.walkStride);
    }

    public int [] getRunStrideImperial()
    {
        return ImperialUtils.centimeter_to_FootAndInch(mUserInfo.runStride);
    }

}
