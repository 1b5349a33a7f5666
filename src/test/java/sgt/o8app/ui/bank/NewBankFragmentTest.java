/*
 * Drives the lobby's bank tab under Robolectric against a local server. Each test signs in a fresh
 * member through lobby(), presses tabs, and then waits with AppRun.await until the fragments
 * appear. The bank fragment registers those child fragments under each NewBankFragment.Tab name.
 * bank() and child() look fragments up by those tags, so they return null until the fragment is
 * committed, and every wait checks for null before isResumed. Points are read straight from the
 * member object the server keeps, so a credit shows there without a reload.
 */
package sgt.o8app.ui.bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import app.binding.ScreenBaseBinding;
import app.bank.topup.BankTopUpFragment;
import app.bank.topup.PointRecordFragment;
import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.RewardDetailsDialog;
import sgt.o8app.ui.settings.LaugbeDetailActivity;
import sgt.utils.website.gson.GetLimEventListAndCheck;
import standin.StandIn;
import standin.StandInBank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lobby's bank tab: its tabs and pages, a serial code redeemed, the passbook. */
@RunWith(RobolectricTestRunner.class)
public class NewBankFragmentTest
{
    /**
     * Replaced on every lobby() call with the server's own member object, so its points follow
     * what the server credits; it must not be read before lobby() runs.
     */
    private StandIn.Member member;

    @Test
    public void tabsShowTheirPages() throws Exception
    {
        NewMainActivity lobby = lobby();
        TabHost main = lobby.findViewById(android.R.id.tabhost);
        // The main tab is picked by the ordinal of NewMainActivity.Tab, which relies on the tab
        // widget holding its indicators in enum order.
        main.getTabWidget().getChildTabViewAt(NewMainActivity.Tab.BANK.ordinal()).performClick();
        // getView() on the next line would throw if the fragment were not yet created, so the wait
        // checks existence before isResumed.
        AppRun.await(() -> bank(lobby) != null && bank(lobby).isResumed(), 60);
        // The lobby and the bank fragment both hold a view with android.R.id.tabhost, so this
        // lookup must start from the bank fragment's view to get the inner tabs.
        TabHost tabs = bank(lobby).getView().findViewById(android.R.id.tabhost);
        assertTrue(child(lobby, NewBankFragment.Tab.TOP_UP) instanceof TopUpFragment);
        // the top-up page asks Play for unconsumed purchases (none), then lists the store's products
        ListView products = child(lobby, NewBankFragment.Tab.TOP_UP).getView().findViewById(R.id.top_up_product_list);
        // Three is the number of products the server's store lists; the adapter is set only after
        // the purchase query returns, hence the null check.
        AppRun.await(() -> products.getAdapter() != null && products.getAdapter().getCount() == 3, 60);

        // the purchase-limit tab shows when the stand-in's config opens it, with its page
        int xianLiang = 1;
        // Index 1 is a position in the tab widget, not an enum ordinal; the indicator stays hidden
        // until the config arrives, so a click before that would hit a view that is not shown.
        AppRun.await(() -> tabs.getTabWidget().getChildTabViewAt(xianLiang).getVisibility() == View.VISIBLE, 60);
        tabs.getTabWidget().getChildTabViewAt(xianLiang).performClick();
        AppRun.await(() -> child(lobby, NewBankFragment.Tab.XIAN_LIANG) != null && child(lobby, NewBankFragment.Tab.XIAN_LIANG).isResumed(), 60);
        assertTrue(child(lobby, NewBankFragment.Tab.XIAN_LIANG) instanceof BankTopUpFragment);
        WebView page = child(lobby, NewBankFragment.Tab.XIAN_LIANG).getView().findViewById(R.id.webView);
        String base = "https://127.0.0.1:" + AppRun.standIn().httpsPort();
        AppRun.await(() -> shadowOf(page).getLastLoadedUrl() != null, 60);
        // The page's address carries ProductName=GP and platform=android on the server's https
        // port.
        assertEquals(base + "/Mvc/DynamicPages/MobileApp/Bank/PurchaseLimit?ProductName=GP&platform=android",
                shadowOf(page).getLastLoadedUrl());
        // a foreign address is kept out of the page's view, which holds the bridge; the page's own addresses still load there
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://foreign.example/pay");
        // An unchanged last URL shows the foreign address never reached the view.
        assertEquals(base + "/Mvc/DynamicPages/MobileApp/Bank/PurchaseLimit?ProductName=GP&platform=android",
                shadowOf(page).getLastLoadedUrl());
        // An address on the page's own origin, here without the platform parameter, replaces the
        // last loaded URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "/Mvc/DynamicPages/MobileApp/Bank/PurchaseLimit?ProductName=GP");
        assertEquals(base + "/Mvc/DynamicPages/MobileApp/Bank/PurchaseLimit?ProductName=GP", shadowOf(page).getLastLoadedUrl());

        // the page's bonus-offer link opens the reward details with the page's address
        Object bridge = shadowOf(page).getJavascriptInterface("MobileApp");
        // The bridge method is looked up by name on the registered object's class and made
        // accessible, so it can be invoked like a page script would call it.
        Method offer = bridge.getClass().getDeclaredMethod("bonusOfferInfo", String.class);
        offer.setAccessible(true);
        offer.invoke(bridge, "/Html/Static/Reward.html");
        // AppRun.next yields the next activity the lobby started, here from the bridge call.
        Activity details = AppRun.next(lobby);
        assertTrue(String.valueOf(details), details instanceof RewardDetailsDialog);
        // The relative path passed to the bridge is shown prefixed with the page's base address.
        assertEquals(base + "/Html/Static/Reward.html",
                shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl());

        // PASSBOOK (ordinal 6) sits at position 4
        tabs.getTabWidget().getChildTabViewAt(4).performClick();
        AppRun.await(() -> child(lobby, NewBankFragment.Tab.PASSBOOK) != null && child(lobby, NewBankFragment.Tab.PASSBOOK).isResumed(), 60);
        assertTrue(child(lobby, NewBankFragment.Tab.PASSBOOK) instanceof PointRecordFragment);
        View empty = child(lobby, NewBankFragment.Tab.PASSBOOK).getView().findViewById(R.id.laugbe_empty_text);
        // A new member has no passbook rows, so only the empty text becomes shown.
        AppRun.await(empty::isShown, 60);
    }

