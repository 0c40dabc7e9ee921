package com.zaltator.app.features.agps.views;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaltator.app.features.agps.data.AGpsAnnotation;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;

import java.util.List;

/**
 * What the AGps screens need of a map view, whichever map provider draws it. Coordinates are GPS
 * (WGS-84); an implementation converts them for its map. The lifecycle calls follow the hosting
 * fragment's.
 */
public interface MapViewCompat {

    void initialize();

    void setLocationButtonEnable(boolean enabled);

    void setZoomControlEnable(boolean enabled);

    void hideLogo();

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onLowMemory();

    void onSaveInstanceState(Bundle outState);

    /**
     * Removes the track and the markers.
     */
    void clear();

    void setCenter(double latitude, double longitude);

    void updateTrackOverlay(List<AgpsTrackPoint> trackPoints, boolean center);

    void updateTrackOverlay(List<AgpsTrackPoint> trackPoints, @ColorInt int lineColor, boolean center);

    void addAnnotation(@Nullable AGpsAnnotation annotation);

    View getView();
}
