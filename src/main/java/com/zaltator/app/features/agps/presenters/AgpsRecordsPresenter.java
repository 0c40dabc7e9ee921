/*
 * Shows the stored AGPS tracks as a swipeable list. It loads every track from the SQL helper when
 * the view first appears, keeps the list in memory, and asks the view to reload after a load or a
 * delete. A row swipe either deletes the track, with a confirmation shown by the view, or opens
 * the remark editor. Opening a row loads the track's points and heart rates on demand and then
 * passes the result data to the view. Named tracks put the name and distance in the title and the
 * date and duration in the subtitle; unnamed tracks use the reverse.
 */
package com.zaltator.app.features.agps.presenters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.res.Units;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AgpsRecordsPresenter {

    public interface AgpsRecordsView {
        void alertToDelete(CharSequence message, NSIndexPath indexPath);

        void showRemarkEditor(NSIndexPath indexPath, AgpsTrack recordItem);

        void showTrackResult(@NonNull AgpsResultData resultData);

        void reload();
    }

    /**
     * These ids tell the two trailing buttons apart in performSwipeAction, so they only need to
     * differ from each other.
     */
    private static final int SWIPE_ACTION_DELETE = 0x7000;
    private static final int SWIPE_ACTION_REMARK = 0x7001;

    private final AgpsRecordsView mRecordsView;

    private final Context mContext;

    /**
     * Stays null until the first query returns a list. recordsCount treats null as empty, but
     * recordItem needs the list to be loaded.
     */
    private ArrayList<AgpsTrack> trackRecords;
    private SwipeActionsConfiguration mTrailingSwipeActions;
    private Handler mHandler;

    // Database
    private AGpsSqlHelper mAGpsSqlHelper;

    public AgpsRecordsPresenter(Context context, AgpsRecordsView recordsView) {
        mContext = context;
        mRecordsView = recordsView;
        mHandler = new Handler();
        mAGpsSqlHelper = new AGpsSqlHelper(mContext);

        // Trailing swipe actions
        mTrailingSwipeActions = new SwipeActionsConfiguration();
        // A full swipe runs the first action added, which is delete because it is added before
        // remark.
        mTrailingSwipeActions.setPerformFirstActionWithFullSwipe(true);

        SwipeAction deleteAction = new SwipeAction(SWIPE_ACTION_DELETE);
        deleteAction.setActionStyle(1);
        deleteAction.setTitle(context.getText(R.string.btn_delete));
        mTrailingSwipeActions.addSwipeAction(deleteAction);

        SwipeAction remarkAction = new SwipeAction(SWIPE_ACTION_REMARK);
        remarkAction.setActionStyle(0);
        remarkAction.setTitle(context.getString(R.string.all_btn_edit));
        mTrailingSwipeActions.addSwipeAction(remarkAction);

    }

    /* DataSource */

    private void queryTrackRecords() {
        // A null result leaves the list and view untouched, so a still-null list is queried again
        // on the next onViewAppeared.
        ArrayList<AgpsTrack> tracks = mAGpsSqlHelper.listAllAGpsTrack();
        if (tracks != null) {
            trackRecords = tracks;
            mRecordsView.reload();
        }
    }

    private DateFormat mDateFormat;
    /**
     * Built once and reused: medium-length date, short time, default locale.
     */
    private DateFormat getDateFormat() {
        if (mDateFormat == null) {
            mDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        }
        return mDateFormat;
    }

    public void onViewAppeared() {
        // The query runs only once. Later appearances reuse the cached list, which deletes keep up
        // to date without a new query.
        if (trackRecords == null) {
            queryTrackRecords();
        }
    }

    public SwipeActionsConfiguration getTrailingSwipeActions() {
        return mTrailingSwipeActions;
    }

    public void performSwipeAction(SwipeAction swipeAction, NSIndexPath indexPath) {
        if (swipeAction.getActionId() == SWIPE_ACTION_DELETE) {
            deleteTrackRecord(indexPath, true);
        } else if (swipeAction.getActionId() == SWIPE_ACTION_REMARK) {
            mRecordsView.showRemarkEditor(indexPath, recordItem(indexPath.row));
        }
    }

    public int recordsCount() {
        return trackRecords == null ? 0 : trackRecords.size();
    }

    public AgpsTrack recordItem(int position) {
        // Throws if the list is not loaded yet or the position is out of range.
        return trackRecords.get(position);
    }

    public void loadTrack(NSIndexPath indexPath) {
        AgpsTrack item = recordItem(indexPath.row);
        // Points are queried only when the track has none, so a track with no stored points is
        // queried again each time it opens. The same item is then wrapped for the view.
        if (item.trackPoints.size() == 0) {
            mAGpsSqlHelper.queryPointsAndHrs(item);
        }
        AgpsResultData resultData = new AgpsResultData(item);
        mRecordsView.showTrackResult(resultData);
    }

    /* Operation */

    public void deleteTrackRecord(NSIndexPath indexPath, boolean needConfirm) {
        AgpsTrack item = recordItem(indexPath.row);
        // With confirmation nothing is removed here. The only path to deleteTrackRecordImmediately
        // is calling this again with needConfirm false.
        if (needConfirm) {
            CharSequence message = mContext.getString(R.string.agps_message_confirm_to_delete_track, parseTitle(item));
            mRecordsView.alertToDelete(message, indexPath);
        } else {
            deleteTrackRecordImmediately(item);
        }
    }

    private void deleteTrackRecordImmediately(AgpsTrack track) {
        // The in-memory entry is removed only when the database delete succeeds, so the list and
        // the table stay aligned. remove matches by equals.
        if (mAGpsSqlHelper.delete(track)) {
            trackRecords.remove(track);
            mRecordsView.reload();
        }
    }

    public void onTrackNameUpdated(AgpsTrack track) {
        mAGpsSqlHelper.updateAGpsTrackName(track, "name");
    }

    public CharSequence parseTitle(AgpsTrack track) {
        if (TextUtils.isEmpty(track.name)) {
            CharSequence dateString = getDateFormat().format(new Date(track.startTime));
            // Integer division truncates the minutes, e.g. 1830 s gives "30" followed by the
            // localized minutes unit.
            CharSequence durationString = java.lang.Long.toString(track.durationInSeconds() / 60);
            durationString = TextUtils.concat(durationString, Units.Time.minutes(mContext));
            return TextUtils.concat(dateString, ", ", durationString);
        } else {
            // distance is divided by 1000 and labelled km, e.g. 5234 gives "5.23".
            final double distanceInKM = track.distance / 1000.0;
            return StringUtils.format("%s (%.2f%s)", track.name, distanceInKM, Units.Distance.km(mContext));
        }
    }

    public CharSequence parseSubtitle(AgpsTrack track) {
        // Shows whichever of distance or date/duration the title left out for this kind of track.
        if (TextUtils.isEmpty(track.name)) {
            final double distanceInKM = track.distance / 1000.0;
            return StringUtils.format("%s %.2f%s", mContext.getText(R.string.sport_title_distance), distanceInKM, Units.Distance.km(mContext));
        } else {
            CharSequence dateString = getDateFormat().format(new Date(track.startTime));
            final long durationMinute = track.durationInSeconds() / 60;
            return TextUtils.concat(dateString, ", ", mContext.getText(R.string.agps_duration), ": ", java.lang.Long.toString(durationMinute), Units.Time.minutes(mContext));
        }
    }
}
