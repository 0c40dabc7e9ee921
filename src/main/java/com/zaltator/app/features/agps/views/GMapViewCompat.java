/*
 * MapViewCompat implementation built on the Google Maps MapView. The GoogleMap is requested with
 * getMapAsync at construction and arrives later in onMapReady. Until then, every method that needs
 * it returns without effect, and calls made too early are dropped rather than queued. Coordinates
 * go to the map unconverted. Touch handling matches the AMap version, keeping gestures that start
 * more than 60dp from the left edge away from the parent. clear wipes the whole map, markers
 * included.
 */
package com.zaltator.app.features.agps.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltator.app.features.agps.data.AGpsAnnotation;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.zaltator.app.utils.Dimens;
import com.zaltator.wristbandhrpro.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GMapViewCompat extends MapView implements MapViewCompat, OnMapReadyCallback {

    private GoogleMap mGoogleMap;
    private Polyline mPolyline;

    // Min left distance from View
    private int mTouchLeftLimit = 0;
    /**
     * Zero means "unset", so getDefaultLineColor falls back to colorBlue.
     */
    private int mDefaultLineColor = 0;

    public GMapViewCompat(Context context) {
        super(context);
        init();
    }

    public GMapViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTouchLeftLimit = Dimens.dp2px(getContext(), 60);
        // The map is delivered later through onMapReady, so mGoogleMap stays null until then.
        getMapAsync(this);
    }

    public int getDefaultLineColor() {
        if (mDefaultLineColor == 0) {
            return ContextCompat.getColor(getContext(), R.color.colorBlue);
        }else {
            return mDefaultLineColor;
        }
    }

    private void setCenterInternal(LatLng center) {
        if (mGoogleMap != null) {
            // Zoom 17 matches the centering zoom used by the AMap implementation.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 17));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            // A gesture that starts within 60dp of the left edge stays available to the parent.
            // Any other gesture blocks parent interception until it ends.
            if (x > mTouchLeftLimit) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // Enabling the location layer throws a SecurityException when location permission is
        // missing. Catching it keeps the rest of setup running, and the map works without the
        // location dot.
        try {
            googleMap.setMyLocationEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A tap on a marker whose info window is open closes the window and consumes the click.
        // Returning false lets the map's default handling run.
        googleMap.setOnMarkerClickListener(marker -> {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                return true;
            }
            return false;
        });
    }

    @Override
    public void initialize() {
        // If this is called before onMapReady, nothing happens and nothing replays it later, so
        // the host must call it once the map is ready.
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // Without fine location permission, the UI settings above still apply but the camera
            // is left where it is.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The last known GPS fix may be null when no fix has been recorded yet.
            Location location = locationManager == null ? null : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                LatLng lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 15));
            }else {
                // zoomBy is relative: it adds 15 to the current zoom level without moving the
                // camera target.
                mGoogleMap.moveCamera(CameraUpdateFactory.zoomBy(15f));
            }


        }
    }

    /**
     * This does nothing, so the Google Maps logo stays visible.
     */
    @Override
    public void hideLogo() {

    }

    @Override
    public void setLocationButtonEnable(boolean enabled) {
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(enabled);
        }
    }

    @Override
    public void setZoomControlEnable(boolean enabled) {
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setZoomControlsEnabled(enabled);
        }
    }

    @Override
    public void clear() {
        if (mGoogleMap != null) {
            // Unlike the AMap version, this removes everything on the map, including markers added
            // by addAnnotation.
            mGoogleMap.clear();
        }
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        if (mGoogleMap == null) { return; }

        final LatLng center = new LatLng(latitude, longitude);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 17));
    }

    @Override
    public void updateTrackOverlay(List<AgpsTrackPoint> trackPoints, boolean center) {
        updateTrackOverlay(trackPoints, getDefaultLineColor(), center);
    }

    @Override
    public void updateTrackOverlay(List<AgpsTrackPoint> trackPoints,
                                   @ColorInt int lineColor,
                                   boolean center) {
        // Before the map is ready, track updates are dropped and the previous track is left as it
        // was.
        if (mGoogleMap == null) { return; }

        // The old track is removed even when the new list is empty, so null or empty input just
        // clears the track.
        if (mPolyline != null) {
            mPolyline.remove();
        }

        if (trackPoints == null || trackPoints.isEmpty()) {
            return;
        }

        List<LatLng> trackPointList = new ArrayList<>();
        for (AgpsTrackPoint point : trackPoints) {
            // Points are used exactly as given, with no coordinate conversion.
            trackPointList.add(new LatLng(point.latitude, point.longitude));
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(trackPointList)
                .width(10)
                .color(lineColor);

        mPolyline = mGoogleMap.addPolyline(polylineOptions);

        if (center) {
            // The camera centers on the first track point at zoom 17.
            setCenterInternal(trackPointList.get(0));
        }
    }

    @Override
    public void addAnnotation(@Nullable AGpsAnnotation annotation) {
        if (annotation == null) { return; }

        // Annotations added before the map is ready are dropped, not queued. Title and content
        // must be non-null, because toString is called on both.
        if (mGoogleMap == null) {
            return;
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(annotation.latitude, annotation.longitude));
        markerOptions.title(annotation.getTitle().toString());
        markerOptions.snippet(annotation.getContent().toString());
        // An icon resource of 0 keeps the default marker image.
        if (annotation.getAnnotationIconRes() != 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), annotation.getAnnotationIconRes())));
        }
        mGoogleMap.addMarker(markerOptions);
    }

    @Override
    public View getView() {
        return this;
    }
}
