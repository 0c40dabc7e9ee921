/*
 * Shows a summary of one recorded exercise: a header with distance, sport icon and date, plus a
 * three-column grid of nine labelled attributes. The result object arrives as a parcelable
 * argument and is read back in onCreate. It is listened to only between onResume and onPause, so
 * exercise-update notifications refresh the screen only while it is in the foreground.
 * onViewCreated builds the grid and seeds mAttrDataList with placeholder rows; updateData then
 * overwrites the values by fixed index and asks the adapter to rebind. Each grid cell is a
 * DetailAttrCell built in code rather than inflated from a layout.
 */
package com.zaltator.app.features.agps.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.views.GridDividerItemDecoration;
import com.zaltator.app.features.base.BaseFragment;
import com.zaltator.app.res.Units;
import com.zaltator.app.utils.Dimens;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.wristbandhrpro.R;

import java.util.ArrayList;

public class AgpsResultDetailFragment extends BaseFragment {
    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    private AgpsResultData mAgpsResultData;

    private TextView mDistanceTv;
    private ImageView mSportIconIv;
    private TextView mSportDateTv;
    private RecyclerView mRecyclerView;
    /**
     * Reacts to one notification key only; any other key posted by the result data is ignored.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String key, Object value) {
            if (key.equals("AgpsResultData:NOTIFICATION_EXERCISE_UPDATE")) {
                updateData();
            }
        }
    };

    /**
     * Backing list for the grid, filled once by configureData with nine rows in a fixed order that
     * updateData and onBindViewHolder address by index: 0 pace, 1 speed, 2 heart rate, 3 time
     * period, 4 duration, 5 distance, 6 steps, 7 stride frequency, 8 calories. Reordering the adds
     * means changing those indices too.
     */
    private ArrayList<DetailAttrData> mAttrDataList = new ArrayList<>();

    /**
     * The result is stored in the fragment's arguments so that it is restored with the fragment
     * and read back in onCreate.
     */
    public static AgpsResultDetailFragment create(AgpsResultData agpsResultData) {
        AgpsResultDetailFragment fragment = new AgpsResultDetailFragment();
        fragment.requireArguments().putParcelable(ARGUMENT_RESULT_DATA, agpsResultData);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgpsResultData = (AgpsResultData) requireArguments().getParcelable(ARGUMENT_RESULT_DATA);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result_detail;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mDistanceTv = findViewById(R.id.agps_result_detail_tv_distance);
        mSportIconIv = findViewById(R.id.agps_result_detail_iv_sportIcon);
        mSportDateTv = findViewById(R.id.agps_result_detail_tv_sportDate);
        mRecyclerView = findViewById(R.id.agps_result_detail_recyclerView);

        // Three columns and nine rows give a 3 by 3 grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(new DetailAttrAdapter());

        mRecyclerView.addItemDecoration(new GridDividerItemDecoration());

        // Must run before updateData, which reads indices 0 to 8 and would throw
        // IndexOutOfBoundsException on an empty list.
        configureData();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAgpsResultData.registerNotification(mObserver);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAgpsResultData.unregisterNotification(mObserver);
    }

