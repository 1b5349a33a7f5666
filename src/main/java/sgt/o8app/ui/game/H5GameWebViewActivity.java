/*
 * Runs an HTML5 game inside a WebView and relays messages between the page and the native lobby.
 * onInitialize copies the intent extras into the static gameInfo and sends GetGroupRequest; its
 * reply chains to GetH5GroupRequest, and only that reply calls initWebView, which installs the
 * "MobileApp" bridge and loads the game URL. The page calls JsBridge.Game08ToLobby with a JSON
 * "type", and native code answers through window.sendNotifyToSdk(key, json) via
 * evaluateJavascript. The webReady flag is set once init data has been sent; it gates point
 * refreshes and starts the marquee feed. Every exit goes through an intent to NewMainActivity, and
 * onReleaseResources tears the view, observers, receiver and timers down.
 */
package sgt.o8app.ui.game;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.CommonUtils;
import app.webapi.CardListApi;
import app.webapi.GameSeatApi;
import app.webapi.IconListApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.PriceCalculator;
import app.protocol.GameGroupMessage;
import app.reporting.ErrorReporter;
import app.gamestate.GameSeatState;
import sgt.o8app.entity.GameScreenshot;
import sgt.o8app.iab.TopUpManager;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.ImageUtils;
import sgt.o8app.main.MaintainNotifier;
import sgt.o8app.main.NotificationQueue;
import sgt.o8app.main.ReserveSeat.ReserveScheduler;
import sgt.o8app.main.TimeoutTimer;
import sgt.o8app.main.TraceHelper;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bag.BagFragment;
import sgt.o8app.ui.common.ActivityDialog;
import sgt.o8app.ui.common.BustWebviewDialog;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.ContentOverlay;
import sgt.o8app.ui.common.CountdownView;
import sgt.o8app.ui.common.RechargeDialogFragment;
import sgt.o8app.ui.common.ToastNotification;
import sgt.o8app.ui.op.floatBtn.GameFloatButton;
import sgt.o8app.ui.tools.TrackException;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ExtraGift;
import sgt.utils.website.api.GetJpInfo;
import sgt.utils.website.internal.RequestCallback;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.DataEntry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.MaintainNotice;
import sgt.utils.website.model.MarqueeManager;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.CompositeMarqueeObserver;
import sgt.utils.website.observer.JpInfoObserver;
import sgt.utils.website.observer.NativeObserver;
import sgt.utils.website.observer.ReserveInfoObserver;
import sgt.utils.website.request.CheckRechargeRequest;
import sgt.utils.website.request.CloseAPIRequest;
import sgt.utils.website.request.GetExtraGiftByEvent;
import sgt.utils.website.request.GetExtraGiftLog;
import sgt.utils.website.request.GetFloatButtonInfoRequest;
import sgt.utils.website.request.GetGroupRequest;
import sgt.utils.website.request.GetH5GroupRequest;
import sgt.utils.website.request.MemberVTList2Request;
import app.upload.FileUploader;
import app.util.AppLogger;
import app.util.ScaledHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The static fields outlive any single activity object and are read by the bridge, the callbacks
 * and other screens through getInstance, so a new launch overwrites whatever the previous one left
 * in them.
 */
public class H5GameWebViewActivity extends BaseActivity {
    /**
     * Filled in stages: onInitialize sets the ids and flags from the intent, groupCallback adds
     * the connection fields, and h5GroupCallback adds the page URL. sendInitData later reads every
     * field when it builds the page's init payload.
     */
    private static GameInfo gameInfo;
    /**
     * Holds the "url" intent extra. initWebView loads it, onReceivedError reloads it after a
     * failure, and isGameOrigin compares every navigation against it.
     */
    private static String lastUrl = "";
    /**
     * Stays -1 when the launching intent lacks the extra. The value is copied into gameInfo and
     * into the global model in onInitialize.
     */
    private static int gameId = -1;
    private static int groupId = -1;
    /**
     * Set in onInitialize and again in onPaused, and cleared in onReleaseResources. initWebView
     * hands it to the JsBridge, so onInitialize must assign it before the group request chain
     * reaches initWebView.
     */
    private static H5GameWebViewActivity instance;

    private ContentOverlay contentOverlay = null;
    private ChatInputPanel chatInputPanel = null;
    private WebView webView = null;
    /**
     * Main-looper handler created in onInitialize. The error path of the group requests,
     * returnToLobby and the reload after a page error all post through it.
     */
    private Handler uiHandler = null;
    /**
     * Rebuilt on each successful treasure-card reply, keeping only cards whose type is 1.
     */
    private List<CardListApi.CardItem> treasureList = new ArrayList<>();

    private BustWebviewDialog bustDialog = null;
    /**
     * Keeps a second bust dialog from opening while one is up. The dialog's close listener writes
     * the flag back, so a later recharge check can show a dialog again.
     */
    private boolean bustShown = false;
    /**
     * Exit code written by the page's LeaveGame message just before returnToLobby. That method
     * compares it with leaveGameType ordinals: 1 means FAIL and 2 means RELOGIN, while 0 or any
     * other code opens the lobby with no dialog.
     */
    private int leaveCode = 0;
    private ActivityDialog activityDialog = null;

    /**
     * A non-empty value marks a fatal state. errorRunnable and commonDialogListener both finish
     * the activity when it is set, so the dialog's button closes the game instead of just the
     * dialog.
     */
    private String errorMessage = "";
    private JpInfoObserver jpInfoObserver = null;
    private CompositeMarqueeObserver marqueeObserver = null;
    private CountdownView countdownView = null;
    private GameFloatButton floatButton = null;
    private ToastNotification screenshotHelper = null;

    /**
     * Drives heartbeatTask. It is bound to the looper of the thread that builds the activity, and
     * onReleaseResources removes its pending task.
     */
    private Handler handler = new Handler();
    private RechargeDialogFragment opDialog = null;
    /**
     * Becomes true only in sendInitData, after the page has received its init payload.
     * refreshPointIfReady and onResumed check it so they never push data into a page that has not
     * finished its handshake.
     */
    private boolean webReady = false;

