/*
 * Signs in from the app's launch. A known account reaches the lobby, whose two tabs must list
 * exactly the StandIn's table games and slot games. A wrong password must show the server's
 * message in a dialog, start no screen and leave the login open. An empty account keeps the login
 * button disabled even with a password typed. login follows the launch to LoginActivity and drains
 * the screens the start opened.
 */
package sgt.o8app.ui.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.game.GameMenuFragment;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in from the app's start: the lobby with the stand-in's games, a refused password, an empty account. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    @Test
    public void knownAccountReachesTheLobbyListingTheStandInsGames() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        GameMenuFragment games = (GameMenuFragment) lobby.getSupportFragmentManager().findFragmentByTag("GAME");
        RecyclerView list = games.getView().findViewById(R.id.newGameMenu_rv_gameList);

        // The StandIn's games are split by their slot flag: table games are expected on One2One,
        // slot games on One2Hundred.
        Set<String> tableGames = standInGames(false);
        Set<String> slotGames = standInGames(true);

        games.selectTab(GameMenuFragment.GameMenuTabDefine.One2One);
        // Whole sets are compared, so any missing or extra game keeps the wait going until it
        // times out.
        AppRun.await(() -> shown(list).equals(tableGames), 60);
        games.selectTab(GameMenuFragment.GameMenuTabDefine.One2Hundred);
        AppRun.await(() -> shown(list).equals(slotGames), 60);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception
    {
        LoginActivity login = login();
        AppRun.logIn(login, "player01", "wrong-password");

        // The dialog's text must contain the server's message; the wait covers the round trip to
        // the server.
        AppRun.await(() -> ShadowDialog.getLatestDialog() != null && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("帳號或密碼錯誤"), 60);
        assertFalse(login.isFinishing());
        // No screen was started, so the app stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyAccountKeepsLoginOff() throws Exception
    {
        LoginActivity login = login();
        View button = login.findViewById(R.id.login_button);
        ((TextView) login.findViewById(R.id.password)).setText("pass1234");

        ((TextView) login.findViewById(R.id.account)).setText("");
        // With the password set, the empty account alone keeps the button off, and filling it in
        // turns the button on.
        assertFalse(button.isEnabled());
        ((TextView) login.findViewById(R.id.account)).setText("player01");
        assertTrue(button.isEnabled());
    }

    private static LoginActivity login() throws Exception
    {
        // The launch may pass through other screens before the login screen; follow steps through
        // them.
        Activity login = AppRun.follow(AppRun.launch(), a -> a instanceof LoginActivity, a -> { }, 60);
        assertEquals(LoginActivity.class, login.getClass());
        // the screens the start opened are not the login's
        while (shadowOf(login).getNextStartedActivity() != null)
        {
        }
        return (LoginActivity) login;
    }

    /** The names of the stand-in's table games (slot false) or slot games. */
    private static Set<String> standInGames(boolean slot) throws Exception
    {
        // TreeSet drops duplicate names and sorts them, so the result compares directly with
        // shown's.
        Set<String> names = new TreeSet<>();
        for (StandIn.Game game : AppRun.standIn().games())
        {
            if (game.slot == slot)
            {
                names.add(game.name);
            }
        }
        return names;
    }

    /** The games the list shows: each icon is tagged with its game's name. */
    private static Set<String> shown(RecyclerView list)
    {
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View icon = list.getChildAt(i).findViewById(R.id.game_icon);
            // Icons that are not shown, whether the view itself or an ancestor is hidden, are left
            // out.
            if (icon != null && icon.isShown())
            {
                // String.valueOf turns a null tag into "null" instead of throwing.
                names.add(String.valueOf(icon.getTag()));
            }
        }
        return names;
    }
}
