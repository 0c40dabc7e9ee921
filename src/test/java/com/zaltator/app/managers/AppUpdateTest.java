package com.zaltator.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zaltator.app.start.AppHost;
import com.zaltator.app.ui.widgets.AppUpdateDialog;
import com.zaltator.host.OutsideServers;
import com.zaltator.wristbandhrpro.R;
import com.zaltator.wristbandhrpro.product.ProductConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app update check that MainPresenter starts, against the stand-in server's app table (one row). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newerBuildOnTheServerShowsTheUpdateDialogWithItsNotes() throws Exception {
        Dialog dialog = startWithServerBuild(61); // the manifest's versionCode is 60
        assertTrue(dialog instanceof AppUpdateDialog);
        assertTrue(dialog.isShowing());
        // the dialog shows the notes only (a line break after each ';'); the version is not shown
        assertEquals("Faster sync;\nFewer drops",
                ((TextView) dialog.findViewById(R.id.appupdate_tv_updateContent)).getText().toString());
    }

    @Test
    public void noNewerBuildShowsNoDialog() throws Exception {
        assertNull(startWithServerBuild(60));
    }

    private Dialog startWithServerBuild(int build) throws Exception {
        File app = folder.newFolder("app");
        Files.write(new File(app, "app.apk").toPath(), new byte[]{1});
        Files.write(new File(app, "app.apk.properties").toPath(), ("DeviceType=" + ProductConfig.getAppTarget()
                + "\nBuild=" + build + "\nVersion=1.3.4\nUpdateContent=Faster sync;Fewer drops\n").getBytes(StandardCharsets.UTF_8));
        try (OutsideServers ignored = OutsideServers.start(folder.getRoot())) {
            assertTrue(AppHost.launch(true).awaitUpdateCheck());
            return ShadowDialog.getLatestDialog();
        }
    }
}
