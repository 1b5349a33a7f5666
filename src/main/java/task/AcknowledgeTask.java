/*
 * Chooses which purchase query to rerun after an acknowledgement, based on the product type, and
 * leaves the follow-up to TopUpManager.
 */
package task;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import app.util.AppLogger;
import sgt.o8app.iab.TopUpManager;

/**
 * Runs after a new purchase has been acknowledged: it asks TopUpManager to query the purchases of
 * the same type again, which sends them to the server for reconfirmation and then consumes in-app
 * products or finishes the subscription.
 */
public class AcknowledgeTask {

    private final Purchase purchase;
    /**
     * May be null when the purchase's product details were not cached.
     */
    private final ProductDetails details;

    /**
     * The context is not needed: TopUpManager keeps its own.
     */
    public AcknowledgeTask(Purchase purchase, ProductDetails details, Context context) {
        // Both values are kept for start(); purchase is used only when details is null.
        this.purchase = purchase;
        this.details = details;
    }

    public void start() {
        TopUpManager manager = TopUpManager.getInstance();
        // Without a manager, the task ends here with only a warning, and nothing is retried.
        if (manager == null) {
            AppLogger.warn("AcknowledgeTask: TopUpManager is not initialized.");
            return;
        }
        // The type comes from the cached details, else from the purchase's own JSON.
        String type = details != null ? details.getProductType() : manager.getPurchaseType(purchase);
        // Only an exact SUBS type goes to the subscription query. Any other value, including a
        // null type, goes to the in-app query.
        if (BillingClient.ProductType.SUBS.equals(type)) {
            manager.querySubsPurchases();
        } else {
            manager.queryInappPurchases();
        }
    }
}
