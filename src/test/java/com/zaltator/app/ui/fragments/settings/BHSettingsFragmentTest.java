package com.zaltator.app.ui.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zaltator.app.start.AppHost;
import com.zaltator.protocol.models.BHUserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The Settings tab's strides in the user info's units, and its metric switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class BHSettingsFragmentTest {

    @After
    public void quit() throws Exception {
        AppHost.quit();
    }

    @Test
    public void stridesShowInTheUserInfosUnitsAndTheMetricSwitchConvertsThem() throws Exception {
        BHUserInfo stored = new BHUserInfo();
        stored.setImperialEnabled(true);
        stored.walkStride = 76;
        stored.runStride = 102;
        stored.saveToPreference(RuntimeEnvironment.getApplication());
        AppHost host = AppHost.launch(true);
        host.tapText("Settings");
        // the screen reads the user info on a worker thread
        for (int i = 0; i < 50 && host.shownText("2ft6in") == null; i++) {
            Thread.sleep(20);
            host.idle(20);
        }
        assertEquals(Arrays.asList("Walking stride", "2ft6in"), host.rowTexts("Walking stride"));
        assertEquals(Arrays.asList("Running stride", "3ft4in"), host.rowTexts("Running stride"));
        assertFalse(host.switchIn("Metric units").isChecked());

        host.switchIn("Metric units").performClick();
        host.idle(100);
        assertEquals(Arrays.asList("Walking stride", "76cm"), host.rowTexts("Walking stride"));
        assertEquals(Arrays.asList("Running stride", "102cm"), host.rowTexts("Running stride"));
    }
}
