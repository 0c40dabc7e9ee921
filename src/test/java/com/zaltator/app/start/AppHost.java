package com.zaltator.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHAlarmTaskManager;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.BHUartService;
import com.zaltator.protocol.managers.VersionCheckUtils;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app in its Robolectric host as a phone would: the launcher activity from the manifest, the
 * permissions answered as a user who allows them, the activities and services that the app starts.
 */
public final class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public Activity current;
    private ActivityController<? extends Activity> mController;
    private final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();

    /** Starts the app from its launcher activity and follows it to the first screen that stays. */
    public static AppHost launch(boolean bluetoothOn) throws Exception {
        quit();
        AppHost host = new AppHost();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        // the platform creates a bound service on its first bind: the app binds BHUartService
        host.serviceFor(new Intent(host.app, BHUartService.class), false);
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.open(launcher);
        host.idle(1000);
        host.answerPermissions();
        host.followStartedActivity();
        return host;
    }

    /**
     * Ends the app's process as far as this JVM lets it, for the tests that follow: drops the
     * singletons, which hold the app's context and data, and turns logging back on.
     */
    public static void quit() throws Exception {
        for (Class<?> type : new Class<?>[]{BHDataManager.class, BHUartBinder.class, BHSQLiteOpenHelper.class,
                BHAlarmTaskManager.class, BHTimeSystem.class, BHFilterManager.class, VersionCheckUtils.class}) {
            Field instance = type.getDeclaredField("ourInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Logger.getLoggerOptions().setLoggable(true);
    }

    /** Lets the main looper run for the given time, then starts the services that the app asked for. */
    public void idle(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            serviceFor(intent, true);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void serviceFor(Intent intent, boolean startCommand) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) return;
        ServiceController<? extends Service> controller = mServices.get(component.getClassName());
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
            mServices.put(component.getClassName(), controller);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, controller.get().getClass()), component,
                    controller.get().onBind(intent));
        }
        if (startCommand) controller.withIntent(intent).startCommand(0, mServices.size());
    }

    /** The services that the app has started or bound so far, by class name. */
    public List<String> runningServices() {
        return new ArrayList<>(mServices.keySet());
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        mController = Robolectric.buildActivity(type, intent).setup();
        current = mController.get();
    }

    /** Grants what the app asks for and hands the result back the way the platform does. */
    private void answerPermissions() throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        if (request == null) return;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(1000);
    }

    private void followStartedActivity() throws Exception {
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) return;
        if (current.isFinishing()) mController.pause().stop().destroy();
        open(next);
        idle(1000);
    }

    /** Presses back on the current screen. */
    public void pressBack() throws Exception {
        current.onBackPressed();
        idle(100);
    }

    /** Taps the view that shows the given text, if one is on screen. */
    public boolean tapText(String text) throws Exception {
        View target = shownText(text);
        if (target == null) return false;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        idle(500);
        return true;
    }

    /** The TextView on screen that shows the given text, or null. */
    public TextView shownText(String text) {
        for (View view : shownViews(current.getWindow().getDecorView())) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        }
        return null;
    }

    /** The table row on screen that shows the given text. */
    public UITableViewCell rowOf(String text) {
        View view = shownText(text);
        while (!(view instanceof UITableViewCell)) view = (View) view.getParent();
        return (UITableViewCell) view;
    }

    /** The switch of the table row that shows the given text, or null. */
    public CompoundButton switchIn(String text) {
        for (View view : shownViews(rowOf(text))) {
            if (view instanceof CompoundButton) return (CompoundButton) view;
        }
        return null;
    }

    /** The texts of the table row that shows the given text, from left to right. */
    public List<String> rowTexts(String text) {
        List<View> views = shownViews(rowOf(text));
        views.sort(Comparator.comparingInt(view -> {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            return location[0];
        }));
        return texts(views);
    }

    /** The texts on screen, in view order. */
    public List<String> texts() {
        return texts(shownViews(current.getWindow().getDecorView()));
    }

    private static List<String> texts(List<View> views) {
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static List<View> shownViews(View root) {
        List<View> views = new ArrayList<>();
        if (!root.isShown() || !root.getGlobalVisibleRect(new Rect())) return views;
        views.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) views.addAll(shownViews(group.getChildAt(i)));
        }
        return views;
    }

    /** Draws the window into a PNG file (needs Robolectric's native graphics mode). */
    public void writePng(File file) throws IOException {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
