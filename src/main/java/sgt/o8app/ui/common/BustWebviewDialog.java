/*
 * Shows a full-screen dialog fragment that loads a promotion web page into a WebView with a
 * JavaScript bridge named MobileApp. The dialog closes itself if the page title lacks
 * promoKeyword, if a load timer fires, or if the page asks it to. Purchase calls from the page go
 * through InAppPurchaseActivity via resultLauncher. onPurchaseResult then reports the outcome back
 * to the page, matched by the purchaseData the bridge call stored. Other bridge calls open further
 * web views or route to bank tabs of NewMainActivity. Creation must run before onCreateView, which
 * builds the WebView and the uiHandler that closeWebDialog posts to.
 */
package sgt.o8app.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.GuardedFragment;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import sgt.o8app.R;
import sgt.o8app.iab.TopUpManager;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.RemoteConfigHelper;
import sgt.o8app.main.TraceHelper;
import sgt.o8app.receivers.NetworkConnectivityReceiver;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.InAppPurchaseActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CheckRechargeRequest;
import sgt.utils.website.request.SendPurchaseLimitSmsRequest;

/**
 * Opened through show or showForGame; only the String constructor sets a URL to load.
 */
public class BustWebviewDialog extends GuardedFragment {
    /**
     * ChromeClient closes the dialog for any page title that does not contain this text.
     */
    public final String promoKeyword = "儲值優惠";
    private View rootView;
    private WebView webView = null;
    private MessageDialogFragment progressFragment = null;
    private Context hostContext;
    private Handler uiHandler = null;
    private String initialUrl = "";
    private TopUpManager topUpManager = null;
    private String lastStatus = "-1";
    private CommonDialog commonDialog = null;
    /**
     * Records which CommonDialog prompt is up, so the shared dialogCallback can branch on it when
     * a button is clicked.
     */
    private DialogType dialogType = DialogType.MESSAGE;
    /**
     * Text of the last SEND_SMS prompt, kept so that prompt can be shown again after a
     * wrong-number or send-failure message.
     */
    private String pendingMessage = "";
    /**
     * When true, dismissing a MESSAGE prompt reopens the SMS prompt with pendingMessage.
     */
    private boolean smsRetryNeeded = false;
    private CloseListener closeListener = null;
    /**
     * Zero means the dialog was not opened from a game; the value is passed to purchase intents
     * and gates the close analytics event.
     */
    private int gameId = 0;
    /**
     * Set by the purchase bridge calls and echoed back to the page as the third argument;
     * notifyPurchaseLimit clears it.
     */
    private String purchaseData = "";
    private String purchasePayload = "";
    /**
     * Restarted on every page start and cancelled on page finish or destroy; if it fires, the
     * dialog closes.
     */
    private Timer timeoutTimer = null;

    public BustWebviewDialog(String url) {
        initialUrl = url + "&Platform=android";
    }

    /**
     * The framework re-creates fragments through the no-arg constructor, and in that case
     * initialUrl stays empty.
     */
    public BustWebviewDialog() {

    }

