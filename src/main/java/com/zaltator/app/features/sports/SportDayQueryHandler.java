/*
 * Loads one day's stored sport records for a background query: the handler's only job is to create
 * a DayQueryTask, which receives the query parameter. The task expects a Date, turns it into the
 * database date string, and asks BHSQLiteOpenHelper for the blobs stored under the "SportWalk" and
 * "SportTotal" keys. It returns a two-slot list whose positions match the key order. Slot 0 holds
 * a parsed BHStepsInfo and slot 1 holds a BHTotalSportInfo, with null in a slot when that record
 * is absent.
 */
package com.zaltator.app.features.sports;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zaltator.app.features.query.QueryCallback;
import com.zaltator.app.features.query.QueryHandlerBase;
import com.zaltator.app.features.query.QueryParam;
import com.zaltator.app.features.query.QueryTaskBase;
import com.zaltator.app.features.query.QueryTaskCallback;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.models.BHStepsInfo;
import com.zaltator.protocol.models.BHTotalSportInfo;

import java.util.ArrayList;
import java.util.Date;

public class SportDayQueryHandler extends QueryHandlerBase<Date> {


    public SportDayQueryHandler(Context context, QueryCallback queryCallback) {
        super(context, queryCallback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new DayQueryTask(mContext, mTaskCallback);
    }

    private static class DayQueryTask extends QueryTaskBase{

        DayQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(@NonNull QueryParam param) {
            // A parameter of any other type yields null rather than a cast failure.
            if(!(param.getParam() instanceof Date))
                return null;
            Date date = (Date) param.getParam();
            String dateStr = BHSQLiteOpenHelper.formatDateStr(date.getTime());
            String[] keys = new String[]{"SportWalk", "SportTotal"};

            BHSQLiteOpenHelper helper = BHSQLiteOpenHelper.getInstance(getContext());
            //split bytes by keys
            ArrayList<byte[]> sportsBytes = helper.querySportInfoWithKeys(keys, dateStr);

            // Results are read by position, so a missing list or a count that differs from the two
            // keys makes the whole query return null.
            if(sportsBytes == null || sportsBytes.size() != keys.length)
                return null;

            ArrayList<Object> sportInfoBases = new ArrayList<>();

            // A null blob still adds a null entry, so callers can always rely on index 0 being
            // steps and index 1 being totals.
            if(sportsBytes.get(0) != null){
                BHStepsInfo stepsInfo = new BHStepsInfo();
                stepsInfo.parseWithBytes(sportsBytes.get(0));
                sportInfoBases.add(stepsInfo);
            }else{
                sportInfoBases.add(null);
            }

            if(sportsBytes.get(1) != null){
                BHTotalSportInfo totalSportInfo = new BHTotalSportInfo();
                totalSportInfo.parseWithBytes(sportsBytes.get(1));
                sportInfoBases.add(totalSportInfo);
            }else{
                sportInfoBases.add(null);
            }

            return sportInfoBases;
        }
    }
}
