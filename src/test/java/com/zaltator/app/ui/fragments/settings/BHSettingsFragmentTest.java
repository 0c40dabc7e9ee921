/*
 * Drives the Settings tab through AppHost and checks what it shows, and also the user info bytes
 * that a test band receives. Tests that need a band use launchBoundOnSettings, which launches the
 * app, binds the band through bindBand and opens Settings. These tests save through save(), which
 * waits for the saved toast before it reads the band's bytes. The band-bound tests use a tall
 * screen so that rows far down the list stay within the window, where tapText can find them.
 */
package com.zaltator.app.ui.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.zaltator.app.start.AppHost;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.UartBinderHelper;
import com.zaltator.protocol.models.BHUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The Settings tab: its strides in the user info's units and its metric switch; with the band bound, edits saved to
 * the band and the band removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = ShadowWristbandGatt.class)
public class BHSettingsFragmentTest {

    @Test
    public void stridesShowInTheUserInfosUnitsAndTheMetricSwitchConvertsThem() throws Exception {
        // This is stored before launch. 76 cm is about 29.9 in, shown as 2ft6in, and 102 cm is
        // about 40.2 in, shown as 3ft4in.
        BHUserInfo stored = new BHUserInfo();
        stored.setImperialEnabled(true);
        stored.walkStride = 76;
        stored.runStride = 102;
        stored.saveToPreference(RuntimeEnvironment.getApplication());
        AppHost host = AppHost.launch(true);
        host.tapText("Settings");
        // the screen fills its rows from the user info in a posted task
        host.await(15000, () -> host.shownText("2ft6in") != null);
        assertEquals(Arrays.asList("Walking stride", "2ft6in"), host.rowTexts("Walking stride"));
        assertEquals(Arrays.asList("Running stride", "3ft4in"), host.rowTexts("Running stride"));
        assertFalse(host.switchIn("Metric units").isChecked());

        // Turning metric on shows the stored centimetres again, 76 and 102.
        host.switchIn("Metric units").performClick();
        host.idle(100);
        assertEquals(Arrays.asList("Walking stride", "76cm"), host.rowTexts("Walking stride"));
        assertEquals(Arrays.asList("Running stride", "102cm"), host.rowTexts("Running stride"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void theHourSwitchStrideAndGoalAreSavedToTheBand() throws Exception {
        try (Wristband band = band()) {
            AppHost host = launchBoundOnSettings(band);
            // After this tap, the reminder ranges read in 12-hour form.
            host.switchIn("24-hour time").performClick();
            host.idle(100);
            assertEquals(Arrays.asList("Phone calls", "12:00AM~11:59PM"), host.rowTexts("Phone calls"));
            assertEquals(Arrays.asList("Raise to wake", "AM07:00~PM10:59"), host.rowTexts("Raise to wake"));
            host.tapText("Walking stride");
            // One row turns the stride from 55cm to 65cm, and two rows turn the goal from 8000 to
            // 10000 steps, as the row texts show.
            host.turnPicker("55cm", 0, 1);
            host.pressBack();
            host.tapText("Steps goal");
            host.turnPicker("8000steps", 0, 2);
            host.pressBack();
            assertEquals(Arrays.asList("Walking stride", "65cm"), host.rowTexts("Walking stride"));
            assertEquals(Arrays.asList("Steps goal", "10000steps"), host.rowTexts("Steps goal"));

            byte[] user = save(host, band);
            // The progress dialog carried the saving message and is no longer showing once the
            // toast has appeared.
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals("Saving settings…", shadowOf(progress).getMessage());
            assertFalse(progress.isShowing());
            // A set bit 0 in byte 0 means 12-hour time. The goal is little-endian in bytes 4 and
            // 5: 10000 is 0x2710, so 0x10 comes first, then 0x27.
            assertEquals(1, user[0] & 1);                                   // 12-hour
            assertEquals(65, user[2]);                                      // walking stride
            assertEquals(10000, (user[4] & 0xFF) | (user[5] & 0xFF) << 8);  // steps goal
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void reminderAndSwitchEditsAreSavedToTheBand() throws Exception {
        try (Wristband band = band()) {
            AppHost host = launchBoundOnSettings(band);
            host.tapText("Phone calls");
            // This On/Off switch is on the Phone calls screen opened above. The vibration type is
            // set there too, where one row turns Staccato into Wave, and then pressBack returns to
            // Settings.
            host.switchIn("On/Off").performClick();
            host.tapText("Vibration type");
            host.turnPicker("Staccato", 0, 1);
            host.pressBack();
            assertEquals(Arrays.asList("Vibration type", "Wave"), host.rowTexts("Vibration type"));
            host.pressBack();
            host.tapText("High heart rate alert");
            host.turnPicker("160bpm", 0, 1);
            host.pressBack();
            host.tapText("Raise to wake");
            host.switchIn("On/Off").performClick();
            host.pressBack();
            assertEquals(Arrays.asList("Phone calls", "Off"), host.rowTexts("Phone calls"));

            byte[] user = save(host, band);
            assertEquals(0, user[12]);                                      // call reminder off
            assertEquals(0x41, user[15]);                                   // its ring: wave, once
            // 165 does not fit a signed byte, so it is masked with 0xFF. One row up from 160bpm
            // gave it.
            assertEquals(165, user[24] & 0xFF);                             // high heart rate alert
            assertEquals(0, user[31]);                                      // raise to wake off
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void removingTheBandUnbindsItAndTheHeaderOffersToAddOne() throws Exception {
        try (Wristband band = band()) {
            AppHost host = launchBoundOnSettings(band);
            // Removing asks first, and Continue confirms. The toast marks the end of the unbind.
            host.tapText("Remove band");
            assertTrue(host.texts().contains("Remove the band from this phone?"));
            host.tapText("Continue");

            assertTrue(host.await(15000, () -> "The band was removed".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(band.isBound());
            // The band no longer counts itself bound, and the UART link is down. The header shows
            // Add a band where the band's name was.
            assertEquals(UartBinderHelper.STATE_DISCONNECTED, BHUartBinder.getInstance().getUartConnectionState());
            assertTrue(host.texts().contains("Add a band"));
            assertFalse(host.texts().contains("Z7 C0DE"));
        }
    }

    /**
     * Every band-bound test uses the same name, address, firmware and battery. The name is the
     * text that bindBand waits for in the scan.
     */
    private static Wristband band() {
        return Wristband.fromArgs("name=Z7 C0DE", "address=C4:7C:8D:00:C0:DE", "firmware=21", "battery=52");
    }

    private static AppHost launchBoundOnSettings(Wristband band) throws Exception {
        AppHost host = AppHost.launch(true);
        assertTrue(host.bindBand(band));
        host.tapText("Settings");
        return host;
    }

    /** Save in the title bar; the user info the band holds once the app tells it is saved. */
    private static byte[] save(AppHost host, Wristband band) throws Exception {
        // Waiting for the toast, 15 s at most, lets the band receive the write before its bytes
        // are read.
        host.tapText("Save");
        assertTrue(host.await(15000, () -> "Settings saved".equals(ShadowToast.getTextOfLatestToast())));
        return band.getUserInfo();
    }
}
