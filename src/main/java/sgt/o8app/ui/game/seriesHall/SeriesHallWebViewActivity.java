/*
 * Hosts a full-screen WebView that loads one of two web game pages, the slot-group page or the
 * series-hall page, chosen by game id. The page sends JSON events through the "MobileApp" bridge
 * to SlotGroupViewModel (lobbyModel) and SeriesHallViewModel (seriesHallModel), and their LiveData
 * notifications go back into the page through evaluateJavascript. onInitialize copies the intent's
 * game and group ids into fields and into the shared GameSeatState, binds both models, loads the
 * page and then starts a broadcast receiver that drives a maintenance CountdownView.
 * onReleaseResources undoes each of these. Lobby-model observers also drive a floating icon button
 * polled by a 30-second task, a bust dialog, tab navigation and game launches, and a seat-number
 * panel that is submitted when the soft keyboard closes.
 */
package sgt.o8app.ui.game.seriesHall;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.webapi.IconListApi;
import app.miberen.SeriesHallViewModel;
import app.miberen.SlotGroupViewModel;
import app.gamestate.GameSeatState;
import app.gamestate.JsNotifyInfo;
import me.PriceCalculator;
import app.reporting.ErrorReporter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.MaintainNotifier;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bag.BagFragment;
import sgt.o8app.ui.common.ActivityDialog;
import sgt.o8app.ui.common.BustWebviewDialog;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CountdownView;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.member.VideoWebViewActivity;
import sgt.o8app.ui.op.floatBtn.GameFloatButton;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.MaintainNotice;
import sgt.utils.website.model.ModelHelper;

public class SeriesHallWebViewActivity extends BaseActivity {
    /**
     * Set in onInitialize and cleared in onReleaseResources, so getInstance returns null before
     * initialization and after release.
     */
    private static SeriesHallWebViewActivity instance;
    /**
     * Intent extra read in onResumed; when it is true and the cached back-to-group flag is set,
     * the activity leaves for the game tab.
     */
    public static String closeHaoTianGroupKey = "isNeedToCloseHaoTianGroup";
    private WebView webView = null;
    /**
     * Created in onInitialize right after initWebView; returnToLobby and the page-error retry both
     * post through it.
     */
    private Handler mainHandler = null;

    private ActivityDialog gameDialog = null;
    private GameFloatButton floatButton = null;
    /**
     * Created with the activity on the main thread, so floatTimeoutTask runs on the UI thread and
     * may call LiveData.setValue.
     */
    private Handler handler = new Handler();
    private SeriesHallViewModel seriesHallModel;
    private SlotGroupViewModel lobbyModel;
    /**
     * gameId and groupId default to -1 when the intent lacks them; maintenance matching,
     * analytics, replay orientation and the float-button dismiss path read them, and the slot
     * group's back-to-series-hall event overwrites gameId.
     */
    private int gameId = 0;
    private int groupId = 0;
    private boolean closeReceiverRegistered = false;
    private CountdownView countdown = null;
    private boolean lobbyReceiverRegistered = false;
    private ConstraintLayout inputLayout = null;
    private EditText seatNumberInput = null;
    private TextView doneButton = null;
    private View inputMask = null;
    /**
     * Last keyboard state seen by updateKeyboardState, so the mask toggle and the submission fire
     * only on an open/close transition, not on every layout pass.
     */
    private boolean keyboardShown = false;

