package com.zaltator.wristbandhrpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MApplication is not in the build yet
public class LayoutsTest {

    /**
     * Layouts that name a view class which is not in the build yet (a missing class, or a file
     * still excluded in pom.xml). They may fail only for that reason. Remove a name once its
     * classes come into the build.
     */
    private static final Set<String> PENDING = new HashSet<>(Arrays.asList(
            "fragment_about", "fragment_agps", "fragment_agps_result", "fragment_agps_result_heartrate",
            "fragment_agps_result_speed", "fragment_agps_result_track", "fragment_alarms_editing_clock",
            "fragment_alarms_editing_schedule", "fragment_datetime_select", "fragment_detail_exercise",
            "fragment_detail_heartrate", "fragment_detail_sleep", "fragment_detail_steps",
            "fragment_detail_steps_calendar", "fragment_editing_tableview", "fragment_firmware_upgrade",
            "fragment_scanning", "fragment_tab_alarms", "fragment_tab_me", "fragment_tab_settings",
            "fragment_tab_sports", "fragment_webview", "tableviewcell_alarm_clock", "tableviewcell_alarm_schedule",
            "tableviewcell_sport_default", "tableviewcell_sport_sleep", "tableviewcell_sport_total",
            "tableviewcell_steps_detail", "view_uiexerciseitem"));

    @Test
    public void everyAppLayoutInflatesInTheAppTheme() throws IllegalAccessException {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            // R.layout also holds the libraries' layouts; only the app's own are checked
            if (!new File("src/main/res/layout/" + name + ".xml").exists()) {
                continue;
            }
            count++;
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(context), true);
            } catch (RuntimeException e) {
                if (!PENDING.contains(name) || !missingClass(e)) {
                    failures.add(name + ": " + e);
                }
            }
        }
        assertTrue(count > 0);
        assertEquals(new ArrayList<String>(), failures);
    }

    private static boolean missingClass(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException) {
                return true;
            }
        }
        return false;
    }
}
