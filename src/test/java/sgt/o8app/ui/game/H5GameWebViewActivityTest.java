package sgt.o8app.ui.game;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import sgt.o8app.ui.AppRun;
import standin.StandInGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An H5 game (open type 5), tapped on the game tab. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class H5GameWebViewActivityTest
{
    /** The game loads its page from the CDN, gets its table from the stand-in and hands it to the page through the JS bridge. */
    @Test
    public void h5GameLoadsItsPageAndGetsItsTable() throws Exception
    {
        GameTab.game("金龍拉霸").openType = 5;
        Activity h5 = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2Hundred, "金龍拉霸").start("金龍拉霸");
        assertEquals(2002, h5.getIntent().getIntExtra("gameId", 0));
        ShadowWebView web = shadowOf((WebView) h5.findViewById(2131298526));
        AppRun.await(() -> web.getLastLoadedUrl() != null, 60);
        String page = "https://127.0.0.1:" + AppRun.standIn().httpsPort() + "/Html/H5Game/2002/index.html?GroupID="
                + h5.getIntent().getIntExtra("groupId", 0);
        assertEquals(page, web.getLastLoadedUrl());

        // a foreign address is kept out of the view that holds the bridge; the game's own pages still load there
        WebView view = (WebView) h5.findViewById(2131298526);
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://foreign.example/index.html");
        assertEquals(page, web.getLastLoadedUrl());
        web.getWebViewClient().shouldOverrideUrlLoading(view, page + "&lang=tw");
        assertEquals(page + "&lang=tw", web.getLastLoadedUrl());

        Object bridge = web.getJavascriptInterface("MobileApp");
        Method call = bridge.getClass().getDeclaredMethod("Game08ToLobby", String.class);
        call.setAccessible(true);
        call.invoke(bridge, "{\"type\":\"Game08ToLobbyGetInitData\"}");
        AppRun.await(() -> web.getLastEvaluatedJavascript() != null, 5);
        String js = web.getLastEvaluatedJavascript().replace("\\", "");
        String key = StandInGames.loginKey(AppRun.standIn().member("player01").id);
        assertNotNull(key);
        assertTrue(js, js.contains("LobbyToGame08InitData") && js.contains(key) && js.contains("\"H5GameUrl\":\"" + page + "\""));
    }
}
