/*
 * Shows a recharge promotion page inside a WebView dialog and lets that page's JavaScript drive
 * native navigation and in-app purchases. onSafeCreate captures the host activity, shows a loading
 * dialog and registers the purchase launcher. onCreateView then inflates the layout, loads the
 * charge URL through setupWebView and creates the main-thread handler. RechargeWebViewClient
 * reveals the page once loading finishes, arms a loading timeout and decides where links open.
 * JsBridge methods either send intents to NewMainActivity tabs or launch InAppPurchaseActivity,
 * whose result returns through onPurchaseResult to the page as a sysToWeb_PurchaseLimit call. The
 * progress dialog, loading timer and pending event id are shared by the clients, the bridge and
 * the lifecycle methods.
 */
package sgt.o8app.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.GuardedFragment;
import app.reporting.ErrorReporter;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.OpPageManager;
import sgt.o8app.main.RemoteConfigHelper;
import sgt.o8app.main.TraceHelper;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bag.BagFragment;
import sgt.o8app.ui.bank.InAppPurchaseActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.o8app.ui.game.fishLobby.FishKingLobbyActivity;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.o8app.ui.tools.TrackException;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.DataEntry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CheckRechargeRequest;

/**
 * Dialog-styled fragment: it is dismissed with dismiss/dismissAllowingStateLoss and closes itself
 * on cancel, on a foreign page title, on connection loss and after most bridge navigations.
 */
public class RechargeDialogFragment extends GuardedFragment {

    // ====== 啟動 (ActivityResultLauncher) ======
    private ActivityResultLauncher<Intent> purchaseLauncher;

    /**
     * RechargeChromeClient closes the dialog whenever a received page title does not contain this
     * text.
     */
    public final String promotionTitle = "儲值優惠";

    private View rootView;
    private WebView webView = null;
    /**
     * Set in setupWebView; it stays empty when the model is not ready, and isChargeOrigin then
     * returns false, so every link opens in a separate WebViewDialogV2.
     */
    private String chargeUrl = "";
    /**
     * Captured in onSafeCreate; used as the intent context and cast to NewMainActivity,
     * AppCompatActivity or FishKingLobbyActivity depending on the caller.
     */
    private Context hostActivity;
    /**
     * Non-null only while a progress dialog is attached; showProgress reuses it and
     * dismissProgress clears it.
     */
    private MessageDialogFragment progressFragment = null;

    /**
     * Created in onCreateView; dismissFirstRechargePopup posts to it, so that method needs the
     * view to have been created first.
     */
    private Handler mainHandler = null;
    /**
     * Written by the purchase bridge methods before launching the purchase, echoed back to the
     * page with the result, then reset to empty.
     */
    private String pendingEventId = "";
    private String pendingPayload = "";

    // loading timeout
    private Timer loadingTimer = null;

    /**** Interfaces ****/

