/*
 * Drives the firmware upgrade through the app's screens with AppHost, against OutsideServers
 * serving the temporary folder and a Wristband on the shadowed GATT stack. Each firmware row is a
 * .properties file beside its zip package in the folder's firmware directory: writeRow fills it,
 * and dfuPackage builds the zip from the seeded image. The first test goes from the up-to-date
 * check through the download, the open-DFU command and the upload to the app's restart. The other
 * two start with the band already in its bootloader, reached through
 * downloadForTheBandInItsBootloader. One uploads to the end with uploadToTheEnd; the other feeds a
 * package with no image and expects Upload to come back enabled.
 */
package com.zaltator.app.features.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltator.app.MainActivity2;
import com.zaltator.app.SplashActivity;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Settings → Firmware upgrade against the firmware table of the stand-in server, to the band and to its bootloader. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp", shadows = ShadowWristbandGatt.class)
public class FirmwareUpgradeTest {

    /**
     * Each test gets a fresh folder, so newFolder("firmware") runs once per test and does not
     * clash with an earlier test's folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newerFirmwareIsDownloadedAndUploadedToTheBandInItsBootloader() throws Exception {
        File dir = folder.newFolder("firmware");
        byte[] image = image();
        byte[] zip = dfuPackage(image);
        // The package is named as the row file and as the downloaded copy the test checks later.
        Files.write(new File(dir, "z7_v23.zip").toPath(), zip);
        // Only the row's path is set here: the row is written at build 21 and then rewritten at
        // build 23 while the server runs.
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
            // await polls the condition for up to 15 s, until the latest toast carries the
            // up-to-date message.
            assertTrue(host.await(15000, () -> upToDate.equals(ShadowToast.getTextOfLatestToast())));

            // Raising the row to 23 while the server is running makes the same tap find a newer
            // build.
            writeRow(row, 23);
            host.tapText(host.app.getString(R.string.settings_FirmwareUpgrade));
            assertTrue(host.await(15000, () -> host.texts().contains(host.app.getString(R.string.device_upgrade_new_version_found))));
            host.tapText(host.app.getString(R.string.all_Continue));
            // The package page shows the file name, the row's Version and UpdateContent, the
            // band's name and its firmware as "V 21".
            assertTrue(host.texts().containsAll(Arrays.asList("z7_v23.zip", "1.2.3", "Fixes", "Z7 C0DE", "V 21")));

            host.tapText(host.app.getString(R.string.dfu_btn_Download));
            assertTrue(host.await(15000, () -> host.texts().contains(host.app.getString(R.string.dfu_status_DownloadComplete))));
            assertEquals(100, ((ProgressBar) host.current.findViewById(R.id.dfu_dl_progressbar)).getProgress());
            // The download is stored in the app's files directory under firmware/ with the
            // server's file name, byte for byte the zip that was served.
            assertArrayEquals(zip, Files.readAllBytes(new File(host.app.getFilesDir(), "firmware/z7_v23.zip").toPath()));

            // the band acknowledges the open-DFU command, drops the link and advertises its bootloader
            host.tapText(host.app.getString(R.string.dfu_btn_OpenDfu));
            // The test waits first for the band's link to report disconnected, and only then for
            // the page to report the bootloader found.
            assertTrue(host.await(15000, () -> BHUartBinder.getInstance().getUartConnectionState() == UartBinderHelper.STATE_DISCONNECTED));
            assertTrue(host.await(15000, () -> host.texts().contains(host.app.getString(R.string.dfu_status_DfuTarg_Found))));
            uploadToTheEnd(host);
            // The band keeps the image it received; matching the .bin entry shows that the app
            // sent the image out of the package, not the zip itself.
            assertArrayEquals(image, band.getFirmwareImage());

            // the app starts again through its splash screen
            host.followStartedActivity();
            assertTrue(host.current instanceof SplashActivity);
            // The splash screen in turn starts the main activity.
            host.followStartedActivity();
            assertTrue(host.current instanceof MainActivity2);
        }
    }

    @Test
    public void aBandInItsBootloaderIsListedByAddABandAndUpgraded() throws Exception {
        File dir = folder.newFolder("firmware");
        byte[] image = image();
        Files.write(new File(dir, "z7_v23.zip").toPath(), dfuPackage(image));
        // Here the row is written before the server starts, already at build 23, above the band's
        // 21.
        writeRow(new File(dir, "z7_v23.zip.properties"), 23);
        // With bootloader=true the band is reached through the scan, and the upgrade goes ahead
        // without an open-DFU tap.
        try (OutsideServers ignored = OutsideServers.start(folder.getRoot());
             Wristband band = Wristband.fromArgs("name=Z7 C0DE", "address=C4:7C:8D:00:C0:DE", "firmware=21", "battery=52",
                     "bootloader=true")) {
            AppHost host = downloadForTheBandInItsBootloader();
            uploadToTheEnd(host);
            assertArrayEquals(image, band.getFirmwareImage());
        }
    }

    @Test
    public void aFailedUploadLetsTheUserTryAgain() throws Exception {
        File dir = folder.newFolder("firmware");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("readme.txt")); // a package with no image in it
            out.write("Z7 firmware".getBytes(StandardCharsets.UTF_8));
        }
        // The bytes are read only after the try has closed the zip stream.
        Files.write(new File(dir, "z7_v23.zip").toPath(), zip.toByteArray());
        writeRow(new File(dir, "z7_v23.zip.properties"), 23);
        try (OutsideServers ignored = OutsideServers.start(folder.getRoot());
             Wristband band = Wristband.fromArgs("name=Z7 C0DE", "address=C4:7C:8D:00:C0:DE", "firmware=21", "battery=52",
                     "bootloader=true")) {
            AppHost host = downloadForTheBandInItsBootloader();
            // Uploading this package fails, and the page is then expected to enable the Upload
            // button again.
            host.tapText(host.app.getString(R.string.dfu_btn_Upload));
            View upload = host.current.findViewById(R.id.dfu_btn_upload);
            assertTrue(host.await(15000, upload::isEnabled));
            // The band received no image at all.
            assertNull(band.getFirmwareImage());
        }
    }

    /** Add a band lists the band in its bootloader; tapping it leads to the firmware check and the download. */
    private static AppHost downloadForTheBandInItsBootloader() throws Exception {
        // No bindBand call here: the band is reached only through the Add a band scan.
        AppHost host = AppHost.launch(true);
        host.tapText(host.app.getString(R.string.settings_title));
        host.tapText(host.app.getString(R.string.settings_btn_ScanDevice));
        // The scan list is expected to show the bootloader as DFU_Z7_C0DE, not under the band's
        // own name.
        assertTrue(host.await(15000, () -> host.texts().contains("DFU_Z7_C0DE")));
        host.tapText("DFU_Z7_C0DE");
        assertTrue(host.await(15000, () -> host.texts().contains(host.app.getString(R.string.device_upgrade_new_version_found))));
        host.tapText(host.app.getString(R.string.all_Continue));
        host.tapText(host.app.getString(R.string.dfu_btn_Download));
        // After the download the page goes on to find the bootloader, with no open-DFU step.
        assertTrue(host.await(15000, () -> host.texts().contains(host.app.getString(R.string.dfu_status_DfuTarg_Found))));
        return host;
    }

