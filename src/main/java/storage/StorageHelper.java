/*
 * Resolves the folders for downloaded files, falling back from external to internal app storage,
 * and creates the download subfolder when it is needed.
 */
package storage;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps the files it downloads, such as the novice teaching video. The base is the
 * app's external files folder, or its internal files folder when no external storage is mounted.
 * Both pairs of methods name the same folders, so a file saved through one is found through the
 * other.
 */
public class StorageHelper {

    public static File getBaseDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, which is the case
        // the fallback covers.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    /**
     * The "download" folder under base, created when missing.
     */
    public static File getDownloadDir(File base) {
        File dir = new File(base, "download");
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the path is returned either way.
            dir.mkdirs();
        }
        return dir;
    }

    public static File resolveStorageDir(Context context) {
        return getBaseDir(context);
    }

    public static String resolvePath(File base) {
        return getDownloadDir(base).getAbsolutePath();
    }
}