    /**
     * Registered in onSafeCreate because the Activity Result API rejects registration once the
     * fragment has started.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        hostContext = getActivity();
        // The progress fragment covers the hidden WebView until onPageFinished, the title check or
        // the timeout dismisses it.
        showProgressMessage(getString(R.string.loading_get_bag_fail_tip));
        // Set before the dialog is built so the theme applies; 2 is the value of
        // DialogFragment.STYLE_NO_FRAME.
        setStyle(2, R.style.Theme_o8App_Dialog);
        // RegisterForActivityResult
        resultLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> onPurchaseResult(result)
                );
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(21)
    private void initWebView() {
        webView = rootView.findViewById(R.id.webview);

        // Kept invisible until onPageFinished, so a half-loaded page never shows behind the
        // progress message.
        webView.setVisibility(View.INVISIBLE);
        webView.setBackgroundColor(getResources().getColor(R.color.bright));
        webView.getSettings().setJavaScriptEnabled(true);
        // Every opening fetches the offer page fresh instead of reusing a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Annotated methods of WebAppInterface become callable from page scripts as
        // MobileApp.name(...), and WebView runs them on its own background thread, not the main
        // thread.
        webView.addJavascriptInterface(new WebAppInterface(), "MobileApp");
        webView.setWebViewClient(new WebClient(getActivity()));
        webView.setWebChromeClient(new ChromeClient());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // A fixed font size and 100% text zoom keep the page layout the same regardless of the
        // system font scale.
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setTextZoom(100);

        webView.loadUrl(initialUrl);
    }

    /**
     * Every call made from this class passes false.
     */
    public interface CloseListener {
        void onClose(boolean payBagSuccess);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Cancelled here so the TimerTask cannot try to close a destroyed fragment.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // A non-null webView means onCreateView ran; only then is the listener notified and the
        // close event logged.
        if (webView != null){
            webView.destroy();
            if (closeListener != null)
                closeListener.onClose(false);
            if (gameId != 0) {
                logEvent("ingame_bankruptcy_close_click_gameID");
                // Reset so the close event is logged only once per showForGame.
                gameId = 0;
            }
        }
    }

