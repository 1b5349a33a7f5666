// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing 5.1.0; see BillingClient):
// the details of a product of the stand-in's small catalogue, priced in TWD. Called members only.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    /** The products this machine's Play sells: id, type and price in TWD. */
    static final String[][] CATALOGUE = {
            {"sku_100", BillingClient.ProductType.INAPP, "100"},
            {"sku_300", BillingClient.ProductType.INAPP, "300"},
            {"sku_1000", BillingClient.ProductType.INAPP, "1000"},
            {"sub_month_vip", BillingClient.ProductType.SUBS, "300"},
    };

    public static final class OneTimePurchaseOfferDetails {
        /**
         * Fixed at TWD here, as in PricingPhase below; the library gives the currency of the
         * product's Play listing.
         */
        public String getPriceCurrencyCode() {
            return "TWD";
        }
    }

    public static final class PricingPhase {
        public String getPriceCurrencyCode() {
            return "TWD";
        }
    }

    public static final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            // Always exactly one phase here; a library offer can list several, such as a free
            // trial before the recurring price.
            return Collections.singletonList(new PricingPhase());
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    private final String productId, productType, price;

    private ProductDetails(String productId, String productType, String price) {
        this.productId = productId;
        this.productType = productType;
        this.price = price;
    }

    /** The catalogue's product of that id and type, or null when it sells none. */
    static ProductDetails of(String productId, String productType) {
        for (String[] product : CATALOGUE) {
            if (product[0].equals(productId) && product[1].equals(productType)) {
                return new ProductDetails(product[0], product[1], product[2]);
            }
        }
        return null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /** Null for a subscription, as in the library. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return productType.equals(BillingClient.ProductType.INAPP) ? new OneTimePurchaseOfferDetails() : null;
    }

    /** Null for a one-time product, as in the library. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        // Each subscription gets one offer whose token is "offer-" plus its id, where the library
        // hands back the token Play issued.
        return productType.equals(BillingClient.ProductType.SUBS)
                ? Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId)) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", type=" + productType + ", price=NT$" + price + "}";
    }
}