    private class RechargeChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Any title without the promotion text, such as an error page's title, closes both the
            // dialog and the loading indicator.
            if (!title.contains(promotionTitle)) {
                dismissAllowingStateLoss();
                dismissProgress();
            }
        }
    }

    private class RechargeWebViewClient extends WebViewClient {
        private Context hostContext;

        public RechargeWebViewClient(Context context) {
            hostContext = context;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The WebView starts invisible in setupWebView; it is shown only here, once loading
            // ends, and the pending timeout is cancelled so it cannot close the dialog afterwards.
            dismissProgress();
            if (loadingTimer != null) loadingTimer.cancel();
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
            // The trace name is derived from the stored charge status, which rechargeCallback
            // updates after a purchase.
            TraceHelper.stopTrace(TraceHelper.getTraceName(ModelHelper.getInt(GlobalModel.Bank.CHARGE_STATUS)));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Without a main activity instance, nothing is logged and no timeout is armed; the
            // load itself still proceeds.
            if (NewMainActivity.getInstance() == null) return;
            AppLogger.info("url: " + url);
            DataEntry isPopup = GlobalModel.Bank.IS_POPUP;
            // The popup flag is consumed here, so only the first page start after it is set arms a
            // timeout; later navigations inside the page do not.
            if (ModelHelper.getBoolean(isPopup)) {
                ModelHelper.setBoolean(isPopup, false);
                loadingTimer = new Timer();
                // Runs on the Timer's own thread after the remote-config delay; unless
                // onPageFinished cancels it first, it reports the slow load and closes the popup.
                loadingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        TrackException e = new TrackException("OpDialogLoadingError");
                        ErrorReporter.reportCrash(e, null);
                        dismissProgress();
                        dismissFirstRechargePopup();
                    }
                }, RemoteConfigHelper.getDialogTimer(1));
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLogger.error("url: " + failingUrl + " error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed load puts up the loading message, which stays until a later page finishes
            // or the dialog is dismissed.
            showProgress(getString(R.string.message_loading));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLogger.info("url: " + url);
            // Links on the same origin as the charge page load in place, and any other origin
            // opens in a separate WebViewDialogV2; returning true stops the WebView's own handling
            // in both cases.
            if (isChargeOrigin(url)) {
                view.loadUrl(url);
            } else {
                WebViewDialogV2 dialog = new WebViewDialogV2(hostContext, url);
                dialog.show();
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to the default WebViewClient behaviour, which cancels the load on a
            // certificate error.
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Exposed to page scripts as window.MobileApp; the WebView calls these methods on a background
     * thread rather than the main thread.
     */
    private class JsBridge {

        @JavascriptInterface
        public void trackEvent(String eventJson) {
            // The raw JSON string is passed to the analytics helper unparsed.
            AnalyticsHelper.logEventFromJsonString(eventJson);
        }

        // -----------------------------
        // 頁面跳轉
        // -----------------------------
        @JavascriptInterface
        public void webToSys_ChangePage(String code) {
            dismissProgress();
            Intent intent;
            // Codes 1 to 4 open bag sub-tabs, 5 the game tab, 6 and 7 bank tabs, 8 the member
            // profile, 9 and 10 further bank tabs, and 11 registration; any other code navigates
            // nowhere but still dismisses below.
            switch (code) {
                case "1":
                    // 盒蛋
                    intent = new Intent(hostActivity, NewMainActivity.class);
                    // SINGLE_TOP with REORDER_TO_FRONT brings an existing NewMainActivity forward
                    // rather than stacking a new one, and the page_index and sub_page_index extras
                    // carry tab ordinals.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent.putExtra("sub_page_index", BagFragment.Tab.BOX.ordinal());
                    startActivity(intent);
                    break;
                case "2":
                    // 卡片
                    intent = new Intent(hostActivity, NewMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent.putExtra("sub_page_index", BagFragment.Tab.CARD.ordinal());
                    startActivity(intent);
                    break;
                case "3":
                    // 獎品
                    intent = new Intent(hostActivity, NewMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent.putExtra("sub_page_index", BagFragment.Tab.GIFT.ordinal());
                    startActivity(intent);
                    break;
                case "4":
                    // 活動
                    intent = new Intent(hostActivity, NewMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent.putExtra("sub_page_index", BagFragment.Tab.CAMPAIGN.ordinal());
                    startActivity(intent);
                    break;
                // When the host already is the main activity it switches tabs directly, avoiding
                // an intent.
                case "5":
                    // Game
                    if (hostActivity instanceof NewMainActivity) {
                        ((NewMainActivity) hostActivity).switchToTab(NewMainActivity.Tab.GAME);
                    } else {
                        intent = new Intent(hostActivity, NewMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                        startActivity(intent);
                    }
                    break;
                // While a GameActivity is alive and the host is the main activity, a message
                // dialog is shown instead of leaving the game for the bank tab; case 7 follows the
                // same rule.
                case "6": {
                    // 儲值領取 (game running → 提示 dialog；否則切 Bank 儲值 Tab)
                    if (GameActivity.getGameActivity() != null && hostActivity instanceof NewMainActivity) {
                        ((NewMainActivity) hostActivity).showDialog(
                                getString(R.string.dialog_recharge_receive),
                                null,
                                NewMainActivity.DialogType.BANK_MESSAGE);
                    } else {
                        intent = new Intent(hostActivity, NewMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                        intent.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                        startActivity(intent);
                    }
                    break;
                }
                case "7": {
                    // 電子票夾 (game running → 提示 dialog；否則切 Bank 金流存摺)
                    if (GameActivity.getGameActivity() != null && hostActivity instanceof NewMainActivity) {
                        ((NewMainActivity) hostActivity).showDialog(
                                getString(R.string.dialog_recharge_receive),
                                null,
                                NewMainActivity.DialogType.BANK_PASSBOOK);
                    } else {
                        intent = new Intent(hostActivity, NewMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                        intent.putExtra("sub_page_index", NewBankFragment.Tab.PASSBOOK.ordinal());
                        startActivity(intent);
                    }
                    break;
                }
                // Cases 8 to 10 build their intents from getContext() rather than hostActivity.
                case "8":
                    // 個人檔案
                    intent = new Intent(getContext(), MemberPortfolioActivity.class);
                    startActivity(intent);
                    break;
                case "9":
                    // 自動儲值
                    intent = new Intent(getContext(), NewMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                    intent.putExtra("sub_page_index", NewBankFragment.Tab.SUBSCRIPTION.ordinal());
                    startActivity(intent);
                    break;
                case "10":
                    // 序號儲值
                    intent = new Intent(getContext(), NewMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                    intent.putExtra("sub_page_index", NewBankFragment.Tab.SERIAL_NUMBER.ordinal());
                    startActivity(intent);
                    break;
                // Opens RegisterActivity in non-register mode, prefilled with the stored account
                // and source id, and starts it through the context rather than the fragment.
                case "11": {
                    // 註冊頁面
                    intent = new Intent(hostActivity, RegisterActivity.class);
                    intent.putExtra("is_register", false);
                    intent.putExtra("account",
                            ModelHelper.getString(GlobalModel.Member.ACCOUNT));
                    intent.putExtra("account_existed", true);
                    intent.putExtra("source_id", ModelHelper.getInt(GlobalModel.Member.SOURCE_ID));
                    intent.putExtra("comeFrom", 1);
                    getContext().startActivity(intent);
                    break;
                }
            }
            // Runs after every code, so the dialog closes even when the code matched no case.
            dismiss();
        }

        // -----------------------------
        // 其他庫存儲值
        // -----------------------------
        @JavascriptInterface
        public void webToSys_Gift_Purchase(String productId) {
            // Records that a game screen is open before handing off to the bank tab.
            flagGameActive();
            ModelHelper.setString(GlobalModel.Member.GIFT_PRODUCT_ID, productId);
            Intent intent = new Intent(hostActivity, NewMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            intent.putExtra("sub_page_index", NewBankFragment.Tab.PRODUCT_PACKAGE.ordinal());
            startActivity(intent);
            dismiss();
        }

        // -----------------------------
        // 限時商店儲值
        // -----------------------------
        @JavascriptInterface
        public void webToSys_Limit_Store(String distId, String skuId, String data) {
            flagGameActive();
            // The data string becomes the event id on the shared OpInfo, and the sku and dist ids
            // go into the global model instead of intent extras.
            OpInfo.INSTANCE.getInfo().setEvent_id(data);
            ModelHelper.setString(GlobalModel.Bank.LIMIT_STORE_SKU_ID, skuId);
            ModelHelper.setString(GlobalModel.Bank.LIMIT_STORE_DIST_ID, distId);
            Intent intent = new Intent(hostActivity, NewMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            intent.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
            // A purchase started from the fish lobby also stores the lobby's group id alongside
            // the from-lobby flag.
            if (hostActivity instanceof FishKingLobbyActivity) {
                ModelHelper.setBoolean(GlobalModel.Bank.FROM_FISH_LOBBY, true);
                ModelHelper.setInt(GlobalModel.Bank.FISH_LOBBY_GROUP_ID, ((FishKingLobbyActivity) hostActivity).getGroupId());
            }
            startActivity(intent);
            dismiss();
        }

        /**
         * Unlike the other bank hand-offs, this one leaves the dialog open; the number travels as
         * the xian_liang_skuid extra.
         */
        @JavascriptInterface
        public void webToSys_PurchaseLimitToBank(int number, String eventId) {
            flagGameActive();
            Intent intent_bank = new Intent(getContext(), NewMainActivity.class);
            intent_bank.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent_bank.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            intent_bank.putExtra("sub_page_index", NewBankFragment.Tab.XIAN_LIANG.ordinal());
            intent_bank.putExtra("xian_liang_skuid", number);
            startActivity(intent_bank);
        }

        // -----------------------------
        // webToSys_PurchaseLimit
        // -----------------------------
        @JavascriptInterface
        public void webToSys_PurchaseLimit(String skuId, String eventId) {
            // Stored before launching so onPurchaseResult can echo it; a second call before the
            // first result arrives replaces it.
            pendingEventId = eventId;
            Intent intent = new Intent(getContext(), InAppPurchaseActivity.class);
            intent.putExtra("skuId", skuId);
            intent.putExtra("event_id", eventId);
            purchaseLauncher.launch(intent);
        }

        // -----------------------------
        // webToSys_Purchase (not limit)
        // -----------------------------
        @JavascriptInterface
        public void webToSys_Purchase(String dataString) {
            String skuId = "";
            // 可能需要 eventId 來回 web 做結果回報
            JSONObject Data;
            // Input that is not valid JSON is rethrown unchecked on the bridge thread, so no
            // purchase is launched.
            try {
                Data = new JSONObject(dataString);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // Reads the SkuID and Data keys; a missing key yields an empty string rather than an
            // error.
            skuId = Data.optString("SkuID", "");
            pendingEventId = Data.optString("Data", "");
            Intent intent = new Intent(getContext(), InAppPurchaseActivity.class);
            intent.putExtra("skuId", skuId);

            purchaseLauncher.launch(intent);
        }

        // -----------------------------
        // OpenWebView
        // -----------------------------
        @JavascriptInterface
        public void webToSys_OpenWebView(String title, String url) {
            // An empty title opens an in-app dialog, created on the UI thread because this method
            // runs on the bridge thread; a non-empty title opens WebViewActivity with that title.
            if (title.isEmpty()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebViewDialogV2 dialog = new WebViewDialogV2(getContext(), url);
                        dialog.show();
                    }
                });
            } else {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }

        // -----------------------------
        // CloseWebView
        // -----------------------------
        @JavascriptInterface
        public void webToSys_CloseWebView() {
            // A close request from the page takes the same dismissal path as cancelling the
            // dialog.
            dismissFirstRechargePopup();
        }

        @JavascriptInterface
        public void webToSys_OtherToBank(String NewBag) {
        }

        // -----------------------------
        // active show
        // -----------------------------
        @JavascriptInterface
        public String webToSys_activeShow(int NewActive) {
            // Returns "true" only for an id above the stored one, and stores it: with 3 stored, 5
            // returns "true" and stores 5, and a second call with 5 returns "false".
            DataEntry activeID = GlobalModel.Member.ACTIVE_ID;
            if (ModelHelper.getInt(activeID) < NewActive) {
                ModelHelper.setInt(activeID, NewActive);
                return Boolean.TRUE.toString();
            } else {
                return Boolean.FALSE.toString();
            }
        }

        // -----------------------------
        // news show
        // -----------------------------
        @JavascriptInterface
        public String webToSys_newsShow(int NewNews) {
            // Same once-only rule as webToSys_activeShow, applied to the stored news id.
            DataEntry newsID = GlobalModel.Member.NEWS_ID;
            if (ModelHelper.getInt(newsID) < NewNews) {
                ModelHelper.setInt(newsID, NewNews);
                return Boolean.TRUE.toString();
            } else {
                return Boolean.FALSE.toString();
            }
        }
    }

    /**** Private Methods ****/

    private boolean isChargeOrigin(String url) {
        // A null URL or an unset charge URL counts as a different origin, so the link opens
        // outside the dialog.
        if (url == null || chargeUrl == null || chargeUrl.isEmpty()) return false;
        return CommonUtils.isSameOrigin(url, chargeUrl);
    }

    private void flagGameActive() {
        // Sets GAME_RUNNING when any one of the three game screens is alive; this method never
        // clears it.
        if (GameActivity.getGameActivity() != null || H5GameWebViewActivity.getInstance() != null || GameWebViewActivity.getInstance() != null) {
            ModelHelper.setBoolean(GlobalModel.Game.GAME_RUNNING, true);
        }
    }

    private void dismissFirstRechargePopup() {
        // An analytics event is logged on every call, including calls from cancel, the page and
        // the timeout.
        AnalyticsHelper.logEvent(getClass().getName(), "popup_first_recharge");
        // Callers include the timer thread and the JavaScript bridge thread, so all UI work is
        // posted to the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hostActivity != null && hostActivity instanceof NewMainActivity) {
                    if (hostActivity != null) {
                        if (((NewMainActivity) hostActivity).getBottomBarHelper() != null) {
                            ((NewMainActivity) hostActivity).getBottomBarHelper().requestStep(999, true, true);
                        }
                    }
                }
                // The timeout can fire after the fragment is detached, so dismissal happens only
                // while it is added and is logged otherwise.
                if (isAdded()) {
                    // The static isRecycled flag limits sendConnectFdsEvent to the first dismissal
                    // that sees it false.
                    if (NewMainActivity.getInstance() != null && !NewMainActivity.isRecycled) {
                        NewMainActivity.isRecycled = true;
                        NewMainActivity.getInstance().sendConnectFdsEvent();
                    }
                    dismissAllowingStateLoss();
                } else {
                    AppLogger.debugAndSend("OpDialog", "dismiss: not associated with a fragment manager.");
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(21)
    private void setupWebView() {
        webView = rootView.findViewById(R.id.wv_content);
        // Kept invisible until onPageFinished, with a transparent background, so partial loads are
        // not seen.
        webView.setVisibility(View.INVISIBLE);
        webView.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each opening fetch the page fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content mode is set on API 21 and above only.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.addJavascriptInterface(new JsBridge(), "MobileApp");
        webView.setWebViewClient(new RechargeWebViewClient(getActivity()));
        webView.setWebChromeClient(new RechargeChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        int scaled = (int) (16 / getResources().getConfiguration().fontScale);
        AppLogger.info("Scaled " + scaled + " " + getResources().getConfiguration().fontScale);
        // A fixed default font size and 100 percent text zoom keep page text independent of the
        // system font scale.
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setTextZoom(100);

        if (!ModelHelper.isModelReady())
            ErrorReporter.setDebugValue("OpChargeIconFragmentDialog ModelHelper.isReady()", false);
        // When the model is not ready the URL is empty, nothing loads, and the loading dialog
        // stays until dismissed another way.
        String url = !ModelHelper.isModelReady() ? "" : OpPageManager.getInstance().getChargeUrl();
        chargeUrl = url;
        // Loading also requires the WebsiteFacade instance to exist; otherwise chargeUrl is set
        // but the page is never requested.
        if (!url.isEmpty() && WebsiteFacade.getInstance() != null)
            webView.loadUrl(url);
    }

    private void onPurchaseResult(ActivityResult result) {
        // Success needs both result data and RESULT_OK; it refreshes recharge status and reports
        // status 1 with the payLoad extra, while anything else reports status 0 with an empty
        // payload.
        if (result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
            CheckRechargeRequest request = new CheckRechargeRequest(rechargeCallback);
            request.send();
            pendingPayload = result.getData().getStringExtra("payLoad");
            runPurchaseResultOnUi(1, pendingPayload, pendingEventId);
        } else {
            runPurchaseResultOnUi(0, "", pendingEventId);
        }
    }

    private void runPurchaseResultOnUi(int status, String payload, String eventId) {
        // evaluateJavascript must run on the WebView's UI thread, so the report is posted there.
        getActivity()
                .runOnUiThread(
                        () ->
                                sendPurchaseLimitResult(status, payload, eventId));
    }

    private void sendPurchaseLimitResult(int status, String payload, String eventId) {
        // For status 1, payload ab'c and event E7, the call becomes
        // sysToWeb_PurchaseLimit('1','ab\'c','E7'); the script's return value is ignored.
        String action = String.format("javascript:window.sysToWeb_PurchaseLimit('%s','%s','%s')", status, escapeJsString(payload), escapeJsString(eventId));
        webView.evaluateJavascript(action, s -> {
        });
        // Pending values are cleared after each report, so a stale event id is not reused by the
        // next purchase.
        pendingEventId = "";
        pendingPayload = "";
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        if (value == null) {
            // A null value becomes the text null, which the quotes in sendPurchaseLimitResult turn
            // into the string 'null'.
            return "null";
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    public void dismissProgress() {
        // Safe to call repeatedly: after the first call the field is null and later calls do
        // nothing.
        if (progressFragment != null) {
            progressFragment.dismissAllowingStateLoss();
            progressFragment = null;
        }
    }

    public void onEventReceived(final String typeString) {
        // Only connection-closed and connection-error broadcasts close the dialog; other types are
        // ignored.
        if (typeString.equals(AppConfig.BroadcastActions.connectionClosed)
                || typeString.equals(AppConfig.BroadcastActions.connectionError)) {
            dismiss();
        }
    }

    public void showProgress(String message) {
        showProgress(message, null);
    }

    public void showProgress(String message, DialogInterface.OnShowListener showListener) {
        // Only one progress dialog exists at a time; later calls just update its message, and the
        // add needs an AppCompatActivity host.
        if (progressFragment == null) {
            progressFragment =
                    MessageDialogFragment.newInstance(
                            message, ScaledHelper.getMinScale(), showListener);
            FragmentTransaction ft = ((AppCompatActivity) hostActivity).getSupportFragmentManager().beginTransaction();
            ft.add(progressFragment, "progressFragment");
            ft.commitAllowingStateLoss();
        } else {
            progressFragment.setMessage(message);
        }
    }

    /**** Fragment Life Cycle ****/

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // setupWebView reads rootView, so inflation must come first.
        rootView = inflater.inflate(R.layout.dialog_op, container, false);
        setupWebView();
        mainHandler = new Handler(Looper.getMainLooper());
        return rootView;
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Captured before the view exists because showProgress, called next, casts it to
        // AppCompatActivity.
        hostActivity = getActivity();
        showProgress(getString(R.string.message_loading));
        setStyle(STYLE_NO_FRAME, 2131821285);

        // AndroidX requires registerForActivityResult before the fragment starts, which is why it
        // runs during creation.
        purchaseLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(), this::onPurchaseResult);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Cancelling the timer stops a late timeout from dismissing a destroyed fragment, and the
        // WebView is released.
        if (loadingTimer != null) loadingTimer.cancel();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; purchase results arrive through purchaseLauncher
        // instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or outside-touch cancellation takes the same path as the page's close request,
        // analytics event included.
        dismissFirstRechargePopup();
    }

    /**
     * Stores the status, title, picture and page URL from the recharge check; Message and
     * BagPictureSrc are not stored, and CHARGE_STATUS later names the trace in onPageFinished.
     */
    private CheckRechargeRequest.CheckRechargeListener rechargeCallback = new CheckRechargeRequest.CheckRechargeListener() {
        @Override
        public void onSuccess(
                int ChargeStatus,
                String Message,
                String ChargeActivityTitle,
                String ActivityPictureSrc,
                String ActivityPageUrl,
                String BagPictureSrc) {
            ModelHelper.setInt(GlobalModel.Bank.CHARGE_STATUS, ChargeStatus);
            ModelHelper.setString(GlobalModel.Bank.CHARGE_ACTIVITY_TITLE, ChargeActivityTitle);
            ModelHelper.setString(GlobalModel.Bank.ACTIVITY_PICTURE_SRC, ActivityPictureSrc);
            ModelHelper.setString(GlobalModel.Bank.ACTIVITY_PAGE_URL, ActivityPageUrl);
        }

        @Override
        public void onFailure(String error) {
            // On failure the stored bank values keep their previous contents; the error is only
            // logged.
            AppLogger.error("CheckRechargeRequest response Error:\n" + error);
        }
    };
}
