/*
 * Builds the text showing a notification time window from a start hour and an end hour. In 24-hour
 * mode the formatter's text is returned unstyled. Otherwise both hours are written in 12-hour form
 * and joined with a tilde, and generateDurationSpannableString gives the clock digits and the
 * suffixes two different text appearances.
 */
package com.zaltator.app.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;

public class SpannableStringUtils {
    public static CharSequence generateNotifyDurationText(Context context, int startHour, int endHour) {

        boolean is24HourSystem = BHTimeSystem.getInstance().is24HourSystem();
        if (is24HourSystem) {
            return BHTimeSystem.getInstance().formatStartEndHour(startHour, endHour);
        }
        // Minutes are always passed as 0, so only whole hours are shown.
        String startHourText = BHTimeSystem.getInstance().transformTimeOfDay("h:mmaa", startHour, 0);
        String endHourText = BHTimeSystem.getInstance().transformTimeOfDay("h:mmaa", endHour, 0);
        String originalText = StringUtils.format("%s~%s", startHourText, endHourText);

        return generateDurationSpannableString(context, originalText);
    }

    /**
     * The text needs a tilde and two colons, each colon followed by at least two characters, or
     * the span bounds are invalid and setSpan throws. For 9:00AM~6:00PM the tilde is at 6 and the
     * colons are at 1 and 8, so style0 covers 9:00 and ~6:00 and style1 covers AM and PM.
     */
    public static CharSequence generateDurationSpannableString(Context context, String originalText) {

        int midIndex = originalText.indexOf("~");
        int firstIndex = originalText.indexOf(":");
        int lastIndex = originalText.lastIndexOf(":");
        int length = originalText.length();

        SpannableString spannableString = new SpannableString(originalText);
        // A fresh span object is made for each range, because setting the same object twice would
        // move it instead of adding a second span.
        spannableString.setSpan(getNotifyDurationTimeStyle0(context), 0, firstIndex + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(getNotifyDurationTimeStyle1(context), firstIndex + 3, midIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(getNotifyDurationTimeStyle0(context), midIndex, lastIndex + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(getNotifyDurationTimeStyle1(context), lastIndex + 3, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static TextAppearanceSpan getNotifyDurationTimeStyle0(Context context) {
        return new TextAppearanceSpan(context, R.style.settingsfragment_notifyduration_timeStyle0);
    }

    public static TextAppearanceSpan getNotifyDurationTimeStyle1(Context context) {
        return new TextAppearanceSpan(context, R.style.settingsfragment_notifyduration_timeStyle1);
    }
}
