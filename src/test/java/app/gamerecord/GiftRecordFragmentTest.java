package app.gamerecord;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.o8app.ui.member.MyFileFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.click;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.dialogText;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.latestDialog;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.open;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.row;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.rows;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.tab;

/** The gift records of the RECORD tab: a gift exchanged for points. */
@RunWith(RobolectricTestRunner.class)
public class GiftRecordFragmentTest
{
    @Test
    public void exchangesAGiftForPoints() throws Exception
    {
        MemberPortfolioActivity page = open();
        Fragment myFile = tab(page, MemberPortfolioActivity.Tab.RECORD);
        // Tab views are indexed in MyFileFragment.Tab order, so GIFT.ordinal() picks its tab, and
        // GIFT's name is the tag that finds its fragment.
        click(((TabHost) myFile.getView().findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildTabViewAt(MyFileFragment.Tab.GIFT.ordinal()));
        Fragment gifts = myFile.getChildFragmentManager().findFragmentByTag(MyFileFragment.Tab.GIFT.name());
        ListView list = gifts.getView().findViewById(R.id.gift_record_list);
        AppRun.await(() -> rows(list) != null && rows(list).getCount() == 2, 60);
        View gift = row(list, 0);
        assertEquals("簽到禮 500 點", ((TextView) gift.findViewById(R.id.gift_record_price)).getText().toString());
        // Read before the exchange so the later check compares with this balance; the 0.001 delta
        // absorbs double rounding.
        double points = AppRun.standIn().member("player01").points;

        click(gift.findViewById(R.id.gift_record_exchange_btn));
        assertTrue(dialogText().contains(page.getString(R.string.gift_exchange_hint, 500)));
        click(latestDialog().findViewById(R.id.btn_dialog_confirm));

        AppRun.await(() -> dialogText().contains("兌換成功，獲得 500 點"), 60);
        assertEquals(points + 500, AppRun.standIn().member("player01").points, 0.001);
        // The status is awaited rather than read once, and the row is looked up again on each poll
        // instead of reusing the view taken before the exchange.
        AppRun.await(() -> "已兌換".contentEquals(((TextView) row(list, 0).findViewById(R.id.gift_record_status)).getText()), 60);
    }
}
