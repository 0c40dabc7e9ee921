/*
 * Keeps the exercise inside a displayed AGPS result in step with the device's latest exercise.
 * Between onStart and onStop it observes today's exercise info. On a did-change event for the
 * "ExerciseInfo" key it posts work to a handler, which compares the last exercise's time with the
 * track's time. If they are within a minute, it updates the result data and the stored track;
 * otherwise it only logs both times.
 */
package com.zaltator.app.features.agps.presenters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;

import app.ralnovan.assistant.fragment.ASFragment;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.models.BHExerciseInfo;
import com.zaltator.protocol.models.BHExerciseItem;

public class AgpsResultPresenter {

    public interface AGpsResultView {
    }

    private AGpsResultView mAGpsResultView;
    private AgpsResultData mAgpsResultData;
    private Context mContext;
    private Handler mHandler;

    public AgpsResultPresenter(AGpsResultView agpsResultView, AgpsResultData trackData) {
        mAGpsResultView = agpsResultView;
        mAgpsResultData = trackData;
        // The view must be an ASFragment, or this cast throws ClassCastException.
        mContext = ((ASFragment) mAGpsResultView).getContext();
        mHandler = new Handler();
    }

    /**
     * Observer callbacks are moved onto the handler created in the constructor, so updateExercise
     * runs on the constructing thread's looper.
     */
    private BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object object, final String keyPath, String changeKind) {
            if (changeKind.equals("com.davergame.util.jkvo.kvo.did.change")) {
                if (keyPath.equals("ExerciseInfo")) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the manager's current exercise info at run time instead of
                            // using the callback's object.
                            updateExercise(BHDataManager.getInstance(mContext).todayExerciseInfo);
                        }
                    });
                }
            }
        }
    };

    public void onStart() {
        // onStart and onStop must be paired, since both pass the same observer instance.
        BHDataManager.getInstance(mContext).addObserverForTodayExerciseInfo(mObserver);
    }

    public void onStop() {
        BHDataManager.getInstance(mContext).removeObserverForTodayExerciseInfo(mObserver);
    }

    private Context getContext() {
        if (mAGpsResultView instanceof Fragment) {
            return ((Fragment) mAGpsResultView).getContext();
        }
        return null;
    }

    // 用于在Exercise更新时自动更新 AGPS 中的 Exercise
    private void updateExercise(@Nullable BHExerciseInfo todayExerciseInfo) {
        if (todayExerciseInfo == null) {
            return;
        }
        BHExerciseItem lastExerciseItem = todayExerciseInfo.lastExerciseItem();
        if (lastExerciseItem != null) {
            long exerciseDate = lastExerciseItem.getDate().getTime();
            long trackDate = mAgpsResultData.getTrackDate().getTime();
            // The dates must be less than 60000 ms apart, e.g. 45 s apart updates the track, while
            // 61 s apart only logs.
            if (Math.abs(exerciseDate - trackDate) < 60 * 1000) {
                // 更新Exercise
                mAgpsResultData.updateExerciseItem(lastExerciseItem);
                // 更新数据库
                AGpsSqlHelper sqlHelper = new AGpsSqlHelper(getContext());
                // Saves the track after updateExerciseItem has changed the result data.
                sqlHelper.updateAGpsTrackExercise(mAgpsResultData.getTrack());
            } else {
                Logger.d("####不是同一个运动: trackDate = %s, exerciseDate = %s",
                        DateFormat.format("yyyy-MM-dd kk:mm:ss", trackDate),
                        DateFormat.format("yyyy-MM-dd kk:mm:ss", exerciseDate));
            }
        }
    }

}
