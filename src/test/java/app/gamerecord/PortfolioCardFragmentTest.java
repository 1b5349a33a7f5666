/*
 * Checks the linked-accounts list of the DATA tab. linkedAccounts waits for the CORRELATE tab to
 * become visible, clicks it and returns its fragment by tag. The test then waits for the
 * RecyclerView to hold three items and looks in all the shown text for both accounts.
 */
package app.gamerecord;

import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.member.MemberDataFragment;
import sgt.o8app.ui.member.MemberPortfolioActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.click;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.open;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.settle;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.tab;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.texts;

/** The linked accounts of the DATA tab: the members sharing player01's mobile (the stand-in binds both players to one). */
@RunWith(RobolectricTestRunner.class)
public class PortfolioCardFragmentTest
{
    @Test
    public void listsTheLinkedAccounts() throws Exception
    {
        Fragment cards = linkedAccounts(open());
        RecyclerView list = cards.getView().findViewById(R.id.listMember);
        // the two accounts and the list's footer
        AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 60);
        // settle(1) gives the rows time to be laid out and bound before texts reads them.
        settle(1);
        String shown = texts(list);
        // The shown text is the assertion's message, so a failure prints what was on screen.
        assertTrue(shown, shown.contains("帳號: player01") && shown.contains("帳號: player02"));
    }

    /** The DATA tab's linked-accounts tab (PortfolioCardFragment), pressed once it shows. */
    public static Fragment linkedAccounts(MemberPortfolioActivity page) throws Exception
    {
        Fragment data = tab(page, MemberPortfolioActivity.Tab.DATA);
        View correlate = ((TabHost) data.getView().findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildTabViewAt(MemberDataFragment.Tab.CORRELATE.ordinal());
        // The tab is awaited as visible before it is clicked, so the tab switch is made only on a
        // tab that shows.
        AppRun.await(() -> correlate.getVisibility() == View.VISIBLE, 60);
        click(correlate);
        return data.getChildFragmentManager().findFragmentByTag(MemberDataFragment.Tab.CORRELATE.name());
    }
}
