package com.zaltator.app.start;

import com.zaltator.host.OutsideServers;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        try (OutsideServers ignored = servers == null ? null : OutsideServers.start(new File(servers))) {
            AppHost host = AppHost.launch(true);
            host.awaitUpdateCheck();
            String band = System.getProperty("band");
            if (band != null) {
                Wristband wristband = Wristband.fromFile(band);
                System.out.println(host.bindBand(wristband) ? "Bound and synced " + wristband.getName() : "The band was not bound");
            }
            String tab = System.getProperty("tab");
            if (tab != null && !host.tapText(tab)) System.out.println("No tab named " + tab);
            host.idle(1000);
            File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
            host.writePng(png);
            System.out.println("Screen: " + host.current.getClass().getName() + ", drawn to " + png);
            System.out.println("Services: " + host.runningServices());
            for (String text : host.texts()) System.out.println("  " + text);
        }
    }
}
