/*
 * Writes a weather table to a temporary folder and starts local servers that answer from it, then
 * binds a band. It then delivers the phone's first location fix. The app looks up the weather for
 * that fix and sends it to the band in a time write. The test waits until the band reports the
 * expected category and temperature.
 */
package com.zaltator.protocol.features.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zaltator.app.start.AppHost;
import com.zaltator.host.OutsideServers;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The weather the stand-in server gives for the phone's first location fix reaches the bound band in a time write. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWristbandGatt.class)
public class WeatherToBandTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theWeatherAtThePhonesLocationReachesTheBand() throws Exception {
        // Each line maps "latitude,longitude" to a code, an icon and a temperature. The second
        // line does not match the simulated fix, so the lookup must go by location.
        Files.write(new File(folder.getRoot(), "weather.properties").toPath(),
                "48.14,11.58=500 10d 17.6\n-33.87,151.21=800 01d 24.0\n".getBytes(StandardCharsets.UTF_8));
        // Both resources close at the end, the band first and then the servers, in reverse order
        // of opening.
        try (OutsideServers ignored = OutsideServers.start(folder.getRoot());
             Wristband band = Wristband.fromArgs("name=Z7 C0DE", "address=C4:7C:8D:00:C0:DE", "firmware=21", "battery=52")) {
            AppHost host = AppHost.launch(true);
            assertTrue(host.bindBand(band));

            // the phone had no location yet: the fix comes while the band is connected
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(48.14);
            location.setLongitude(11.58);
            // The fix is simulated only after binding, so the weather fetch must start from the
            // location update while connected.
            shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            // light rain (category 3), 17 °C
            assertTrue(host.await(30000, () -> Arrays.equals(new int[]{3, 17}, band.getWeather())));
        }
    }
}
