// Stand-in for com.android.billingclient.api.ConsumeResponseListener (Play Billing 5.1.0; see
// BillingClient): hears a consume's result.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
