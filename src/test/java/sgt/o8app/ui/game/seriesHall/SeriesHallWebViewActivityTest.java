package sgt.o8app.ui.game.seriesHall;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.game.GameMenuFragment;
import sgt.o8app.ui.game.GameTab;
import sgt.o8app.ui.NewMainActivity;
import standin.StandIn;
import standin.StandInGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The series hall (a game of open type 17), tapped on the game tab. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SeriesHallWebViewActivityTest
{
    @Test
    public void hallPageGetsItsGameAndLeavesToTheGameTab() throws Exception
    {
        StandIn s = AppRun.standIn();
        // Game 4001 is the one the init reply is checked against below, by its id and its name.
        StandInGames.addGame(s, 4001, "系列館", true, 17);
        try
        {
            // The tab is searched for the entry by its name, and the activity it starts must be
            // the hall.
            Activity hall = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2Hundred, "系列館").start("系列館");
            assertTrue(hall instanceof SeriesHallWebViewActivity);
            ShadowWebView web = shadowOf((WebView) hall.findViewById(R.id.wv_web_content));
            assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("/AgGame/SeriesHall/web-mobile/index.html"));

            // a foreign address is kept out of the view that holds the bridge; the hall's own pages still load there
            WebView view = (WebView) hall.findViewById(R.id.wv_web_content);
            String own = web.getLastLoadedUrl();
            // The last loaded address stays the same, which shows the foreign address was not
            // loaded into the view.
            web.getWebViewClient().shouldOverrideUrlLoading(view, "https://foreign.example/index.html");
            assertEquals(own, web.getLastLoadedUrl());
            // The hall's own address with a query, here own plus "?lang=tw", is loaded into the
            // same view.
            web.getWebViewClient().shouldOverrideUrlLoading(view, own + "?lang=tw");
            assertEquals(own + "?lang=tw", web.getLastLoadedUrl());

            Object bridge = web.getJavascriptInterface("MobileApp");
            // getDeclaredMethod looks only on the bridge's own class, and setAccessible lets the
            // test invoke the method whatever its access.
            Method page = bridge.getClass().getDeclaredMethod("SeriesHall", String.class);
            page.setAccessible(true);
            page.invoke(bridge, "{\"event\":\"SeriesHallToLobbyInitData\",\"data\":{}}");
            // Runs what the bridge call left on the main looper, so that the reply script has been
            // evaluated before it is read.
            ShadowLooper.idleMainLooper();
            String js = web.getLastEvaluatedJavascript();
            assertTrue(js, js != null && js.contains("LobbyToSeriesHallInitData")
                    && js.contains("\"gameID\":4001") && js.contains("系列館"));

            page.invoke(bridge, "{\"event\":\"SeriesHallToLobbyLeaveHall\",\"data\":{}}");
            ShadowLooper.idleMainLooper();
            // Leaving the hall must start the lobby activity, not just finish the hall.
            Intent back = shadowOf(hall).getNextStartedActivity();
            assertEquals(NewMainActivity.class.getName(), back.getComponent().getClassName());
        }
        finally
        {
            StandInGames.removeGame(s, 4001);
        }
    }
}
