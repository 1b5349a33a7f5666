/*
 * Checks what happens when the recharge page's bridge starts the purchase activity for a product
 * that the StandIn store does not list. The activity must end with RESULT_CANCELED, create no
 * order, grant no points and answer the page. PurchaseDialogTest supplies the recharge page and
 * the intent that the bridge starts. The activity is created by hand, and its result is fed to the
 * lobby, which answers the page through evaluated JavaScript.
 */
package sgt.o8app.ui.bank;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.op.PurchaseDialogTest;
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
        WebView page = PurchaseDialogTest.rechargePage(lobby);

        // the page's script asks for a product that the store's list (GetSkuList) does not have
        Intent intent = PurchaseDialogTest.bridgeStarts(lobby, page, "webToSys_PurchaseLimit", "sku_999", "ev9").intent;
        assertEquals(InAppPurchaseActivity.class.getName(), intent.getComponent().getClassName());
        // The order count is taken before the activity exists, so any order it placed would show
        // as a larger size.
        int orders = StandInPurchase.orders.size();
        Activity billing = AppRun.create(intent);

        // it loads the store's products, finds none of that id and ends: nothing is ordered or granted
        AppRun.await(billing::isFinishing, 60);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        assertEquals(orders, StandInPurchase.orders.size());
        assertEquals(points, me.points, 0);
        // The cancelled result goes to the lobby by hand, as with any activity started for a
        // result here.
        shadowOf(lobby).receiveResult(intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        // The expected call carries "0", an empty second argument and the tag ev9 that was passed
        // to the bridge above.
        AppRun.await(() -> "javascript:window.sysToWeb_PurchaseLimit('0','','ev9')".equals(shadowOf(page).getLastEvaluatedJavascript()), 60);
    }
}
