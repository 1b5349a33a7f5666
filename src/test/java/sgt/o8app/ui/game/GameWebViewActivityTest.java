package sgt.o8app.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web game, opened as the game menu opens it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GameWebViewActivityTest
{
    /** A web game shows its page; back returns to the lobby's game tab. */
    @Test
    public void webGameShowsItsPageAndBackReturnsToTheGameTab() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        String url = "https://127.0.0.1:" + AppRun.standIn().httpsPort() + "/Html/H5Game/2002/index.html";
        GameWebViewActivity.launch(lobby, url, false, 2002, 1);
        Activity game = AppRun.next(lobby);
        assertEquals(url, shadowOf((WebView) game.findViewById(sgt.o8app.R.id.webview_wv_view)).getLastLoadedUrl());
        assertEquals(game, GameWebViewActivity.getInstance());

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(game).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(NewMainActivity.Tab.GAME.ordinal(), back.getIntExtra("page_index", -1));
        assertTrue(game.isFinishing());
    }
}
