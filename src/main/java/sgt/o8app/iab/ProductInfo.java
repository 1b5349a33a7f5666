/*
 * Describes a store product (id, title, description, quantity) tagged with a Play Billing product
 * type. Code in this package creates instances through ofInApp or ofSubscription, which fix the
 * type; subscriptions also carry a base plan id.
 */
package sgt.o8app.iab;

import com.android.billingclient.api.BillingClient;

public
/**
 * 商品資訊
 */
class ProductInfo {

    private ProductInfo(String productId, String title, String description, int quantity, String productType) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.quantity = quantity;
        this.productType = productType;
    }
    // 訂閱商品需給 basePlanId
    private ProductInfo(String productId, String title, String description, int quantity, String productType, String basePlanId) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.quantity = quantity;
        this.productType = productType;
        this.basePlanId = basePlanId;
    }

    /**
     * The in-app path leaves basePlanId null.
     */
    static ProductInfo ofInApp(String productId, String title, String description, int quantity) {
        return new ProductInfo(productId, title, description, quantity,
                BillingClient.ProductType.INAPP);
    }

    // 訂閱商品需給 basePlanId
    static ProductInfo ofSubscription(String productId, String title, String basePlanId, String description, int quantity) {
        // Here basePlanId is the third argument, while the constructor takes it last, so callers
        // must pass it before the description.
        return new ProductInfo(productId, title, description, quantity,
                BillingClient.ProductType.SUBS, basePlanId);
    }

    public String getDescription() {
        return description;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getTitle() {
        return title;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }


    private final String productId;
    private final String title;
    private final String description;
    private final int quantity;

    /**
     * Only ofSubscription sets this; in-app products keep null.
     */
    public String basePlanId;

    public String productType;

    boolean isSubscription() {
        // The result comes from the current productType value, which is a public, non-final field,
        // so reassigning it elsewhere changes this answer.
        return productType.equals(BillingClient.ProductType.SUBS);
    }
}
