/*
 * Shows a web page in a dialog fragment and gives it a JavaScript bridge named "MobileApp", so the
 * page can start in-app purchases, switch app screens, open other pages or apps, and set screen
 * orientation for replays. The constructors build the page URL. onSafeCreate captures the activity
 * and registers the purchase launcher. onCreateView inflates a layout and setupWebView loads the
 * page. Bridge calls arrive off the main thread, so UI work is posted to the handler or rootView.
 * Purchase results return through onPurchaseResult and reach the page as sysToWeb_PurchaseLimit.
 * Shared state is purchaseEventId/payLoad, replayState, the commonDialog/dialogType pair, and the
 * game and seat ids in GameSeatState.
 */
package sgt.o8app.ui.op;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import app.base.GuardedFragment;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.gamestate.GameSeatState;

import java.net.URISyntaxException;
import java.util.Locale;

import profile.App;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bag.BagFragment;
import sgt.o8app.ui.bank.InAppPurchaseActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.OpInfo;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.common.WebViewDialogV2;
import sgt.o8app.ui.game.BattleNewHallActivity;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.o8app.ui.game.ScratchCardActivity;
import sgt.o8app.ui.game.fishLobby.FishKingLobbyActivity;
import sgt.o8app.ui.game.seriesHall.SeriesHallWebViewActivity;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CheckRechargeRequest;

/**
 * 儲值會彈出的Dialog
 */
public class PurchaseDialog extends GuardedFragment {

    /**
     * Only the ordinal of PLAYING (0) is compared in webToSys_ReplayIsPlay; any other int the page
     * sends, including PLAYOFF's 1, counts as not playing.
     */
    public enum Replay {
        PLAYING,
        PLAYOFF;
    }

    private View rootView;
    private Context context = null;
    private OnActionListener actionListener = null;
    private WebView webView = null;
    private Handler handler = null;

    private ActivityResultLauncher<Intent> purchaseLauncher;
    /**
     * Event id of the purchase now in flight, set before purchaseLauncher is launched so
     * onPurchaseResult can echo it back; sendPurchaseLimitResult resets it to "".
     */
    private String purchaseEventId = "";
    private String payLoad = "";

    private String title = "";
    private String url = "";
    private boolean liveShow = false;
    private TextView titleView = null;
    private CustomButton okButton = null;
    private RelativeLayout buttonLayout = null;

    // 回放資訊的畫面方向
    private int replayState = 0;
    /**
     * Value given by the four-argument constructor; webToSys_ReplayIsPlay passes it through
     * GameIconMapping.getSortOrder to restore an orientation once no replay is playing. It stays 0
     * with the three-argument constructor.
     */
    private int replayMode = 0;

    /**
     * When liveShow is set, the product suffix and then "&liveshow=1" are appended in that order,
     * so url "U" becomes U + suffix + "&liveshow=1". isPageOrigin later compares against this
     * extended url.
     */
    public PurchaseDialog(String title, String url, boolean liveShow) {
        this.title = title;
        this.url = url;
        this.liveShow = liveShow;
        if (liveShow) {
            this.url += CommonUtils.getProductSuffix(0);
            this.url += "&liveshow=1";
        }
    }

    public PurchaseDialog(String title, String url, boolean liveShow, int replayMode) {
        this.title = title;
        this.url = url;
        this.liveShow = liveShow;
        if (liveShow) {
            this.url += CommonUtils.getProductSuffix(0);
            this.url += "&liveshow=1";
        }
        this.replayMode = replayMode;
    }

