package sgt.o8app.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import sgt.o8app.main.ModuleManager;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.updator.ModuleListener;
import sgt.utils.website.updator.ModuleVersionState;
import standin.StandInGames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A game from the game tab: its module downloaded from the CDN, then LoadingActivity (started with the
 * game menu's extras) gets the key and table, loads the module and opens GameActivity, whose engine
 * joins the table on the stand-in's game socket.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoadingActivityTest
{
    @Test
    public void tableGameJoinsItsTable() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        AtomicReference<String> done = new AtomicReference<>();
        ModuleListener listener = new ModuleListener() {
            @Override public void onProgress(String key, int percent) { }
            @Override public void onError(String message) { done.set("error " + message); }
            @Override public void onFinished(String key) { done.set("finished " + key); }
        };
        ModuleManager.addStatusListener(listener);
        AppRun.await(ModuleManager::isInitialized, 60);
        assertTrue(ModuleManager.downloadModule("1001"));
        AppRun.await(() -> done.get() != null, 60);
        assertEquals(ModuleVersionState.newest, WebsiteFacade.getInstance().getUpdator().getState("1001"));

        Intent intent = new Intent(lobby, LoadingActivity.class);
        intent.putExtra("game_id", 1001);
        intent.putExtra("group_id", 1);
        intent.putExtra("join_type", GameActivity.JoinType.NORMAL.ordinal());
        intent.putExtra("seat_number", -1);
        intent.putExtra("page_index", 3);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        Activity game = AppRun.follow(loading, a -> a instanceof GameActivity, a -> { }, 60);
        assertTrue(game instanceof GameActivity);
        AppRun.await(() -> Cocos2dxEngine.joinedSeat >= 0, 60);
        AppRun.await(() -> !Cocos2dxEngine.received.isEmpty(), 60);
        // the stand-in seated the member; the game asked for the device info and got its flags
        assertEquals(Integer.valueOf(AppRun.standIn().member("player01").id), StandInGames.table(1001, 1).get(Cocos2dxEngine.joinedSeat));
        assertTrue(Cocos2dxEngine.received.get(0), Cocos2dxEngine.received.get(0).contains("GameFlag"));

        // a dialog the game asks for (as the engine calls getDialogResponse): confirm goes back to it
        ((GameActivity) game).getDialogResponse(2, 5, "{\"title\":\"離開遊戲\",\"message\":\"確定離開？\",\"button_text_array\":[\"取消\",\"確定\"]}");
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(sgt.o8app.R.id.btn_dialog_confirm).performClick();
        assertArrayEquals(new int[]{5, 1}, Cocos2dxEngine.dialogResponses.get(Cocos2dxEngine.dialogResponses.size() - 1));

        // the chat input the game asks for (event 1007): what the player types goes to the game in hex (event 1009)
        ((GameActivity) game).gameToSystem("{\"EVENT\":1007,\"DATA\":{\"ReqType\":0}}");
        ShadowLooper.idleMainLooper();
        ((TextView) game.findViewById(sgt.o8app.R.id.edittext_input)).setText("Hi");
        game.findViewById(sgt.o8app.R.id.button_send).performClick();
        AppRun.await(() -> Cocos2dxEngine.received.stream().anyMatch(json -> json.contains("48,69")), 60);

        // leaving the game frees the seat and closes the screen
        ((GameActivity) game).forceFinish();
        AppRun.await(() -> game.isFinishing() && StandInGames.table(1001, 1).isEmpty(), 60);
    }
}
