/*
 * Runs the app's update check against OutsideServers serving a one-row app table that serverBuild
 * writes: a one-byte app.apk and a .properties row holding the build to compare. A build above the
 * manifest's leaves an AppUpdateDialog showing, while an equal build shows no dialog. Tapping
 * Update now enqueues a DownloadManager request. The test then plays the platform's part: it
 * fetches the file, sets the request's status and broadcasts completion. It checks that a
 * successful download starts the installer on a content Uri and that a failed one starts no
 * installer.
 */
package com.zaltator.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.zaltator.app.DownloadService;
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
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app update check that MainPresenter starts, against the stand-in server's app table (one row), and the update it offers. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Each test gets a fresh folder; serverBuild calls newFolder("app"), which throws if that
     * folder already exists, so it may run only once per test.
     */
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
        // Build 60 equals the versionCode, so no dialog is created at all and the latest dialog is
        // null.
        assertNull(startWithServerBuild(60));
    }

    @Test
    public void updateNowDownloadsTheApkAndOpensTheInstallerOnIt() throws Exception {
        serverBuild(61);
        // The server must stay up through the download, so the rest of the test runs inside this
        // try.
        try (OutsideServers ignored = OutsideServers.start(folder.getRoot())) {
            AppHost host = AppHost.launch(true);
            ShadowDownloadManager.ShadowRequest request = tapUpdateNow(host);
            // The request points at the server's app.apk and saves it as app.apk in the public
            // Downloads folder.
            assertEquals("http://app.vendor.example/app/app.apk", request.getUri().toString());
            assertEquals("App update", request.getTitle());
            File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app.apk");
            assertEquals(Uri.fromFile(apk), request.getDestination());
            // the platform downloads the file and tells the app
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                // The shadow DownloadManager only records the request, so the test fetches the
                // served bytes itself and writes them to the request's destination.
                Files.copy(in, apk.toPath());
            }
            finishDownload(host, request, DownloadManager.STATUS_SUCCESSFUL);

            // The next activity the app started is expected to be the installer.
            Intent install = shadowOf(host.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // the installer takes a content Uri that it may read (a file Uri throws from API 24 on)
            assertEquals("content", install.getData().getScheme());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (Cursor file = host.app.getContentResolver().query(install.getData(), null, null, null, null)) {
                assertTrue(file.moveToFirst());
                assertEquals("app.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                // The size 1 matches the one-byte app.apk that serverBuild writes.
                assertEquals(1, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
            }
            // DownloadService is expected to have stopped itself once the download was handled.
            assertTrue(shadowOf(host.service(DownloadService.class)).isStoppedBySelf());
        }
    }

    @Test
    public void aFailedDownloadOpensNoInstaller() throws Exception {
        serverBuild(61);
        try (OutsideServers ignored = OutsideServers.start(folder.getRoot())) {
            AppHost host = AppHost.launch(true);
            ShadowDownloadManager.ShadowRequest request = tapUpdateNow(host);
            finishDownload(host, request, DownloadManager.STATUS_FAILED);
            // Drains every started activity; none of them may be the installer's ACTION_VIEW.
            for (Intent started; (started = shadowOf(host.app).getNextStartedActivity()) != null; ) {
                assertNotEquals(Intent.ACTION_VIEW, started.getAction());
            }
        }
    }

    /** Taps Update now on the update dialog; the app hands the download to the platform's DownloadManager. */
    private static ShadowDownloadManager.ShadowRequest tapUpdateNow(AppHost host) throws Exception {
        // Waits for the update check, whose dialog carries the Update now button.
        assertTrue(host.awaitUpdateCheck());
        host.tapText("Update now");
        DownloadManager downloads = (DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE);
        // getRequest(0) is the first request enqueued, the one that Update now made.
        return shadowOf(shadowOf(downloads).getRequest(0));
    }

    /** The platform ends the download with this status and tells the app. */
    private static void finishDownload(AppHost host, ShadowDownloadManager.ShadowRequest request, int status) throws Exception {
        // The status is set before the broadcast so that it is already in place when the app
        // receives it; the extra ties the broadcast to this request's id.
        request.setStatus(status);
        host.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        // Half a second of idle time for the app to handle the broadcast.
        host.idle(500);
    }

    /**
     * Returns the latest dialog, or null when none was shown; the server closes on return, after
     * the check has finished.
     */
    private Dialog startWithServerBuild(int build) throws Exception {
        serverBuild(build);
        try (OutsideServers ignored = OutsideServers.start(folder.getRoot())) {
            assertTrue(AppHost.launch(true).awaitUpdateCheck());
            return ShadowDialog.getLatestDialog();
        }
    }

    private void serverBuild(int build) throws Exception {
        File app = folder.newFolder("app");
        Files.write(new File(app, "app.apk").toPath(), new byte[]{1});
        // DeviceType is the app's own target from ProductConfig. The ';' in UpdateContent becomes
        // ";\n" in the dialog, and the apk is a single byte.
        Files.write(new File(app, "app.apk.properties").toPath(), ("DeviceType=" + ProductConfig.getAppTarget()
                + "\nBuild=" + build + "\nVersion=1.3.4\nUpdateContent=Faster sync;Fewer drops\n").getBytes(StandardCharsets.UTF_8));
    }
}
