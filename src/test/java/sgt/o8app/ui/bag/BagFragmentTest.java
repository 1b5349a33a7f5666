package sgt.o8app.ui.bag;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import sgt.o8app.R;
import sgt.o8app.main.ModuleManager;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.bank.NewBankFragmentTest;
import sgt.o8app.ui.common.ResultDialog;
import sgt.o8app.ui.game.LoadingActivity;
import sgt.o8app.ui.settings.DeadlineActivity;
import sgt.o8app.ui.settings.GameNameActivity;
import sgt.o8app.ui.settings.TypeActivity;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.updator.ModuleVersionState;
import standin.StandIn;
import standin.StandInBag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lobby's bag tab (BOX, CARD, GIFT, CAMPAIGN) against the stand-in, which keeps each member's bag. */
@RunWith(RobolectricTestRunner.class)
public class BagFragmentTest
{
    /**
     * An earlier test's lobby in this JVM went with its Application; what it left in the app's static
     * model goes too, as on a fresh start: the one-lobby flag and the remembered login code.
     */
    @Test
    public void openingBoxPutsItsGiftInWallet() throws Exception
    {
        NewMainActivity lobby = bagTab(BagFragment.Tab.BOX);
        int gifts = bag().gifts.size();
        tapRow(lobby, "新手寶箱");
        AppRun.await(() -> bag().gifts.size() == gifts + 1, 60);
        idle(1);
        assertEquals(lobby.getString(R.string.treasure_get_success), ShadowToast.getTextOfLatestToast());
        assertEquals("金幣禮包", bag().gifts.get(gifts).name);
        assertTrue(bag().boxes.stream().noneMatch(b -> b.name.equals("新手寶箱")));
    }

    @Test
    public void boxRowShowsItsPicture() throws Exception
    {
        NewMainActivity lobby = bagTab(BagFragment.Tab.BOX);
        View row = row(list(lobby), "新手寶箱");
        assertNotNull(row);
        ImageView icon = row.findViewById(R.id.icon);
        AppRun.await(() -> icon.getDrawable() != null, 60);
    }

    @Test
    public void openingExpiredBoxIsRefused() throws Exception
    {
        NewMainActivity lobby = bagTab(BagFragment.Tab.BOX);
        int gifts = bag().gifts.size();
        bag().market.get(0).end = System.currentTimeMillis() - 1000;   // 週末寶箱 ends while the bag is shown
        tapRow(lobby, "週末寶箱");
        AppRun.await(() -> ShadowToast.getTextOfLatestToast() != null, 60);
        idle(2);
        assertEquals("週末寶箱已過期", ShadowToast.getTextOfLatestToast());
        assertEquals(gifts, bag().gifts.size());
        assertNull("the list is reloaded without it", row(list(lobby), "週末寶箱"));
    }

    @Test
    public void deadlinePickerFiltersCards() throws Exception
    {
        NewMainActivity lobby = bagTab(BagFragment.Tab.CARD);
        View bag = bagView(lobby);
        Thread.sleep(800);
        bag.findViewById(R.id.frag_card_deadline_layout).performClick();
        Activity picker = AppRun.next(lobby);
        assertTrue(String.valueOf(picker), picker instanceof DeadlineActivity);
        ListView rows = picker.findViewById(R.id.listView);
        int forever = rows.getHeaderViewsCount() + 2;   // the last choice returns 0: cards that never end
        rows.performItemClick(rows.getChildAt(forever), forever, forever);
        assertTrue(picker.isFinishing());
        shadowOf(lobby).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(1);
        assertEquals(lobby.getString(R.string.myTreasure_forever), ((TextView) bag.findViewById(R.id.frag_card_deadline_text)).getText().toString());
        RecyclerView cards = bag.findViewById(R.id.frag_card_list_rv);
        assertEquals(1, cards.getAdapter().getItemCount());
        assertTrue(AppRun.texts(cards.getChildAt(0)).contains("金龍拉霸免費遊戲卡"));
    }

