/*
 * Hosts a purchase page in a WebView and links it to native in-app payment. The parent fragment
 * sends the page URL as a fragment result; it is kept in the static lastUrl, which is also the
 * origin that later navigation must match and the page reloaded after errors. The page calls
 * native code through the MobileApp bridge: webToSys_PurchaseLimit starts a payment through the
 * shared TopUpManager, the manager reports back through the listener set in onSafeResume, and
 * handleTopUpResult shows dialogs and returns the outcome to the page via sysToWeb_PurchaseLimit.
 * initWebView must have run before onSafeResume or the result listener touch webView, and the host
 * activity must be NewMainActivity.
 */
package app.bank.topup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import app.util.AppLogger;

import app.base.BaseFragment;

import app.util.CommonUtils;
import app.webapi.StoreSkuParser;

import java.net.URISyntaxException;

import profile.App;

import sgt.o8app.R;
import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.iab.TopUpManager;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.RewardDetailsDialog;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

import app.dialog.AlertDialogBuilder;

public class BankTopUpFragment extends BaseFragment {
    private CustomButton actionButton;
    /**
     * Static, so it outlives each fragment instance. Once set, later fragment results are ignored,
     * so the first URL received stays for the life of the process. While empty, isPaymentOrigin
     * rejects every URL.
     */
    private static String lastUrl = "";
    private WebView webView = null;
    private View rootView = null;
    /**
     * Bound to the main looper; bridge methods arrive on a WebView background thread and post
     * their UI work here. It stays null when view setup is skipped.
     */
    private Handler handler4 = null;
    private TopUpManager topUpManager = null;
    /**
     * Order id from the page, held between launching a payment and reporting its result back;
     * callPurchaseLimitJs resets it to empty.
     */
    private String pendingOrderId = "";
    /**
     * Lets the first onPageFinished pass without the SKU handoff, so the handoff waits until a
     * later page finishes.
     */
    private boolean firstPageLoaded = false;

    private ImageView loadingImage = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bank_top_up;
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();

