/*
 * Checks that a shared table link reaches the table screen by two routes. With the lobby already
 * running, AppLinkActivity is built directly and finishes at once. With no running process, the
 * link goes first to LaunchActivity and then through login. Both tests hand the chain of started
 * activities to AppRun.follow until a LoadingActivity appears, then check that its intent carries
 * the link's game and group numbers.
 */
package sgt.o8app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;

import sgt.o8app.ui.game.GameMenuFragment;
import sgt.o8app.ui.game.GameTab;
import sgt.o8app.ui.game.LoadingActivity;
import sgt.o8app.ui.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shared table-game link: the manifest hands it to AppLinkActivity, which goes on to the running lobby
 * or, with no process, to the launch; either way the lobby joins the game's table (LoadingActivity).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppLinkActivityTest
{
    private static final Uri LINK = Uri.parse("laozi://game?params=joinTableGame&gameid=1001&groupid=2&shareLinkParamsString=table7");

    @Test
    public void linkJoinsTheTableFromTheRunningLobby() throws Exception
    {
        // the lobby on the tab it opens with for player01 (1-1, where the linked game is)
        GameTab.open(GameMenuFragment.GameMenuTabDefine.One2One, "麻將");
        Activity link = Robolectric.buildActivity(AppLinkActivity.class, view()).setup().get();
        // AppLinkActivity only hands the link on, so it is already finishing after setup; the
        // activity it started is left queued for follow to read.
        assertTrue(link.isFinishing());
        assertJoins(AppRun.follow(link, a -> a instanceof LoadingActivity, a -> { }, 120));
    }

    @Test
    public void linkJoinsTheTableOnAFreshStart() throws Exception
    {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // With no processes reported, the link is expected to go to LaunchActivity, as the
        // assertion below checks.
        shadowOf(am).setProcesses(Collections.emptyList());
        Activity link = AppRun.launch(view());
        // peek leaves the start queued, so follow still picks it up as its first step.
        assertEquals(LaunchActivity.class.getName(), shadowOf(link).peekNextStartedActivity().getComponent().getClassName());
        assertJoins(AppRun.follow(link, a -> a instanceof LoadingActivity, a -> {
            if (a instanceof LoginActivity)
            {
                AppRun.logIn(a, "player01", "pass1234");
            }
        }, 180));
    }

    /** The link's VIEW intent, which the manifest resolves to AppLinkActivity. */
    private static Intent view()
    {
        Intent view = new Intent(Intent.ACTION_VIEW, LINK);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager proves that the manifest's BROWSABLE filter
        // matches the link. Setting the class name then gives the intent a component, which
        // AppRun.create needs to load the class.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(AppLinkActivity.class.getName(), target.activityInfo.name);
        view.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        return view;
    }

    private static void assertJoins(Activity game)
    {
        assertTrue(String.valueOf(game), game instanceof LoadingActivity);
        // Both defaults are 0, so a missing extra fails against 1001 and 2, the gameid and groupid
        // in LINK.
        assertEquals(1001, game.getIntent().getIntExtra("game_id", 0));
        assertEquals(2, game.getIntent().getIntExtra("group_id", 0));
    }
}
