package sgt.o8app.ui.game.fishLobby;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import app.binding.GameLobbyBinding;
import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.game.GameMenuFragment;
import sgt.o8app.ui.game.GameTab;
import sgt.o8app.ui.game.LoadingActivity;
import standin.StandIn;
import standin.StandInGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fish lobby (the game list's entry of open type 15), tapped on the game tab: its games, the event rank, a game's start, and its event page, which opens again after Back. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FishKingLobbyActivityTest
{
    @Test
    public void showsItsGamesAndRankAndStartsAGame() throws Exception
    {
        StandIn s = AppRun.standIn();
        // the fish lobby's own entry (open type 15) on the game list, and its games (open type 7)
        StandInGames.addGame(s, 1272, "捕魚大廳", true, 15);
        // Two fish games of open type 7 give the icon list exactly two items, which the wait on
        // the icon adapter below expects.
        StandInGames.addGame(s, 3001, "魚機一", true, 7);
        StandInGames.addGame(s, 3002, "魚機二", true, 7);
        try
        {
            Activity fish = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2Hundred, "捕魚大廳").start("捕魚大廳");
            assertTrue(fish instanceof FishKingLobbyActivity);
            RecyclerView icons = fish.findViewById(R.id.rvFishGameIcon);
            AppRun.await(() -> icons.getAdapter() != null && icons.getAdapter().getItemCount() == 2, 60);
            // A ViewModelProvider on the same activity returns the LobbyViewModel that the
            // activity already holds, so its LiveData shows what the lobby has loaded.
            LobbyViewModel model = new ViewModelProvider((FishKingLobbyActivity) fish).get(LobbyViewModel.class);
            AppRun.await(() -> model.rankList.getValue() != null, 60);
            // the stand-in ranks its members by points; the lobby shows the top three
            java.util.List<ArcadeFishEventRankBean.EventRankRow> rows = model.rankList.getValue();
            assertTrue(rows.size() >= 2 && rows.size() <= 3);
            // Rank data are point strings, so they are parsed before being compared; as strings,
            // "900" would sort above "1200".
            assertTrue(Long.parseLong(rows.get(0).getRankData()) >= Long.parseLong(rows.get(1).getRankData()));
            RecyclerView rank = fish.findViewById(R.id.rvRank);
            // The rank list's item count must match the model's row count, so every ranked row is
            // shown.
            AppRun.await(() -> rank.getAdapter() != null && rank.getAdapter().getItemCount() == model.rankList.getValue().size(), 5);

            // The list is measured and laid out at 1080 by 400 pixels so that it has child views,
            // and child 0 is the first game's icon, 3001.
            icons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            icons.layout(0, 0, 1080, 400);
            icons.getChildAt(0).performClick();
            AppRun.await(() -> shadowOf(fish).peekNextStartedActivity() != null, 5);
            Intent start = shadowOf(fish).getNextStartedActivity();
            assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());
            assertEquals(3001, start.getIntExtra("game_id", -1));
            // Starting a game also finishes the lobby.
            assertTrue(fish.isFinishing());
        }
        finally
        {
            StandInGames.removeGame(s, 1272);
            StandInGames.removeGame(s, 3001);
            StandInGames.removeGame(s, 3002);
        }
    }

    @Test
    public void eventPageClosedWithBackOpensAgain() throws Exception
    {
        StandIn s = AppRun.standIn();
        StandInGames.addGame(s, 1272, "捕魚大廳", true, 15);
        try
        {
            Activity fish = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2Hundred, "捕魚大廳").start("捕魚大廳");
            LobbyViewModel model = new ViewModelProvider((FishKingLobbyActivity) fish).get(LobbyViewModel.class);
            // This waits until the selection holds an http address, so the avatar tap below has a
            // page to open.
            AppRun.await(() -> model.selection.getValue() != null && model.selection.getValue().startsWith("http"), 60);
            // The content view's first child is the data-bound lobby layout, and its binding
            // exposes avatarImage.
            GameLobbyBinding lobby = DataBindingUtil.findBinding(((ViewGroup) fish.findViewById(android.R.id.content)).getChildAt(0));
            // the banner's event page, closed with Back, opens again: the fish lobby itself is no base page
            for (int i = 0; i < 2; i++)
            {
                // The second round shows that closing the page with Back did not keep the banner
                // from opening it again.
                lobby.avatarImage.performClick();
                Intent start = shadowOf(fish).getNextStartedActivity();
                assertEquals(WebViewActivity.class.getName(), start.getComponent().getClassName());
                ActivityController<WebViewActivity> event = Robolectric.buildActivity(WebViewActivity.class, start).setup();
                // Back is sent straight to onKeyDown, and idling the main looper lets any posted
                // work run before the finishing check.
                event.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                ShadowLooper.idleMainLooper();
                assertTrue(event.get().isFinishing());
                // Ending the event activity's lifecycle leaves no page open before the next round.
                event.pause().stop().destroy();
            }
        }
        finally
        {
            StandInGames.removeGame(s, 1272);
        }
    }
}
