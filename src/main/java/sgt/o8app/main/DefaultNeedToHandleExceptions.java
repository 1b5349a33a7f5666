/*
 * Supplies CustomExceptionHandler with a list of exception rules, each pairing an exception class
 * and a text with a callback. The timeout rule records the error and relaunches LaunchActivity.
 * The two full-storage rules record the error and open ExceptionActivity with an out-of-space
 * message. Both recovery paths schedule an alarm to start the target activity and then kill the
 * current process, so the new launch begins in a fresh process.
 */
package sgt.o8app.main;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelvitix.laozi.MyApp;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import sgt.o8app.ui.ExceptionActivity;
import sgt.o8app.ui.LaunchActivity;

public class DefaultNeedToHandleExceptions extends ArrayList<CustomExceptionHandler.ExceptionRule> {

    public DefaultNeedToHandleExceptions(Context context) {
        this.mContext = context;
        // A null context is rejected up front, because every recovery step below needs it for
        // services and intents.
        if (mContext == null) {
            throw new ContextIsNullException("mContext don't can be null");
        }
        // The callback fields are declared below, but their initializers run before this
        // constructor body, so the rules never hold a null callback.
        add(new CustomExceptionHandler.ExceptionRule(TimeoutException.class, "android.content.res.AssetManager$AssetInputStream.finalize()", callbackForTimeoutException));
        add(new CustomExceptionHandler.ExceptionRule(SQLiteFullException.class, null, callbackForSQLiteFullException));
        // Both SQLite rules share one callback, so either match leads to the same message screen.
        add(new CustomExceptionHandler.ExceptionRule(RuntimeException.class, "android.database.sqlite.SQLiteFullException", callbackForSQLiteFullException));
    }

    private CustomExceptionHandler.ExceptionCallback callbackForTimeoutException = new CustomExceptionHandler.ExceptionCallback() {

        @Override
        public void handle(Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
            try {
                // An interrupted sleep is ignored, and recovery still goes on.
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            restartApp();
        }
    };

    private CustomExceptionHandler.ExceptionCallback callbackForSQLiteFullException = new CustomExceptionHandler.ExceptionCallback() {

        @Override
        public void handle(Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            showExceptionActivity(MyApp.getAppContext().getString(R.string.not_enough_space_to_finish_setup));
        }
    };

    private void killApp() {
        // Kills the background processes of this package, then ends its own process by pid.
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.killBackgroundProcesses(mContext.getPackageName());
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void scheduleRestart(Intent i) {
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            // RTC at the current time fires as soon as possible without waking the device, and
            // FLAG_ONE_SHOT lets the intent be sent once. FLAG_IMMUTABLE is required from API 31.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
        }
    }

    private void showExceptionActivity(String msg) {
        // NEW_TASK and CLEAR_TASK let the alarm start the activity in a new task that replaces any
        // old one.
        Intent i = new Intent(mContext.getApplicationContext(), ExceptionActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The message travels under the extra key "MSG".
        i.putExtra("MSG", msg);
        scheduleRestart(i);

        killApp();
    }

    private void restartApp() {
        Intent i = new Intent(mContext.getApplicationContext(), LaunchActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        scheduleRestart(i);

        killApp();
    }

    Context mContext;

    class ContextIsNullException extends RuntimeException {

        ContextIsNullException(String detailMessage) {
            super(detailMessage);
        }
    }
}
