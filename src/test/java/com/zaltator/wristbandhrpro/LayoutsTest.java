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
    private static final Set<String> PENDING = new HashSet<>();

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
