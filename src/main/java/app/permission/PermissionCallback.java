/*
 * Receives the list of permissions that a request ends with, whether granted or denied.
 */
package app.permission;

/**
 * Told the permissions that a request granted, or the ones it left denied.
 */
public interface PermissionCallback<T> {
    void onAction(T data);
}
