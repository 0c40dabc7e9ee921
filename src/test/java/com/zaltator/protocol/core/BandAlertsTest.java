/*
 * Binds a scripted band and feeds the app's notification listener service two posted
 * notifications. It then sets the phone's call state to ringing. Each step waits for the band's
 * alert list to grow by one, so the order of alerts follows the order of events. A message alert
 * arrives as "title:text" and a call alert as the caller's number alone.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.zaltator.app.start.AppHost;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A phone notification and an incoming call, as the app's listener service gets them, reach the bound band. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWristbandGatt.class)
public class BandAlertsTest {

    @Test
    public void aMessageAndACallReachTheBand() throws Exception {
        // try-with-resources closes the band when the test ends, even when an assertion fails.
        try (Wristband band = Wristband.fromArgs("name=Z7 C0DE", "address=C4:7C:8D:00:C0:DE", "firmware=21", "battery=52")) {
            AppHost host = AppHost.launch(true);
            assertTrue(host.bindBand(band));

            Notification notification = new Notification.Builder(host.app, "chat")
                    .setContentTitle("Anna").setContentText("See you at 6").setShowWhen(true).build();
            UserHandle user = UserHandle.getUserHandleForUid(Process.myUid());
            // The notification is passed straight to the service instance the app runs, as the
            // system would post it.
            host.service(BHNotifyService.class).onNotificationPosted(new StatusBarNotification("com.example.chat",
                    "com.example.chat", 1, null, Process.myUid(), 0, 0, notification, user, System.currentTimeMillis()));
            // Alerts reach the band asynchronously over the link, so the test waits instead of
            // checking right away.
            assertTrue(host.await(15000, () -> band.getAlerts().size() == 1));
            // apps often post styled titles and texts
            SpannableString styled = new SpannableString("Running late");
            // Makes the first seven characters, "Running", bold. The alert must still arrive as
            // plain text.
            styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, 0);
            notification = new Notification.Builder(host.app, "chat").setContentTitle(styled).setContentText(styled).setShowWhen(true).build();
            host.service(BHNotifyService.class).onNotificationPosted(new StatusBarNotification("com.example.chat",
                    "com.example.chat", 2, null, Process.myUid(), 0, 0, notification, user, System.currentTimeMillis()));
            assertTrue(host.await(15000, () -> band.getAlerts().size() == 2));

            TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
            // Switching the shadow telephony state to ringing with a number triggers the app's
            // call alert.
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "+15550100");
            assertTrue(host.await(15000, () -> band.getAlerts().size() == 3));
            // Message alerts join title and text with a colon; the styled one shows its text twice
            // because title and text were both set to it.
            assertEquals(Arrays.asList("Anna:See you at 6", "Running late:Running late", "+15550100"), band.getAlerts());
        }
    }
}