    /**
     * Registers a listener on the content view that re-checks the keyboard on every global layout
     * pass; it is never removed, so it lives as long as the view tree.
     */
    private void addLayoutListener() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateKeyboardState());
    }

    /**
     * Walks the latest maintenance notices in list order and starts the countdown for the first
     * one that applies: a notice with both ids 0 gives state 0, a notice matching this game and
     * group gives state 1. An empty list starts nothing. It must run after countdown exists, which
     * registerLobbyReceiver ensures.
     */
    private void openActiveGroup() {
        // Find group maintained now
        List<MaintainNotice> list = MaintainNotifier.getLatestList();
        for (MaintainNotice data : list) {
            if (isLobbyGroup(data)) {
                updateCountdown(data, 0);
                return;
            } else if (isCurrentGroup(data)) {
                updateCountdown(data, 1);
                return;
            }
        }
    }

    /**
     * REORDER_TO_FRONT with SINGLE_TOP brings an existing NewMainActivity forward instead of
     * stacking a new one; the tab comes from type and the sub-page is always 0.
     */
    private void openMainPage(int type) {
        Intent intent = new Intent(this, NewMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("page_index", type);
        intent.putExtra("sub_page_index", 0);
        startActivity(intent);
    }

    /**
     * Treats the gap between the display height and the bottom of the visible frame as the
     * keyboard height. Example: display 2000 px, visible bottom 1200, content view 1900 gives 800
     * > 285 (15% of 1900), so open; once the visible bottom returns to 2000 the gap is 0 and the
     * keyboard counts as closed.
     */
    private void updateKeyboardState() {
        // To detect if keyboard is shown, check the difference between screen height and window height
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        final View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int activityHeight = rootView.getHeight();
        double keypadHeight = size.y - r.bottom;
        // The 15% margin keeps small insets such as a navigation bar from counting as a keyboard.
        if (keypadHeight > activityHeight * 0.15) {
            // keyboard is open
            if (!keyboardShown) {
                keyboardShown = true;
                inputMask.setVisibility(View.VISIBLE);
            }
        } else if (keyboardShown) {
            // keyboard is closed
            keyboardShown = false;
            inputMask.setVisibility(View.GONE);
            submitSeatNumber();
        }
    }

    /**
     * Hands the typed text to lobbyModel.closeKeyboard before clearing it, so the next time the
     * panel opens it starts empty unless the page supplies a number.
     */
    private void submitSeatNumber() {
        lobbyModel.closeKeyboard(seatNumberInput.getText().toString());
        seatNumberInput.setText("");
        seatNumberInput.clearFocus();
        inputLayout.setVisibility(View.GONE);
    }

    /**
     * Glide fetches the url into a target that throws the drawable away, so this only warms the
     * cache; the callback runs only from onResourceReady, and a failed load never calls it.
     */
    private void loadImageThen(String url, Runnable callback) {
        Glide.with(this)
                .load(url)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        callback.run();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * Scoped to this activity through ViewModelProvider, and each LiveData is observed with the
     * activity as lifecycle owner, so callbacks fire only while it is started. This must run
     * before initWebView and the joinType check, because both read lobbyModel.getGameId().
     */
    private void bindLobbyModel() {
        lobbyModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(SlotGroupViewModel.class);
        lobbyModel.eventData.observe(this, (data) -> onNotifyHowTan(data));
        lobbyModel.roomInfoData.observe(this, (data) -> onStartGame(data));
        lobbyModel.normalJoinEvent.observe(this, (data) -> onHallStateChanged(data));
        lobbyModel.floatButtonInfo.observe(this, (data) -> onFloatInfoChanged(data));
        lobbyModel.enterGameEvent.observe(this, (data) -> onFloatStateChanged(data));
        lobbyModel.vtCardAmount.observe(this, (data) -> onNavigate(data));
        lobbyModel.rechargeMessage.observe(this, (data) -> showBustDialog(data));
    }

    /**
     * Same binding for the series-hall model; initDone feeds onLobbyStateChanged, which starts the
     * same float-button polling as the lobby model's join event.
     */
    private void bindSeriesHallModel() {
        seriesHallModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(SeriesHallViewModel.class);
        seriesHallModel.eventData.observe(this, (data) -> onSeriesHallNotify(data));
        seriesHallModel.initDone.observe(this, (data) -> onLobbyStateChanged(data));
    }

    /**
     * The group-V branch is tested first, so when the id matches both mappings the slot-group page
     * wins. The group-V page loads only when lobbyModel has a non-empty game url, but the url
     * loaded is the fixed page picked by whether the current environment's first server entry
     * equals "RD2". With neither match no page loads. Afterwards the seat-number views are wired
     * and the keyboard listener is added.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        webView = findViewById(R.id.wv_web_content);
        webView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The page reaches the bridge as MobileApp.SeriesHall(json) or
        // MobileApp.HowTanSlotGroup(json).
        webView.addJavascriptInterface(new JsBridge(), "MobileApp");
        webView.setWebViewClient(new WebClient(this));
        webView.setWebChromeClient(new ChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setTextZoom(100);

        if (GameIconMapping.isTypeGroupV(lobbyModel.getGameId())) {
            if (lobbyModel.getGameUrl() != null && lobbyModel.getGameUrl().length() > 0) {
                final int environmentIndex = ModelHelper.getInt(GlobalModel.CacheKeys.environmentDomain);
                String url = GlobalModel.serverUrls[environmentIndex][0].equals("RD2") ? "https://cdn.rd2.gamesite.example/AgGame/HowTanSlotGroup/web-mobile/index.html" :
                            "https://cdn.gamesite.example/AgGame/HowTanSlotGroup/web-mobile/index.html";
                webView.loadUrl(url);
            }
        }
        else if (GameIconMapping.isType17(seriesHallModel.getGameId())) {
            final int environmentIndex = ModelHelper.getInt(GlobalModel.CacheKeys.environmentDomain);
            String url = GlobalModel.serverUrls[environmentIndex][0].equals("RD2") ? "https://cdn.rd2.gamesite.example/AgGame/SeriesHall/web-mobile/index.html" :
                        "https://cdn.gamesite.example/AgGame/SeriesHall/web-mobile/index.html";
            webView.loadUrl(url);
        }

        // The panel starts hidden. Done and the mask only hide the keyboard; the actual submission
        // happens in updateKeyboardState once the keyboard closes.
        inputLayout = findViewById(R.id.cl_input);
        inputLayout.setVisibility(View.GONE);
        seatNumberInput = findViewById(R.id.et_input);
        seatNumberInput.setFocusable(true);
        doneButton = findViewById(R.id.tv_done);
        doneButton.setOnClickListener(this::onDoneClick);
        inputMask = findViewById(R.id.v_mask);
        inputMask.setOnClickListener(this::onCancelClick);

        addLayoutListener();
    }

    /**
     * Sets the shared seat game id to -1 before opening the GAME tab and finishing this activity.
     */
    private void exitToGameTab() {
        GameSeatState session = GameSeatState.instance;
        session.setGameId(-1);
        openMainPage(NewMainActivity.Tab.GAME.ordinal());
        finish();
    }

    private static void onEvaluateResult(String result) {
    }

    /**
     * Builds a javascript: call with key and value as single-quoted arguments. Backslashes are
     * doubled before quotes are escaped, so the backslashes added for quotes are not doubled
     * again: the input \' becomes \\\', which JavaScript reads back as \'. The call is skipped
     * when there is no WebView.
     */
    private void notifyHowTanSlotGroup(JsNotifyInfo data) {
        String url = String.format("javascript:window.sendNotifyToHowTanSlotGroup('%s','%s')", data.getKey(), data.getValue().replace("\\", "\\\\").replace("'", "\\'"));
        if (webView != null) {
            webView.evaluateJavascript(url, (result) -> onEvaluateResult(result));
        }
    }

    /**
     * Hops to the UI thread because WebView methods such as evaluateJavascript must be called
     * there.
     */
    private void onNotifyHowTan(JsNotifyInfo data) {
        runOnUiThread(() -> notifyHowTanSlotGroup(data));
    }

    /**
     * Detaches the button's views, drops the reference and cancels any pending timeout, which
     * stops the 30-second float-button polling until a new request schedules it.
     */
    private void removeFloatButton() {
        floatButton.detachViews();
        floatButton = null;
        handler.removeCallbacks(floatTimeoutTask);
    }

    /**
     * Any enterGameEvent value removes an existing float button; the value itself is ignored.
     */
    private void onFloatStateChanged(Boolean data) {
        if (floatButton != null) {
            runOnUiThread(() -> removeFloatButton());
        }
    }

    /**
     * Codes 0 to 2 open main-activity tabs (for example 2 opens BAG with the CARD sub-page), 3 and
     * 4 show description pages 0 and 1, and 5 asks the model for a recharge. Any other code brings
     * up NewMainActivity with no tab extras.
     */
    private void onNavigate(Integer data) {
        Intent intent = new Intent(this, NewMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        switch (data) {
            case 0:
                intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                intent.putExtra("sub_page_index", 0);
                startActivity(intent);
                break;
            case 1:
                intent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                intent.putExtra("sub_page_index", BagFragment.Tab.BOX.ordinal());
                startActivity(intent);
                break;
            case 2:
                intent.putExtra("page_index", NewMainActivity.Tab.BAG.ordinal());
                intent.putExtra("sub_page_index", BagFragment.Tab.CARD.ordinal());
                startActivity(intent);
                break;
            case 3:
                showGameDescriptionOnUi(0);
                break;
            case 4:
                showGameDescriptionOnUi(1);
                break;
            case 5:
                lobbyModel.requestRecharge();
                break;
            default:
                startActivity(intent);
                break;
        }
    }

    /**
     * Only one bust dialog at a time: the flag is set when one is shown and reset through the
     * dialog's close listener with whatever value the dialog passes.
     */
    private boolean bustDialogShowing = false;
    private BustWebviewDialog bustDialog = null;
    private void setDialogShowing(boolean showing) {
        bustDialogShowing = showing;
    }
    private final BustWebviewDialog.CloseListener bustDialogListener = (b) -> setDialogShowing(b);

    /**
     * A request that arrives while a dialog is still showing is dropped. Otherwise the flag is set
     * before showing, and a new dialog object replaces the old reference.
     */
    private void showBustDialog(String url) {
        if (!bustDialogShowing) {
            bustDialogShowing = true;
            bustDialog = new BustWebviewDialog(url);
            bustDialog.setCloseListener(bustDialogListener);
            showBustDialogNow();
        }
    }

    /**
     * Forwards every field of the seat state to GameWebViewActivity; nothing here changes the
     * seat.
     */
    private void startGame(GameSeatState data) {
        GameWebViewActivity.launchFromActivity(this, data.getUrl(), data.isFullScreen(), data.getGameId(), data.getGroupId(), data.getJoinType(), data.getCategory());
    }

    private void onStartGame(GameSeatState data) {
        runOnUiThread(() -> startGame(data));
    }

    /**
     * true requests the float-button data only when no button exists; false always requests it.
     * Each request posts floatTimeoutTask for 30 s, and that task sets normalJoinEvent to false,
     * which calls this method again. Trace: true, request, 30 s, false, request, 30 s, and so on
     * until removeFloatButton cancels it or the activity is finishing.
     */
    private void onHallStateChanged(Boolean data) {
        if (data) {
            if (floatButton == null) {
                lobbyModel.requestFloatButton();
                handler.postDelayed(floatTimeoutTask, 30 * 1000);
            }
        } else {
           lobbyModel.requestFloatButton();
           handler.postDelayed(floatTimeoutTask, 30 * 1000);
        }
    }

    /**
     * The first result builds the button at the offset from PriceCalculator.getBonusPair(1), whose
     * members are cast to Integer; later results only replace its items. Auto-scroll is restarted
     * either way.
     */
    private void showFloatButton(IconListApi.IconListResult data) {
        GameFloatButton fb = floatButton;
        if (fb == null) {
            Pair point = PriceCalculator.getBonusPair(1);
            floatButton = new GameFloatButton.Builder()
                    .setCategory(1)
                    .setItems(data.iconList)
                    .setOffset((Integer) point.first, (Integer) point.second)
                    .build(this);
            floatButton.setDismissListener(floatListener);
        }
        else {
            fb.setItems(data.iconList);
        }
        floatButton.startAutoScroll();
    }

    private void onFloatShow(IconListApi.IconListResult data) {
        runOnUiThread(() -> showFloatButton(data));
    }

    /**
     * Unlike removeFloatButton, this leaves floatTimeoutTask scheduled, so the next polling round
     * can bring the button back.
     */
    private void clearFloatButton() {
        floatButton.detachViews();
        floatButton = null;
    }

    /**
     * A button is shown only for resultCode 1 with at least one icon, and only after the first
     * icon image has loaded. Any other result, including code 1 with an empty list, removes an
     * existing button.
     */
    private void onFloatInfoChanged(IconListApi.IconListResult data) {
        if (data.resultCode == 1 && !data.iconList.isEmpty()) {
           loadImageThen(data.iconList.get(0).iconImgUrl, () -> onFloatShow(data));
        }
        else if (floatButton != null) {
           runOnUiThread(() -> clearFloatButton());
        }
    }

    /**
     * Same quoting and escaping as notifyHowTanSlotGroup, but it calls the series-hall page
     * function; the script's return value is ignored.
     */
    private void notifySeriesHall(JsNotifyInfo data) {
        String url = String.format("javascript:window.sendNotifyToSeriesHall('%s','%s')", data.getKey(), data.getValue().replace("\\", "\\\\").replace("'", "\\'"));
        if (webView != null) {
            webView.evaluateJavascript(url, (result) -> onSeriesHallResult(result));
        }
    }

    private void onSeriesHallNotify(JsNotifyInfo data) {
        runOnUiThread(() -> notifySeriesHall(data));
    }

    private static void onSeriesHallResult(String result) {
    }

    /**
     * When the activity is finishing it only cancels itself; otherwise setting normalJoinEvent to
     * false restarts a polling round through onHallStateChanged.
     */
    public Runnable floatTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                handler.removeCallbacks(floatTimeoutTask);
            }
            else {
                lobbyModel.normalJoinEvent.setValue(false);
            }
        }
    };

    /**
     * Mirrors onHallStateChanged for the series-hall model's initDone, sharing the same timeout
     * task and button, so both sources can schedule rounds.
     */
    private void onLobbyStateChanged(Boolean data) {
        if (data) {
           if (floatButton == null) {
               lobbyModel.requestFloatButton();
               handler.postDelayed(floatTimeoutTask, 30 * 1000);
           }
        }
        else {
            lobbyModel.requestFloatButton();
            handler.postDelayed(floatTimeoutTask, 30 * 1000);
        }
    }

    /**
     * Any console line containing "ReferenceError" in any letter case sends the user back to the
     * game tab; the message is still passed to the default handler.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            final String error = "ReferenceError";
            String message = consoleMessage.message().toLowerCase(Locale.getDefault());
            if (message.contains(error.toLowerCase(Locale.getDefault()))) {
                returnToLobby();
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private class JsBridge {

        public JsBridge() {
        }

        @JavascriptInterface
        public void SeriesHall(String input) {
            try {
                JSONObject obj = new JSONObject(input);
                String action = obj.optString("event", "");
                JSONObject data = obj.getJSONObject("data");
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "SeriesHallToLobbyInitData":
                        seriesHallModel.requestInitData();
                        break;
                    case "SeriesHallToLobbyGetApi":
                        seriesHallModel.sendApi(data);
                        break;
                    case "SeriesHallToLobbyJoinGame":
                        seriesHallModel.applyGameIds(data);
                        break;
                    case "SeriesHallToLobbyLeaveHall":
                        returnToLobby();
                        break;
                    case "SeriesHallToLobbyShowAlertView":
                        String msg = data.getString("msg");
                        runOnUiThread(() -> showAlert(msg));
                        break;
                    // Result 0 (also when the key is absent, since optInt defaults to 0) opens the
                    // GAME tab carrying the current seat ids. The seat ids are then reset to 0 in
                    // every case, after the extras have been read.
                    case "SeriesHallToLobbyForceLeaveGameResult":
                        int result = data.optInt("Result");
                        if (result == 0) {
                            Intent intent = new Intent(SeriesHallWebViewActivity.this, NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                            GameSeatState seat = GameSeatState.instance;
                            intent.putExtra("gameid", seat.getGameId());
                            intent.putExtra("groupid", seat.getGroupId());
                            startActivity(intent);
                        }
                        GameSeatState seat = GameSeatState.instance;
                        seat.setGameId(0);
                        seat.setGroupId(0);
                        break;
                    // getString throws when Url is absent, which the catch below turns into a
                    // printed trace with no navigation.
                    case "SeriesHallToLobbyReplay":
                        openReplayVideo(data.getString("Url"));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void HowTanSlotGroup(String input) {
            try {
                JSONObject obj = new JSONObject(input);
                String action = obj.optString("event", "");
                JSONObject data = obj.getJSONObject("data");
                AppLogger.debugAndSend("HowTanSlotGroup SDK", "Event: " + action + " MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "SlotGroupToLobbyGetInitData":
                        Map<String, String> analyticsParams = new HashMap<>();
                        analyticsParams.put("GameID", String.valueOf(gameId));
                        analyticsParams.put("GroupID", String.valueOf(groupId));
                        AnalyticsHelper.logEventWithParams(getClass().getName(), action, analyticsParams);
                        lobbyModel.initData();
                        break;
                    case "SlotGroupToLobbySendToFirebase":
                        AnalyticsHelper.logEventFromJson(data);
                        break;
                    case "SlotGroupToLobbyGetApi":
                        lobbyModel.requestApi(data);
                        break;
                    case "SlotGroupToLobbyUseItemRequest":
                        lobbyModel.onUseVtCardResult(data);
                        break;
                    case "SlotGroupToLobbyOpenPage":
                        lobbyModel.onVtCardResult(data);
                        break;
                    // Overwrites the field gameId with that fixed id and writes it with the
                    // current groupId into the seat state; the loaded page is not changed here.
                    case "SlotGroupToLobbyBackToSeaiesHall":
                        gameId = 1348;
                        GameSeatState session = GameSeatState.instance;
                        session.setGameId(gameId);
                        session.setGroupId(groupId);
                        break;
                    case "SlotGroupToLobbyGroupBackToLobby":
                        returnToLobby();
                        break;
                    case "SlotGroupToLobbyJoinGame":
                        lobbyModel.onRoomInfo(data);
                        break;
                    // Same handling as the series-hall force-leave result: navigate only on Result
                    // 0, then always reset the seat ids to 0.
                    case "SlotGroupToLobbyForceLeaveGameResult":
                        int result = data.optInt("Result");
                        if (result == 0) {
                            Intent intent = new Intent(SeriesHallWebViewActivity.this, NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                            GameSeatState seat = GameSeatState.instance;
                            intent.putExtra("gameid", seat.getGameId());
                            intent.putExtra("groupid", seat.getGroupId());
                            startActivity(intent);
                        }
                        GameSeatState seat = GameSeatState.instance;
                        seat.setGameId(0);
                        seat.setGroupId(0);
                        break;
                    // Passes the whole message because handleSetLog reads the data object itself.
                    case "SlotGroupToLobbySetLog":
                        handleSetLog(obj);
                        break;
                    // optString returns "" for a missing key, never null; the panel is opened
                    // through the input view's queue because this runs off the UI thread.
                    case "SlotGroupToLobbyStartSeatNumberEnter":
                        String num = data.optString("msg");
                        String hint = data.optString("hint");
                        seatNumberInput.post(() -> showSeatNumberInput(hint, num));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Since optString never yields null, a missing hint sets an empty hint. An empty number
         * leaves the field as it is, which is empty after submitSeatNumber. Opening the keyboard
         * later trips updateKeyboardState, which raises the mask.
         */
        private void showSeatNumberInput(String hint, String num) {
            if (hint != null) {
                seatNumberInput.setHint(hint);
            }
            if (num != null && !num.equals("")) {
                seatNumberInput.setText(num);
            }
            showInputPanel();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(seatNumberInput, 1); //InputMethodManager.SHOW_IMPLICIT 此值为 1
        }
    }

    /**
     * Needs both level and logMessage in data; if either is missing the exception is printed and
     * nothing is sent.
     */
    private void handleSetLog(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("data");
            String level = data.getString("level");
            String message = data.getString("logMessage");
            AppLogger.debugAndSend(level, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class WebClient extends WebViewClient {

        private Context context = null;

        public WebClient(Context context) {
            this.context = context;
        }

        /**
         * Hides the progress shown in onPageStarted, also when the page ended in an error.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // No progress dialog is shown once the activity is finishing.
            if (isFinishing()) {
                return;
            }

            showProgress(getString(R.string.common_loading));
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLogger.error("url: " + failingUrl + " error: " + description + " " + errorCode);

            showProgress(getString(R.string.common_loading));

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null && webView != null) {
                        String url;
                        if (GameIconMapping.isTypeGroupV(lobbyModel.getGameId())) {
                            url = lobbyModel.getGameUrl();
                        }
                        else {
                            url = seriesHallModel.getGameUrl();
                        }
                        webView.loadUrl(url);
                    }
                }
            }, 3000);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (view != null) {
                if (isPageOrigin(view, url)) {
                    view.loadUrl(url);
                }
            } else {
                ErrorReporter.reportCrash(new NullPointerException("webview is null"), null);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        // Only the shown page's own origin loads in this view, which holds the JS bridge
        private boolean isPageOrigin(WebView view, String url) {
            // Until a page has committed, getUrl is null and every navigation request is refused.
            if (view.getUrl() == null) return false;
            return CommonUtils.isSameOrigin(url, view.getUrl());
        }
    }

    /**
     * Posts to the main handler because the JS bridge and the console client call this off the UI
     * thread.
     */
    private void returnToLobby() {
        mainHandler.post(() -> exitToGameTab());
    }

    public static SeriesHallWebViewActivity getInstance() {
        return instance;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_series_hall_webview;
    }

    /**
     * Only the single-button style is used, so only onSingleClick acts: it dismisses the dialog
     * and leaves for the game tab once a restart alert has set restartNeeded.
     */
    private CommonDialog.ButtonListener commonDialogListener = new CommonDialog.ButtonListener() {
        @Override
        public void onCancelClick() {
        }

        @Override
        public void onConfirmClick() {
        }

        @Override
        public void onSingleClick() {
            dismissDialog();
            if (restartNeeded) {
                returnToLobby();
            }
        }
    };

    /**
     * The title is rendered as HTML; nothing is shown once the activity is finishing.
     */
    public void showAlert(String title) {
        if (isFinishing()) {
            return;
        }

        CommonDialog dialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(title);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dialog.setSingleButtonStyle(R.drawable.btn_wavy_blue_slight, R.drawable.bg_layerlist_progress);
        dialog.setButtonListener(commonDialogListener);
        dialog.show();
    }

    /**
     * The replay screen's orientation follows GameIconMapping.isEnabledGroupTwo for the current
     * field gameId.
     */
    private void openReplayVideo(String url) {
        Intent intent = new Intent(this, VideoWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("gameID", gameId);
        intent.putExtra("isHorizontal", GameIconMapping.isEnabledGroupTwo(gameId));
        startActivity(intent);
    }

    /**
     * When the float button is dismissed while the seat holds a positive game id, a force-leave
     * goes through the series-hall model if the field gameId is type 17 and through the lobby
     * model otherwise.
     */
    GameFloatButton.DismissListener floatListener = new GameFloatButton.DismissListener() {
        @Override
        public void onDismissed() {
            GameSeatState seat = GameSeatState.instance;
            if (seat.getGameId() > 0) {
                if (GameIconMapping.isType17(gameId)) {
                    seriesHallModel.forceLeave("", false);
                } else {
                    lobbyModel.forceLeave("", false);
                }
            }
        }
    };

    /**
     * Both ids must match exactly; with the -1 defaults no real notice matches.
     */
    private boolean isCurrentGroup(MaintainNotice data) {
        return data.gameId == gameId && data.groupId == groupId;
    }

    /**
     * A notice with both ids 0 is the one that gets the state-0 countdown.
     */
    private boolean isLobbyGroup(MaintainNotice data) {
        return data.gameId == 0 && data.groupId == 0;
    }

    private void showInputPanel() {
        inputLayout.setVisibility(View.VISIBLE);
        seatNumberInput.requestFocus();
    }

    /**
     * Done and the mask both only hide the keyboard, so either one ends in submitSeatNumber
     * through the layout listener.
     */
    private void onDoneClick(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(doneButton.getWindowToken(), 0);
    }

    private void onCancelClick(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(doneButton.getWindowToken(), 0);
    }

    /**
     * Once set by showRestartAlert, the single alert button also returns to the lobby.
     */
    private boolean restartNeeded = false;

    private void showRestartAlert() {
        restartNeeded = true;
        showAlert(getString(R.string.alert_lobby_need_to_restart));
    }

    /**
     * Handles four maintenance and ping broadcasts. Each countdown uses diff = device time minus
     * SERVER_TIME and duration = gameCountDown * 1000 + gameStartTime; for example gameCountDown
     * 90 with gameStartTime 5000 gives 95000. SERVER_TIME must parse as a long, or parseLong
     * throws.
     */
    private BroadcastReceiver lobbyReceiver = new BroadcastReceiver() {
        private void restartOnFinish() {
            showRestartAlert();
        }

        private void restartOnFinishSeat() {
            showRestartAlert();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Uses the same first-match scan as openActiveGroup. The state-0 branch keeps whatever
            // finish listener was set before, while a current-group match installs the restart
            // alert. An empty list finishes the countdown, and a non-empty list with no match
            // leaves it unchanged.
            if (action.equals(AppConfig.BroadcastActions.maintainNotificationEnd)) {
                MaintainNotice data = null;

                // Find maintained group now
                List<MaintainNotice> list = MaintainNotifier.getLatestList();
                if (list.size() > 0) {
                    for (MaintainNotice maintainSeconds : list) {
                        if (isLobbyGroup(maintainSeconds)) {
                            countdown.setState(0);
                            countdown.setCallback(null);
                            data = maintainSeconds;
                            break;
                        } else if (isCurrentGroup(maintainSeconds)) {
                            countdown.setState(1);
                            countdown.setCallback(null);
                            countdown.setListener(() -> restartOnFinish());
                            data = maintainSeconds;
                            break;
                        }
                    }
                    if (data != null) {
                        long currentTime = Calendar.getInstance(Locale.TAIWAN).getTimeInMillis();
                        long serverTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.SERVER_TIME));
                        long diff = currentTime - serverTime;
                        long maintainMillis = data.gameCountDown * 1000;
                        long duration = maintainMillis + data.gameStartTime;
                        countdown.setTime(diff, duration);
                        countdown.resume();
                    }
                }
                else {
                    // No maintenance tasks, stop the timer.
                    countdown.onFinish();
                }
            }
            else if (action.equals(AppConfig.BroadcastActions.maintainNotificationGame)) {
                // Skipped while a state-0 countdown is running, so the game-specific state 1 never
                // replaces it. Otherwise the first notice exactly matching this game and group
                // restarts the countdown with the restart alert, and the method returns.
                if (countdown == null || countdown.getState() != 0) {
                    List<MaintainNotice> list = MaintainNotifier.getLatestList();
                    for (MaintainNotice data : list) {
                        if (data.gameId == gameId && data.groupId == groupId) {
                            long currentTime = Calendar.getInstance(Locale.TAIWAN).getTimeInMillis();
                            long serverTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.SERVER_TIME));
                            long diff = currentTime - serverTime;
                            long maintainMillis = data.gameCountDown * 1000;
                            long duration = maintainMillis + data.gameStartTime;
                            countdown.setState(1);
                            countdown.setTime(diff, duration);
                            countdown.setCallback(null);
                            countdown.setListener(() -> restartOnFinishSeat());
                            countdown.resume();
                            return;
                        }
                    }
                }
            }
            else if (action.equals(AppConfig.BroadcastActions.maintainNotificationSystem)) {
                // Always takes the first notice as a state-0 countdown, without checking ids or
                // changing the listener; list.get(0) throws IndexOutOfBoundsException on an empty
                // list.
                MaintainNotice data = null;
                List<MaintainNotice> list = MaintainNotifier.getLatestList();
                data = list.get(0);
                long currentTime = Calendar.getInstance(Locale.TAIWAN).getTimeInMillis();
                long serverTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.SERVER_TIME));
                long diff = currentTime - serverTime;
                long maintainMillis = data.gameCountDown * 1000;
                long duration = maintainMillis + data.gameStartTime;
                countdown.setState(0);
                countdown.setTime(diff, duration);
                countdown.setCallback(null);
                countdown.resume();
            }
            else if (action.equals(AppConfig.BroadcastActions.pingTimingNotification)) {
                // Skipped when the stored time stamp is null or empty or no countdown exists;
                // otherwise the parsed value is handed to updateRemaining.
                String timeStamp = ModelHelper.getString(GlobalModel.Website.TIME_STAMP);
                if (timeStamp != null && timeStamp.length() > 0 && countdown != null) {
                    long timeStampLong = Long.parseLong(timeStamp);
                    countdown.updateRemaining(timeStampLong);
                }
            }
        }
    };

    /**
     * The countdown is created before the receiver is registered, so every broadcast handler finds
     * one; openActiveGroup then applies notices already known at startup.
     */
    private void registerLobbyReceiver() {
        countdown = new CountdownView(this, 2);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.BroadcastActions.maintainNotificationEnd);
        filter.addAction(AppConfig.BroadcastActions.maintainNotificationSystem);
        filter.addAction(AppConfig.BroadcastActions.maintainNotificationGame);
        filter.addAction(AppConfig.BroadcastActions.pingTimingNotification);
        registerReceiver(lobbyReceiver, filter);
        lobbyReceiverRegistered = true;

        openActiveGroup();
    }

    /**
     * Dropping the reference after dismiss makes the next showGameDescription build a fresh
     * dialog.
     */
    public void closeGameDescriptionDialog() {
        if (gameDialog != null) {
            gameDialog.dismiss();
            gameDialog = null;
        }
    }

    private final ActivityDialog.EmptyActionListener gameDialogListener = new ActivityDialog.EmptyActionListener() {
        @Override
        public void onAction() {
            closeGameDescriptionDialog();
        }
    };

    /**
     * The dialog is reused while open. Id 0 loads a page under the first WebsiteFacade value and
     * id 1 a fixed page; any other id shows the dialog without loading anything.
     */
    private void showGameDescription(int id) {
        if (gameDialog == null) {
            gameDialog = new ActivityDialog(this, ActivityDialog.Style.WEB_VIEW_WINDOWS, ScaledHelper.getMinScale());
            gameDialog.setActionListener(gameDialogListener);
        }
        String website = WebsiteFacade.getInstance().getValue(0);
        switch (id) {
            case 0:
                String urlNovice = website + "/MVC/DynamicPages/MobileApp/Novice/NoviceEgg";
                gameDialog.showWebWindow(getString(R.string.alert_novice), urlNovice);
                break;
            case 1:
                String urlCard = "https://static.gamesite.example/mobile/Explanation/CardWelfare.html?plat=app&page=2";
                gameDialog.showWebWindow(getString(R.string.alert_card_welfare), urlCard);
                break;
            default:
                break;

        }
        gameDialog.show();
    }

    private void showGameDescriptionOnUi(int id) {
        runOnUiThread(() -> showGameDescription(id));
    }

    /**
     * Back is always consumed, and it leaves only when lobbyModel.isBackAllowed() is true; other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lobbyModel.isBackAllowed()) {
                returnToLobby();
            }
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * joinType is read only in onInitialize and only for group-V games, defaulting to -2 when
     * start() is used instead.
     */
    public static void startWithJoinType(Context target, int gameId, int groupId, int joinType) {
        Intent intent = new Intent(target, SeriesHallWebViewActivity.class);
        intent.putExtra("gameId", gameId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("joinType", joinType);
        target.startActivity(intent);
    }

    public static void start(Context target, int gameId, int groupId) {
        Intent intent = new Intent(target, SeriesHallWebViewActivity.class);
        intent.putExtra("gameId", gameId);
        intent.putExtra("groupId", groupId);
        target.startActivity(intent);
    }

    /**
     * Registered only for type-17 games; the flag lets onReleaseResources unregister it exactly
     * once.
     */
    private void registerCloseReceiver() {
        closeReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.BroadcastActions.updateSeriesHallGameStatus);
        registerReceiver(closeReceiver, filter);
    }

    /**
     * Any status broadcast makes seriesHallModel fetch the game state again; the broadcast's
     * extras are not read.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConfig.BroadcastActions.updateSeriesHallGameStatus)) {
                seriesHallModel.onGetGameState();
            }
        }
    };

    /**
     * Every custom action finishes the activity; a closed or failed connection first resets
     * isGmConnectFail to 0.
     */
    @Override
    protected void onCustomAction(String action) {
        if (action.equals(AppConfig.BroadcastActions.connectionClosed) ||
            action.equals(AppConfig.BroadcastActions.connectionError)) {
            ModelHelper.setInt(GlobalModel.ProfileKeys.isGmConnectFail, 0);
        }
        finish();
    }

    /**
     * setIntent lets onResumed read the newest extras, such as closeHaoTianGroupKey; onInitialize
     * does not run again, so gameId and groupId keep their first values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }

    /**
     * Order matters: models are bound before initWebView and the type checks that read their game
     * ids, mainHandler exists before any returnToLobby can be posted, and the receiver comes last
     * so its countdown starts with the page already set up.
     */
    @Override
    protected void onInitialize() {
        super.onInitialize();
        instance = SeriesHallWebViewActivity.this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final GameSeatState session = GameSeatState.instance;
        // The seat state and the fields both default to -1 when the extras are absent.
        session.setGameId(getIntent().getIntExtra("gameId", -1));
        session.setGroupId(getIntent().getIntExtra("groupId", -1));
        gameId = getIntent().getIntExtra("gameId", -1);
        groupId = getIntent().getIntExtra("groupId", -1);

        bindLobbyModel();
        bindSeriesHallModel();

        if (GameIconMapping.isTypeGroupV(lobbyModel.getGameId())) {
            // Stored on the model and copied to the seat, where showBustDialogNow later reads it.
            lobbyModel.joinType = getIntent().getIntExtra("joinType", -2);
            session.setJoinType(lobbyModel.joinType);
        }

        if (GameIconMapping.isType17(seriesHallModel.getGameId())) {
            registerCloseReceiver();
        }

        initWebView();
        mainHandler = new Handler(getMainLooper());
        registerLobbyReceiver();
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        AnalyticsHelper.logScreenView("game_page");
        if (ModelHelper.getBoolean(GlobalModel.CacheKeys.isBackToHaotianGroup)) {
            lobbyModel.backGroup();

            Intent intent = getIntent();
            if (intent.getBooleanExtra(closeHaoTianGroupKey, false)) {
                returnToLobby();
            }
            ModelHelper.setBoolean(GlobalModel.CacheKeys.isBackToHaotianGroup, false);
            lobbyModel.normalJoinEvent.setValue(true);
        }
    }

    @Override
    protected void onPaused() {
        super.onPaused();
    }

    @Override
    protected void onReleaseResources() {
        super.onReleaseResources();
        if (webView != null) {
            webView.destroy();
        }
        if (closeReceiverRegistered) {
            closeReceiverRegistered = false;
            unregisterReceiver(closeReceiver);
        }
        if (lobbyReceiver != null && lobbyReceiverRegistered) {
            unregisterReceiver(lobbyReceiver);
            lobbyReceiverRegistered = false;
        }
        if (countdown != null) {
            countdown.onFinish();
        }
        instance = null;
    }

    /**
     * Removes the fragment if it is already added so it can be shown again, and uses the seat's
     * join type. An IllegalStateException is swallowed only when its message reports a call after
     * onSaveInstanceState; any other is rethrown.
     */
    public void showBustDialogNow() {
        final String tag = BustWebviewDialog.class.getSimpleName();
        if (bustDialog.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(bustDialog)
                    .commit();
        }
        try {
            bustDialog.showForGame(getSupportFragmentManager(),
                    tag,
                    GameSeatState.instance.getJoinType());
        } catch (IllegalStateException e) {
            // Showing after the state was saved is ignored
            if (!e.getMessage().contains("Can not perform this action after onSaveInstanceState")) {
                throw e;
            }
        }
    }

    /**
     * Shared startup path for openActiveGroup. Every notice it applies, lobby-wide or
     * game-specific, gets the restart-alert listener, unlike the broadcast handlers.
     */
    private void updateCountdown(MaintainNotice data, int state) {
        long currentTime = Calendar.getInstance(Locale.TAIWAN).getTimeInMillis();
        long serverTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.SERVER_TIME));
        long diff = currentTime - serverTime;
        long maintainMillis = data.gameCountDown * 1000;
        long duration = maintainMillis + data.gameStartTime;
        countdown.setState(state);
        countdown.setTime(diff, duration);
        countdown.setCallback(null);
        countdown.setListener(() -> showRestartAlert());
        countdown.resume();
    }
}
