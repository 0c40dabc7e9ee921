/*
 * Binds a scripted wristband through the app and opens Settings. It then checks that the settings
 * header shows the band's name, its firmware version and a battery icon. The band's firmware and
 * battery values are set from the arguments it is built with.
 */
package com.zaltator.app.ui.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.app.start.AppHost;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.wristbandhrpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = ShadowWristbandGatt.class)
public class BandScanTest {

    @Test
    public void theScanListsTheBandAndATapBindsItAndFillsTheSettingsHeader() throws Exception {
        AppHost host = AppHost.launch(true);
        // The step list has one value per hour. Only hours 7 to 9 have steps (120 + 800 + 300 =
        // 1220), so the band has some history for today.
        Wristband band = Wristband.fromArgs("name=Z7 C0DE", "address=C4:7C:8D:00:C0:DE", "firmware=23", "battery=52",
                "day.0.steps=0,0,0,0,0,0,0,120,800,300,0,0,0,0,0,0,0,0,0,0,0,0,0,0");

        assertTrue("the band was not listed or not bound", host.bindBand(band));
        // Once binding succeeds, the binder must report connection state 20.
        assertEquals(20, BHUartBinder.getInstance().getUartConnectionState());

        // The tap is found by the localized title text, so it follows the string resource rather
        // than a fixed label.
        host.tapText(host.app.getString(R.string.settings_title));
        assertEquals("Z7 C0DE", ((TextView) host.current.findViewById(R.id.fragment_settings_deviceNameTV)).getText().toString());
        // The version line is "v" followed by the firmware number, so firmware=23 shows as "v23".
        assertEquals("v23", ((TextView) host.current.findViewById(R.id.fragment_settings_deviceVersionTV)).getText().toString());
        ImageView battery = host.current.findViewById(R.id.fragment_settings_batteryLevelImageView);
        // A level of 52 maps to the 50 drawable, so the icon works in steps rather than showing
        // the exact percentage.
        assertEquals(R.drawable.ic_battery_50, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }
}
