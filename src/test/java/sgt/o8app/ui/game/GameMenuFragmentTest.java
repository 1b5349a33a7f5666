package sgt.o8app.ui.game;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import standin.StandIn;
import standin.StandInReserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game tab's taps, on the stand-in's slot games (1-100 tab): a game opens the way its type says, and
 * the rules that decide what a tap does (maintenance, VIP limit, module not yet downloaded, a kept seat).
 */
@RunWith(RobolectricTestRunner.class)
public class GameMenuFragmentTest
{
    private static final String ENGINE_GAME = "水果盤";
    private static final String WEB_GAME = "金龍拉霸";
    private static final String TABLE_GAME = "麻將";

    private StandIn server;
    private NewMainActivity lobby;
    private RecyclerView list;

    @Before
    public void newProcess() throws Exception
    {
        server = AppRun.standIn();
        // games.json opens this one as an H5 game (type 5); the other is an engine game (type 0)
        game(WEB_GAME).openType = 5;
    }

    @After
    public void restoreStandIn()
    {
        for (StandIn.Game game : server.games())
        {
            game.status = 1;
            game.openType = 0;
            game.vipLevel = 0;
        }
        StandInReserve.release(server.member("player01").id, game(ENGINE_GAME).id, 2, 4);
    }

    @Test
    public void tapOpensEachGameTheWayItsTypeSays() throws Exception
    {
        openSlotTab();
        tap(ENGINE_GAME, R.id.game_icon);
        AppRun.await(() -> !shows(ENGINE_GAME, R.id.game_download)
                && !shows(ENGINE_GAME, R.id.game_mask), 60);

        Intent engine = play(ENGINE_GAME, R.id.play_btn);
        assertEquals(LoadingActivity.class.getName(), engine.getComponent().getClassName());
        assertEquals(game(ENGINE_GAME).id, engine.getIntExtra("game_id", 0));
        assertEquals(GameActivity.JoinType.RANDOM_SEAT.ordinal(), engine.getIntExtra("join_type", -1));

        Intent web = play(WEB_GAME, R.id.play_btn);
        assertEquals(H5GameWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(game(WEB_GAME).id, web.getIntExtra("gameId", 0));
    }

    @Test
    public void gameInMaintenanceTakesNoTap() throws Exception
    {
        game(ENGINE_GAME).status = 2;
        openSlotTab();
        AppRun.await(() -> shows(ENGINE_GAME, R.id.game_maintain), 60);

        assertFalse(item(ENGINE_GAME).findViewById(R.id.game_icon).performClick());
        idle(3);
        assertNull(shadowOf(lobby).getNextStartedActivity());
    }

    @Test
    public void gameAboveTheMembersVipLevelShowsTheLimitInstead() throws Exception
    {
        game(WEB_GAME).vipLevel = 3;
        openSlotTab();
        tap(WEB_GAME, R.id.game_icon);
        AppRun.await(() -> shows(WEB_GAME, R.id.play_btn), 60);
        tap(WEB_GAME, R.id.play_btn);

        AppRun.await(() -> ShadowDialog.getLatestDialog() != null && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("以上可進入遊戲"), 60);
        idle(3);
        assertNull(shadowOf(lobby).getNextStartedActivity());
    }

    @Test
    public void keptSeatTakesThePlayerBackToIt() throws Exception
    {
        StandInReserve.reserve(server.member("player01").id, game(ENGINE_GAME).id, 2, 4, 600_000);
        openSlotTab();
        tap(ENGINE_GAME, R.id.game_icon);
        AppRun.await(() -> !shows(ENGINE_GAME, R.id.game_mask)
                && shows(ENGINE_GAME, R.id.game_keep_seat), 60);

        Intent back = play(ENGINE_GAME, R.id.keep_seat_btn);
        assertEquals(LoadingActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(GameActivity.JoinType.BAKC_TO_RESERVED.ordinal(), back.getIntExtra("join_type", -1));
        assertEquals(4, back.getIntExtra("seat_number", -1));
    }

    /** Signs in as player01 and shows the 1-100 tab, where the stand-in's slot games are listed. */
    private void openSlotTab() throws Exception
    {
        openTab(GameMenuFragment.GameMenuTabDefine.One2Hundred, WEB_GAME);
    }

    /** Signs in as player01 and shows the tab, once the game's state is known (no longer loading). */
    private void openTab(GameMenuFragment.GameMenuTabDefine tab, String game) throws Exception
    {
        lobby = AppRun.lobby("player01", "pass1234");
        GameMenuFragment games = (GameMenuFragment) lobby.getSupportFragmentManager().findFragmentByTag("GAME");
        list = games.getView().findViewById(R.id.newGameMenu_rv_gameList);
        // the lobby chooses its first tab itself (for player01 on the stand-in's new-hand order reply)
        GameMenuTab tabs = games.getView().findViewById(R.id.newGameMenu_tab);
        AppRun.await(() -> tabs.getCurrentTab() != -1, 60);
        games.selectTab(tab);
        AppRun.await(() -> item(game) != null && !shows(game, R.id.game_hint), 60);
        // the screens the start path opened are not the game tab's
        while (shadowOf(lobby).getNextStartedActivity() != null)
        {
        }
    }

    /** Taps the game's icon to show its play buttons, then the button; returns the screen the game tab starts. */
    private Intent play(String name, int button) throws Exception
    {
        tap(name, R.id.game_icon);
        AppRun.await(() -> shows(name, button), 60);
        tap(name, button);
        Intent[] started = new Intent[1];
        AppRun.await(() -> (started[0] = shadowOf(lobby).getNextStartedActivity()) != null, 60);
        return started[0];
    }

    /** A tap on a view of the game's item, apart from the last one by more than the app's rapid-tap guard. */
    private void tap(String name, int view) throws Exception
    {
        Thread.sleep(800);
        item(name).findViewById(view).performClick();
    }

    private boolean shows(String name, int view)
    {
        View item = item(name);
        return item != null && item.findViewById(view).isShown();
    }

    private View item(String name)
    {
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View icon = list.getChildAt(i).findViewById(R.id.game_icon);
            if (icon != null && name.equals(icon.getTag()))
            {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private StandIn.Game game(String name)
    {
        for (StandIn.Game game : server.games())
        {
            if (game.name.equals(name))
            {
                return game;
            }
        }
        throw new AssertionError("no game " + name);
    }

    private static void idle(int seconds) throws InterruptedException
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        AppRun.await(() -> System.currentTimeMillis() > end, seconds + 5);
    }
}
