/*
 * Builds and runs runtime permission requests. with makes a Permissions for a context, and runtime
 * makes a Runtime builder that collects the permission names, an optional rationale and the two
 * outcome callbacks. start then calls onGranted at once, shows the rationale, or asks the system.
 * A system request is registered with the activity's result registry under a fresh key and
 * unregisters itself when its answer arrives; the permissions are then checked again to pick the
 * callback. Setting is a separate path that only opens the app's settings page.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runtime permissions: Permissions.with(activity).runtime().permission(...).rationale(...)
 * .onGranted(...).onDenied(...).start() asks for the permissions that are not granted yet, through
 * PermissionsContract, and reports the outcome. with(activity).runtime().setting().start(code)
 * opens the app's system settings page for a result.
 */
public final class Permissions {

    /**
     * Gives every registration its own registry key, so two requests in flight never share a
     * callback; getAndIncrement keeps the keys unique across threads.
     */
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Context context;

    private Permissions(Context context) {
        this.context = context;
    }

    public static Permissions with(Context context) {
        return new Permissions(context);
    }

    public Runtime runtime() {
        return new Runtime(context);
    }

    /**
     * True only when every named permission is granted. With no names it is true, so an empty
     * request counts as granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when one of the denied permissions would no longer be asked by the system ("don't ask
     * again"), so only the settings page can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        // shouldShowRequestPermissionRationale needs an Activity, so a permission is never
        // reported as always denied for any other context.
        if (!(context instanceof Activity)) {
            return false;
        }
        for (String permission : deniedPermissions) {
            // shouldShowRequestPermissionRationale is also false for a permission that was never
            // asked, so this test means something only after the system has denied it.
            if (!hasPermissions(context, permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builder for one request. Each setter keeps the last value given and returns this for
     * chaining; nothing is asked until start.
     */
    public static final class Runtime {
        private final Context context;
        private String[] permissions = new String[0];
        private PermissionRationale<List<String>> rationale = null;
        private PermissionCallback<List<String>> granted = null;
        private PermissionCallback<List<String>> denied = null;

        private Runtime(Context context) {
            this.context = context;
        }

        public Runtime permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Runtime rationale(PermissionRationale<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        public Runtime onGranted(PermissionCallback<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public Runtime onDenied(PermissionCallback<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        public Setting setting() {
            return new Setting(context);
        }

        /**
         * With everything granted already, onGranted runs at once. Otherwise the rationale, if
         * any, is shown first when the system says one is due.
         */
        public void start() {
            // Only permissions that are not yet granted are asked. For example, asking for CAMERA
            // and RECORD_AUDIO with CAMERA already granted asks for RECORD_AUDIO alone.
            final List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermissions(context, permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                if (granted != null) {
                    // onGranted always gets the full list given to permission(...), not only the
                    // permissions that were asked.
                    granted.onAction(Arrays.asList(permissions));
                }
                return;
            }
            boolean rationaleDue = false;
            if (context instanceof Activity) {
                for (String permission : missing) {
                    // A rationale is shown for all missing permissions if even one of them wants
                    // one.
                    rationaleDue |= ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
                }
            }
            // Without a rationale callback the system is asked directly, even when a rationale is
            // due.
            if (rationale != null && rationaleDue) {
                rationale.showRationale(context, missing, new PermissionRequest() {
                    @Override
                    public void execute() {
                        request(missing);
                    }

                    @Override
                    public void cancel() {
                        if (denied != null) {
                            denied.onAction(missing);
                        }
                    }
                });
            } else {
                request(missing);
            }
        }

        private void request(List<String> missing) {
            // The context must be a ComponentActivity or this cast throws; both start and the
            // rationale's execute end here.
            final ComponentActivity activity = (ComponentActivity) context;
            // The one-element array lets the callback reach the launcher that register is still
            // returning, so the callback can unregister it.
            final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = activity.getActivityResultRegistry().register(
                    "app.permission.Permissions#" + NEXT_KEY.getAndIncrement(),
                    new PermissionsContract(),
                    result -> {
                        // A registration made with a plain key and no lifecycle owner must be
                        // unregistered by the caller, so it is dropped on the first answer.
                        launcher[0].unregister();
                        // The result map is not read; onResult asks the system for each
                        // permission's state again.
                        onResult(missing);
                    });
            launcher[0].launch(missing.toArray(new String[0]));
        }

        private void onResult(List<String> asked) {
            // Each asked permission is checked again for its current state, so a permission
            // granted by any route counts as granted.
            List<String> stillDenied = new ArrayList<>();
            for (String permission : asked) {
                if (!hasPermissions(context, permission)) {
                    stillDenied.add(permission);
                }
            }
            if (stillDenied.isEmpty()) {
                if (granted != null) {
                    granted.onAction(Arrays.asList(permissions));
                }
            } else if (denied != null) {
                // onDenied gets only the permissions that are still denied, a subset of those
                // asked.
                denied.onAction(stillDenied);
            }
        }
    }

    public static final class Setting {
        private final Context context;

        private Setting(Context context) {
            this.context = context;
        }

        /**
         * Opens the app's details page in the system settings; the page gets requestCode back in
         * onActivityResult.
         */
        public void start(int requestCode) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // An activity started from a context that is not an Activity needs a new task.
                // requestCode is not used in that case, and no result comes back.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
