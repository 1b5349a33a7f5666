/*
 * Creates a fresh account with bit 0 of its web login event flag set and launches the app. It
 * follows the started activities, logging in when LoginActivity shows, until
 * ReelGameWebViewActivity appears. The page's web view is found by searching the window's view
 * tree and its MobileApp bridge is called with the back-to-lobby message. The activity must then
 * have started NewMainActivity and be finishing.
 */
package sgt.o8app.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.login.LoginActivity;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A login with the monthly draw (flag bit 0) opens its page; the page's MonthlyDrawToLobby goes to the lobby. */
@RunWith(RobolectricTestRunner.class)
public class ReelGameWebViewActivityTest
{
    @Test
    public void monthlyDrawPageGoesBackToLobby() throws Exception
    {
        StandIn.Member member = AppRun.standIn().addAccount("monthly01", "pass0002", "月抽", 1);
        // A value of 1 sets bit 0 and no other bit.
        member.webLoginEventFlag = 1;
        // The last lambda runs for each activity met along the way, and only the login screen
        // needs input.
        Activity reel = AppRun.follow(AppRun.launch(), a -> a instanceof ReelGameWebViewActivity, a -> {
            if (a instanceof LoginActivity)
            {
                AppRun.logIn(a, "monthly01", "pass0002");
            }
        }, 60);
        assertTrue(reel instanceof ReelGameWebViewActivity);
        WebView web = webView(reel.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("https://127.0.0.1:"));

        // as the page's script calls MobileApp.MonthlyDrawToLobby
        Object bridge = shadowOf(web).getJavascriptInterface("MobileApp");
        Method call = bridge.getClass().getMethod("MonthlyDrawToLobby", String.class);
        call.setAccessible(true);
        call.invoke(bridge, "{\"event\":\"MonthlyDrawBackToLobby\"}");
        // getNextStartedActivity reads the queued intent without launching it.
        Intent next = shadowOf(reel).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(reel.isFinishing());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView in child order, or null
     * when the tree holds none.
     */
    private static WebView webView(View view)
    {
        if (view instanceof WebView)
        {
            return (WebView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
