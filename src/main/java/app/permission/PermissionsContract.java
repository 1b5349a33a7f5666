/*
 * Describes a multiple-permission request as an ActivityResultContract: the input is an array of
 * permission names, and the output maps each name to whether it was granted. getSynchronousResult
 * answers without launching anything when every permission is already held. Otherwise createIntent
 * builds the request intent, and parseResult turns the returned extras into the map.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PermissionsContract extends ActivityResultContract<String[], Map<String, Boolean>> {
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @NonNull String[] input) {
        return buildPermissionIntent(input);
    }

    @NonNull
    @Override
    public Map<String, Boolean> parseResult(int resultCode, @Nullable Intent intent) {
        // A cancelled or failed result gives an empty map, not a map with entries set to false.
        if (resultCode != Activity.RESULT_OK) {
            return Collections.emptyMap();
        }

        if (intent == null) {
            return Collections.emptyMap();
        }
        // The two arrays are read as parallel, so grantResults[i] is the outcome for
        // permissions[i].
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) {
            return Collections.emptyMap();
        }
        @SuppressLint("UseSparseArrays")
        Map<String, Boolean> result = new HashMap<>();
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            // Any grant value other than PERMISSION_GRANTED maps to false; if a name appears
            // twice, the later index wins.
            result.put(permissions[i],
                    grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    @Override
    public SynchronousResult<Map<String, Boolean>> getSynchronousResult(@NonNull Context context, String[] input) {
        // Null or empty input resolves at once to an empty map, so no request is launched.
        if (input == null || input.length == 0) {
            return new SynchronousResult<>(Collections.<String, Boolean>emptyMap());
        }
        Map<String, Boolean> output = new ArrayMap<>();
        boolean allGranted = true;
        for (String permission : input) {
            // Example: for input {CAMERA, RECORD_AUDIO} with only CAMERA held, allGranted ends
            // false and the null returned below makes the caller launch the intent.
            boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            output.put(permission, granted);
            if (!granted) {
                allGranted = false;
            }
        }
        if (allGranted) {
            return new SynchronousResult<>(output);
        }
        // Some permissions are missing, so the request has to be launched
        return null;
    }

    @NonNull
    static Intent buildPermissionIntent(@NonNull String[] input) {
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
    }
}
