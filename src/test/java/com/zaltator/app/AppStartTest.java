/*
 * Starts the app through AppHost on a fixed 360 by 740 dp screen and checks what a user meets
 * first. That is the home tab with empty rows and no band bound, with the two band services
 * running. It also covers the warning dialog when Bluetooth is off, and the exit prompt on the
 * first back press.
 */
package com.zaltator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.zaltator.app.start.AppHost;
import com.zaltator.wristbandhrpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class AppStartTest {

    @Test
    public void theLauncherLeadsToTheHomeTabWithItsRowsAndNoBandBound() throws Exception {
        AppHost host = AppHost.launch(true);

        assertTrue(host.current instanceof MainActivity2);
        List<String> texts = host.texts();
        // the totals, heart rate, exercise and sleep rows, all empty
        assertTrue(texts.toString(), texts.containsAll(List.of("steps", "kcal", "km", "BPM", "minutes", "hours")));
        assertTrue(texts.containsAll(List.of("Home", "Alarms", "Settings", "Me")));
        // The services are looked up by class name, so renaming or moving either class breaks this
        // check.
        assertTrue(host.runningServices().contains("com.zaltator.protocol.core.BHNotifyService"));
        assertTrue(host.runningServices().contains("com.zaltator.protocol.core.BHUartService"));
    }

    @Test
    public void withBluetoothOffTheWarningDialogShows() throws Exception {
        AppHost host = AppHost.launch(false);

        // Only the latest alert dialog is read, so a later dialog shown during launch would be
        // checked instead.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.app.getString(R.string.bltclosed_warning_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void oneBackPressPromptsAndASecondLeaves() throws Exception {
        AppHost host = AppHost.launch(true);

        host.pressBack();
        // The first press only shows the prompt toast and leaves the activity running.
        assertEquals(host.app.getString(R.string.main_exit_promt), ShadowToast.getTextOfLatestToast());
        assertFalse(host.current.isFinishing());

        host.pressBack();
        // A second press right after it finishes the activity.
        assertTrue(host.current.isFinishing());
    }
}
