package sgt.o8app.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import sgt.o8app.R;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.ModuleManager;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.updator.ModuleVersionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The module updater through its screen: check downloads every game's module from the CDN, delete clears them. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GameVersionActivityTest
{
    private static ModuleVersionState state(String module)
    {
        return WebsiteFacade.getInstance().getUpdator().getState(module);
    }

    private static String module(GameInfo game)
    {
        return Integer.toString(GameIconMapping.normalizeGameId(game.gameId));
    }

    /** Every game the screen lists has its module up to date. */
    private static boolean allNewest()
    {
        for (GameInfo game : GameMenuManager.getInstance().getSortedGameInfos())
        {
            if (state(module(game)) != ModuleVersionState.newest)
            {
                return false;
            }
        }
        return true;
    }

    /** The activity that from started last, shown over under (paused, when given), as the device does. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Activity from, ActivityController<? extends Activity> under)
            throws ClassNotFoundException
    {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (under != null)
        {
            under.pause();
        }
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
    }

    /** The settings menu, opened from the game tab of a lobby whose modules are known and not downloaded. */
    private static ActivityController<? extends Activity> settingsFromLobby() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        AppRun.await(() -> ModuleManager.isInitialized() && state("1002") == ModuleVersionState.noDownloads
                && !GameMenuManager.getInstance().getSortedGameInfos().isEmpty(), 60);
        TabHost tabs = lobby.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(NewMainActivity.Tab.GAME.ordinal()).performClick();
        AppRun.await(() -> lobby.findViewById(R.id.newGameMenu_btn_settings) != null, 60);
        lobby.findViewById(R.id.newGameMenu_btn_settings).performClick();
        ActivityController<? extends Activity> settings = open(lobby, null);
        return settings;
    }

    @Test
    public void checkDownloadsTheModulesAndDeleteClearsThem() throws Exception
    {
        ActivityController<? extends Activity> settings = settingsFromLobby();

        Thread.sleep(800); // the app's guard against rapid taps
        settings.get().findViewById(R.id.game_version_btn).performClick();
        ActivityController<? extends Activity> versions = open(settings.get(), settings);
        Activity check = versions.get();
        check.findViewById(R.id.module_button).performClick();
        String asked = ((TextView) check.findViewById(R.id.sub_title1)).getText().toString();
        assertTrue(asked, asked.contains("/" + GameMenuManager.getInstance().getSortedGameInfos().size()));
        AppRun.await(() -> allNewest(), 120);
        String first = module(GameMenuManager.getInstance().getSortedGameInfos().get(0));
        // the game library of the device's kind (64 or 32 bit), as LoadingActivity loads it
        File lib = new File(ModelHelper.getBoolean(GlobalModel.ProcessKeys.use64bitNativeLib)
                ? WebsiteFacade.getInstance().getUpdator().getVersion(first)
                : WebsiteFacade.getInstance().getUpdator().getModuleDir(first));
        assertTrue(lib.getPath(), lib.isFile());

        // back to the settings menu (resumed, it is the current page again, so the screen opened anew is no
        // re-created page), and the screen again: with every module up to date, a check offers to delete them
        check.findViewById(R.id.button_action).performClick();
        assertTrue(check.isFinishing());
        versions.pause().stop().destroy();
        settings.resume();
        Thread.sleep(800);
        settings.get().findViewById(R.id.game_version_btn).performClick();
        Activity delete = open(settings.get(), settings).get();
        delete.findViewById(R.id.module_button).performClick();
        assertEquals(View.VISIBLE, delete.findViewById(R.id.delete_button).getVisibility());
        delete.findViewById(R.id.delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals(ModuleVersionState.noDownloads, state(first));
        assertFalse(lib.exists());
    }

    @Test
    public void closedScreenIsNotToldOfTheNextScreensDownloads() throws Exception
    {
        ActivityController<? extends Activity> settings = settingsFromLobby();

        // the screen opened and closed without a check, then opened again: its check downloads the modules
        Thread.sleep(800);
        settings.get().findViewById(R.id.game_version_btn).performClick();
        ActivityController<? extends Activity> closed = open(settings.get(), settings);
        closed.get().findViewById(R.id.button_action).performClick();
        closed.pause().stop().destroy();
        settings.resume();
        Thread.sleep(800);
        settings.get().findViewById(R.id.game_version_btn).performClick();
        open(settings.get(), settings).get().findViewById(R.id.module_button).performClick();
        AppRun.await(() -> allNewest(), 120);
        assertEquals("", ((TextView) closed.get().findViewById(R.id.sub_title2)).getText().toString());
        // the modules go again, as the screen's delete clears them, for the next test in this JVM
        for (GameInfo game : GameMenuManager.getInstance().getSortedGameInfos())
        {
            WebsiteFacade.getInstance().getUpdator().clearModule(module(game));
        }
    }
}
