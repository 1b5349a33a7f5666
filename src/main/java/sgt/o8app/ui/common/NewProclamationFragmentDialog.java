/*
 * Shows the bulletin page in a dialog WebView and links the page's JavaScript to native
 * navigation, purchases and read-state tracking. onSafeCreate builds the bulletin url, shows a
 * loading dialog and registers the purchase launcher. onCreateView then inflates the layout,
 * configures and loads the WebView, and clears the unread-news hint. The page calls
 * JavaScriptInterface methods through the "MobileApp" object: most open a NewMainActivity tab and
 * dismiss, while purchase calls go through InAppPurchaseActivity and are answered with
 * window.sysToWeb_PurchaseLimit. Red-dot state lives in activeCount and redPointShown and in
 * stored profile keys, and these must be updated together. The host activity must be
 * NewMainActivity, because many paths cast to it.
 */
package sgt.o8app.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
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
import sgt.o8app.main.RemoteConfigHelper;
import sgt.o8app.main.TraceHelper;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bag.BagFragment;
import sgt.o8app.ui.bank.InAppPurchaseActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameMenuFragment;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.o8app.ui.tools.TrackException;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.DataEntry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CheckRechargeRequest;

/**
 * Lifecycle order is onSafeCreate (url, progress, launcher), onCreateView (WebView, handler),
 * onResume/onPause (receiver) and onSafeDestroy (timer and WebView teardown).
 */
public class NewProclamationFragmentDialog extends GuardedFragment {
    /**
     * Host activity captured in onSafeCreate; it is cast to NewMainActivity and Activity
     * throughout, so hosting this dialog in another activity fails with ClassCastException.
     */
    private Context activityContext;
    /**
     * Marker text that every loaded page title must contain, or ProclamationChromeClient closes
     * the dialog.
     */
    public final String bulletinTitle = "APP公告";
    private WebView webView = null;
    private View rootView;
    /**
     * The one loading dialog this fragment owns; null means none is showing, and
     * showProgressDialog reuses a live one instead of stacking another.
     */
    private MessageDialogFragment progressFragment = null;
    /**
     * Main-looper handler created in onCreateView; closeDialog posts through it so dismissal
     * happens on the main thread even when triggered from the JavaScript bridge or the timer
     * thread.
     */
    private Handler mainHandler = null;
    /**
     * Stays empty when onSafeCreate finds no WebsiteFacade instance; an empty url makes
     * setupWebView load nothing and makes isBulletinHost return false.
     */
    private String url = "";
    /**
     * Tracks registration so onResume and onPause never register twice or unregister a receiver
     * that is not registered.
     */
    private boolean receiverRegistered = false;
    /**
     * True when every active item counts as read; each update is mirrored into the redDotClear
     * profile key.
     */
    private boolean redPointShown = false;
    /**
     * Number of active ids last reported by webToSys_activeShowList; it is 0 until that call, so
     * webToSys_readActive compares against 0 before then.
     */
    private int activeCount = 0;
    /**
     * Event id held between launching a purchase and replying to the page; sendPurchaseLimit
     * clears it after each reply.
     */
    private String purchaseEventId = "";
    private String purchasePayload = "";
    /**
     * Load watchdog, armed on page start only during first login; cancelled on page finish and on
     * destroy.
     */
    private Timer loadTimer = null;
    /**
     * Registered in onSafeCreate; every purchase bridge call launches through it and the result
     * lands in onPurchaseResult.
     */
    private ActivityResultLauncher<Intent> purchaseLauncher;

    private class JavaScriptInterface {

        @JavascriptInterface
        public void webToSys_CloseWebView() {
            // Logs under the inner class name, then closes through closeDialog so the bottom-bar
            // step and settings hint run just as they do on cancel.
            AnalyticsHelper.logEvent(this.getClass().getName(), "popup_op");
            closeDialog();
        }

        @JavascriptInterface
        public void webToSys_PurchaseLimit(String skuId, String eventId) {
            // Remembered so the reply from onPurchaseResult carries the same event id back to the
            // page.
            purchaseEventId = eventId;

            Intent intent = new Intent(getContext(), InAppPurchaseActivity.class);
            intent.putExtra("skuId", skuId);
            intent.putExtra("event_id", eventId);
            purchaseLauncher.launch(intent);
        }

