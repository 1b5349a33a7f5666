/*
 * Robolectric test for the bank's subscription page, signed in as player01. It opens the
 * subscription tab by its label, waits for the unsubscribed state, goes from the rewards dialog
 * through the notice dialog to subscribing, and checks that the cancelled Play purchase leaves a
 * cancelled order and no subscription. bank and page find fragments by their enum tags, and shown
 * finds an open dialog by type. Each step polls through AppRun.await because replies are
 * asynchronous.
 */
package sgt.o8app.ui.bank.sub;

import android.app.Dialog;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvitix.laozi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import standin.StandIn;
import standin.StandInPurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The bank's subscription page: the stand-in's plan, and a subscribe that ends unpaid (the user cancels Play's flow). */
@RunWith(RobolectricTestRunner.class)
public class BankSubscriptionFragmentTest
{
    @Test
    public void planShownAndSubscribeEndsUnpaid() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        StandIn.Member me = AppRun.standIn().member("player01");
        TabHost tabs = lobby.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(NewMainActivity.Tab.BANK.ordinal()).performClick();
        AppRun.await(() -> bank(lobby) != null && bank(lobby).isResumed(), 60);
        // the subscription tab shows once the stand-in's plan says so (RewardSubscribe_Display)
        TabHost bankTabs = bank(lobby).getView().findViewById(android.R.id.tabhost);
        // The tab is found by its label, since its position depends on which tabs are shown.
        int index = indexOf(bankTabs, lobby.getString(R.string.bank_page_tab_subscription));
        AppRun.await(() -> bankTabs.getTabWidget().getChildTabViewAt(index).getVisibility() == View.VISIBLE, 60);
        bankTabs.getTabWidget().getChildTabViewAt(index).performClick();
        // page returns null until both the bank fragment and the subscription child exist.
        AppRun.await(() -> page(lobby) != null && page(lobby).isResumed(), 60);
        // the page asks Play for the member's subscriptions (none), then the stand-in for its plan
        View root = page(lobby).getView();
        // The unsubscribed group shows once the plan has loaded, and the subscribed group must
        // stay hidden.
        AppRun.await(() -> root.findViewById(R.id.g_unsub).getVisibility() == View.VISIBLE, 60);
        assertEquals(View.GONE, root.findViewById(R.id.g_subscribed).getVisibility());

        // the plan's rewards, and its buy button: the notice, then the subscribe
        root.findViewById(R.id.g_help).performClick();
        AppRun.await(() -> shown(SubAwardDialog.class) != null, 60);
        SubAwardDialog awards = shown(SubAwardDialog.class);
        RecyclerView rewards = awards.getRvSubAward();
        // The reward list has no children until its adapter has laid out rows.
        AppRun.await(() -> rewards.getChildCount() > 0, 60);
        // The plan has four rewards, one of which reads day 7, 7000 points.
        assertEquals(4, rewards.getAdapter().getItemCount());
        assertTrue(AppRun.listTexts(rewards).contains("第7天 7000點"));
        awards.getIvSubBuy().performClick();
        AppRun.await(() -> shown(SubNoticeDialog.class) != null, 60);
        // Opening the notice closes the rewards dialog.
        assertFalse(awards.isShowing());
        shown(SubNoticeDialog.class).findViewById(R.id.ivSubNoticeBuy).performClick();
        // an order of the plan's product, whose Play flow the user cancels: the app cancels the order, nothing is granted
        AppRun.await(() -> StandInPurchase.orders.containsValue(me.id + " " + StandInPurchase.PLAN_SKU + " cancelled"), 60);
        // No subscription is recorded for the member.
        assertNull(StandInPurchase.subscribed.get(me.id));
        // The page remains in its unsubscribed state.
        assertEquals(View.VISIBLE, root.findViewById(R.id.g_unsub).getVisibility());
    }

    /** The shown dialog of type, or null. */
    private static <T extends Dialog> T shown(Class<T> type)
    {
        // Returns the first shown dialog of type; closed dialogs are skipped because the shown
        // list can still contain them.
        for (Dialog d : ShadowDialog.getShownDialogs())
        {
            if (type.isInstance(d) && d.isShowing())
            {
                return type.cast(d);
            }
        }
        return null;
    }

    private static Fragment bank(NewMainActivity lobby)
    {
        return lobby.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.BANK.toString());
    }

    private static Fragment page(NewMainActivity lobby)
    {
        Fragment bank = bank(lobby);
        // Null-safe, so polling can start before the bank tab exists.
        return bank == null ? null
                : bank.getChildFragmentManager().findFragmentByTag(NewBankFragment.Tab.SUBSCRIPTION.toString());
    }

    /** The position of the tab whose indicator reads text. */
    private static int indexOf(TabHost tabs, String text)
    {
        // Fails with an AssertionError naming text instead of returning -1 when no tab matches.
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++)
        {
            if (AppRun.listTexts(tabs.getTabWidget().getChildTabViewAt(i)).contains(text))
            {
                return i;
            }
        }
        throw new AssertionError(text);
    }
}
