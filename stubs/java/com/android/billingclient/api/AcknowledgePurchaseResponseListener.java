// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Play Billing 5.1.0; see
// BillingClient): hears an acknowledge's result.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
