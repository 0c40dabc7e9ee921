/*
 * Binds a simulated band through ShadowWristbandGatt and the Wristband host, then checks both
 * directions of its alarm frame. Alarms in the frame must appear as list rows. Clock alarms and
 * schedules added in the editors must be written back byte for byte when Save is tapped. The
 * helpers build the 240-byte layout, with 20-byte clock records from byte 0 and 40-byte schedule
 * records from byte 80, so results are compared as raw byte ranges. One test without a bound band
 * checks that Save only shows a toast.
 */
package com.zaltator.app.features.alarms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.zaltator.app.start.AppHost;
import com.zaltator.app.ui.widgets.UITitleBar;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The Alarms tab with the band bound: the band's alarms are read into the list, and alarms added
 * through the clock and schedule editors reach the band's alarms frame (protocol.md §4.6.3) on Save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = ShadowWristbandGatt.class)
public class AlarmsBandTest {

    /**
     * The name, address, firmware and battery are given as "key=value" arguments and are the same
     * for every test.
     */
    private final Wristband band = Wristband.fromArgs("name=Z7 C0DE", "address=C4:7C:8D:00:C0:DE", "firmware=23", "battery=52");

    @After
    public void closeBand() {
        band.close();
    }

    @Test
    public void theTabShowsTheAlarmsReadFromTheBand() throws Exception {
        ByteBuffer alarms = frame();
        alarms.put(clock(0x82, 7, 30, 0x21, "Run"));
        // The first schedule record starts at byte 80, after four 20-byte clock slots.
        alarms.position(80);
        alarms.put(schedule(2030, 3, 4, 9, 15, "Visa"));
        band.setAlarms(alarms.array());
        AppHost host = openAlarmsBound();

        // The band's alarms arrive only after binding, so the test waits up to 15 s for the label
        // to show.
        assertTrue(host.await(15000, () -> host.texts().contains("Run")));
        assertEquals(Arrays.asList("Alarm", "07:30", "Run", "Add alarm"), rows(host, 0, 4));
        assertEquals(Arrays.asList("Schedule", "2030-03-04 09:15", "Visa", "Add schedule reminder"), rows(host, 5, 4));
    }