    @Test
    public void serialCodeRedeemedOnceAndListedInPassbook() throws Exception
    {
        NewMainActivity lobby = lobby();
        double points = member.points;
        // The code is unique per run (nanoTime mod 1,000,000), so it is never already redeemed;
        // the server's serials map credits 500 points for it.
        String code = "SN" + System.nanoTime() % 1000000;
        StandInBank.serials.put(code, 500);

        // made here as ServiceFragment opens it for its serial-code service (id 26): the first commit
        // leaves SERIAL_NUMBER out of the bank's tabs, so nothing in the app opens it; the case is kept
        Activity serial = AppRun.create(new Intent(lobby, PurchaseSerialActivity.class));
        EditText input = serial.findViewById(R.id.serial_number_input);
        // The NO prefix makes a code absent from the serials map, and the expected dialog echoes
        // it back whole.
        submit(serial, input, "NO" + code);
        AppRun.awaitDialog("序號 NO" + code + " 不存在");
        submit(serial, input, code);
        AppRun.awaitDialog(serial.getString(R.string.purchase_number_success_formator, 500));
        // A delta of 0 demands the exact credit of 500 on the server's member object.
        assertEquals(points + 500, member.points, 0);
        // A successful redeem clears the input field.
        assertEquals("", input.getText().toString());
        // Submitting the same code a third time must be refused and must leave the points
        // unchanged.
        submit(serial, input, code);
        AppRun.awaitDialog("此序號您已兌換過");
        assertEquals(points + 500, member.points, 0);

        // back to the lobby on the bank's passbook, as the app's pages ask with sub_page_index
        Intent intent = new Intent(serial, NewMainActivity.class);
        // SINGLE_TOP with REORDER_TO_FRONT brings the existing lobby forward and hands it the
        // intent, rather than making a new instance; assertSame below depends on that.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
        intent.putExtra("sub_page_index", NewBankFragment.Tab.PASSBOOK.ordinal());
        serial.startActivity(intent);
        serial.finish();
        // AppRun.follow walks the started activities from serial until one is the lobby itself.
        assertSame(lobby, AppRun.follow(serial, a -> a == lobby, a -> { }, 60));
        AppRun.await(() -> bank(lobby) != null && child(lobby, NewBankFragment.Tab.PASSBOOK) != null
                && child(lobby, NewBankFragment.Tab.PASSBOOK).isResumed(), 60);
        ListView list = child(lobby, NewBankFragment.Tab.PASSBOOK).getView().findViewById(R.id.laugbe_list_view);
        // getPositionForView turns the newest row's view into its position in the list, header
        // views included.
        int row = list.getPositionForView(newestPassbookRow(lobby));
        assertTrue(AppRun.texts(list.getChildAt(row)), AppRun.texts(list.getChildAt(row)).contains("序號儲值 " + code));
        // The sleep lets the app's 700 ms rapid-click guard pass before the tap.
        Thread.sleep(800);
        list.performItemClick(list.getChildAt(row), row, row);
        Activity detail = AppRun.next(lobby);
        assertTrue(String.valueOf(detail), detail instanceof LaugbeDetailActivity);
        String shown = String.join("\n", AppRun.listTexts(detail.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("序號儲值 " + code) && shown.contains("500"));
    }

    /**
     * A gift pack's dialog, opened as the top-up page opens it for a tapped pack (the stand-in sells
     * none) and closed: its countdown stops with it.
     */
    @Test
    public void closedGiftPackDialogStopsItsCountdown() throws Exception
    {
        NewMainActivity lobby = lobby();
        TabHost main = lobby.findViewById(android.R.id.tabhost);
        main.getTabWidget().getChildTabViewAt(NewMainActivity.Tab.BANK.ordinal()).performClick();
        AppRun.await(() -> bank(lobby) != null && child(lobby, NewBankFragment.Tab.TOP_UP) != null
                && child(lobby, NewBankFragment.Tab.TOP_UP).isResumed(), 60);
        // The end date is one hour ahead in the same pattern as EndDate, so the countdown has time
        // left and keeps ticking while shown.
        String end = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.TAIWAN)
                .format(new java.util.Date(System.currentTimeMillis() + 3600_000L));
        // The pack is built from JSON with Gson because the server sells none; only the fields the
        // dialog reads are set.
        GetLimEventListAndCheck.ResponseData.LimGiftPackList pack = new Gson().fromJson(
                "{\"LimGiftPackList\":[{\"PaymentPoint\":100,\"PaymentID\":1,\"EndDate\":\"" + end
                        + "\",\"LimitBuyAmount\":1,\"CombinItemList\":[]}]}",
                GetLimEventListAndCheck.ResponseData.class).LimGiftPackList.get(0);
        // The private listener the gift-pack adapter calls is fetched by reflection, and
        // onItemClick is called as a tapped row would call it.
        Field listener = TopUpFragment.class.getDeclaredField("giftPackListener");
        listener.setAccessible(true);
        Thread.sleep(800);
        ((GiftPackAdapter.AdapterListener) listener.get(child(lobby, NewBankFragment.Tab.TOP_UP))).onItemClick(0, pack, null);
        // The latest dialog is the one the listener just opened; the cast fails if it opened
        // something else.
        GiftPackDialog dialog = (GiftPackDialog) ShadowDialog.getLatestDialog();
        Field binding = GiftPackDialog.class.getDeclaredField("binding");
        binding.setAccessible(true);
        ScreenBaseBinding views = (ScreenBaseBinding) binding.get(dialog);
        // The caption fills once the countdown has run, so the dialog is live before it is closed.
        AppRun.await(() -> views.captionText.getText().length() > 0, 60);

        views.avatar.performClick();
        assertFalse(dialog.isShowing());
        String shown = views.captionText.getText().toString();
        // Three seconds on the main looper would advance a running countdown; the caption staying
        // the same shows the countdown stopped with the dialog.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(shown, views.captionText.getText().toString());
    }

