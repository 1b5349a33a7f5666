// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Play Billing 5.1.0; see
// BillingClient): hears how a purchase flow ended.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