        //切換分頁載入H5
        FragmentActivity activity = (NewMainActivity) getActivity();
        if (activity != null) {
            NewBankFragment fragment = (NewBankFragment) activity.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.BANK.toString());
            // When the bank fragment has the purchase-limit page selected, each resume reloads
            // lastUrl so the page shows current state, and hides the button and gateway loading
            // image.
            if (fragment != null && fragment.isPurchaseLimitSelected()) {
                webView.loadUrl(lastUrl);
                actionButton.setVisibility(View.GONE);
                loadingImage.setVisibility(View.GONE);
            }
        }

        // The manager is a shared instance, so the callbacks set below replace whatever listeners
        // another page set before; handleCode receives the ordinal of this page type.
        topUpManager = TopUpManager.getInstance();
        topUpManager.handleCode(TopUpManager.BankPageType.XIANLIANG.ordinal());
        topUpManager.setEventListener((message, bankCode) -> {
            handleTopUpResult(message, bankCode);
        });

        // Both callbacks only dismiss the activity progress indicator.
        topUpManager.setReconfirmCallback(()->{
            hideActivityLoading();
        });
        topUpManager.setDataLoadedCallback(() -> {
            hideActivityLoadingOnUpdate();
        });
    }

    @SuppressLint({"AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        // The inflated view is cached so the WebView and its loaded page survive view recreation.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = super.onCreateView(layoutInflater, viewGroup, savedInstance);

            //init views
            if (!isNotReady()) {
                // When isNotReady is true, webView and handler4 stay null.
                initWebView();
                //init handler
                handler4 = new Handler(getActivity()
                        .getMainLooper());
            }
        }
        // Remove rootView from its parent if it has one
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent; detaching the cached view from its old container lets
        // the new container add it without an IllegalStateException.
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Load the page url passed in by the parent fragment once
        getParentFragmentManager().setFragmentResultListener("requestKey", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String s, @NonNull Bundle result) {
                // Assumes the bundle holds "bundleKey"; an empty value is ignored, and only the
                // first non-empty URL is stored and loaded.
                if (!result.getString("bundleKey").isEmpty()) {
                    if (lastUrl.isEmpty()) {
                        lastUrl = result.getString("bundleKey");
                        webView.loadUrl(lastUrl);
                    }
                }
            }
        });
        return rootView;
    }

    private void initWebView() {
        loadingImage = rootView.findViewById(R.id.imgLoading);

        webView = (WebView) rootView.findViewById(R.id.webView);
        actionButton = rootView.findViewById(R.id.bank_top_up_btn);

        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(buttonClickListener);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Renders the WebView in a hardware layer; the transparent background above lets the
        // fragment layout show through.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Bridge js call and native method.
        webView.getSettings()
                .setJavaScriptEnabled(true); // 让WebView能够执行javaScript
        // Disable cache
        webView.getSettings()
                .setCacheMode(WebSettings.LOAD_NO_CACHE);
        // On API 21 and later, lets the secure page load some insecure subresources under
        // browser-like rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings()
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Exposes JsBridge as window.MobileApp to every page loaded here, which is why
        // shouldOverrideUrlLoading only loads URLs that pass isPaymentOrigin.
        webView.addJavascriptInterface(new JsBridge(),
                "MobileApp");
        webView.setWebViewClient(new PaymentWebViewClient(getContext()));
        webView.setWebChromeClient(new ConsoleChromeClient());
        //无滚动条的设置
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // A fixed font size and 100 percent text zoom keep the page layout independent of the
        // system font scale.
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setTextZoom(100);
    }


    private class ConsoleChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }


    private class PaymentWebViewClient extends WebViewClient {
        private Context context;

        public PaymentWebViewClient(Context context) {
            this.context = context;
        }

        /**
         * Checks the version code of a fixed installed package: at 230 or above the intent URL is
         * opened; below that, or when the package is missing, its market details URI is opened
         * instead. For example version code 229 goes to the market page.
         */
        private void openExternalLink(WebView view, String url) {
            try {
                PackageInfo packageInfo = App.getInstance().getPackageManager()
                        .getPackageInfo("jp.naver.line.android",
                                0);
                int versionCode = packageInfo.versionCode;
                if (230 <= versionCode) {
                    // From Line
                    openIntentUrl(view, url);
                } else {
                    // From market
                    openIntentUrl(view, "market://details?id=jp.naver.line.android");
                }
            } catch (PackageManager.NameNotFoundException e) {
                // From market
                openIntentUrl(view, "market://details?id=jp.naver.line.android");
            }
        }

        /**
         * Parses an intent: URI, then clears component and selector so the target is found only by
         * implicit resolution. The current load stops first. If no activity matches, the page's
         * browser_fallback_url loads only when it passes isPaymentOrigin; a parse failure is only
         * logged.
         */
        private void openIntentUrl(WebView webView, String url) {
            try {
                Context c = webView.getContext();
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    intent.setComponent(null);
                    intent.setSelector(null);
                    webView.stopLoading();
                    PackageManager packageManager = c.getPackageManager();
                    ResolveInfo info = packageManager.resolveActivity(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        c.startActivity(intent);
                    } else {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (isPaymentOrigin(fallbackUrl)) {
                            webView.loadUrl(fallbackUrl);
                        }
                    }
                }
            } catch (URISyntaxException e) {
                AppLogger.error(e.toString());
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ((NewMainActivity) getActivity()).dismissProgress();

            // After the first finished page, a pending xian_liang_skuid extra on the activity
            // intent is sent to the page once and then removed so later page loads do not resend
            // it.
            if (firstPageLoaded){
                String sPurchaseLimit = getActivity().getIntent().getStringExtra("xian_liang_skuid");
                if (sPurchaseLimit != null && !sPurchaseLimit.isEmpty()){
                    postCallPurchaseLimitToBankJs(sPurchaseLimit);
                    getActivity().getIntent().removeExtra("xian_liang_skuid");
                }
            }else{
                firstPageLoaded = true;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Returns early while the activity finishes, so no progress dialog is shown on a
            // closing screen.
            if (getActivity().isFinishing()) {
                return;
            }
            ((NewMainActivity) getActivity()).showProgress(getString(R.string.update_data));

            AppLogger.info("url: " + url);
            // The loading image is visible only while a page under the card gateway verification
            // path loads; every other URL hides it.
            loadingImage.setVisibility(url.contains("https://www.focas.fisc.com.tw/FOCAS_MPI/mpi/VE/") ?
                    View.VISIBLE : View.GONE);
            super.onPageStarted(webView, url, favicon);
        }

        /**
         * The default implementation cancels the load, so any certificate error stops the page.
         */
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(webView, handler, error);
        }

        /**
         * This overload reports main-page load errors. Each error keeps the progress shown and
         * reloads lastUrl after 3000 ms, so repeated failures retry every three seconds until a
         * page finishes and dismisses the progress.
         */
        @Override
        public void onReceivedError(WebView webView, int errorCode,String description, String failingUrl) {
            AppLogger.error("url: " + failingUrl + " error: " + description);
            super.onReceivedError(webView, errorCode, description, failingUrl);
            ((NewMainActivity) getActivity()).showProgress(getString(R.string.update_data));

            // 网页加载失败，重新载入页面
            handler4.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BankTopUpFragment.this.webView.loadUrl(lastUrl);
                }
            }, 3000);
        }


        /**
         * Always returns true, so the WebView never navigates on its own: the terms page opens in
         * WebViewActivity, intent and android-app links go to openExternalLink, allowed URLs are
         * loaded here, and any other URL is dropped. The terms check comes first so a same-origin
         * terms page still opens separately.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            if (url.contains("MyCard_Billing_rule.html")) {
                Intent intent = new Intent(getActivity(),
                        WebViewActivity.class);
                intent.putExtra("title", "交易條款");
                intent.putExtra("url", url);
                startActivity(intent);
            } else if (url.startsWith("intent://") || url.startsWith("android-app://")) {
                openExternalLink(webView, url);
            } else if (isPaymentOrigin(url)) {
                webView.loadUrl(url);
            }

            return true;
        }

        // Only the page's own origin and the card gateway it opens load in this view, which holds the JS bridge
        private boolean isPaymentOrigin(String url) {
            // A null URL, or any URL before lastUrl is set, is rejected; URLs under the gateway
            // prefix pass; otherwise the origin must match lastUrl per CommonUtils.isSameOrigin.
            if (url == null || lastUrl.isEmpty()) return false;
            if (url.startsWith("https://www.focas.fisc.com.tw/")) return true;
            return CommonUtils.isSameOrigin(url, lastUrl);
        }
    }


    /**
     * Page-callable methods; they run on a WebView background thread, so those that touch the
     * WebView or analytics state post to handler4.
     */
    private class JsBridge {
        public JsBridge() {
        }

        @JavascriptInterface
        public void bonusOfferInfo(String url) {
            Intent intent = new Intent(getContext(), RewardDetailsDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("url", WebsiteFacade.getInstance().getValue(0) + url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void reload() {
            handler4.post(
                    new Runnable(){
                        @Override
                        public void run() {
                            webView.reload();
                        }
                    }
            );
        }

        @JavascriptInterface
        public void storeSuccess() {
            handler4.post(
                    new Runnable(){
                        @Override
                        public void run() {
                            AnalyticsHelper.setUserProperty("unrecharged_users", "false");
                        }
                    }
            );
        }
        @JavascriptInterface
        public void trackEvent(String body) {
            AnalyticsHelper.logEventFromJsonString(body);
        }

        @JavascriptInterface
        public void webToSys_PurchaseLimit(String productId, String orderId) {
            if (topUpManager == null) return;

            StoreSkuParser.StoreSku product = null;
            for (StoreSkuParser.StoreSku p : topUpManager.getProductList()) {
                if (p.skuId.equals(productId)) {
                    product = p;
                    break;
                }
            }
            if (product != null) {
                pendingOrderId = orderId;
                topUpManager.setSelectedProduct(product);
                ((NewMainActivity) requireActivity()).showProgress(getString(R.string.update_data));

                topUpManager.launchInAppPayment(false, getActivity(), pendingOrderId);
            }
        }
    }

    /**
     * Only the top-up button id is handled; the click is posted to the main handler before
     * switching tabs.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bank_top_up_btn:
                    handler4.post(new Runnable() {
                        @Override
                        public void run() {
                            openGameTab();
                        }
                    });
                    break;
            }
        }
    };


    /**
     * Brings the existing NewMainActivity to the front instead of creating a new one, and asks it
     * to show the game tab by its ordinal.
     */
    private void openGameTab() {
        Intent intent = new Intent(getActivity(),
                NewMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("page_index",
                NewMainActivity.Tab.GAME.ordinal());
        startActivity(intent);
    }

    // Maps the top-up manager's result codes to the matching dialog or page action
    private void handleTopUpResult(String msg, int code) {
        ((NewMainActivity)requireActivity()).dismissProgress();
        switch (code) {
            case 0:
                showTopUpLoading();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                ((NewMainActivity) requireActivity()).showDialog(msg,
                        null,
                        NewMainActivity.DialogType.IAB_HELP_SETUP_FAIL);
                break;
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
            case 13:
            case 14:
                ((NewMainActivity) requireActivity()).showDialog(msg,
                        null,
                        NewMainActivity.DialogType.MESSAGE);
                break;
            case 8:
            case 18:
                ((NewMainActivity) requireActivity()).showDialog(msg,
                        null,
                        NewMainActivity.DialogType.FINISH_TOP_UP);
                break;
            case 9:
                showPhoneBankDialog();
                break;
            case 10:
            case 17:
                ((NewMainActivity) requireActivity()).showDialog(msg,
                        null,
                        NewMainActivity.DialogType.SEND_SMS);
                break;
            case 16:
                ((NewMainActivity) requireActivity()).showDialog(msg,
                        null,
                        NewMainActivity.DialogType.BANK_TOP_UP_MAINTAIN);
                break;
            case 19:
            case 20:
            case 21:
            case 22:
            case 25:
            case 26: {
                // Reports failure to the page with status 0 and an empty token, then shows the
                // finish dialog.
                postCallPurchaseLimitJs(0, "", pendingOrderId);
                ((NewMainActivity) requireActivity()).showDialog(msg,
                        null,
                        NewMainActivity.DialogType.FINISH_TOP_UP);
            }
                break;
            case 23: {
                // Success returns status 1 with the manager's payload. If a game activity is open,
                // auto-play is turned off, it is flagged to ask for points, and it is brought
                // forward; otherwise a success message shows and purchases are queried again.
                postCallPurchaseLimitJs(1, topUpManager.getPayload(), pendingOrderId);

                GameActivity activity = GameActivity.getGameActivity();
                if (activity != null) {
                    ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, false);
                    activity.needAskPoint = true;
                    Intent intent = new Intent(getContext(), GameActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((NewMainActivity) requireActivity()).showDialog(getString(R.string.iabhelper_purchase_success_state0),
                                    null,
                                    NewMainActivity.DialogType.MESSAGE);

                            showTopUpLoading();
                        }
                    });
                }
            }
            break;
            case 24: {
                // Reports failure to the page with no dialog.
                postCallPurchaseLimitJs(0, "", pendingOrderId);
            }
            break;
            default:
                break;
        }
    }

    /**
     * A one-button alert; the confirm button only logs an analytics event.
     */
    private void showPhoneVerifyDialog() {
        new AlertDialogBuilder(requireContext(),
                2131231175).setMessage(getString(R.string.error_phone_not_verify))
                .setButton(getString(R.string.confirm),
                        view -> onPhoneVerifyLater(view))
                .show();

    }

    private void onPhoneVerifyLater(View v) {
        AnalyticsHelper.logEventWithValue(getClass()
                        .getName(),
                "ingame_bank_alert_btn1",
                String.valueOf(ModelHelper.getInt(GlobalModel.ProfileKeys.gameId)));
    }

    /**
     * Treated as in-game when either game activity instance exists; this picks the title and icon,
     * and the matching analytics event is logged when the dialog is shown.
     */
    private void showPhoneBankDialog() {
        boolean isInGame = GameActivity.getGameActivity() != null
                || GameWebViewActivity.getInstance() != null;

        String title = getString(isInGame
                ? 2131755125
                : R.string.error_phone_not_verify_in_bank);

        int iconResId = isInGame
                ? 2131231096
                : 2131231085;

        new NewCommonDialog.DialogBuilder(title,
                iconResId,
                2131231080).create(getContext(),
                (dialog, witchButton) -> onPhoneBankDialogClick(isInGame,
                        dialog,
                        witchButton))
                .show();

        if (isInGame) {

            AnalyticsHelper.logEventWithValue(getClass()
                            .getName(),
                    "ingame_phone_bank_alert_click",
                    String.valueOf(ModelHelper.getInt(GlobalModel.ProfileKeys.gameId)));
        } else {
            AnalyticsHelper.logEvent(getClass()
                            .getName(),
                    "phone_bank_alert_click");
        }
    }

    /**
     * The left button logs, shows the phone-verify alert when in game, and in both cases
     * re-queries purchases. The right button logs and opens RegisterActivity for the existing
     * account with its login source. Any other button does nothing.
     */
    private void onPhoneBankDialogClick(boolean isInGame, NewCommonDialog dialog, NewCommonDialog.WitchBtn witchButton) {
        if (witchButton == NewCommonDialog.WitchBtn.LEFT) {
            if (isInGame) {
                AnalyticsHelper.logEventWithValue(getClass()
                                .getName(),
                        "ingame_bank_phone_verify_later",
                        String.valueOf(ModelHelper.getInt(GlobalModel.ProfileKeys.gameId)));
                showPhoneVerifyDialog();
            } else {
                AnalyticsHelper.logEvent(getClass()
                                .getName(),
                        "phone_bank_alert_btn1");
            }
            showTopUpLoading();
        } else if (witchButton == NewCommonDialog.WitchBtn.RIGHT) {

            if (isInGame) {
                AnalyticsHelper.logEventWithValue(getClass()
                                .getName(),
                        "ingame_bank_alert_btn2",
                        String.valueOf(ModelHelper.getInt(GlobalModel.ProfileKeys.gameId)));
            } else {
                AnalyticsHelper.logEvent(getClass()
                                .getName(),
                        "phone_bank_alert_btn2");
            }

            Intent intent = new Intent(getContext(),
                    RegisterActivity.class);
            intent.putExtra("is_register",
                    false);
            intent.putExtra("account",
                    ModelHelper.getString(GlobalModel.ProfileKeys.account));
            intent.putExtra("account_existed",
                    true);
            intent.putExtra("source_id",
                    ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
            intent.putExtra("comeFrom",
                    2);
            startActivity(intent);
        }
    }

    private void callPurchaseLimitJs(int nStatus, String sToken, String sOrderId) {
        // %s formats the int status as decimal, so status 1, token "abc" and order "o9" give
        // window.sysToWeb_PurchaseLimit('1','abc','o9'). The returned value is ignored, and the
        // stored order id is cleared so a later result cannot reuse it.
        String js = String.format("javascript:window.sysToWeb_PurchaseLimit('%s','%s','%s')", nStatus, sToken, sOrderId);
        webView.evaluateJavascript(js,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
        pendingOrderId = "";
    }

    private void callPurchaseLimitToBankJs(String js_ChannelIdCompositeKey) {
        // Hands the composite key from the intent extra to the page as one quoted string argument;
        // the returned value is ignored.
        String js = String.format("javascript:window.sysToWeb_PurchaseLimitToBank('%s')", js_ChannelIdCompositeKey);
        webView.evaluateJavascript(js,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
    }


    private void hideActivityLoading() {
        ((NewMainActivity)requireActivity()).dismissProgress();
    }

    private void hideActivityLoadingOnUpdate() {
        ((NewMainActivity)requireActivity()).dismissProgress();
    }

    /**
     * Shows progress, then asks the manager to query purchases; the data-loaded and reconfirm
     * callbacks set in onSafeResume dismiss the progress.
     */
    private void showTopUpLoading() {
        ((NewMainActivity)requireActivity()).showProgress(getString(R.string.update_data));
        topUpManager.queryInappPurchases();
    }

    private void postCallPurchaseLimitJs(int nStatus, String sToken, String sOrderId) {
        // The order id is captured as an argument here, before callPurchaseLimitJs later clears
        // the field, and the WebView call is deferred through runOnUiThreadSafe.
        runOnUiThreadSafe(() -> callPurchaseLimitJs(nStatus, sToken, sOrderId));
    }

    private void postCallPurchaseLimitToBankJs(String js_ChannelIdCompositeKey) {
        runOnUiThreadSafe(() -> callPurchaseLimitToBankJs(js_ChannelIdCompositeKey));
    }

}