    /** The lobby of a new member, so its points and passbook are its own. */
    private NewMainActivity lobby() throws Exception
    {
        // substring(4) drops the "bank" prefix, so the nickname carries the same digits as the
        // account.
        String account = "bank" + System.nanoTime() % 1000000;
        member = AppRun.standIn().addAccount(account, "pass1234", "銀行" + account.substring(4), 1);
        return AppRun.lobby(account, "pass1234");
    }

    private static void submit(Activity serial, EditText input, String code) throws Exception
    {
        // Earlier answers are dismissed first, so the next awaitDialog matches only the reply to
        // this submission.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            dialog.dismiss();
        }
        input.setText(code);
        // The sleep waits out the click guard after the last press on the same button.
        Thread.sleep(800);
        serial.findViewById(R.id.purchase_serial_button).performClick();
    }

    /** The newest row of the shown passbook, once listed (after the column titles). */
    public static View newestPassbookRow(NewMainActivity lobby) throws InterruptedException
    {
        ListView list = child(lobby, NewBankFragment.Tab.PASSBOOK).getView().findViewById(R.id.laugbe_list_view);
        // The adapter count includes the headers, then the column-title row, then at least one
        // entry, hence headers + 2.
        AppRun.await(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() >= list.getHeaderViewsCount() + 2, 60);
        // Robolectric lays out no list children by itself; populateItems creates them so
        // getChildAt can return rows.
        shadowOf(list).populateItems();
        // Child headers + 1 skips the headers and the column titles, on the assumption that the
        // list is scrolled to the top.
        return list.getChildAt(list.getHeaderViewsCount() + 1);
    }

    public static NewBankFragment bank(NewMainActivity lobby)
    {
        // The bank fragment is tagged with Tab.BANK's name; the lookup is null until the lobby has
        // committed it.
        return (NewBankFragment) lobby.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.BANK.toString());
    }

    public static Fragment child(NewMainActivity lobby, NewBankFragment.Tab tab)
    {
        // This throws if bank() is null, which is why callers test bank(lobby) != null before
        // calling child.
        return bank(lobby).getChildFragmentManager().findFragmentByTag(tab.toString());
    }
}
