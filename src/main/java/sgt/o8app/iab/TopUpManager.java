package sgt.o8app.iab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.AppLogger;
import app.util.CommonUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.pelvitix.laozi.MyApp;

import helper.ArrayHelper;
import task.AcknowledgeTask;
import app.webapi.MemberStatusParser;
import app.webapi.PermissionApi;
import app.webapi.ReconfirmOrderApi;
import app.webapi.SignatureApi;
import app.webapi.RewardApi;
import app.webapi.StoreProductApi;
import app.webapi.StoreSkuParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.main.ImageLoader;
import sgt.o8app.ui.NewMainActivity;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CancelOrderRequest;
import sgt.utils.website.request.CheckRechargeRequest;
import sgt.utils.website.request.CheckRefillAmountRequest;
import sgt.utils.website.request.CreateOrderRequest;
import sgt.utils.website.request.GetSkuListRequest;
import sgt.utils.website.request.GetSubscriptionListRequest;
import sgt.utils.website.request.IllegalTraderPreventionStrategyRequest;
import sgt.utils.website.request.ReconfirmOrderRequest;

/**
 * Tracks one purchase at a time: each launch overwrites orderType and the IDs, the product query
 * overwrites skuDetails, and order creation overwrites payload, so a second launch before the
 * first finishes replaces the state the first one's callbacks read.
 */
public class TopUpManager {
    /**
     * Set only by initialize; stays null until then, so getInstance returns null before initialize
     * runs.
     */
    private static TopUpManager instance;
    /**
     * Billing setup outcome: 1 after a successful connection, 2 when setup returned a non-OK
     * response, 3 when the response was OK but billingClient was null.
     */
    private int resultState = 0;

    /**
     * Budget for reporting a setup failure with a retry event code; it is decremented on each
     * failure and reset to 1 after a successful setup.
     */
    private int retryCount = 1;

    /**
     * The item being bought, set by setSelectedProduct or setSelectedPlan. Its title is sent to
     * Play as the product ID, its quantity is checked against the store limit, and isSubscription
     * decides whether an offer token is added.
     */
    private ProductInfo product = null;
    private String payload = null;//订单编号
    private Purchase pendingPurchase = null;
    /**
     * Copied from memberStatus.isVerified by the refill check; the trader-check listener lets an
     * order proceed only when it is 1 or 2.
     */
    private int paymentMethod = 2;
    /**
     * Member status from the refill check; supplies unLockDay, alreadyStore, limitStore,
     * resultCode and resultMsg for the pre-order checks. Stays null until a refill check succeeds,
     * which makes a purchase stop with event 8.
     */
    private MemberStatusParser.MemberStatus orderInfo = null;

    private Context context;
    private DataLoadedCallback dataLoadedCallback = null;
    private SuccessCallback successCallback = null;

    /**
     * Chooses which list checkRechargeListener requests: true, set by reload, requests the product
     * list; false, set by fetchRechargeInfo, requests the subscription plan list.
     */
    private boolean usePaymentCheck = true;
    /**
     * Called when a reconfirmation pass has nothing left to do: no purchases, no qualifying
     * purchases, or an empty server reply.
     */
    private FinishedCallback reconfirmCallback = null;

    private EventListener eventListener = null;

    /**
     * Game ID attached to recharge analytics; reset to 0 by logRechargeResult and cancelPayload,
     * so it applies only to the next reported result.
     */
    private int bankruptcyGameId = 0;
    /**
     * When true, processPurchases consumes every queried purchase directly instead of asking the
     * server which ones to consume.
     */
    private boolean consumeAll = false;
    private BillingClient billingClient = null;
    /**
     * Purchases sent for reconfirmation, kept so the server's order items can be matched back to
     * them by product ID.
     */
    private List<Purchase> reconfirmPurchases = null;

    /**
     * 1 for launchInAppPayment and launchSubscription, 4 for launchInAppPurchase; createOrder
     * sends the cashflow tag for 1 and the two IDs otherwise.
     */
    private int orderType;
    private String limDistId = "";
    private String limEventId = "";
    private String cashflowTag = "";
    private String pendingTag = "";

    /**
     * Result of the latest product-details query. Each launch queries a single product, so later
     * steps use element 0 as the product being bought.
     */
    private List<ProductDetails> skuDetails;
    private AcknowledgeTask acknowledgeTask = null;


    /**
     * Server product list, replaced in place by setProductList so references returned by
     * getProductList stay valid.
     */
    private List<StoreSkuParser.StoreSku> productList;
    /**
     * Reused buffer that getSelectedProducts clears and refills on every call.
     */
    private List<StoreSkuParser.StoreSku> selectedProducts;
    private RewardApi.SubscribeData planInfo;

    public enum Currency_Enum {
        TWD, SGD, HKD
    }

    /**
     * Currency codes accepted when the server requests a price-locale check; a code not in this
     * array gives index -1 and rejects the purchase with event 26.
     */
    private static final String[] SUPPORTED_CURRENCIES = {
            Currency_Enum.TWD.toString(),
            Currency_Enum.SGD.toString(),
            Currency_Enum.HKD.toString()};

    public enum BankPageType {NORMAL, XIANLIANG}

