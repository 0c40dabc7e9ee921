/*
 * Maps the phone's default locale language to a band language code held in the high nibble of a
 * byte, and compares it with the language byte a band reports. getAppLanMask picks the code from
 * the locale language. The isLanDifferent overloads mask the band byte to its high four bits
 * before comparing. languageForMask turns a code back into a name for logging. Any language not
 * matched falls back to 0, which languageForMask names as English.
 */
package com.zaltator.protocol.managers;

import com.zaltator.protocol.Logger;

import java.util.Locale;

public class BHLanguageHelper {

    /**
     * Built from bare language codes because only getLanguage() is compared; Locale has no
     * constants for these languages.
     */
    private static final Locale LOCALE_SPANISH    = new Locale("es");
    private static final Locale LOCALE_PORTUGUESE = new Locale("pt");
    private static final Locale LOCALE_RUSSIAN    = new Locale("ru");
    private static final Locale LOCALE_THAI       = new Locale("th");
    private static final Locale LOCALE_SWEDISH    = new Locale("sv");
    private static final Locale LOCALE_TURKEY     = new Locale("tr");
    private static final Locale LOCALE_ARAB       = new Locale("ar");
    private static final Locale LOCALE_VIETNAMESE = new Locale("vi");

    private static String getCurLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取app的语言mask
     */
    public static int getAppLanMask() {
        // Stays 0, the English code, for any language with no branch below.
        int lanMask = 0b00000000;
        String curLanguage = getCurLanguage();
        // Only the language part is compared ("zh"), so every Chinese region and script maps to
        // 0x10.
        if (curLanguage.equals(Locale.CHINESE.getLanguage())) {//中文
            lanMask = 0b00010000;
        } else if (curLanguage.equals(LOCALE_SPANISH.getLanguage())) {//西班牙（阿根廷乌拉圭）
            lanMask = 0b10000000;
        } else if (curLanguage.equals(Locale.ITALIAN.getLanguage())) {//意大利
            lanMask = 0b01000000;
        } else if (curLanguage.equals(Locale.FRENCH.getLanguage())) {//法语
            lanMask = 0b01110000;
        } else if (curLanguage.equals(Locale.GERMAN.getLanguage())) {//德语
            lanMask = 0b00110000;
        } else if (curLanguage.equals(Locale.JAPAN.getLanguage())) {//日语
            lanMask = 0b00100000;
        } else if (curLanguage.equals(Locale.KOREAN.getLanguage())) {//韩语
            lanMask = 0b01010000;
        } else if (curLanguage.equals(LOCALE_PORTUGUESE.getLanguage())) {//葡萄牙（巴西）
            lanMask = 0b10010000;
        } else if (curLanguage.equals(LOCALE_SWEDISH.getLanguage())) {//瑞典
            lanMask = 0b11100000;
        } else if (curLanguage.equals(LOCALE_RUSSIAN.getLanguage())) {//俄语
            lanMask = 0b10100000;
        } else if (curLanguage.equals(LOCALE_TURKEY.getLanguage())) {//土耳其
            lanMask = 0b11010000;
        } else if (curLanguage.equals(LOCALE_THAI.getLanguage())) {//泰文
            lanMask = 0b10110000;
        }
        else if (curLanguage.equals(LOCALE_VIETNAMESE.getLanguage())) {//vietnamese
            lanMask = 0b01100000;
        }
        else if (curLanguage.equals(LOCALE_ARAB.getLanguage())) {//阿拉伯语
            lanMask = 0b11000000;
        }
        return lanMask;
    }

    /**
     * 判断app和手环语言是否不同
     */
    public static boolean isLanDifferent(byte bandLanguage) {
        // The band's low nibble is ignored: band 0x35 masks to 0x30, so with a German phone (0x30)
        // the result is false. Both sides are cast to byte, so codes from 0x80 up compare with the
        // same sign.
        return (byte) (bandLanguage & 0xF0) != (byte) (getAppLanMask() & 0xFF);
    }

    /**
     * 判断app和手环语言是否不同
     */
    public static boolean isLanDifferent(int appLanMask, byte bandLanguage) {
        // Uses the same masking rule as the one-argument overload, but takes an already computed
        // app mask and logs both language names before comparing.
        byte sbandLanMask = (byte) (bandLanguage & 0xF0);
        byte sPhoneLanMask = (byte) (appLanMask & 0xFF);
        Logger.d("手环语言: %s, 手机语言: %s", languageForMask(sbandLanMask), languageForMask(sPhoneLanMask));
        return sbandLanMask != sPhoneLanMask;
    }

    /**
     * 获取手环语言mask
     */
    public static int getBandLanMask(byte bandLan) {
        // Returns the high nibble as a non-negative int from 0 to 240: (byte)0xA3 gives 0xA0,
        // which is 160, the Russian code.
        return (bandLan & 0xF0) & 0xFF;
    }

    /**
     * 根据语言mask获取语言名
     */
    public static String languageForMask(byte mask) {
        // Kept for any value with no case, such as 0xF0 or a byte whose low bits are set.
        String lanName = "未知语言";
        // Widening with & 0xFF lets negative bytes such as (byte)0x80 match the positive case
        // labels like 128.
        switch ((mask & 0xFF)) {
            case 0b00010000:
                lanName = "中文";
                break;
            case 0b00100000:
                lanName = "日语";
                break;
            case 0b00110000:
                lanName = "德语";
                break;
            case 0b00000000:
                lanName = "英语";
                break;
            case 0b01000000:
                lanName = "意大利语";
                break;
            case 0b01010000:
                lanName = "韩语";
                break;
            case 0b01100000:
                lanName = "越南语";
                break;
            case 0b01110000:
                lanName = "法语";
                break;
            case 0b10000000:
                lanName = "西班牙语";
                break;
            case 0b10010000:
                lanName = "葡萄牙语";
                break;
            case 0b10100000:
                lanName = "俄语";
                break;
            case 0b10110000:
                lanName = "泰语";
                break;
            case 0b11000000:
                lanName = "阿拉伯语";
                break;
            case 0b11010000:
                lanName = "土耳其语";
                break;
            case 0b11100000:
                lanName = "瑞典语";
                break;
        }
        return lanName;
    }
}
