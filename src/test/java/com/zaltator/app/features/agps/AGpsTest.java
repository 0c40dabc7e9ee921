/*
 * Runs the GPS workout service through a start and a stop with the location permission granted.
 * Afterwards exactly one notification must be left, the finish one. A second test checks that the
 * heart-rate marker is laid out at least as wide as its value text.
 */
package com.zaltator.app.features.agps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.zaltator.app.features.agps.services.AGpsService;
import com.zaltator.app.features.chart.HeartRateEntry;
import com.zaltator.app.features.chart.HeartRateMarker;
import com.zaltator.wristbandhrpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** A GPS workout: the service that records its track, and the marker of its heart-rate chart. */
@RunWith(RobolectricTestRunner.class)
public class AGpsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFinishNotificationStaysOnceTheTrackStops() {
        // The permission is granted before the track is started.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<AGpsService> service = Robolectric.buildService(AGpsService.class).create();
        service.get().startAGps(1, false);
        service.get().stopAGps();
        // Destroying the service is part of the check, because the finish notification must
        // outlive it.
        service.destroy();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one notification is allowed, so whatever the service showed while tracking must
        // be gone, leaving only the finish one.
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.agps_notification_sport_finish),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /**
     * Native graphics mode makes Paint.measureText return real text widths, so the width
     * comparison below reflects real text.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHeartRateMarkerIsAsWideAsTheValueItShows() {
        HeartRateMarker marker = new HeartRateMarker(app);
        // as the chart does when a point is tapped
        marker.refreshContent(new HeartRateEntry(0, 72, System.currentTimeMillis()), null);
        TextView value = (TextView) marker.getChildAt(0);
        // The marker's first child is the value text. The marker must be at least as wide as that
        // text, measured with the text's own paint.
        assertTrue(marker.getWidth() >= value.getPaint().measureText(value.getText().toString()));
    }
}
