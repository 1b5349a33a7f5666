/*
 * Adds game 4004 with open type 4 to the StandIn's list, signs in and drives the One2Hundred tab
 * with this class's own item and tap, which find the tile by its icon's tag. The first icon tap
 * downloads the module and the second starts ScratchCardActivity. That screen is then created to
 * check its two-row card list and that tapping the second row starts LoadingActivity for game 502
 * in group 1. The game is removed in finally so the shared list is restored.
 */
package sgt.o8app.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import standin.StandIn;
import standin.StandInGames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The scratch card counter (a game of open type 4), reached from the game tab. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScratchCardActivityTest
{
    /**
     * The same name is given to the StandIn entry and appears as the tile icon's tag.
     */
    private static final String SCRATCH_GAME = "刮刮樂";

    /**
     * Set once the lobby is shown; item reads it, so neither item nor tap may run before that.
     */
    private RecyclerView games;

    @Test
    public void gameTabOpensTheCardsOnSaleAndACardItsGame() throws Exception
    {
        StandIn s = AppRun.standIn();
        // The last argument is the open type, here 4.
        StandInGames.addGame(s, 4004, SCRATCH_GAME, true, 4);
        try
        {
            NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
            GameMenuFragment menu = (GameMenuFragment) lobby.getSupportFragmentManager().findFragmentByTag("GAME");
            games = menu.getView().findViewById(R.id.newGameMenu_rv_gameList);
            menu.selectTab(GameMenuFragment.GameMenuTabDefine.One2Hundred);
            // Unlike GameTab.item, this item never scrolls, so the tile must be among the rows
            // laid out.
            AppRun.await(() -> item() != null && !item().findViewById(R.id.game_hint).isShown(), 60);
            // Only the plain started list is drained here.
            while (shadowOf(lobby).getNextStartedActivity() != null)
            {
                // the screens the start path opened are not the game tab's
            }
            // the first tap downloads the game's module; then its one button, the icon, opens it
            tap(R.id.game_icon);
            // The module is ready once the tile hides both its download badge and its mask.
            AppRun.await(() -> !item().findViewById(R.id.game_download).isShown() && !item().findViewById(R.id.game_mask).isShown(), 60);
            tap(R.id.game_icon);
            // A one-element array lets the polling lambda keep the intent it took.
            Intent[] started = new Intent[1];
            AppRun.await(() -> (started[0] = shadowOf(lobby).getNextStartedActivity()) != null, 60);
            assertEquals(ScratchCardActivity.class.getName(), started[0].getComponent().getClassName());

            Activity counter = AppRun.create(started[0]);
            RecyclerView cards = counter.findViewById(R.id.scratch_card_list);
            // Two rows are expected; the second is the card checked below.
            AppRun.await(() -> cards.getChildCount() == 2, 60);
            TextView name = cards.getChildAt(1).findViewById(R.id.scratch_card_name);
            assertEquals("幸運七刮刮樂", name.getText().toString());
            cards.getChildAt(1).performClick();
            Intent card = shadowOf(counter).getNextStartedActivity();
            assertEquals(LoadingActivity.class.getName(), card.getComponent().getClassName());
            assertEquals(502, card.getIntExtra("game_id", 0));
            assertEquals(1, card.getIntExtra("group_id", 0));
        }
        finally
        {
            // Runs even when an assertion fails, so 4004 never stays in the shared list.
            StandInGames.removeGame(s, 4004);
        }
    }

    /** A tap, after the app's guard against rapid taps (700 ms) has passed. */
    private void tap(int view) throws InterruptedException
    {
        // Sleeps 100 ms longer than the guard, so the tap is not dropped as a repeat.
        Thread.sleep(800);
        item().findViewById(view).performClick();
    }

    private View item()
    {
        // Searches only the laid-out children; returns null while the tile is off screen or not
        // yet bound.
        for (int i = 0; i < games.getChildCount(); i++)
        {
            View icon = games.getChildAt(i).findViewById(R.id.game_icon);
            if (icon != null && SCRATCH_GAME.equals(icon.getTag()))
            {
                return games.getChildAt(i);
            }
        }
        return null;
    }
}
