/*
 * Logs in as player01, opens the settings menu from the game tab and presses its home button. It
 * then replays the menu's intent on the lobby and waits for NewProclamationFragmentDialog to be
 * attached with a view. The bulletin's web view is driven through its MobileApp bridge with a list
 * of two activities, a read of one and a close, each call on its own thread. Opening the menu
 * again must then show the red point, since activity 8 stays unread.
 */
package sgt.o8app.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.settings.SettingsDialogActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bulletin page opened from the lobby's menu (its home button), its JS bridge and the red point it keeps. */
@RunWith(RobolectricTestRunner.class)
public class NewProclamationFragmentDialogTest
{
    /**
     * The fragment is found by this tag, its simple class name, both when awaiting its arrival and
     * when awaiting its removal.
     */
    private static final String TAG = NewProclamationFragmentDialog.class.getSimpleName();

    @Test
    public void menuOpensBulletinWhoseUnreadActivityKeepsRedPoint() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        Activity menu = openMenu(lobby);
        menu.findViewById(R.id.home_btn).performClick();
        // The home button's intent is only queued, not run, so the test delivers it to the lobby
        // itself.
        Intent home = shadowOf(menu).getNextStartedActivity();
        // as the system brings the single-top lobby forward with the menu's intent
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            // onPause, onNewIntent, onResume in this order mirrors how Android hands a new intent
            // to an activity already on top, which is paused while it receives the intent.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(lobby);
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(lobby, home);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(lobby);
        });
        AppRun.await(() -> {
            Fragment f = lobby.getSupportFragmentManager().findFragmentByTag(TAG);
            // isAdded together with a non-null view means the fragment's layout exists, so the web
            // view can be looked up below.
            return f != null && f.isAdded() && f.getView() != null;
        }, 60);
        NewProclamationFragmentDialog bulletin =
                (NewProclamationFragmentDialog) lobby.getSupportFragmentManager().findFragmentByTag(TAG);
        WebView page = bulletin.getView().findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(page);
        assertEquals("https://127.0.0.1:" + AppRun.standIn().httpsPort()
                + "/MVC/DynamicPages/MobileApp/News/Bulletin?Platform=android&ProductName=gp", web.getLastLoadedUrl());

        // the page tells of two activities, the user reads one; the page is answered with the read ones
        Object bridge = web.getJavascriptInterface("MobileApp");
        js(bridge, "webToSys_activeShowList", "{\"data\":[7,8]}");
        // The poll waits until the list has been answered through evaluated JavaScript, so the
        // read is reported only after that answer.
        AppRun.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("javascript:window.activeShowList("), 60);
        js(bridge, "webToSys_readActive", "7");
        js(bridge, "webToSys_CloseWebView");
        AppRun.await(() -> lobby.getSupportFragmentManager().findFragmentByTag(TAG) == null, 60);

        // one activity is still unread: the menu shows the red point
        Thread.sleep(800); // a tap within 0.7 s of the last one counts as the same tap
        Activity again = openMenu(lobby);
        assertEquals(View.VISIBLE, again.findViewById(R.id.new_hint).getVisibility());
    }

    /** Presses the game tab's settings button; the menu it starts. */
    private static Activity openMenu(NewMainActivity lobby) throws Exception
    {
        // Clearing the application's queue of started activities first leaves the settings press
        // as the only source of the activity taken next.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        lobby.findViewById(R.id.newGameMenu_btn_settings).performClick();
        Activity menu = AppRun.next(lobby);
        assertTrue(String.valueOf(menu), menu instanceof SettingsDialogActivity);
        // Waits past the 0.7 s window, so the caller's next tap is not taken as this one.
        Thread.sleep(800);
        return menu;
    }

    /** Calls the page's bridge as the page's script does, on a thread of its own. */
    private static void js(Object bridge, String name, String... args) throws Exception
    {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // getMethod finds public methods only, with as many String parameters as arguments given.
        Method method = bridge.getClass().getMethod(name, types);
        method.setAccessible(true);
        // A one-element array lets the lambda hand its exception back to the test thread.
        Throwable[] thrown = { null };
        // WebView calls bridge methods on a background thread rather than the main thread, so the
        // call is made off the main thread here too.
        Thread script = new Thread(() -> {
            try
            {
                method.invoke(bridge, (Object[]) args);
            }
            catch (Throwable e)
            {
                thrown[0] = e;
            }
        });
        script.start();
        script.join(60000);
        if (thrown[0] != null)
        {
            // A failure inside the bridge method arrives wrapped in InvocationTargetException and
            // is rethrown as a test failure.
            throw new AssertionError(thrown[0]);
        }
    }
}
