package sync;

import android.content.Context;

import app.util.AppLogger;

/**
 * Keeps the native module (libO8AppOnApp) in step with the website: Website.initialize calls init
 * once the library is loaded, and syncWebsite calls sync after the values or the cipher changed.
 * That library is not in this tree, so init only keeps the application context and sync only
 * logs; the module's Java body is to come with the FDS transport.
 */
public class ModuleSync {
    private static Context appContext = null;

    public static void init(Context context) {
        // The application context is kept, not the one passed in, so this static field does not
        // keep an Activity alive.
        appContext = context.getApplicationContext();
    }

    public static void sync() {
        // Logs only whether init has run before this call.
        AppLogger.debug("ModuleSync", "sync, context " + (appContext != null));
    }
}