    /** The new points reach the app as the server pushes them (102): no tap on the points asks for them. */
    @Test
    public void exchangingGiftAddsItsPoints() throws Exception
    {
        NewMainActivity lobby = bagTab(BagFragment.Tab.GIFT);
        StandIn.Member me = member;
        double points = me.points;
        tapExchange(lobby, "簽到禮 500 點");
        assertEquals(lobby.getString(R.string.dialog_msg_gift_exchange_points, 500), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        AppRun.await(() -> me.points == points + 500, 60);
        idle(1);
        assertEquals("兌換成功，獲得 500 點", dialogText());
        // the bag's own balance follows the pushed points
        TextView coins = bagView(lobby).findViewById(R.id.bag_tv_coin);
        AppRun.await(() -> coins.getText().toString().equals(String.format("%.2f", points + 500)), 60);

        // the bank's passbook (position 4): the balance line and the exchange's row
        TabHost tabs = lobby.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(NewMainActivity.Tab.BANK.ordinal()).performClick();
        AppRun.await(() -> NewBankFragmentTest.bank(lobby) != null && NewBankFragmentTest.bank(lobby).isResumed(), 60);
        TabHost bankTabs = NewBankFragmentTest.bank(lobby).getView().findViewById(android.R.id.tabhost);
        bankTabs.getTabWidget().getChildTabViewAt(4).performClick();
        AppRun.await(() -> passbook(lobby) != null && passbook(lobby).isResumed(), 60);
        assertEquals(String.format("%.2f", points + 500), ((TextView) passbook(lobby).getView().findViewById(R.id.laugbe_balance_text)).getText().toString());
        String row = AppRun.texts(NewBankFragmentTest.newestPassbookRow(lobby));
        assertTrue(row, row.contains("禮物兌換 簽到禮 500 點") && row.contains("500"));

        // the lobby's points text
        tabs.getTabWidget().getChildTabViewAt(NewMainActivity.Tab.GAME.ordinal()).performClick();
        AppRun.await(() -> page(lobby, NewMainActivity.Tab.GAME).isResumed(), 60);
        TextView lobbyPoints = page(lobby, NewMainActivity.Tab.GAME).getView().findViewById(R.id.newGameMenu_tv_point);
        assertEquals(new DecimalFormat(",##0.00").format(points + 500), lobbyPoints.getText().toString());
    }

    @Test
    public void giftWithoutPointsIsNotExchanged() throws Exception
    {
        NewMainActivity lobby = bagTab(BagFragment.Tab.GIFT);
        StandIn.Member me = member;
        double points = me.points;
        tapExchange(lobby, "紀念徽章");
        assertEquals(lobby.getString(R.string.gift_error_points_0), dialogText());
        idle(1);
        assertEquals(points, me.points, 0);
        assertTrue(bag().gifts.stream().noneMatch(g -> g.exchanged));
    }

    @Test
    public void usingCardLaunchesItsGame() throws Exception
    {
        NewMainActivity lobby = bagTab(BagFragment.Tab.CARD);
        View bag = bagView(lobby);
        RecyclerView cards = bag.findViewById(R.id.frag_card_list_rv);
        AppRun.await(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2, 60);
        // the game picker lists the stand-in's games; picking one and a card type leaves its card
        Activity games = pick(lobby, bag, R.id.frag_card_game_name_layout, R.id.name_list, "水果盤");
        assertTrue(String.valueOf(games), games instanceof GameNameActivity);
        Activity types = pick(lobby, bag, R.id.frag_card_type_layout, R.id.listView, lobby.getString(R.string.Bag_ACard));
        assertTrue(String.valueOf(types), types instanceof TypeActivity);
        assertEquals("水果盤", ((TextView) bag.findViewById(R.id.frag_card_game_name_text)).getText().toString());
        assertEquals(1, cards.getAdapter().getItemCount());
        assertTrue(AppRun.texts(cards.getChildAt(0)).contains("水果盤免費遊戲卡"));

        // use: the server tells the member is past the novice stage (the game module fetched first when
        // missing), then the card is confirmed and its game loaded with it
        AppRun.await(ModuleManager::isInitialized, 60);
        Thread.sleep(800);
        cards.getChildAt(0).findViewById(R.id.btnUseTreasureItem).performClick();
        // a card tapped while its game downloads is used when the download ends, unless the lobby's
        // progress or a dialog is up then: the member taps it again
        AppRun.await(() -> WebsiteFacade.getInstance().getUpdator().getState("2001") == ModuleVersionState.newest, 60);
        idle(2);
        if (!confirming())
        {
            Thread.sleep(800);
            cards.getChildAt(0).findViewById(R.id.btnUseTreasureItem).performClick();
        }
        AppRun.await(BagFragmentTest::confirming, 60);
        while (shadowOf(lobby).getNextStartedActivity() != null) { }
        ShadowDialog.getLatestDialog().findViewById(R.id.result_dialog_ok).performClick();
        Intent loading = shadowOf(lobby).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(2001, loading.getIntExtra("game_id", 0));
        assertEquals(bag().cards.get(0).id, ModelHelper.getString(GlobalModel.VirtualTreasureKeys.itemId));
    }

    @Test
    public void expiredCardIsGoneWhenGiftPageTurnsBackToCards() throws Exception
    {
        NewMainActivity lobby = bagTab(BagFragment.Tab.CARD);
        RecyclerView cards = bagView(lobby).findViewById(R.id.frag_card_list_rv);
        AppRun.await(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2, 60);
        bag().cards.get(0).end = System.currentTimeMillis() - 1000;   // 水果盤's card ends while shown

        // the CAMPAIGN tab shows the H5 gift page; its script turns the bag to the card tab
        // (MobileApp.webToSys_ChangePage("2")), which asks for the cards again
        TabHost bagTabs = bagView(lobby).findViewById(android.R.id.tabhost);
        bagTabs.getTabWidget().getChildAt(BagFragment.Tab.CAMPAIGN.ordinal()).performClick();
        idle(3);
        WebView web = bagView(lobby).findViewById(R.id.webView);
        AppRun.await(() -> shadowOf(web).getLastLoadedUrl() != null, 60);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/Html/Static/Bag.html"));
        // a foreign address is kept out of the view that holds the bridge; the bag page's own addresses still load there
        String own = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://foreign.example/Bag.html");
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own + "?tab=2");
        assertEquals(own + "?tab=2", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("MobileApp");
        Method change = bridge.getClass().getDeclaredMethod("webToSys_ChangePage", String.class);
        change.setAccessible(true);
        change.invoke(bridge, "2");
        AppRun.await(() -> bagTabs.getCurrentTab() == BagFragment.Tab.CARD.ordinal() && cards.getAdapter().getItemCount() == 1, 60);
        idle(1);
        // the expired card is no longer offered for use; the stand-in has it among the expired
        assertTrue(AppRun.texts(cards.getChildAt(0)).contains("金龍拉霸免費遊戲卡"));
        assertEquals("水果盤免費遊戲卡", bag().expired.get(0)[0]);
    }

    /** Whether the card's use is being confirmed (its ResultDialog shown). */
    private static boolean confirming()
    {
        return ShadowDialog.getLatestDialog() instanceof ResultDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Taps the filter of that id, picks the row showing text in the picker it opens, returns the picker. */
    private static Activity pick(NewMainActivity lobby, View bag, int filter, int list, String text) throws Exception
    {
        Thread.sleep(800);
        bag.findViewById(filter).performClick();
        Intent[] started = new Intent[1];
        AppRun.await(() -> (started[0] = shadowOf(lobby).getNextStartedActivity()) != null, 60);
        Activity picker = AppRun.create(started[0]);
        ListView rows = picker.findViewById(list);
        shadowOf(rows).populateItems();
        View row = row(rows, text);
        assertNotNull(text + " not listed", row);
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        assertTrue(picker.isFinishing());
        shadowOf(lobby).receiveResult(started[0], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(1);
        return picker;
    }

    /** Each test's own member, so its bag is as every member's starts. */
    private StandIn.Member member;

    /** The lobby of a new member with its bag tab shown, on that tab. */
    private NewMainActivity bagTab(BagFragment.Tab tab) throws Exception
    {
        String account = "bag" + System.nanoTime() % 1000000;
        member = AppRun.standIn().addAccount(account, "pass1234", "背包" + account.substring(3), 1);
        NewMainActivity lobby = AppRun.lobby(account, "pass1234");
        TabHost tabs = lobby.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(NewMainActivity.Tab.BAG.ordinal()).performClick();
        idle(3);
        if (tab != BagFragment.Tab.BOX)
        {
            TabHost bagTabs = bagView(lobby).findViewById(android.R.id.tabhost);
            bagTabs.getTabWidget().getChildAt(tab.ordinal()).performClick();
            idle(3);
        }
        return lobby;
    }

    private static View bagView(NewMainActivity lobby)
    {
        return page(lobby, NewMainActivity.Tab.BAG).getView();
    }

    private static Fragment page(NewMainActivity lobby, NewMainActivity.Tab tab)
    {
        return lobby.getSupportFragmentManager().findFragmentByTag(tab.toString());
    }

    private static Fragment passbook(NewMainActivity lobby)
    {
        return NewBankFragmentTest.child(lobby, NewBankFragment.Tab.PASSBOOK);
    }

    private static ListView list(NewMainActivity lobby)
    {
        return bagView(lobby).findViewById(R.id.list);
    }

    private static void tapRow(NewMainActivity lobby, String name) throws Exception
    {
        ListView list = list(lobby);
        View row = row(list, name);
        assertNotNull(name + " not listed", row);
        Thread.sleep(800);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(1);
    }

    private static void tapExchange(NewMainActivity lobby, String gift) throws Exception
    {
        View row = row(bagView(lobby).findViewById(R.id.list_gift), gift);
        assertNotNull(gift + " not listed", row);
        TextView button = row.findViewById(R.id.btn_gift_exchange);
        assertEquals("兌換成老幣", button.getText().toString());
        button.performClick();
        idle(1);
    }

    private static View row(ViewGroup list, String text)
    {
        for (int i = 0; i < list.getChildCount(); i++)
        {
            if (AppRun.texts(list.getChildAt(i)).contains(text + "\n")) return list.getChildAt(i);
        }
        return null;
    }

    private static String dialogText()
    {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_text)).getText().toString();
    }

    private StandInBag.Bag bag()
    {
        return StandInBag.bag(member);
    }

    private static void idle(int seconds) throws Exception
    {
        for (int i = 0; i < seconds * 10; i++)
        {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
