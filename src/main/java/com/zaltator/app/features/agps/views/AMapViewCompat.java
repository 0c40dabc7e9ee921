/*
 * MapViewCompat implementation built on the AMap TextureMapView. Every latitude and longitude
 * passed in is treated as raw GPS and converted through a lazily created CoordinateConverter
 * before it places a marker, a track or the camera. Only one track polyline is kept:
 * updateTrackOverlay removes the old one before drawing, and clear removes only that polyline, so
 * markers added by addAnnotation stay. A touch-down more than 60dp from the left edge stops the
 * parent from taking over the gesture, so the map can be panned inside scrolling containers.
 */
package com.zaltator.app.features.agps.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zaltator.app.features.agps.data.AGpsAnnotation;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.zaltator.app.utils.Dimens;
import com.zaltator.wristbandhrpro.R;

import java.util.ArrayList;
import java.util.List;

public class AMapViewCompat extends TextureMapView implements MapViewCompat {

    /**
     * This is the zoom level applied whenever the camera is centered on a point, by setCenter or
     * by a centered track.
     */
    private static final float CENTER_ZOOM_RATE = 17.0f;

    private AMap mAMap;
    private Polyline mPolyline;
    private CoordinateConverter mCoordinateConverter;

    // Min left distance from View
    private int mTouchLeftLimit = 0;
    private int mTouchRightLimit = 0;

    private int mDefaultLineColor = 0;

    public AMapViewCompat(Context context) {
        super(context);
        init();
    }

    public AMapViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTouchLeftLimit = Dimens.dp2px(getContext(), 60);
        mTouchRightLimit = getWidth() - mTouchLeftLimit;

        mAMap = getMap();
        // The marker click handler is registered at construction, so it works even before
        // initialize() is called.
        mAMap.setOnMarkerClickListener(mMarkerClickListener);
    }

    private CoordinateConverter getCoordinateConverter() {
        if (mCoordinateConverter == null) {
            mCoordinateConverter = new CoordinateConverter(getContext());
        }
        return mCoordinateConverter;
    }

    /**
     * Zero means "unset", so this falls back to the colorBlue resource. A stored color of exactly
     * 0 can therefore never be returned.
     */
    public int getDefaultLineColor() {
        if (mDefaultLineColor == 0) {
            return ContextCompat.getColor(getContext(), R.color.colorBlue);
        } else {
            return mDefaultLineColor;
        }
    }

    /**
     * Convert latitude and longitude of GPS to the AMap latitude and
     * longitude
     */
    private LatLng gpsToGdLatLng(double latitude, double longitude) {
        final LatLng sourceLatLng = new LatLng(latitude, longitude);
        // The result is in the map's own coordinate system. Every public method that takes
        // coordinates routes them through here, and none places raw GPS values on the map.
        return getCoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(sourceLatLng).convert();
    }

    private void setCenterInternal(LatLng center) {
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, CENTER_ZOOM_RATE));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            // A gesture that starts within 60dp of the left edge stays available to the parent,
            // for example for an edge swipe. Any other gesture blocks parent interception until it
            // ends. At 3x density the limit is 180px, so a down at x=100 can go to the parent
            // while one at x=200 stays with the map.
            if (x > mTouchLeftLimit) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        // The map's own interception decision is still delegated to the superclass.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void initialize() {
        mAMap.getUiSettings().setMyLocationButtonEnabled(true); // 显示默认的定位按钮
        mAMap.getUiSettings().setZoomControlsEnabled(false);    // 隐藏默认的缩放按钮
        // A negative bottom margin pushes the logo out of view, as hideLogo also does.
        mAMap.getUiSettings().setLogoBottomMargin(-50);         // 隐藏logo
        // 定义自己的MyLocationStyle
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 定位圈颜色、线框颜色。
        myLocationStyle.radiusFillColor(0x553B99FC);
        myLocationStyle.strokeColor(0xFF3B99FC);
        // The blue location dot refreshes every 2000 ms.
        myLocationStyle.interval(2000);

        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);// 开启显示定位数据（定位蓝点）

        // zoomBy is relative: it adds 7 to the current zoom level rather than setting level 7.
        mAMap.moveCamera(CameraUpdateFactory.zoomBy(7.0f));     // 地图缩放至城市级别
    }

    @Override
    public void setLocationButtonEnable(boolean enabled) {
        mAMap.getUiSettings().setMyLocationButtonEnabled(enabled);
    }

    @Override
    public void setZoomControlEnable(boolean enabled) {
        mAMap.getUiSettings().setZoomControlsEnabled(enabled);
    }

    @Override
    public void hideLogo() {
        mAMap.getUiSettings().setLogoBottomMargin(-50);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void clear() {
        // Only the track is removed here; markers from addAnnotation remain on the map.
        if (mPolyline != null) {
            mPolyline.remove();
        }
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        final LatLng center = gpsToGdLatLng(latitude, longitude);
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, CENTER_ZOOM_RATE));
    }

    @Override
    public void updateTrackOverlay(List<AgpsTrackPoint> trackPoints, boolean center) {
        updateTrackOverlay(trackPoints, getDefaultLineColor(), center);
    }

    @Override
    public void updateTrackOverlay(List<AgpsTrackPoint> trackPoints,
                                   @ColorInt int lineColor,
                                   boolean center) {
        // The old track is removed even when the new list is empty, so passing null or an empty
        // list just clears the track.
        if (mPolyline != null) {
            mPolyline.remove();
        }

        if (trackPoints == null || trackPoints.isEmpty()) {
            return;
        }

        List<LatLng> points = new ArrayList<>();
        for (AgpsTrackPoint point : trackPoints) {
            points.add(gpsToGdLatLng(point.latitude, point.longitude));
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(points)
                .width(10)
                .color(lineColor);

        mPolyline = mAMap.addPolyline(polylineOptions);

        if (center) {
            // mPolyline holds the converted points, so this centers on the first track point in
            // map coordinates.
            setCenterInternal(mPolyline.getPoints().get(0));
        }
    }

    @Override
    public void addAnnotation(@Nullable AGpsAnnotation annotation) {
        // Null annotations are ignored. A non-null annotation must have a non-null title and
        // content, because toString is called on both.
        if (annotation == null) { return; }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(gpsToGdLatLng(annotation.latitude, annotation.longitude));
        markerOptions.title(annotation.getTitle().toString());
        markerOptions.snippet(annotation.getContent().toString());
        // An icon resource of 0 keeps the map's default marker image.
        if (annotation.getAnnotationIconRes() != 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), annotation.getAnnotationIconRes())));
        }
        mAMap.addMarker(markerOptions);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * A tap on a marker whose info window is open closes the window and consumes the click.
     * Returning false otherwise lets the map run its default marker-click handling.
     */
    private final AMap.OnMarkerClickListener mMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                return true;
            }
            return false;
        }
    };
}
