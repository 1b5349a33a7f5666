package sgt.o8app.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;

import static org.junit.Assert.assertEquals;

/** The table-game hall, opened as the game menu opens it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BattleNewHallActivityTest
{
    @Test
    public void listsTheRoomsOfItsGame() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        Intent intent = new Intent(lobby, BattleNewHallActivity.class);
        intent.addFlags(537001984);
        intent.putExtra("game_id", 1009);
        intent.putExtra("group_id", 4);
        intent.putExtra("is_auto_enter_game", false);
        Activity hall = Robolectric.buildActivity(BattleNewHallActivity.class, intent).setup().get();
        ListView rooms = hall.findViewById(R.id.listView);
        // a header row, then the six rooms of game 1009 (groups 22, 4, 5, 6, 7, 8)
        assertEquals(1 + GameResources.roomsDefault.length, rooms.getAdapter().getCount());
    }
}
