package app.permission;

/**
 * A permission request held back while a rationale is shown.
 */
public interface PermissionRequest {
    /** Goes on and asks the system for the permissions. */
    void execute();

    /** Gives up; the permissions are reported denied. */
    void cancel();
}
