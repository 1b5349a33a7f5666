/*
 * Drives the lobby's game tab from a test. open signs in through AppRun, waits for the lobby to
 * pick its first tab, switches tabs, waits until the named tile is laid out without its hint, and
 * then drains the screens the sign-in started. play, download and start then tap the tile's views
 * through tap, which finds the tile with item. started or AppRun.create hands back the screen the
 * tap launched. Every wait is an AppRun.await poll with a limit of 60. The lobby's Robolectric
 * started-activity queues are shared by all methods, so each tap's screen is taken off them before
 * the next tap.
 */
package sgt.o8app.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.silencedut.diffadapter.DiffAdapter;

import org.robolectric.shadows.ShadowActivity;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.updator.ModuleVersionState;
import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture, not a test: the lobby's game tab as the player uses it. It signs in, shows a tab once
 * the lobby has chosen its own first one, and taps a game's tile and its buttons; the screen a tap
 * starts is the game tab's.
 */
public final class GameTab
{
    /**
     * The signed-in lobby; its shadow's started-activity queues are where every tap's screen is
     * read.
     */
    public final NewMainActivity lobby;
    /**
     * The game list that item scans, first among its laid-out children and then in its adapter's
     * data.
     */
    private final RecyclerView list;

    private GameTab(NewMainActivity lobby, RecyclerView list)
    {
        this.lobby = lobby;
        this.list = list;
    }

    /** Signs in as player01 and shows the tab, once the game's state is known (no longer loading). */
    public static GameTab open(GameMenuFragment.GameMenuTabDefine tab, String game) throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        GameMenuFragment games = (GameMenuFragment) lobby.getSupportFragmentManager().findFragmentByTag("GAME");
        GameTab open = new GameTab(lobby, games.getView().findViewById(R.id.newGameMenu_rv_gameList));
        // the lobby chooses its first tab itself (for player01 on the stand-in's new-hand order reply)
        GameMenuTab tabs = games.getView().findViewById(R.id.newGameMenu_tab);
        // -1 means no tab is current yet; waiting for the lobby's own pick keeps the selectTab
        // below from running before it.
        AppRun.await(() -> tabs.getCurrentTab() != -1, 60);
        games.selectTab(tab);
        // item returns null until the tile is laid out and scrolls the list toward it on each
        // miss, so repeated polls bring an off-screen tile into view; the hint must also be gone
        // before the tile is used.
        AppRun.await(() -> open.item(game) != null && !open.shows(game, R.id.game_hint), 60);
        // the screens the start path opened are not the game tab's
        while (shadowOf(lobby).getNextStartedActivity() != null | shadowOf(lobby).getNextStartedActivityForResult() != null)
        {
        }
        return open;
    }

    /** Taps the game's icon to show its play buttons, then the button; returns the screen the game tab starts. */
    public Intent play(String name, int button) throws Exception
    {
        // The icon tap reveals the play buttons; the await keeps the second tap off a button that
        // is not shown yet.
        tap(name, R.id.game_icon);
        AppRun.await(() -> shows(name, button), 60);
        tap(name, button);
        return started();
    }

    /** The first tap on a game with a module (an engine game): it downloads the module from the CDN. */
    public void download(String name) throws Exception
    {
        // The updater keys module state by the id as a string, so id 1001 is looked up as "1001".
        String id = String.valueOf(game(name).id);
        tap(name, R.id.game_icon);
        // Done only when the updater reports the newest module and the tile hides both its
        // download badge and its mask.
        AppRun.await(() -> WebsiteFacade.getInstance().getUpdator().getState(id) == ModuleVersionState.newest
                && !shows(name, R.id.game_download) && !shows(name, R.id.game_mask), 60);
    }

    /** The screen that a tap on the game opens (on its icon, then on its play button where the tile shows one), made. */
    public Activity start(String name) throws Exception
    {
        tap(name, R.id.game_icon);
        // Either the icon tap already started a screen, or the tile now shows a play button; peek
        // leaves the intent queued for started to take.
        AppRun.await(() -> shadowOf(lobby).peekNextStartedActivity() != null || shows(name, R.id.play_btn), 60);
        if (shadowOf(lobby).peekNextStartedActivity() == null)
        {
            // Only a tile that started nothing on the icon tap gets this second tap.
            tap(name, R.id.play_btn);
        }
        return AppRun.create(started());
    }

    /** The screen the lobby started last, taken off both of Robolectric's lists (AppRun.follow reads the one for results). */
    private Intent started() throws Exception
    {
        // A one-element array lets the polling lambda keep the intent it took, since a lambda
        // cannot assign a local.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        AppRun.await(() -> (started[0] = shadowOf(lobby).getNextStartedActivityForResult()) != null, 60);
        // Pops the same start off the plain list too, so a later getNextStartedActivity or peek
        // does not see this intent again.
        shadowOf(lobby).getNextStartedActivity();
        return started[0].intent;
    }

    /** A tap on a view of the game's item, apart from the last one by more than the app's rapid-tap guard. */
    public void tap(String name, int view) throws Exception
    {
        // 800 ms is 100 ms more than the 700 ms rapid-tap guard, so this tap is not taken for a
        // repeat; the tile must already be laid out, since item returns null otherwise.
        Thread.sleep(800);
        item(name).findViewById(view).performClick();
    }

    /**
     * True only when the tile is laid out and the view and all its ancestors are visible.
     */
    public boolean shows(String name, int view)
    {
        View item = item(name);
        return item != null && item.findViewById(view).isShown();
    }

    /** The game's tile; null while it is not laid out (a tile below the rows shown: the list scrolls to it). */
    public View item(String name)
    {
        // First pass: a laid-out child whose icon is tagged with the name is the tile.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View icon = list.getChildAt(i).findViewById(R.id.game_icon);
            if (icon != null && name.equals(icon.getTag()))
            {
                return list.getChildAt(i);
            }
        }
        // Second pass, when the tile is not on screen: scroll to the name's position in the
        // DiffAdapter's GameMenuItem data so that a later call finds it laid out; if a name
        // matches twice, the last match wins.
        java.util.List<?> tiles = ((DiffAdapter) list.getAdapter()).getDatas();
        for (int i = 0; i < tiles.size(); i++)
        {
            if (name.equals(((GameMenuItem) tiles.get(i)).gameName))
            {
                list.scrollToPosition(i);
            }
        }
        return null;
    }

    /** The stand-in's game of that name. */
    public static StandIn.Game game(String name) throws Exception
    {
        // Exact name match against the StandIn's list; the first match is returned.
        for (StandIn.Game game : AppRun.standIn().games())
        {
            if (game.name.equals(name))
            {
                return game;
            }
        }
        // A missing name fails the test at once instead of returning null.
        throw new AssertionError("no game " + name);
    }
}
