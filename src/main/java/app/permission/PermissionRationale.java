/*
 * Lets a page explain the permissions first, then resume or give up the held request through the
 * PermissionRequest it is given.
 */
package app.permission;

import android.content.Context;

/**
 * Asked to explain why the permissions are needed before the system asks again. The page answers
 * through request: execute asks the system, cancel gives up and reports the permissions denied.
 */
public interface PermissionRationale<T> {
    void showRationale(Context context, T data, PermissionRequest request);
}
