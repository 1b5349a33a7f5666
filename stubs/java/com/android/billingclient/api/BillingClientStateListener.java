// Stand-in for com.android.billingclient.api.BillingClientStateListener (Play Billing 5.1.0; see
// BillingClient): hears the end of the connection's setup.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
