/*
 * Shows a web page in a WebView and connects it to the rest of the app. onInitialize sets the
 * title bar and WebView first, then creates the main-thread handler, the notification receiver and
 * the purchase launcher. AppWebViewClient keeps links with the opening URL's origin inside the
 * view and hands every other link to outside activities. JavaScriptInterface, exposed to the page
 * as "MobileApp", lets the page switch app tabs, join games, start purchases and close itself.
 * purchaseData carries state from a purchase launch to its result, and dialogMode carries state
 * from showDialog to dialogListener.
 */
package sgt.o8app.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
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

import java.net.URISyntaxException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseActivity;
import app.util.AppLogger;
import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.NotificationQueue;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bag.BagFragment;
import sgt.o8app.ui.bank.InAppPurchaseActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CheckRechargeRequest;
import listener.SafeClickListener;
import app.gamestate.GameSeatState;
import app.util.CommonUtils;

/**
 * Setup and teardown go through the BaseActivity hooks onInitialize and onReleaseResources, and
 * the layout comes from getLayoutResId.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView = null;
    private CustomButton actionButton;
    private Handler handler = null;
    /**
     * Static, so every instance shares it; the instance created most recently sets the URL that
     * the error retry in onReceivedError reloads.
     */
    private static String initialUrl = "";
    private ToastNotification shareHelper = null;
    /**
     * Set by showDialog and read by dialogListener.onConfirmClick: 1 is the verification-failure
     * notice, 2 leads to the top-up page, 3 leads to the passbook page, and -1 means no dialog has
     * been shown yet.
     */
    private int dialogMode = -1;
    private ActivityResultLauncher<Intent> purchaseLauncher;
    /**
     * Holds the page's opaque data between a purchase launch and its result, which echoes it back
     * to the page; sendPurchaseResult clears it afterwards.
     */
    private String purchaseData = "";
    private String purchasePayload = "";

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initWebView() {
        webView = findViewById(R.id.webview);

        // The action button stays hidden until storeSuccess reveals it. It shares clickListener
        // with the title-bar back button, so pressing it closes the page.
        actionButton = findViewById(R.id.btnLeft);
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(clickListener);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);          // JS Enabled
        // With LOAD_NO_CACHE every page load fetches fresh content from the network instead of
        // using cached copies.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);// Cache Mode
        ws.setDomStorageEnabled(true);// DOM Storage Enabled
        ws.setLoadWithOverviewMode(true);       // Load With Overview Mode
        ws.setUseWideViewPort(true);            // UseWideViewPort
        // Under compatibility mode an HTTPS page may still load some plain-HTTP subresources, as
        // the platform's compatibility rules allow.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The page reaches the bridge as window.MobileApp. The bridge's methods run on a WebView
        // background thread, so any method that touches views or the WebView posts its work to
        // handler.
        webView.addJavascriptInterface(new JavaScriptInterface(), "MobileApp");
        webView.setWebViewClient(new AppWebViewClient(this));
        webView.setWebChromeClient(new AppWebChromeClient());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // setValue is only logged. For example, a fontScale of 1.3 gives (int)(16 / 1.3) = 12, but
        // the settings below still fix the default size at 16 and the text zoom at 100 percent.
        float systemScale = getResources().getConfiguration().fontScale;
        int setValue = (int) (16 / systemScale);
        AppLogger.info("Scaled " + setValue + " " + systemScale);
        ws.setDefaultFontSize(16);
        ws.setTextZoom(100);

        // A missing or empty "url" extra leaves the view blank, and initialUrl keeps that value
        // for any retry.
        initialUrl = getIntent().getStringExtra("url");
        if(initialUrl != null && initialUrl.length() > 0) {
            webView.loadUrl(initialUrl);
        }
    }

    /**
     * The title comes from the "title" extra. The right-hand title-bar control is hidden, and the
     * back button uses the same listener as the action button.
     */
    private void initTitleBar() {
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        setBackListener(clickListener);
        setBackVisible(true);
        setRightVisible(false);
    }

    /**
     * A cancelled purchase or a missing result intent reports 0 with an empty payload. A success
     * reports 1 with the "payLoad" extra. In both cases the stored purchaseData is sent back to
     * the page.
     */
    private void onPurchaseResult(ActivityResult result){
        if(result.getData() == null || result.getResultCode() != RESULT_OK){
            postPurchaseResult(0, "", purchaseData);
        }
        else{
            purchasePayload = result.getData().getStringExtra("payLoad");
            postPurchaseResult(1, purchasePayload, purchaseData);
        }
    }

    /**
     * JSONObject.quote turns each value into a JavaScript string literal with quotes escaped, and
     * String.valueOf turns a null into "null". For example, (1, "abc", "x") becomes
     * window.sysToWeb_PurchaseLimit("1","abc","x"), so the page always receives strings.
     */
    private void sendPurchaseResult(int payResult, String payLoad, String skuId){
        final String command = String.format("javascript:window.sysToWeb_PurchaseLimit(%s,%s,%s)",
                JSONObject.quote(String.valueOf(payResult)),
                JSONObject.quote(String.valueOf(payLoad)),
                JSONObject.quote(String.valueOf(skuId)));
        webView.evaluateJavascript(command, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
        // Clearing these fields here means a later purchase that sets no data reports an empty
        // string instead of the previous value.
        purchaseData = "";
        purchasePayload = "";
    }

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            int id = v.getId();
            // Both buttons close the page, but only the title-bar back button logs the leave event
            // under this page's analytics name.
            if(id == R.id.btnLeft || id == R.id.title_bar_back){
                if(id == R.id.title_bar_back){
                    AnalyticsHelper.logEvent(getPageName(), "EventPage_Click_Leave");
                }
                // The finish is posted to the main handler, so it runs after the current click is
                // handled.
                handler.post(new Runnable() {
                    public void run() {
                        finishSafely();
                    }
                });
            }
        }
    };

    /**
     * The cancel and single buttons only dismiss the dialog. The confirm button acts only when the
     * last dialog was opened in mode 2 or 3.
     */
    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onCancelClick() {
            dismissDialog();
        }

        @Override
        public void onSingleClick() {
            dismissDialog();
        }

        @Override
        public void onConfirmClick() {
            // Before jumping to the bank page, auto-play is stopped if a game screen is open and
            // its game belongs to group R.
            if(dialogMode == 2 || dialogMode == 3){
                dismissDialog();
                GameActivity gameActivity = GameActivity.getGameActivity();
                if(gameActivity != null
                        && GameIconMapping.isTypeGroupR(gameActivity.getGameId())){
                    gameActivity.stopAutoPlay();
                }
                Intent intent = new Intent(WebViewActivity.this, NewMainActivity.class);
                // SINGLE_TOP together with CLEAR_TOP brings back an existing NewMainActivity and
                // removes the activities above it, this page included, instead of stacking a new
                // copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                // Mode 2 opens the TOP_UP sub-tab and mode 3 opens PASSBOOK, which matches options
                // "6" and "7" of webToSys_ChangePage.
                intent.putExtra("sub_page_index", dialogMode == 2 ? NewBankFragment.Tab.TOP_UP.ordinal() : NewBankFragment.Tab.PASSBOOK.ordinal());
                startActivity(intent);
            }
        }
    };

    private class AppWebViewClient extends WebViewClient {
        private Context context;

        public AppWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This closes the progress indicator that onPageStarted and onReceivedError open.
            dismissProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // If the activity is already finishing, no progress indicator is shown on a closing
            // window.
            if(isFinishing()){
                return;
            }
            showProgress(getString(R.string.txt_web_data_error));

            AppLogger.info("url: " + url);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * This is the older error callback, which takes an integer code. Each failure shows
         * progress and reloads initialUrl 3000 ms later, so a page that keeps failing is retried
         * every three seconds until a load succeeds or the page is closed.
         */
        @Override
        public void onReceivedError(WebView view, int error_code, String description, String failingUrl) {
            AppLogger.error("url: " + failingUrl + " error: " + description);
            super.onReceivedError(view, error_code, description, failingUrl);
            showProgress(getString(R.string.txt_web_data_error));
            handler.postDelayed(new Runnable() {
                public void run() {
                    webView.loadUrl(initialUrl);
                }
            }, 3000);
        }

        /**
         * The method always returns true, so the WebView never navigates on its own. Links with
         * the same origin are loaded explicitly through view.loadUrl, and all other links go to
         * external handlers. The checks run in order, so a scheme match is tested before the
         * origin test.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri parsedUri = Uri.parse(url);

            // tel: and mailto: links open the dialer or the mail composer with the full URI, and
            // they are not caught if no app handles them.
            if (url.indexOf("tel:") == 0) {
                // Use this method to open phone callers.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, parsedUri);
                context.startActivity(dialIntent);
            }else if (url.indexOf("mailto:") == 0) {
                // Use this method to open mail.
                Intent dialIntent = new Intent(Intent.ACTION_SENDTO, parsedUri);
                context.startActivity(dialIntent);
            }else if (url.startsWith("market://details?id=")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, parsedUri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    String goodMarketing = url.replace("market://details?id=", "https://play.google.com/store/apps/details?id=");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(goodMarketing)));
                }
            }else if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        view.stopLoading();
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        // A fallback URL from another origin opens in the browser. Otherwise the
                        // fallback is loaded in this view.
                        if (fallbackUrl != null && !isPageOrigin(fallbackUrl)) {
                            openBrowser(fallbackUrl);
                        } else {
                            view.loadUrl(fallbackUrl);
                        }
                    }
                } catch (URISyntaxException e) {
                    AppLogger.error(e.toString());
                }
            }else if (isPageOrigin(url)) {
                view.loadUrl(url);
                // hide the action button after navigating to a new url
                actionButton.setVisibility(View.GONE);
            }else{
                openBrowser(url);
            }
            // Returning true tells the WebView the URL was handled here.
            return true;
        }

        // Only the opened page's own origin loads in this view, which holds the JS bridge; other sites open in the browser
        private boolean isPageOrigin(String url) {
            return CommonUtils.isSameOrigin(url, getIntent().getStringExtra("url"));
        }

        private void openBrowser(String url) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                AppLogger.warn("no activity for url: " + url);
            }
        }

        /**
         * This only defers to the default WebViewClient handling, which cancels the request that
         * had the certificate error.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    private class AppWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String msg = consoleMessage.message();
            // Any console message that contains "goBack" closes the page. A message that mentions
            // a ReferenceError in any letter case also closes it; for example, "Uncaught
            // ReferenceError: x is not defined" matches once lowercased.
            if(msg.contains("goBack") || msg.toLowerCase(Locale.getDefault()).contains("referenceerror")){
                finishSafely();
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private class JavaScriptInterface{
        /**
         * On success the recharge qualification, message, picture URL and bag intro URL are stored
         * in the global cache; tips and data are not used. On failure the error is only logged.
         */
        private CheckRechargeRequest.CheckRechargeListener requestCallback = new CheckRechargeRequest.CheckRechargeListener() {
            @Override
            public void onSuccess(int qualification, String tips, String message, String pictureUrl, String pageUrl, String data) {
                ModelHelper.setInt(GlobalModel.CacheKeys.storedValueQualification, qualification);
                ModelHelper.setString(GlobalModel.CacheKeys.storedValueMessage, message);
                ModelHelper.setString(GlobalModel.CacheKeys.storedValuePicUrl, pictureUrl);
                ModelHelper.setString(GlobalModel.CacheKeys.storedValueBagIntroUrl, pageUrl);
            }

            @Override
            public void onFailure(String message) {
                AppLogger.error("CheckRechargeRequest response Error:\n" + message);
            }
        };

        /**
         * Only the exact string "1" counts as success; it sets RESULT_OK for the caller and closes
         * the page. Any other value keeps the page open and shows the mode 1 dialog.
         */
        @JavascriptInterface
        public void puzzleVerification(String process) {
            if (process.equals("1")) {
                // success
                AnalyticsHelper.logMessageEvent("驗證成功", "PuzzleVerify_Success");
                setResult(RESULT_OK);
                finish();
            } else {
                // fail
                AnalyticsHelper.logMessageEvent("驗證失敗", "PuzzleVerify_Fail");
                showDialog(getString(R.string.txt_puzzle_error), 1);
            }
        }

        /**
         * The JSON string is passed through unchanged to AnalyticsHelper, which parses it.
         */
        @JavascriptInterface
        public void trackEvent(String param) {
            AnalyticsHelper.logEventFromJsonString(param);
        }

        /**
         * Each known option code opens a fixed destination in the app. An unknown code opens
         * nothing, but the page still closes because finish() runs after the switch.
         */
        @JavascriptInterface
        public void webToSys_ChangePage(String option) {

            switch (option) {
                case "1":   // 寶箱頁
                    Intent intent = new Intent(WebViewActivity.this, NewMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent.putExtra("sub_page_index", BagFragment.Tab.BOX.ordinal());
                    startActivity(intent);
                    break;

                case "2":   // 點卡頁
                    Intent cardIntent = new Intent(WebViewActivity.this, NewMainActivity.class);
                    cardIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    cardIntent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    cardIntent.putExtra("sub_page_index", BagFragment.Tab.CARD.ordinal());
                    startActivity(cardIntent);
                    break;

                case "3":   // 禮品頁
                    Intent giftIntent = new Intent(WebViewActivity.this, NewMainActivity.class);
                    giftIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    giftIntent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    giftIntent.putExtra("sub_page_index", BagFragment.Tab.GIFT.ordinal());
                    startActivity(giftIntent);
                    break;

                case "4":   // 活動禮品
                    Intent campaignIntent = new Intent(WebViewActivity.this, NewMainActivity.class);
                    campaignIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    campaignIntent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    campaignIntent.putExtra("sub_page_index", BagFragment.Tab.CAMPAIGN.ordinal());
                    startActivity(campaignIntent);
                    break;

                // Option "5" switches the tab on the existing main screen directly, with no
                // intent. If no main screen exists, only the finish below happens.
                case "5":   // 遊戲大廳頁
                    NewMainActivity mainActivity = NewMainActivity.getInstance();
                    if(mainActivity != null){
                        mainActivity.switchToTab(NewMainActivity.Tab.GAME);
                    }
                    break;

                // Options "6" and "7" open bank sub-tabs directly, unless a game screen is open.
                // In that case they show dialog mode 2 or 3, whose confirm button makes the same
                // jump after stopping auto-play.
                case "6":   // 儲值頁
                    if(GameActivity.getGameActivity() != null){
                        showDialog(getString(R.string.txt_just_for_singlegames), 2);
                    }
                    else{
                        Intent rechargeIntent = new Intent(WebViewActivity.this, NewMainActivity.class);
                        rechargeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        rechargeIntent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                        rechargeIntent.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                        startActivity(rechargeIntent);
                    }
                    break;

                case "7":   // 上分頁
                    if(GameActivity.getGameActivity() != null){
                        showDialog(getString(R.string.txt_just_for_singlegames), 3);
                    }
                    else{
                        Intent withdrawIntent = new Intent(WebViewActivity.this, NewMainActivity.class);
                        withdrawIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        withdrawIntent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                        withdrawIntent.putExtra("sub_page_index", NewBankFragment.Tab.PASSBOOK.ordinal());
                        startActivity(withdrawIntent);
                    }
                    break;

                case "8":   // 會員資料頁
                    Intent portfolioIntent = new Intent(WebViewActivity.this, MemberPortfolioActivity.class);
                    startActivity(portfolioIntent);
                    break;

                case "9":   // 訂閱金流頁
                    Intent subscriptionIntent = new Intent(WebViewActivity.this, NewMainActivity.class);
                    subscriptionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    subscriptionIntent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                    subscriptionIntent.putExtra("sub_page_index", NewBankFragment.Tab.SUBSCRIPTION.ordinal());
                    startActivity(subscriptionIntent);
                    break;

                case "10":   // 序號卡-儲值點頁
                    Intent cardNumberIntent = new Intent(WebViewActivity.this, NewMainActivity.class);
                    cardNumberIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    cardNumberIntent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                    cardNumberIntent.putExtra("sub_page_index", NewBankFragment.Tab.SERIAL_NUMBER.ordinal());
                    startActivity(cardNumberIntent);
                    break;

                // The registration screen opens in its "account already exists" form, prefilled
                // with the stored account and login source.
                case "11":   // 註冊頁
                    Intent registerIntent = new Intent(WebViewActivity.this, RegisterActivity.class);
                    registerIntent.putExtra("is_register", false);
                    registerIntent.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
                    registerIntent.putExtra("account_existed", true);
                    registerIntent.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));

                    registerIntent.putExtra("comeFrom", 1);
                    startActivity(registerIntent);
                    break;
            }
            // This finish() runs for every option, including unknown ones and the dialog branches
            // of "6" and "7".
            finish();
        }

        /**
         * The call is refused with an error dialog if any kind of game screen is already open.
         * Otherwise both ids must be positive, or nothing happens and the page stays open.
         */
        @JavascriptInterface
        public void webToSys_JoinGame(final int gameId, final int groupId) {  // 進入(重新進入)遊戲頁
            if (GameActivity.getGameActivity() != null
                || GameWebViewActivity.getInstance() != null
                || H5GameWebViewActivity.getInstance() != null) {
                showErrorDialog(getString(R.string.txt_deploy_and_leave_games));
            }
            else if(gameId > 0 && groupId > 0){
                int mappedGameId = GameIconMapping.normalizeGameId(gameId);
                // When the normalized id equals 1194, the raw game and group ids, not the
                // normalized one, are also stored in GameSeatState before the main screen opens.
                if(mappedGameId == 1194){
                    GameSeatState.INSTANCE.setGameId(gameId);
                    GameSeatState.INSTANCE.setGroupId(groupId);
                }
                Intent intent = new Intent(WebViewActivity.this, NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The main screen opens on the GAME tab with the raw ids as extras, and this page
                // is then closed through the main handler.
                intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                intent.putExtra("gameid", gameId);
                intent.putExtra("groupid", groupId);
                startActivity(intent);
                finishSafely();
            }
        }

        /**
         * A null or empty URL is ignored. Any other URL is handed to whatever app handles
         * ACTION_VIEW, whatever its origin.
         */
        @JavascriptInterface
        public void webToSys_OpenBrowser(String url) {
            if (url == null || url.isEmpty()) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

        @JavascriptInterface
        public void webToSys_OpenWebView(String title, String url) {
            // An empty title opens the URL in a dialog over this page. A non-empty title opens
            // another WebViewActivity, and that new instance replaces the shared static
            // initialUrl.
            if (title.isEmpty()) {
                // 直接打開WebView
                WebViewDialogV2 webViewDialog = new WebViewDialogV2(WebViewActivity.this, url);
                webViewDialog.show();
            }
            else {
                // 打開WebViewActivity，使用指定的標題和網頁鏈接
                Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void webToSys_OtherToBank(String err){

        }

        /**
         * The argument is a JSON object. For example, {"SkuID":"a","Data":"b"} launches the
         * purchase screen with skuId "a" and an empty event_id, and saves "b" so the result can
         * echo it back. Missing keys default to "".
         */
        @JavascriptInterface
        public void webToSys_Purchase(String title){
            JSONObject purchObject = null;
            try {
                purchObject = new JSONObject(title);
                String skuID = purchObject.optString("SkuID", "");
                purchaseData = purchObject.optString("Data", "");

                Intent intent = new Intent(WebViewActivity.this, InAppPurchaseActivity.class);
                intent.putExtra("skuId",skuID);
                intent.putExtra("event_id", "");
                purchaseLauncher.launch(intent);
            } catch (JSONException e) {
                // Malformed JSON is rethrown unchecked, so no result is ever sent back to the
                // page.
                throw new RuntimeException(e);
            }
        }

        /**
         * Here r is passed as the skuId, and d is used both as the event_id and as the data echoed
         * back in sysToWeb_PurchaseLimit.
         */
        @JavascriptInterface
        public void webToSys_PurchaseLimit(String r, String d){
            purchaseData = d;
            Intent intent = new Intent(WebViewActivity.this, InAppPurchaseActivity.class);
            intent.putExtra("skuId",r);
            intent.putExtra("event_id", d);
            purchaseLauncher.launch(intent);
        }

        /**
         * Opens the XIAN_LIANG sub-tab of the bank tab and passes the numeric sku along as an
         * extra. This page stays open.
         */
        @JavascriptInterface
        public void webToSys_PurchaseLimitToBank(int skuId){
            Intent intent = new Intent(WebViewActivity.this, NewMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            intent.putExtra("sub_page_index", NewBankFragment.Tab.XIAN_LIANG.ordinal());
            intent.putExtra("xian_liang_skuid",skuId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void close() {
            finishSafely();
        }

        /**
         * Calls on the WebView must run on its UI thread, so the reload is posted to the main
         * handler.
         */
        @JavascriptInterface
        public void reload() {
            handler.post(new Runnable() {
                public void run() {
                    webView.reload();
                }
            });
        }

        /**
         * The page's title replaces the one from the "title" extra, on the main thread.
         */
        @JavascriptInterface
        public void setTitle(String title) {
            handler.post(new Runnable() {
                public void run() {
                    WebViewActivity.this.setTitle(title);
                }
            });
        }

        /**
         * After a successful store, the recharge data is refreshed in the cache. While a group R
         * game is open, the game is flagged to ask for points, and the back button is swapped for
         * the action button.
         */
        @JavascriptInterface
        public void storeSuccess() {
            handler.post(new Runnable() {
                public void run() {
                    // reload storedValueMessage for member
                    new CheckRechargeRequest(requestCallback).send();

                    GameActivity gameActivity = GameActivity.getGameActivity();
                    if(gameActivity != null
                        && GameIconMapping.isTypeGroupR(gameActivity.getGameId())){
                        gameActivity.needAskPoint = true;
                        actionButton.setVisibility(View.VISIBLE);
                        setBackVisible(false);
                    }
                }
            });
        }

    }

    /**
     * Activity results may arrive off the thread the WebView needs, so delivery is moved to the UI
     * thread.
     */
    private void postPurchaseResult(int payResult, String payLoad, String skuId){
        runOnUiThread(() -> sendPurchaseResult(payResult, payLoad, skuId));
    }

    /**
     * This error dialog does not change dialogMode. Its single button reaches onSingleClick, which
     * only dismisses it.
     */
    public void showErrorDialog(String message) {
        if(this.isFinishing()) {
            return;
        }
        CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(message);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dialog.setSingleButtonStyle(R.drawable.btn_orange, 2131231057);
        dialog.setButtonListener(dialogListener);
        dialog.show();
    }

    /**
     * The Back key closes the whole page instead of stepping back through the WebView's history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishSafely();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * dialogMode is recorded before the finishing check, so it changes even when no dialog is
     * shown. Modes other than 1, 2 and 3 show nothing.
     */
    public void showDialog(String message, int mode) {
        dialogMode = mode;
        if(this.isFinishing()){
            return;
        }
        if (mode == 1) {
            // 則顯示驗證失敗礦
            CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
            dialog.setTitleHtml(message);
            dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
            dialog.setSingleButtonStyle(R.drawable.btn_orange, 2131231057);
            dialog.setButtonListener(dialogListener);
            dialog.show();
        } else if (mode == 2 || mode == 3) {
            // 單機遊戲限制頁，點擊時跳原來所屬頁面
            // mode == 2，儲值頁，mode == 3，上分頁
            CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
            dialog.setTitleHtml(message);
            dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
            dialog.setCancelButtonStyle(R.drawable.btn_orange_light, 2131231055);
            dialog.setConfirmButtonStyle(R.drawable.btn_green, 2131231057);
            dialog.setButtonListener(dialogListener);
            dialog.show();
        }

    }

    /**
     * initWebView starts the load before the handler exists; the client callbacks that use the
     * handler arrive later on the main thread. registerForActivityResult must run before the
     * activity reaches STARTED, so it has to stay in this setup path.
     */
    @Override
    protected void onInitialize() {
        initTitleBar();
        initWebView();
        handler = new Handler(getMainLooper());
        shareHelper = new ToastNotification(this, 4);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.BroadcastActions.opNotifyBox);
        registerReceiver(shareReceiver, intentFilter);
        purchaseLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onPurchaseResult(result)
        );
    }

    /**
     * The null check ties teardown to initWebView having run. The receiver registered in
     * onInitialize is unregistered only in that case.
     */
    @Override
    protected void onReleaseResources() {
        if(webView != null){
            unregisterReceiver(shareReceiver);
            webView.destroy();
        }
    }

    /**
     * Records this screen's class name as the target for notifications, which shareReceiver checks
     * before showing anything.
     */
    @Override
    protected void onResumed() {
        NotificationQueue.setPendingUrl(getLocalClassName());
    }

    /**
     * Posting the finish lets callers on the JavaScript bridge thread close the page from the main
     * thread.
     */
    private void finishSafely() {
        handler.post(new Runnable() {
            public void run() {
                finish();
            }
        });
    }

    /**
     * On the notify-box broadcast, this shows a toast notification built from the "picture_url"
     * and "text" extras.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(AppConfig.BroadcastActions.opNotifyBox)){
                String activityName = getLocalClassName();
                // The toast is skipped unless the pending target set in onResumed is this
                // activity's class name.
                if(!NotificationQueue.getPendingUrl().equals(activityName)) {
                    return;
                }
                String url = intent.getStringExtra("picture_url");
                String text = intent.getStringExtra("text");
                shareHelper.bind(url, text);
                shareHelper.show();
            }
        }
    };

    /**
     * Returns the fully qualified class name, which the title-bar back button uses as the
     * analytics page name.
     */
    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutResId(){ return R.layout.activity_webview; }
}
