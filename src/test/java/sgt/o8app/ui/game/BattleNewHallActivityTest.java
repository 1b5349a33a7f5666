/*
 * Adds game 1009 with open type 8 to StandInGames, plus a challenge for key "1009/4" that ends an
 * hour ahead. It downloads and starts the game from the 1-to-1 tab and expects
 * BattleNewHallActivity. It checks the list length, polls the group-4 row until it is unlocked and
 * counting down, and reads its time and pool. It then taps the row and checks the LoadingActivity
 * intent's game and group. finally removes the challenge and the game, so other tests see the
 * usual list.
 */
package sgt.o8app.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.common.LabelAtlasText;
import standin.StandIn;
import standin.StandInGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The table-game hall (a game of open type 8), tapped on the game tab. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BattleNewHallActivityTest
{
    @Test
    public void hallListsItsRoomsAndAnOpenRoomShowsItsChallengeAndJoins() throws Exception
    {
        StandIn s = AppRun.standIn();
        StandInGames.addGame(s, 1009, "德州撲克", false, 8);
        // 3,600,000 ms is one hour, so by the time the row is read a little less than an hour is
        // left.
        StandInGames.challenges.put("1009/4", new StandInGames.Challenge(77, 1234567, System.currentTimeMillis() + 3_600_000));
        try
        {
            GameTab tab = GameTab.open(GameMenuFragment.GameMenuTabDefine.One2One, "德州撲克");
            tab.download("德州撲克");
            Activity hall = tab.start("德州撲克");
            assertTrue(hall instanceof BattleNewHallActivity);
            ListView list = hall.findViewById(R.id.listView);
            // a header row, then the six rooms of game 1009 (groups 22, 4, 5, 6, 7, 8)
            assertEquals(1 + GameResources.roomsDefault.length, list.getAdapter().getCount());
            // The adapter is unwrapped so that positions count rooms only, without the header, and
            // position 1 is the second room, group 4.
            BaseAdapter rooms = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // room 1 (group 4): open, and its challenge counting down with the pool
            View[] row = new View[1];
            AppRun.await(() -> {
                // Passing the last row back as convertView lets the adapter rebind the same view
                // on each poll.
                row[0] = rooms.getView(1, row[0], list);
                return row[0].findViewById(R.id.lockIcon).getVisibility() == View.GONE
                        && row[0].findViewById(R.id.countdownLayout).getVisibility() == View.VISIBLE;
            }, 60);
            String left = ((LabelAtlasText) row[0].findViewById(R.id.countdownText)).getText();
            // hours/minutes/seconds left of the hour the challenge runs
            assertTrue(left, left.matches("00/[0-5]\\d/[0-5]\\d"));
            String pool = ((TextView) row[0].findViewById(R.id.timerText)).getText().toString();
            assertTrue(pool, pool.endsWith("1,234,567"));

            row[0].findViewById(R.id.rowBackground).performClick();
            Intent[] join = new Intent[1];
            // The assignment inside the condition keeps the first intent that shows up.
            AppRun.await(() -> (join[0] = shadowOf(hall).getNextStartedActivity()) != null, 60);
            assertEquals(LoadingActivity.class.getName(), join[0].getComponent().getClassName());
            assertEquals(1009, join[0].getIntExtra("game_id", 0));
            assertEquals(4, join[0].getIntExtra("group_id", 0));
        }
        finally
        {
            StandInGames.challenges.clear();
            StandInGames.removeGame(AppRun.standIn(), 1009);
        }
    }
}
