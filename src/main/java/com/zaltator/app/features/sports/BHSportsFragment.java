/*
 * Shows a day's sport summary as four rows of one table section. The first row holds steps,
 * calories, distance and goal progress, and the other rows hold latest heart rate, exercise
 * minutes and sleep time. A title-bar icon shows the band's connection state. The date selection
 * bar decides the source: today's figures come from the data manager's in-memory totals and its
 * change notifications, while earlier days are read from the database on a background thread. Both
 * paths end in setSportData, which rewrites the shared cell models and reloads the table on the UI
 * thread. Observers and the date-change receiver live only between onResume and onPause, and
 * tapping a row opens that row's detail fragment for the selected date.
 */
package com.zaltator.app.features.sports;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.features.heartrate.HeartRateDetailFragment;
import com.zaltator.app.features.sleep.SleepDetailFragment;
import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.app.ui.views.BHTotalSportCell;
import com.zaltator.app.ui.views.DefaultSportCell;
import com.zaltator.app.ui.views.DefaultSportCellModel;
import com.zaltator.app.ui.views.SleepSportCell;
import com.zaltator.app.ui.views.SleepSportCellModel;
import com.zaltator.app.ui.views.TotalSportCellModel;
import com.zaltator.app.ui.widgets.UIDateSelectionBar;
import com.zaltator.protocol.core.BHAlarmTaskManager;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.UartBinderHelper;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.models.BHTotalSportInfo;
import com.zaltator.protocol.util.ImperialUtils;
import com.zaltator.wristbandhrpro.R;
import com.github.mikephil.charting.utils.Utils;

