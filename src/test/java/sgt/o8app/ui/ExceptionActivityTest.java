/*
 * Hands a SQLiteFullException straight to the default uncaught handler. It then builds
 * ExceptionActivity from the intent inside the alarm that the handler scheduled, and checks the
 * out-of-space message.
 */
package sgt.o8app.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.widget.TextView;

import com.pelvitix.laozi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import sgt.o8app.main.CustomExceptionHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A full disk, uncaught: the app's handler schedules ExceptionActivity, which tells the user. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionActivityTest
{
    @Test
    public void fullStorageShowsExceptionScreen()
    {
        Context app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // By the time the test runs, the default handler must be the app's CustomExceptionHandler.
        assertTrue(handler instanceof CustomExceptionHandler);
        // Calling the handler directly, rather than throwing, keeps the test thread alive to check
        // what the handler did.
        handler.uncaughtException(Thread.currentThread(), new SQLiteFullException("database or disk is full"));

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm's PendingIntent keeps the intent it was made with, and that intent opens the
        // screen.
        Activity screen = Robolectric.buildActivity(ExceptionActivity.class, shadowOf(alarm.operation).getSavedIntent())
                .setup().get();
        assertEquals(app.getString(R.string.not_enough_space_to_finish_setup),
                ((TextView) screen.findViewById(R.id.exception_message)).getText().toString());
    }
}
