/*
 * Pairs the two interfaces of the GPS exercise screen. The view side receives display updates:
 * position, signal level, distance, speed, weather, the track overlay and the final
 * AgpsResultData. The presenter side takes the view's lifecycle events (appeared, disappeared,
 * destroyed) and its tracking commands (start with a sport code and voice flag, stop, save,
 * clear). It also answers whether tracking is running.
 */
package com.zaltator.app.features.agps.contracts;

import android.location.Location;
import android.support.annotation.NonNull;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;

import java.util.List;

public class AGpsContract {
    public interface AGpsView {
        void showToast(CharSequence text);

        void showAlertToSaveTracking(CharSequence message);

        void showTrackingResult(@NonNull AgpsResultData result);

        void showUserPosition(Location point);

        void updateGpsSignal(int level);

        void updateTrackingDistance(String formatDistance, CharSequence greyText);

        void updateTrackingSpeed(String formatSpeed);

        void updateWeather(String trackingDate, int temperature);

        void setFinish();

        void showBottomMessage(CharSequence message);

        void setStarted(long trackingDate, int sportType, boolean isVoiceEnable);

        void updateTrackOverlay(List<AgpsTrackPoint> trackPoints);
    }

    public interface AGpsPresenter {
        void onViewAppeared();

        void onViewDisappeared();

        void startTracking(int sportType, boolean enableVoice);

        void setVoiceEnable(boolean enable);

        boolean isTracking();

        void stopTracking();

        void saveTrack();

        void clear();

        void onDestroy();
    }
}
