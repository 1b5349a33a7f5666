// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Play Billing 5.1.0; see
// BillingClient): hears the product details a query found.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