    /**
     * Does nothing while no result is set. Otherwise it fills the header and copies formatted
     * values into the existing rows, keeping the titles and units from configureData, except the
     * unit of row 3.
     */
    public void updateData() {
        if (mAgpsResultData != null) {
            mDistanceTv.setText(mAgpsResultData.distanceFormatInKm());
            mSportIconIv.setImageDrawable(mAgpsResultData.sportIcon(getContext()));
            mSportDateTv.setText(mAgpsResultData.trackDateFormat(getContext()));

            mAttrDataList.get(0).value = mAgpsResultData.avgPaceFormat();
            mAttrDataList.get(1).value = mAgpsResultData.avgSpeedFormat();
            mAttrDataList.get(2).value = mAgpsResultData.avgHeartRate();

            // The time-period row reuses its unit slot for the end time, so it shows the start
            // above the end; onBindViewHolder gives that slot the value colour.
            mAttrDataList.get(3).value = mAgpsResultData.startTimeFormat();
            mAttrDataList.get(3).unit = mAgpsResultData.endTimeFormat();

            mAttrDataList.get(4).value = mAgpsResultData.durationFormat();
            mAttrDataList.get(5).value = mAgpsResultData.distanceFormatInKm();

            mAttrDataList.get(6).value = mAgpsResultData.stepsFormat();
            mAttrDataList.get(7).value = mAgpsResultData.avgSfFormat();
            mAttrDataList.get(8).value = mAgpsResultData.caloriesFormat();

            // A full rebind is used because any of the nine rows may have changed.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The size check makes this idempotent: when the view is recreated while the fragment instance
     * survives, the list already holds its nine rows and is not doubled. Values start as "0" or
     * "00:00" until updateData replaces them.
     */
    private void configureData() {
        if (mAttrDataList.size() != 0) {
            return;
        }

        Context context = requireContext();
        mAttrDataList.add(new DetailAttrData(getText(R.string.agps_average_pace), "0", Units.Speed.min_p_km(context)));
        mAttrDataList.add(new DetailAttrData(getText(R.string.agps_average_speed), "0", Units.Speed.km_p_h(context)));
        mAttrDataList.add(new DetailAttrData(getText(R.string.agps_average_heartrate), "0", Units.bpm(context)));

        mAttrDataList.add(new DetailAttrData(getText(R.string.agps_time_period), "00:00", "00:00"));
        mAttrDataList.add(new DetailAttrData(getText(R.string.agps_duration), "0", Units.Time.minutes(context)));
        mAttrDataList.add(new DetailAttrData(getText(R.string.sport_title_distance), "0", Units.Distance.km(context)));

        mAttrDataList.add(new DetailAttrData(getText(R.string.stepsDetail_Title), "0", Units.steps(context)));
        mAttrDataList.add(new DetailAttrData(getText(R.string.agps_stride_frequency), "0", Units.steps_p_m(context)));
        mAttrDataList.add(new DetailAttrData(getString(R.string.all_calories), "0", Units.kCal(context)));
    }

    private class DetailAttrAdapter extends RecyclerView.Adapter<DetailAttrViewHolder> {
        @NonNull
        @Override
        public DetailAttrViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DetailAttrViewHolder(new DetailAttrCell(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull DetailAttrViewHolder holder, int position) {
            holder.setData(mAttrDataList.get(position));
            // Only position 3 gets a white unit, because there the unit holds the end time. Every
            // other position resets to light gray, because a recycled holder may still carry the
            // white colour from position 3.
            if (position == 3) {
                holder.cell().mUnitTv.setTextColor(Color.WHITE);
            } else {
                holder.cell().mUnitTv.setTextColor(getColor(R.color.lightGray));
            }
        }

        @Override
        public int getItemCount() {
            return mAttrDataList.size();
        }
    }

    /**
     * Thin holder whose item view is always a DetailAttrCell, as created by onCreateViewHolder, so
     * cell() can cast without a check.
     */
    static class DetailAttrViewHolder extends RecyclerView.ViewHolder {
        public DetailAttrViewHolder(View itemView) {
            super(itemView);
        }

        public DetailAttrCell cell() {
            return (DetailAttrCell) itemView;
        }

        public void setData(DetailAttrData data) {
            setTitle(data.title);
            setValue(data.value);
            setUnit(data.unit);
        }

        public void setTitle(CharSequence text) {
            cell().mTitleTv.setText(text);
        }

        public void setValue(CharSequence text) {
            cell().mValueTv.setText(text);
        }

        public void setUnit(CharSequence text) {
            cell().mUnitTv.setText(text);
        }
    }

    /**
     * Vertical stack of title, value and unit views, centred horizontally with 8dp padding. The
     * value is larger and white; the title and unit are light gray.
     */
    private static class DetailAttrCell extends LinearLayout {
        TextView mTitleTv;
        TextView mValueTv;
        TextView mUnitTv;

        private int spacing = 0;

        public DetailAttrCell(Context context) {
            super(context);
            loadSubviews();
        }

        private void loadSubviews() {
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);

            int padding = Dimens.dp8(getContext());
            setPadding(padding, padding, padding, padding);

            // Spacing has to be set before the addView calls below, because each addView without
            // params calls generateDefaultLayoutParams, which reads it.
            spacing = Dimens.dp2px(getContext(), 4);

            mTitleTv = newTextView();
            mValueTv = newValueTextView();
            mUnitTv = newTextView();

            addView(mTitleTv);
            addView(mValueTv);
            addView(mUnitTv);
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            // Called once per addView(child) here. The first child sees a child count of 0 and
            // gets no top margin, while the value and unit views each get a 4dp gap above them.
            LayoutParams layoutParams = super.generateDefaultLayoutParams();
            if (getChildCount() > 0) {
                layoutParams.topMargin = spacing;
            }
            return layoutParams;
        }

        private TextView newTextView() {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(getResources().getColor(R.color.lightGray));
            return textView;
        }

        private TextView newValueTextView() {
            TextView textView = new TextView(getContext());
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // setTextSize with a plain number uses scaled pixels, so the value text follows the
            // user's font size.
            textView.setTextSize(17);
            return textView;
        }
    }

    /**
     * Mutable row model; the fields are public so that updateData can overwrite value and unit in
     * place.
     */
    public static class DetailAttrData {
        public CharSequence title;
        public CharSequence value;
        public CharSequence unit;

        public DetailAttrData(CharSequence title, CharSequence value, CharSequence unit) {
            this.title = title;
            this.value = value;
            this.unit = unit;
        }
    }
}
