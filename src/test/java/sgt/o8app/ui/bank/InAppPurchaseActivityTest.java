package sgt.o8app.ui.bank;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.RechargeDialogFragment;
import standin.StandIn;
import standin.StandInPurchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The purchase activity as the recharge dialog's page starts it (webToSys_PurchaseLimit). */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseActivityTest
{
    @Test
    public void productTheStoreDoesNotSellEndsUnpaid() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        StandIn.Member me = AppRun.standIn().member("player01");
        double points = me.points;
        // the game menu's stored-value button opens the recharge dialog and its store page
        Fragment menu = lobby.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.GAME.toString());
        AppRun.await(menu::isResumed, 60);
        menu.getView().findViewById(R.id.newGameMenu_btn_new_store).performClick();
        String tag = RechargeDialogFragment.class.getSimpleName();
        AppRun.await(() -> {
            Fragment f = lobby.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed() && ((DialogFragment) f).getDialog().isShowing();
        }, 60);
        WebView page = lobby.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.wv_content);

        // the page's script asks for a product that the store's list (GetSkuList) does not have
        Object bridge = shadowOf(page).getJavascriptInterface("MobileApp");
        Method purchase = bridge.getClass().getMethod("webToSys_PurchaseLimit", String.class, String.class);
        purchase.setAccessible(true);
        Thread script = new Thread(() -> {
            try
            {
                purchase.invoke(bridge, "sku_999", "ev9");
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
        Intent intent = started[0].intent;
        assertEquals(InAppPurchaseActivity.class.getName(), intent.getComponent().getClassName());
        int orders = StandInPurchase.orders.size();
        Activity billing = AppRun.create(intent);

        // it loads the store's products, finds none of that id and ends: nothing is ordered or granted
        AppRun.await(billing::isFinishing, 60);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        assertEquals(orders, StandInPurchase.orders.size());
        assertEquals(points, me.points, 0);
        shadowOf(lobby).receiveResult(intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        AppRun.await(() -> "javascript:window.sysToWeb_PurchaseLimit('0','','ev9')".equals(shadowOf(page).getLastEvaluatedJavascript()), 60);
    }
}
