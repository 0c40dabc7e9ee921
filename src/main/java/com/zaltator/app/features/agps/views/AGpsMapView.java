/*
 * A frame that stacks a full-size map with a scale button at the bottom-end corner and a GPS
 * signal icon at the top-start corner. The stored map source in AGpsUserDefaults decides which
 * MapViewCompat implementation fills the map slot. updateMapSource rereads that setting and swaps
 * the implementation when it has changed. The host wires the scale button itself and reaches the
 * map through getMapViewCompat.
 */
package com.zaltator.app.features.agps.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zaltator.app.features.agps.models.AGpsUserDefaults;
import com.zaltator.app.utils.Dimens;
import com.zaltator.wristbandhrpro.R;

public class AGpsMapView extends FrameLayout {

    private MapViewCompat mMapViewCompat;
    private ImageButton mScaleButton;
    private ImageView mGpsSignalIv;

    private int mCurrentMapSource;

    public AGpsMapView(@NonNull Context context) {
        super(context);
        initialize(context, null);
    }

    public AGpsMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The source must be read before setupMapView, which chooses the implementation from it.
        mCurrentMapSource = AGpsUserDefaults.getMapSource(context);
        setupMapView();

        // 缩放按钮
        mScaleButton = new ImageButton(context);
        // A fixed id lets the button be found by id from outside this class.
        mScaleButton.setId(R.id.agps_btn_scale);
        mScaleButton.setBackground(null);
        mScaleButton.setImageResource(R.drawable.agps_btn_hide);
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        addView(mScaleButton, lp);

        // GPS信号质量指示
        mGpsSignalIv = new ImageView(getContext());
        mGpsSignalIv.setBackground(null);
        mGpsSignalIv.setImageResource(R.drawable.agps_signal0);

        lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.START | Gravity.TOP;
        // Both the top and left margins get the same 8dp offset.
        lp.topMargin = lp.leftMargin = Dimens.dp2px(getContext(), 8);

        addView(mGpsSignalIv, lp);
    }

    private void setupMapView() {
        // Map source 1 selects Google Maps, anything else AMap
        if (mCurrentMapSource == 1) {
            mMapViewCompat = new GMapViewCompat(getContext());
        } else {
            mMapViewCompat = new AMapViewCompat(getContext());
        }
        // Index 0 keeps the map beneath the button and the signal icon, which matters after a swap
        // in updateMapSource, when those overlays already exist.
        addView(mMapViewCompat.getView(), 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns true only when the map was replaced. The new map view has none of the old track or
     * markers and has not been initialized, and any MapViewCompat reference obtained earlier now
     * points to a detached view.
     */
    public boolean updateMapSource() {
        int mapSource = AGpsUserDefaults.getMapSource(getContext());
        if (mCurrentMapSource != mapSource) {
            mCurrentMapSource = mapSource;

            if (mMapViewCompat != null) {
                removeView(mMapViewCompat.getView());
                mMapViewCompat = null;
            }
            setupMapView();

            return true;
        }
        return false;
    }

    public MapViewCompat getMapViewCompat() {
        return mMapViewCompat;
    }

    public ImageButton getScaleButton() {
        return mScaleButton;
    }

    /**
     * drawableId is a drawable resource id, for example R.drawable.agps_signal0 as set at startup.
     */
    public void setGpsSignalDrawable(int drawableId) {
        mGpsSignalIv.setImageResource(drawableId);
    }
}
