package sgt.o8app.ui.game;

import android.app.Activity;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.updator.ModuleVersionState;
import standin.StandInGames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A table game tapped on the game tab: its module downloaded from the CDN, then LoadingActivity gets the
 * key and table, loads the module and opens GameActivity, whose engine joins the table on the stand-in's
 * game socket.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoadingActivityTest
{
    @Test
    public void tableGameJoinsItsTable() throws Exception
    {
        GameTab tab = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2One, "麻將");
        tab.download("麻將");
        Activity loading = tab.start("麻將");
        assertTrue(loading instanceof LoadingActivity);
        assertEquals(1001, loading.getIntent().getIntExtra("game_id", 0));
        assertEquals(GameActivity.JoinType.RANDOM_SEAT.ordinal(), loading.getIntent().getIntExtra("join_type", -1));
        int group = loading.getIntent().getIntExtra("group_id", 0);
        Activity game = AppRun.follow(loading, a -> a instanceof GameActivity, a -> { }, 60);
        assertTrue(game instanceof GameActivity);
        AppRun.await(() -> Cocos2dxEngine.joinedSeat >= 0, 60);
        AppRun.await(() -> !Cocos2dxEngine.received.isEmpty(), 60);
        // the stand-in seated the member; the game asked for the device info and got its flags
        assertEquals(Integer.valueOf(AppRun.standIn().member("player01").id), StandInGames.table(1001, group).get(Cocos2dxEngine.joinedSeat));
        assertTrue(Cocos2dxEngine.received.get(0), Cocos2dxEngine.received.get(0).contains("GameFlag"));

        // a dialog the game asks for (as the engine calls getDialogResponse): confirm goes back to it
        ((GameActivity) game).getDialogResponse(2, 5, "{\"title\":\"離開遊戲\",\"message\":\"確定離開？\",\"button_text_array\":[\"取消\",\"確定\"]}");
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertArrayEquals(new int[]{5, 1}, Cocos2dxEngine.dialogResponses.get(Cocos2dxEngine.dialogResponses.size() - 1));

        // the chat input the game asks for (event 1007): what the player types goes to the game in hex (event 1009)
        ((GameActivity) game).gameToSystem("{\"EVENT\":1007,\"DATA\":{\"ReqType\":0}}");
        ShadowLooper.idleMainLooper();
        ((TextView) game.findViewById(R.id.edittext_input)).setText("Hi");
        game.findViewById(R.id.button_send).performClick();
        AppRun.await(() -> Cocos2dxEngine.received.stream().anyMatch(json -> json.contains("48,69")), 60);
        // each of the stand-in's shielded words is taken out ("笨蛋" and "fuck"), leaving "AB"
        ((GameActivity) game).gameToSystem("{\"EVENT\":1007,\"DATA\":{\"ReqType\":0}}");
        ShadowLooper.idleMainLooper();
        ((TextView) game.findViewById(R.id.edittext_input)).setText("A笨蛋Bfuck");
        game.findViewById(R.id.button_send).performClick();
        AppRun.await(() -> Cocos2dxEngine.received.stream().anyMatch(json -> json.replace("\\", "").contains("\"PlayerTalk\":\"41,")), 60);
        assertTrue(Cocos2dxEngine.received.stream().anyMatch(json -> json.replace("\\", "").contains("\"PlayerTalk\":\"41,42\"")));

        // leaving the game frees the seat and closes the screen
        ((GameActivity) game).forceFinish();
        AppRun.await(() -> game.isFinishing() && StandInGames.table(1001, group).isEmpty(), 60);
    }

    /** A detail file the CDN serves empty lists no files: the download fails and the module stays not downloaded. */
    @Test
    public void emptyDetailFileLeavesModuleNotDownloaded() throws Exception
    {
        StandInGames.emptyDetails.add(1001);
        try
        {
            GameTab tab = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2One, "麻將");
            tab.tap("麻將", R.id.game_icon);
            AppRun.await(() -> WebsiteFacade.getInstance().getUpdator().getState("1001") != ModuleVersionState.updating, 60);
            assertEquals(ModuleVersionState.noDownloads, WebsiteFacade.getInstance().getUpdator().getState("1001"));
        }
        finally
        {
            StandInGames.emptyDetails.clear();
        }
    }
}