    /**
     * Receives the product-details query started by a launch method. With response code 0 (OK) it
     * stores the details and starts the server trader check, whose listener continues the flow.
     */
    private ProductDetailsResponseListener productDetailsListener = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                       @NonNull List<ProductDetails> productDetailsList) {

            // The client is null-checked again because the query is asynchronous and callbacks
            // should not run against a missing client.
            if (billingClient == null) {
                notifyEvent(context.getString(2131755160), 2);
                return;
            }
            if (billingResult.getResponseCode() != 0) {
                AppLogger.warnAndSend("ProductDetailsResponseListener", "Failed ProductDetailsResponse: " + billingResult.getResponseCode() + " , MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                notifyEvent(context.getString(2131755160), 4);
                return;
            }
            // Stored before the trader request is sent because illegalTraderListener and
            // createOrderListener read skuDetails.get(0).
            skuDetails = productDetailsList;
            new IllegalTraderPreventionStrategyRequest(illegalTraderListener).send();
        }

    };
    /**
     * Receives the result of startConnection from connectBillingClient.
     */
    private BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            if (billingResult.getResponseCode() != 0) {
                resultState = 2;

                // With retryCount 1 the first failure sends event 1 with a message and drops the
                // budget to 0; a second failure then sends event 0 with a null message. No event
                // is sent when no listener is set.
                if (eventListener != null && retryCount > 0) {
                    retryCount--;
                    notifyEvent(context.getString(2131755161), 1);
                } else if (eventListener != null) {
                    notifyEvent(null, 0);
                }
            } else if (billingClient == null) {
                resultState = 3;

                if (eventListener != null && retryCount > 0) {
                    retryCount--;
                    notifyEvent(context.getString(2131755160), 2);
                } else if (eventListener != null) {
                    notifyEvent(null, 0);
                }
            } else {
                // A successful setup restores the retry budget, reports event 0, and then checks
                // existing subscriptions through SubscriptionReconfirmer with the new client.
                retryCount = 1;
                resultState = 1;

                if (eventListener != null) {
                    notifyEvent(null, 0);
                }
                SubscriptionReconfirmer subscriptionReconfirmer = new SubscriptionReconfirmer(billingClient, context);
                subscriptionReconfirmer.reconfirmSubscriptions();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // A disconnect is only logged; a new connection needs another connectBillingClient
            // call.
            AppLogger.debugAndSend("onBillingServiceDisconnected", "MemberId :" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
        }
    };
    /**
     * Receives the result of the billing flow opened by createOrderListener.
     */
    private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
            if (billingClient == null) {
                notifyEvent(context.getString(2131755160), 2);
                return;
            }
            // Any non-OK result cancels the server order, clears the cached limited-offer IDs and
            // logs failure. Response 1 (user cancelled) skips the error event and failure log, so
            // a cancel reports only event 24 from cancelPayload.
            if (billingResult.getResponseCode() != 0) {

                sgt.o8app.main.AnalyticsHelper.logEventWithValue(TopUpManager.this.getClass().getName(), "success", "not");
                if (payload != null) {
                    cancelPayload(payload);
                }
                if (billingResult.getResponseCode() != 1) {
                    notifyPurchaseError(billingResult.getResponseCode());
                }
                ModelHelper.setInt(GlobalModel.CacheKeys.limDistId, 0);
                ModelHelper.setInt(GlobalModel.CacheKeys.limEventId, 0);

                // When Play returns purchases with the failure, the first one's JSON and signature
                // are logged; otherwise only the response code.
                if (billingResult.getResponseCode() != 1 && purchases != null) {
                    AppLogger.warnAndSend("Purchase failure", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,purchase: " + purchases.get(0).getOriginalJson() + " " + purchases.get(0).getSignature() + " ,response: " + billingResult.getDebugMessage());
                } else if (billingResult.getResponseCode() != 1) {
                    AppLogger.warnAndSend("Purchase failure", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,response: " + billingResult.getResponseCode());
                }
            } else if (purchases != null && purchases.size() > 0) {
                String md5MemberId = CommonUtils.md5(String.valueOf(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)));
                Purchase purchase = purchases.get(0);
                AppLogger.debugAndSend("Purchase finished", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                        + purchase.getOriginalJson() + purchase.getSignature() + ", PurchaseState : " + purchase.getPurchaseState()
                        + ", OrderType : " + orderType
                        + ", LimDistID : " + limDistId + ", LimEventID : " + limEventId);

                if (purchase.getPurchaseState() == 1 && md5MemberId.equals(purchase.getAccountIdentifiers().getObfuscatedAccountId()) && !purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase);
                } else {
                    notifyEvent(null, 0);
                }
            }
        }
    };
    /**
     * Receives the server's answer to a reconfirmation of owned purchases, listing which orders to
     * complete.
     */
    private ReconfirmOrderRequest.ReconfirmOrderListener reconfirmOrderListener = new ReconfirmOrderRequest.ReconfirmOrderListener() {
        @Override
        public void onError(String errMsg) {
            AppLogger.warnAndSend("ReconfirmOrderRequest",
                    "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ReconfirmOrderRequest Fail: " + errMsg);
            notifyEvent(context.getString(2131755165), 5);
        }

        @Override
        public void onSuccess(List<ReconfirmOrderApi.OrderItem> orderItem) {
            AppLogger.debugAndSend("ReconfirmOrderRequest",
                    "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " onResponse list size " + orderItem.size());

            // An empty list ends the reconfirmation pass through the callback when one is set.
            if (reconfirmCallback != null && orderItem.isEmpty()) {
                reconfirmCallback.onFinished();
                return;
            }

            // Matches each server item to local purchases by first product ID. One-time items are
            // consumed, and consumeListener reports the result; for subscriptions a new order
            // reports success through onSubscriptionFinished, while an already-successful order
            // reports event 27.
            if (billingClient != null) {
                for (ReconfirmOrderApi.OrderItem item : orderItem) {
                    for (Purchase purchase : reconfirmPurchases) {
                        String sku = purchase.getProducts().get(0);
                        if (item.skuId.equals(sku)) {
                            if (getPurchaseType(purchase).equals("inapp")) {
                                consumePurchase(purchase);
                                AppLogger.debugAndSend("ReconfirmOrderRequest",
                                        "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                                                + " , ConsumableItems:" + orderItem);
                            } else {
                                if (!item.oldSuccessOrder) {
                                    onSubscriptionFinished();
                                } else {
                                    notifyEvent(null, 27);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * First step of reload and fetchRechargeInfo: stores the member status, then stops with event
     * 6 when resultCode is -1 or continues to the recharge check.
     */
    private CheckRefillAmountRequest.CheckRefillAmountListener checkRefillAmountListener = new CheckRefillAmountRequest.CheckRefillAmountListener() {
        @Override
        public void onSuccess(MemberStatusParser.MemberStatus memberStatus) {
            paymentMethod = memberStatus.isVerified;
            orderInfo = memberStatus;

            if (memberStatus.resultCode == -1) {
                notifyEvent(orderInfo.resultMsg, 6);
            } else {
                CheckRechargeRequest checkRechargeRequest = new CheckRechargeRequest(checkRechargeListener);
                checkRechargeRequest.send();
            }
        }

        @Override
        public void onError(String errMsg) {
            notifyEvent(errMsg, 7);
        }
    };

    /**
     * Caches the recharge qualification, message and picture URL, preloads the picture from the
     * website base value plus picUrl, then requests the list chosen by usePaymentCheck.
     */
    private CheckRechargeRequest.CheckRechargeListener checkRechargeListener = new CheckRechargeRequest.CheckRechargeListener() {
        @Override
        public void onSuccess(int resultCode, String status, String text, String picUrl, String textSwitch, String picUrlSwitch) {
            ModelHelper.setInt(GlobalModel.CacheKeys.storedValueQualification, resultCode);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValueMessage, text);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValuePicUrl, picUrl);
            ImageLoader.preloadImage(WebsiteFacade.getInstance().getValue(2) + picUrl);
            if (usePaymentCheck) {
                GetSkuListRequest getSkuListRequest = new GetSkuListRequest(storeSkuListListener);

                // The server qualification is sent minus one, so resultCode 1 becomes parameter 0;
                // createOrder applies the same offset to the cached value.
                getSkuListRequest.setParameter(resultCode - 1);

                getSkuListRequest.send();
            } else {
                GetSubscriptionListRequest subscriptionListRequest = new GetSubscriptionListRequest(subscriptionListListener);
                subscriptionListRequest.send();
            }
        }

        @Override
        public void onFailure(String msg) {
            notifyEvent(context.getString(2131755160), 11);
        }
    };

    /**
     * Result code 1 replaces the product list and calls DataLoadedCallback; code 12 forwards the
     * server message as event 12; any other code becomes event 13.
     */
    private GetSkuListRequest.GetSkuListListener storeSkuListListener = new GetSkuListRequest.GetSkuListListener() {
        @Override
        public void onSuccess(StoreSkuParser.StoreSkuResult result) {
            if (result.resultCode == 1) {
                setProductList(result.skus);
                if (dataLoadedCallback != null) {
                    dataLoadedCallback.onDataLoaded();
                }
            } else if (result.resultCode == 12) {
                notifyEvent(result.resultMsg, 12);
            } else {
                notifyEvent(context.getString(2131755160), 13);
            }
        }

        @Override
        public void onError(String errMsg) {
            notifyEvent(context.getString(2131755160), 14);
        }
    };

    /**
     * Result code 1 stores the plan data and calls SuccessCallback; any other code becomes event
     * 13.
     */
    private GetSubscriptionListRequest.SubscriptionListListener subscriptionListListener = new GetSubscriptionListRequest.SubscriptionListListener() {
        @Override
        public void onResult(RewardApi.RewardResponse result) {
            if (result.resultCode.intValue() == 1) {
                setPlanInfo(result.data);
                if (successCallback != null) {
                    successCallback.onSuccess();
                }
            } else {
                notifyEvent(context.getString(2131755160), 13);
            }
        }

        @Override
        public void onError(String errMsg) {
            notifyEvent(context.getString(2131755160), 14);
        }
    };

    /**
     * Receives the server order. Result code 1 stores the payload and opens the Play billing flow;
     * code 6 forwards the server message as event 16, others as event 17.
     */
    private CreateOrderRequest.CreateOrderListener createOrderListener = new CreateOrderRequest.CreateOrderListener() {
        @Override
        public void onResult(StoreProductApi.StoreResult storeResult) {
            if (storeResult.resultCode == 1) {
                payload = storeResult.payload;

                // If the client is not ready the new server order is cancelled right away and
                // event 3 is sent, so no order stays open without a billing flow.
                if (billingClient.isReady()) {
                    AppLogger.debugAndSend("Create Order",
                            "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                                    + " ,Payload: " + storeResult.payload
                                    + " ,ItemName: " + product.getDescription()
                                    + " ,type:" + product.getProductType()
                                    + " ,OrderType: " + orderType
                                    + " ,LimDistID: " + limDistId
                                    + " ,LimEventID: " + limEventId);

                    String accountId = CommonUtils.md5(String.valueOf(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)));

                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    BillingFlowParams.ProductDetailsParams.Builder param = BillingFlowParams.ProductDetailsParams.newBuilder();
                    // Play requires an offer token for subscriptions; the first offer of the first
                    // product's details is used.
                    param.setProductDetails(skuDetails.get(0));
                    //subscription must add offerToken
                    if (product.isSubscription()) {
                        param.setOfferToken(skuDetails.get(0).getSubscriptionOfferDetails().get(0).getOfferToken());
                    }
                    productDetailsParamsList.add(param.build());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedProfileId(payload)
                            .setObfuscatedAccountId(accountId)
                            .build();

                    // The flow is opened on the NewMainActivity instance, not on the activity
                    // passed to the launch methods.
                    billingClient.launchBillingFlow(NewMainActivity.getInstance(), billingFlowParams);
                } else {
                    cancelPayload(payload);
                    notifyEvent(context.getString(2131755163), 3);
                }
            } else if (storeResult.resultCode == 6) {
                notifyEvent(storeResult.resultMsg, 16);
            } else {
                notifyEvent(storeResult.resultMsg, 17);
            }
        }

        @Override
        public void onError(String errMsg) {
            notifyEvent(context.getString(2131755158), 18);
        }
    };

    /**
     * Receives the server trader check started after the product query and decides whether the
     * order may be created.
     */
    private IllegalTraderPreventionStrategyRequest.IllegalTraderPreventionStrategyListener illegalTraderListener = new IllegalTraderPreventionStrategyRequest.IllegalTraderPreventionStrategyListener() {

        @SuppressLint("StringFormatMatches")
        @Override
        public void onError(String errMsg) {
            AppLogger.warnAndSend("TopUp IllegalTraderPreventionStrategyRequest",
                    "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " response fail: " + errMsg);
            // Any request error is reported as event 25 with a fixed error number formatted into
            // the message.
            notifyEvent(String.format(context.getString(2131755839), 41601), 25);
            sgt.o8app.main.AnalyticsHelper.logMessageEvent("無法儲值", "Illegal_Trader_ERROR");
        }

        @Override
        public void onSuccess(PermissionApi.PermissionResult permissionResult) {
            // Only result code 1 continues; any other code reports event 25.
            if (permissionResult.resultCode == 1) {
                ProductDetails detail = skuDetails.get(0);
                AppLogger.debugAndSend("IllegalTraderPreventionStrategy", "MemberID: "
                        + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,SkuDetails: " + detail);
                String productType = detail.getProductType();
                String cryCurrency;
                // One-time products take the currency from their one-time offer; subscriptions
                // take it from the first pricing phase of their first offer.
                if (productType.equals(BillingClient.ProductType.INAPP)) {
                    cryCurrency = detail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                } else {
                    cryCurrency = detail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                }
                int index = ArrayHelper.indexOf(SUPPORTED_CURRENCIES, cryCurrency);
                // The currency rule applies only when the server sets priceLocaleCheck; otherwise
                // any currency continues.
                if (permissionResult.priceLocaleCheck && index == -1) {
                    notifyEvent(context.getString(2131755608), 26);
                    sgt.o8app.main.AnalyticsHelper.logMessageEvent("幣值非台幣", "Price_Locale_Check");
                } else {
                    if (permissionResult.rechargePermission) {
                        // Recharge permission must be granted and paymentMethod must be 1 or 2,
                        // otherwise events 25 or 9 end the flow.
                        if (paymentMethod == 1 || paymentMethod == 2) {

                            if (orderInfo != null) {
                                // unLockDay is parsed as yyyy/MM/dd HH:mm:ss in GMT+8 and compared
                                // as epoch milliseconds with the stored TIME_STAMP, which must
                                // therefore use the same unit.
                                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
                                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

                                try {
                                    long unLockDay = dateFormat.parse(orderInfo.unLockDay).getTime();

                                    // While the unlock time is in the future the store limit
                                    // applies. Example: limitStore "5000", alreadyStore 4000 and a
                                    // product quantity of 2000 give 6000 > 5000, so event 10 is
                                    // sent with the limit and unlock day.
                                    if (unLockDay > Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP))) {
                                        if (product.getQuantity() + orderInfo.alreadyStore > Integer.parseInt(orderInfo.limitStore)) {
                                            String setMsg = context.getString(2131755164, orderInfo.limitStore, orderInfo.unLockDay);
                                            notifyEvent(setMsg, 10);
                                        } else {
                                            // Within the limit, or once the unlock time has
                                            // passed, the order is created only when the member
                                            // status result code is 1; otherwise its message goes
                                            // out as event 10.
                                            if (orderInfo.resultCode == 1) {
                                                createOrder();
                                            } else {
                                                notifyEvent(orderInfo.resultMsg, 10);
                                            }
                                        }
                                    } else {
                                        if (orderInfo.resultCode == 1) {
                                            createOrder();
                                        } else {
                                            notifyEvent(orderInfo.resultMsg, 10);
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Without a stored member status no order is created and event 8
                                // is sent.
                                notifyEvent(context.getString(2131755158), 8);
                            }

                        } else {
                            notifyEvent(context.getString(2131755123), 9);
                        }
                    } else {
                        notifyEvent(context.getString(2131755611), 25);
                        sgt.o8app.main.AnalyticsHelper.logMessageEvent("無法儲值，API回應失敗", "Recharge_Permission");
                    }
                }
            } else {
                notifyEvent(context.getString(2131755611), 25);
                sgt.o8app.main.AnalyticsHelper.logMessageEvent("API呼叫錯誤", "Illegal_Trader_Fail");
            }
        }
    };


    // 取消儲值登錄
    private CancelOrderRequest.CancelOrderListener cancelOrderListener = new CancelOrderRequest.CancelOrderListener() {
        @Override
        public void onSuccess(SignatureApi.SignatureResult result) {
            if (result.resultCode == 1)//成功 取消訂單 payload
            {
                // The payload logged is the field's value when the response arrives, not
                // necessarily the one that was cancelled.
                AppLogger.debug("Order payload " + payload + " has been cancelled.");
            } else {
                AppLogger.warn("cancel order payload " + payload + " fail.");
            }
        }

        @Override
        public void onError(String errMsg) {
            AppLogger.warn("cancel order payload " + payload + " fail: " + errMsg);
        }
    };

    /**
     * Receives owned purchases from queryPurchases and drives the reconfirmation pass.
     */
    private PurchasesResponseListener queryInventoryListener = new PurchasesResponseListener() {
        private void processPurchases(List<Purchase> purchases) {
            List<ReconfirmOrderApi.PurchaseOrder> purchaseOrders = new ArrayList<>();
            String accountId = CommonUtils.md5(String.valueOf(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)));

            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == 1 && (accountId.equals(purchase.getAccountIdentifiers().getObfuscatedAccountId()) || purchase.getAccountIdentifiers().getObfuscatedAccountId().isEmpty())) {
                    AppLogger.debugAndSend("QueryInventoryFinishedListener", "MemberID: "
                            + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ",inventory list: " + purchase.getProducts());
                    ReconfirmOrderApi.PurchaseOrder purchaseOrder = new ReconfirmOrderApi.PurchaseOrder();
                    purchaseOrder.signedData = purchase.getOriginalJson();
                    purchaseOrder.signature = purchase.getSignature();
                    AppLogger.debugAndSend("QueryInventoryFinishedListener", "signedData: " + purchaseOrder.signedData
                            + ",Account: " + ModelHelper.getString(GlobalModel.ProfileKeys.account)
                            + ",MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                    AppLogger.debugAndSend("QueryInventoryFinishedListener", "signature: " + purchaseOrder.signature
                            + ",Account: " + ModelHelper.getString(GlobalModel.ProfileKeys.account)
                            + ",MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                    purchaseOrders.add(purchaseOrder);
                } else {
                    AppLogger.debugAndSend("QueryInventoryFinishedListener ",
                            "Account: " + ModelHelper.getString(GlobalModel.ProfileKeys.account)
                                    + ",MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                                    + ",signedData: " + purchase.getOriginalJson()
                                    + ", signature: " + purchase.getSignature());
                }
            }

            // With nothing that qualifies, the pass ends at once through the callback.
            if (purchaseOrders.isEmpty()) {
                reconfirmCallback.onFinished();
                return;
            }

            // In consume-all mode every purchase in the queried list is consumed, each reporting
            // through consumeListener.
            if (consumeAll) {
                for (Purchase purchase : purchases) {
                    consumePurchase(purchase);
                }
            } else {
                // The full list is kept so reconfirmOrderListener can find purchases by product ID
                // when the server replies.
                reconfirmPurchases = purchases;
                ReconfirmOrderRequest request = new ReconfirmOrderRequest(reconfirmOrderListener);
                request.setParameter(purchaseOrders);
                request.send();
            }
        }

        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
            AppLogger.debug("Query inventory finished.");
            if (billingClient == null) {

                notifyEvent(context.getString(2131755160), 2);
                return;
            }
            if (billingResult.getResponseCode() != 0) {
                AppLogger.warnAndSend("PurchasesResponseListener",
                        "Failed to query purchases response: " + billingResult.getResponseCode() + " ,MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                notifyEvent(context.getString(2131755160), 4);
                return;
            }

            AppLogger.debug("Query inventory was successful.");
            // An empty inventory clears any list left from an earlier pass and ends this one.
            if (list.isEmpty()) {
                if (null != reconfirmPurchases) reconfirmPurchases.clear();
                AppLogger.debugAndSend("QueryInventoryFinishedListener",
                        "," + "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " no reconfirm list.");
                if (reconfirmCallback != null) {
                    reconfirmCallback.onFinished();
                }
            } else {
                // Owned purchases are acknowledged first through PurchaseAcknowledger, which then
                // passes the purchases to processPurchases.
                PurchaseAcknowledger acknowledger = new PurchaseAcknowledger(billingClient, list, (purchases) -> {
                    processPurchases(purchases);
                });
                acknowledger.acknowledgePurchases();

            }

        }
    };
    /**
     * Shared by every consumption: response 0 clears the cached limited-offer IDs, logs a payment
     * event for loginSource 2 and reports event 23 (success); any other response reports event 0.
     */
    private final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
            AppLogger.debugAndSend("Multi consumption finished", "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                    + ", Token: " + purchaseToken
                    + ", result: " + billingResult.getResponseCode());

            if (billingResult.getResponseCode() == 0) {
                AppLogger.debugAndSend("Multi consumption finished", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ",Consumption successful. Provisioning.");
                ModelHelper.setInt(GlobalModel.CacheKeys.limDistId, 0);
                ModelHelper.setInt(GlobalModel.CacheKeys.limEventId, 0);

                if (ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource) == 2) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                    logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO);
                }
                notifyEvent(null, 23);
            } else {
                notifyEvent(null, 0);
                AppLogger.debugAndSend("Error while consuming: ", "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                        + " Error while consuming: " + billingResult.getDebugMessage());
            }
        }

    };

    /**
     * Returns null until initialize has run.
     */
    public static TopUpManager getInstance() {
        return instance;
    }

    /**
     * The context is used for string resources, the billing client and the app events logger for
     * the instance's whole life.
     */
    private TopUpManager(Context context) {
        this.context = context;
        productList = new ArrayList<>();
        selectedProducts = new ArrayList<>();
    }

    /**
     * A second call keeps the existing instance and its original context but still reconnects
     * billing.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new TopUpManager(context);
        } else {
            AppLogger.warn("sgt.o8app.iab.TopUpManager has already been created.");
        }

        instance.connectBillingClient();
    }

    public static void endConnection() {
        if (instance != null) {
            instance.billingClient.endConnection();
        }
    }

    /**
     * Ends any previous client before building a new one so that only one client delivers purchase
     * updates to purchasesListener. The connection result arrives later in billingStateListener,
     * so calls made right after this may find the client not ready.
     */
    public void connectBillingClient() {
        if (null != billingClient) {
            billingClient.endConnection();
        }
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(billingStateListener);
    }

    // 取消儲值
    private void cancelPayload(String payload) {
        CancelOrderRequest cancelOrderRequest = new CancelOrderRequest(cancelOrderListener);
        cancelOrderRequest.setParameter(payload);
        cancelOrderRequest.send();
        notifyEvent(null, 24);
        sgt.o8app.main.AnalyticsHelper.logEvent(getClass().getName(), "recharge_cancel");
        bankruptcyGameId = 0;
    }

    /**
     * Sends the chosen product with the cached qualification minus one and the device ID;
     * orderType 1 adds the cashflow tag, other types add the limited-offer IDs. The reply goes to
     * createOrderListener.
     */
    private void createOrder() {
        sgt.o8app.main.AnalyticsHelper.logEventWithValue(getClass().getName(), "cashflow_id", "amount_" + product.getQuantity() + " type:" + product.getProductType());
        CreateOrderRequest request = new CreateOrderRequest(createOrderListener);
        if (orderType == 1) {
            request.setParameter(product.getProductId(),  ModelHelper.getInt(GlobalModel.CacheKeys.storedValueQualification) - 1, MyApp.getDeviceUniqueId(), cashflowTag);
        } else {
            request.setParameter(product.getProductId(),  ModelHelper.getInt(GlobalModel.CacheKeys.storedValueQualification) - 1, MyApp.getDeviceUniqueId(), limDistId, limEventId);
        }
        request.send();
    }
    /**
     * Returns the stored details whose product ID equals the purchase's first product, or null
     * when none are stored or none match.
     */
    private ProductDetails findSkuDetails(Purchase purchase) {
        if (null == skuDetails || 0 == skuDetails.size()) {
            return null;
        } else {
            for (ProductDetails details : skuDetails) {
                if (details.getProductId().equals(purchase.getProducts().get(0))) {
                    return details;
                }
            }
        }
        return null;
    }

    /**
     * On response 0 starts an AcknowledgeTask with the purchase and its matching details, which
     * may be null; any other response reports event 0.
     */
    private void handleAcknowledge(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            AppLogger.debugAndSend("Acknowledge finished", "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
            ProductDetails details = findSkuDetails(purchase);
            acknowledgeTask = new AcknowledgeTask(purchase, details, context);
            acknowledgeTask.start();
        } else {
            notifyEvent(null, 0);

            AppLogger.debugAndSend("Error while acknowledge: ", "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                    + " Error while acknowledge: " + billingResult.getDebugMessage());
        }
    }


    /**
     * Does nothing unless the purchase is in state 1 and not yet acknowledged; the result goes to
     * handleAcknowledge.
     */
    public void acknowledgePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, (billingResult) -> {
                handleAcknowledge(purchase, billingResult);
            });
        }
    }

    /**
     * The consumption result is reported by consumeListener, not to the caller.
     */
    public void consumePurchase(final Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    public void handleIntent(Intent data) {
    }

    public void handleCode(int requestCode) {
    }

    /**
     * Starts a limited-offer purchase: orderType 4 and the IDs are kept in fields and in the
     * cache, then the selected product is queried as a one-time product. Needs a selected product
     * and a created client.
     */
    public void launchInAppPurchase(Activity activity, String limDistId, String limEventId) {
        orderType = 4;
        this.limDistId = limDistId;
        this.limEventId = limEventId;
        ModelHelper.setString(GlobalModel.CacheKeys.limDistId, limDistId);
        ModelHelper.setString(GlobalModel.CacheKeys.limEventId, limEventId);

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product.getTitle())
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsListener);
    }

    /**
     * Starts a regular one-time purchase with orderType 1 and the given cashflow tag, using the
     * selected product's title as the product ID.
     */
    public void launchInAppPayment(boolean quickRecharge, Activity activity, String cashflowTag) {
        orderType = 1;
        this.cashflowTag = cashflowTag;

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product.getTitle())
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsListener);
    }

    /**
     * Queries the selected plan as a subscription with orderType 1; createOrder then sends
     * whatever cashflowTag was last set.
     */
    public void launchSubscription() {
        orderType = 1;
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product.getTitle())
                .setProductType(BillingClient.ProductType.SUBS)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsListener);
    }

    /**
     * Classifies a purchase by its original JSON: an autoRenewing key means subscription, its
     * absence means one-time; returns null when the JSON cannot be parsed.
     */
    public String getPurchaseType(Purchase purchase) {
        try {
            JSONObject object = new JSONObject(purchase.getOriginalJson());
            if (object.has("autoRenewing")) {
                return BillingClient.ProductType.SUBS;
            } else {
                return BillingClient.ProductType.INAPP;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Rebuilds the shared buffer with the products whose show flag is set; each call returns the
     * same list instance, so a list held by a caller changes on the next call.
     */
    public List<StoreSkuParser.StoreSku> getSelectedProducts() {
        selectedProducts.clear();
        for (StoreSkuParser.StoreSku storeSku : productList) {
            if (storeSku.show) {
                selectedProducts.add(storeSku);
            }
        }

        return selectedProducts;

    }

    /**
     * Runs the refill chain ending in the subscription plan list and SuccessCallback.
     */
    public void fetchRechargeInfo() {
        usePaymentCheck = false;
        CheckRefillAmountRequest checkRefillAmountRequest = new CheckRefillAmountRequest(checkRefillAmountListener);
        checkRefillAmountRequest.send();
    }


    /**
     * Reports a completed subscription as event 23, logging a payment event first for loginSource
     * 2.
     */
    public void onSubscriptionFinished() {
        AppLogger.debugAndSend("Subscription finished", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ",Subscription successful. Provisioning.");
        if (ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource) == 2) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO);

        }
        notifyEvent(null, 23);
    }


    /**
     * Receives the messages and event types of the top-up process.
     */
    public interface EventListener {
        void onEvent(String msg, int eventCode);
    }

    /**
     * Success logs only when a bankruptcy game ID is set; failure logs that ID or, without one, a
     * non-empty message. The ID is cleared in every case.
     */
    private void logRechargeResult(boolean isSuccess, String msg) {
        if (isSuccess) {
            if (bankruptcyGameId != 0) {
                sgt.o8app.main.AnalyticsHelper.logEventWithValue("sgt.o8app.ui.bank.TopUpFragment", "ingame_bankruptcy_recharge_success_gameID", String.valueOf(bankruptcyGameId));
            }

        } else {
            if (bankruptcyGameId != 0) {
                sgt.o8app.main.AnalyticsHelper.logEventWithValue(getClass().getName(), "ingame_bankruptcy_recharge_fail_gameID", String.valueOf(bankruptcyGameId));
            } else if (!TextUtils.isEmpty(msg)) {
                sgt.o8app.main.AnalyticsHelper.logEventWithValue(getClass().getName(), "recharge_fail_fail", msg);
            }

        }
        bankruptcyGameId = 0;
    }

    /**
     * Central outlet for all flow events. With no listener set it only logs and returns, skipping
     * logRechargeResult, so the bankruptcy game ID is kept.
     */
    public void notifyEvent(String msg, int eventType) {
        AppLogger.debugAndSend("TopUpManager processEvent", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " Msg: " + msg + " EventType: " + eventType);

        if (eventListener == null) {
            AppLogger.debugAndSend("RequestListener null", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                    + " Message: " + msg + " EventType: " + eventType);
            return;
        }

        eventListener.onEvent(msg, eventType);
        // Event 23 is the only code counted as a successful recharge.
        logRechargeResult(eventType == 23, msg);
    }

    /**
     * Queries owned subscriptions and hands them to the caller's callback, outside the
     * reconfirmation pass; a null or not-ready client reports events 2 or 3.
     */
    public void querySubscriptions(PurchasesCallback callback) {
        if (billingClient == null) {
            notifyEvent(context.getString(2131755160), 2);
            return;
        }
        if (billingClient.isReady()) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (result, list) -> {
                handlePurchasesResponse(callback, result, list);
            });
        } else {
            notifyEvent(context.getString(2131755160), 3);
            AppLogger.debugAndSend("BillingClient.ConnectionState",
                    "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ",Msg: IabHelper setup IAB_HELP_LOCK.");
        }
    }

    /**
     * Errors report event 4 and skip the callback, so the callback runs only with a successful
     * result.
     */
    private void handlePurchasesResponse(PurchasesCallback callback, BillingResult billingResult, List<Purchase> list) {
        if (billingClient == null) {
            notifyEvent(context.getString(2131755160), 2);
            return;
        }
        if (billingResult.getResponseCode() != 0) {
            AppLogger.warnAndSend("PurchasesResponseListener", "Failed to query purchases response: " + billingResult.getResponseCode() + " ,MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));

            notifyEvent(context.getString(2131755160), 4);
            return;
        }

        callback.onPurchases(list);

    }

    /**
     * Requires a CONNECTED and ready client; results go to queryInventoryListener for the
     * reconfirmation pass, otherwise event 2 or 3 is reported.
     */
    private void queryPurchases(boolean isSubscription) {
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            notifyEvent(context.getString(2131755160), 2);
            AppLogger.debugAndSend("BillingClient.ConnectionState",
                    "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " Msg: IabHelper setup IAB_HELP_NULL.");

        } else if (billingClient.isReady()) {
            QueryPurchasesParams queryPurchasesParams =
                    QueryPurchasesParams.newBuilder()
                            .setProductType(isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                            .build();
            billingClient.queryPurchasesAsync(queryPurchasesParams, queryInventoryListener);
            AppLogger.debugAndSend("BillingClient.ConnectionState", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                    + " Msg: IabHelper setup CONNECTED.");
        } else {
            notifyEvent(context.getString(2131755160), 3);
            AppLogger.debugAndSend("BillingClient.ConnectionState",
                    "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " Msg: IabHelper setup IAB_HELP_LOCK.");
        }
    }


    /**
     * 该方法是通过purchases数组重新确认未消费的订单。
     */
    public void queryInappPurchases() {
        queryPurchases(false);
    }

    /**
     * Should be set before a reconfirmation query, because processPurchases calls it directly when
     * no purchase qualifies.
     */
    public void setReconfirmCallback(FinishedCallback callback) {
        reconfirmCallback = callback;
    }

    public void querySubsPurchases() {
        queryPurchases(true);
    }

    public void setBankruptcyGameId(int bankruptcyGameId) {
        this.bankruptcyGameId = bankruptcyGameId;

    }

    /**
     * Empties the product list and runs the refill chain ending in the product list and
     * DataLoadedCallback.
     */
    public void reload() {
        setProductList(new ArrayList<>());
        usePaymentCheck = true;

        CheckRefillAmountRequest checkRefillAmountRequest = new CheckRefillAmountRequest(checkRefillAmountListener);
        checkRefillAmountRequest.send();
    }

    /**
     * Copies into the existing list instead of replacing it, so lists already returned by
     * getProductList see the new content.
     */
    public void setProductList(List<StoreSkuParser.StoreSku> productList) {
        this.productList.clear();
        this.productList.addAll(productList);
    }

    public void clearProductList() {
        productList.clear();
    }

    public List<StoreSkuParser.StoreSku> getProductList() {
        return productList;
    }

    public RewardApi.SubscribeData getPlanInfo() {
        return planInfo;
    }

    public void setPlanInfo(RewardApi.SubscribeData planInfo) {
        this.planInfo = planInfo;
    }

    /**
     * The SKU ID is used as both product ID and title, and the title is what the launch methods
     * send to Play.
     */
    public void setSelectedProduct(StoreSkuParser.StoreSku sku) {
        String id = sku.skuId;
        product = ProductInfo.ofInApp(id, id, sku.description, sku.value);

    }

    /**
     * The plan's SKU ID is used as both product ID and title, with its group ID kept for the
     * subscription.
     */
    public void setSelectedPlan(RewardApi.SkuItem skuItem) {
        product = ProductInfo.ofSubscription(skuItem.skuId, skuItem.skuId, skuItem.groupId, skuItem.description, skuItem.value);
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Sends event 19 with the billing response code formatted into the message.
     */
    public void notifyPurchaseError(int errorCode) {
        notifyEvent(context.getString(2131755162, errorCode), 19);
    }

    public void setDataLoadedCallback(DataLoadedCallback callback) {
        dataLoadedCallback = callback;
    }

    public void setSuccessCallback(SuccessCallback callback) {
        successCallback = callback;
    }


    /**
     * Called after reload's chain stores a new product list.
     */
    public interface DataLoadedCallback {
        void onDataLoaded();
    }

    /**
     * Called after fetchRechargeInfo's chain stores new plan data.
     */
    public interface SuccessCallback {
        void onSuccess();
    }

    /**
     * Called when a reconfirmation pass ends with nothing to complete.
     */
    public interface FinishedCallback {
        void onFinished();
    }

    /**
     * Receives the owned purchases from querySubscriptions after a successful query.
     */
    public interface PurchasesCallback {
        void onPurchases(List<Purchase> purchases);
    }
}
