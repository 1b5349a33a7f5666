/*
 * Rechecks the user's subscriptions with Google Play and the app's server. reconfirmSubscriptions
 * queries subscription purchases asynchronously and passes them to PurchaseAcknowledger. It then
 * sends the signed data and signature of each completed purchase that belongs to the current
 * account through ReconfirmOrderRequest. The server's answer arrives in reconfirmCallback, which
 * looks up each returned order among the stored purchases by product id and logs events for newly
 * completed orders. reconfirmPurchases links the two steps; it is set just before the request is
 * sent.
 */
package sgt.o8app.iab;

import android.content.Context;

import app.util.AppLogger;
import app.util.CommonUtils;

import app.webapi.ReconfirmOrderApi;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.ReconfirmOrderRequest;

public class SubscriptionReconfirmer {

    //跟google確認訂閱狀態用
    private final BillingClient billingClient;
    /**
     * Assigned only when at least one order is sent, so it holds the purchases that go with the
     * latest request; reconfirmCallback reads it.
     */
    private List<Purchase> reconfirmPurchases;
    private final Context context;

    private final ReconfirmOrderRequest.ReconfirmOrderListener reconfirmCallback = new ReconfirmOrderRequest.ReconfirmOrderListener() {

        @Override
        public void onError(String msg) {
            AppLogger.warnAndSend("ReconfirmOrderRequest", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ReconfirmOrderRequest Fail: " + msg);
        }

        @Override
        public void onSuccess(List<ReconfirmOrderApi.OrderItem> reconfirmOrderList) {

            AppLogger.debugAndSend("ReconfirmOrderRequest", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " onResponse list size " + reconfirmOrderList.size());

            // An empty order list from the server ends the callback without any lookup.
            if (billingClient == null || reconfirmOrderList.isEmpty()) {
                return;
            }

            for (ReconfirmOrderApi.OrderItem reconfirmOrderItem : reconfirmOrderList) {

                // Only the first product id of each stored purchase is compared with skuId.
                Purchase retrievedPurchase = findPurchaseBySku(reconfirmPurchases, reconfirmOrderItem.skuId);

                if (retrievedPurchase == null) {
                    // Orders that match no stored purchase produce no event or log here.
                    continue;
                }

                // 僅針對剛剛付款完成的成功訂單(付款成功時)
                if (!reconfirmOrderItem.oldSuccessOrder) {

                    // 登入來源 2
                    if(ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource) == 2) {
                        // The Facebook event is logged only when the stored login source equals 2.
                        AppEventsLogger totalLogger = AppEventsLogger.newLogger(context);
                        totalLogger.logEvent("fb_mobile_add_payment_info");
                    }

                    AppLogger.debugAndSend("Subscription finished", "Subscription successful. Provisioning.");
                }
            }
        }
    };

    public SubscriptionReconfirmer(BillingClient billingClient,Context context) {
        this.billingClient = billingClient;
        this.context = context;
    }

    public void reconfirmSubscriptions() {

        // When the client is not ready nothing is queried; the method only logs and returns.
        if (!billingClient.isReady()) {
            AppLogger.debugAndSend("ReconfirmSubInBackground", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                    + "Msg: mBillingClient is not ready");
            return;
        }

        // 獲取訂閱資訊 (主動讓 Google 回傳訂閱資訊)
        SubscriptionReconfirmer self = this;
        // The callback only forwards to onPurchasesQueried, so all result handling happens there,
        // on whatever thread the billing client uses.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (result, list) -> self.onPurchasesQueried(result, list));
  }

    /**
     * The raw List is passed on unchecked into PurchaseAcknowledger, which treats its elements as
     * Purchase objects.
     */
    private void onPurchasesQueried(BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

            AppLogger.warnAndSend("ReconfirmSubInBackground", "Failed to query purchases response: " + billingResult.getResponseCode() + " ,MemberID: "
                    + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
            return;
        } else if (purchases.isEmpty()) {

            AppLogger.debugAndSend("ReconfirmSubInBackground", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " no reconfirm list.");
            return;
        }

        // onComplete receives only the purchases that were already acknowledged or whose
        // acknowledge returned OK.
        new PurchaseAcknowledger(billingClient, purchases, new PurchaseAcknowledger.AcknowledgeCallback() {
            @Override
            public void onComplete(List<Purchase> purs) {

                List<ReconfirmOrderApi.PurchaseOrder> orders = new ArrayList<>();
                String currentAccountHash = CommonUtils.md5(String.valueOf(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)));

                for(Purchase pur : purs) {

                    // 未完成付款, 或 Google 回傳的資訊和帳號不符時, 直接略過.
                    boolean shouldIgnore = (
                                   pur.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                                || !pur.getAccountIdentifiers().getObfuscatedAccountId().isEmpty()
                                && !Objects.equals(currentAccountHash, pur.getAccountIdentifiers().getObfuscatedAccountId()));

                    if(shouldIgnore) {
                        AppLogger.debugAndSend("ReconfirmSubInBackground", "Account: " + ModelHelper.getString(GlobalModel.ProfileKeys.account) + ",MemberID: "
                                + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ",signedData: " + pur.getOriginalJson() + ", signature: " + pur.getSignature());
                        continue;
                    }

                    AppLogger.debugAndSend("ReconfirmSubInBackground", "signedData: " + pur.getOriginalJson() + ",Account: " + ModelHelper.getString(GlobalModel.ProfileKeys.account) + ",MemberID: "
                            + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));

                    AppLogger.debugAndSend("ReconfirmSubInBackground", "signature: " + pur.getSignature() + ",Account: " + ModelHelper.getString(GlobalModel.ProfileKeys.account) + ",MemberID: "
                            + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));

                    ReconfirmOrderApi.PurchaseOrder order = new ReconfirmOrderApi.PurchaseOrder();
                    order.signedData = pur.getOriginalJson();
                    order.signature = pur.getSignature();
                    orders.add(order);
                }

                // When nothing qualifies, no request is sent and reconfirmPurchases keeps its
                // previous value.
                if (orders.isEmpty()) {
                    return;
                }

                // Stores every acknowledged purchase, including ones skipped above, so the server
                // callback may match any of them.
                reconfirmPurchases = purs;

                // Each request reports to the same shared reconfirmCallback.
                ReconfirmOrderRequest request = new ReconfirmOrderRequest(reconfirmCallback);
                request.setParameter(orders);
                request.send();
            }
        }).acknowledgePurchases();
    }

    private Purchase findPurchaseBySku(List<Purchase> p, String skuId) {
        for (Purchase purchase : p) {
            // Only the first product id is compared, and the first matching purchase wins.
            if (purchase.getProducts().get(0).equals(skuId)) {
                return purchase;
            }
        }
        // A null result makes the callback skip that order.
        return null;
    }

}