public class BHSportsFragment extends BaseFragment
        implements JKVObserver, UIDateSelectionBar.IOnDateSelectionChangedListener {

    /**
     * Argument key for the selected day's time in milliseconds, passed to every detail fragment;
     * ExerciseDetailFragment reads it back to start its own date bar on the same day.
     */
    public final static String EXTRA_TIME_MILLIES = "EXTRA_TIME_MILLIES";

    /**
     * Connection icons are loaded once in onViewCreated and swapped in the title bar by
     * updateConnectState.
     */
    private Drawable connectedDrawable;
    private Drawable disconnectedDrawable;
    private AnimationDrawable connectingAnimationDrawable;

    private UITableView                 mTableView;
    private UITableViewModel            mTableViewModel;
    private UIDateSelectionBar          dateSelectionBar;

    //各个单元格的数据模型
    private TotalSportCellModel         mTotalSportCellModel;
    /**
     * The cell models are kept as fields so setSportData can write new values into the same
     * objects the section holds and then reload, without rebuilding the table model.
     */
    private DefaultSportCellModel       mHeartRateCellModel;
    private DefaultSportCellModel       mExerciseCellModel;
    private SleepSportCellModel         mSleepSportCellModel;

    // Incremented on every selection change; a database read applies its result only if no newer
    // selection has been made since it started.
    private int                         dateRequestSerial;

    /**
     * Registered in onResume; when the date-change action arrives, the bar jumps back to today and
     * the figures are refreshed, so a screen left open when the day changes shows the new day.
     */
    private BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action!=null && action.equals("com.zaltator.ACTION_NOTIFY_DATE_CHANGED")){
                dateSelectionBar.resetToToday();
                BHSportsFragment.this.onDateSelectionChanged(dateSelectionBar);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_sports;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Gives the charting library's utility class a context before any chart code relies on it.
        Utils.init(getContext());
        connectedDrawable = getDrawable(R.drawable.ic_status_connected);
        disconnectedDrawable = getDrawable(R.drawable.ic_status_noconnection);
        // The cast needs the connecting resource to be an animation drawable, because
        // updateConnectState starts and stops it.
        connectingAnimationDrawable = (AnimationDrawable) getDrawable(R.drawable.anim_connecting);

        //设置日期选择条
        dateSelectionBar = findViewById(R.id.sports_selectdatebar);
        dateSelectionBar.setDateSelectionBarDelegate(this);

        mTableView = findViewById(R.id.sports_tableView);
        mTableView.setBackgroundColor(Color.WHITE);
        mTableView.setContentTopOffset(0);
        mTableView.setContentBottomOffset(0);
        mTableView.setSectionFooterSeparatorEnable(false);
        mTableView.setSectionHeaderSeparatorEnable(false);
        // The models must exist before the data source is set, since the table asks the data
        // source for row counts, view types and models.
        initViewModels();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    /**
     * Builds one section with four rows in a fixed order: total, heart rate, exercise, sleep.
     * MyDelegate maps row indexes 0 to 3 to detail screens by this order. createTableViewCell
     * expects each model's view type to be one of the three sport cell layout ids.
     */
    private void initViewModels() {
        mTableViewModel = new UITableViewModel();

        UITableViewSectionModel section_0 = mTableViewModel.appendNewSectionModel();
        mTotalSportCellModel = new TotalSportCellModel();
        mTotalSportCellModel.stepsNum = 0;
        mTotalSportCellModel.calorieNum = 0;
        mTotalSportCellModel.distanceNum = 0.0f;
        mTotalSportCellModel.progress = 0.0f;
        section_0.addCellModel(mTotalSportCellModel);

        mHeartRateCellModel = new DefaultSportCellModel();
        mHeartRateCellModel.sportIcon = getDrawable(R.drawable.ic_activity_heartrate);
        mHeartRateCellModel.number = 0;
        mHeartRateCellModel.unitText = getString(R.string.unit_BPM);
        section_0.addCellModel(mHeartRateCellModel);

        mExerciseCellModel = new DefaultSportCellModel();
        mExerciseCellModel.sportIcon = getDrawable(R.drawable.ic_activity_exercise);
        mExerciseCellModel.number = 0;
        mExerciseCellModel.unitText = getString(R.string.unit_time_minutes);
        section_0.addCellModel(mExerciseCellModel);

        mSleepSportCellModel = new SleepSportCellModel();
        mSleepSportCellModel.sleepHour = 0;
        mSleepSportCellModel.sleepHourUnitText = getString(R.string.unit_time_hours);
        mSleepSportCellModel.sleepMinute = 0;
        mSleepSportCellModel.sleepMinuteUnitText = getString(R.string.unit_time_minutes);
        section_0.addCellModel(mSleepSportCellModel);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Today's figures are shown as soon as the activity exists.
        dateSelectionBar.resetToToday();
        onDateSelectionChanged(dateSelectionBar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume returns the bar to today, so a past day picked before leaving is not kept.
        dateSelectionBar.resetToToday();
        onDateSelectionChanged(dateSelectionBar);
        // Each observer registered here has a matching removal in onPause, so updates only arrive
        // while the fragment is resumed.
        BHUartBinder.getInstance().observeConnectionState(this);
        getDataManager().addObserverForKey(this, "SportTotal");
        getDataManager().addObserverForKey(this, "SleepAction");
        //刷新一次连接状态
        updateConnectState(BHUartBinder.getInstance().getUartConnectionState());

        //注册日期改变监听广播
        requireContext().registerReceiver(dateChangedReceiver,
                BHAlarmTaskManager.getDateChangeIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        BHUartBinder.getInstance().cancelObserveConnectionState(this);
        getDataManager().removeObserver(this,"SportTotal");
        getDataManager().removeObserver(this,"SleepAction");

        //取消注册日期改变监听广播
        requireContext().unregisterReceiver(dateChangedReceiver);
    }

    @Override
    public synchronized void onDateSelectionChanged(final UIDateSelectionBar dateSelectionBar) {
        // The method lock and the worker's synchronized block guard the serial check. Example:
        // picking yesterday starts read 1, then picking two days ago starts read 2; if read 1
        // finishes last, it sees 1 != 2 and drops its result. Choosing today also bumps the
        // serial, so a pending past-day read cannot overwrite today's figures.
        final int requestSerial = ++dateRequestSerial;
        // Captured before the thread starts, so the query uses this selection even if the bar
        // moves while it runs.
        final long selectedTimeMillis = dateSelectionBar.getNowTimeInMillis();
        if(dateSelectionBar.isTodaySelected()){
            //今天的数据直接从管理器中取
            BHDataManager dataManager = getDataManager();
            // If todayTotalInfo is null, setSportData shows all zeros.
            setSportData(dataManager.todayTotalInfo);
        }else{
            //从数据库查找
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The date is the one selected when the selection changed.
                    String dateStr = BHSQLiteOpenHelper.formatDateStr(selectedTimeMillis);
                    // A null byte array leaves totalSportInfo null, so a day with no stored record
                    // displays zeros.
                    byte[] totalSportInfobytes =
                            BHSQLiteOpenHelper.getInstance(getContext())
                                                .readSportInfo(dateStr,"SportTotal");
                    BHTotalSportInfo totalSportInfo = null;
                    if(totalSportInfobytes!=null){
                        totalSportInfo = new BHTotalSportInfo();
                        totalSportInfo.parseWithBytes(totalSportInfobytes);
                    }
                    // Locks the same monitor as onDateSelectionChanged, so no new selection can
                    // bump the serial between the check and the model update.
                    synchronized (BHSportsFragment.this) {
                        if(requestSerial == dateRequestSerial) {
                            setSportData(totalSportInfo);
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void observeValue(Object value, String keyName, String changeKind) {
        // Only did-change notifications are handled. A connection change updates the icon. A
        // SportTotal value replaces the figures only while today is selected, because a past day's
        // figures come from the database.
        if(changeKind.equals("com.davergame.util.jkvo.kvo.did.change")){
            if(keyName.equals(UartBinderHelper.VARNAME_CONNECTIONSTATE)){
                updateConnectState((int)value);
            }else if(keyName.equals("SportTotal")){
                if(dateSelectionBar.isTodaySelected()) {
                    setSportData((BHTotalSportInfo) value);
                }
            }
        }
    }

    @Override
    public void receivedNotification(String notificationKey, Object object) {

    }

    /**
     * Posts to the UI thread because observer callbacks can arrive on other threads. Connected and
     * disconnected states stop the running animation before swapping the icon. Any other state
     * value leaves the icon unchanged.
     */
    private void updateConnectState(final int connectState){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (connectState){
                    case UartBinderHelper.STATE_CONNECTED: {
                        if(connectingAnimationDrawable.isRunning()){
                            connectingAnimationDrawable.stop();
                        }
                        titleBar.setRightTitleDrawable(connectedDrawable);
                    }break;
                    case UartBinderHelper.STATE_DISCONNECTED: {
                        if(connectingAnimationDrawable.isRunning()){
                            connectingAnimationDrawable.stop();
                        }
                        titleBar.setRightTitleDrawable(disconnectedDrawable);
                    }break;
                    case UartBinderHelper.STATE_CONNECTING: {
                        titleBar.setRightTitleDrawable(connectingAnimationDrawable);
                        connectingAnimationDrawable.start();
                    }break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Null input keeps every value at zero, which shows an empty day. Progress is computed by the
     * info from its steps against the user's steps goal. This method also runs on the database
     * worker thread, so only the table reload is posted to the UI thread.
     */
    private void setSportData(BHTotalSportInfo totalSportInfo){
        int todaySteps=0;
        int todayCalorie=0;
        float todayDistance = 0.0f;
        float ratioOfPreFinish = 0.0f;
        int todayheart=0;
        int todayExerciseMinutes=0;
        int todaySleepMinutes = 0;
        if(totalSportInfo!=null){
            todaySteps = totalSportInfo.todaySteps;
            todayCalorie = totalSportInfo.todayCalories;
            todayDistance = totalSportInfo.getDistanceInKm();
            ratioOfPreFinish=totalSportInfo.getStepsArchivedPercent(getDataManager().userInfo.stepsGoal);
            todayheart = totalSportInfo.latesHeart;
            todayExerciseMinutes = totalSportInfo.todayExerciseMinutes;
            todaySleepMinutes = totalSportInfo.todaySleepMinutes;
        }

        //更新数据模型
        mTotalSportCellModel.stepsNum = todaySteps;
        mTotalSportCellModel.calorieNum = todayCalorie;
        mTotalSportCellModel.progress = ratioOfPreFinish;
        // Distance stays in kilometres in the info and is converted to miles only for display when
        // the user uses imperial units.
        if(getDataManager().userInfo.isImperial()) {
            mTotalSportCellModel.distanceNum = (float)ImperialUtils.kilometer_to_mile(todayDistance);
            mTotalSportCellModel.distanceUnit = getString(R.string.unit_length_mile);
        }else{
            mTotalSportCellModel.distanceNum = todayDistance;
            mTotalSportCellModel.distanceUnit = getString(R.string.unit_length_km);
        }
        mHeartRateCellModel.number = todayheart;
        mExerciseCellModel.number = todayExerciseMinutes;
        // Integer division splits the minutes, for example 435 minutes gives 7 hours and 15
        // minutes.
        mSleepSportCellModel.sleepHour = todaySleepMinutes / 60;
        mSleepSportCellModel.sleepMinute = todaySleepMinutes % 60;

        //更新界面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTableView.reload(false,true);
            }
        });
    }

    /**
     * Row index picks the detail screen in the order set by initViewModels; each screen gets the
     * bar's current time under EXTRA_TIME_MILLIES.
     */
    class MyDelegate extends UITableViewDelegate{
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            Bundle bundle = new Bundle();
            bundle.putLong(EXTRA_TIME_MILLIES,dateSelectionBar.getNowTimeInMillis());

            if(indexPath.row==0){
                //步数
                StepsDetailFragment fragment = new StepsDetailFragment();
                fragment.setArguments(bundle);
                getNavigationFragment().pushFragment(fragment,true);
            }else if(indexPath.row == 1){
                //心率
                HeartRateDetailFragment fragment = new HeartRateDetailFragment();
                fragment.setArguments(bundle);
                getNavigationFragment().pushFragment(fragment,true);
            }else if(indexPath.row == 2){
                //运动
                ExerciseDetailFragment fragment = new ExerciseDetailFragment();
                fragment.setArguments(bundle);
                getNavigationFragment().pushFragment(fragment,true);
            }else if(indexPath.row==3){
                //睡眠
                SleepDetailFragment fragment = new SleepDetailFragment();
                fragment.setArguments(bundle);
                getNavigationFragment().pushFragment(fragment, true);
            }
        }
    }

    /**
     * Counts, view types and models all come from mTableViewModel, so the table mirrors the single
     * section built in initViewModels.
     */
    class MyDataSource extends UITableViewDataSource{
        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int heightForHeaderInSection(UITableView tableView, int section) {
            return -7;
        }

        @Override
        public int heightForFooterInSection(UITableView tableView, int section) {
            return -7;
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if(viewType == R.layout.tableviewcell_sport_total){
                return BHTotalSportCell.newInstance(BHSportsFragment.this.getContext());
            }else if(viewType == R.layout.tableviewcell_sport_default){
                return DefaultSportCell.newInstance(BHSportsFragment.this.getContext());
            }
            else if(viewType == R.layout.tableviewcell_sport_sleep){
                return SleepSportCell.newInstance(BHSportsFragment.this.getContext());
            }
            // A view type other than the three sport layouts gets no cell.
            return null;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // The cell receives the shared model, so a reload after setSportData shows the new
            // values.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }
}