    // Escapes a payload so it stays inside a single-quoted JavaScript string literal
    private static String escapeForJs(Object payload) {
        // Backslashes are doubled before quotes are escaped. Doing it the other way round would
        // double the backslash just added before each quote and end the JS string early. Example:
        // a'b becomes a\'b, and c:\x becomes c:\\x.
        return String.valueOf(payload).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Registers jpInfoObserver with the website facade. When the facade is null, or the remote
     * call throws, the observer is simply not registered and no JP updates reach the page.
     */
    private void addJpInfoObserver() {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.addObserver(jpInfoObserver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void addMarqueeObserver() {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.addObserver(marqueeObserver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters both observers if they exist. onReleaseResources calls it before nulling the
     * fields, because afterwards nothing could be passed to removeObserver.
     */
    private void removeObservers() {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                if (jpInfoObserver != null) {
                    facade.removeObserver(jpInfoObserver);
                }
                if (marqueeObserver != null) {
                    facade.removeObserver(marqueeObserver);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the marquee payload (content, type, color) on the UI thread, which evaluateJavascript
     * requires. The marquee is then marked finished at once on the calling thread, so the manager
     * can move on without waiting for the page to show it.
     */
    private CompositeMarqueeObserver.MarqueeCallback marqueeCallback =
        new CompositeMarqueeObserver.MarqueeCallback() {
            @Override
            public void onMarqueeChanged(
                final MarqueeManager.MarqueePlayData data
            ) {
                // The block is synchronized on the activity, so concurrent marquee callbacks post
                // their runnables and finish their marquees one at a time.
                synchronized (H5GameWebViewActivity.this) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jData = new JSONObject();
                            // 把跑馬燈資料送到 H5
                            try {
                                jData.put("content", data.contentString);
                                jData.put("type", data.type);
                                jData.put("color", data.color);

                                String script = String.format(
                                    "javascript:window.sendNotifyToSdk('%s','%s')",
                                    "LobbyToGame08MarqueeData", escapeForJs(jData));
                                if (webView != null) {
                                    webView.evaluateJavascript(
                                        script, new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                                // do nothing
                                            }
                                        });
                                } else {
                                    // With no WebView the marquee is dropped, and only a
                                    // Crashlytics record remains.
                                    Exception ex = new Exception("H5GameWebViewActivity 313 埋點觀察");
                                    FirebaseCrashlytics.getInstance().recordException(ex);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // This runs outside the posted runnable. The marquee is finished even when the
                    // page never receives it, for example after the WebView has been released.
                    MarqueeManager.IMarquee marqueeInstance = data.marqueeInstance;
                    if (marqueeInstance != null) {
                        MarqueeManager.finishMarquee(marqueeInstance);
                    }
                }
            }
    };

    /**
     * Second step of the startup chain. On success it stores the H5 game URL for the init payload
     * and then builds the WebView. Note that the page itself is loaded from the intent URL, not
     * from this value.
     */
    private GetH5GroupRequest.Callback h5GroupCallback =
        new GetH5GroupRequest.Callback() {
            @Override
            public void onError6(String msg) {
                AppLogger.error("receive get group info Error:\n" + msg);
                // On failure a fixed error string is stored, and errorRunnable runs 1.5 s later.
                // It shows a dialog whose button finishes the activity, so a failed group lookup
                // never reaches initWebView.
                errorMessage = getString(2131755627);
                uiHandler.postDelayed(errorRunnable, 1500);
            }

            @Override
            public void onResponse(String h5GameUrl) {
                gameInfo.h5GameUrl = h5GameUrl;
                initWebView();
            }
    };

    /**
     * First step of the startup chain, sent from onInitialize. It stores the login and connection
     * data that sendInitData later hands to the page, then requests the H5 group data for the same
     * game and group ids.
     */
    private GetGroupRequest.Callback groupCallback =
        new GetGroupRequest.Callback() {
            @Override
            public void onError5(String msg) {
                AppLogger.error("receive get group info Error:\n" + msg);
                errorMessage = getString(2131755627);
                uiHandler.postDelayed(errorRunnable, 1500);
            }

            @Override
            public void onGroupData(
                String loginKey,
                int gameStatus,
                String triDesId,
                String triDesKey,
                String host,
                int port
            ) {
                // The server's game status is kept in groupFlag. gameStatus keeps the "gameFlag"
                // intent extra, and that is the value sent to the page as GameStatus.
                gameInfo.loginKey = loginKey;
                gameInfo.groupFlag = gameStatus;
                gameInfo.triDesId = triDesId;
                gameInfo.triDesKey = triDesKey;
                gameInfo.host = host;
                gameInfo.port = port;
                // The VIP level is read from the global member model at this moment, not taken
                // from the reply.
                int vipLevel = ModelHelper.getInt(GlobalModel.Member.VIP_LEVEL);
                gameInfo.vipLevel = vipLevel;
                GetH5GroupRequest groupRequest = new GetH5GroupRequest(h5GroupCallback);
                groupRequest.setParameter(gameInfo.gameId, gameInfo.groupId);
                groupRequest.send();
            }

            // The raw reply text is ignored; only the parsed fields are used.
            @Override
            public void onRawResponse(String responseText) {
                // do nothing
            }
    };

    /**
     * Runs after a startup failure. When no message is set it closes the activity silently;
     * otherwise it shows the message in a dialog, and the dialog's button closes the activity.
     */
    private Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {
            dismissProgress();
            if (errorMessage.isEmpty()) {
                logLeave("顯示錯誤提示 isEmpty()");
                finish();
                return;
            }
            logLeave(errorMessage);
            showErrorDialog(errorMessage);
        }
    };

    /**
     * Closes the dialog and finishes the activity only when errorMessage is set. With an empty
     * errorMessage, for example the seat notice in floatButtonDismissListener, the game keeps
     * running.
     */
    private CommonDialog.NoOpButtonListener commonDialogListener =
        new CommonDialog.NoOpButtonListener() {
            @Override
            public void onSingleClick() {
                dismissDialog();
                if (!errorMessage.isEmpty()) {
                    logLeave(errorMessage);
                    finish();
                }
            }
    };

    /**
     * Only cancel has an effect. It dismisses and drops the novice dialog, so the next
     * showNoviceDialog builds a fresh one.
     */
    private ActivityDialog.ActionListener activityDialogListener =
        new ActivityDialog.ActionListener() {
            @Override
            public void onCancel() {
                closeGameDescriptionDialog();
            }

            @Override
            public void onConfirm() {
                // do nothing
            }

            @Override
            public void onTabSelected(int id) {
                // do nothing
            }

            @Override
            public void onAction() {
                // do nothing
            }
    };

    /**
     * Answers the page's "ExtraGiftByEvent" request. Each record becomes one JSON object in an
     * array, sent under LobbyToGame08OnGetAPI with the same EventName so the page can match it. On
     * error the page gets no reply at all.
     */
    private GetExtraGiftByEvent.Callback extraGiftEventCallback =
        new GetExtraGiftByEvent.Callback() {
            @Override
            public void onError2(String msg) {
                // do nothing
            }

            @Override
            public void onResponse2(ArrayList<ExtraGift.GetExtraGiftByEvent.Data> list) {
                JSONObject jData = new JSONObject();
                try {
                    JSONArray array = new JSONArray();
                    // An empty list still produces a reply, with an empty "data" array.
                    for (ExtraGift.GetExtraGiftByEvent.Data data : list) {
                        JSONObject obj = new JSONObject();
                        obj.put("GameID", data.GameID);
                        obj.put("GroupID", data.GroupID);
                        obj.put("EventID", data.EventID);
                        obj.put("PresentValue", data.PresentValue);
                        obj.put("CountNo", data.CountNo);
                        array.put(obj);
                    }
                    jData.put("EventName", "ExtraGiftByEvent");
                    jData.put("data", array);
                    String script = String.format(
                        "javascript:window.sendNotifyToSdk('%s','%s')",
                        "LobbyToGame08OnGetAPI", escapeForJs(jData));
                    webView.evaluateJavascript(
                        script,
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                // do nothing
                            }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    };

    /**
     * Answers the page's "ExtraGiftLog" request in the same envelope as the event gifts: one
     * object per log row, EventName "ExtraGiftLog", sent under LobbyToGame08OnGetAPI. On error the
     * page gets nothing.
     */
    private GetExtraGiftLog.Callback extraGiftLogCallback =
        new GetExtraGiftLog.Callback() {
            @Override
            public void onError3(String msg) {
                // do nothing
            }

            @Override
            public void onResponse3(ArrayList<ExtraGift.GetExtraGiftLog.Data> list) {
                JSONObject jData = new JSONObject();
                try {
                    JSONArray array = new JSONArray();
                    for (ExtraGift.GetExtraGiftLog.Data data : list) {
                        JSONObject obj = new JSONObject();
                        obj.put("GameID", data.GameID);
                        obj.put("GroupID", data.GroupID);
                        obj.put("SeatNo", data.SeatNo);
                        obj.put("MemberID", data.MemberID);
                        obj.put("NickName", data.NickName);
                        obj.put("CreateDate", data.CreateDate);
                        obj.put("Winlose", data.Winlose);
                        obj.put("EventValue", data.EventValue);
                        obj.put("YearMonth", data.YearMonth);
                        obj.put("EventID", data.EventID);
                        array.put(obj);
                    }
                    jData.put("EventName", "ExtraGiftLog");
                    jData.put("data", array);
                    String script = String.format(
                        "javascript:window.sendNotifyToSdk('%s','%s')",
                        "LobbyToGame08OnGetAPI", escapeForJs(jData));
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // do nothing
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    };

    /**
     * Result of the recharge check that the page asks for with open-page index 5. The recharge
     * texts and charge level are stored in the global model for other screens. A bust dialog opens
     * only when the reply carries a non-empty bust URL and no bust dialog is already showing.
     */
    private CheckRechargeRequest.CheckRechargeListener checkRechargeCallback =
        new CheckRechargeRequest.CheckRechargeListener() {
            @Override
            public void onSuccess(
                int chargeLevel,
                String message,
                String primaryText,
                String secondaryText,
                String extraText,
                String bustUrl
            ) {
                ModelHelper.setInt(GlobalModel.Common.CHARGE_LEVEL, chargeLevel);
                ModelHelper.setString(GlobalModel.Common.RECHARGE_PRIMARY_TEXT, primaryText);
                ModelHelper.setString(GlobalModel.Common.RECHARGE_SECONDARY_TEXT, secondaryText);
                ModelHelper.setString(GlobalModel.Common.RECHARGE_EXTRA_TEXT, extraText);
                if (!bustUrl.isEmpty() && !bustShown) {
                    bustShown = true;
                    bustDialog = new BustWebviewDialog(bustUrl);
                    bustDialog.setCloseListener(bustCloseListener);
                    showBustWebviewDialog();
                }
            }

            @Override
            public void onFailure(String msg) {
                AppLogger.error("CheckRechargeRequest response Error:\n" + msg);
            }
    };

    /**
     * The dialog reports whether it still counts as shown. Passing false re-arms the recharge
     * check so it can open another bust dialog.
     */
    private BustWebviewDialog.CloseListener bustCloseListener = new BustWebviewDialog.CloseListener() {
        @Override
        public void onClose(boolean shown) {
            bustShown = shown;
        }
    };

    /**
     * Entry point used by other screens. The extra keys written here ("url", "gameId", "groupId",
     * "gameFlag", "landSpace", "JoinType", "SeatNumber") are the ones onInitialize and initWebView
     * read back, so a renamed key silently falls back to -1 or false. The launch parameters are
     * also logged remotely.
     */
    public static void startGame(
        Context context,
        String url,
        int gameId,
        int groupId,
        int groupFlag,
        boolean landspace,
        int joinType,
        int seatNo
    ) {
        Intent intent = new Intent(context, H5GameWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("gameId", gameId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("gameFlag", groupFlag);
        intent.putExtra("landSpace", landspace);
        intent.putExtra("JoinType", joinType);
        intent.putExtra("SeatNumber", seatNo);
        context.startActivity(intent);
        AppLogger.debugAndSend("GameInfo", "GameID: " + gameId + " ," +
            "GroupID: " + groupId + " ," +
            "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " ," +
            "VIPLevel: " + ModelHelper.getInt(GlobalModel.Member.VIP_LEVEL) + " ," +
            "MemberKind: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_KIND) + " ," +
            "JoinType: " + joinType + " ," +
            "SeatNo: " + seatNo + " ," +
            "IsLandSpace: " + landspace + " ," +
            "GameFlag: " + groupFlag
        );
    }

    @Override
    protected int getLayoutResId() {
        return 2131492980;
    }

    /**
     * Reached only from h5GroupCallback, after both group requests have succeeded. It sets
     * orientation, the overlay and chat panel, the WebView settings and clients, and the JS
     * bridge, then loads the intent URL. A null or empty URL leaves the view blank.
     */
    private void initWebView() {
        boolean landspace = getIntent().getBooleanExtra("landSpace", false);
        // Only landscape is forced; without the extra the activity keeps its declared or default
        // orientation.
        if (landspace) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        contentOverlay = new ContentOverlay(this, overlayCallback);
        chatInputPanel = new ChatInputPanel(this);
        chatInputPanel.setDismissListener(inputDismissListener);
        chatInputPanel.setSendListener(inputSendListener);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Mixed-content mode exists from API 21. Compatibility mode lets an HTTPS page load some
        // HTTP resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The bridge is exposed to the page as window.MobileApp. Its @JavascriptInterface methods
        // are called on the WebView's bridge thread, not the UI thread, which is why many of its
        // handlers post to the UI thread.
        webView.addJavascriptInterface(new JsBridge(instance), "MobileApp");
        webView.setWebViewClient(new ViewClient(this));
        webView.setWebChromeClient(new ChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // A fixed default font size and a text zoom of 100 keep the page's layout independent of
        // the user's system font scale.
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setTextZoom(100);
        lastUrl = getIntent().getStringExtra("url");
        if (lastUrl != null && lastUrl.length() > 0) {
            webView.loadUrl(lastUrl);
        }
    }

    /**
     * Decides whether a celebrity screenshot is uploaded. Both server thresholds must be set (a
     * value of -1 disables uploads), the bet and win rate must reach them, group 22 is excluded,
     * and the game's icon index must be 1. Example: min bet 100, min win rate 50, bet 200, win
     * rate 60, group 5, icon 1 gives true; the same values in group 22 give false.
     */
    private boolean canDoScreenshot(GameScreenshot info) {
        int screenshotMinBet = ModelHelper.getInt(GlobalModel.Screenshot.MIN_BET);
        int screenshotMinWinRate = ModelHelper.getInt(GlobalModel.Screenshot.MIN_WIN_RATE);
        GameInfo gameInfo = H5GameWebViewActivity.gameInfo;
        boolean isDoScreenshot = gameInfo.groupId != 22;
        boolean isIconShow = GameIconMapping.getIconIndex(gameInfo.gameId) == 1;
        return screenshotMinBet != -1 &&
            screenshotMinWinRate != -1 &&
            info.bet >= screenshotMinBet &&
            info.winRate >= screenshotMinWinRate &&
            isDoScreenshot && isIconShow;
    }

    /**
     * Marks the state as fatal before showing the dialog, so its button finishes the activity. The
     * event is also logged remotely with the member, game and group ids.
     */
    private void showMaintenanceDialog() {
        errorMessage = "H5GameMaintain";
        showErrorDialog(getString(2131755529));
        AppLogger.debugAndSend("GameMaintain", "H5GameWebViewActivity " +
            "MemberId: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " " +
            "GameID: " + gameId + " " +
            "GroupID: " + groupId);
    }

    /**
     * Posts a keyed JSON payload to the page. When the WebView is gone the message is dropped
     * without any record, unlike the other senders in this class.
     */
    private void sendNotify(String key, JSONObject jData) {
        String script = String.format("javascript:window.sendNotifyToSdk('%s','%s')", key, escapeForJs(jData));
        if (webView != null) {
            webView.evaluateJavascript(script, s -> handleScriptResult(s));
        }
    }

    private static void handleScriptResult(String s) {
        // do nothing
    }

    /**
     * evaluateJavascript must run on the UI thread. This wrapper lets callers on other threads,
     * such as the float-button listener, send a message.
     */
    private void sendNotifyOnUi(String key, JSONObject jData) {
        runOnUiThread(() -> sendNotify(key, jData));
    }

    /**
     * The back key only notifies the page. The activity closes later, when the page answers with
     * Game08ToLobbyLeaveGame and returnToLobby runs. A missing WebView is only recorded to
     * Crashlytics.
     */
    private void sendLeaveGameNotice() {
        if (webView != null) {
            String script = String.format(
                "javascript:window.sendNotifyToSdk('%s')",
                "LobbyToGame08NoticeLeaveGame");
            webView.evaluateJavascript(
                script,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // do nothing
                    }
            });
        } else {
            Exception ex = new Exception("H5GameWebViewActivity 1533 埋點觀察");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Only the ordinals matter. They are compared with the numeric Code the page sends, so
     * reordering the constants changes which exit codes show which dialog.
     */
    private enum leaveGameType {
        SUCCESS,
        FAIL,
        RELOGIN
    }

    /**
     * Asks the page to leave, with a message and a flag telling it whether leaving is forced. If
     * building the JSON fails, the partly filled object is still sent.
     */
    private void forceLeaveGame(String content, boolean force) {
        JSONObject jData = new JSONObject();
        try {
            jData.put("Message", content);
            jData.put("Force", force);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendNotifyOnUi("LobbyToGame08ForceLeaveGame", jData);
    }

    /**
     * Three-stage pipeline started by the page's celebrity message. doScreenshot gates on
     * canDoScreenshot; doUpload decodes the page's data-URL image and saves it to a file;
     * uploadHallOfFame posts the file with the game record. Any stage's error ends in
     * logScreenshotError. The subscription is not kept, so it cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    private void uploadCelebrity(GameScreenshot info, String mAvatar) {
        // With no subscribeOn, the gate and the decode run on the subscribing thread, which is the
        // JS bridge thread. observeOn moves only the final success and error callbacks to the io
        // scheduler.
        Observable.<Boolean>create(emitter -> doScreenshot(info, emitter))
            .flatMap(imagePath -> doUpload(mAvatar, imagePath))
            .flatMap(uploadResult -> uploadHallOfFame(info, uploadResult))
            .observeOn(Schedulers.io())
            .doOnSubscribe(disposable -> logScreenshotStart(disposable))
            .subscribe(
                uploadProgress -> logScreenshotSuccess(uploadProgress),
                throwable -> logScreenshotError(throwable));
    }

    /**
     * Emits true when the gate passes. Otherwise it logs the rejected record and emits an error,
     * which skips both upload stages.
     */
    private void doScreenshot(
        GameScreenshot info,
        ObservableEmitter<Boolean> emitter
    ) throws Exception {
        if (canDoScreenshot(info)) {
            emitter.onNext(true);
        } else {
            AppLogger.debugAndSend("UploadGameScreenError",
                "memberid: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + ", " +
                "isDoScreenShot false: " + info.toString()
            );
            emitter.onError(new Throwable("isDoScreenShot false\n" + info.toString()));
        }
    }

    private static void logScreenshotStart(Disposable disposable) throws Exception {
        AppLogger.debug("doScreenshot start");
    }

    private static void logScreenshotSuccess(FileUploader.UploadProgress uploadProgress) throws Exception {
        if (uploadProgress.isComplete()) {
            AppLogger.debug("doScreenshot : success");
        }
    }

    /**
     * The Boolean from the gate is ignored. This flatMap only orders the decode after a successful
     * check, and the "path" passed in is the page's image string.
     */
    private static Observable<String> doUpload(String path, Boolean ignore) throws Exception {
        return Observable.create(emitter -> uploadScreenshot(path, emitter));
    }

    /**
     * Expects a data URL of the form prefix,base64. Only the part after the first comma is
     * decoded. A string without a comma makes the array lookup throw, and Observable.create routes
     * that throwable to onError.
     */
    private static void uploadScreenshot(
        String path,
        ObservableEmitter<String> emitter
    ) throws Exception {
        String[] data = path.split(",");
        byte[] base64Data = android.util.Base64.decode(data[1], android.util.Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(
            base64Data, 0, base64Data.length);
        DataEntry imageDir = GlobalModel.Member.MEMBER_ID;
        // The file is named memberId_currentMillis.jpg, for example 123_456.jpg for member 123 at
        // millisecond 456, so each upload gets a new file.
        String filename = ModelHelper.getInt(imageDir) + "_" +
            System.currentTimeMillis() + ".jpg";
        String mPath = ImageUtils.saveBitmap(bitmap, "ScreenShot", filename);
        // An empty path from saveBitmap means the image was not written. The pipeline then fails
        // before any upload is attempted.
        if (TextUtils.isEmpty(mPath)) {
            AppLogger.debugAndSend("UploadGameScreenError", "memberid: " +
                    ModelHelper.getInt(imageDir) + ", path is null or empty");
            emitter.onError(new Throwable("path is null or empty"));
        } else {
            emitter.onNext(mPath);
        }
    }

    /**
     * Builds the upload URL from the facade's value 1 plus a fixed handler path. It sends the
     * saved image together with the record's fields from info.toMap.
     */
    private static Observable<FileUploader.UploadProgress> uploadHallOfFame(
        GameScreenshot info,
        String imagePath
    ) throws Exception {
        String ip = WebsiteFacade.getInstance().getValue(1);
        String url = ip + "/MobileApp/UploadHallOfFameLog.ashx";
        return FileUploader.upload(url, imagePath, info.toMap());
    }

    private static void logScreenshotError(Throwable th) throws Exception {
        AppLogger.debugAndSend("UploadGameScreenError",
            "memberid: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + ", " +
            "doScreenshot throwable: " + th.getMessage());
    }

    /**
     * Paired with addNativeObserver: onPaused removes the reservation observer and onResumed adds
     * it again, so reservation updates arrive only while the game is in the foreground.
     */
    private void removeNativeObserver(NativeObserver observer) {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.removeObserver(observer);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null observer is skipped here, so a resume before onInitialize has built the observer
     * registers nothing.
     */
    private void addNativeObserver(NativeObserver observer) {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                if (observer != null) {
                    facade.addObserver(observer);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the text after the last dot, so a class-qualified name logs just its simple part.
     * Example: "a.b.Foo" is logged as "Foo". With no dot, lastIndexOf gives -1 and substring(0)
     * keeps the whole text. A leading dot at index 0 also leaves the text unchanged.
     */
    private void logLeave(String desc) {
        int index = desc.lastIndexOf(".");
        if (index != 0) {
            desc = desc.substring(index + 1);
        }
        AppLogger.debugAndSend(
            "GameWebViewLeave_H5",
            "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " / " + desc
        );
    }

    /**
     * Remote log for abnormal exits, such as SSL errors or page console errors, tagged with game,
     * group and member ids.
     */
    private void logGameExit(String message) {
        AppLogger.debugAndSend(
            "GameWebViewExit_H5",
            "GameID: " + gameId + " ," +
            "GroupID: " + groupId + " ," +
            "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " ," +
            "Msg: " + message
        );
    }

    /**
     * The action runs only after Glide has loaded the image, so a failed load never runs it. Glide
     * ties the request to this activity's lifecycle.
     */
    private void loadImageThen(String url, Runnable action) {
        Glide.with(this)
            .load(url)
            .into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // do nothing
                }

                @Override
                public void onResourceReady(
                    @NonNull Drawable drawable,
                    Transition<? super Drawable> transition
                ) {
                    action.run();
                }
        });
    }

    /**
     * Logs a store-success analytics event under the menu fragment's name, then tells the page to
     * refresh its credits. The payload is an empty JSON object, so no escaping is needed. A
     * missing WebView is flagged as a debug value and a Crashlytics record.
     */
    private void updatePoint() {
        Map<String, String> data = new HashMap<>();
        data.put("GameID", String.valueOf(gameId));
        data.put("GroupID", String.valueOf(groupId));
        AnalyticsHelper.logEventWithParams(
            "sgt.o8app.ui.game.GameMenuFragment",
            "InGameStoreSuccess",
            data);
        String script = String.format(
            "javascript:window.sendNotifyToSdk('%s','%s')",
            "LobbyToGame08OnCreditUpdate", new JSONObject());
        if (webView != null) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // do nothing
                }
            });
        } else {
            ErrorReporter.setDebugValue("isH5WebViewNull", true);
            FirebaseCrashlytics.getInstance().recordException(
                new Exception("updatePoint mWebView null"));
        }
    }

    /**
     * Delivers a virtual-treasure item the lobby left in the global model; an ITEM_GAME_ID of 0
     * means nothing is pending. An item for this exact game and group is used in place and then
     * cleared. Otherwise the page is asked to change game, and the item stays stored until the
     * page answers. Example: item for game 5 group 2 while in 5/2 is used; while in 5/3 a change
     * is requested.
     */
    private void changeGameByItem() {
        if (ModelHelper.getInt(GlobalModel.VirtualTreasure.ITEM_GAME_ID) != 0) {
            if (ModelHelper.getInt(GlobalModel.VirtualTreasure.ITEM_GAME_ID) == gameId &&
                ModelHelper.getInt(GlobalModel.VirtualTreasure.ITEM_GROUP_ID) == groupId) {
                if (ModelHelper.getInt(GlobalModel.VirtualTreasure.ITEM_GAME_ID) == gameId &&
                    ModelHelper.getInt(GlobalModel.VirtualTreasure.ITEM_GROUP_ID) == groupId) {
                    JSONObject jData = new JSONObject();
                    try {
                        jData.put("ItemID", ModelHelper.getString(GlobalModel.VirtualTreasure.ITEM_ID));
                        jData.put("ItemType", ModelHelper.getInt(GlobalModel.VirtualTreasure.ITEM_TYPE));
                        jData.put("ItemTypeName", ModelHelper.getString(GlobalModel.VirtualTreasure.ITEM_TYPE_NAME));
                        jData.put("Requirement", ModelHelper.getString(GlobalModel.VirtualTreasure.ITEM_REQUIREMENT));
                        String script = String.format(
                            "javascript:window.sendNotifyToSdk('%s','%s')",
                            "LobbyToGame08UseVirtualTreasure", escapeForJs(jData));
                        webView.evaluateJavascript(
                            script,
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    // do nothing
                                }
                        });
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                    // Clearing after sending means the next resume does not deliver the same item
                    // twice.
                    ModelHelper.setString(GlobalModel.VirtualTreasure.ITEM_ID, "");
                    ModelHelper.setInt(GlobalModel.VirtualTreasure.ITEM_TYPE, 0);
                    ModelHelper.setString(GlobalModel.VirtualTreasure.ITEM_TYPE_NAME, "");
                    ModelHelper.setInt(GlobalModel.VirtualTreasure.ITEM_GAME_ID, 0);
                    ModelHelper.setInt(GlobalModel.VirtualTreasure.ITEM_GROUP_ID, 0);
                }
                return;
            }
            // The item belongs to another game or group. It is kept; the page's
            // Game08ToLobbyChangeGameByItemId reply either returns to the lobby with pending flags
            // or clears it.
            JSONObject jData = new JSONObject();
            try {
                jData.put("ItemID", ModelHelper.getString(GlobalModel.VirtualTreasure.ITEM_ID));
                jData.put("ItemType", ModelHelper.getInt(GlobalModel.VirtualTreasure.ITEM_TYPE));
                jData.put("ItemTypeName", ModelHelper.getString(GlobalModel.VirtualTreasure.ITEM_TYPE_NAME));
                jData.put("Requirement", ModelHelper.getString(GlobalModel.VirtualTreasure.ITEM_REQUIREMENT));
                String script = String.format("javascript:window.sendNotifyToSdk('%s','%s')",
                    "LobbyToGame08ChangeGameByItemId", escapeForJs(jData));
                webView.evaluateJavascript(script,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // do nothing
                        }
                    });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps page-supplied text in a RuntimeException so it appears as a non-fatal crash report.
     */
    private void reportError(String text) {
        Exception ex = new RuntimeException(text);
        ErrorReporter.reportCrash(ex, null);
    }

    /**
     * A finishing activity gets no dialog, only a log line. The button's behaviour depends on
     * errorMessage through commonDialogListener.
     */
    public void showErrorDialog(String text) {
        if (isFinishing()) {
            logLeave("isFinishing()");
            return;
        }
        CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(text);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dialog.setSingleButtonStyle(2131231070, 2131231057);
        dialog.setButtonListener(commonDialogListener);
        dialog.show();
    }

    /**
     * The dialog is created on first use and reused until onCancel drops it. Type 0 loads a page
     * on the site domain (facade value 0), type 1 loads a fixed explanation page, and any other
     * type shows the dialog without loading a new page.
     */
    private void showNoviceDialog(int type) {
        if (activityDialog == null) {
            activityDialog = new ActivityDialog(
               this, ActivityDialog.Style.WEB_VIEW_WINDOWS, ScaledHelper.getMinScale());
            activityDialog.setActionListener(activityDialogListener);
        }

        String websiteDomain = WebsiteFacade.getInstance().getValue(0);
        switch (type) {
            case 0:
            {
                String url = websiteDomain + "/MVC/DynamicPages/MobileApp/Novice/NoviceEgg";
                activityDialog.showWebWindow(getString(2131756382), url);
                break;
            }
            case 1:
            {
                String url = "https://static.game-portal.example/mobile/Explanation/CardWelfare.html?plat=app&page=2";
                activityDialog.showWebWindow(getString(2131756355), url);
                break;
            }
        }
        activityDialog.show();
    }

    public void closeGameDescriptionDialog() {
        if (activityDialog != null) {
            activityDialog.dismiss();
            activityDialog = null;
        }
    }

    /**
     * Shows the recharge dialog that the page asks for with open-page index 6. A dialog that is
     * already added is removed first, so show does not add the same fragment twice. A performance
     * trace is started, named from the stored charge level.
     */
    public void showOpDialog() {
        if (opDialog != null) {
            int chargeLevel = ModelHelper.getInt(GlobalModel.Common.CHARGE_LEVEL);
            String traceName = TraceHelper.getTraceName(chargeLevel);
            TraceHelper.startTrace(traceName);
            String tag = RechargeDialogFragment.class.getSimpleName();
            if (opDialog.isAdded()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(opDialog).commit();
            }
            try {
                opDialog.show(getSupportFragmentManager(), tag);
            } catch (IllegalStateException e) {
                AppLogger.debugAndSend("OpDialogShowError inGame", "MemberId: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " msg: IllegalStateException: " + e);
                if (!e.getMessage().contains("Can not perform this action after onSaveInstanceState")) {
                    throw e;
                }
            }
        } else {
            AppLogger.debugAndSend("OpDialogShowError", "MemberId: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " msg: mOpChargeIconWebview null or tab is not Tab.Game");
        }
    }

    /**
     * Returns null outside the window between onInitialize and onReleaseResources.
     */
    public static H5GameWebViewActivity getInstance() {
        return instance;
    }

    public int getGameId() {
        return gameId;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Called from outside this class. The credit refresh is skipped until the page has completed
     * its init handshake, and it always runs on the UI thread.
     */
    public void refreshPointIfReady() {
        if (webReady) {
            runOnUiThread(() -> updatePoint());
        }
    }

    @Override
    protected String getPageName() {
        String pageName = getClass().getName();
        return pageName;
    }

    /**
     * Server maintenance, login from another device and logout close the game directly. A closed
     * or failed connection also resets the stored game state and reopens the lobby's game tab with
     * a dialog title. Other actions are only logged.
     */
    @Override
    protected void onCustomAction(final String action) {
        logLeave(action.trim());
        if (action.equals(AppConfig.BroadcastActions.serverMaintain) ||
            action.equals(AppConfig.BroadcastActions.otherDeviceLogIn) ||
            action.equals(AppConfig.BroadcastActions.loggedOut)
        ) {
            finish();
            return;
        }
        if (action.equals(AppConfig.BroadcastActions.connectionClosed) ||
            action.equals(AppConfig.BroadcastActions.connectionError)
        ) {
            ModelHelper.setInt(GlobalModel.Member.GAME_STATE, 0);
            Intent intent = new Intent(this, NewMainActivity.class);
            intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            int pageIndex = NewMainActivity.Tab.GAME.ordinal();
            intent.putExtra("page_index", pageIndex);
            String message = getResources().getString(2131755817);
            intent.putExtra("dialog_title", message);
            intent.putExtra("dialog_message", "");
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 4001 and 4002 are forwarded to the top-up manager, and a result
        // without data is ignored.
        if (requestCode == 4002 ||
            requestCode == 4001
        ) {
            if (data == null) {
                return;
            }
            TopUpManager.getInstance().handleIntent(data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the system from finishing the activity. The page decides
        // when to leave, through its LeaveGame message.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            runOnUiThread(() -> sendLeaveGameNotice());
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The order matters: the view and instance are set before the group request, because the
     * request chain ends in initWebView, which needs both. The global game and group ids are
     * written for other screens. A maintenance countdown is primed from the latest notices, and
     * the reservation observer is built here but registered only in onResumed.
     */
    @Override
    protected void onInitialize() {
        webView = (WebView) findViewById(2131298526);
        webView.setBackgroundColor(
            ContextCompat.getColor(this, android.R.color.black));
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gameInfo = new GameInfo();
        gameId = getIntent().getIntExtra("gameId", -1);
        gameInfo.gameId = gameId;
        groupId = getIntent().getIntExtra("groupId", -1);
        gameInfo.groupId = groupId;
        int gameFlag = getIntent().getIntExtra("gameFlag", -1);
        gameInfo.gameStatus = gameFlag;
        int joinType = getIntent().getIntExtra("JoinType", -1);
        gameInfo.joinType = joinType;
        int seatNo = getIntent().getIntExtra("SeatNumber", -1);
        gameInfo.seatNo = seatNo;
        ModelHelper.setInt(GlobalModel.Member.GAME_ID, gameId);
        ModelHelper.setInt(GlobalModel.Member.GROUP_ID, groupId);
        GetGroupRequest groupRequest = new GetGroupRequest(groupCallback);
        groupRequest.setParameter(gameInfo.gameId, gameInfo.groupId);
        groupRequest.send();
        screenshotHelper = new ToastNotification(this, 1);
        uiHandler = new Handler(getMainLooper());
        marqueeObserver = new CompositeMarqueeObserver(marqueeCallback, uiHandler);
        countdownView = new CountdownView(this, 1);
        // These broadcasts are handled by gameReceiver. It is unregistered in onReleaseResources
        // inside a try, so a failed unregister does not stop the rest of the teardown.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.BroadcastActions.maintainNotificationEnd);
        filter.addAction(AppConfig.BroadcastActions.maintainNotificationSystem);
        filter.addAction(AppConfig.BroadcastActions.maintainNotificationGame);
        filter.addAction(AppConfig.BroadcastActions.pingTimingNotification);
        filter.addAction(AppConfig.BroadcastActions.opNotifyBox);
        registerReceiver(gameReceiver, filter);
        List<MaintainNotice> maintainNotices = MaintainNotifier.getLatestList();
        // The first matching notice wins. A notice with game 0 and group 0 is system-wide and
        // starts a countdown in state 0 with no listener. A notice for this exact game and group
        // uses state 1, with a listener that shows the maintenance dialog when it expires.
        for (MaintainNotice notice : maintainNotices) {
            if (notice.gameId == 0 && notice.groupId == 0) {
                // The stored server timestamp must hold a decimal number here, since
                // Long.parseLong throws on an empty or non-numeric value.
                long currentTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
                long startTimeMS = notice.gameStartTime;
                countdownView.setState(0);
                countdownView.setTime(currentTime, startTimeMS);
                countdownView.setCallback(null);
                countdownView.resume();
                break;
            }
            if (notice.gameId == gameId && notice.groupId == groupId) {
                long currentTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
                long startTimeMS = notice.gameStartTime;
                countdownView.setState(1);
                countdownView.setTime(currentTime, startTimeMS);
                countdownView.setCallback(null);
                countdownView.setListener(() -> showMaintenanceDialog());
                countdownView.resume();
                break;
            }
        }
        // Each reservation update cancels the pending alarm and, only when reservations are
        // enabled, reschedules from the new seat list for the current member.
        nativeObserver = new ReserveInfoObserver(new ReserveInfoObserver.ReserveInfoCallback() {
            @Override
            public void onReserveInfo(List<GameSeatApi.SeatInfo> data) {
                ReserveScheduler.getInstance().cancelAlarm();
                if (ReserveScheduler.getInstance().isReserveEnabled()) {
                    int memberId = ModelHelper.getInt(GlobalModel.Member.MEMBER_ID);
                    ReserveScheduler.getInstance().updateReservations(data, memberId);
                }
            }
        });

        // A game id and group id of 0 mean no seat is held. floatButtonDismissListener and
        // returnToLobby treat only values above 0 as a held seat.
        GameSeatState seatState = GameSeatState.INSTANCE;
        seatState.setGameId(0);
        seatState.setGroupId(0);
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private CloseAPIRequest.CloseAPIListener closeApiListener = null;

    /**
     * Sends the close request, keeping its listener in a field, then tears down in dependency
     * order. Observers are unregistered before being nulled. The WebView loads a blank page before
     * destroy so the game stops running. The shared instance and webReady are reset, and the
     * heartbeat, countdown, receiver and load timer are all stopped.
     */
    @Override
    protected void onReleaseResources() {
        CloseAPIRequest request = new CloseAPIRequest(closeApiListener = new CloseAPIRequest.CloseAPIListener() {
            @Override
            public void onError(String msg) {
                AppLogger.warn("Close API Request error\n" + msg);
            }

            @Override
            public void onSuccess(int resultCode, String msg) {
                // Any result code other than 1 is treated as a failure, but only logged.
                if (resultCode != 1) {
                    AppLogger.warn("Close API Request error\n" + msg);
                }
            }
        });
        request.send();
        removeObservers();
        jpInfoObserver = null;
        marqueeObserver = null;
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
        }
        webView = null;
        instance = null;
        webReady = false;
        handler.removeCallbacks(heartbeatTask);
        if (countdownView != null) {
            countdownView.onFinish();
        }
        try {
            unregisterReceiver(gameReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ErrorReporter.setDebugValue("isH5WebViewNull", false);
        TimeoutTimer.getInstance().cancel();
        if (opDialog != null) {
            opDialog = null;
        }
    }

    /**
     * Pauses the WebView and stops reservation updates while the game is hidden. instance is
     * reassigned here, so getInstance keeps returning this activity while it is paused.
     */
    @Override
    protected void onPaused() {
        if (webView != null) {
            webView.onPause();
        }
        removeNativeObserver(nativeObserver);
        H5GameWebViewActivity.instance = this;
    }

    /**
     * Called after checkRechargeCallback has created bustDialog, which must not be null. Like
     * showOpDialog, it removes an already added dialog first and swallows only the state-loss
     * IllegalStateException.
     */
    public void showBustWebviewDialog() {
        String tag = BustWebviewDialog.class.getSimpleName();
        if (bustDialog.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(bustDialog).commit();
        }
        try {
            bustDialog.show(getSupportFragmentManager(), tag);
        } catch (IllegalStateException e) {
            if (!e.getMessage().contains("Can not perform this action after onSaveInstanceState")) {
                throw e;
            }
        }
    }

    /**
     * If the page is ready, any virtual-treasure item left by the lobby is delivered. This
     * activity's class name is recorded as the pending page, so opNotifyBox broadcasts show here,
     * and the reservation observer is registered again.
     */
    @Override
    protected void onResumed() {
        AnalyticsHelper.logScreenView("game_page");
        if (webView != null) {
            webView.onResume();
            if (webReady) {
                refreshPointIfReadyOnUi();
            }
        }
        NotificationQueue.setPendingUrl(getLocalClassName());
        addNativeObserver(nativeObserver);
    }

    /**
     * Despite the name, this runs changeGameByItem on the UI thread. It is used after the init
     * handshake and on resume.
     */
    private void refreshPointIfReadyOnUi() {
        runOnUiThread(() -> changeGameByItem());
    }

    /**
     * Posted to the UI thread because the JS bridge and the console handler call it from other
     * threads. The dialog title depends on leaveCode. If a seat is still held in any game, its ids
     * are passed on so the lobby can reopen it. The activity then finishes.
     */
    private void returnToLobby() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(H5GameWebViewActivity.this, NewMainActivity.class);
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                int index = NewMainActivity.Tab.GAME.ordinal();
                intent.putExtra("page_index", index);
                // FAIL formats the exit code into the title; for example a leaveCode of 1 fills
                // the format with 1.
                if (leaveCode == leaveGameType.FAIL.ordinal()) {
                    String title = String.format(
                        getString(2131755837),
                        Integer.valueOf(leaveCode));
                    intent.putExtra("dialog_title", title);
                    logLeave(title);
                } else if (leaveCode == leaveGameType.RELOGIN.ordinal()) {
                    Exception ex = new TrackException("08H5GameLoadingError");
                    ErrorReporter.reportCrash(ex, null);
                    String title = getString(2131755843);
                    intent.putExtra("dialog_title", title);
                    ModelHelper.setBoolean(GlobalModel.Common.RELOGIN_REQUIRED, true);
                    logLeave(getString(2131755843));
                }
                GameSeatState gameSeat = GameSeatState.INSTANCE;
                if (gameSeat.getGameId() > 0 && gameSeat.getGroupId() > 0) {
                    Integer gameId = gameSeat.getGameId();
                    intent.putExtra("gameid", gameId);
                    Integer groupId = gameSeat.getGroupId();
                    intent.putExtra("groupid", groupId);
                    int gameId2 = gameSeat.getGameId();
                    logLeave("廣告開啟遊戲 gameid = " + gameId2);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Keeps the maintenance countdown in sync with the latest notice list. It also refreshes the
     * remaining time on ping broadcasts and shows operator notices while this activity is the
     * pending page.
     */
    private BroadcastReceiver gameReceiver =
        new BroadcastReceiver() {
            @Override
            public void onReceive(
                Context context,
                Intent intent
            ) {
                String action = intent.getAction();
                // Rescans the list: a system-wide notice takes precedence if it comes first, and a
                // notice for this game installs the maintenance listener. If the list is non-empty
                // but nothing matches, the countdown is left as it was; an empty list ends it.
                if (action.equals(AppConfig.BroadcastActions.maintainNotificationEnd)) {
                    List<MaintainNotice> notices = MaintainNotifier.getLatestList();
                    if (notices.size() > 0) {
                        MaintainNotice notice = null;
                        for (MaintainNotice item : notices) {
                            if (item.gameId == 0 && item.groupId == 0) {
                                countdownView.setState(0);
                                countdownView.setCallback(null);
                                notice = item;
                                break;
                            }
                            if (item.gameId == gameId && item.groupId == groupId) {
                                countdownView.setState(1);
                                countdownView.setCallback(null);
                                countdownView.setListener(() -> removeGameMaintain());
                                notice = item;
                                break;
                            }
                        }
                        if (notice != null) {
                            long currentTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
                            long startTimeMS = notice.gameStartTime;
                            countdownView.setTime(currentTime, startTimeMS);
                            countdownView.resume();
                        }
                    } else {
                        countdownView.onFinish();
                    }
                    return;
                }
                // Ignored while a system-wide countdown (state 0) is running. Otherwise the first
                // notice for this game and group restarts the game countdown with the
                // maintenance-dialog listener.
                if (action.equals(AppConfig.BroadcastActions.maintainNotificationGame)) {
                    if (countdownView.getState() == 0) {
                        return;
                    }
                    List<MaintainNotice> notices2 = MaintainNotifier.getLatestList();
                    for (MaintainNotice item : notices2) {
                        if (item.gameId == gameId && item.groupId == groupId) {
                            long currentTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
                            long startTimeMS = item.gameStartTime;
                            countdownView.setState(1);
                            countdownView.setTime(currentTime, startTimeMS);
                            countdownView.setCallback(null);
                            countdownView.setListener(() -> showGameMaintain());
                            countdownView.resume();
                            break;
                        }
                    }
                    return;
                }
                // Uses the first notice of the list as the system-wide one, without checking its
                // ids, and restarts the countdown in state 0 with no listener.
                if (action.equals(AppConfig.BroadcastActions.maintainNotificationSystem)) {
                    List<MaintainNotice> notices3 = MaintainNotifier.getLatestList();
                    MaintainNotice notice2 = notices3.get(0);
                    long currentTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
                    long startTimeMS = notice2.gameStartTime;
                    countdownView.setState(0);
                    countdownView.setTime(currentTime, startTimeMS);
                    countdownView.setCallback(null);
                    countdownView.resume();
                } else if (action.equals(AppConfig.BroadcastActions.pingTimingNotification)) {
                    String time = ModelHelper.getString(GlobalModel.Website.TIME_STAMP);
                    if (time != null && time.length() > 0 && countdownView != null) {
                        long currentTime = Long.parseLong(time);
                        countdownView.updateRemaining(currentTime);
                    }
                } else if (action.equals(AppConfig.BroadcastActions.opNotifyBox)) {
                    // The notice is shown only when the pending page recorded in onResumed is this
                    // activity, which keeps a paused game from showing it.
                    if (NotificationQueue.getPendingUrl().equals(getLocalClassName())) {
                        String pictureUrl = intent.getStringExtra("picture_url");
                        String content = intent.getStringExtra("text");
                        screenshotHelper.bind(pictureUrl, content);
                        screenshotHelper.show();
                    }
                }
            }

            // Runs when a game-specific countdown expires. Setting errorMessage makes the dialog's
            // button finish the activity.
            private void removeGameMaintain() {
                errorMessage = "H5GameMaintain";
                showErrorDialog(getString(2131755529));
                AppLogger.debugAndSend("GameMaintain", "H5GameWebViewActivity " +
                    "MemberId: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " " +
                    "GameID: " + gameId + " " +
                    "GroupID: " + groupId);
            }

            // Same effect as removeGameMaintain. It is installed by maintainNotificationGame
            // updates instead of maintainNotificationEnd updates.
            private void showGameMaintain() {
                errorMessage = "H5GameMaintain";
                showErrorDialog(getString(2131755529));
                AppLogger.debugAndSend("GameMaintain", "H5GameWebViewActivity " +
                    "MemberId: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " " +
                    "GameID: " + gameId + " " +
                    "GroupID: " + groupId);
            }
    };

    /**
     * Built in onInitialize and registered or unregistered on every resume and pause.
     */
    private ReserveInfoObserver nativeObserver = null;

    private void showNoviceDialogOnUi(int type) {
        runOnUiThread(() -> showNoviceDialog(type));
    }

    /**
     * Fields start at -1 or empty, meaning not received yet. The page gets these defaults if
     * sendInitData runs before the group requests have answered.
     */
    static class GameInfo {
        int gameId;
        int groupId;
        int groupFlag;
        int joinType;
        int seatNo;
        int vipLevel = -1;
        int gameStatus = -1;
        String host = "";
        int port = -1;
        String loginKey = "";
        String triDesKey = "";
        String triDesId = "";
        String h5GameUrl = "";
    }

    /**
     * Ties page loading to the progress indicator and the global load timeout. It also reloads on
     * errors and restricts navigation to the game's origin.
     */
    private class ViewClient extends WebViewClient {
        private Context context;

        public ViewClient(Context context) {
            this.context = context;
        }

        /**
         * A finished page cancels the timeout started in onPageStarted, so only loads that never
         * finish return to the lobby.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgress();
            logLeave("onPageFinished()");
            TimeoutTimer.getInstance().cancel();
            super.onPageFinished(view, url);
        }

        /**
         * Each page start shows progress and restarts the shared timeout; when it fires,
         * openLobbyOnTimeout runs. Starts while finishing are only logged.
         */
        @Override
        public void onPageStarted(
            WebView view,
            String url,
            Bitmap favicon
        ) {
            if (isFinishing()) {
                logLeave("isFinishing()");
                return;
            }
            showProgress(getString(2131756005));
            TimeoutTimer.getInstance().start(() -> openLobbyOnTimeout());
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(
            WebView view,
            int errorCode,
            String description,
            String failingUrl
        ) {
            // The progress indicator stays up while the timer is cancelled, and the last URL is
            // reloaded after 3 s. Each further error schedules another reload, and the null check
            // drops the reload once the activity has been released.
            showProgress(getString(2131756005));
            TimeoutTimer.getInstance().cancel();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView == null) {
                        return;
                    }
                    webView.loadUrl(lastUrl);
                    logLeave("重載整個網頁");
                }
            }, 3000);
        }

        /**
         * Returning true means the WebView never follows a navigation by itself. Same-origin URLs
         * are loaded explicitly and all others are dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(
            WebView view,
            String url
        ) {
            if (isGameOrigin(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(
            WebView view,
            SslErrorHandler handler,
            SslError error
        ) {
            // The default WebViewClient handling cancels the failing request. The timeout is also
            // cancelled, so the game stays on screen instead of returning to the lobby, and the
            // error is logged.
            super.onReceivedSslError(view, handler, error);
            logGameExit("onReceivedSslError = " + error.toString());
            TimeoutTimer.getInstance().cancel();
        }

        /**
         * Timeout path: resets the stored game state and reopens the lobby's game tab with a
         * dialog title and an empty message, then finishes.
         */
        private void openLobbyOnTimeout() {
            AppLogger.debugAndSend("H5遊戲載入逾時",
                    "MemberID: " + ModelHelper.currentId + " / gameID: " + H5GameWebViewActivity.gameId);
            ModelHelper.setInt(GlobalModel.Member.GAME_STATE, 0);
            Intent intent = new Intent(H5GameWebViewActivity.this, NewMainActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            int pageIndex = NewMainActivity.Tab.GAME.ordinal();
            intent.putExtra("page_index", pageIndex);
            String title = getResources().getString(2131755817);
            intent.putExtra("dialog_title", title);
            intent.putExtra("dialog_message", "");
            startActivity(intent);
            finish();
        }

        // Only the game page's own origin loads in this view, which holds the JS bridge
        private boolean isGameOrigin(String url) {
            return CommonUtils.isSameOrigin(url, lastUrl);
        }
    }

    /**
     * Watches the page's console output and returns to the lobby when the page reports a lost
     * rendering context.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String msg = consoleMessage.message();
            if (msg.toLowerCase(Locale.getDefault()).contains("ReferenceError")) {
                logGameExit("isBackCorrect: false");
                returnToLobby();
            }
            // A lost context is reported as a crash, announced to other components by broadcast,
            // and ends the game with no leave code set beyond the current one.
            if (msg.contains("loseContext")) {
                logGameExit("loseContext");
                reportError(consoleMessage.message() + " gameID: " + gameId);
                Intent intent = new Intent(AppConfig.BroadcastActions.webViewGameLoseContext);
                sendBroadcast(intent);
                returnToLobby();
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private class JsBridge {
        private H5GameWebViewActivity activity = null;

        /**
         * Handles the treasure-card list: result code 1 refills treasureList with type-1 cards and
         * sends it to the page. Code 0 and any other code are only logged remotely, with different
         * messages.
         */
        private MemberVTList2Request.MemberVTList2Listener treasureCallback =
            new MemberVTList2Request.MemberVTList2Listener() {
                @Override
                public void onError(String msg) {
                    AppLogger.error("receive get treasure card response Error:\n" + msg);
                    AppLogger.debugAndSend("receive get treasure card response Error(H5Game)",
                        "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) +
                        "resultCode: 4resultMessage: onError -> " + msg);
                }

                @Override
                public void onSuccess(CardListApi.CardListResult result) {
                    int resultCode = result.resultCode;
                    if (resultCode == 1) {
                        treasureList.clear();
                        for (CardListApi.CardItem item : result.cards) {
                            if (item.type == 1) {
                                treasureList.add(item);
                            }
                        }
                        String script = String.format(
                            "javascript:window.sendNotifyToSdk('%s','%s')",
                            "LobbyToGame08VirtualTreasureList", escapeForJs(treasureList));
                        webView.evaluateJavascript(script,
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    // do nothing
                                }
                            });
                    } else {
                        String message = resultCode == 0 ? "查詢失敗，發生錯誤" : "查詢成功，但是沒有資料";
                        AppLogger.debugAndSend("receive get treasure card response Error(H5Game)",
                            "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) +
                            "resultCode: " + result.resultCode + "resultMessage: " + message);
                    }
                }
            };

        public JsBridge(H5GameWebViewActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void GetVirtualTreasureInfo() {
        }

        /**
         * Single entry point for the page. It parses the JSON, dispatches on "type", ignores
         * unknown types, and drops a message whose JSON is malformed or lacks a required field
         * after printing the exception.
         */
        @JavascriptInterface
        public void Game08ToLobby(String data) {
            try {
                JSONObject jData = new JSONObject(data);
                String type = jData.getString("type");
                switch (type) {
                    // The init request sends the init payload first and then delivers any pending
                    // treasure item. Both are posted to the UI thread in that order, so the item
                    // arrives after webReady is set.
                    case "Game08ToLobbyGetInitData":
                        sendInitDataOnUi();
                        refreshPointIfReadyOnUi();
                        break;
                    case "Game08ToLobbyGetSeatState":
                        handleSeatStateOnUi(jData);
                        break;
                    case "Game08ToLobbyGetAPI":
                        handleGetApi(jData);
                        break;
                    case "Game08ToLobbyForceLeaveGameResult":
                        JSONObject dataObj = jData.getJSONObject("data");
                        // Any non-zero Result counts as success and clears the held seat. Example:
                        // Result 1 clears it; a missing Result reads as 0 through optInt and keeps
                        // it.
                        int code = dataObj.optInt("Result");
                        boolean isSuccess = code != 0;
                        if (isSuccess) {
                            GameSeatState seatState = GameSeatState.INSTANCE;
                            seatState.setGameId(0);
                            seatState.setGroupId(0);
                        }
                        break;
                    case "Game08ToLobbyOpenPage":
                        handleOpenPage(jData);
                        break;
                    case "Game08ToLobbyGameInfo":
                        handleGameInfo(jData);
                        break;
                    case "Game08ToLobbyGameShowInfo":
                        // do nothing
                        break;
                    // The page controls the native progress indicator directly through the Enable
                    // flag.
                    case "Game08ToLobbyShowProgress":
                        JSONObject jObj = jData.getJSONObject("data");
                        boolean enable = jObj.getBoolean("Enable");
                        if (enable) {
                            showProgress(getString(2131756005));
                        } else {
                            dismissProgress();
                        }
                        break;
                    case "Game08ToLobbyGameState":
                        handleGameState(jData);
                        break;
                    case "Game08ToLobbyCelebrityList":
                        // The screenshot record combines the member id, the current game and
                        // group, and the page's seat, bet, win/lose and win rate. "Pic" carries
                        // the image as a data URL for uploadCelebrity.
                        JSONObject innerData = jData.getJSONObject("data");
                        GameScreenshot info = new GameScreenshot(
                            ModelHelper.getInt(GlobalModel.Member.MEMBER_ID),
                            gameInfo.gameId,
                            gameInfo.groupId,
                            innerData.getInt("SeatID"),
                            innerData.getInt("Bet"),
                            innerData.getInt("WinLose"),
                            innerData.getInt("WinRate"));
                        uploadCelebrity(info, innerData.getString("Pic"));
                        break;
                    case "Game08ToLobbyCrashlytics":
                        JSONObject reportObj = jData.getJSONObject("data");
                        String msg = reportObj.getString("Message");
                        reportError(msg);
                        break;
                    case "Game08ToLobbyToLog":
                        handleLog(jData);
                        break;
                    case "Game08ToLobbyGoogleAnalysis":
                        handleGoogleAnalysis(jData);
                        break;
                    case "Game08ToLobbyLeaveGame":
                        JSONObject resultObj = jData.getJSONObject("data");
                        // leaveCode is written before returnToLobby, which reads it later on the
                        // UI thread to pick the dialog.
                        leaveCode = resultObj.getInt("Code");
                        returnToLobby();
                        break;
                    case "Game08ToLobbyChangeGameByItemId":
                        JSONObject change = jData.getJSONObject("data");
                        boolean result = change.getBoolean("Result");
                        // ItemID is read only to require it: a missing ItemID throws, and the
                        // whole message is dropped.
                        change.getString("ItemID");
                        // On success both pending flags are set for the lobby before leaving. On
                        // failure the stored item is cleared, so it is not offered again.
                        if (result) {
                            ModelHelper.setBoolean(GlobalModel.VirtualTreasure.ITEM_CHANGE_PENDING, true);
                            ModelHelper.setBoolean(GlobalModel.VirtualTreasure.ITEM_CHANGE_GAME, true);
                            logLeave("CHANGEGAMEBYITEMID  data = " + change.toString());
                            returnToLobby();
                        } else {
                            ModelHelper.setString(GlobalModel.VirtualTreasure.ITEM_ID, "");
                            ModelHelper.setInt(GlobalModel.VirtualTreasure.ITEM_TYPE, 0);
                            ModelHelper.setString(GlobalModel.VirtualTreasure.ITEM_TYPE_NAME, "");
                            ModelHelper.setInt(GlobalModel.VirtualTreasure.ITEM_GAME_ID, 0);
                            ModelHelper.setInt(GlobalModel.VirtualTreasure.ITEM_GROUP_ID, 0);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores the page's game and group ids in the global model and chooses the treasure
         * requirement by icon index. Index 1 uses Requirement, 3 and 4 keep Rate, and any other
         * index stores an empty string. Example: icon 3 with Rate "x" stores "x"; icon 2 stores
         * "".
         */
        private void handleGameInfo(JSONObject jData) {
            try {
                JSONObject info = jData.getJSONObject("data");
                int gameId = info.getInt("GameID");
                int groupId = info.getInt("GroupID");
                String requirement = info.getString("Requirement");
                String treasureRequirement = info.getString("Rate");

                int iconId = GameIconMapping.getIconIndex(gameId);

                switch (iconId) {
                    case 1:
                        treasureRequirement = requirement;
                        break;
                    case 3:
                    case 4:
                        break;
                    default:
                        treasureRequirement = "";
                        break;
                }

                ModelHelper.setInt(GlobalModel.Member.GAME_ID, gameId);
                ModelHelper.setInt(GlobalModel.Member.GROUP_ID, groupId);
                ModelHelper.setString(GlobalModel.VirtualTreasure.ITEM_REQUIREMENT, treasureRequirement);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Maps the page's page index to a lobby destination. Indices 0 to 2 open lobby tabs with
         * the open-from-game flag; 3 and 4 show novice dialogs; 5 runs the recharge check; 6 shows
         * the recharge dialog. Any other index brings the lobby forward with no page extras.
         */
        private void handleOpenPage(JSONObject jData) throws JSONException {
            JSONObject jObj = jData.getJSONObject("data");
            int pageIndex = jObj.getInt("PageIndex");
            Intent intent = new Intent(H5GameWebViewActivity.this, NewMainActivity.class);
            intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            switch (pageIndex) {
                case 0: // 儲值
                    ModelHelper.setBoolean(GlobalModel.Lobby.OPEN_FROM_GAME, true);
                    int pIndex = NewMainActivity.Tab.BANK.ordinal();
                    intent.putExtra("page_index", pIndex);
                    intent.putExtra("sub_page_index", 0);
                    break;
                case 1: // 禮物盒
                    ModelHelper.setBoolean(GlobalModel.Lobby.OPEN_FROM_GAME, true);
                    int pIndex2 = NewMainActivity.Tab.BAG.ordinal();
                    intent.putExtra("page_index", pIndex2);
                    int boxTab = BagFragment.Tab.BOX.ordinal();
                    intent.putExtra("sub_page_index", boxTab);
                    break;
                case 2: // 點數卡禮包
                    ModelHelper.setBoolean(GlobalModel.Lobby.OPEN_FROM_GAME, true);
                    int pIndex3 = NewMainActivity.Tab.BAG.ordinal();
                    intent.putExtra("page_index", pIndex3);
                    int cardTab = BagFragment.Tab.CARD.ordinal();
                    intent.putExtra("sub_page_index", cardTab);
                    break;
                case 3: // 新手儲值送蛋
                    showNoviceDialogOnUi(0);
                    return;
                case 4: // 贈送點數卡
                    showNoviceDialogOnUi(1);
                    return;
                case 5:
                    CheckRechargeRequest request = new CheckRechargeRequest(checkRechargeCallback);
                    request.send();
                    return;
                case 6:
                    if (opDialog == null) {
                        opDialog = new RechargeDialogFragment();
                    }
                    showOpDialog();
                    return;
            }
            startActivity(intent);
        }

        /**
         * The page chooses the remote log's tag through LogLevel, and the message is forwarded
         * unchanged.
         */
        private void handleLog(JSONObject jData) {
            try {
                JSONObject logger = jData.getJSONObject("data");
                String logLevel = logger.getString("LogLevel");
                String message = logger.getString("Message");
                AppLogger.debugAndSend(logLevel, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void handleGoogleAnalysis(JSONObject jData) {
            try {
                JSONObject dataBlock = jData.getJSONObject("data");
                AnalyticsHelper.logEventFromJson(dataBlock);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void handleSeatStateOnUi(JSONObject jData) {
            runOnUiThread(() -> handleSeatState(jData));
        }

        /**
         * State "1" forces the join type to NORMAL. While the join type is NORMAL and no float
         * button exists, the heartbeat is restarted; removing it first keeps only one pending run.
         * Example: State "1" with join type 2 switches to NORMAL and starts the heartbeat.
         */
        private void handleGameState(JSONObject jData) {
            try {
                JSONObject state = jData.getJSONObject("data");
                int isIdle = state.getString("State").equals("1") ? 1 : 0;
                if (isIdle == 1) {
                    gameInfo.joinType = GameActivity.JoinType.NORMAL.ordinal();
                }
                if (floatButton == null &&
                    gameInfo.joinType == GameActivity.JoinType.NORMAL.ordinal()) {
                    handler.removeCallbacks(heartbeatTask);
                    handler.post(heartbeatTask);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reply handler for the seat query sent by handleSeatState. It accepts only subgame 108
         * replies whose ids match this activity's game and group, forwards the SendBuffer text to
         * the page, and returns true to mark the reply handled.
         */
        private RequestCallback seatCallback =
            new RequestCallback() {
                @Override
                public void onError(String msg) {
                    // do nothing
                }

                @Override
                public boolean canHandle(int subgame, byte[] data) {
                    try {
                        JSONObject obj = new JSONObject(new String(data));
                        return subgame == 108 &&
                            obj.getInt("GameID") == gameId &&
                            obj.getInt("GroupID") == groupId;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                public boolean handleResponse(int subgame, byte[] data) {
                    try {
                        JSONObject gobj = GameGroupMessage.toJson(data);
                        String raw = gobj.getString("SendBuffer");
                        JSONObject wobj = new JSONObject();
                        wobj.put("data", raw);
                        String script = String.format(
                            "javascript:window.sendNotifyToSdk('%s','%s')",
                            "LobbyToGame08SeatState", escapeForJs(wobj)
                        );
                        webView.evaluateJavascript(script,
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    // do nothing
                                }
                            });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            };

        /**
         * Maps the page's EventName to a request. GetJPInfo registers a JP observer once, and that
         * observer stays until release. The two gift events send one request each with the page's
         * parameters. Unknown names do nothing.
         */
        private void handleGetApi(JSONObject jData) {
            try {
                JSONObject innerData = jData.getJSONObject("data");
                String type = innerData.getString("EventName");
                int result = -1;
                switch (type) {
                    case "GetJPInfo":
                        result = 0;
                        break;
                    case "ExtraGiftByEvent":
                        result = 1;
                        break;
                    case "ExtraGiftLog":
                        result = 2;
                        break;
                }
                switch (result) {
                    case 0:
                        if (jpInfoObserver == null) {
                            jpInfoObserver = new JpInfoObserver(2,
                                new JpInfoObserver.JpInfoCallback() {
                                    @Override
                                    public void onResult(List<GetJpInfo.ResponseData> list) {
                                        JSONObject wrapper = new JSONObject();
                                        try {
                                            JSONArray array = new JSONArray();
                                            for (GetJpInfo.ResponseData data: list) {
                                                JSONObject item = new JSONObject();
                                                item.put(
                                                    "GameID",
                                                    data.gameID);
                                                item.put(
                                                    "Data",
                                                    data.data);
                                                array.put(item);
                                            }
                                            wrapper.put(
                                                "EventName",
                                                "GetJPInfo");
                                            wrapper.put(
                                                "data",
                                                array);
                                            String script = String.format(
                                                "javascript:window.sendNotifyToSdk('%s','%s')",
                                                "LobbyToGame08OnGetAPI", escapeForJs(wrapper));
                                            webView.evaluateJavascript(
                                                script, new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String s) {
                                                        // do nothing
                                                    }
                                                });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            addJpInfoObserver();
                        }
                        break;
                    case 1:
                        JSONObject param1 = innerData.getJSONObject("Parameters");
                        int gameId = param1.getInt("GameID");
                        int groupId = param1.getInt("GroupID");
                        GetExtraGiftByEvent eventRequest
                            = new GetExtraGiftByEvent(extraGiftEventCallback);
                        eventRequest.setParameter(gameId, groupId);
                        eventRequest.send();
                        break;
                    case 2:
                        JSONObject param2 = innerData.getJSONObject("Parameters");
                        int gameId2 = param2.getInt("GameID");
                        int gropuId2 = param2.getInt("GroupID");
                        int seatNo = param2.getInt("SeatNo");
                        int topRows = param2.getInt("TopRows");
                        GetExtraGiftLog logRequest
                            = new GetExtraGiftLog(extraGiftLogCallback);
                        logRequest.setParameter(gameId2, gropuId2, seatNo, topRows);
                        logRequest.send();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void sendInitDataOnUi() {
            runOnUiThread(() -> sendInitData());
        }

        /**
         * Handshake reply: sends every gameInfo field plus the member id and VIP level to the
         * page. Only after sending does it mark the page ready and start the marquee feed. If
         * building the JSON fails, the partly filled payload is still sent.
         */
        private void sendInitData() {
            JSONObject data = new JSONObject();
            try {
                int domainIndex = ModelHelper.getInt(GlobalModel.Common.DOMAIN_INDEX);
                String[] domain = GlobalModel.serverUrls[domainIndex];
                data.put("GameID", gameInfo.gameId);
                data.put("GroupID", gameInfo.groupId);
                data.put("MemberID", ModelHelper.getInt(GlobalModel.Member.MEMBER_ID));
                data.put("VipLevel", ModelHelper.getInt(GlobalModel.Member.VIP_LEVEL));
                data.put("GameStatus", gameInfo.gameStatus);
                data.put("Host", gameInfo.host);
                data.put("Port", gameInfo.port);
                data.put("LoginKey", gameInfo.loginKey);
                data.put("TriDesKey", gameInfo.triDesKey);
                data.put("TriDesID", gameInfo.triDesId);
                data.put("H5GameUrl", gameInfo.h5GameUrl);
                data.put("JoinType", gameInfo.joinType);
                data.put("SeatNumber", gameInfo.seatNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String script = String.format(
                "javascript:window.sendNotifyToSdk('%s','%s')",
                "LobbyToGame08InitData", escapeForJs(data));
            webView.evaluateJavascript(script,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // do nothing
                    }
            });
            webReady = true;
            addMarqueeObserver();
        }

        /**
         * Asks the game server for the seat state of the game and group the page names, on subgame
         * 108. The reply arrives through seatCallback, which forwards it only when those ids match
         * this activity's own.
         */
        private void handleSeatState(JSONObject jData) {
            try {
                int[] mGames = new int[] { 108 };
                JSONObject dataBlock = jData.getJSONObject("data");
                int mGameId = dataBlock.getInt("GameID");
                int mGroupId = dataBlock.getInt("GroupID");
                String json = GameGroupMessage.buildGameGroupJson(mGameId, mGroupId);
                ServiceRegistry.getConnection().sendRequest(
                    108, json.getBytes(), mGames, seatCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reply to the heartbeat's float-button query. A failed result or an empty icon list removes
     * any existing button. Otherwise the first icon image is loaded, and only then is the button
     * created or updated on the UI thread.
     */
    private GetFloatButtonInfoRequest.GetFloatButtonInfoListener floatButtonCallback =
        new GetFloatButtonInfoRequest.GetFloatButtonInfoListener() {
            @Override
            public void onSuccess(final IconListApi.IconListResult result) {
                if (result.resultCode != 1 ||
                    result.iconList.isEmpty()
                ) {
                    if (floatButton != null) {
                        runOnUiThread(() -> removeFloatButtonOnUi());
                    }
                    return;
                }
                String imageUrl = result.iconList.get(0).iconImgUrl;
                loadImageThen(imageUrl, () -> showFloatButtonOnUi(result));
            }

            private void showFloatButtonOnUi(IconListApi.IconListResult result) {
                runOnUiThread(() -> showFloatButton(result));
            }

            private void removeFloatButtonOnUi() {
                floatButton.detachViews();
                floatButton = null;
            }

            // The button is built once, with offsets from the bonus pair for this game. Later
            // replies only replace its items, and auto-scroll restarts each time.
            private void showFloatButton(IconListApi.IconListResult result) {
                if (floatButton == null) {
                    Pair pair = PriceCalculator.getBonusPair(gameId);
                    floatButton = new GameFloatButton.Builder()
                        .setCategory(gameId)
                        .setItems(result.iconList)
                        .setOffset((Integer) pair.first, (Integer) pair.second)
                        .build(H5GameWebViewActivity.this);
                    floatButton.setDismissListener(floatButtonDismissListener);
                } else {
                    floatButton.setItems(result.iconList);
                }
                floatButton.startAutoScroll();
            }

            private void removeFloatButton() {
                floatButton.detachViews();
                floatButton = null;
            }

            @Override
            public void onError(String msg) {
                if (floatButton != null) {
                    runOnUiThread(() -> removeFloatButton());
                }
            }
    };

    private ChatInputPanel.DismissListener inputDismissListener =
        new ChatInputPanel.DismissListener() {
            @Override
            public void onDismiss() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // do nothing
                    }
                });
            }
    };

    /**
     * Sends non-empty text typed into the chat panel to the page as a debug command; empty text
     * sends nothing.
     */
    private ChatInputPanel.SendListener inputSendListener =
        new ChatInputPanel.SendListener() {
            @Override
            public void onSendRaw(String text) {
                JSONObject jData = new JSONObject();
                try {
                    if (text.length() > 0) {
                        jData.put("command", text);
                        String script = String.format(
                            "javascript:window.sendNotifyToSdk('%s','%s')",
                            "LobbyToGame08DebugCommand", escapeForJs(jData));
                        webView.evaluateJavascript(script,
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    // do nothing
                                }
                            });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSend(String message, boolean keepOn) {
                // do nothing
            }
    };

    ContentOverlay.OverlayCallback overlayCallback =
        new ContentOverlay.OverlayCallback() {
            @Override
            public void onAction() {
                chatInputPanel.show(1013);
            }
    };

    /**
     * Runs when the float button is dismissed. A seat held in this game shows a notice and clears
     * the seat, while a seat in another game asks the page to leave without forcing it. With no
     * seat held, nothing happens.
     */
    GameFloatButton.DismissListener floatButtonDismissListener =
        new GameFloatButton.DismissListener() {
            @Override
            public void onDismissed() {
                GameSeatState gameSeat = GameSeatState.INSTANCE;
                if (gameSeat.getGameId() > 0) {
                    if (gameSeat.getGameId() == gameId &&
                        gameSeat.getGroupId() == groupId
                    ) {
                        showErrorDialog(getString(2131755855));
                        gameSeat.setGameId(0);
                        gameSeat.setGroupId(0);
                    } else {
                        String message = "";
                        forceLeaveGame(message, false);
                    }
                }
            }
    };

    /**
     * Repeats every 30 s by re-posting itself. It stops when the activity is finishing, or when
     * onReleaseResources removes it from the handler.
     */
    public Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                logLeave("H5GameWebViewActivity_this_isFinishing()");
                handler.removeCallbacks(heartbeatTask);
                return;
            }
            // H5 遊戲 30 秒發送一次 GetFloatButtonInfo
            GetFloatButtonInfoRequest floatButtonRequest =
                new GetFloatButtonInfoRequest(floatButtonCallback);
            floatButtonRequest.setParameter(
                String.valueOf(gameId),
                String.valueOf(groupId));
            floatButtonRequest.send();
            handler.postDelayed(heartbeatTask, 30 * 1000);
        }
    };
}
