/*
 * Starts NewRankActivity by intent from a signed-in lobby, opens the win-point rank list and
 * checks the order of its rows. A member given a million points on the StandIn server must be
 * listed first, ahead of player01.
 */
package sgt.o8app.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;

import static org.junit.Assert.assertTrue;
import static sgt.o8app.ui.settings.SettingsDialogActivityTest.idle;
import static sgt.o8app.ui.settings.SettingsDialogActivityTest.open;

/**
 * The rank menu and its lists. Nothing in the app starts NewRankActivity (the lobby's rank button
 * opens the weekly rank web page), so it is started here as a signed-in member would see it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewRankActivityTest
{
    /**
     * An earlier test's lobby in this JVM went with its Application; what it left in the app's static
     * model goes too, as on a fresh start: the one-lobby flag and the remembered login code.
     */
    @Test
    public void winPointRankListsMembersByPoints() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        // player02's points are raised before the list is requested, so that member ranks above
        // player01.
        AppRun.standIn().member("player02").points = 1_000_000;
        Activity menu = AppRun.create(new Intent(lobby, NewRankActivity.class));
        Activity ranks = open(menu, R.id.btn_rank_for_column_winPoint);
        assertTrue(ranks instanceof RankListActivity);
        ListView list = ranks.findViewById(R.id.list_view);
        AppRun.await(() -> list.getChildCount() >= 3, 60);   // the column titles, then the ranks
        // idle(1) lets the list finish binding its rows before their texts are read.
        idle(1);
        // Row 0 holds the column titles, so rows 1 and 2 are the first two ranks.
        String first = AppRun.texts(list.getChildAt(1)), second = AppRun.texts(list.getChildAt(2));
        assertTrue(first, first.contains("玩家二號") && first.contains("1000000"));
        assertTrue(second, second.contains("玩家一號"));
    }
}