    /** Taps Upgrade: the Nordic DFU service sends the package to the bootloader, and the page follows it to its end. */
    private static void uploadToTheEnd(AppHost host) throws Exception {
        // The TextWatcher records each status text as it is set, so a status that is replaced
        // before the next poll is still seen.
        List<String> statuses = new ArrayList<>();
        TextView status = host.current.findViewById(R.id.dfu_tv_upgrade_status);
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                statuses.add(s.toString());
            }
        });
        host.tapText(host.app.getString(R.string.dfu_btn_Upload));
        // The status strings come from the protocolz5 module's resources, and the upload
        // percentage comes from the app's own.
        String completed = host.app.getString(com.zaltator.protocolz5.R.string.dfu_status_completed);
        // The upload gets 60 s, four times the other waits.
        assertTrue(host.await(60000, () -> statuses.contains(completed)));
        // Besides completion, the starting, 100% uploaded and disconnecting statuses must each
        // have been shown at some point.
        assertTrue(statuses.containsAll(Arrays.asList(host.app.getString(com.zaltator.protocolz5.R.string.dfu_status_starting),
                host.app.getString(R.string.dfu_UploadingPercentage, 100),
                host.app.getString(com.zaltator.protocolz5.R.string.dfu_status_disconnecting))));
        // Half a second of idle time after completion, before callers check the band's image or
        // the activities started.
        host.idle(500);
    }

    /** An application image of three data objects (4096 bytes each at most), word-aligned as the library requires. */
    private static byte[] image() {
        // The fixed seed gives the same 10000 bytes on each run; 10000 is a multiple of 4, and
        // 10000 / 4096 rounds up to three objects.
        byte[] image = new byte[10000];
        new Random(3).nextBytes(image);
        return image;
    }

    /** A DFU package as Nordic's library reads it: manifest.json, the init packet (.dat) and the image (.bin). */
    private static byte[] dfuPackage(byte[] image) throws Exception {
        // nRF5 SDK's dfu-cc.proto: Packet.command = Command{op_code = INIT, init = InitCommand{app_size}} (a two-byte varint)
        byte[] init = {0x0A, 7, 0x08, 1, 0x12, 3, 0x38, (byte) (image.length | 0x80), (byte) (image.length >> 7)};
        // The bin_file and dat_file names must match the entry names written below.
        String manifest = "{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            String[] names = {"manifest.json", "app.dat", "app.bin"};
            // The last two init bytes are the length as a two-byte varint: 10000 gives 0x90 (its
            // low seven bits 0x10, plus the continuation bit) and then 78 (10000 >> 7). This holds
            // only for lengths from 128 to 16383.
            byte[][] contents = {manifest.getBytes(StandardCharsets.UTF_8), init, image};
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
                out.closeEntry();
            }
        }
        // The bytes are taken after the try has closed the stream, which writes the zip's central
        // directory; taken inside the try, they would not form a complete zip.
        return zip.toByteArray();
    }

    /**
     * Build is the only field that varies between tests; Version and UpdateContent reappear on the
     * package page as "1.2.3" and "Fixes".
     */
    private static void writeRow(File row, int build) throws Exception {
        Files.write(row.toPath(), ("DeviceType=bh_z7\nBuild=" + build + "\nVersion=1.2.3\nUpdateContent=Fixes\n")
                .getBytes(StandardCharsets.UTF_8));
    }
}
