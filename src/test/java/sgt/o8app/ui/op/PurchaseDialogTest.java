package sgt.o8app.ui.op;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvitix.laozi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.InAppPurchaseActivity;
import sgt.o8app.ui.common.RechargeDialogFragment;
import standin.StandIn;
import standin.StandInPurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase popups: opened the app's way, their page's purchase call reaches Play billing and ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogTest
{
    @Test
    public void rechargeDialogPurchaseEndsUnpaid() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        WebView page = rechargePage(lobby);
        // the stand-in's store page (MainSetting's StoreUrl)
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(
                "https://127.0.0.1:" + AppRun.standIn().httpsPort() + "/MVC/DynamicPages/MobileApp/Bank/PackageBuyOnline"));
        purchase(lobby, page, "webToSys_Purchase", "{\"SkuID\":\"sku_100\",\"Data\":\"ev7\"}");
    }

    @Test
    public void sideBarPurchaseDialogPurchaseEndsUnpaid() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        StandIn.Member me = AppRun.standIn().member("player01");
        AppRun.await(() -> StandInPurchase.got(me, "checkmembergamestatus"), 60);
        // back on the game menu, it asks again and then fetches its side bar (MainSetting's RightSideBar)
        TabHost tabs = lobby.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(NewMainActivity.Tab.BANK.ordinal()).performClick();
        AppRun.await(() -> NewMainActivity.Tab.BANK.toString().equals(tabs.getCurrentTabTag()), 60);
        tabs.getTabWidget().getChildTabViewAt(NewMainActivity.Tab.GAME.ordinal()).performClick();
        Fragment[] menu = new Fragment[1];
        AppRun.await(() -> (menu[0] = lobby.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.GAME.toString())) != null
                && menu[0].isResumed(), 60);
        RecyclerView bar = (RecyclerView) find(menu[0].getView().findViewById(R.id.newGameMenu_opBar), RecyclerView.class);
        AppRun.await(() -> bar.getChildCount() > 0, 60);
        // a user's tap comes after the rapid-click window of the tab presses
        Thread.sleep(800);
        bar.getChildAt(0).performClick();
        AppRun.await(() -> {
            Fragment f = lobby.getSupportFragmentManager().findFragmentByTag("OpGameDialog");
            return f != null && f.isResumed() && ((DialogFragment) f).getDialog().isShowing();
        }, 60);
        PurchaseDialog dialog = (PurchaseDialog) lobby.getSupportFragmentManager().findFragmentByTag("OpGameDialog");
        WebView page = (WebView) find(dialog.getView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("https://127.0.0.1:"
                + AppRun.standIn().httpsPort() + "/MVC/DynamicPages/MobileApp/Bank/PackageBuyOnline?from=sidebar&isActivity="));
        // a foreign address goes to the browser, not into the view that holds the bridge; the page's own addresses load there
        String own = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://foreign.example/pay");
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
        assertEquals("https://foreign.example/pay", shadowOf(lobby).getNextStartedActivityForResult().intent.getDataString());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own + "&step=2");
        assertEquals(own + "&step=2", shadowOf(page).getLastLoadedUrl());
        purchase(lobby, page, "webToSys_Purchase", "{\"SkuID\":\"sku_100\",\"Data\":\"ev7\"}");
    }

    private static View find(View view, Class<?> type)
    {
        if (type.isInstance(view))
        {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** The game menu's stored-value button opens the recharge dialog; its store page. */
    public static WebView rechargePage(NewMainActivity lobby) throws Exception
    {
        Fragment menu = lobby.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.GAME.toString());
        AppRun.await(() -> menu.isResumed(), 60);
        menu.getView().findViewById(R.id.newGameMenu_btn_new_store).performClick();
        String tag = RechargeDialogFragment.class.getSimpleName();
        AppRun.await(() -> {
            Fragment f = lobby.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed() && ((DialogFragment) f).getDialog().isShowing();
        }, 60);
        return lobby.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.wv_content);
    }

    /** Calls the page's bridge from a script thread, as the page does, and returns the activity the lobby starts for it. */
    public static ShadowActivity.IntentForResult bridgeStarts(NewMainActivity lobby, WebView page, String call, String... args) throws Exception
    {
        Object bridge = shadowOf(page).getJavascriptInterface("MobileApp");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(call, types);
        method.setAccessible(true);
        Thread script = new Thread(() -> {
            try
            {
                method.invoke(bridge, (Object[]) args);
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        });
        script.start();
        script.join(60000);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        AppRun.await(() -> (started[0] = shadowOf(lobby).getNextStartedActivityForResult()) != null, 60);
        return started[0];
    }

    /** Calls the page's bridge as its script does, follows the purchase to its unpaid end, and checks what the page is told. */
    static void purchase(NewMainActivity lobby, WebView page, String call, String json) throws Exception
    {
        ShadowActivity.IntentForResult[] started = { bridgeStarts(lobby, page, call, json) };
        assertEquals(InAppPurchaseActivity.class.getName(), started[0].intent.getComponent().getClassName());
        assertEquals("sku_100", started[0].intent.getStringExtra("skuId"));
        String cancelled = AppRun.standIn().member("player01").id + " sku_100 cancelled";
        long before = cancelled(cancelled);
        double points = AppRun.standIn().member("player01").points;
        Activity billing = AppRun.create(started[0].intent);
        // the store orders the product, the user cancels Play's flow: the app cancels the order, nothing is granted
        AppRun.await(billing::isFinishing, 60);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        AppRun.await(() -> cancelled(cancelled) == before + 1, 60);
        assertEquals(points, AppRun.standIn().member("player01").points, 0);
        shadowOf(lobby).receiveResult(started[0].intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        // the page hears of the unpaid end: status 0, no order, its event id
        AppRun.await(() -> "javascript:window.sysToWeb_PurchaseLimit('0','','ev7')".equals(shadowOf(page).getLastEvaluatedJavascript()), 60);
    }

    /** How many orders the stand-in keeps as order ("memberId skuId state"). */
    private static long cancelled(String order)
    {
        return StandInPurchase.orders.values().stream().filter(order::equals).count();
    }
}
