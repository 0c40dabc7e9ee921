package com.zaltator.app.start;

import android.app.Dialog;

import com.zaltator.app.ui.widgets.AppUpdateDialog;
import com.zaltator.host.OutsideServers;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;
import com.zaltator.wristbandhrpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Starts the app in its host, as README.md shows:
 * {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dtab=Settings] [-Dpng=FILE] [-Dservers=DIR] [-Dband=FILE]}.
 * Not a test: its name keeps it out of the test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = ShadowWristbandGatt.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String servers = System.getProperty("servers");
        try (OutsideServers ignored = servers == null ? null : OutsideServers.start(file(servers))) {
            AppHost host = AppHost.launch(true);
            host.awaitUpdateCheck();
            String band = System.getProperty("band");
            if (band != null) {
                // a user who declines the app update that covers the screen, so that the band can be bound
                Dialog update = ShadowDialog.getLatestDialog();
                if (update instanceof AppUpdateDialog && update.isShowing()) host.tapText(host.app.getString(R.string.all_Cancel));
                Wristband wristband = Wristband.fromFile(file(band).getPath());
                System.out.println(host.bindBand(wristband) ? "Bound and synced " + wristband.getName() : "The band was not bound");
            }
            String tab = System.getProperty("tab");
            if (tab != null && !host.tapText(tab)) System.out.println("No tab named " + tab);
            host.idle(1000);
            File png = file(System.getProperty("png", "target/screen.png"));
            host.writePng(png);
            System.out.println("Screen: " + host.current.getClass().getName() + ", drawn to " + png);
            System.out.println("Services: " + host.runningServices());
            for (String text : host.texts()) System.out.println("  " + text);
        }
    }

    /** A path given to the start, from the project's folder where it is relative (the app's process runs in /, as on Android). */
    private static File file(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(System.getProperty("basedir"), path);
    }
}
