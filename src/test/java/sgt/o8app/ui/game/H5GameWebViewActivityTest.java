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
import sgt.o8app.ui.NewMainActivity;
import standin.StandInGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An H5 game, opened as the game menu opens it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class H5GameWebViewActivityTest
{
    /** The H5 game gets its table from the stand-in and hands it to its page through the JS bridge. */
    @Test
    public void h5GamePageGetsItsTable() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        String url = "https://127.0.0.1:" + AppRun.standIn().httpsPort() + "/Html/H5Game/2001/index.html";
        H5GameWebViewActivity.startGame(lobby, url, 2001, 1, 0, false, GameActivity.JoinType.NORMAL.ordinal(), -1);
        Activity h5 = AppRun.next(lobby);
        ShadowWebView web = shadowOf((WebView) h5.findViewById(2131298526));
        AppRun.await(() -> web.getLastLoadedUrl() != null, 60);
        assertEquals(url, web.getLastLoadedUrl());

        Object bridge = web.getJavascriptInterface("MobileApp");
        Method call = bridge.getClass().getDeclaredMethod("Game08ToLobby", String.class);
        call.setAccessible(true);
        call.invoke(bridge, "{\"type\":\"Game08ToLobbyGetInitData\"}");
        AppRun.await(() -> web.getLastEvaluatedJavascript() != null, 5);
        String js = web.getLastEvaluatedJavascript();
        String key = StandInGames.loginKey(AppRun.standIn().member("player01").id);
        assertNotNull(key);
        assertTrue(js, js.contains("LobbyToGame08InitData") && js.contains(key));
    }
}
