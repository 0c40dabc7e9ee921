/*
 * Lists each exercise session of the selected day with its type, time, steps, duration, calories,
 * distance and heart-rate figures. The starting day comes from the time argument that
 * BHSportsFragment passes. Today's sessions come from the data manager, from both its cached
 * todayExerciseInfo and its observer notifications. Other days are queried through
 * ExerciseDayQueryHandler and come back through mQueryCallback. Every path ends in
 * updateExerciseInfo, which rebuilds the item list that ExerciseItemAdapter reads.
 */
package com.zaltator.app.features.sports;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.app.extension.SportTypeExtension;
import com.zaltator.app.features.query.QueryCallback;
import com.zaltator.app.features.query.QueryResult;
import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.app.ui.views.ExerciseItemData;
import com.zaltator.app.ui.views.ExerciseItemView;
import com.zaltator.app.ui.widgets.UIDateSelectionBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.models.BHExerciseInfo;
import com.zaltator.protocol.models.BHExerciseItem;
import com.zaltator.protocol.util.ImperialUtils;
import com.zaltator.protocol.util.MathUtils;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;

import java.util.ArrayList;

public class ExerciseDetailFragment extends BaseFragment implements UIDateSelectionBar.IOnDateSelectionChangedListener{


    UIDateSelectionBar dateSelectionBar;
    private ExerciseItemAdapter exerciseItemAdapter;
    private ExerciseDayQueryHandler mDayQueryHandler;
    /**
     * Shared with the adapter; updateExerciseInfo clears and refills it, then notifies the
     * adapter.
     */
    private ArrayList<ExerciseItemData> exerciseItemDataArrayList = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_exercise;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        dateSelectionBar = findViewById(R.id.fragment_exercise_detail_dateSelectionBar);
        dateSelectionBar.setDateSelectionBarDelegate(this);
        Bundle bundle = getArguments();
        // Without arguments the bar keeps its own starting date.
        if (bundle != null) {
            long timerMillis = bundle.getLong(BHSportsFragment.EXTRA_TIME_MILLIES);
            dateSelectionBar.initializeWithDate(timerMillis);
        }
        ListView listView = findViewById(R.id.fragment_exercise_detail_lsitView);
        TextView emptyView = findViewById(android.R.id.empty);
        // The empty view shows whenever the list has no items, such as for a day without sessions.
        listView.setEmptyView(emptyView);
        exerciseItemAdapter = new ExerciseItemAdapter();
        listView.setAdapter(exerciseItemAdapter);
    }

    private QueryCallback mQueryCallback = new QueryCallback() {
        @Override
        public void onQueryResult(@Nullable QueryResult result) {
            // A null result empties the list; results arriving after the selection moved to today are dropped.
            if(!dateSelectionBar.isTodaySelected()){
                updateExerciseInfo(result!=null ? (BHExerciseInfo)result.getResult() : null);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created only once per fragment instance, and it delivers past-day results
        // to mQueryCallback.
        if(mDayQueryHandler==null) {
            //实例化查询句柄
            mDayQueryHandler = new ExerciseDayQueryHandler(
                    getContext(), mQueryCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //侦听当天运动信息
        BHDataManager.getInstance(getContext())
                .addObserverForTodayExerciseInfo(mObserver);

    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The manager is asked to read today's record before the current selection is shown.
        BHDataManager.getInstance(getContext())
                .readTodayExerciseInfo();
        onDateSelectionChanged(dateSelectionBar);
    }

    @Override
    public void onPause() {
        super.onPause();
        BHDataManager.getInstance(getContext())
                .removeObserverForTodayExerciseInfo(mObserver);
    }

    @Override
    public void onDateSelectionChanged(UIDateSelectionBar dateSelectionBar) {
        // Today uses the cached record at once; past days go through the query handler and show up
        // later through mQueryCallback.
        if(dateSelectionBar.isTodaySelected()){
            //今天的直接从数据管理器中获取
            BHDataManager dataManager = getDataManager();
            updateExerciseInfo(dataManager.todayExerciseInfo);
        }else {
            //历史的从数据库中获取
            mDayQueryHandler.query(dateSelectionBar.getTitleText(),
                    dateSelectionBar.getSelectedDate());
        }
    }

    private JKVObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object value, String keyName, String changeKind) {
            if(keyName.equals("ExerciseInfo")
                    &&changeKind.equals("com.davergame.util.jkvo.kvo.did.change")){
                if(dateSelectionBar.isTodaySelected()) {
                    // Posted to the UI thread because the list and the adapter must change there.
                    runOnUiThread(() -> updateExerciseInfo((BHExerciseInfo) value));
                }
            }
        }
    };

    /**
     * 更新运动视图
     */
    final void updateExerciseInfo(BHExerciseInfo detailExerciseInfo) {
        // Null input clears the list. Only the first exerciseLength entries of exerciseItems are
        // read. Each item is inserted at index 0, so stored items A, B, C appear as C, B, A.
        exerciseItemDataArrayList.clear();
        if(detailExerciseInfo!=null) {
            BHExerciseItem[] exerciseItems =
                    detailExerciseInfo.exerciseItems;
            for(int i = 0; i < detailExerciseInfo.exerciseLength; i++) {
                BHExerciseItem exerciseItem = exerciseItems[i];
                int steps = exerciseItem.exerciseSteps;
                int min = exerciseItem.exerciseMinutes;
                int avgSteps = exerciseItem.averSPM;
                int maxSteps = exerciseItem.maxSPM;
                int mode = exerciseItem.exerciseMode;
                //获取Mode对应名字
                CharSequence typeText = SportTypeExtension.getAgpsSportName(mode,getContext());
                int iconId = SportTypeExtension.getAgpsSportIconRes(mode,getContext());
                // Distance is converted by MathUtils.transformDistance, then shown with two
                // decimals in miles for imperial users or in kilometres otherwise.
                float distance = MathUtils.transformDistance(exerciseItem.exerciseDistance);
                int calorie = exerciseItem.exerciseCalories;
                int maxHeart = exerciseItem.maxHeart;
                int avgHeart = exerciseItem.averHeart;

                ExerciseItemData itemData = new ExerciseItemData();
                itemData.iconResId = iconId;
                itemData.exerciseName = typeText.toString();
                itemData.exerciseTime = exerciseItem.getDurationString();
                itemData.steps = steps;
                itemData.durationtimeStr = StringUtils.format("%d %s", min, getString(R.string.unit_time_mins));
                itemData.calorieStr = StringUtils.format("%d %s", calorie, getString(R.string.unit_calorie));
                if (getDataManager().userInfo.isImperial()) {
                    itemData.distanceStr = StringUtils.format("%.2f %s", (float)ImperialUtils.kilometer_to_mile(distance), getString(R.string.unit_length_mile));
                } else {
                    itemData.distanceStr = StringUtils.format("%.2f %s", distance, getString(R.string.unit_length_km));
                }
                itemData.avgStep = avgSteps;
                itemData.highestStep = maxSteps;
                itemData.avgHeart = avgHeart;
                itemData.highestHeart = maxHeart;
                itemData.setHeartChartData(exerciseItem.exerciseHearts);
                exerciseItemDataArrayList.add(0, itemData);
            }
        }
        exerciseItemAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the shared list directly, so it shows whatever updateExerciseInfo last built.
     */
    private class ExerciseItemAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return exerciseItemDataArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position returns null instead of throwing.
            if (position < 0 || position > exerciseItemDataArrayList
                    .size() - 1) {
                return null;
            }
            return exerciseItemDataArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused; a new ExerciseItemView is created only when none is
            // given.
            if(convertView == null){
                ExerciseItemView itemView = new ExerciseItemView(getContext());
                convertView = itemView;
            }
            ExerciseItemData data = (ExerciseItemData)getItem(position);
            ((ExerciseItemView)convertView).setExerciseData(data);
            return convertView;
        }
    }
}
