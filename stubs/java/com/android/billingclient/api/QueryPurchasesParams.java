// Stand-in for com.android.billingclient.api.QueryPurchasesParams (Play Billing 5.1.0; see
// BillingClient): the product type whose purchases a query asks for.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            // Builds with no product type set, where the library's build throws.
            return new QueryPurchasesParams(productType);
        }
    }
}
