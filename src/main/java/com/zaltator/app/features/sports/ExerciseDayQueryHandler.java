/*
 * Loads one day's detailed exercise record from the database for the query framework. The handler
 * creates a DayQueryTask whose doQuery takes a Date parameter and returns a parsed BHExerciseInfo,
 * or null when the parameter is wrong, the query fails or the day has no record.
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
import com.zaltator.protocol.models.BHExerciseInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 单日运动的查询处理器
 */
public class ExerciseDayQueryHandler extends QueryHandlerBase<Date> {

    public ExerciseDayQueryHandler(Context dbContext, QueryCallback callback) {
        super(dbContext, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        // Each task gets the handler's context and task callback.
        return new DayQueryTask(mContext,mTaskCallback);
    }

    private static class DayQueryTask extends QueryTaskBase{

        DayQueryTask(Context dbContext, QueryTaskCallback callback) {
            super(dbContext, callback);
        }

        @Override
        protected Object doQuery(@NonNull QueryParam param) {
            // A non-Date parameter yields null, the same result as a day with no data.
            if(!(param.getParam() instanceof Date)){
                return  null;
            }
            Date dayDate = (Date)param.getParam();
            String dateStr = BHSQLiteOpenHelper.formatDateStr(dayDate.getTime());
            String[] queryKeys = {"SportExercise"};

            ArrayList results= BHSQLiteOpenHelper.getInstance(getContext()).querySportInfoWithKeys(queryKeys,dateStr);
            // One key is queried, so exactly one result is expected; a null list or any other size
            // is treated as an error.
            if(results==null || results.size()!=queryKeys.length){
                //出现错误，返回null
                return  null;
            }

            if((byte[])results.get(0)==null){
                //在对应天的运动数据中找不到数据，说明这一天没有详细运动，直接返回
                return  null;
            }

            BHExerciseInfo detailExerciseInfo = new BHExerciseInfo();
            detailExerciseInfo.parseWithData((byte[])results.get(0));
            return detailExerciseInfo;
        }
    }
}
