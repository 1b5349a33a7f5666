/*
 * Shared steps for the account-screen tests: starting the app to its pre-login page or login
 * screen, following the app to the next activity, typing and clicking by view id, and waiting for
 * and pressing the app's dialogs. start() runs the app from launch to LoginActivity and keeps the
 * PreloadActivity it passed on the way. preload(), register() and login() are built on start(),
 * and next() and dialog() both poll through AppRun until their condition holds or the limit runs
 * out.
 */
package sgt.o8app.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.PreloadActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test fixture of the account screens, not a test: the pre-login page and the app's dialogs. */
public final class Screens
{
    /**
     * Static helpers only; no instance is made.
     */
    private Screens()
    {
    }

    /** The PreloadActivity of the app's start, its login buttons shown (the login screen it opened is left open). */
    public static PreloadActivity preload() throws Exception
    {
        return (PreloadActivity) start()[0];
    }

    /** The RegisterActivity that the pre-login page's register button opens. */
    public static RegisterActivity register() throws Exception
    {
        PreloadActivity preload = preload();
        click(preload, R.id.preload_btn_register);
        return next(preload, RegisterActivity.class);
    }

    /** The LoginActivity that the app's start opens. */
    public static LoginActivity login() throws Exception
    {
        return (LoginActivity) start()[1];
    }

    private static Activity[] start() throws Exception
    {
        Activity[] screens = new Activity[2];
        // The lambda can capture only effectively final locals, so it writes through the array:
        // slot 0 gets any PreloadActivity passed on the way, and follow's result goes into slot 1.
        screens[1] = AppRun.follow(AppRun.launch(), a -> a instanceof LoginActivity, a -> {
            if (a instanceof PreloadActivity)
            {
                screens[0] = a;
            }
        }, 60);
        // Both checks run after follow returns, so a start that never reached LoginActivity is
        // reported with the screen it stopped on.
        assertTrue("no PreloadActivity", screens[0] != null);
        assertTrue("no LoginActivity, on " + screens[1], screens[1] instanceof LoginActivity);
        return screens;
    }

    /** A person's pause between taps: the app drops a tap within 700 ms of the last (CommonUtils.isRapidClick). */
    public static void pause() throws InterruptedException
    {
        // 800 ms is 100 ms past the guard, so the next tap counts.
        Thread.sleep(800);
    }

    /** Hands the result of child, finished, to parent, which started it for a result. */
    static void result(Activity child, Activity parent)
    {
        // Without this check, receiveResult would deliver a result from a child that never
        // finished.
        assertTrue(child + " not finished", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Follows the app from activity until a screen of the type is on top. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity activity, Class<T> type)
    {
        // No per-step callback is needed; the empty lambda only fills follow's parameter.
        Activity top = AppRun.follow(activity, type::isInstance, a -> {
        }, 60);
        // This check is what makes the unchecked cast below safe to rely on in the tests.
        assertTrue("expected " + type.getSimpleName() + ", on " + top, type.isInstance(top));
        return (T) top;
    }

    /**
     * Sets the whole text at once without key events; text watchers on the field still run.
     */
    public static void type(Activity activity, int id, String text)
    {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id)
    {
        // Taps with no pause, so a tap within 700 ms of the last needs pause() before it.
        activity.findViewById(id).performClick();
    }

    /** Waits (stepping the main looper) until a shown dialog whose title matches is the newest one. */
    public static Dialog dialog(Predicate<String> title) throws InterruptedException
    {
        // Only the newest dialog is tested, so a matching dialog that another one has since
        // covered is not found.
        AppRun.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Dialogs without dialog_title_text are passed over rather than breaking titleOf.
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_title_text) != null
                    && title.test(titleOf(d));
        }, 60);
        // Read again after the wait; it is the dialog that matched unless another was shown in
        // between.
        return ShadowDialog.getLatestDialog();
    }

    public static String titleOf(Dialog dialog)
    {
        return ((TextView) dialog.findViewById(R.id.dialog_title_text)).getText().toString();
    }

    /** Presses a button of a CommonDialog: btn_dialog_confirm, btn_dialog_cancel or btn_dialog_single. */
    public static void press(Dialog dialog, int button)
    {
        // Throws NullPointerException if the dialog has no such button.
        View view = dialog.findViewById(button);
        view.performClick();
    }
}
