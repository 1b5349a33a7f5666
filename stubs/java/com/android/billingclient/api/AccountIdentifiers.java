// Stand-in for com.android.billingclient.api.AccountIdentifiers (Play Billing 5.1.0; see
// BillingClient): the account id that the purchase flow was given.
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