    @Test
    public void anAddedClockAlarmIsListedAndSaveSendsTheListToTheBand() throws Exception {
        band.setAlarms(frame().put(clock(0x82, 7, 30, 0x21, "Run")).array());
        AppHost host = openAlarmsBound();
        assertTrue(host.await(15000, () -> host.texts().contains("Run")));
        // a time far from the clock's, so that the picker's own time cannot pass for it
        Calendar now = Calendar.getInstance();
        // The time is shifted twelve hours and thirty minutes, with wrapping, so a clock at 09:10
        // gives 21:40.
        int hour = (now.get(Calendar.HOUR_OF_DAY) + 12) % 24;
        int minute = (now.get(Calendar.MINUTE) + 30) % 60;

        host.tapText("Add alarm");
        TimePicker time = host.shown(TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        host.tapText("Vibration type");
        host.tapText("Vibration type");
        spin(host.shown(NumberPicker.class), 3);
        host.pressBack();
        assertEquals(Arrays.asList("Vibration type", "Heartbeat"), host.rowTexts("Vibration type"));
        host.tapText("Repeat");
        host.switchIn("Saturday").performClick();
        host.pressBack();
        host.shown(EditText.class).setText("Gym at the park at 7");
        host.tapText("Save");
        String listed = String.format("%02d:%02d", hour, minute);
        // The new alarm comes after the band's one, and its label is already cut to 15 characters,
        // as in the bytes sent.
        assertEquals(Arrays.asList("Alarm", "07:30", "Run", listed, "Gym at the park", "Add alarm"), rows(host, 0, 6));

        // the band's alarm turned off in the list
        host.switchIn("Run").performClick();
        host.tapText("Save");
        assertSavedWithProgress(host);
        byte[] stored = band.getAlarms();
        // Switching the alarm off clears only the top bit of its set byte, so 0x82 becomes 0x02
        // and time, ring and label stay. In the second record, 0xC0 is that enabled bit plus
        // Saturday's 0x40.
        assertArrayEquals(clock(0x02, 7, 30, 0x21, "Run"), Arrays.copyOfRange(stored, 0, 20));
        // enabled and Saturday; vibration type 3 with the default count 1; the label cut to 15 bytes
        assertArrayEquals(clock(0xC0, hour, minute, 0x61, "Gym at the park"), Arrays.copyOfRange(stored, 20, 40));
    }

    @Test
    public void anAddedScheduleIsListedAndSaveSendsItToTheBand() throws Exception {
        AppHost host = openAlarmsBound();

        host.tapText("Add schedule reminder");
        // The editor shows its date and time as a "yyyy-MM-dd HH:mm" text. It is found by that
        // pattern and tapped to open the pickers.
        host.tapText(host.texts().stream().filter(text -> text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")).findFirst().get());
        host.shown(DatePicker.class).updateDate(2031, Calendar.MAY, 17);
        host.shown(TimePicker.class).setHour(14);
        host.shown(TimePicker.class).setMinute(5);
        // the title bar's back arrow applies the choice
        ((ViewGroup) host.shown(UITitleBar.class)).getChildAt(0).performClick();
        host.idle(500);
        assertTrue(host.texts().contains("2031-05-17 14:05"));
        host.shown(EditText.class).setText("Dentist appointment in town centre");
        host.tapText("Save");
        // The list already shows the label cut to 30 characters, the room a schedule record has
        // for it.
        assertEquals(Arrays.asList("Schedule", "2031-05-17 14:05", "Dentist appointment in town ce", "Add schedule reminder"),
                rows(host, 3, 4));

        host.tapText("Save");
        assertSavedWithProgress(host);
        assertArrayEquals(schedule(2031, 5, 17, 14, 5, "Dentist appointment in town ce"),
                Arrays.copyOfRange(band.getAlarms(), 80, 120));
    }

    @Test
    public void savingWithoutTheBandConnectedSaysSo() throws Exception {
        AppHost host = AppHost.launch(true);
        host.tapText("Alarms");
        host.tapText("Save");
        assertEquals("The band is not connected", ShadowToast.getTextOfLatestToast());
        // With no band connected, Save shows only the toast and opens no progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private AppHost openAlarmsBound() throws Exception {
        AppHost host = AppHost.launch(true);
        // bindBand returns false when binding fails, and the assertion message names that case.
        assertTrue("the band was not bound", host.bindBand(band));
        host.tapText("Alarms");
        return host;
    }

    /** The progress shows while the band stores the alarms, then the success toast. */
    private static void assertSavedWithProgress(AppHost host) throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog must be the progress dialog, and the cast fails if any other dialog
        // came after it.
        assertEquals("Saving alarms…", shadowOf((ProgressDialog) progress).getMessage().toString());
        assertTrue(host.await(15000, () -> ShadowToast.showedToast("Alarms saved")));
        // The progress must be hidden by the time the success toast has shown.
        assertFalse(progress.isShowing());
    }

    /** The texts under the title bar (its title and Save), from the given one. */
    private static List<String> rows(AppHost host, int from, int count) {
        // Indexes 0 and 1 are the title and Save, so from 0 means the first row below them.
        return host.texts().subList(2 + from, 2 + from + count);
    }

    private static ByteBuffer frame() {
        return ByteBuffer.allocate(240).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** set, hour, minute, ring, label length, label[15] */
    private static byte[] clock(int set, int hour, int minute, int ring, String label) {
        // Five header bytes and the label's UTF-8 bytes fill a 20-byte record, and the rest stays
        // zero. A label over 15 bytes makes put throw BufferOverflowException.
        byte[] text = label.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(20).put(new byte[]{(byte) set, (byte) hour, (byte) minute, (byte) ring, (byte) text.length})
                .put(text).array();
    }

    /** year, on, month, day, hour, minute, ring (the default 33), label length, label[30], nc */
    private static byte[] schedule(int year, int month, int day, int hour, int minute, String label) {
        // The year goes in as a little-endian short, followed by seven one-byte fields. A label
        // over 31 bytes overflows the 40-byte record, and the nc byte stays zero when the label is
        // 30 bytes or shorter.
        byte[] text = label.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN).putShort((short) year)
                .put(new byte[]{1, (byte) month, (byte) day, (byte) hour, (byte) minute, 33, (byte) text.length}).put(text).array();
    }

    /** Turns the wheel to the row as a finger does: the picker tells its listener. */
    private static void spin(NumberPicker picker, int row) {
        int old = picker.getValue();
        // NumberPicker.setValue does not call the value-change listener. The listener the picker
        // holds is therefore called by hand with the old and new rows.
        picker.setValue(row);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, row);
    }
}
