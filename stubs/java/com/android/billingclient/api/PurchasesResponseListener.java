// Stand-in for com.android.billingclient.api.PurchasesResponseListener (Play Billing 5.1.0; see
// BillingClient): hears the purchases a query found.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
