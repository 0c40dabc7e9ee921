/*
 * Looks up the stored heart-rate record for a chosen date and, while started, keeps this handler
 * registered as an observer of today's heart-rate info on the data manager. The handler gives the
 * base class a DayQueryTask through onCreateTask. That task's doQuery turns the Date parameter
 * into the helper's date string, reads the "SportHeart" bytes stored for that day and parses them
 * into a BHHeartInfo, returning null when there is nothing to parse. onStart and onStop pair the
 * observer registration with the base lifecycle.
 */
package com.zaltator.app.features.heartrate;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zaltator.app.features.query.QueryCallback;
import com.zaltator.app.features.query.QueryHandlerBase;
import com.zaltator.app.features.query.QueryParam;
import com.zaltator.app.features.query.QueryTaskBase;
import com.zaltator.app.features.query.QueryTaskCallback;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.models.BHHeartInfo;

import java.util.Date;

public class HRDayQueryHandler extends QueryHandlerBase<Date> implements JKVObserver
{
    public HRDayQueryHandler(Context context, QueryCallback queryCallback)
    {
        super(context, queryCallback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new DayQueryTask(mContext, mTaskCallback);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered after the base start and removed in onStop, so every onStart needs a matching
        // onStop or the registration stays in place.
        BHDataManager.getInstance(mContext).addObserverForTodayHRInfo(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        BHDataManager.getInstance(mContext).removeObserverForTodayHRInfo(this);
    }

    public void requestSyncTodayHrInfo()
    {
        // Only asks the data manager to read today's info; nothing is returned here.
        BHDataManager.getInstance(mContext).readTodayHeartRateInfo();
    }

    @Override
    public void observeValue(Object obj, String keyPath, String action) {
        if (keyPath.equals("WalkHeart")) {
            if (action.equals("com.davergame.util.jkvo.kvo.did.change")) {

            }
        }
    }

    @Override
    public void receivedNotification(String key, Object obj) {

    }

    private static class DayQueryTask extends QueryTaskBase {

        DayQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(@NonNull QueryParam param) {
            // A missing or non-Date parameter yields null rather than a ClassCastException, since
            // instanceof is false for null as well.
            if (!(param.getParam() instanceof Date)) {
                return null;
            }
            String dateString = BHSQLiteOpenHelper.formatDateStr(((Date) param.getParam()).getTime());
            // A day with no stored record gives null bytes and so a null result.
            byte[] bytes = BHSQLiteOpenHelper.getInstance(getContext()).readSportInfo(dateString, "SportHeart");
            if (bytes != null) {
                BHHeartInfo heartInfo = new BHHeartInfo();
                heartInfo.parseWithBytes(bytes);
                return heartInfo;
            }
            return null;
        }
    }
}
