/*
 * Maps app package names to one-bit type flags so that a bit mask can switch notification
 * forwarding on or off per app. Each constant pairs a distinct power of two, from 1 for Other up
 * to 1 << 12, with a package name. Together the thirteen bits make 0x1fff, which is the
 * all-enabled default mask. getAncsType(String) turns a package into its flag, and callers test
 * that flag against the stored mask.
 */
package app.ralnovan.ancs;

import android.support.annotation.NonNull;

public enum AncsAppPlatform {
    Other(1, ""),
    WeChat(1 << 1, "com.tencent.mm"),
    QQ(1 << 2, "com.tencent.mobileqq"),
    Sina(1 << 3, "com.sina.weibo"),
    AliPay(1 << 4, "com.eg.android.AlipayGphone"),
    DingDing(1 << 5, "com.alibaba.android.rimet"),
    FaceBook(1 << 6, "com.facebook.katana"),
    Twitter(1 << 7, "com.twitter.android"),
    WhatsApp(1 << 8, "com.whatsapp"),
    Line(1 << 9, "jp.naver.line.android"),
    LinkedIn(1 << 10, "com.linkedin.android"),
    Skype(1 << 11, "com.skype.raider"),
    /**
     * This is the highest flag, 4096. A constant added at 1 << 13 would fall outside the 0x1fff
     * default mask and would start disabled.
     */
    Instagram(1 << 12, "com.instagram.android");   // 1 << 12

    @AncsAppType private final int ancsType;
    private final String packageName;

    AncsAppPlatform(int ancsType, String packageName) {
        this.ancsType = ancsType;
        this.packageName = packageName;
    }

    /**
     * 获取类型值
     * @return
     */
    public int getAncsType() {
        return ancsType;
    }

    /**
     * 获取包名
     *
     * @return
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Compares the name against each known package in turn and returns the first match's flag. For
     * example, the fourth constant's package returns 1 << 3 = 8. Any unmatched name, including an
     * empty one, gets Other's flag 1, so unknown apps are governed by bit 0. Other's empty package
     * is never compared. A null name throws NullPointerException at the first equals call.
     */
    public static @AncsAppType int getAncsType(@NonNull String packageName) {
        if (packageName.equals(WeChat.packageName)) {
            return WeChat.ancsType;
        } else if (packageName.equals(QQ.packageName)) {
            return QQ.ancsType;
        } else if (packageName.equals(Sina.packageName)) {
            return Sina.ancsType;
        } else if (packageName.equals(AliPay.packageName)) {
            return AliPay.ancsType;
        } else if (packageName.equals(DingDing.packageName)) {
            return DingDing.ancsType;
        } else if (packageName.equals(FaceBook.packageName)) {
            return FaceBook.ancsType;
        } else if (packageName.equals(Twitter.packageName)) {
            return Twitter.ancsType;
        } else if (packageName.equals(WhatsApp.packageName)) {
            return WhatsApp.ancsType;
        } else if (packageName.equals(Line.packageName)) {
            return Line.ancsType;
        } else if (packageName.equals(LinkedIn.packageName)) {
            return LinkedIn.ancsType;
        } else if (packageName.equals(Skype.packageName)) {
            return Skype.ancsType;
        } else if (packageName.equals(Instagram.packageName)) {
            return Instagram.ancsType;
        } else {
            return Other.ancsType;
        }
    }
}
