package sgt.o8app.ui.game;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.CustomButton;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import standin.StandIn;
import standin.StandInLobby;
import standin.StandInReserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static sgt.o8app.ui.game.GameTab.game;

/**
 * The rules that decide what a tap on the game tab does, on the stand-in's slot games (1-100 tab):
 * maintenance, VIP limit, a kept seat; and the VIP tab of the black lobby's members. Where each type
 * of game goes is in the tests of its screen (LoadingActivityTest, H5GameWebViewActivityTest,
 * GameWebViewActivityTest, BattleNewHallActivityTest, FishKingLobbyActivityTest,
 * SeriesHallWebViewActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class GameMenuFragmentTest
{
    private static final String ENGINE_GAME = "水果盤";
    private static final String WEB_GAME = "金龍拉霸";

    private GameTab tab;

    @Before
    public void webGame() throws Exception
    {
        // games.json opens this one as an H5 game (type 5); the other is an engine game (type 0)
        game(WEB_GAME).openType = 5;
    }

    @After
    public void restoreStandIn() throws Exception
    {
        for (StandIn.Game game : AppRun.standIn().games())
        {
            game.status = 1;
            game.openType = 0;
            game.vipLevel = 0;
        }
        StandInReserve.release(AppRun.standIn().member("player01").id, game(ENGINE_GAME).id, 2, 4);
    }

    @Test
    public void gameInMaintenanceTakesNoTap() throws Exception
    {
        game(ENGINE_GAME).status = 2;
        tab = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2Hundred, WEB_GAME);
        AppRun.await(() -> tab.shows(ENGINE_GAME, R.id.game_maintain), 60);

        assertFalse(tab.item(ENGINE_GAME).findViewById(R.id.game_icon).performClick());
        idle(3);
        assertNull(shadowOf(tab.lobby).getNextStartedActivity());
    }

    @Test
    public void gameAboveTheMembersVipLevelShowsTheLimitInstead() throws Exception
    {
        game(WEB_GAME).vipLevel = 3;
        tab = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2Hundred, WEB_GAME);
        tab.tap(WEB_GAME, R.id.game_icon);
        AppRun.await(() -> tab.shows(WEB_GAME, R.id.play_btn), 60);
        tab.tap(WEB_GAME, R.id.play_btn);

        // among the shown dialogs: the start-up chain's bulletin may open after it
        AppRun.awaitDialog("以上可進入遊戲");
        idle(3);
        assertNull(shadowOf(tab.lobby).getNextStartedActivity());
    }

    @Test
    public void machineButtonOfARecycledTileShowsItsOwnGamesLabel() throws Exception
    {
        // a type-21 game labels its machine button "選桌"
        game(ENGINE_GAME).openType = 21;
        tab = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2Hundred, WEB_GAME);
        tab.tap(ENGINE_GAME, R.id.game_icon);
        AppRun.await(() -> tab.shows(ENGINE_GAME, R.id.machine_btn), 60);
        assertEquals("選桌", label(tab.item(ENGINE_GAME).findViewById(R.id.machine_btn)));
        tab.tap(WEB_GAME, R.id.game_icon);
        AppRun.await(() -> tab.shows(WEB_GAME, R.id.machine_btn) && !tab.shows(ENGINE_GAME, R.id.machine_btn), 60);

        // the list reuses the type-21 game's tile for the other game, as on a scroll
        RecyclerView list = (RecyclerView) tab.item(WEB_GAME).getParent();
        RecyclerView.ViewHolder tile = list.getChildViewHolder(tab.item(ENGINE_GAME));
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(tile, list.getChildViewHolder(tab.item(WEB_GAME)).getAdapterPosition());
        assertEquals("", label(tile.itemView.findViewById(R.id.machine_btn)));
    }

    @Test
    public void keptSeatTakesThePlayerBackToIt() throws Exception
    {
        StandInReserve.reserve(AppRun.standIn().member("player01").id, game(ENGINE_GAME).id, 2, 4, 600_000);
        tab = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2Hundred, WEB_GAME);
        tab.tap(ENGINE_GAME, R.id.game_icon);
        AppRun.await(() -> !tab.shows(ENGINE_GAME, R.id.game_mask)
                && tab.shows(ENGINE_GAME, R.id.game_keep_seat), 60);

        Intent back = tab.play(ENGINE_GAME, R.id.keep_seat_btn);
        assertEquals(LoadingActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(GameActivity.JoinType.BAKC_TO_RESERVED.ordinal(), back.getIntExtra("join_type", -1));
        assertEquals(4, back.getIntExtra("seat_number", -1));
    }

    @Test
    public void blackLobbyMemberHasTheVipTabShowingItsPage() throws Exception
    {
        String account = "black" + System.nanoTime() % 1000000;
        StandInLobby.blackLobby.add(AppRun.standIn().addAccount(account, "pass1234", "黑廳" + account.substring(5), 1).id);
        NewMainActivity lobby = AppRun.lobby(account, "pass1234");
        GameMenuFragment games = (GameMenuFragment) lobby.getSupportFragmentManager().findFragmentByTag("GAME");
        GameMenuTab tabs = games.getView().findViewById(R.id.newGameMenu_tab);
        // GetBlackLobbyInfo's reply; and the start-up dialogs' chain at its bulletin or its end, as coming back to the game
        // tab replays the chain's step (NewMainActivityTest.bonusesPageBridgeChangesPage)
        AppRun.await(() -> tabs.blackLobbyEnabled && (lobby.getBottomBarHelper().getPendingStep() == 999
                || lobby.getSupportFragmentManager().findFragmentByTag("NewProclamationFragmentDialog") != null), 60);

        // the game menu asks for the operation page (MainSetting) from its second status check on: back on the game tab
        long before = System.currentTimeMillis();
        TabHost bottom = lobby.findViewById(android.R.id.tabhost);
        bottom.getTabWidget().getChildTabViewAt(NewMainActivity.Tab.BAG.ordinal()).performClick();
        AppRun.await(() -> !games.isResumed(), 60);
        bottom.getTabWidget().getChildTabViewAt(NewMainActivity.Tab.GAME.ordinal()).performClick();
        AppRun.await(() -> ModelHelper.getLong(GlobalModel.CacheKeys.opPageRequestTime) >= before, 60);

        // a tap on the VIP tab (the lobby tabs' third group) shows MainSetting's BlackUrl
        games.getView().findViewById(R.id.game_tab_group_2).performClick();
        View page = games.getView().findViewById(R.id.newGameMenu_wv_black_lobby_op_ad);
        AppRun.await(() -> tabs.getCurrentTab() == GameMenuFragment.GameMenuTabDefine.VipBlack.tabIndex && page.isShown(), 30);
        assertEquals("https://127.0.0.1:" + AppRun.standIn().httpsPort() + "/Html/Static/BlackLobby.html",
                shadowOf((WebView) page.findViewById(R.id.page_web_view)).getLastLoadedUrl());
    }

    @Test
    public void memberWithoutBlackLobbyHasNoVipTab() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        View games = lobby.getSupportFragmentManager().findFragmentByTag("GAME").getView();
        AppRun.await(() -> games.findViewById(R.id.game_tab_group_2).getVisibility() == View.GONE
                && games.findViewById(R.id.game_tab_sub_2).getVisibility() == View.GONE, 60);
    }

    /** The text a CustomButton draws (it has no getter). */
    private static String label(View button) throws Exception
    {
        java.lang.reflect.Field text = CustomButton.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(button);
    }

    private static void idle(int seconds) throws InterruptedException
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        AppRun.await(() -> System.currentTimeMillis() > end, seconds + 5);
    }
}
