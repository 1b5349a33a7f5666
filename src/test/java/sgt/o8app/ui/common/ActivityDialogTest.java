package sgt.o8app.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.game.GameMenuFragment;
import sgt.o8app.ui.game.GameTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ActivityDialog's web window, as an H5 game's page opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDialogTest
{
    @Test
    public void h5PageOpensItsWebWindow() throws Exception
    {
        // an H5 game (open type 5) tapped on the game tab
        GameTab.game("金龍拉霸").openType = 5;
        Activity h5 = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2Hundred, "金龍拉霸").start("金龍拉霸");
        WebView page = h5.findViewById(2131298526);
        AppRun.await(() -> shadowOf(page).getLastLoadedUrl() != null, 60);

        // the page's "novice top-up egg" (page 3), called as its script does
        Object bridge = shadowOf(page).getJavascriptInterface("MobileApp");
        Method call = bridge.getClass().getDeclaredMethod("Game08ToLobby", String.class);
        call.setAccessible(true);
        call.invoke(bridge, "{\"type\":\"Game08ToLobbyOpenPage\",\"data\":{\"PageIndex\":3}}");
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof ActivityDialog, 10);
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        WebView web = window.findViewById(R.id.dialog_webView);
        assertEquals("https://127.0.0.1:" + AppRun.standIn().httpsPort() + "/MVC/DynamicPages/MobileApp/Novice/NoviceEgg",
                shadowOf(web).getLastLoadedUrl());

        // the window's page asks to join a game while the H5 game is open; a WebView calls its
        // bridge on a background thread, and the message shows all the same
        Object windowBridge = shadowOf(web).getJavascriptInterface("MobileApp");
        Method join = windowBridge.getClass().getDeclaredMethod("webToSys_JoinGame", int.class, int.class);
        join.setAccessible(true);
        Thread.sleep(800);
        FutureTask<Object> joined = new FutureTask<>(() -> join.invoke(windowBridge, 1, 1));
        new Thread(joined).start();
        joined.get();
        AppRun.awaitDialog(h5.getString(R.string.web_to_app_join_game));
    }
}
