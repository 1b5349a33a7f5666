package sgt.o8app.ui.bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvitix.laozi.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.webapi.StoreSkuParser;
import sgt.o8app.R;
import sgt.o8app.iab.TopUpManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseActivityTest
{
    @Test
    public void withoutPlayStoreThePurchaseEndsUnpaid()
    {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        app.createModel();
        // as NewMainActivity does; this machine has no Play Store to bind to
        TopUpManager.initialize(app);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(app, InAppPurchaseActivity.class).putExtra("skuId", "sku_100");
        InAppPurchaseActivity activity = Robolectric.buildActivity(InAppPurchaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(hasText(dialog.getWindow().getDecorView(), app.getString(R.string.bank_top_up_get_data_fail)));

        // the purchase step the product list would start: billing answers, nothing is ordered or granted
        StoreSkuParser.StoreSku sku = new StoreSkuParser.StoreSku();
        sku.skuId = "sku_100";
        sku.description = "100 點";
        sku.value = 100;
        TopUpManager manager = TopUpManager.getInstance();
        manager.setSelectedProduct(sku);
        manager.launchInAppPayment(false, activity, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.getPayload());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Dialog answer = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, answer);
        assertTrue(hasText(answer.getWindow().getDecorView(), app.getString(R.string.bank_top_up_get_data_fail)));
    }

    private static boolean hasText(View view, String text)
    {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
        {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            if (hasText(((ViewGroup) view).getChildAt(i), text))
            {
                return true;
            }
        }
        return false;
    }
}
