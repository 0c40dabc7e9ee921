/*
 * Inflates each layout from the app's own res/layout folder under Robolectric in AppTheme. Each
 * failure is collected instead of stopping the run, so one run lists every layout that breaks.
 */
package com.zaltator.wristbandhrpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyAppLayoutInflatesInTheAppTheme() throws IllegalAccessException {
        // Theme attributes referenced from the layouts resolve only through a context that carries
        // AppTheme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            // R.layout also holds the libraries' layouts; only the app's own are checked
            if (!new File(System.getProperty("basedir"), "src/main/res/layout/" + name + ".xml").exists()) {
                continue;
            }
            count++;
            try {
                // Attaching the view to a fresh parent applies the layout params of its root. A
                // RuntimeException is caught so the remaining layouts are still tried.
                inflater.inflate(field.getInt(null), new FrameLayout(context), true);
            } catch (RuntimeException e) {
                failures.add(name + ": " + e);
            }
        }
        // If basedir points elsewhere, no file is found and nothing is inflated; without this
        // check the empty failures list would still pass.
        assertTrue(count > 0);
        assertEquals(new ArrayList<String>(), failures);
    }
}
