/*
 * Supplies display text for measurement units by reading string resources from the given Context.
 * Combined units such as speeds are built by joining simpler units with a slash. The nested Time,
 * Distance and Speed classes call into each other, so changing one base resource changes every
 * combined unit that uses it.
 */
package com.zaltator.app.res;

import android.content.Context;
import android.text.TextUtils;

import com.zaltator.wristbandhrpro.R;

public class Units
{

    public static CharSequence bpm(Context context) { return context.getText(R.string.unit_bpm); }

    public static CharSequence kCal(Context context) {
        return context.getText(R.string.unit_calorie);
    }
    public static CharSequence steps(Context context) {
        return context.getText(R.string.unit_steps);
    }

    /**
     * This is the only unit not read from resources, so it is the same text in every locale.
     */
    public static CharSequence temperature()
    { return "°C"; }

    /**
     * Joining with + turns both parts into a plain String, so any styling in the resources is
     * lost; h_m_s keeps styling by using TextUtils.concat.
     */
    public static CharSequence steps_p_m(Context context) {
        return Units.steps(context) + "/" + Units.Time.m(context);
    }



    /*
     *   时间单位
     */
    public static class Time
    {
        /**
         * getString returns plain text, while getText, used by minutes and hours, keeps any styled
         * spans in the resource.
         */
        public static CharSequence s(Context context) { return context.getString(R.string.unit_time_s); }
        public static CharSequence seconds(Context context) { return context.getString(R.string.unit_time_seconds); }
        public static CharSequence m(Context context) { return context.getString(R.string.unit_time_m); }
        public static CharSequence minutes(Context context) { return context.getText(R.string.unit_time_minutes); }
        public static CharSequence h(Context context) { return context.getString(R.string.unit_time_h); }
        public static CharSequence hours(Context context) { return context.getText(R.string.unit_time_hours); }

        public static CharSequence h_m_s(Context context) {
            return TextUtils.concat(h(context), "/", m(context), "/", s(context));
        }
    }

    /*
     *   距离单位
     */
    public static class Distance
    {
        public static CharSequence m(Context context) { return context.getText(R.string.unit_length_m); }
        public static CharSequence km(Context context){ return context.getText(R.string.unit_length_km); }
    }


    /*
     *   速度单位
     */
    public static class Speed
    {
        public static CharSequence m_p_s(Context context){
            return Distance.m(context) + "/" + Time.s(context);
        }
        public static CharSequence km_p_h(Context context){
            return Distance.km(context) + "/" + Time.h(context);
        }
        public static CharSequence min_p_km(Context context){
            return Time.m(context) + "/" + Distance.km(context);
        }
    }

}