        @JavascriptInterface
        public void webToSys_Purchase(String skuData) {
            JSONObject skuJson;
            try {
                skuJson = new JSONObject(skuData);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            String skuId = skuJson.optString("SkuID", "");
            purchaseEventId = skuJson.optString("data", "");
            // Unlike webToSys_PurchaseLimit, the event id is not put on the intent; it is only
            // kept for the reply.
            Intent intent = new Intent(getContext(), InAppPurchaseActivity.class);
            intent.putExtra("skuId", skuId);
            purchaseLauncher.launch(intent);
        }

        @JavascriptInterface
        public void webToSys_PurchaseLimitToBank(int skuId) {
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing NewMainActivity forward rather
            // than stacking a new one, and the extras select the bank limited-offer sub page with
            // this sku.
            Intent intent = new Intent(getContext(), NewMainActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            );
            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            intent.putExtra("sub_page_index", NewBankFragment.Tab.XIAN_LIANG.ordinal());
            intent.putExtra("xian_liang_skuid", skuId);
            startActivity(intent);

            dismiss();
        }

        @JavascriptInterface
        public void webToSys_Gift_Purchase(String pid) {
            // The package id is persisted in the profile rather than passed as an extra, then the
            // bank product-package sub page is opened.
            ModelHelper.setString(GlobalModel.ProfileKeys.packageId, pid);
            Intent intent = new Intent(activityContext, NewMainActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            );
            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            intent.putExtra("sub_page_index", NewBankFragment.Tab.PRODUCT_PACKAGE.ordinal());
            startActivity(intent);

            dismiss();
        }

        @JavascriptInterface
        public void webToSys_JoinGame(int gameType, int roomId) {
            // Only proceeds when no native, web or H5 game screen is open; otherwise the host
            // shows the validation message and the dialog stays.
            if (GameActivity.getGameActivity() == null
                    && GameWebViewActivity.getInstance() == null
                    && H5GameWebViewActivity.getInstance() == null) {
                // Both ids must be positive; for example, (3, 0) does nothing and leaves the
                // dialog open.
                if (gameType > 0 && roomId > 0) {
                    Intent intent = new Intent(getContext(), NewMainActivity.class);
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    );
                    intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                    intent.putExtra("gameid", gameType);
                    intent.putExtra("groupid", roomId);
                    startActivity(intent);

                    dismiss();
                }
            } else {
                ((NewMainActivity) getActivity()).showDialog(getString(R.string.gametype_validation_message), null, NewMainActivity.DialogType.MESSAGE);
            }
        }

