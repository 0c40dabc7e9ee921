/*
 * Loads one day's stored sleep record on a background task for the sleep screen. The handler takes
 * a Date and creates a fresh DayQueryTask for each query. That task reads the day's bytes through
 * the database helper, parses them into a BHSleepInfo and returns them inside a SleepDayModel.
 */
package com.zaltator.app.features.sleep;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zaltator.app.features.query.QueryCallback;
import com.zaltator.app.features.query.QueryHandlerBase;
import com.zaltator.app.features.query.QueryParam;
import com.zaltator.app.features.query.QueryTaskBase;
import com.zaltator.app.features.query.QueryTaskCallback;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.models.BHHeartInfo;
import com.zaltator.protocol.models.BHSleepInfo;

import java.util.ArrayList;
import java.util.Date;

public class SleepDayQueryHandler extends QueryHandlerBase<Date> {

    public SleepDayQueryHandler(Context context, QueryCallback callback) {
        super(context,callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        // A new task is needed for every query because an AsyncTask can be executed only once.
        return new DayQueryTask(mContext, mTaskCallback);
    }

    private static class DayQueryTask extends QueryTaskBase {

        DayQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(@NonNull QueryParam queryParam) {

            // A non-Date parameter yields null, which the base task turns into a null QueryResult.
            if (!(queryParam.getParam() instanceof Date)) {
                return null;
            }

            Date date = (Date) queryParam.getParam();
            SleepDayModel chartData = new SleepDayModel();
            // The model is returned even when nothing is stored, with sleepInfo null, so the
            // screen can show an empty day.
            chartData.sleepInfo = querySleepInfo(date);
            return chartData;
        }

        BHSleepInfo querySleepInfo(@NonNull Date date) {
            String dateStr = BHSQLiteOpenHelper.formatDateStr(date.getTime());
            // The day is looked up by its formatted date string under the SportSleep key; null
            // means no record.
            byte[] data = BHSQLiteOpenHelper.getInstance(getContext()).readSportInfo(dateStr, "SportSleep");
            if (data == null) {
                return null;
            }

            BHSleepInfo sleepInfo = new BHSleepInfo();
            sleepInfo.parseWithBytes(data);
            return sleepInfo;
        }

        int[] querySleepHeartRates(@NonNull Date date) {

            long ts = date.getTime();
            String dateStr = BHSQLiteOpenHelper.formatDateStr(ts);
            // Subtracting 86,400,000 ms, one full day, gives the previous date's key, so for a
            // date D the array holds D-1 and then D.
            long prevFullDay = ts - 24 * 60 * 60 * 1000;
            String prevDateStr = BHSQLiteOpenHelper.formatDateStr(prevFullDay);

            String[] dateStrArray = {prevDateStr, dateStr};

            ArrayList dataArray = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo(dateStrArray, "SportHeart");
            // Both days need stored heart data; if either is missing, no values are returned.
            if (dataArray == null || dataArray.get(0) == null || dataArray.get(1) == null) {
                return null;
            }

            BHHeartInfo prevDayHeartInfo = new BHHeartInfo();
            prevDayHeartInfo.parseWithBytes((byte[]) dataArray.get(0));
            int[] prevStaticHeart = prevDayHeartInfo.getStaticHearts(20, 24);

            BHHeartInfo dayHeartInfo = new BHHeartInfo();
            dayHeartInfo.parseWithBytes((byte[]) dataArray.get(1));
            int[] dayStaticHeart = dayHeartInfo.getStaticHearts(0, 12);

            // The previous day's values come first, followed by the day's own.
            return merge(prevStaticHeart, dayStaticHeart);
        }

        private int[] merge(@NonNull int[] arrayA, @NonNull int[] arrayB) {
            // Concatenates A then B; with lengths 3 and 2 the result has 5 elements, and B starts
            // at index 3.
            int[] array = new int[arrayA.length + arrayB.length];
            System.arraycopy(arrayA,0,array,0,arrayA.length);
            System.arraycopy(arrayB,0,array, arrayA.length, arrayB.length);
            return array;
        }
    }
}