    /**
     * With an action listener set, OK only notifies it and leaves closing to the listener; with
     * none, the dialog closes itself.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_ok) {
                if (PurchaseDialog.this.actionListener != null) {
                    PurchaseDialog.this.actionListener.onAction();
                } else {
                    PurchaseDialog.this.onSafeDestroy();
                }
            }
        }
    };
    /**
     * Results of the recharge check fired after a successful purchase are cached in ModelHelper
     * under the storedValue keys; failures are only logged and leave earlier cached values as they
     * were.
     */
    private CheckRechargeRequest.CheckRechargeListener purchaseLimitCallback = new CheckRechargeRequest.CheckRechargeListener() {


        @Override
        public void onSuccess(int qualification, String code, String message, String picUrl, String bagIntroUrl, String extra) {
            ModelHelper.setInt(GlobalModel.CacheKeys.storedValueQualification, qualification);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValueMessage, message);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValuePicUrl, picUrl);
            ModelHelper.setString(GlobalModel.CacheKeys.storedValueBagIntroUrl, bagIntroUrl);
        }

        @Override
        public void onFailure(String msg) {
            AppLogger.error("CheckRechargeRequest response Error:\n" + msg);
        }
    };
    /**
     * 多用途的CommonDialog
     * dialogType指定用途
     */
    private CommonDialog commonDialog = null;
    private DialogType dialogType = DialogType.MESSAGE;
    /**
     * Buttons of the CHANGE_GAME confirmation raised by webToSys_JoinGame. Confirm leaves the game
     * and seat ids in GameSeatState for the action listener to use; cancel zeroes them.
     */
    private CommonDialog.NoOpButtonListener commonDialogListener = new CommonDialog.NoOpButtonListener() {

        @Override
        public void onConfirmClick() {

            // dialogType is read at click time, so it must still hold the type that showDialog set
            // when it built this dialog. MESSAGE clicks fall through and do nothing.
            switch (dialogType) {
                case CHANGE_GAME:
                    dismissDialog();
                    if (actionListener != null) {
                        actionListener.onAction();
                    }
                    break;
            }

        }

        @Override
        public void onCancelClick() {
            // 取消時清除要跳轉的遊戲與座位
            GameSeatState.INSTANCE.setGameId(0);
            GameSeatState.INSTANCE.setSeatId(0);
            dismissDialog();
        }

        @Override
        public void onSingleClick() {
        }
    };

    // 離開前通知目前開啟中的遊戲畫面
    private void leaveGameScreens() {
        // Auto-play mode is turned on if any of the three game screens has a live instance, before
        // the lobby handling below.
        if (GameActivity.getGameActivity() != null ||
                H5GameWebViewActivity.getInstance() != null ||
                GameWebViewActivity.getInstance() != null) {
            ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, true);
        }
        // At most one lobby branch runs, checked in this order; a fish lobby takes priority over
        // the battle hall, which takes priority over the series hall or scratch card.
        if (FishKingLobbyActivity.getInstance() != null) {
            FishKingLobbyActivity.getInstance().rememberLobbyState();
        } else if (BattleNewHallActivity.getInstance() != null) {
            BattleNewHallActivity.getInstance().openGameTab();
        } else if (SeriesHallWebViewActivity.getInstance() != null || ScratchCardActivity.getInstance() != null) {
            ModelHelper.setBoolean(GlobalModel.CacheKeys.isNeedToBackSeatLobby, true);
        }
    }

    private class WebAppBridge {

        @JavascriptInterface
        public void storeSuccess() {
        }

        @JavascriptInterface
        public void trackEvent(String s) {
            AnalyticsHelper.logEventFromJsonString(s);
        }

        @JavascriptInterface
        public void webToSys_CloseWebView() {
            // Lets the page close the dialog itself.
            onSafeDestroy();
        }

        @JavascriptInterface
        public void webToSys_ReplayIsPlay(int value) {

            // While a replay plays, replayState picks the orientation: 2 gives landscape, anything
            // else portrait. replayState is only set by an earlier webToSys_ReplayInfo call, and
            // is 0 before that.
            if (value == Replay.PLAYING.ordinal()) {
                // 影片播放中，依回放資訊決定方向
                if (replayState == 2) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                // 沒有播放影片，恢復遊戲預設方向
                try {
                    // Mapping of the looked-up value: 0 or 1 gives portrait, 2 sensor landscape, 3
                    // free sensor rotation. Any other value leaves the current orientation
                    // unchanged. Any exception falls back to portrait.
                    int orientation = GameIconMapping.getSortOrder(replayMode);
                    if (orientation == 0 || orientation == 1) {
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (orientation == 2) {
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else if (orientation == 3) {
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                } catch (Exception ex) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ex.printStackTrace();
                }
            }
        }

        // 詢問狀態
        @JavascriptInterface
        public void webToSys_ReplayInfo(int state) {
            postReplayInfo(state);

        }

        private void postReplayInfo(int value) {
            // evaluateJavascript must run on the UI thread, so the reply is posted to rootView
            // instead of being sent from the bridge thread.
            rootView.post(() -> {
                sendReplayInfo(value);
            });
        }

        private void sendReplayInfo(int value) {

            // replayState is stored before replying, so a later webToSys_ReplayIsPlay uses the
            // same value the page receives. If the lookup returns 2, the script is
            // "javascript:window.sysToWeb_ReplayInfo('2')".
            replayState = GameIconMapping.getSortOrder(value);
            final String javaScript = String.format("javascript:window.sysToWeb_ReplayInfo('%s')", replayState);
            if (webView != null) {
                webView.evaluateJavascript(
                        javaScript,
                        PurchaseDialog::ignoreResult
                );
            }
        }

        @JavascriptInterface
        public void webToSys_ReplayShare(String id) {
            // Rapid repeated taps are dropped so only one share chooser opens.
            if (CommonUtils.isRapidClick()) {
                return;
            }
            // Plain-text ACTION_SEND with the given id as the text, started from the fragment's
            // context.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, id);
            shareIntent.setType("text/plain");
            getContext().startActivity(shareIntent);
        }

        @JavascriptInterface
        public void webToSys_JoinGame(int game_id, int seat_id) {

            if (CommonUtils.isRapidClick()) {
                return;
            }
            // Both ids must be positive. For example (5, 0) returns before anything is stored, so
            // no confirmation appears.
            if (game_id <= 0 || seat_id <= 0) {
                return;
            }

            GameSeatState.INSTANCE.setGameId(game_id);
            GameSeatState.INSTANCE.setSeatId(seat_id);

            // The ids are stored first, then the confirmation is posted to the main thread;
            // CommonDialog construction needs the UI thread. If a CommonDialog is already showing,
            // showDialog returns and the stored ids stay set.
            handler.post(() -> showDialog("是否確定離開遊戲", null, DialogType.CHANGE_GAME));
        }


        /**
         * 限量商品的儲值流程，導向銀行儲值頁
         *
         * @param skuId               商品序號
         * @param limDistId           授信序號
         * @param confirmActionParams 本地端需要的資訊
         */
        @JavascriptInterface
        public void webToSys_Limit_Store(String skuId, String limDistId, String confirmActionParams) {

            // Game and lobby screens are told to remember or leave their state before the bank
            // page is brought forward.
            leaveGameScreens();

            OpInfo.INSTANCE.getInfo().setConfirmActionParams(confirmActionParams);

            // 設定授信資訊給銀行用
            ModelHelper.setString(GlobalModel.CacheKeys.opLimDistId, limDistId);
            // 網頁預設選擇的商品序號
            ModelHelper.setString(GlobalModel.CacheKeys.opSkuId, skuId);

            Intent passbookIntent = new Intent(context, NewMainActivity.class);
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing NewMainActivity forward with the
            // new tab extras rather than stacking a fresh copy; the same flag pair is used by
            // every NewMainActivity jump in this bridge.
            passbookIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            passbookIntent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            passbookIntent.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());

            // When opened from the fish lobby, the flag and the current group id are saved so the
            // app can return to that lobby group after the bank.
            if (context instanceof FishKingLobbyActivity) {
                ModelHelper.setBoolean(GlobalModel.CacheKeys.isNeedToBackFishKingLobby, true);
                ModelHelper.setInt(GlobalModel.CacheKeys.fishKingLobbyGroupId,
                        ((FishKingLobbyActivity) context).getGroupId());
            }
            startActivity(passbookIntent);

            // Closes the dialog after the bank page is started.
            PurchaseDialog.this.onSafeDestroy();
        }

        /**
         * 存值強制跳轉至銀行系統
         */
        @JavascriptInterface
        public void webToSys_PurchaseLimitToBank(int skuId, String valueJson) {
            // Jumps to the bank's XIAN_LIANG tab with the numeric sku id as an extra; unlike
            // webToSys_Limit_Store it sets no op cache keys.
            leaveGameScreens();
            Intent passbookIntent = new Intent(getContext(), NewMainActivity.class);
            passbookIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            passbookIntent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
            passbookIntent.putExtra("sub_page_index", NewBankFragment.Tab.XIAN_LIANG.ordinal());
            passbookIntent.putExtra("xian_liang_skuid", skuId);
            startActivity(passbookIntent);
        }

        /**
         * 限量商品購買流程
         *
         * @param skuId 商品序號
         * @param data  活動序號
         */
        @JavascriptInterface
        public void webToSys_PurchaseLimit(String skuId, String data) {
            // The event id is kept on the fragment, not only in the intent, because
            // onPurchaseResult reads it from this field when the launcher returns.
            PurchaseDialog.this.purchaseEventId = data;
            Intent intent = new Intent(getContext(), InAppPurchaseActivity.class);
            intent.putExtra("skuId", skuId);
            intent.putExtra("event_id", data);
            purchaseLauncher.launch(intent);
        }

        /**
         * 購買流程
         *
         * @param json 含SkuID與Data的JSON
         */
        @JavascriptInterface
        public void webToSys_Purchase(String json) {
            JSONObject object;
            try {
                // A string that is not valid JSON is rethrown as a RuntimeException; missing
                // "SkuID" or "Data" keys become "".
                object = new JSONObject(json);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            String skuId = object.optString("SkuID", "");
            PurchaseDialog.this.purchaseEventId = object.optString("Data", "");
            Intent intent = new Intent(getContext(), InAppPurchaseActivity.class);
            intent.putExtra("skuId", skuId);
            // Only the sku id travels in this intent; the event id waits in purchaseEventId for
            // the result.
            purchaseLauncher.launch(intent);
        }


        @JavascriptInterface
        public void webToSys_OtherToBank(String data) {
        }

        @JavascriptInterface
        public void webToSys_OpenWebView(final String title, final String url) {
            // Posted to the main thread because both paths create UI. An empty title opens the
            // in-place WebViewDialogV2, and any non-empty title opens the full WebViewActivity
            // with that title.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (title.isEmpty()) {
                        (new WebViewDialogV2(getContext(), url)).show();
                    } else {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", url);
                        getContext().startActivity(intent);
                    }
                }
            });
        }

        /**
         * 跳出瀏覽器
         */
        @JavascriptInterface
        public void webToSys_OpenBrowser(String url) {
            // Null or empty URLs are ignored; anything else is handed to ACTION_VIEW.
            if (url == null || url.isEmpty()) return;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }

        @JavascriptInterface
        public void webToSys_ChangePage(String id) {

            // Ids "1" to "11" map to fixed screens: 1–4 bag tabs, 5 game home, 6–7 bank top-up or
            // passbook, 8 member portfolio, 9–10 bank subscription or serial number, 11
            // registration. Any other id opens nothing, but every id still closes the dialog
            // afterwards.
            switch (id) {
                case "1":
                    // box
                    Intent bagIntent1 = new Intent(context, NewMainActivity.class);
                    bagIntent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    bagIntent1.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    bagIntent1.putExtra("sub_page_index", BagFragment.Tab.BOX.ordinal());
                    getContext().startActivity(bagIntent1);
                    break;
                case "2":
                    // card
                    Intent bagIntent2 = new Intent(context, NewMainActivity.class);
                    bagIntent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    bagIntent2.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    bagIntent2.putExtra("sub_page_index", BagFragment.Tab.CARD.ordinal());
                    getContext().startActivity(bagIntent2);
                    break;
                case "3":
                    // 禮物區
                    Intent bagIntent3 = new Intent(context, NewMainActivity.class);
                    bagIntent3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    bagIntent3.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    bagIntent3.putExtra("sub_page_index", BagFragment.Tab.GIFT.ordinal());
                    getContext().startActivity(bagIntent3);
                    break;
                case "4":
                    // 活動區
                    Intent bagIntent4 = new Intent(context, NewMainActivity.class);
                    bagIntent4.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    bagIntent4.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                    bagIntent4.putExtra("sub_page_index", BagFragment.Tab.CAMPAIGN.ordinal());
                    getContext().startActivity(bagIntent4);
                    break;
                case "5":
                    // 遊戲首頁
                    if (context instanceof NewMainActivity) {
                        // Already inside NewMainActivity, so the tab is switched on the main
                        // thread instead of sending a new intent.
                        handler.post(() -> ((NewMainActivity) context).switchToTab(NewMainActivity.Tab.GAME));
                    } else {
                        Intent gameIntent = new Intent(context, NewMainActivity.class);
                        gameIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        gameIntent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                        getContext().startActivity(gameIntent);
                    }
                    break;
                // When a GameActivity is alive and the host is NewMainActivity, ids 6 and 7 show
                // NewMainActivity's bank dialog instead of jumping straight to the bank tab.
                case "6":
                    // 儲值
                    if (GameActivity.getGameActivity() != null && context instanceof NewMainActivity) {
                        ((NewMainActivity) context).showDialog(getContext().getString(R.string.dialog_bank_message), null, NewMainActivity.DialogType.BANK_MESSAGE);
                    } else {
                        Intent passbookIntent = new Intent(context, NewMainActivity.class);
                        passbookIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        passbookIntent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                        passbookIntent.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                        getContext().startActivity(passbookIntent);
                    }
                    break;
                case "7":
                    // 銀行交易明細
                    if (GameActivity.getGameActivity() != null && context instanceof NewMainActivity) {
                        ((NewMainActivity) context).showDialog(getContext().getString(R.string.dialog_bank_message), null, NewMainActivity.DialogType.BANK_PASSBOOK);
                    } else {
                        Intent passbookIntent = new Intent(context, NewMainActivity.class);
                        passbookIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        passbookIntent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                        passbookIntent.putExtra("sub_page_index", NewBankFragment.Tab.PASSBOOK.ordinal());
                        getContext().startActivity(passbookIntent);
                    }
                    break;
                case "8":
                    // 會員資料
                    Intent vipIntent = new Intent(context, MemberPortfolioActivity.class);
                    getContext().startActivity(vipIntent);
                    break;

                case "9":
                    // 定時定額

                    Intent bagIntent9 = new Intent(context, NewMainActivity.class);
                    bagIntent9.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    bagIntent9.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                    bagIntent9.putExtra("sub_page_index", NewBankFragment.Tab.SUBSCRIPTION.ordinal());
                    getContext().startActivity(bagIntent9);
                    break;

                case "10":
                    // 序號儲值
                    Intent bagIntent10 = new Intent(context, NewMainActivity.class);
                    bagIntent10.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    bagIntent10.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                    bagIntent10.putExtra("sub_page_index", NewBankFragment.Tab.SERIAL_NUMBER.ordinal());
                    getContext().startActivity(bagIntent10);
                    break;
                case "11":
                    // 註冊
                    Intent bagIntent11 = new Intent(context, RegisterActivity.class);
                    bagIntent11.putExtra("is_register", false);
                    bagIntent11.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
                    bagIntent11.putExtra("account_existed", true);
                    bagIntent11.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
                    bagIntent11.putExtra("comeFrom", 1);
                    getContext().startActivity(bagIntent11);
                    break;

                default:
                    break;
            }

            // 換頁後關閉自己
            onSafeDestroy();
        }
    }

    private class ConsoleChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            // Any console message whose lowercased text contains "referenceerror" closes the
            // dialog; for example "Uncaught ReferenceError: x is not defined" matches. The message
            // is still passed on to the default handling.
            if (consoleMessage.message().toLowerCase(Locale.getDefault()).contains("referenceerror")) {
                onSafeDestroy(); // 網頁發生ReferenceError時關閉
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private class UrlWebViewClient extends WebViewClient {

        public UrlWebViewClient(Context context) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always true, so the WebView never navigates on its own; same-origin pages are loaded
            // explicitly through view.loadUrl below.
            boolean flag = true;

            // The billing-rule page is checked first, so it opens in WebViewActivity even when it
            // shares the dialog's origin.
            if (url.contains("MyCard_Billing_rule.html")) {
                // 交易條款另開頁面顯示
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "交易條款");
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                if (url.startsWith("intent://") || url.startsWith("android-app://")) {
                    openLineApp(view, url);
                } else if (isPageOrigin(url)) {
                    view.loadUrl(url);
                } else {
                    openBrowser(url);
                }
            }
            return flag;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

    }

    // Only the dialog's own page origin loads in its view, which holds the JS bridge; other sites open in the browser
    private boolean isPageOrigin(String target) {
        return CommonUtils.isSameOrigin(target, url);
    }

    private void openBrowser(String target) {
        try {
            // A URL with no handling activity is only logged, so the dialog stays open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (ActivityNotFoundException e) {
            AppLogger.warn("no activity for url: " + target);
        }
    }

    private void openLineApp(WebView view, String url) {
        // Package name and minimum versionCode used to decide whether the intent URL can be handed
        // over or the store page is opened instead.
        final String LINE_PACKAGE_NAME = "jp.naver.line.android";
        final int MIN_LINE_VERSION_CODE = 230;
        try {

            int lineVersion = App.getInstance()
                    .getPackageManager()
                    .getPackageInfo(LINE_PACKAGE_NAME, 0)
                    .versionCode;

            if (lineVersion >= MIN_LINE_VERSION_CODE) {
                loadIntentUrl(view, url);
            } else {
                loadIntentUrl(view, "market://details?id=" + LINE_PACKAGE_NAME);
            }
        } catch (PackageManager.NameNotFoundException e) {
            loadIntentUrl(view, "market://details?id=" + LINE_PACKAGE_NAME);
        }
    }


    private void setupWebView() {

        // The live-show layout holds a title, an OK button and a button_layout; the web view is
        // inflated into button_layout.
        if (liveShow) {
            titleView = rootView.findViewById(R.id.text_title);
            okButton = rootView.findViewById(R.id.btn_ok);


            buttonLayout = rootView.findViewById(R.id.button_layout);
            // With a non-null root, View.inflate attaches the layout and returns button_layout
            // itself, so the web view is looked up inside that container.
            View normalView = View.inflate(context, R.layout.layout_web_view_normal, buttonLayout);
            webView = normalView.findViewById(R.id.web_view);

            okButton.setOnClickListener(onClickListener);

            titleView.setText(title);
        } else {
            webView =  rootView.findViewById(R.id.web_view);
        }

        // JavaScript must be enabled for the MobileApp bridge; LOAD_NO_CACHE makes each open fetch
        // the page from the network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
        ViewScaler.scaleView(rootView, ScaledHelper.getMinScale());

        // Mixed-content mode only exists from Lollipop on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The bridge and both clients are installed before loadUrl, so the first page already has
        // window.MobileApp and its links go through UrlWebViewClient.
        webView.addJavascriptInterface(new PurchaseDialog.WebAppBridge(), "MobileApp");
        webView.setWebViewClient(new PurchaseDialog.UrlWebViewClient(context));
        webView.setWebChromeClient(new PurchaseDialog.ConsoleChromeClient());

        //隱藏捲軸
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setDefaultFontSize(16);
        // Text zoom fixed at 100 keeps page text size independent of the system font scale.
        webView.getSettings().setTextZoom(100);

        webView.getSettings().setDomStorageEnabled(true);

        // Loads the url built in the constructor, including the live-show suffix when set.
        webView.loadUrl(url);

        if (liveShow) {
            // The live-show view switches from the white background set above to transparent once
            // loading has started.
            webView.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        }
    }
    /**
     * 開啟intent連結，找不到對應App時載入備用網址
     * @param webView
     * @param url
     */
    private void loadIntentUrl(WebView webView,String url){
        try {
            Context context = webView.getContext();
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                // The BROWSABLE category is required, and component and selector are cleared, so
                // the intent can only resolve to activities that accept browsable links and cannot
                // target a specific component named in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // The current load is stopped before handing off, so the web view does not also
                // try to show the intent URL.
                webView.stopLoading();
                PackageManager packageManager = context.getPackageManager();
                // With no matching activity, the browser_fallback_url extra decides the outcome: a
                // fallback on another origin opens in the browser, and one on the page origin
                // loads in this view.
                ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null) {
                    context.startActivity(intent);
                } else {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null && !isPageOrigin(fallbackUrl)) {
                        openBrowser(fallbackUrl);
                    } else {
                        webView.loadUrl(fallbackUrl);
                    }
                }
            }
        } catch (URISyntaxException e) {
            AppLogger.error(e.toString());
        }
    }

    /**
     * 儲值結果回傳後，通知網頁結果
     *
     * @param activityResult
     */
    private void onPurchaseResult(ActivityResult activityResult) {
        // Counts as success only when the purchase activity returned RESULT_OK with a data intent;
        // a back press or missing data reports state 0.
        boolean isSendResul = activityResult.getData() != null && activityResult.getResultCode() == Activity.RESULT_OK;
        if (isSendResul) {
            CheckRechargeRequest request = new CheckRechargeRequest(PurchaseDialog.this.purchaseLimitCallback);
            request.send();

            // payLoad comes from the returned intent and is sent to the page in the orderNo slot.
            this.payLoad = activityResult.getData().getStringExtra("payLoad");
            runSendPurchaseLimitResult(1, payLoad, this.purchaseEventId);
        } else {
            runSendPurchaseLimitResult(0, "", this.purchaseEventId);
        }
    }


    private void runSendPurchaseLimitResult(int state, String info, String evenId) {
        // The result is sent on the UI thread because evaluateJavascript requires it; context is
        // the Activity captured in onSafeCreate.
        Activity activity = (Activity) context;
        activity.runOnUiThread(() -> {
            sendPurchaseLimitResult(state, info, evenId);
        });
    }

    /**
     * 通知網頁儲值結果
     *
     * @param state
     * @param orderNo
     */
    private void sendPurchaseLimitResult(int state, String orderNo, String purchaseEventId) {
        // For state 1, payload "P" and event "E", the page receives
        // window.sysToWeb_PurchaseLimit('1','P','E').
        final String launchUrl = String.format("javascript:window.sysToWeb_PurchaseLimit('%s','%s','%s')", state, orderNo, purchaseEventId);
        webView.evaluateJavascript(launchUrl, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
        // Clearing both fields after each report means a later purchase never reuses an earlier
        // event id.
        this.purchaseEventId = "";
        this.payLoad = "";
    }

    /**
     * Used as the ValueCallback for evaluateJavascript where the script's return value is not
     * needed.
     */
    private static void ignoreResult(String v) {
    }

    public enum DialogType {
        /**
         * Default type; showDialog builds no dialog for it.
         */
        MESSAGE,
        CHANGE_GAME, // 切換遊戲提醒
    }

    /**
     * 關閉目前的CommonDialog
     */
    public void dismissDialog() {

        if (commonDialog != null) {
            commonDialog.dismiss();
            // Nulling the field is what makes isDialogShowing return false again.
            commonDialog = null;
        }
    }

    protected CommonDialog createCommonDialog(Context context, CommonDialog.Style style) {
        // Any previous dialog is dismissed first, so the fragment holds at most one CommonDialog
        // at a time.
        dismissDialog();
        this.commonDialog = new CommonDialog(context, style, ScaledHelper.getMinScale());
        return commonDialog;
    }

    /**
     * Show Dialog
     *
     * @param message
     * @param data
     * @param messageType
     */
    public void showDialog(String message, String data, DialogType messageType) {

        // Without an attached activity no dialog can be built, so the call is dropped.
        if (getActivity() == null) {
            return;
        }

        // 已有彈窗時不再開啟
        if (isDialogShowing()) {
            return;
        }

        // dialogType is set before the dialog exists, because commonDialogListener reads it when a
        // button is clicked.
        dialogType = messageType;
        dismissDialog();
        switch (dialogType) {
            case CHANGE_GAME:
                createCommonDialog(context, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setConfirmButtonStyle(R.drawable.selector_common_btn_red, R.drawable.ic_task_complete);
                commonDialog.setCancelButtonStyle(R.drawable.selector_common_btn_green, R.drawable.btn_close_f);
                commonDialog.setButtonListener(commonDialogListener);
                commonDialog.show();
                break;
            default:
                break;

        }
    }

    /**
     * 是否有CommonDialog正在顯示
     *
     * @return
     */
    public boolean isDialogShowing() {
        // Tracks the reference, not the dialog's on-screen state: a CommonDialog closed by means
        // other than dismissDialog still counts as showing.
        return this.commonDialog != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The live-show layout is chosen when the constructor was given liveShow; setupWebView
        // depends on rootView being set here first.
        if (liveShow) {
            rootView = inflater.inflate(R.layout.fragment_live_show_dialog, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_purchase_dialog, container, false);
        }
        setupWebView();
        // Created after setupWebView, so bridge calls that post to handler rely on the page
        // loading and calling back only after this line runs.
        handler = new Handler(Looper.getMainLooper());
        return rootView;
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Several paths cast this context to Activity: orientation changes, result delivery and
        // the fish-lobby check.
        this.context = getActivity();
        // The style is set here so it applies when the dialog is created later.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);

        // registerForActivityResult must be called before the fragment starts, so the launcher is
        // registered at creation and later used by both purchase bridge methods.
        purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPurchaseResult);
    }

    /**
     * Once set, the OK button and a confirmed game change both go to this listener instead of
     * closing the dialog.
     */
    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnActionListener {
        void onAction();
    }
}
