package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for EasyPermissions (the library is not served for the support library): checks and
 * requests runtime permissions for an Activity or a support Fragment, and hands the answers to the
 * receivers' callbacks and to their methods marked {@link AfterPermissionGranted}.
 */
public class EasyPermissions
{
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback
    {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms)
    {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms)
    {
        request(host, host, rationale, requestCode, perms);
    }

    public static void requestPermissions(Fragment host, String rationale, int requestCode, String... perms)
    {
        request(host, host.getActivity(), rationale, requestCode, perms);
    }

    /**
     * Reports at once when all are granted. Otherwise it shows the rationale first where the
     * platform advises it: OK asks, Cancel answers the host as a denial in the system dialog would.
     */
    private static void request(final Object host, Activity activity, String rationale, final int requestCode,
                                final String... perms)
    {
        if (hasPermissions(activity, perms)) {
            onRequestPermissionsResult(requestCode, perms, new int[perms.length], host);
            return;
        }
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= host instanceof Fragment ? ((Fragment) host).shouldShowRequestPermissionRationale(perm)
                    : ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ask(host, requestCode, perms);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ask(host, requestCode, perms))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    int[] denied = new int[perms.length];
                    Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                    if (host instanceof Fragment) {
                        ((Fragment) host).onRequestPermissionsResult(requestCode, perms, denied);
                    }
                    else {
                        ((Activity) host).onRequestPermissionsResult(requestCode, perms, denied);
                    }
                })
                .show();
    }

    private static void ask(Object host, int requestCode, String[] perms)
    {
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        }
        else {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        }
    }

    /**
     * Splits the answers into grants and denials for each receiver's callbacks; when some were
     * granted and none denied, it runs the receivers' methods marked with this request code.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers)
    {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAfterGranted(receiver, requestCode);
            }
        }
    }

    private static void runAfterGranted(Object receiver, int requestCode)
    {
        for (Class<?> type = receiver.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                AfterPermissionGranted mark = method.getAnnotation(AfterPermissionGranted.class);
                if (mark != null && mark.value() == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    }
                    catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /** Whether the platform no longer asks for one of these (the user chose not to be asked again). */
    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> perms)
    {
        for (String perm : perms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
                return true;
            }
        }
        return false;
    }
}
