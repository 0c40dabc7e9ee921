package com.zaltator.app.features.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.zaltator.app.start.AppHost;
import com.zaltator.host.OutsideServers;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.UartBinderHelper;
import com.zaltator.wristbandhrpro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** Settings → Firmware upgrade against the firmware table of the stand-in server, with the band bound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp", shadows = ShadowWristbandGatt.class)
public class FirmwareUpgradeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newerFirmwareIsShownDownloadedAndTheBandOpensDfu() throws Exception {
        File dir = folder.newFolder("firmware");
        byte[] firmware = new byte[3000];
        new Random(3).nextBytes(firmware);
        Files.write(new File(dir, "z7_v23.zip").toPath(), firmware);
        File row = new File(dir, "z7_v23.zip.properties");
        try (OutsideServers ignored = OutsideServers.start(folder.getRoot());
             Wristband band = Wristband.fromArgs("name=Z7 C0DE", "address=C4:7C:8D:00:C0:DE", "firmware=21", "battery=52")) {
            AppHost host = AppHost.launch(true);
            assertTrue(host.bindBand(band));
            host.tapText(host.app.getString(R.string.settings_title));

            // the band's build is the newest
            writeRow(row, 21);
            String upToDate = host.app.getString(R.string.message_NewestFmVersion);
            host.tapText(host.app.getString(R.string.settings_FirmwareUpgrade));
            assertTrue(host.await(15000, () -> upToDate.equals(ShadowToast.getTextOfLatestToast())));

            writeRow(row, 23);
            host.tapText(host.app.getString(R.string.settings_FirmwareUpgrade));
            assertTrue(host.await(15000, () -> host.texts().contains(host.app.getString(R.string.device_upgrade_new_version_found))));
            host.tapText(host.app.getString(R.string.all_Continue));
            assertTrue(host.texts().containsAll(Arrays.asList("z7_v23.zip", "1.2.3", "Fixes", "Z7 C0DE", "V 21")));

            host.tapText(host.app.getString(R.string.dfu_btn_Download));
            assertTrue(host.await(15000, () -> host.texts().contains(host.app.getString(R.string.dfu_status_DownloadComplete))));
            assertEquals(100, ((ProgressBar) host.current.findViewById(R.id.dfu_dl_progressbar)).getProgress());
            assertArrayEquals(firmware, Files.readAllBytes(new File(host.app.getFilesDir(), "firmware/z7_v23.zip").toPath()));

            // the band acknowledges the open-DFU command and drops the link; the app looks for its DFU target
            host.tapText(host.app.getString(R.string.dfu_btn_OpenDfu));
            assertTrue(host.await(15000, () -> BHUartBinder.getInstance().getUartConnectionState() == UartBinderHelper.STATE_DISCONNECTED));
            assertTrue(host.texts().contains(host.app.getString(R.string.dfu_status_SearchingDfuTarg)));
            // the stand-in has no DFU bootloader to advertise: the 20 s scan ends without a target
            host.idle(20000);
            assertTrue(host.texts().contains(host.app.getString(R.string.dfu_status_DfuTarg_NotFound)));
        }
    }

    private static void writeRow(File row, int build) throws Exception {
        Files.write(row.toPath(), ("DeviceType=bh_z7\nBuild=" + build + "\nVersion=1.2.3\nUpdateContent=Fixes\n")
                .getBytes(StandardCharsets.UTF_8));
    }
}
