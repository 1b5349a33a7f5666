package sgt.o8app.ui.game;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import standin.StandIn;
import standin.StandInReserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static sgt.o8app.ui.game.GameTab.game;

/**
 * The rules that decide what a tap on the game tab does, on the stand-in's slot games (1-100 tab):
 * maintenance, VIP limit, a kept seat. Where each type of game goes is in the tests of its screen
 * (LoadingActivityTest, H5GameWebViewActivityTest, GameWebViewActivityTest, BattleNewHallActivityTest,
 * FishKingLobbyActivityTest, SeriesHallWebViewActivityTest).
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

        AppRun.await(() -> ShadowDialog.getLatestDialog() != null && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("以上可進入遊戲"), 60);
        idle(3);
        assertNull(shadowOf(tab.lobby).getNextStartedActivity());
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

    private static void idle(int seconds) throws InterruptedException
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        AppRun.await(() -> System.currentTimeMillis() > end, seconds + 5);
    }
}
