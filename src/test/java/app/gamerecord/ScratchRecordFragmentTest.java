/*
 * Opens the RECORD tab, switches to the SCRATCH tab and waits for its list of scratch-card
 * records. It then taps the first card to start ScratchDetailActivity, and checks the single play
 * shown there and the GameName extra the page was started with.
 */
package app.gamerecord;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.o8app.ui.member.MyFileFragment;
import sgt.o8app.ui.member.ScratchDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.click;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.open;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.row;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.rows;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.settle;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.started;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.tab;

/** The scratch-card records of the RECORD tab and their detail page. */
@RunWith(RobolectricTestRunner.class)
public class ScratchRecordFragmentTest
{
    @Test
    public void listsTheCardsPlayedAndOpensTheirDetail() throws Exception
    {
        MemberPortfolioActivity page = open();
        Fragment myFile = tab(page, MemberPortfolioActivity.Tab.RECORD);
        // Tab views follow MyFileFragment.Tab order; the fragment is then found by the tab's name.
        click(((android.widget.TabHost) myFile.getView().findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildTabViewAt(MyFileFragment.Tab.SCRATCH.ordinal()));
        Fragment scratch = myFile.getChildFragmentManager().findFragmentByTag(MyFileFragment.Tab.SCRATCH.name());
        ListView list = scratch.getView().findViewById(R.id.listview_scratch_record);
        // the header row, then the two cards played today and yesterday (StandInMember)
        AppRun.await(() -> rows(list) != null && rows(list).getCount() == 3, 60);
        View first = row(list, 1);
        assertEquals("黃金刮刮樂", ((TextView) first.findViewById(R.id.tv_list_title)).getText().toString());

        settle(1);
        // The list is settled first so the row is laid out before the click. The position counts
        // the list's header views, and the id passed is 1.
        list.performItemClick(first, 1 + list.getHeaderViewsCount(), 1);
        Activity detail = started(page, ScratchDetailActivity.class);
        ListView plays = detail.findViewById(R.id.scratch_list);
        AppRun.await(() -> rows(plays) != null && rows(plays).getCount() == 1, 60);
        // today's play: stake 50, win 100
        assertEquals("100.00", ((TextView) row(plays, 0).findViewById(R.id.record_row_win_amount)).getText().toString());
        // The detail page gets the card's name in its GameName extra, matching the title shown in
        // the row.
        assertTrue(detail.getIntent().getStringExtra("GameName").equals("黃金刮刮樂"));
    }
}