        @JavascriptInterface
        public void webToSys_ChangePage(String pageId) {

            switch (pageId) {
                case "1":  //礼品箱
                    Intent intent1 = new Intent(activityContext, NewMainActivity.class);
                    intent1.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    );
                    intent1.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent1.putExtra("sub_page_index", BagFragment.Tab.BOX.ordinal());
                    getContext().startActivity(intent1);
                    break;
                case "2":  //卡包
                    Intent intent2 = new Intent(activityContext, NewMainActivity.class);
                    intent2.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    );
                    intent2.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent2.putExtra("sub_page_index", BagFragment.Tab.CARD.ordinal());
                    getContext().startActivity(intent2);
                    break;
                case "3":  //赠送记录
                    Intent intent3 = new Intent(activityContext, NewMainActivity.class);
                    intent3.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    );
                    intent3.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent3.putExtra("sub_page_index", BagFragment.Tab.GIFT.ordinal());
                    getContext().startActivity(intent3);
                    break;
                case "4":
                    Intent intent4 = new Intent(activityContext, NewMainActivity.class);
                    intent4.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    );
                    intent4.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    intent4.putExtra("sub_page_index", BagFragment.Tab.CAMPAIGN.ordinal());
                    getContext().startActivity(intent4);
                    break;
                case "5": //開始遊戲
                    ((NewMainActivity) activityContext).switchToTab(NewMainActivity.Tab.GAME);
                    break;
                case "6":  // 我要儲值
                    // While a game activity exists, the host asks through a BANK_MESSAGE dialog
                    // instead of navigating; case 7 does the same with BANK_PASSBOOK.
                    if (GameActivity.getGameActivity() != null) {
                        ((NewMainActivity) activityContext).showDialog(getContext().getString(R.string.dialog_discard_title), null, NewMainActivity.DialogType.BANK_MESSAGE);
                    } else {
                        Intent intent6 = new Intent(activityContext, NewMainActivity.class);
                        intent6.addFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        );
                        intent6.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                        intent6.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                        getContext().startActivity(intent6);
                    }
                    break;
                case "7":  // 帳戶明細
                    if (GameActivity.getGameActivity() != null) {
                        ((NewMainActivity) activityContext).showDialog(getContext().getString(R.string.dialog_discard_title), null, NewMainActivity.DialogType.BANK_PASSBOOK);
                    } else {
                        Intent intent7 = new Intent(activityContext, NewMainActivity.class);
                        intent7.addFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        );
                        intent7.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                        intent7.putExtra("sub_page_index", NewBankFragment.Tab.PASSBOOK.ordinal());
                        getContext().startActivity(intent7);
                    }
                    break;
                case "8":  // 會員中心
                    Intent intent8 = new Intent(getContext(), MemberPortfolioActivity.class);
                    getContext().startActivity(intent8);
                    break;
                case "9":
                    Intent intent9 = new Intent(activityContext, NewMainActivity.class);
                    intent9.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    );
                    intent9.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                    intent9.putExtra("sub_page_index", NewBankFragment.Tab.SUBSCRIPTION.ordinal());
                    getContext().startActivity(intent9);
                    break;
                case "10": // 序號充值
                    Intent intent10 = new Intent(activityContext, NewMainActivity.class);
                    intent10.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    );
                    intent10.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                    intent10.putExtra("sub_page_index", NewBankFragment.Tab.SERIAL_NUMBER.ordinal());
                    getContext().startActivity(intent10);
                    break;
                case "11":  //APP登入
                    // Opens RegisterActivity in login mode, prefilled with the stored account and
                    // login source.
                    Intent loginIntent = new Intent(activityContext, RegisterActivity.class);
                    loginIntent.putExtra("is_register", false);
                    loginIntent.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
                    loginIntent.putExtra("account_existed", true);
                    loginIntent.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
                    loginIntent.putExtra("comeFrom", 1);
                    getContext().startActivity(loginIntent);
                    break;
            }
            // Runs for every code, so the bulletin closes even when the navigation was replaced by
            // a dialog.
            dismiss(); // 關閉dialog
        }

        @JavascriptInterface
        public void webToSys_OpenBrowser(String url) {
            // Null or empty urls are ignored; any other string is handed to ACTION_VIEW without
            // checking its scheme.
            if (url != null && !url.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void webToSys_OpenWebView(String title, String url) {
            // Drops repeated taps that arrive too quickly in a row.
            if (CommonUtils.isRapidClick()) {
                return;
            }

            AnalyticsHelper.logEvent(NewProclamationFragmentDialog.this.getClass().getName(), "click_webview_popup_bulletin_success");

            // An empty title opens an in-app WebViewDialogV2, which is built on the UI thread
            // because this runs on the bridge thread; a non-empty title opens a full
            // WebViewActivity.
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
                GameMenuFragment.skipStoredOfferPopup = true;
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void webToSys_IsShowRedPoint(int isShowRedPoint) {

            // The mapping is inverted: 0 means the red dot is cleared (true), and any other value,
            // for example 1, stores false.
            if (isShowRedPoint == 0) {
                redPointShown = true;
            } else {
                redPointShown = false;
            }

            ModelHelper.setBoolean(GlobalModel.ProfileKeys.redDotClear, redPointShown);
        }

        @JavascriptInterface
        public void trackEvent(String strJson) {
            // Forwards the page's raw JSON to analytics unchanged.
            AnalyticsHelper.logEventFromJsonString(strJson);
        }

        @JavascriptInterface
        public void webToSys_StoreData(String params) {
            // Saves an opaque string in the profile; webToSys_GetData returns whatever was saved
            // last, so a later load of the page can read it back.
            ModelHelper.setString(GlobalModel.ProfileKeys.newProclamationStoreData, params);
        }

        @JavascriptInterface
        public String webToSys_GetData() {
            return ModelHelper.getString(GlobalModel.ProfileKeys.newProclamationStoreData);
        }

        @JavascriptInterface
        public void webToSys_OtherToBank(String bankLinkID) {
        }

        @JavascriptInterface
        public void webToSys_ChangeTab(String tag) {
            Intent intent = new Intent(activityContext, NewMainActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            );
            intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            switch (tag) {
                case "1":
                    intent.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                    break;
                case "2":
                    intent.putExtra("sub_page_index", NewBankFragment.Tab.PRODUCT_PACKAGE.ordinal());
                    break;
                case "3":
                    intent.putExtra("sub_page_index", NewBankFragment.Tab.SERIAL_NUMBER.ordinal());
                    break;
            }
            startActivity(intent);

            dismiss();
        }

        private boolean isNumeric(String str) {
            // True only when every character is a digit; an empty string returns true because the
            // loop never runs.
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return false;
                }
            }
            return true;
        }

        private void sendActiveListToWeb(JSONArray activeArray) {
            // Wraps the ids as {"data":[...]} and passes the JSON text between single quotes to
            // window.activeShowList; if the put fails, the error is only logged and an empty
            // object is sent.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("data", activeArray);
            } catch (JSONException e) {
                AppLogger.error("sendReadActiveListToWebView JSONException = " + e);
            }

            String script = String.format("javascript:window.activeShowList('%s')", jsonObject);
            // evaluateJavascript has to run on the UI thread, which is why callers go through
            // postActiveList.
            webView.evaluateJavascript(script, this::onScriptResult);
        }

        private void onScriptResult(String value) {
        }

        private void postActiveList(JSONArray activeArray){
            requireActivity().runOnUiThread(()->{
                sendActiveListToWeb(activeArray);
            });
        }

        private void loadActiveIds(ArrayList<Integer> list){
            // The stored list is comma-separated and empty segments are skipped: "" gives no ids
            // and "3,,9" gives [3, 9]; a non-number segment throws, and the caller catches it.
            String redDotListString = ModelHelper.getString(GlobalModel.ProfileKeys.redDotList);
            String[] redDotListArray = redDotListString.split(",");
            for (String redDotString : redDotListArray) {
                if (redDotString.equals("")) {
                    continue;
                }

                list.add(Integer.parseInt(redDotString));
            }
        }

        private void parseActiveIds(ArrayList<Integer> list, String strJson){
            // Expects an object whose "data" is an array of integers; a missing key or non-integer
            // element throws into the caller's catch.
            JsonObject jsonObject = (JsonObject) JsonParser.parseString(strJson);
            JsonArray dataArray = jsonObject.get("data").getAsJsonArray();
            for (int i = 0; i < dataArray.size(); i++) {
                list.add(dataArray.get(i).getAsInt());
            }
        }

        @JavascriptInterface
        public void webToSys_activeShowList(String strJson) {

            try{
                ArrayList<Integer> activeList = new ArrayList<>();
                ArrayList<Integer> readActiveList = new ArrayList<>();
                parseActiveIds(activeList, strJson);
                loadActiveIds(readActiveList);
                // Drops read ids that are no longer active, so stale entries do not count toward
                // the read total.
                readActiveList.retainAll(activeList);
                activeCount = activeList.size();
                // True only when every active id is read; for example, active [3,5] with stored
                // "3,5,9" gives read [3,5], and 2 == 2.
                redPointShown = (activeCount == readActiveList.size());
                ModelHelper.setBoolean(GlobalModel.ProfileKeys.redDotClear, redPointShown);
                JSONArray activeListArray = new JSONArray();
                for (int i = 0; i < readActiveList.size(); i++) {
                    activeListArray.put(readActiveList.get(i));
                }
                postActiveList(activeListArray);
            } catch (Exception e) {
                AppLogger.error("webToSys_activeShowList Exception = " + e);
            }
        }

        @JavascriptInterface
        public String webToSys_activeShow(int activite_id){
            DataEntry entry = GlobalModel.ProfileKeys.activityId;

            if (ModelHelper.getInt(entry) < activite_id){
                ModelHelper.setInt(entry, activite_id);
                return "true";
            }
            return "false";
        }

        @JavascriptInterface
        public String webToSys_newsShow(int bulletinId){
            DataEntry entry = GlobalModel.ProfileKeys.newsId;

            if (ModelHelper.getInt(entry) < bulletinId){
                ModelHelper.setInt(entry, bulletinId);
                return "true";
            }
            return "false";
        }

        @JavascriptInterface
        public void webToSys_readActive(String activeId) {
            // Duplicates are found by exact string match against the stored comma list, so "05"
            // and "5" count as different.
            try {
                String redDotListString  = ModelHelper.getString(GlobalModel.ProfileKeys.redDotList);
                String[] redDotListArray = redDotListString.split(",");
                ArrayList<String> redDotListAL = new ArrayList<>(Arrays.asList(redDotListArray));
                boolean isRepeat = false;
                for (int i = 0; i < redDotListAL.size(); i++) {
                    if (activeId.equals(redDotListAL.get(i))) {
                        isRepeat = true;
                    }
                }

                // Appends only digit-only ids not already stored; for example, stored "3" plus "5"
                // becomes "3,5".
                if (isNumeric(activeId) && !isRepeat) {
                    String newRedDotListString;
                    if (!redDotListString.isEmpty()) {
                        newRedDotListString = redDotListString + "," + activeId;
                    } else {
                        newRedDotListString = activeId;
                    }

                    ModelHelper.setString(GlobalModel.ProfileKeys.redDotList, newRedDotListString);

                    // Counts every stored entry, including ids no longer active, against
                    // activeCount; with activeCount 2 and stored "3,5", the dot is cleared.
                    redPointShown = (activeCount == newRedDotListString.split(",").length);
                    ModelHelper.setBoolean(GlobalModel.ProfileKeys.redDotClear, redPointShown);
                }
            } catch (Exception e) {
                AppLogger.error("webToSys_readActive Exception = " + e);
            }
        }
    }

    /**
     * A cancelled purchase or a result without data replies 0 with an empty payload; success
     * starts a CheckRechargeRequest to refresh cached stored-value data, then replies 1 with the
     * "payLoad" extra.
     */
    private void onPurchaseResult(ActivityResult resultUnwrap){
        if (resultUnwrap.getData() == null || resultUnwrap.getResultCode() != Activity.RESULT_OK) {
            runPurchaseLimitOnUi(0, "", purchaseEventId);
            return;
        }

        new CheckRechargeRequest(checkRechargeCallback).send();

        Intent result = resultUnwrap.getData();
        int purchaseResult = 1;
        purchasePayload = result.getStringExtra("payLoad");

        runPurchaseLimitOnUi(purchaseResult, purchasePayload, purchaseEventId);
    }

    private void runPurchaseLimitOnUi(int result, String payload, String eventId) {
        ((Activity) activityContext).runOnUiThread(() -> {
            sendPurchaseLimit(result, payload, eventId);
        });
    }

    private void sendPurchaseLimit(int result, String payload, String eventId){
        // Example: result 1, payload p and event e produce
        // window.sysToWeb_PurchaseLimit('1','p','e'); the values are inserted as formatted,
        // between single quotes.
        final String script = String.format("javascript:window.sysToWeb_PurchaseLimit('%s','%s','%s')", result, payload, eventId);

        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });

        // Cleared so a later reply cannot reuse this purchase's event or payload.
        purchaseEventId = "";
        purchasePayload = "";
    }

    /**
     * On success, caches the qualification, message, picture url and bag intro url under
     * CacheKeys; a failure is only logged.
     */
    private CheckRechargeRequest.CheckRechargeListener checkRechargeCallback = new CheckRechargeRequest.CheckRechargeListener() {
        @Override
        public void onSuccess(int storedValueQualification, String storedValueNews, String storedValueMessage, String storedValuePicUrl, String storedValueBagIntroUrl, String storedValueNameWeb) {
            ModelHelper.setInt(GlobalModel.CacheKeys.storedValueQualification, storedValueQualification);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValueMessage, storedValueMessage);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValuePicUrl, storedValuePicUrl);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValueBagIntroUrl, storedValueBagIntroUrl);
        }

        @Override
        public void onFailure(String responseString) {
            AppLogger.error("CheckRechargeRequest response Error:\n" + responseString);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(21)
    private void setupWebView() {
        webView = rootView.findViewById(R.id.web_view);
        // Kept invisible until onPageFinished reveals it, so a half-loaded page never shows over
        // the background colour.
        webView.setVisibility(View.INVISIBLE);
        webView.setBackgroundColor(getResources().getColor(R.color.primary_dark));
        //Load settings
        webView.getSettings().setJavaScriptEnabled(true);
        // Bypasses the cache so each open fetches the current bulletin.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //Add javaScript
        Object webToSysIns = new NewProclamationFragmentDialog.JavaScriptInterface();
        // The name the page uses to reach the bridge, as window.MobileApp.webToSys_*.
        webView.addJavascriptInterface(webToSysIns, "MobileApp");
        //Add webViewClient
        webView.setWebViewClient(new NewProclamationFragmentDialog.ProclamationWebViewClient(getActivity()));
        //Add webChromeClint
        webView.setWebChromeClient(new NewProclamationFragmentDialog.ProclamationChromeClient());
        // hide scroll bars
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Logs a scaled size for diagnostics only; the size actually applied is the fixed one
        // below.
        AppLogger.info("Scaled " + (int) (16.0f / getResources().getConfiguration().fontScale)
                + " " + getResources().getConfiguration().fontScale);
        // A fixed default font size and 100% text zoom keep the page layout the same whatever the
        // system font scale.
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setTextZoom(100);

        if (!url.isEmpty()) {
            //Load html
            webView.loadUrl(url);
        }
    }

    private class ProclamationWebViewClient extends WebViewClient {
        private Context context;

        public ProclamationWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Without a NewMainActivity instance, this returns before logging, arming the watchdog
            // or calling super.
            if(NewMainActivity.getInstance() == null)
                return;

            AppLogger.info("url: " + url);

            // Only during first login, a watchdog is armed with a delay from remote config, and
            // any earlier timer is cancelled so only the latest page start counts. If the page has
            // not finished by then, the task reports a TrackException and closes the dialog from
            // the timer thread, relying on closeDialog's main-thread post.
            if (ModelHelper.getBoolean(GlobalModel.CacheKeys.isFirstLogin)) {
                if (loadTimer != null)
                    loadTimer.cancel();
                loadTimer = new Timer();
                loadTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ErrorReporter.reportCrash(new TrackException("NewAppDialogLoadingError"), null);
                        dismissProgress();
                        closeDialog();
                    }
                }, RemoteConfigHelper.getDialogTimer(0));
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Finishing the load removes the spinner, disarms the watchdog, reveals the page and
            // ends the ShowAppBulletin trace.
            dismissProgress();
            if (loadTimer != null)
                loadTimer.cancel();

            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
            // 停止追蹤
            TraceHelper.stopTrace("ShowAppBulletin");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLogger.error("url: " + failingUrl + " error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Shows the loading message again; showProgressDialog updates the existing dialog if
            // one is still up.
            showProgress(getString(R.string.web_page_loading));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLogger.info("url: " + url);
            if (isBulletinHost(url)) {
                view.loadUrl(url);
            } else {
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    AppLogger.warn("no activity for url: " + url);
                }
            }
            return true;
        }

        /**
         * Compares hosts ignoring case and accepts only http or https targets; when the bulletin
         * url has no host, every link counts as external.
         */
        private boolean isBulletinHost(String target) {
            Uri base = Uri.parse(NewProclamationFragmentDialog.this.url);
            Uri uri = Uri.parse(target);
            String scheme = uri.getScheme();
            return base.getHost() != null
                    && base.getHost().equalsIgnoreCase(uri.getHost())
                    && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    private class ProclamationChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Any title without the marker, such as an error page's, closes the dialog directly
            // with dismissAllowingStateLoss, so closeDialog's bottom-bar step is skipped.
            if (!title.contains(bulletinTitle)) {
                dismissAllowingStateLoss();
                dismissProgress();
            }
        }
    }

    /**
     * Listens for updateNewsHint while the dialog is resumed and clears the unread flag whenever
     * another sender reports a non-zero message id.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity activity = (NewMainActivity) getActivity();

            if (null == activity) {
                AppLogger.warn("NewsFragment receive broadcast when MainActivity has been destroyed.");
                return;
            }

            int networkState = ModelHelper.getInt(GlobalModel.CacheKeys.networkState);
            // A non-zero network state only dismisses the host's progress and stops.
            if (networkState != 0) {
                activity.dismissProgress();
                return;
            }

            // Re-broadcasts with msgid 0; that echo reaches this receiver again but fails the
            // non-zero check, so it does not loop.
            if (intent.getAction().equals(AppConfig.BroadcastActions.updateNewsHint) &&
                    intent.getExtras().getInt("msgid") != 0) {

                ModelHelper.setBoolean(GlobalModel.CacheKeys.unreadIsNewsInfoId, false);
                Intent refresh = new Intent(AppConfig.BroadcastActions.updateNewsHint);
                refresh.putExtra("msgid", 0);

                getActivity().sendBroadcast(refresh);
            }
        }
    };


    /**
     * Takes no arguments; the url and all other state are set up in onSafeCreate.
     */
    public static NewProclamationFragmentDialog newInstance() {
        NewProclamationFragmentDialog fragment = new NewProclamationFragmentDialog();
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        closeDialog();
    }

    private void closeDialog() {
        // Needs mainHandler, which onCreateView creates, so it must not be reached before the view
        // exists.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activityContext != null && ((NewMainActivity) activityContext).getBottomBarHelper() != null) {
                    // When the host's pending bottom-bar step is 3 or lower, step 5 is requested;
                    // at a higher step, only the settings hint is sent.
                    if (((NewMainActivity) activityContext).getBottomBarHelper().getPendingStep() <= 3) {
                        ((NewMainActivity) activityContext).getBottomBarHelper().requestStep(5, true, true);
                    }
                    ((NewMainActivity) activityContext).sendSettingsHintBroadcast();
                }

                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is set up and starts loading before mainHandler exists; page JavaScript runs
        // only after loading, by which time the handler has been created.
        rootView = inflater.inflate(R.layout.fragment_new_proclamation, container, false);

        setupWebView();

        mainHandler = new Handler(Looper.getMainLooper());

        // 更新新聞公告ID
        ModelHelper.setBoolean(GlobalModel.CacheKeys.unreadIsNewsInfoId, false);

        // Opening the bulletin counts as reading the news: the unread flag is cleared, and msgid 0
        // is broadcast so listeners hide their hint.
        Intent updateNewsHint = new Intent(AppConfig.BroadcastActions.updateNewsHint);
        updateNewsHint.putExtra("msgid", 0);
        getActivity().sendBroadcast(updateNewsHint);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered only while the dialog is resumed.
        unregisterReceiver2();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver2();
    }

    private void registerReceiver2() {
        // The flag stops a second registration, and stops unregistering a receiver that was never
        // registered, which Android rejects with IllegalArgumentException.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppConfig.BroadcastActions.updateNewsHint);
            getActivity().registerReceiver(broadcastReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterReceiver2() {
        if (receiverRegistered) {
            receiverRegistered = false;
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Must run before onCreateView, because setupWebView reads the url built here.
        activityContext = getActivity();
        if (WebsiteFacade.getInstance() != null) {
            // The url is the WebsiteFacade base value, the bulletin path and product name "gp";
            // without a facade instance it stays empty and nothing loads.
            url = WebsiteFacade.getInstance().getValue(0) + "/MVC/DynamicPages/MobileApp/News/Bulletin?Platform=android&ProductName=";

            url += "gp";
        }

        // Loading is shown before the view exists and is removed by onPageFinished, the title
        // check or the watchdog.
        showProgress(getString(R.string.web_page_loading));

        setStyle(2, R.style.FragmentDialogTheme);

        // Registration has to happen during creation, before the fragment starts, as the
        // activity-result API requires.
        purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onPurchaseResult
        );
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();

        // Stops the watchdog so it cannot close an already destroyed dialog, then releases the
        // WebView.
        if (loadTimer != null)
            loadTimer.cancel();
        if (webView != null)
            webView.destroy();
    }

    /**
     * Dismisses the progress dialog.
     */
    public void dismissProgress() {
        if (progressFragment != null) {
            progressFragment.dismissAllowingStateLoss();
            progressFragment = null;
        }
    }

    public void onEventAction(String action) {
        // A closed or failed connection dismisses the bulletin directly, without closeDialog's
        // bottom-bar step.
        if (action.equals(AppConfig.BroadcastActions.connectionClosed) ||
                action.equals(AppConfig.BroadcastActions.connectionError)) {
            dismiss();
        }
    }

    public void showProgress(String title) {
        // Same as showProgressDialog with no show listener.
        showProgressDialog(title, null);
    }

    /**
     * Shows a progress dialog, or updates its message if one is already shown.
     */
    public void showProgressDialog(String title, DialogInterface.OnShowListener listener) {
        if (progressFragment == null) {
            progressFragment = MessageDialogFragment.newInstance(title, ScaledHelper.getMinScale(), listener);

            // The dialog is added through the host's fragment manager with
            // commitAllowingStateLoss, so it can be shown even after the host has saved its state.
            androidx.fragment.app.FragmentTransaction ft = ((NewMainActivity) activityContext).getSupportFragmentManager().beginTransaction();
            ft.add(progressFragment, "progressFragment");
            ft.commitAllowingStateLoss();
        } else {
            progressFragment.setMessage(title);
        }
    }
}