    private class ChromeClient extends WebChromeClient{
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Runs on every title change, including later navigations, so any page whose title
            // lacks the keyword, such as an error page, ends the dialog.
            if (!title.contains(promoKeyword)){
                dismissProgress();
                closeWebDialog();
            }
        }
    }

    private class WebClient extends WebViewClient{
        private Context context;

        public WebClient(Context context){
            this.context = context;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The timer is cancelled but not nulled; the next onPageStarted cancels it again and
            // replaces it.
            dismissProgress();
            if(null != timeoutTimer) {
                timeoutTimer.cancel();
            }
            webView.setVisibility(View.VISIBLE);
            // Pairs with the startTrace in show, deriving the same trace name from the cached
            // qualification.
            TraceHelper.stopTrace(TraceHelper.getTraceName(ModelHelper.getInt(GlobalModel.CacheKeys.storedValueQualification)));
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page callbacks can still arrive after detach; getString and other fragment calls
            // need an attached activity.
            if (getActivity() == null) {
                return;
            }
            AppLogger.info("url: " + url);
            super.onPageStarted(view, url, favicon);

            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            // Timer.schedule takes milliseconds, so the value from getDialogTimer is used as a
            // delay in ms. The task runs on the Timer's own thread, and closeWebDialog moves the
            // close onto the main thread.
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    AppLogger.debugAndSend("BankruptcyDialog", "逾時 " + RemoteConfigHelper.getDialogTimer(0) + " 秒關閉破產彈窗");
                    dismissProgress();
                    closeWebDialog();
                }
            }, RemoteConfigHelper.getDialogTimer(0));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLogger.info("url: " + url);
            if (isOfferOrigin(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        // Only the offer page's own origin loads in this view, which holds the JS bridge
        private boolean isOfferOrigin(String url) {
            return CommonUtils.isSameOrigin(url, initialUrl);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error, the progress fragment is shown again or, if it is still up, gets
            // its text replaced with the fail tip.
            AppLogger.error("url: " + failingUrl + " error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            showProgressMessage(getString(R.string.loading_get_bag_fail_tip));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL 錯誤交由預設處理（取消載入）
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Its methods run on the WebView bridge thread, so anything touching views is posted or run on
     * the UI thread.
     */
    private class WebAppInterface{
        @JavascriptInterface
        public void trackEvent(String jsonString) {
            // The raw JSON string is passed straight to the analytics helper without parsing here.
            AnalyticsHelper.logEventFromJsonString(jsonString);
        }

        @JavascriptInterface
        public void webToSys_CloseWebView() {
            // closeWebDialog posts to the main thread, because this call arrives on the bridge
            // thread.
            closeWebDialog();
        }

        @JavascriptInterface
        public void webToSys_OpenWebView(String title, String url) {
            // An empty title opens a WebViewDialogV2 on the UI thread; any other title opens
            // WebViewActivity with "title" and "url" extras.
            if(title.isEmpty()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebViewDialogV2 webViewDialog= new WebViewDialogV2(getContext(), url);
                        webViewDialog.show();
                    }
                });
            } else {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void webToSys_Purchase(String data) {
            JSONObject obj;
            try {
                // Input that cannot be parsed throws a RuntimeException on the bridge thread.
                // Missing keys give "", so {"SkuID":"a1"} launches sku "a1" with purchaseData "".
                obj = new JSONObject(data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            String skuId = obj.optString("SkuID", "");
            purchaseData = obj.optString("Data", "");

            Intent intent = new Intent(getContext(), InAppPurchaseActivity.class);
            intent.putExtra("skuId", skuId);
            intent.putExtra("game_id", gameId);

            // The result comes back in onPurchaseResult, which sends purchaseData back to the
            // page.
            resultLauncher.launch(intent);
        }

        @JavascriptInterface
        public void webToSys_PurchaseLimit(String skuId, String eventId) {
            // eventId does double duty: it is sent as the "event_id" extra and echoed back to the
            // page as purchaseData.
            purchaseData = eventId;

            Intent intent = new Intent(getContext(), InAppPurchaseActivity.class);
            intent.putExtra("skuId", skuId);
            intent.putExtra("event_id", eventId);
            intent.putExtra("game_id", gameId);

            resultLauncher.launch(intent);
        }

        @JavascriptInterface
        public void webToSys_PurchaseLimitToBank(int skuId) {
            // Unlike the other routing calls, this one leaves the dialog open and starts the
            // activity through hostContext.
            Intent intent = new Intent(getContext(), NewMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            intent.putExtra("sub_page_index", NewBankFragment.Tab.XIAN_LIANG.ordinal());
            intent.putExtra("xian_liang_skuid", skuId);
            hostContext.startActivity(intent);
        }

        @JavascriptInterface
        public void webToSys_Gift_Purchase(String packageId){
            // The package id is stored in the profile model before the PRODUCT_PACKAGE bank tab is
            // opened; the dialog is then dismissed.
            ModelHelper.setString(GlobalModel.ProfileKeys.packageId, packageId);
            Intent intent = new Intent(hostContext, NewMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            intent.putExtra("sub_page_index", NewBankFragment.Tab.PRODUCT_PACKAGE.ordinal());
            startActivity(intent);
            dismiss();
        }

        @JavascriptInterface
        public void webToSys_Limit_Store(String skuId,String limDistId,String opParam){
            // Stores opParam, limDistId and skuId first. Inside a GameActivity it turns on
            // autoPlayMode and calls gotoStoredValue. Otherwise it opens the TOP_UP bank tab,
            // turning on autoPlayMode only when an H5 or web game activity exists. Both paths
            // dismiss the dialog.
            GameActivity gameActivity = GameActivity.getGameActivity();
            OpInfo.INSTANCE.getInfo().setEvent_id(opParam);
            ModelHelper.setString(GlobalModel.CacheKeys.opLimDistId, limDistId);
            ModelHelper.setString(GlobalModel.CacheKeys.opSkuId, skuId);
            if(gameActivity != null){
                ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, true);
                gameActivity.gotoStoredValue(true, false);
            } else {
                if(H5GameWebViewActivity.getInstance() != null || GameWebViewActivity.getInstance() != null) {
                    ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, true);
                }
                Intent intent = new Intent(hostContext, NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                intent.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                startActivity(intent);
            }
            dismiss();
        }
    }

    private void closeWebDialog(){
        // Posting lets the bridge thread, the Timer thread and main-thread callers all close the
        // dialog. uiHandler exists only after onCreateView. dismissAllowingStateLoss also works
        // after the host has saved its state.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (closeListener != null)
                    closeListener.onClose(false);
                dismissAllowingStateLoss();
            }
        });
    }

    private void onPurchaseResult(@NotNull ActivityResult result) {
        Intent data = result.getData();
        // A missing intent or any result code other than RESULT_OK is reported as status 0 with an
        // empty payload.
        if (data == null || result.getResultCode() != Activity.RESULT_OK) {
            // 購買失敗，回傳失敗狀態到 web
            sendResultToWeb(0, "", purchaseData);
        } else {
            // A successful purchase triggers a recharge check that refreshes the cached
            // stored-value fields; the page then gets status 1 and the "payLoad" extra.
            new CheckRechargeRequest(checkRechargeCallback).send();
            // 購買成功，回傳 payload data 到 web
            purchasePayload = data.getStringExtra("payLoad");
            sendResultToWeb(1, purchasePayload, purchaseData);
        }
    }

    private void sendResultToWeb(int status, String payload, String data) {
        ((Activity) hostContext).runOnUiThread(() -> notifyPurchaseLimit(status, payload, data));
    }

    private void notifyPurchaseLimit(int status, String payload, String data) {
        // For status 1, payload "tok" and data "evt", the script is
        // javascript:window.sysToWeb_PurchaseLimit('1','tok','evt'); the callback ignores the
        // returned value.
        String script = "javascript:" + String.format("window.sysToWeb_PurchaseLimit('%s','%s','%s')", status, payload, data);
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
        // Cleared after each report so the next purchase starts with empty values.
        purchaseData = "";
        purchasePayload = "";
    }

    /***************************************************
     * Dialogs
     ***************************************************/
    private enum DialogType {
        MESSAGE,
        AUTH_MOBILE,
        SEND_SMS,
        BANK_TOP_UP_MAINTAIN,
        IAB_HELP_SETUP_FAIL,
        FINISH_TOP_UP,
        BANK_MESSAGE,
        INTERNET_ERROR,
        BANK_PASSBOOK
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private CheckRechargeRequest.CheckRechargeListener rechargeCheckListener = null;

    /**
     * A single listener shared by every CommonDialog; it reads dialogType at click time, not at
     * the time the dialog was created.
     */
    private CommonDialog.NoOpButtonListener dialogCallback = new CommonDialog.NoOpButtonListener() {
        // from confirm button
        @Override
        public void onConfirmClick() {
            if (dialogType == DialogType.BANK_MESSAGE || dialogType == DialogType.BANK_PASSBOOK) {
                dismissCommonDialog();
                GameActivity gameActivity = GameActivity.getGameActivity();
                // For a game of mapped type 6, autoplay is stopped before the user leaves for the
                // bank.
                if (gameActivity != null && GameIconMapping.getType(gameActivity.getGameId()) == 6) {
                    gameActivity.stopAutoPlay();
                }
                Intent intent = new Intent(getActivity(), NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // BANK_MESSAGE goes to the TOP_UP sub-tab and BANK_PASSBOOK to PASSBOOK; no
                // page_index extra is set here.
                intent.putExtra("sub_page_index", dialogType == DialogType.BANK_MESSAGE ? NewBankFragment.Tab.TOP_UP.ordinal() : NewBankFragment.Tab.PASSBOOK.ordinal());
                startActivity(intent);
            } else if (dialogType == DialogType.SEND_SMS) {
                // Input of exactly ten characters sends the SMS request. Any other non-empty
                // length, such as "0912", shows a wrong-number message, and dismissing it reopens
                // the SMS prompt. Empty input does nothing and leaves the prompt open.
                if (commonDialog.getInputText().length() == 10) {
                    // 關閉對話框前先取出輸入的電話號碼
                    String phoneNumber = commonDialog.getInputText();
                    smsRetryNeeded = false;
                    dismissCommonDialog();
                    SendPurchaseLimitSmsRequest request = new SendPurchaseLimitSmsRequest(sendSmsCallback);
                    request.setParameter(phoneNumber);
                    request.send();
                } else if (commonDialog.getInputText().length() > 0) {
                    smsRetryNeeded = true;
                    dismissCommonDialog();
                    showMessage(getString(R.string.send_sms_wrong_phone_num), null, DialogType.MESSAGE);
                }
            }
        }

        // from cancel button
        @Override
        public void onCancelClick() {
            dismissCommonDialog();
            if (dialogType == DialogType.SEND_SMS) {
                // Cancelling the SMS prompt also stops a following MESSAGE from reopening it.
                smsRetryNeeded = false;
            }
        }

        // single mode
        @Override
        public void onSingleClick() {
            dismissCommonDialog();
            // After a top-up, this shows progress and asks the game to refresh its points. It then
            // re-checks qualification; on failure, qualification is cached as 1.
            if (dialogType == DialogType.FINISH_TOP_UP) {
                if (isAdded())
                    showProgressMessage(hostContext.getString(R.string.loading));
                GameActivity gameActivity = GameActivity.getGameActivity();
                if (gameActivity != null) {
                    gameActivity.needAskPoint = true;
                    gameActivity.isNeedAskPoint();
                }
                new CheckRechargeRequest(rechargeCheckListener = new CheckRechargeRequest.CheckRechargeListener() {
                    @Override
                    public void onSuccess(int qualification, String status, String message, String picUrl, String promoId, String promoTitle) {
                        ModelHelper.setInt(GlobalModel.CacheKeys.storedValueQualification, qualification);
                        ModelHelper.setString(GlobalModel.CacheKeys.storedValueMessage, message);
                        ModelHelper.setString(GlobalModel.CacheKeys.storedValuePicUrl, picUrl);
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(String error) {
                        ModelHelper.setInt(GlobalModel.CacheKeys.storedValueQualification, 1);
                        dismissProgress();
                    }
                }).send();
            } else if (dialogType == DialogType.MESSAGE) {
                // This is how a failed or wrong SMS attempt loops back to the phone-number prompt.
                if (smsRetryNeeded)
                    showMessage(pendingMessage, null, DialogType.SEND_SMS);
            } else if (dialogType == DialogType.BANK_TOP_UP_MAINTAIN || dialogType == DialogType.IAB_HELP_SETUP_FAIL) {
                // nothing
            } else if (dialogType == DialogType.INTERNET_ERROR) {
                // The offline prompt keeps reappearing until the network is connected.
                if (!NetworkConnectivityReceiver.isNetworkConnected(getActivity()))
                    showMessage(getString(R.string.message_no_connection_retry), null, DialogType.INTERNET_ERROR);
            }
        }
    };

    private SendPurchaseLimitSmsRequest.SendPurchaseLimitSmsListener sendSmsCallback = new SendPurchaseLimitSmsRequest.SendPurchaseLimitSmsListener() {
        @Override
        public void onSuccess(int status) {
            // Status -1 reports a failure and arms the retry; 0 reports that the SMS is ready.
            // Other values show nothing.
            switch (status) {
                case -1:
                    smsRetryNeeded = true;
                    showMessage(getString(R.string.send_sms_failed), null, DialogType.MESSAGE);
                    break;
                case 0:
                    smsRetryNeeded = false;
                    showMessage(getString(R.string.send_sms_ready), null, DialogType.MESSAGE);
                    break;
            }
        }

        @Override
        public void onFailure(String error) {
            AppLogger.error("SendPurchaseLimitSMSRequest response Error:\n" + error);
            dismissProgress();
        }
    };

    /**
     * Used after a successful purchase; it also stores promoId under storedValueBagIntroUrl. A
     * failure is only logged.
     */
    private CheckRechargeRequest.CheckRechargeListener checkRechargeCallback = new CheckRechargeRequest.CheckRechargeListener() {
        @Override
        public void onSuccess(int qualification, String status, String message, String picUrl, String promoId, String promoTitle) {
            ModelHelper.setInt(GlobalModel.CacheKeys.storedValueQualification, qualification);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValueMessage, message);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValuePicUrl, picUrl);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValueBagIntroUrl, promoId);
        }

        @Override
        public void onFailure(String error) {
            AppLogger.error("CheckRechargeRequest response Error:\n" + error);
        }
    };

    public void dismissCommonDialog() {
        if (commonDialog != null) {
            commonDialog.dismiss();
            // Nulled so that isDialogShowing, which only checks this reference, turns false.
            commonDialog = null;
        }
    }

    protected CommonDialog createDialog(Context context, CommonDialog.Style style) {
        // Any prompt already open is dismissed first, so at most one CommonDialog is held at a
        // time.
        dismissCommonDialog();
        commonDialog = new CommonDialog(context, style, ScaledHelper.getMinScale());
        return commonDialog;
    }

    public void dismissProgress() {
        if (progressFragment != null) {
            progressFragment.dismissAllowingStateLoss();
            progressFragment = null;
        }
    }

    public void showForGame(@NonNull @NotNull FragmentManager manager, String tag, int gameId) {
        // Set before show so the purchase intents and the close event carry the game id.
        this.gameId = gameId;
        show(manager, tag);
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Started here and stopped in onPageFinished.
        TraceHelper.startTrace(TraceHelper.getTraceName(ModelHelper.getInt(GlobalModel.CacheKeys.storedValueQualification)));
        super.show(manager,tag);
    }

    public void showMessage(String message, String description, DialogType type) {
        if (getActivity() == null) {
            return;
        }
        // While another prompt is held, a new message is dropped, not queued; callers dismiss the
        // current prompt first when they need to replace it.
        if (isDialogShowing()) {
            return;
        }
        dialogType = type;

        dismissCommonDialog();
        switch (dialogType) {
            case MESSAGE:
            case FINISH_TOP_UP:
            case BANK_TOP_UP_MAINTAIN:
            case IAB_HELP_SETUP_FAIL:
            case INTERNET_ERROR:
                commonDialog = createDialog(hostContext, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                commonDialog.setSingleButtonStyle(R.drawable.common_button_orange, R.drawable.common_button_orange_pressed);
                commonDialog.setButtonListener(dialogCallback);
                commonDialog.show();
                break;

            case SEND_SMS:
                // Saved so that dialogCallback can show this prompt again for a retry.
                pendingMessage = message;
                commonDialog = createDialog(hostContext, CommonDialog.Style.SEND_SMS);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setConfirmButtonStyle(R.drawable.common_button_orange, R.drawable.common_button_orange_pressed);
                commonDialog.setCancelButtonStyle(R.drawable.common_button_gray, R.drawable.common_button_gray_pressed);
                commonDialog.setButtonListener(dialogCallback);
                commonDialog.show();
                break;

            case BANK_MESSAGE:
            case BANK_PASSBOOK:
                // SINGLE style is used here, but with confirm and cancel buttons.
                commonDialog = createDialog(hostContext, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setConfirmButtonStyle(R.drawable.common_button_orange, R.drawable.common_button_orange_pressed);
                commonDialog.setCancelButtonStyle(R.drawable.common_button_gray, R.drawable.common_button_gray_pressed);
                commonDialog.setButtonListener(dialogCallback);
                commonDialog.show();
                break;
        }
    }

    public boolean isDialogShowing() {
        return commonDialog != null;
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    public void showProgressMessage(String message) {
        showProgress(message, null);
    }

    public void showProgress(String message, DialogInterface.OnShowListener listener) {
        // The fragment is created once and added to the activity's fragment manager, not this
        // fragment's. Later calls only replace the text and ignore listener. requireNonNull throws
        // if the fragment is detached.
        if (progressFragment == null) {
            progressFragment = MessageDialogFragment.newInstance(
                    message, ScaledHelper.getMinScale(), listener);
            FragmentTransaction transaction =
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            transaction.add(progressFragment, "progressFragment");
            transaction.commitAllowingStateLoss();
        } else {
            progressFragment.setMessage(message);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Back press or an outside touch goes through closeWebDialog, so the listener still gets
        // onClose(false).
        closeWebDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.web_view_layout_exclude_title_bar, container, false);

        initWebView();

        // Built after initWebView; loadUrl is asynchronous, so page callbacks that call
        // closeWebDialog arrive after this assignment.
        uiHandler = new Handler(Looper.getMainLooper());

        return rootView;
    }

    private void logEvent(String eventName) {
        // The event is logged only for a non-zero gameId, with the class name as category and the
        // id as a string value.
        if (gameId != 0) {
            AnalyticsHelper.logEventWithValue(
                    getClass().getName(),
                    eventName,
                    String.valueOf(gameId));
        }
    }
}
