/*
 * Shows short toasts from any thread by posting them to the main looper.
 */
package app.ralnovan.assistant.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void toast(Context context, @StringRes int resId) {
        // getText keeps any styling spans of the string resource.
        toast(context, context.getText(resId));
    }

    /**
     * A short toast on the application context, shown from the main thread whatever thread calls.
     */
    public static void toast(Context context, final CharSequence text) {
        // Only the application context is captured by the posted Runnable, so the caller's context
        // is not held until it runs.
        final Context appContext = context.getApplicationContext();
        // Posting happens even on the main thread, so the toast appears after the current message
        // finishes, not during this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
