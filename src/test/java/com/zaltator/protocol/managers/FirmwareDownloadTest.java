package com.zaltator.protocol.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltator.host.OutsideServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void firmwareListedInTheUpgradeTableIsDownloadedWhole() throws Exception {
        File firmwareDir = folder.newFolder("firmware");
        byte[] firmware = new byte[5000];
        new Random(7).nextBytes(firmware);
        Files.write(new File(firmwareDir, "z7_v23.zip").toPath(), firmware);
        Files.write(new File(firmwareDir, "z7_v23.zip.properties").toPath(),
                "DeviceType=bh_z7\nBuild=23\nVersion=1.2.3\nUpdateContent=Fixes\n".getBytes(StandardCharsets.UTF_8));

        final int[] state = {-1};
        final int[] percent = {0};
        final CountDownLatch done = new CountDownLatch(1);
        try (OutsideServers ignored = OutsideServers.start(folder.getRoot())) {
            // The table as FMUpgradeController fetches it, the file as UpgradeFragment.onDownloadFile fetches it.
            JsonObject item;
            try (Reader reader = new InputStreamReader(
                    new URL("http://vendor.example/uploads/firmware/bh_firmware_upgrade.json").openStream(),
                    StandardCharsets.UTF_8)) {
                item = JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonArray("UpgradeTable").get(0).getAsJsonObject();
            }
            String fileHttpUrl = item.get("FileURL").getAsString();
            String filePath = RuntimeEnvironment.getApplication().getFilesDir() + "/firmware/";
            DownloadManager.create(new DownloadManager.IDownloadDelegate() {
                @Override
                public void onDownloadStateChanged(int s, Object obj) {
                    if (s == DownloadManager.DownloadStateCompleted || s == DownloadManager.DownloadStateFailed) {
                        state[0] = s;
                        done.countDown();
                    }
                }

                @Override
                public void onDownloadProgressChanged(int p, long currentLength, long totalLength) {
                    percent[0] = p;
                }
            }).downloadFile(fileHttpUrl, filePath, fileHttpUrl.substring(fileHttpUrl.lastIndexOf("/") + 1));
            assertTrue(done.await(20, TimeUnit.SECONDS));

            assertEquals(DownloadManager.DownloadStateCompleted, state[0]);
            assertEquals(100, percent[0]);
            assertArrayEquals(firmware, Files.readAllBytes(new File(filePath, "z7_v23.zip").toPath()));
        }
    }
}
