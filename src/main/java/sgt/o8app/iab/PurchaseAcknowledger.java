/*
 * Acknowledges a batch of Play Billing purchases and reports which of them ended up acknowledged.
 * pendingCount starts at the batch size and drops by one per purchase, either at once for
 * purchases already acknowledged or later in AcknowledgeListener when the billing response
 * arrives. When it reaches zero, the callback receives the shared acknowledgedPurchases list.
 * Callers build an instance and then call acknowledgePurchases.
 */
package sgt.o8app.iab;

import androidx.annotation.NonNull;

import app.util.AppLogger;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * Handles a batch of purchases. Once every one has been handled, it reports only those already
 * acknowledged or whose acknowledge call returned OK.
 */
public class PurchaseAcknowledger {

    private final BillingClient billingClient;
    private final List<Purchase> purchases;
    /**
     * Filled both by the loop and by the asynchronous billing responses; this same list instance
     * is what the callback receives.
     */
    private final List<Purchase> acknowledgedPurchases;
    private int pendingCount;
    private final AcknowledgeCallback listener;

    public interface AcknowledgeCallback {
        void onComplete(List<Purchase> purchases);
    }

    public PurchaseAcknowledger(@NonNull BillingClient billingClient, @NonNull List<Purchase> purchases, @NonNull AcknowledgeCallback listener) {
        this.purchases = purchases;
        this.billingClient = billingClient;
        // Example: with three purchases, one of them already acknowledged, the loop takes the
        // count from 3 to 2, and the two later responses take it to 1 and then 0. Only the last
        // response triggers onComplete.
        pendingCount = purchases.size();
        acknowledgedPurchases = new ArrayList<>();
        this.listener = listener;
    }


    private void onPurchaseHandled() {
        pendingCount--;
        notifyIfComplete();
    }

    private void notifyIfComplete() {
        if (pendingCount <= 0) {
            listener.onComplete(acknowledgedPurchases);
        }
    }


    public void acknowledgePurchases() {
        // With an empty batch the count is already zero, so this reports an empty result right
        // away; for a non-empty batch it does nothing.
        notifyIfComplete();

        for (Purchase purchase : purchases) {
            if (purchase.isAcknowledged()) {
                acknowledgedPurchases.add(purchase);
                onPurchaseHandled();
            } else {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams
                                .newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The response arrives later on the listener; this loop does not wait for it.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeListener(purchase));
            }
        }
    }

    private class AcknowledgeListener implements AcknowledgePurchaseResponseListener {

        private Purchase purchase;

        public AcknowledgeListener(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                AppLogger.debugAndSend("Acknowledge finished", "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                // Only an OK response adds the purchase; other codes are logged and the purchase
                // is dropped from the result without a retry.
                acknowledgedPurchases.add(purchase);
            } else {
                AppLogger.debugAndSend("Error while acknowledge: ", "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " Error while acknowledge: " + billingResult.getDebugMessage());
            }
            // Runs on both branches, so a failed acknowledge still counts toward completion and
            // the batch can finish.
            onPurchaseHandled();
        }
    }
}
