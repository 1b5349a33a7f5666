/*
 * Fetches the Firebase Cloud Messaging token and caches it in private shared preferences together
 * with the app's version code. getSavedToken returns the cached token only when it exists and was
 * stored under the current version code, and "" otherwise. fetchToken puts the context and
 * callback in static fields, then FetchTokenTask asks FirebaseMessaging for the token. The
 * completion listener saves the token and calls onToken, or calls onFailure. If starting the
 * request throws a NullPointerException, the task is retried a second later, with three attempts
 * in all before onFailure; a second fetchToken replaces the callback of one still running.
 */
package sgt.o8app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.util.AppLogger;

public class FcmHelper {

    private static Context context;
    private static TokenCallback callback;
    /**
     * Counts task runs since the last fetchToken, which resets it to 0.
     */
    private static int attempts;

    private FcmHelper()
    {
    }

    public static String getSavedToken(Context _context) {
        final SharedPreferences prefs = getPrefs(_context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            AppLogger.warn("FCM Helper", "Fcm registration id does not exist.");
            return "";
        }
        // A stored id from another app version is treated as missing.
        int registeredVersion = prefs.getInt("app_version", Integer.MIN_VALUE);
        if (registeredVersion != getAppVersion(_context)) {
            AppLogger.warn("FCM Helper", "Application version has been changed.");
            return "";
        }
        return registrationId;
    }

    public static void fetchToken(Context _context, TokenCallback _callback) {
        context = _context;
        callback = _callback;
        attempts = 0;
        new FetchTokenTask().execute();
    }

    private static void saveToken(Context _context, String _registrationId) {
        final SharedPreferences prefs = getPrefs(_context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", _registrationId);
        editor.putInt("app_version", getAppVersion(_context));
        // commit writes synchronously, so the token and version are stored before onToken is
        // called.
        editor.commit();
    }

    private static SharedPreferences getPrefs(Context _context) {
        return _context.getSharedPreferences(FcmHelper.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked; the app's own package name is expected to resolve.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static void onRegistered() {
    }

    /**
     * Requests the FCM token in the background and stores it in the
     * application's shared preferences.
     */
    private static class FetchTokenTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            attempts++;
            try {
                // getToken returns at once and delivers its result later through this listener, so
                // doInBackground reports success as soon as the request is registered, not when
                // the token arrives.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            AppLogger.warn("getInstanceId failed", task.getException());
                            // callback is the static field set by fetchToken, so fetchToken must
                            // have run first.
                            callback.onFailure();
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult();

                        AppLogger.info("FCM Helper", "Fcm registration id: " + token);
                        saveToken(context, token);
                        callback.onToken(token);
                    }
                });

                onRegistered();
                return true;
            } catch (NullPointerException ex) {
                AppLogger.error("FCM Helper", "Fcm registration failed !!");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // On success the token reaches the callback from onComplete, once Firebase hands it out.
            if (success) {
            } else {
                // attempts is incremented in doInBackground, so runs 1 and 2 are retried and run 3
                // reports onFailure.
                if (attempts >= 3) {
                    callback.onFailure();
                } else {
                    // try again
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new FetchTokenTask().execute();
                        }
                    }, 1000);
                }
            }
        }
    }

    public interface TokenCallback {
        void onToken(String token);

        void onFailure();
    }
}
