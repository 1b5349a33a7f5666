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
import static sgt.o8app.ui.settings.SettingsDialogActivityTest.texts;

/**
 * The treasure hub and its three screens, showing the member's bag on the stand-in. Nothing in the
 * app starts TreasureTitleActivity, so it is started here as a signed-in member would see it.
 */
@RunWith(RobolectricTestRunner.class)
public class TreasureTitleActivityTest
{
    /**
     * An earlier test's lobby in this JVM went with its Application; what it left in the app's static
     * model goes too, as on a fresh start: the one-lobby flag and the remembered login code.
     */
    @Test
    public void hubOpensBoxesCardsAndGiftRecords() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player02", "pass5678");
        Activity hub = AppRun.create(new Intent(lobby, TreasureTitleActivity.class));

        Activity boxes = open(hub, R.id.myTreasureButton);
        assertTrue(boxes instanceof MyTreasureActivity);
        AppRun.await(() -> texts(boxes).contains("新手寶箱"), 60);

        Activity cards = open(hub, R.id.myVirtualButton);
        assertTrue(cards instanceof MyVirtualActivity);
        AppRun.await(() -> texts(cards).contains("金龍拉霸免費遊戲卡"), 60);

        Activity gifts = open(hub, R.id.giftRecordButton);
        assertTrue(gifts instanceof GiftRecordActivity);
        AppRun.await(() -> texts(gifts).contains("簽到禮 500 點"), 60);
        idle(1);
    }

    /** A box opened from the list: the detail dialog lists what it gave and its record. */
    @Test
    public void anOpenedBoxShowsWhatItGave() throws Exception
    {
        String account = "box" + System.nanoTime() % 1000000;
        AppRun.standIn().addAccount(account, "pass1234", "寶箱" + account.substring(3), 0);
        NewMainActivity lobby = AppRun.lobby(account, "pass1234");
        Activity hub = AppRun.create(new Intent(lobby, TreasureTitleActivity.class));
        Activity boxes = open(hub, R.id.myTreasureButton);
        AppRun.await(() -> texts(boxes).contains("新手寶箱"), 60);

        ListView list = boxes.findViewById(R.id.treasure_list);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            if (AppRun.listTexts(list.getChildAt(i)).contains("新手寶箱"))
            {
                Thread.sleep(800);
                list.performItemClick(list.getChildAt(i), list.getPositionForView(list.getChildAt(i)), 0);
                break;
            }
        }
        AppRun.awaitDialog(boxes.getString(R.string.event_obtain_tip));
        AppRun.awaitDialog("新手寶箱，開啟可得禮物");
    }
}
