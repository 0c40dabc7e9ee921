/*
 * Launches the app with a bound band and shows Home, then has the band push three kinds of packet.
 * First, a totals push updates the step count on screen. Second, a music-control push makes the
 * app dispatch a media key down and up. Third, an end-call push makes the app try to end the call.
 * The end-call path cannot finish under Robolectric, so only its logged reason is checked.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.zaltator.app.start.AppHost;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;
import com.zaltator.protocol.annotations.BHPlayControlStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

/** What the bound band pushes while the app shows Home: today's totals, music control, end call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = ShadowWristbandGatt.class)
public class BandPushTest {

    @Test
    public void homeShowsThePushedTotalsMusicControlPressesMediaKeysEndCallReachesTheTelephonyCall() throws Exception {
        try (Wristband band = Wristband.fromArgs("name=Z7 C0DE", "address=C4:7C:8D:00:C0:DE", "firmware=21",
                "battery=52", "day.0.steps=0 0 0 0 0 0 0 1200 800")) {
            AppHost host = AppHost.launchWithBand(band);
            assertTrue(host.awaitTexts("2000", "steps"));
            // Adds 345 steps at hour 9; after the totals push Home shows 2000 + 345 = 2345.
            band.walk(9, 345);
            band.pushTodayTotals();
            assertTrue(host.awaitTexts("2345", "steps"));

            AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
            band.pushMusicControl(BHPlayControlStatus.NEXT);
            // A press is a down event followed by an up event, so two dispatched events mean one
            // complete key press.
            assertTrue(host.await(15000, () -> shadowOf(audio).getDispatchedMediaKeyEvents().size() == 2));
            List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
            assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
            assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
            assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(1).getKeyCode());

            // the app ends the call through the hidden ITelephony by reflection: under Robolectric getITelephony()
            // gives null (no phone service; on API 29+ ITelephony has no endCall either), and the app prints why
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            PrintStream saved = System.err;
            // System.err is captured because the end-call path reports its failure there; the
            // auto-flush stream makes the text visible to the waiting check.
            System.setErr(new PrintStream(err, true));
            try {
                band.pushEndCall();
                assertTrue(host.await(15000, () -> err.toString().contains("BHDataManager.endCall")));
            } finally {
                // Restoring System.err in finally keeps the capture from leaking into later tests
                // if the wait fails.
                System.setErr(saved);
            }
        }
    }
}
