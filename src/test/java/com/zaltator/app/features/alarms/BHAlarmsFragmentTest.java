/*
 * Stores two alarms in preferences before launch, opens the Alarms tab, and works its list and
 * editor through touches sent to the activity. One test slides a row aside and taps the Delete
 * button behind it, then checks that the row goes only after the confirmation dialog's positive
 * button. The other test changes an alarm's repeat days and checks that they survive going back to
 * the list and reopening the alarm.
 */
package com.zaltator.app.features.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.zaltator.app.start.AppHost;
import com.zaltator.protocol.models.BHAlarmsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The Alarms tab and the clock alarm editor, as a user goes through them: rows, taps, the repeat
 * days' switches and the swipe to delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class BHAlarmsFragmentTest {

    @Test
    public void swipingAnAlarmAndConfirmingDeletesThatAlarm() throws Exception {
        AppHost host = launchWithAlarms(new int[]{7, 30}, "Run", new int[]{21, 0}, "Read");
        assertEquals(Arrays.asList("Alarm", "07:30", "Run", "21:00", "Read", "Add alarm"), rows(host, 6));

        View row = host.rowOf("Read");
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Touches aim at the row's vertical middle in window coordinates, which the activity's
        // dispatchTouchEvent takes.
        int y = at[1] + row.getHeight() / 2;
        int right = at[0] + row.getWidth();
        touch(host, MotionEvent.ACTION_DOWN, right - 20, y);
        // The finger starts 20 px inside the right edge and moves left in 40 px steps, to 60, 100
        // and so on up to 260 px inside, then lifts at 300 px.
        for (int x = right - 60; x > right - 300; x -= 40) {
            touch(host, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(host, MotionEvent.ACTION_UP, right - 300, y);
        host.idle(500);
        // the Delete button lies at the row's end, under the row slid aside
        touch(host, MotionEvent.ACTION_DOWN, right - 10, y);
        touch(host, MotionEvent.ACTION_UP, right - 10, y);
        host.idle(500);
        // Tapping Delete must not remove the row yet; it only asks for confirmation.
        assertEquals(Arrays.asList("Alarm", "07:30", "Run", "21:00", "Read", "Add alarm"), rows(host, 6));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation asked", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(500);
        assertEquals(Arrays.asList("Alarm", "07:30", "Run", "Add alarm"), rows(host, 4));
    }

    @Test
    public void editingAnAlarmsRepeatDaysReturnsThemToTheAlarm() throws Exception {
        // a minute far from the clock's, so that the time picker's own time cannot pass for it
        int minute = (Calendar.getInstance().get(Calendar.MINUTE) + 30) % 60;
        // With the clock at minute 45 the alarm gets minute 15, so time is "07:15".
        String time = String.format("07:%02d", minute);
        AppHost host = launchWithAlarms(new int[]{7, minute}, "Run", new int[]{21, 0}, "Read");

        host.tapText("Run");
        // "Mon" comes from the set byte 0x82 that setAlarm gives every stored alarm.
        assertEquals(Arrays.asList("Repeat", "Mon"), host.rowTexts("Repeat"));
        assertEquals(Arrays.asList("Label", "Run"), host.rowTexts("Label"));

        host.tapText("Repeat");
        assertTrue(host.switchIn("Monday").isChecked());
        assertFalse(host.switchIn("Wednesday").isChecked());
        host.switchIn("Wednesday").performClick();
        host.pressBack();
        // The changed switches reach the editor when the repeat screen is left with a back press.
        assertEquals(Arrays.asList("Repeat", "Mon Wed"), host.rowTexts("Repeat"));

        // back from an alarm being edited keeps the edits
        host.pressBack();
        assertEquals(Arrays.asList("Alarm", time, "Run", "21:00", "Read"), rows(host, 5));
        host.tapText("Run");
        assertEquals(Arrays.asList("Repeat", "Mon Wed"), host.rowTexts("Repeat"));
    }

    /** The first texts under the title bar (its title and Save). */
    private static java.util.List<String> rows(AppHost host, int count) {
        // Skips the title and Save, so the list starts at index 2.
        return host.texts().subList(2, 2 + count);
    }

    /** Starts the app with two enabled Monday alarms stored, and opens the Alarms tab. */
    private static AppHost launchWithAlarms(int[] time1, String label1, int[] time2, String label2) throws Exception {
        BHAlarmsInfo alarms = new BHAlarmsInfo();
        setAlarm(alarms.alarmClocksArray.get(0), time1, label1);
        setAlarm(alarms.alarmClocksArray.get(1), time2, label2);
        // The alarms are saved before launch so the app finds them at start, with no band bound.
        alarms.saveToPreference(RuntimeEnvironment.getApplication());
        AppHost host = AppHost.launch(true);
        host.tapText("Alarms");
        return host;
    }

    private static void setAlarm(BHAlarmsInfo.BHAlarmClockModel alarm, int[] time, String label) {
        // 0x82 is stored as enabled with a Monday repeat, as the editor's "Mon" row shows.
        alarm.alarmSet = (byte) 0x82;
        alarm.alarmHour = (byte) time[0];
        alarm.alarmMinute = (byte) time[1];
        alarm.alarmRing = BHAlarmsInfo.DEFAULT_RING_SET;
        alarm.setAlarmContents(label);
    }

    private static void touch(AppHost host, int action, float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event is recycled after dispatch. The 20
        // ms idle lets the views react before the next touch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        host.current.dispatchTouchEvent(event);
        event.recycle();
        host.idle(20);
    }
}
