package com.zaltator.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.host.band.Wristband;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHAlarmTaskManager;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.BHUartService;
import com.zaltator.protocol.core.UartBinderHelper;
import com.zaltator.protocol.managers.VersionCheckUtils;
import com.zaltator.wristbandhrpro.R;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
        // as on a phone, the public folders (Download) lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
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
     * Ends the app's process as far as this JVM lets it, as a phone starts the app in a new process: drops the
     * singletons of an earlier launch, which hold the app's context and data, and turns logging back on.
     */
    public static void quit() throws Exception {
        for (Class<?> type : new Class<?>[]{BHDataManager.class, BHUartBinder.class, BHSQLiteOpenHelper.class,
                BHAlarmTaskManager.class, BHTimeSystem.class, BHFilterManager.class, VersionCheckUtils.class,
                LocalBroadcastManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    if (field.get(null) instanceof SQLiteOpenHelper) ((SQLiteOpenHelper) field.get(null)).close();
                    field.set(null, null);
                }
            }
        }
        Logger.getLoggerOptions().setLoggable(true);
    }

    /** Starts the app, binds the band through Settings and opens the Home tab; an AssertionError if the band is not bound. */
    public static AppHost launchWithBand(Wristband band) throws Exception {
        AppHost host = launch(true);
        if (!host.bindBand(band)) throw new AssertionError("the band was not bound");
        host.tapText(host.app.getString(R.string.main_tab_home));
        return host;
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

    /** Runs the main looper until the app update check that the main screen starts on a thread has its answer (60 s at most); false if none came. */
    public boolean awaitUpdateCheck() throws Exception {
        return await(60000, () -> !ShadowLog.getLogsForTag("VersionCheckUtils").isEmpty());
    }

    /** Runs the main looper in real time, as the app's threads and the band need, until the condition holds; false if it does not in time. */
    public boolean await(long timeoutMillis, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle(50);
        }
        return condition.getAsBoolean();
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

    /** The running instance of a service that the app has started or bound, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = mServices.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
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

    /** Opens the activity that the current one started last, as the platform does, and closes the current one if it finishes. */
    public void followStartedActivity() throws Exception {
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) return;
        if (current.isFinishing()) mController.pause().stop().destroy();
        open(next);
        idle(1000);
    }

    /** Settings, then Add a band: once the scan lists the band, taps it and waits until it is bound and synced; false if it is not. */
    public boolean bindBand(Wristband band) throws Exception {
        tapText(app.getString(R.string.settings_title));
        tapText(app.getString(R.string.settings_btn_ScanDevice));
        band.advertise();
        if (!await(15000, () -> texts().contains(band.getName()))) return false;
        tapText(band.getName());
        BHUartBinder binder = BHUartBinder.getInstance();
        // the sync is a run of commands with short gaps between them: it is over once no command has run for 500 ms
        long[] quietSince = {Long.MAX_VALUE};
        return await(60000, () -> {
            boolean quiet = binder.getUartConnectionState() == UartBinderHelper.STATE_CONNECTED && !binder.isSyncingData();
            quietSince[0] = quiet ? Math.min(quietSince[0], System.currentTimeMillis()) : Long.MAX_VALUE;
            return System.currentTimeMillis() - quietSince[0] >= 500;
        });
    }

    /**
     * Answers the activity that the app started last for a result, as the platform does once that activity is done:
     * the app's screen stops while it runs, starts again and gets the result before it resumes. Returns the intent
     * that activity was started with, or null if the app started none.
     */
    public Intent answerStartedActivity(int resultCode, Intent data) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(current).getNextStartedActivityForResult();
        if (started == null) return null;
        mController.pause().stop().restart();
        shadowOf(current).receiveResult(started.intent, resultCode, data);
        mController.resume();
        idle(500);
        return started.intent;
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
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) break;
            target = (View) target.getParent();
        }
        if (target.getParent() instanceof AdapterView) {
            // a list row: the list reports the item click
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
        idle(500);
        return true;
    }

    /** The TextView on the top window (a dialog, or the activity) that shows the given text, or null. */
    public TextView shownText(String text) {
        List<View> windows = windows();
        for (View view : shownViews(windows.get(windows.size() - 1))) {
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

    /** Taps the picker row that shows the given text to open its wheels, and turns the wheel of the given column on by the given rows, as dragging it up does. */
    public void turnPicker(String text, int column, int rows) throws Exception {
        UITableViewCell row = rowOf(text);
        tapText(text);
        List<NumberPicker> wheels = new ArrayList<>();
        for (View view : shownViews(row)) {
            if (view instanceof NumberPicker) wheels.add((NumberPicker) view);
        }
        NumberPicker wheel = wheels.get(column);
        for (int i = 0; i < rows; i++) wheel.scrollBy(0, -wheel.getHeight() / 3);
        idle(100);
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

    /** Runs the main looper in real time until these texts show one after another (5 s at most); false if they do not. */
    public boolean awaitTexts(String... texts) throws Exception {
        List<String> expected = Arrays.asList(texts);
        return await(15000, () -> Collections.indexOfSubList(texts(), expected) >= 0);
    }

    /** The last view of the given type shown in the top window (the top screen's, of several), or null. */
    public <T extends View> T shown(Class<T> type) {
        List<View> windows = windows();
        T found = null;
        for (View view : shownViews(windows.get(windows.size() - 1))) {
            if (type.isInstance(view)) found = type.cast(view);
        }
        return found;
    }

    /** The texts on screen, in view order, a dialog's after the activity's. */
    public List<String> texts() {
        List<View> views = new ArrayList<>();
        for (View window : windows()) views.addAll(shownViews(window));
        return texts(views);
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

    /** The activity's window and, over it, a dialog that is showing. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(current.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) windows.add(dialog.getWindow().getDecorView());
        return windows;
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
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            // a dialog window is centred over the activity
            canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
