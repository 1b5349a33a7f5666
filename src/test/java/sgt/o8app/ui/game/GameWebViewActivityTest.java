/*
 * Checks that a game switched to open type 11 in the StandIn's list opens GameWebViewActivity from
 * the game tab. The screen loads the game's page over the local HTTPS port, with the group id from
 * its intent. The back key then starts NewMainActivity on the game tab and finishes the web
 * screen.
 */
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

/** A web game (open type 11), tapped on the game tab. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GameWebViewActivityTest
{
    /** A web game shows its page from the CDN; back returns to the lobby's game tab. */
    @Test
    public void webGameShowsItsPageAndBackReturnsToTheGameTab() throws Exception
    {
        // The shared entry is changed before open loads the lobby's list, so the tile opens as a
        // web game.
        GameTab.game("金龍拉霸").openType = 11;
        Activity game = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2Hundred, "金龍拉霸").start("金龍拉霸");
        // With port 8443 and groupId 3 in the intent, for example, the expected URL ends
        // /2002/index.html?GroupID=3.
        String page = "https://127.0.0.1:" + AppRun.standIn().httpsPort() + "/Html/WebGame/2002/index.html?GroupID="
                + game.getIntent().getIntExtra("groupId", 0);
        assertEquals(page, shadowOf((WebView) game.findViewById(sgt.o8app.R.id.webview_wv_view)).getLastLoadedUrl());
        assertEquals(game, GameWebViewActivity.getInstance());

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The effect of the back key is read as the next activity the web screen started.
        Intent back = shadowOf(game).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), back.getComponent().getClassName());
        // page_index carries the tab's ordinal; with -1 as the default, a missing extra fails the
        // check.
        assertEquals(NewMainActivity.Tab.GAME.ordinal(), back.getIntExtra("page_index", -1));
        assertTrue(game.isFinishing());
    }
}
