/*
 * Runs one native game session on top of the Cocos2d-x activity and connects it to the app's
 * network requests, dialogs and navigation. The engine sends JSON events into gameToSystem, which
 * switches on the event id to start requests, update shared ModelHelper keys, show dialogs or open
 * other screens, while getDialogResponse drives the loading and server dialogs. Results go back
 * through systemToGame as numbered event JSON, mostly posted with runOnGLThread. Broadcasts,
 * website observers and request listeners feed the same path, and several Handlers run
 * self-reposting polls for seat status, ranking info, ranking list, title data and the float
 * button. The set-up method p registers the receiver, builds the panels and sets the static
 * instance; u re-adds observers, r removes them, and q cancels the polls, the heartbeat timer and
 * the receiver and clears the instance.
 */
package sgt.o8app.ui.game;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelvitix.laozi.MyApp;

import messages.TempFileJson;
import app.upload.FileUploader;
import app.util.AppLogger;
import app.util.ScaledHelper;
import app.webapi.ActivityRankApi;
import app.webapi.CardListApi;
import app.webapi.ChallengeApi;
import app.webapi.GameSeatApi;
import app.webapi.GameSeatParams;
import app.webapi.IconListApi;
import app.webapi.ItemIdRequestParams;
import app.gamestate.GameSeatState;
import app.permission.PermissionCallback;
import app.permission.PermissionRationale;
import app.permission.PermissionRequest;
import app.permission.Permissions;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import me.PriceCalculator;
import app.reporting.ErrorReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.entity.GameScreenshot;
import sgt.o8app.iab.TopUpManager;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.ChatPictureSender;
import sgt.o8app.main.FavoriteListManager;
import sgt.o8app.main.ImageUtils;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.GameJsonUtil;
import sgt.o8app.main.GameLogFile;
import sgt.o8app.main.MaintainNotifier;
import sgt.o8app.main.NotificationQueue;
import sgt.o8app.main.RemoteConfigHelper;
import sgt.o8app.main.ReserveSeat.ReserveScheduler;
import sgt.o8app.main.ScratchCardManager;
import sgt.o8app.main.TraceHelper;
import sgt.o8app.message.ChatMessage;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.chat.AudioRecordManager;
import sgt.o8app.ui.common.ActivityDialog;
import sgt.o8app.ui.common.BustWebviewDialog;
import sgt.o8app.ui.common.CaptureActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.ContentOverlay;
import sgt.o8app.ui.common.CountdownView;
import sgt.o8app.ui.common.MessageDialogFragment;
import sgt.o8app.ui.common.PrizePopup;
import sgt.o8app.ui.common.SystemDialogWatcher;
import sgt.o8app.ui.common.ToastNotification;
import sgt.o8app.ui.common.WebPageDialog;
import sgt.o8app.ui.game.fishLobby.FishKingLobbyActivity;
import sgt.o8app.ui.game.fishLobby.GameListManager;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.o8app.ui.op.floatBtn.GameFloatButton;
import sgt.o8app.ui.tools.TrackException;
import sgt.utils.loader.GameLoader;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.MaintainNotice;
import sgt.utils.website.model.MarqueeManager;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.CompositeMarqueeObserver;
import sgt.utils.website.observer.NativeObserver;
import sgt.utils.website.observer.PlayerPointsObserver;
import sgt.utils.website.observer.ReserveInfoObserver;
import sgt.utils.website.request.CheckRechargeRequest;
import sgt.utils.website.request.ExpressionCreditRequest;
import sgt.utils.website.request.GetFloatButtonInfoRequest;
import sgt.utils.website.request.GetTitleDataRequest;
import sgt.utils.website.request.MemberVTList2Request;
import sgt.utils.website.request.SearchMemberDataRequest;
import sgt.utils.website.request.SeatStatusRequest;
import sgt.utils.website.request.SmallGameInfoRequest;
import sgt.utils.website.request.SmallGameRankRequest;

public class GameActivity extends Cocos2dxActivity {

    /**
     * Static handle to the running screen, set in p and read through getGameActivity and by
     * gameMenuCallback. q clears it only inside a runnable posted after GameLoader.unloadSo, so it
     * stays non-null until that runnable runs on the main looper.
     */
    private static GameActivity instance;
    /**
     * Tutorial web page dialog opened by event 1 with PageIndex 9 and PageType 2.
     * showLoadingDialog dismisses any earlier one before making a new one, and
     * onConfigurationChanged rebuilds it when it is showing so the page follows the new
     * orientation.
     */
    private WebPageDialog progressDialog;
    private boolean isTableGame;
    /**
     * Loading progress fragment owned by getDialogResponse: type 1 creates it through
     * showProgressFragment when it is null and otherwise only updates its message; type 4
     * dismisses it and sets it back to null.
     */
    private MessageDialogFragment loadingFragment = null;
    /**
     * Second progress fragment, used only while the tutorial web page loads (showSystemProgress
     * and hideSystemProgress). It is added under the same "progressFragment" tag as
     * loadingFragment but kept in its own field, so neither one dismisses the other.
     */
    private MessageDialogFragment systemProgressFragment = null;
    /**
     * Shared by showDialog and showServerDialog; each call replaces the reference with a new
     * dialog, and the button listeners dismiss whatever this field holds at click time.
     */
    private CommonDialog commonDialog = null;
    private ContentOverlay sideMenu = null;
    /**
     * Orientation-specific drawer panel: p picks it from screenOrientation and
     * onConfigurationChanged replaces it on every portrait or landscape change. It stays null when
     * the requested orientation is none of 1, 6 or 7.
     */
    private GamePopupPanel screenAdapter = null;
    /**
     * Maintenance countdown panel. State 0 marks a site-wide notice and state 1 a notice for this
     * game; the receiver and p feed it the server time stamp and a target time.
     */
    private CountdownView rankPanel = null;
    private ToastNotification gameEventPanel = null;
    private GameFloatButton floatButton = null;
    private PrizePopup bottomBar = null;
    private final Handler mainHandler = new Handler();
    /**
     * Read from the "game_id" extra in p; a value of 0 or less makes p exit the game, and the
     * ranking, seat and float button requests all send this id.
     */
    private int gameId = -1;
    /**
     * ProfileKeys.gameId as it was before p overwrites it with the new game; it is sent only as a
     * Crashlytics custom key next to the current id.
     */
    private int lastGameId = 0;
    private int groupId = -1;
    /**
     * Icon index from GameIconMapping for this game; dialogListener compares it with 4 to decide
     * whether a bank request first asks for confirmation.
     */
    private int gameType = 0;
    /**
     * Set by forceFinish and read by startActivity, gotoStoredValue and the bank confirmation, so
     * once set no further screen is launched from here. It is volatile because it is written and
     * read from different posted runnables and callbacks.
     */
    private volatile boolean isExiting = false;
    private SystemDialogWatcher gameSession = null;
    /**
     * Title and message kept from showMessageWhenLeave; startActivity and gotoStoredValue put both
     * into the launched intent only when the exit flag is true.
     */
    private String dialogTitle = "";
    private String dialogMessage = "";
    /**
     * SeatInfo string from engine event 4, sent with every seat status poll until event 4 supplies
     * a new one.
     */
    private String seatInfo = "";
    /**
     * Orientation value: s replaces the default 1 with the "screen_orientation" extra and passes
     * it to setRequestedOrientation, and p builds the vertical panel for 1 or 7 and the horizontal
     * panel for 6.
     */
    private int screenOrientation = 1;
    /**
     * Battery level from the "level" extra of BATTERY_CHANGED broadcasts, 0 until the first one
     * arrives; it has package visibility, so code outside this class in the package can read it.
     */
    int batteryLevel = 0;
    /**
     * Each engine event 1000 schedules another StatusReporter task on this timer with no delay and
     * a 30000 ms period, and q cancels the whole timer. A cancelled java.util.Timer rejects new
     * tasks with IllegalStateException, so nothing can be scheduled on it after q.
     */
    private final Timer heartbeatTimer = new Timer();
    /**
     * smallGameInfoHandler runs the 30-second info poll; smallGameRankHandler runs the rank poll
     * and also the title data retries; floatButtonHandler runs the float button refresh. Separate
     * handlers let each poll be cancelled with removeCallbacks without touching the others.
     */
    private final Handler smallGameInfoHandler = new Handler();
    private final Handler smallGameRankHandler = new Handler();
    private final Handler floatButtonHandler = new Handler();
    /**
     * Table values read from the launch intent by event 1002 and sent to the engine as the bet
     * text, carry-in points and fee; -1 means the intent had no such extra.
     */
    private int bigBlinds = -1;
    private int smallBlinds = -1;
    private int entryPoint = -1;
    private int fee = -1;
    /**
     * Activity id for the ranking polls. Event 1002 fills it from the intent, a matching
     * SUB_GAME_START resets it to 0 so the polls fall back to openedActivityId, and event 1018
     * sets it from GameListManager for type 7 games.
     */
    private int activityId = -1;
    /**
     * Activity id from the last SUB_GAME_START broadcast. It is stored before the game and group
     * check, so a broadcast for another table still changes it.
     */
    private int openedActivityId = 0;
    /**
     * True while the engine has the ranking panel open; the info and rank callbacks re-post their
     * pollers only while it holds, and event 1003 with OpenState 0 and q set it back to false.
     */
    private boolean isRankingActive = false;
    /**
     * Hold the boolean returned by postDelayed when the info and rank polls are re-posted. They
     * are cleared only by event 1018 and q for type 7 games, not when the poller itself runs.
     */
    private boolean isSmallGameInfoScheduled = false;
    private boolean isSmallGameRankScheduled = false;
    /**
     * True after a matching SUB_GAME_END and false after a matching SUB_GAME_START; event 1002
     * reopens the ranking entry for an intent activity id only while this is false.
     */
    private boolean isSubGameClosed = false;
    /**
     * Lets registerPointsObserver add the points observer once per screen; q removes the observer
     * but does not set this back.
     */
    private boolean needObserverRegister = true;
    /**
     * Set the first time the engine asks for marquees (event 1012) so that u adds the marquee
     * observer again on later calls; r removes it each time.
     */
    private boolean webObserverEnabled = false;
    private ChatInputPanel gameMenu = null;
    private CompositeMarqueeObserver marqueeObserver = null;
    private BustWebviewDialog bustDialog = null;
    /**
     * Keeps bust dialogs from stacking: loadingTimeCallback sets it before showing one, and
     * bustDialogCallback writes back the value the dialog reports when it closes.
     */
    private boolean isBustShowing = false;
    private ActivityDialog activityDialog = null;
    /**
     * Pending permission request handed over by the rationale callback and executed when the user
     * confirms a SHOW_RATIONALE dialog.
     */
    private PermissionRequest rationaleRequest = null;
    private ReserveInfoObserver dataObserver = null;
    /**
     * Set by showDialog and read by commonDialogCallback, so the confirm button acts on the kind
     * of the last dialog shown.
     */
    private DialogType dialogType = DialogType.MESSAGE;
    /**
     * Index and target seat of the last expression request (event 1006), echoed in the 1008 reply.
     * A second request before the first reply overwrites them, so both replies carry the second
     * request's values.
     */
    private int expressionIndex = 0;
    private int targetSeat = 0;
    private PlayerPointsObserver playerPointsObserver = null;
    /**
     * Buffer for the rank reply: onSuccess appends to it, sends it and sets it back to "", so it
     * is empty between replies.
     */
    private String rankingData = "";
    /**
     * Consumed by isNeedAskPoint, which clears it and asks the engine for all credits once; r also
     * clears it.
     */
    public boolean needAskPoint = false;
    /**
     * True only after u and before the next w, q or r; p starts it false. shouldDoScreenshot
     * requires it, so screenshots are taken only in that span.
     */
    private boolean isForeground = false;
    /**
     * One-shot loading watchdog created by getDialogResponse type 1 the first time the message
     * contains "100%". Type 4 cancels it but leaves the field set, so later "100%" messages never
     * start a second one.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Registered in p with the filter built there and unregistered in q; each branch matches one
     * action. SCREEN_ON is in the filter but matches no branch, so it has no effect.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        // Stores the listener in rankRewardCallback before sending so the reply reaches a
        // RankRewardCallback holding this intent; a newer reward broadcast replaces the field.
        // Game and group are sent as 0, unlike requestSmallGameInfo.
        private void sendRankRequest(Intent intent, int activityId) {
            rankRewardCallback = new RankRewardCallback(intent);
            SmallGameInfoRequest request = new SmallGameInfoRequest(rankRewardCallback);
            request.setParameter(activityId, 0, 0);
            request.send();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen off stops the engine's auto play.
                GameActivity.this.stopAutoPlay();
            } else if (action.equals(AppConfig.BroadcastActions.maintainNotificationEnd)) {
                // Walks the notices in list order and stops at the first site-wide one (game 0 and
                // group 0, panel state 0) or the first for this table or a restricted group (state
                // 1). With the list [site-wide, this game] the site-wide notice wins because it
                // comes first.
                List<MaintainNotice> noticeList = MaintainNotifier.getLatestList();
                if (noticeList.size() > 0) {
                    MaintainNotice notice = null;
                    for (MaintainNotice candidate : noticeList) {
                        if (GameActivity.this.isEmptyNotice(candidate)) {
                            GameActivity.this.rankPanel.setState(0);
                            GameActivity.this.rankPanel.setCallback(null);
                            notice = candidate;
                            break;
                        }
                        if (GameActivity.this.isCurrentGameNotice(candidate) || GameActivity.this.isRestrictedNotice(candidate)) {
                            GameActivity.this.rankPanel.setState(1);
                            GameActivity.this.rankPanel.setCallback(null);
                            notice = candidate;
                            break;
                        }
                    }
                    // When no notice qualifies the panel is left as it is; only an empty list
                    // reaches onFinish below, because the non-empty path returns first.
                    if (notice != null) {
                        long currentTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
                        // The maintenance start time in milliseconds, which the panel counts down to.
                        long restTime = notice.gameStartTime;
                        GameActivity.this.rankPanel.setTime(currentTime, restTime);
                        GameActivity.this.rankPanel.resume();
                    }
                    return;
                }
                GameActivity.this.rankPanel.onFinish();
            } else if (action.equals(AppConfig.BroadcastActions.maintainNotificationGame)) {
                // A game notice never replaces a running site-wide countdown (state 0); otherwise
                // the first notice matching this table or a restricted group sets the panel to
                // state 1.
                if (GameActivity.this.rankPanel.getState() == 0) {
                    return;
                }
                for (MaintainNotice notice : MaintainNotifier.getLatestList()) {
                    if (GameActivity.this.isCurrentGameNotice(notice) || GameActivity.this.isRestrictedNotice(notice)) {
                        GameActivity.this.updateRank(notice, 1);
                        return;
                    }
                }
            } else if (action.equals(AppConfig.BroadcastActions.maintainNotificationSystem)) {
                // A system notice takes the first entry of the latest list and switches the panel
                // to state 0.
                MaintainNotice notice = MaintainNotifier.getLatestList().get(0);
                GameActivity.this.updateRank(notice, 0);
            } else if (action.equals(AppConfig.BroadcastActions.pingTimingNotification)) {
                String stamp = ModelHelper.getString(GlobalModel.Website.TIME_STAMP);
                // Refreshes the remaining time only when the stamp is set and the panel exists, so
                // an empty stamp is never parsed here.
                if (stamp != null && stamp.length() > 0 && GameActivity.this.rankPanel != null) {
                    GameActivity.this.rankPanel.updateRemaining(Long.parseLong(stamp));
                }
            } else if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                GameActivity.this.batteryLevel = intent.getIntExtra("level", 0);
            } else if (action.equals("android.intent.action.CHAT_STATE")) {
                // Sends the same voice revoke flag as engine event 1004 answers with, as event
                // 1006, so the engine gets changes without asking.
                final JSONObject voiceState = new JSONObject();
                try {
                    voiceState.put("IsCsVoiceRevoke", ModelHelper.getInt(GlobalModel.ProfileKeys.csVoiceRevoke));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GameActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1006, voiceState));
                    }
                });
            } else if (action.equals("android.intent.action.SUB_GAME_START")) {
                // The remaining steps run only when the broadcast's game and group equal this
                // table's. Type 7 games store the id per game and group in GameListManager,
                // activityId is cleared so the pollers fall back to the opened id, and a positive
                // id marks ranking active and starts the info and rank requests.
                GameActivity.this.openedActivityId = intent.getIntExtra("ACTIVITY_ID", -1);
                final int gameId = intent.getIntExtra("GAME_ID", -1);
                final int groupId = intent.getIntExtra("GROUP_ID", -1);
                if (gameId == GameActivity.this.gameId && groupId == GameActivity.this.groupId) {
                    final JSONObject SmallGameEvent = new JSONObject();
                    try {
                        SmallGameEvent.put("OpenState", 1);
                        if (GameIconMapping.isType7(GameActivity.this.gameId)) {
                            GameListManager.getInstance().setIntValue(GameActivity.this.gameId, GameActivity.this.groupId, GameActivity.this.openedActivityId);
                        }
                        GameActivity.this.activityId = 0;
                        if (GameActivity.this.openedActivityId > 0) {
                            AppLogger.trace("GameToSystemEvent1003", "廣播查# : " + GameActivity.this.openedActivityId);
                            GameActivity.this.isRankingActive = true;
                            // Type 7 games read the id back from GameListManager, the same
                            // per-group store that the pollers and event 1003 read.
                            int openedActivityId = GameActivity.this.openedActivityId;
                            if (GameIconMapping.isType7(GameActivity.this.gameId)) {
                                openedActivityId = GameListManager.getInstance().getIntValue(GameActivity.this.gameId, GameActivity.this.groupId);
                            }
                            GameActivity.this.requestSmallGameInfo(openedActivityId);
                            GameActivity.this.requestSmallGameRank(openedActivityId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Tells the engine the ranking entry is open (event 1005, OpenState 1) even
                    // when the id is 0 or less and no poll started.
                    GameActivity.this.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1005, SmallGameEvent));
                        }
                    });
                    GameActivity.this.isSubGameClosed = false;
                }
            } else if (action.equals("android.intent.action.SUB_GAME_END")) {
                // A matching end broadcast sends OpenState 0 and, for type 7, stores -1 for this
                // group in GameListManager. isRankingActive is left unchanged, so running polls
                // stop only when the engine sends event 1003 with OpenState 0 or q runs.
                final int gameId2 = intent.getIntExtra("GAME_ID", -1);
                final int groupId2 = intent.getIntExtra("GROUP_ID", -1);
                if (gameId2 == GameActivity.this.gameId && groupId2 == GameActivity.this.groupId) {
                    final JSONObject SmallGameEvent2 = new JSONObject();
                    try {
                        SmallGameEvent2.put("OpenState", 0);
                        if (GameIconMapping.isType7(GameActivity.this.gameId)) {
                            GameListManager.getInstance().setIntValue(GameActivity.this.gameId, GameActivity.this.groupId, -1);
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    GameActivity.this.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1005, SmallGameEvent2));
                        }
                    });
                    GameActivity.this.isSubGameClosed = true;
                }
            } else if (action.equals(AppConfig.BroadcastActions.subGameReward)) {
                // Waits 500 ms before asking for the reward text; the new Handler is bound to the
                // looper of the thread running onReceive.
                final int activityId = intent.getIntExtra("activity_id", 0);
                new Handler().postDelayed(() -> sendRankRequest(intent, activityId), 500L);
            } else if (action.equals(AppConfig.BroadcastActions.opNotifyBox)
                    && NotificationQueue.getPendingUrl().equals(GameActivity.this.getLocalClassName())) {
                // Reached only when the pending page name equals this class's local name, which u
                // sets, so the animation box is skipped once another page has set it.
                AppLogger.trace("Vain", "Game動畫");
                String pictureUrl = intent.getStringExtra("picture_url");
                String text = intent.getStringExtra("text");
                GameActivity.this.gameEventPanel.bind(pictureUrl, text);
                GameActivity.this.gameEventPanel.show();
            }
        }
    };

    /**
     * Routes menu page ids: 4 on a type 4 game asks for bank confirmation first (BANK_MESSAGE), 99
     * opens the chat panel as event 1013 does, and any other id goes to startActivity with
     * PageType -1 and no exit.
     */
    private GamePopupPanel.ActionListenerHolder dialogListener = new GamePopupPanel.ActionListenerHolder() {
        @Override
        public void onCommand(int pageId) {
            if (pageId == 4 && GameActivity.this.gameType == 4) {
                GameActivity gameActivity = GameActivity.this;
                gameActivity.showDialog(gameActivity.getString(2131755154), DialogType.BANK_MESSAGE);
            } else if (pageId == 99) {
                GameActivity.this.gameMenu.show(1013);
            } else {
                GameActivity.this.startActivity(pageId, -1, false);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Encodes chat text as comma-separated upper-case hex bytes of talk.getBytes(), which uses
     * UTF-8 on Android: "Hi" gives bytes 0x48 0x69 and PlayerTalk "48,69". An empty text adds no
     * PlayerTalk key, but ReqType 1 and ExtraFlag are still sent as event 1009.
     */
    private ChatInputPanel.SendListener menuListenerImpl = new ChatInputPanel.SendListener() {
        @Override
        public void onSend(String talk, boolean extra) {
            char[] hexChars = "0123456789ABCDEF".toCharArray();
            StringBuilder builder = new StringBuilder("");
            byte[] bytes = talk.getBytes();
            // Every byte is sent as two hex digits, separated by commas
            for (int i = 0; i < bytes.length; i++) {
                // Masking before the shift keeps a negative byte from extending its sign: byte
                // 0xC3 is -61 in Java, & 0xf0 gives 0xC0 and >> 4 gives 12, so 'C' is written, and
                // & 0xf then gives 3.
                builder.append(hexChars[(bytes[i] & 0xf0) >> 4]);
                builder.append(hexChars[bytes[i] & 0xf]);
                builder.append(',');
            }
            final JSONObject playerTalk = new JSONObject();
            try {
                if (builder.length() > 0) {
                    // Drops the trailing comma left by the loop, so "48,69," becomes "48,69".
                    builder.deleteCharAt(builder.length() - 1);
                    playerTalk.put("PlayerTalk", String.valueOf(builder).trim());
                }
                playerTalk.put("ReqType", 1);
                playerTalk.put("ExtraFlag", extra ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GameActivity.this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1009, playerTalk));
                }
            });
        }

        // Passes a typed command unchanged as CommandText in event 1015; an empty command sends
        // nothing.
        @Override
        public void onSendRaw(String command) {
            final JSONObject commandText = new JSONObject();
            try {
                if (command.length() > 0) {
                    commandText.put("CommandText", command);
                    GameActivity.this.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1015, commandText));
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on mainHandler when the chat panel closes and calls x through the static instance
     * rather than this, so it depends on instance not yet being cleared by q's posted runnable.
     */
    private ChatInputPanel.DismissListener gameMenuCallback = new ChatInputPanel.DismissListener() {
        @Override
        public void onDismiss() {
            GameActivity.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GameActivity.instance.x();
                }
            });
        }
    };

    /**
     * Pressing Home or the recent apps key stops the engine's auto play, as the screen-off
     * broadcast does.
     */
    private SystemDialogWatcher.SystemDialogListener dialogCallback = new SystemDialogWatcher.SystemDialogListener() {
        @Override
        public void onHomeKeyPressed() {
            GameActivity.this.stopAutoPlay();
        }

        @Override
        public void onRecentAppsPressed() {
            GameActivity.this.stopAutoPlay();
        }
    };

    /**
     * Handles only the dialogs built by showDialog; server dialogs from showServerDialog use
     * DialogButtonListener. Cancel and the single button just dismiss.
     */
    private CommonDialog.NoOpButtonListener commonDialogCallback = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onCancelClick() {
            if (GameActivity.this.commonDialog != null) {
                GameActivity.this.commonDialog.dismiss();
            }
        }

        @Override
        public void onConfirmClick() {
            // Confirm acts on dialogType: BANK_MESSAGE turns auto play mode on and opens the bank
            // top-up page with the bankrupt game id unless the screen is exiting; SHOW_RATIONALE
            // continues the stored permission request; ALWAYS_DENIED opens the app settings with
            // request code 1, which onActivityResult handles. The dialog is dismissed in every
            // case.
            if (GameActivity.this.commonDialog != null) {
                if (GameActivity.this.dialogType == DialogType.BANK_MESSAGE) {
                    if (!GameActivity.this.isExiting) {
                        GameActivity.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, true);
                                GameActivity.this.gotoStoredValue(Boolean.TRUE, Boolean.FALSE);
                            }
                        });
                    }
                } else if (GameActivity.this.dialogType == DialogType.SHOW_RATIONALE) {
                    GameActivity.this.rationaleRequest.execute();
                } else if (GameActivity.this.dialogType == DialogType.ALWAYS_DENIED) {
                    Permissions.with(GameActivity.this).runtime().setting().start(1);
                }
                GameActivity.this.commonDialog.dismiss();
            }
        }

        @Override
        public void onSingleClick() {
            if (GameActivity.this.commonDialog != null) {
                GameActivity.this.commonDialog.dismiss();
            }
        }
    };

    private ActivityDialog.ActionListener activityDialogCallback = new ActivityDialog.ActionListener() {
        @Override
        public void onCancel() {
            GameActivity.this.closeGameDescriptionDialog();
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onTabSelected(int id) {
        }

        @Override
        public void onAction() {
        }
    };
    private int seatStatusRetries = 0;
    /**
     * Seat polling started by event 4. A success sends the array as event 3, resets the retry
     * count and polls again in 10000 ms. An error polls again after 3000 ms while fewer than three
     * consecutive errors have occurred: errors one and two retry, the third stops polling until
     * event 4 restarts it.
     */
    private SeatStatusRequest.SeatStatusListener seatStatusCallback = new SeatStatusRequest.SeatStatusListener() {
        @Override
        public void onError(String error) {
            AppLogger.warn("GetSeatStatusRequest get error: " + error);
            GameActivity.this.seatStatusRetries++;
            if (GameActivity.this.seatStatusRetries < 3) {
                GameActivity.this.mainHandler.postDelayed(GameActivity.this.seatStatusPoller, 3000L);
            }
        }

        @Override
        public void onSuccess(GameSeatParams.ArrayHolder seatStatus) {
            try {
                final JSONObject object = new JSONObject();
                object.put("SeatState", seatStatus.array);
                GameActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(3, object));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GameActivity.this.seatStatusRetries = 0;
            GameActivity.this.mainHandler.postDelayed(GameActivity.this.seatStatusPoller, 10000L);
        }
    };
    /**
     * One seat status request with the current game, group and seatInfo; seatStatusCallback
     * reschedules this runnable.
     */
    private Runnable seatStatusPoller = new Runnable() {
        @Override
        public void run() {
            SeatStatusRequest request = new SeatStatusRequest(GameActivity.this.seatStatusCallback);
            request.setParameter(GameActivity.this.gameId, GameActivity.this.groupId, GameActivity.this.seatInfo);
            request.send();
        }
    };
    /**
     * Reply to event 8. Caches the recharge fields in the model; a non-empty BankruptcyHtml shows
     * the bust dialog unless one is already showing, and otherwise a game that GameListManager
     * does not report as supported sends the player to the bank tab.
     */
    private CheckRechargeRequest.CheckRechargeListener loadingTimeCallback = new CheckRechargeRequest.CheckRechargeListener() {
        @Override
        public void onSuccess(int VIPArea, String VIPAreaName, String ActivityVideo, String PosterImg, String CheckRechageGiftBox, String BankruptcyHtml) {
            ModelHelper.setInt(GlobalModel.CacheKeys.vipArea, VIPArea);
            ModelHelper.setString(GlobalModel.CacheKeys.activityVideo, ActivityVideo);
            ModelHelper.setString(GlobalModel.CacheKeys.posterImg, PosterImg);
            ModelHelper.setString(GlobalModel.CacheKeys.checkRechargeGiftBox, CheckRechageGiftBox);
            if (!BankruptcyHtml.isEmpty()) {
                if (!GameActivity.this.isBustShowing) {
                    GameActivity.this.isBustShowing = true;
                    GameActivity.this.bustDialog = new BustWebviewDialog(BankruptcyHtml);
                    GameActivity.this.bustDialog.setCloseListener(GameActivity.this.bustDialogCallback);
                    GameActivity.this.showBustWebviewDialog();
                }
            } else if (!GameListManager.getInstance().isGameSupported(GameActivity.this.getGameId())) {
                GameActivity.this.startActivity(NewMainActivity.Tab.BANK.ordinal(), -1, false);
            }
        }

        @Override
        public void onFailure(String error) {
            AppLogger.error("CheckRechargeRequest response Error:\n" + error);
        }
    };
    /**
     * Stores the showing state the bust dialog reports on close, which lets loadingTimeCallback
     * show another one.
     */
    private BustWebviewDialog.CloseListener bustDialogCallback = new BustWebviewDialog.CloseListener() {
        @Override
        public void onClose(boolean isBustShowing) {
            GameActivity.this.isBustShowing = isBustShowing;
        }
    };
    /**
     * Reply to event 1006: passes the server result code and message to the engine as event 1008,
     * together with the index and seat saved when the request was made.
     */
    private ExpressionCreditRequest.ExpressionCreditListener expressionCallback = new ExpressionCreditRequest.ExpressionCreditListener() {
        @Override
        public void onSuccess(ItemIdRequestParams.BasicResult result) {
            try {
                final JSONObject object = new JSONObject();
                object.put("ResultCode", result.resultCode);
                object.put("ResultMsg", result.resultMsg);
                object.put("Index", GameActivity.this.expressionIndex);
                object.put("TargetSeat", GameActivity.this.targetSeat);
                GameActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1008, object));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
            AppLogger.warn("ExpressionCreditRequest get error: " + error);
        }
    };
    /**
     * Reply to event 1005. Builds one JSON object per member with id, name, avatar, VIP card,
     * level and title and sends the array as event 1007. An empty list sends nothing, and a member
     * whose object fails is left out while the others are still sent.
     */
    private SearchMemberDataRequest.SearchMemberDataListener searchMemberCallback = new SearchMemberDataRequest.SearchMemberDataListener() {
        @Override
        public void onSuccess(List<GameBase> games) {
            if (games.size() > 0) {
                final JSONArray playerInfo = new JSONArray();
                for (int i = 0; i < games.size(); i++) {
                    GameBase game = games.get(i);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("MemberKey", String.valueOf(game.memberId));
                        jsonObject.put("PlayerName", game.nickname);
                        String imgUrl = game.avatarUrl;
                        // Avatar strings containing .gif, .png or .jpg are sent unchanged; any
                        // other string loses its first six characters, "abcdefxyz" becoming "xyz",
                        // and Math.min turns a string shorter than six into "" instead of
                        // throwing.
                        if (imgUrl.contains(".gif") || imgUrl.contains(".png") || imgUrl.contains(".jpg")) {
                            jsonObject.put("PlayerImgUrl", imgUrl);
                        } else {
                            jsonObject.put("PlayerImgUrl", imgUrl.substring(Math.min(6, imgUrl.length())));
                        }
                        jsonObject.put("PlayerCard", game.vipLevel);
                        jsonObject.put("PlayerLevel", game.level);
                        // Base address from WebsiteFacade value 2 with the upload folder appended,
                        // sent with every entry.
                        jsonObject.put("SystemImgUrl", WebsiteFacade.getInstance().getValue(2) + "/Html/UploadFiles/");
                        jsonObject.put("PlayerTitle", game.title);
                        playerInfo.put(jsonObject);
                    } catch (JSONException e) {
                        AppLogger.error("玩家資料異常訊息:" + e);
                        e.printStackTrace();
                    }
                }
                GameActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJsonArray(1007, playerInfo));
                    }
                });
            }
        }

        @Override
        public void onError(String error) {
            AppLogger.warn("SearchMemberDataRequest error:\n" + error);
        }
    };
    /**
     * Reply to the ranking info poll. Only the first challenge is used, and a result code other
     * than 1 or a null list sends nothing and ends this poll chain. Fields are joined with "|":
     * activity id, contest name and rank type, then for mode 0 the condition, "start/end" and a
     * fixed text, for other modes the alternate condition, alternate times and the limit. A mode 0
     * challenge with id 12, name Cup, rank type 1, condition X and times A and B gives
     * "12|Cup|1|X|A/B|" plus the fixed text.
     */
    private SmallGameInfoRequest.SmallGameInfoListener smallGameInfoCallback = new SmallGameInfoRequest.SmallGameInfoListener() {
        @Override
        public void onSuccess(int resultCode, String resultMsg, List<ChallengeApi.ChallengeInfo> challengeInfo, int templateType, int campaignType) {
            if (resultCode != 1 || challengeInfo == null) {
                return;
            }
            String msg = "";
            String msg2 = String.valueOf(challengeInfo.get(0).activityId) + "|";
            String msg3 = msg2 + challengeInfo.get(0).versusContestName + "|";
            String msg4 = msg3 + String.valueOf(challengeInfo.get(0).rankType) + "|";
            if (challengeInfo.get(0).mode == 0) {
                String msg5 = msg4 + challengeInfo.get(0).condition + "|";
                String msg6 = msg5 + challengeInfo.get(0).startTime + "/" + challengeInfo.get(0).endTime + "|";
                msg = msg6 + "無";
            } else {
                String msg7 = msg4 + challengeInfo.get(0).altCondition + "|";
                String msg8 = msg7 + challengeInfo.get(0).altStartTime + "/" + challengeInfo.get(0).altEndTime + "|";
                msg = msg8 + String.valueOf(challengeInfo.get(0).limit);
            }
            // SystemTime is the device clock minus the stored TIME_OFFSET, formatted in GMT+8:
            // with a clock of 1,000,000 ms and an offset of 200 the instant 999,800 ms is
            // formatted.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            long webStamp = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_OFFSET));
            long starttime = new Date().getTime() - webStamp;
            String dateTime = sdf.format(Long.valueOf(starttime));
            final JSONObject piAC = new JSONObject();
            try {
                piAC.put("ResultCode", resultCode);
                piAC.put("RankingInfo", msg);
                piAC.put("SystemTime", dateTime);
                // Type 7 games also report the group, because their activity id is kept per group.
                if (GameIconMapping.isType7(GameActivity.this.gameId)) {
                    piAC.put("GroupID", GameActivity.this.groupId);
                }
                GameActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1003, piAC));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (GameIconMapping.isType7(GameActivity.this.gameId)) {
                boolean scheduled = GameActivity.this.isSmallGameInfoScheduled;
            }
            // Polls again in 30000 ms while ranking is open; the flag records whether the post was
            // queued.
            if (GameActivity.this.isRankingActive) {
                GameActivity gameActivity = GameActivity.this;
                gameActivity.isSmallGameInfoScheduled = gameActivity.smallGameInfoHandler.postDelayed(GameActivity.this.smallGameInfoPoller, 30000L);
            }
        }

        @Override
        public void onError(String error) {
            AppLogger.error("GetSmallGameInfoRequest response Error:\n" + error);
        }
    };
    /**
     * Rank request failure: for a type 7 game with a poll already recorded as scheduled nothing
     * happens, not even the log line; otherwise the rank poll is retried after 3000 ms while
     * ranking is open, and the error is logged.
     */
    private SmallGameRankRequest.SmallGameRankListener smallGameRankCallback = new SmallGameRankRequest.SmallGameRankListener() {
        @Override
        public void onError(String error) {
            if (GameIconMapping.isType7(GameActivity.this.gameId) && GameActivity.this.isSmallGameRankScheduled) {
                return;
            }
            if (GameActivity.this.isRankingActive) {
                GameActivity gameActivity = GameActivity.this;
                gameActivity.isSmallGameRankScheduled = gameActivity.smallGameRankHandler.postDelayed(GameActivity.this.smallGameRankPoller, 3000L);
            }
            AppLogger.error("GetSmallGameRankRequest response Error:\n" + error);
        }

        // A result code other than 1 or a null list sends nothing and ends the chain. Otherwise
        // the entries are joined, the next poll is queued for 30000 ms while ranking is open, and
        // the string is sent as event 1004 with a SystemTime worked out as in the info reply; an
        // empty list sends "".
        @Override
        public void onSuccess(int resultCode, String resultMsg, List<ActivityRankApi.ActivityRankEntry> activityRank) {
            if (resultCode != 1 || activityRank == null) {
                return;
            }
            if (activityRank.size() > 0) {
                int length = activityRank.size();
                for (int i2 = 0; i2 < length; i2++) {
                    // Each entry is appended as ranking|nickname|integral|rounds|award|memberId plus
                    // a comma. Two entries give "1|A|500|3|Gift|100,2|B|400|2|Gift|50," before the
                    // trim below.
                    GameActivity.this.rankingData = GameActivity.this.rankingData + String.valueOf(activityRank.get(i2).playerRanking) + "|";
                    GameActivity.this.rankingData = GameActivity.this.rankingData + activityRank.get(i2).playerNickName + "|";
                    GameActivity.this.rankingData = GameActivity.this.rankingData + String.valueOf(activityRank.get(i2).curIntegral) + "|";
                    GameActivity.this.rankingData = GameActivity.this.rankingData + String.valueOf(activityRank.get(i2).playRound) + "|";
                    GameActivity.this.rankingData = GameActivity.this.rankingData + activityRank.get(i2).awardMoney + "|";
                    GameActivity.this.rankingData = GameActivity.this.rankingData + String.valueOf(activityRank.get(i2).playerMemberId);
                    GameActivity.this.rankingData = GameActivity.this.rankingData + ",";
                }
                // Removes the comma after the last entry; an empty list skips this, so substring
                // never runs on an empty buffer.
                GameActivity.this.rankingData = GameActivity.this.rankingData.substring(0, GameActivity.this.rankingData.length() - 1);
            }
            if (GameIconMapping.isType7(GameActivity.this.gameId)) {
                boolean scheduled = GameActivity.this.isSmallGameRankScheduled;
            }
            if (GameActivity.this.isRankingActive) {
                GameActivity gameActivity = GameActivity.this;
                gameActivity.isSmallGameRankScheduled = gameActivity.smallGameRankHandler.postDelayed(GameActivity.this.smallGameRankPoller, 30000L);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            long webStamp = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_OFFSET));
            long starttime = new Date().getTime() - webStamp;
            String dateTime = sdf.format(Long.valueOf(starttime));
            final JSONObject piAC = new JSONObject();
            try {
                piAC.put("ResultCode", resultCode);
                piAC.put("RankingData", GameActivity.this.rankingData);
                piAC.put("SystemTime", dateTime);
                GameActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1004, piAC));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared after the send so the next reply starts from an empty buffer.
            GameActivity.this.rankingData = "";
        }
    };
    /**
     * Stores the new point balance, reads it back rounded to two decimals and pushes it as event
     * 1001 with PointType 2: 1234.567 becomes "1234.57" and then 1234.57. Locale.US keeps '.' as
     * the decimal mark, so parseDouble accepts the text.
     */
    private PlayerPointsObserver.PlayerPointsCallback pointsCallback = new PlayerPointsObserver.PlayerPointsCallback() {
        @Override
        public void onPlayerPoints(double playerPoints, double cashFlow, double consumeCredits, double recommendPoints, double otherPoints) {
            ModelHelper.setDouble(GlobalModel.ProfileKeys.playerPoints, playerPoints);
            final JSONObject pointsJson = new JSONObject();
            try {
                pointsJson.put("PointType", 2);
                pointsJson.put("PointNum", Double.parseDouble(String.format(Locale.US, "%.02f", Double.valueOf(ModelHelper.getDouble(GlobalModel.ProfileKeys.playerPoints)))));
                GameActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1001, pointsJson));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Title data is fetched until a non-empty array arrives: errors and empty replies retry after
     * 3000 ms on smallGameRankHandler, where q removes titleDataPoller, and the first non-empty
     * array is sent as event 1013 with no further polling.
     */
    private GetTitleDataRequest.GetTitleDataListener titleDataCallback = new GetTitleDataRequest.GetTitleDataListener() {
        @Override
        public void onError(String error) {
            GameActivity.this.smallGameRankHandler.postDelayed(GameActivity.this.titleDataPoller, 3000L);
            AppLogger.error("GetTitleDataRequest response Error:\n" + error);
        }

        @Override
        public void onSuccess(JSONArray titleData) {
            if (titleData.length() != 0) {
                final JSONArray finalTitleData = titleData;
                GameActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJsonArray(1013, finalTitleData));
                    }
                });
            } else {
                GameActivity.this.smallGameRankHandler.postDelayed(GameActivity.this.titleDataPoller, 3000L);
                AppLogger.error("GetTitleDataRequest response length = 0");
            }
        }
    };

    /**
     * Forwards each marquee as event 1014 unless it belongs to a finished battle game or has type
     * 3, then marks its instance finished in MarqueeManager; skipped marquees are not finished
     * here. The callback locks on the activity object.
     */
    private CompositeMarqueeObserver.MarqueeCallback marqueeCallback = new CompositeMarqueeObserver.MarqueeCallback() {
        @Override
        public void onMarqueeChanged(MarqueeManager.MarqueePlayData data) {
            synchronized (GameActivity.this) {
                if (!data.isBattleGamePlayedOver && data.type != 3) {
                    final JSONObject dataCont = new JSONObject();
                    try {
                        dataCont.put("MarqueesMsg", data.contentString);
                        dataCont.put("MarqueesType", data.type);
                        dataCont.put("MarqueesColor", data.color);
                        GameActivity.this.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1014, dataCont));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MarqueeManager.IMarquee marqueeInstance = data.marqueeInstance;
                    if (marqueeInstance != null) {
                        MarqueeManager.finishMarquee(marqueeInstance);
                    }
                }
            }
        }
    };

    /**
     * Picks the ranking activity id: activityId when positive, else openedActivityId. Type 7 games
     * instead read the per-group id from GameListManager, which is -1 after SUB_GAME_END for that
     * group.
     */
    private Runnable smallGameInfoPoller = new Runnable() {
        @Override
        public void run() {
            int tempId = GameActivity.this.activityId > 0 ? GameActivity.this.activityId : GameActivity.this.openedActivityId;
            if (GameIconMapping.isType7(GameActivity.this.gameId)) {
                tempId = GameListManager.getInstance().getIntValue(GameActivity.this.gameId, GameActivity.this.groupId);
            }
            GameActivity.this.requestSmallGameInfo(tempId);
        }
    };
    /**
     * Same id choice as smallGameInfoPoller, used for the rank request.
     */
    private Runnable smallGameRankPoller = new Runnable() {
        @Override
        public void run() {
            int tempId = GameActivity.this.activityId > 0 ? GameActivity.this.activityId : GameActivity.this.openedActivityId;
            if (GameIconMapping.isType7(GameActivity.this.gameId)) {
                tempId = GameListManager.getInstance().getIntValue(GameActivity.this.gameId, GameActivity.this.groupId);
            }
            GameActivity.this.requestSmallGameRank(tempId);
        }
    };
    /**
     * One title data request for this game; titleDataCallback reschedules it on failure.
     */
    private Runnable titleDataPoller = new Runnable() {
        @Override
        public void run() {
            GetTitleDataRequest request = new GetTitleDataRequest(GameActivity.this.titleDataCallback);
            request.setParameter(GameActivity.this.gameId);
            request.send();
        }
    };
    /**
     * Player for incoming voice clips: created in u, released and set to null in r, reset before
     * and after each clip.
     */
    private MediaPlayer voicePlayer = null;
    private AudioRecordManager voiceRecorder = null;
    /**
     * isRecording blocks a second start in stopVoiceRecording until resetVoiceState or a
     * time-limit finish clears it; isVoiceSending is set when the recorder starts and cleared when
     * recording finishes.
     */
    private boolean isRecording = false;
    private boolean isVoiceSending = false;
    private AudioManager audioManager = null;

    /**
     * Shows the system progress while the tutorial page loads; onLoadStart does nothing once the
     * activity is finishing, so no fragment is added to a closing screen. Cancel dismisses the web
     * dialog itself.
     */
    private WebPageDialog.WebPageListener progressCallback = new WebPageDialog.WebPageListener() {
        @Override
        public void onLoadStart() {
            if (GameActivity.this.isFinishing()) {
                return;
            }
            GameActivity.this.showSystemProgress(GameActivity.this.getString(2131756005), null);
        }

        @Override
        public void onCancel() {
            GameActivity.this.progressDialog.dismiss();
        }

        @Override
        public void onLoadFinish() {
            GameActivity.this.hideSystemProgress();
        }
    };
    /**
     * A grant does nothing here; recording starts only through the granted branch of
     * requestRecordPermission.
     */
    private PermissionCallback<List<String>> permissionGranted = new PermissionCallback<List<String>>() {
        @Override
        public void onAction(List<String> list) {
        }
    };
    /**
     * Shows the settings prompt only when Permissions reports a permanent denial; a plain denial
     * shows nothing.
     */
    private PermissionCallback<List<String>> permissionDenied = new PermissionCallback<List<String>>() {
        @Override
        public void onAction(List<String> data) {
            if (Permissions.hasAlwaysDeniedPermission(GameActivity.this, data)) {
                GameActivity gameActivity = GameActivity.this;
                gameActivity.showDialog(gameActivity.getString(2131755889), DialogType.ALWAYS_DENIED);
            }
        }
    };
    /**
     * Removes queued copies of itself, then, if recording was requested, marks the voice as
     * sending and starts the recorder; an IOException from the recorder is only printed.
     */
    private Runnable stopVoiceRunnable = new Runnable() {
        @Override
        public void run() {
            GameActivity.this.mainHandler.removeCallbacks(GameActivity.this.stopVoiceRunnable);
            if (GameActivity.this.isRecording) {
                GameActivity.this.isVoiceSending = true;
                try {
                    GameActivity.this.voiceRecorder.startRecording();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Removes queued copies of itself, ends the recording and clears the sending flag.
     */
    private Runnable resumeVoiceRunnable = new Runnable() {
        @Override
        public void run() {
            GameActivity.this.mainHandler.removeCallbacks(GameActivity.this.resumeVoiceRunnable);
            GameActivity.this.voiceRecorder.finishRecording();
            if (GameActivity.this.isVoiceSending) {
                GameActivity.this.isVoiceSending = false;
            }
        }
    };
    /**
     * Recorder events. A dismissed recorder reports status 0 with no URL as event 1011.
     */
    private AudioRecordManager.RecordListener voiceRecordCallback = new AudioRecordManager.RecordListener() {
        @Override
        public void onDismiss() {
            final JSONObject imformation = GameJsonUtil.buildVoiceJson("", 0, 0);
            GameActivity.this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1011, imformation));
                }
            });
        }

        // A finished clip is sent as a voice chat message, and a time-limit finish also clears
        // isRecording. The duration string is divided by 1000 into whole seconds and anything
        // below 1 becomes 1, so a 700 ms clip and a null duration are both sent as 1 second.
        @Override
        public void onFinish(boolean timeLimit) {
            GameActivity.this.isVoiceSending = false;
            if (timeLimit) {
                AppLogger.info("audio recorder - time limit.");
                GameActivity.this.isRecording = false;
            }
            final File recordFile = GameActivity.this.voiceRecorder.getAudioFile();
            if (recordFile == null) {
                return;
            }
            final String path = recordFile.getPath();
            try {
                // Opened to hand a file descriptor to MediaMetadataRetriever; it is closed after
                // the chat message is posted.
                FileInputStream file = new FileInputStream(recordFile.getAbsolutePath());
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file.getFD());
                final String duration = retriever.extractMetadata(9);
                if (path.length() > 0) {
                    GameActivity.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            long sec;
                            if (duration != null) {
                                sec = Long.parseLong(duration) / 1000L;
                                AppLogger.info("recorder time: " + sec);
                            } else {
                                sec = 0L;
                            }
                            long seconds = sec <= 0L ? 1L : sec;
                            ChatMessage.ChatStyle style = ChatMessage.ChatStyle.VOICE;
                            TempFileJson.TempFileInfo info = TempFileJson.fromJson(TempFileJson.toJsonWithTime(0, path, null, seconds, style.toString()));
                            GameActivity.this.sendChatMessage(info, style);
                        }
                    });
                }
                file.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTooShort() {
        }
    };

    /**
     * Upload results for voice messages. On success the temporary files are deleted and the engine
     * gets event 1011 with the full URL, status 1 and the content size cast to int; on failure it
     * gets status 2 with no URL.
     */
    private ChatPictureSender.SendListener chatSendCallback = new ChatPictureSender.SendListener() {
        @Override
        public void onPictureReady(ChatMessage.ChatStyle style, String msg, String url, String code, long id) {
            TempFileJson.TempFileInfo tempFileInfo = TempFileJson.fromJson(msg);
            CaptureActivity.deleteFileQuietly(tempFileInfo.tempFilePath);
            CaptureActivity.deleteFileQuietly(tempFileInfo.tempSmallFilePath);
            final JSONObject imformation = GameJsonUtil.buildVoiceJson(WebsiteFacade.getInstance().getValue(2) + url, 1, (int) tempFileInfo.contentSize);
            GameActivity.this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1011, imformation));
                }
            });
        }

        @Override
        public void onError(ChatMessage.ChatStyle style, String msg, int code, String desc) {
            final JSONObject imformation = GameJsonUtil.buildVoiceJson("", 2, 0);
            GameActivity.this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1011, imformation));
                }
            });
        }

        @Override
        public void onText(ChatMessage.ChatStyle style, String msg, int duration) {
        }
    };

    /**
     * Reply to event 11. With result code 1, keeps cards of type 1 that belong to this game and
     * sends them as event 6, an empty array if none match; other codes send nothing and errors are
     * only reported.
     */
    private MemberVTList2Request.MemberVTList2Listener treasureCallback = new MemberVTList2Request.MemberVTList2Listener() {
        @Override
        public void onError(String error) {
            AppLogger.debugAndSend("receive get treasure data error",
                    "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "Error:" + error);
        }

        @Override
        public void onSuccess(CardListApi.CardListResult result) {
            if (result.resultCode == 1) {
                final JSONArray treasures = new JSONArray();
                for (CardListApi.CardItem item : result.cards) {
                    if (item.type == 1 && item.gameId == GameActivity.this.getGameId()) {
                        treasures.put(item.toJson());
                    }
                }
                GameActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJsonArray(6, treasures));
                    }
                });
            }
        }
    };

    /**
     * Keeps the float button in step with the icon list. A non-empty list with result code 1 first
     * loads the first icon through Glide, then builds the button on the UI thread or, if it
     * exists, swaps its items; an error or an empty list detaches and drops an existing button.
     */
    private GetFloatButtonInfoRequest.GetFloatButtonInfoListener floatButtonCallback = new GetFloatButtonInfoRequest.GetFloatButtonInfoListener() {
        private void dismissOnError() {
            GameActivity.this.floatButton.detachViews();
            GameActivity.this.floatButton = null;
        }

        private void showFloatButton(IconListApi.IconListResult response) {
            if (GameActivity.this.floatButton == null) {
                // Offset pair from PriceCalculator for this game, unboxed as two Integer values
                // for the builder.
                Pair offsetPair = PriceCalculator.getBonusPair(GameActivity.this.gameId);
                GameActivity.this.floatButton = new GameFloatButton.Builder()
                        .setCategory(GameActivity.this.gameId)
                        .setItems(response.iconList)
                        .setOffset((Integer) offsetPair.first, (Integer) offsetPair.second)
                        .build(GameActivity.this);
                GameActivity.this.floatButton.setDismissListener(GameActivity.this.floatButtonListener);
            } else {
                GameActivity.this.floatButton.setItems(response.iconList);
            }
            GameActivity.this.floatButton.startAutoScroll();
        }

        private void dismissOnEmpty() {
            GameActivity.this.floatButton.detachViews();
            GameActivity.this.floatButton = null;
        }

        @Override
        public void onError(String error) {
            if (GameActivity.this.floatButton != null) {
                GameActivity.this.runOnUiThread(() -> dismissOnError());
            }
        }

        @Override
        public void onSuccess(IconListApi.IconListResult response) {
            if (response.resultCode == 1 && !response.iconList.isEmpty()) {
                GameActivity.this.loadImageThen(response.iconList.get(0).iconImgUrl, () -> showOnUiThread(response));
            } else if (GameActivity.this.floatButton != null) {
                GameActivity.this.runOnUiThread(() -> dismissOnEmpty());
            }
        }

        private void showOnUiThread(IconListApi.IconListResult response) {
            GameActivity.this.runOnUiThread(() -> showFloatButton(response));
        }
    };

    /**
     * Runs when the float button is dismissed. With no recorded seat (game id 0) nothing happens;
     * a seat at this game and group shows a message dialog and clears the seat; a seat elsewhere
     * sends event 10 with a message built from "" and false.
     */
    GameFloatButton.DismissListener floatButtonListener = new GameFloatButton.DismissListener() {
        @Override
        public void onDismissed() {
            GameSeatState seatState = GameSeatState.INSTANCE;
            if (seatState.getGameId() > 0) {
                if (seatState.getGameId() == GameActivity.this.gameId && seatState.getGroupId() == GameActivity.this.groupId) {
                    GameActivity gameActivity = GameActivity.this;
                    gameActivity.showDialog(gameActivity.getString(2131755855), DialogType.MESSAGE);
                    seatState.setGameId(0);
                    seatState.setGroupId(0);
                } else {
                    final JSONObject dialogGameOut = GameJsonUtil.buildMessageJson("", false);
                    GameActivity.this.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(10, dialogGameOut));
                        }
                    });
                }
            }
        }
    };

    /**
     * The side overlay's action opens the chat panel as engine event 1013 does.
     */
    ContentOverlay.OverlayCallback sideMenuCallback = new ContentOverlay.OverlayCallback() {
        @Override
        public void onAction() {
            GameActivity.this.gameMenu.show(1013);
        }
    };

    /**
     * Self-repeating float button refresh every 30000 ms. It removes itself and stops once the
     * activity is finishing, q removes it too, and events 1017 and 1019 post it to start a chain.
     */
    public Runnable floatButtonRefresher = new Runnable() {
        @Override
        public void run() {
            if (GameActivity.this.isFinishing()) {
                GameActivity.this.floatButtonHandler.removeCallbacks(GameActivity.this.floatButtonRefresher);
                return;
            }
            GetFloatButtonInfoRequest request = new GetFloatButtonInfoRequest(GameActivity.this.floatButtonCallback);
            request.setParameter(String.valueOf(GameActivity.this.gameId), String.valueOf(GameActivity.this.groupId));
            request.send();
            GameActivity.this.floatButtonHandler.postDelayed(GameActivity.this.floatButtonRefresher, 30000L);
        }
    };

    /**
     * Sets webObserverEnabled before trying, so u re-adds the marquee observer later even when the
     * facade was null here; RemoteException is only printed.
     */
    private void registerMarqueeObserver() {
        this.webObserverEnabled = true;
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.addObserver(this.marqueeObserver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a website observer only when both it and the facade exist; RemoteException is only
     * printed.
     */
    private void registerObserver(NativeObserver observer) {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null && observer != null) {
                facade.addObserver(observer);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * needObserverRegister is cleared only after addObserver returns, so a null facade lets a
     * later event 1001 try again.
     */
    private void registerPointsObserver() {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null && this.needObserverRegister) {
                facade.addObserver(this.playerPointsObserver);
                this.needObserverRegister = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Info request for this table: the activity id plus gameId and groupId, whereas
     * requestSmallGameRank sends only the activity id.
     */
    private void requestSmallGameInfo(int activityId) {
        SmallGameInfoRequest request = new SmallGameInfoRequest(this.smallGameInfoCallback);
        request.setParameter(activityId, this.gameId, this.groupId);
        request.send();
    }

    private void requestSmallGameRank(int activityId) {
        SmallGameRankRequest request = new SmallGameRankRequest(this.smallGameRankCallback);
        request.setParameter(activityId);
        request.send();
    }

    /**
     * true selects normal mode with the speaker on, false selects in-call mode with the speaker
     * off; every call in this class passes true.
     */
    private void setSpeakerphone(boolean enable) {
        if (enable) {
            this.audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            this.audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        this.audioManager.setSpeakerphoneOn(enable);
    }

    /**
     * Feeds a type 1 dialog response with a fixed title into getDialogResponse, which opens the
     * loading fragment or updates its text; called from p and from loadFin.
     */
    private void sendGameTitleDialog() {
        try {
            JSONObject dialogInfo = new JSONObject();
            dialogInfo.put("title", getString(2131756002));
            getDialogResponse(1, -1, dialogInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any loading fragment with a new one that has no listener, committed under the
     * "progressFragment" tag.
     */
    private void showProgressFragment(DialogInfo info) {
        if (this.loadingFragment != null) {
            this.loadingFragment.dismiss();
            this.loadingFragment = null;
        }
        this.loadingFragment = MessageDialogFragment.newInstanceNoListener(info.title, ScaledHelper.getMinScale());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(this.loadingFragment, "progressFragment");
        transaction.commit();
    }

    /**
     * Screenshot pipeline: capture the GL surface, save it as a JPEG, upload it with the
     * screenshot fields and log the progress. The chain subscribes on the io scheduler, and a null
     * bitmap or null path becomes an error that logScreenshotError reports.
     */
    @SuppressLint("CheckResult")
    private void doScreenshot(GameScreenshot screenshot) {
        Observable.<Bitmap>create(emitter -> captureScreen(emitter)).subscribeOn(Schedulers.io()).map(bitmap -> saveScreenshot(bitmap))
                .flatMap(path -> uploadScreenshotFile(screenshot, path)).observeOn(Schedulers.io())
                .doOnSubscribe(disposable -> logScreenshotStart(disposable))
                .subscribe(result -> logScreenshotResult(result), error -> logScreenshotError(error));
    }

    private void sendChatMessage(TempFileJson.TempFileInfo info, ChatMessage.ChatStyle style) {
        ChatPictureSender sender = new ChatPictureSender(info, style);
        sender.setListener(this.chatSendCallback);
        sender.send();
    }

    /**
     * Leaves the game: logs the exit analytics event with game and group, clears the in-game flag,
     * calls B, finishes and sets the exit transition animations.
     */
    private void exitGame() {
        AnalyticsHelper.logEventWithIds("\u96e2\u958b\u904a\u6232", this.gameId, this.groupId, "Game_Exit");
        ModelHelper.setBoolean(GlobalModel.CacheKeys.inGame, false);
        B();
        finish();
        overridePendingTransition(2130771980, 2130771981);
    }

    /**
     * Loading watchdog length from the "08GameLoadingTime" key of the rd_parameter JSON, so
     * {"08GameLoadingTime":20000} gives 20000. A missing key or unparsable config throws
     * JSONException and yields 15000.
     */
    private int getLoadingTimeout() {
        String parameter = RemoteConfigHelper.getString2("rd_parameter", "");
        try {
            return new JSONObject(parameter).getInt("08GameLoadingTime");
        } catch (JSONException e) {
            e.printStackTrace();
            return 15000;
        }
    }

    /**
     * Runs onLoaded only after Glide delivers the image; a failed load never calls it, so the
     * float button is not built or updated for that reply.
     */
    private void loadImageThen(String url, Runnable onLoaded) {
        Glide.with(this).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                onLoaded.run();
            }
        });
    }

    /**
     * Adds a RelativeLayout to the first child of the content view as host for the recorder's
     * views, wires the record listener and fetches the AudioManager used by setSpeakerphone. The
     * voice code uses the recorder and audio manager without null checks, so this must run before
     * any voice event; p calls it.
     */
    private void initChatView() {
        RelativeLayout layout = new RelativeLayout(this);
        ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).addView(layout);
        this.voiceRecorder = new AudioRecordManager(this, layout, ScaledHelper.getMinScale(), 2);
        this.voiceRecorder.setListener(this.voiceRecordCallback);
        this.audioManager = (AudioManager) getSystemService("audio");
    }

    /**
     * Same rd_parameter JSON; "is08GameLoadingCheck" switches the loading watchdog, and a missing
     * key or bad config leaves it on.
     */
    private boolean isLoadingCheckEnabled() {
        String parameter = RemoteConfigHelper.getString2("rd_parameter", "");
        try {
            return new JSONObject(parameter).getBoolean("is08GameLoadingCheck");
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * A screenshot is taken only when this screen is foreground, both thresholds are set (not -1),
     * bet and win rate reach them, the group is not 22 and the game's icon index is 1. With minBet
     * 100, minWinRate 50, bet 200, winRate 60, group 5 and icon index 1 it returns true; a winRate
     * of 40 would return false.
     */
    private boolean shouldDoScreenshot(GameScreenshot screenshot) {
        int minBet = ModelHelper.getInt(GlobalModel.ScreenshotKeys.minBet);
        int minWinRate = ModelHelper.getInt(GlobalModel.ScreenshotKeys.minWinRate);
        int notGroup22 = this.groupId != 22 ? 1 : 0;
        int iconTypeOne = GameIconMapping.getIconIndex(this.gameId) == 1 ? 1 : 0;
        return this.isForeground && minBet != -1 && minWinRate != -1 && screenshot.bet >= minBet && screenshot.winRate >= minWinRate && notGroup22 != 0 && iconTypeOne != 0;
    }

    /**
     * Remote switch for engine event 16; a missing key or bad config means enabled.
     */
    private boolean isScreenshotEnabled() {
        String parameter = RemoteConfigHelper.getString2("rd_parameter", "");
        try {
            return new JSONObject(parameter).getBoolean("isScreenshotEnable");
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Completes the Observable with one bitmap, or fails it and reports the null capture with the
     * member id.
     */
    private static void emitCapturedBitmap(ObservableEmitter<Bitmap> emitter, Bitmap bitmap) {
        if (bitmap != null) {
            emitter.onNext(bitmap);
            emitter.onComplete();
        } else {
            AppLogger.debugAndSend("UploadGameScreenError",
                    "memberid: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ", captureGlSurfaceView bitmap is null");
            emitter.onError(new Throwable("captureGlSurfaceView bitmap is null"));
        }
    }

    /**
     * Saves under "ScreenShot" with the name memberId_millis.jpg, for example 42_123456.jpg; a
     * null path is reported and thrown, so the chain ends in logScreenshotError.
     */
    private static String saveScreenshot(Bitmap bitmap) throws Exception {
        String path = ImageUtils.saveBitmap(bitmap, "ScreenShot",
                ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "_" + System.currentTimeMillis() + ".jpg");
        if (path == null) {
            AppLogger.debugAndSend("UploadGameScreenError", "memberid: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ", path is null");
            throw new Exception("path is null");
        }
        return path;
    }

    /**
     * Uploads the saved file with the screenshot's fields to UploadHallOfFameLog.ashx under
     * WebsiteFacade value 1; progress items flow to logScreenshotResult, which logs only
     * completion.
     */
    private static Observable<FileUploader.UploadProgress> uploadScreenshotFile(GameScreenshot screenshot, String path) throws Exception {
        return FileUploader.upload(WebsiteFacade.getInstance().getValue(1) + "/MobileApp/UploadHallOfFameLog.ashx", path, screenshot.toMap());
    }

    private static void logScreenshotStart(Disposable disposable) throws Exception {
        AppLogger.debug("doScreenshot start");
    }

    private static void logScreenshotResult(FileUploader.UploadProgress result) throws Exception {
        if (result.isComplete()) {
            AppLogger.debug("doScreenshot : success");
        }
    }

    /**
     * Parses engine event 16: seatID, bet, winlose and winRate must all be present, since a
     * missing key throws JSONException, which is printed, and no screenshot is taken.
     */
    private void handleScreenshotRequest(String gameData) {
        JSONObject object = GameJsonUtil.parseGameData(gameData);
        try {
            GameScreenshot screenshot = new GameScreenshot(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId), this.gameId, this.groupId,
                    object.getInt("seatID"), object.getInt("bet"), object.getInt("winlose"), object.getInt("winRate"));
            boolean doScreenshot = shouldDoScreenshot(screenshot);
            AppLogger.debug("isDoScreenShot :" + doScreenshot);
            if (doScreenshot) {
                doScreenshot(screenshot);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a voice clip and plays it. The engine gets event 1012 with state 0 when playback
     * starts and state 1 when it completes, when preparing or playing fails, or when the download
     * fails; completion also resets the player, restores the speaker and closes the stream.
     */
    private void playVoice(final String file) {
        this.voicePlayer.reset();
        setSpeakerphone(true);
        ImageUtils.downloadFile(file, new Response.Listener<File>() {
            @Override
            public void onResponse(File file) {
                try {
                    final FileInputStream fis = new FileInputStream(file.getPath());
                    GameActivity.this.voicePlayer.setDataSource(fis.getFD());
                    GameActivity.this.voicePlayer.prepare();
                    GameActivity.this.voicePlayer.start();
                    final JSONObject voicePlayerState = GameJsonUtil.buildRecordStateJson(0);
                    GameActivity.this.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1012, voicePlayerState));
                        }
                    });
                    GameActivity.this.voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mMediaPlayer) {
                            final JSONObject voicePlayerState = GameJsonUtil.buildRecordStateJson(1);
                            GameActivity.this.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1012, voicePlayerState));
                                }
                            });
                            GameActivity.this.voicePlayer.reset();
                            GameActivity.this.setSpeakerphone(true);
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLogger.warn("Voice Play Error! - \n" + e.toString());
                    final JSONObject voicePlayerState = GameJsonUtil.buildRecordStateJson(1);
                    GameActivity.this.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1012, voicePlayerState));
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.error("FileRequest got an error with url: " + file);
                final JSONObject voicePlayerState = GameJsonUtil.buildRecordStateJson(1);
                GameActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1012, voicePlayerState));
                    }
                });
            }
        });
    }

    /**
     * Engine dialog type 0: removes the loading fragment and dismisses the common dialog if there
     * is one.
     */
    private void dismissDialogs() {
        if (this.loadingFragment != null) {
            this.loadingFragment.dismiss();
            this.loadingFragment = null;
        }
        Dialog dialog = this.commonDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void unregisterMarqueeObserver() {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.removeObserver(this.marqueeObserver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void unregisterObserver(NativeObserver observer) {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.removeObserver(observer);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void unregisterPointsObserver() {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.removeObserver(this.playerPointsObserver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Voice start for event 1010 with OpenState 1. Below API 23, or with RECORD_AUDIO already
     * granted, recording starts through stopVoiceRecording. Otherwise the engine is first sent
     * event 1011 with status 0 and no URL, then the permission is requested; a rationale stores
     * the request and shows the SHOW_RATIONALE dialog.
     */
    private void requestRecordPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                final JSONObject imformation = GameJsonUtil.buildVoiceJson("", 0, 0);
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1011, imformation));
                    }
                });
                Permissions.with(this).runtime().permission("android.permission.RECORD_AUDIO").rationale(new PermissionRationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, PermissionRequest request) {
                        GameActivity.this.rationaleRequest = request;
                        GameActivity gameActivity = GameActivity.this;
                        gameActivity.showDialog(gameActivity.getString(2131755889), DialogType.SHOW_RATIONALE);
                    }
                }).onGranted(this.permissionGranted).onDenied(this.permissionDenied).start();
            } else {
                stopVoiceRecording();
            }
        } else {
            stopVoiceRecording();
        }
    }

    /**
     * Builds a SINGLE-style dialog with the message as HTML title; MESSAGE and GAME_MAINTAIN get
     * one button, while BANK_MESSAGE, SHOW_RATIONALE and ALWAYS_DENIED get OK and cancel. The type
     * is saved first because commonDialogCallback reads it on confirm.
     */
    private void showDialog(String message, DialogType type) {
        this.dialogType = type;
        this.commonDialog = new CommonDialog(this, CommonDialog.Style.SINGLE, ScaledHelper.getMinScale());
        this.commonDialog.setTitleHtml(message);
        switch (this.dialogType) {
            case MESSAGE:
            case GAME_MAINTAIN:
                this.commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                this.commonDialog.setSingleButtonStyle(2131231070, 2131231057);
                break;
            case BANK_MESSAGE:
            case SHOW_RATIONALE:
            case ALWAYS_DENIED:
                this.commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                this.commonDialog.setCancelButtonStyle(2131231065, 2131231055);
                this.commonDialog.setConfirmButtonStyle(2131231063, 2131231057);
                break;
            default:
                break;
        }
        this.commonDialog.setButtonListener(this.commonDialogCallback);
        this.commonDialog.show();
    }

    /**
     * Reuses the dialog until closeGameDescriptionDialog drops it. Activity 0 loads the novice egg
     * page under WebsiteFacade value 0, 1 loads the fixed card welfare page, and any other value
     * shows the dialog without loading a page.
     */
    private void showActivityDialog(int activity) {
        if (this.activityDialog == null) {
            this.activityDialog = new ActivityDialog(this, ActivityDialog.Style.WEB_VIEW_WINDOWS, ScaledHelper.getMinScale());
            this.activityDialog.setActionListener(this.activityDialogCallback);
        }
        String path = WebsiteFacade.getInstance().getValue(0);
        if (activity == 0) {
            String url = path + "/MVC/DynamicPages/MobileApp/Novice/NoviceEgg";
            this.activityDialog.showWebWindow(getString(2131756382), url);
        } else if (activity == 1) {
            this.activityDialog.showWebWindow(getString(2131756355),
                    "https://static.gamesite.example/mobile/Explanation/CardWelfare.html?plat=app&page=2");
        }
        this.activityDialog.show();
    }

    /**
     * Points the countdown panel at one notice with the given state (0 site-wide, 1 this game) and
     * resumes it; the server time stamp is parsed here without an empty check, so it must be set.
     */
    private void updateRank(MaintainNotice notice, int type) {
        long currentTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
        // The maintenance start time in milliseconds, which the panel counts down to.
        long restTime = notice.gameStartTime;
        this.rankPanel.setState(type);
        this.rankPanel.setTime(currentTime, restTime);
        this.rankPanel.setCallback(null);
        this.rankPanel.resume();
    }

    /**
     * Picks landscape (2) or portrait (1) from the current configuration and loads this game's
     * tutorial page in a fresh WebPageDialog that a tap outside closes.
     */
    private void showLoadingDialog() {
        int orientation;
        if (getResources().getConfiguration().orientation == 2) {
            orientation = 2;
        } else {
            orientation = 1;
        }
        String url = "https://static.gamesite.example/Teaching/MicroGame/" + this.gameId + "/App.html";
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = new WebPageDialog(this, ScaledHelper.getMinScale(), 2131821090, orientation);
        this.progressDialog.setTitle(getString(2131755196));
        this.progressDialog.loadUrl(url);
        this.progressDialog.setListener(this.progressCallback);
        this.progressDialog.show();
        this.progressDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Starts a recording unless one is already marked active: stops any playback, sets
     * isRecording, and posts stopVoiceRunnable after removing queued copies so it runs once.
     */
    private void stopVoiceRecording() {
        if (!this.isRecording) {
            stopVoicePlayback();
            this.isRecording = true;
            this.mainHandler.removeCallbacks(this.stopVoiceRunnable);
            this.mainHandler.post(this.stopVoiceRunnable);
        }
    }

    /**
     * Resets the player, tells the engine state 1 as event 1012 and restores the speaker.
     */
    private void stopVoicePlayback() {
        this.voicePlayer.reset();
        final JSONObject voicePlayerState = GameJsonUtil.buildRecordStateJson(1);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1012, voicePlayerState));
            }
        });
        setSpeakerphone(true);
    }

    /**
     * Ends a recording for event 1010 with OpenState 0: clears isRecording, removes a queued start
     * so it cannot begin afterwards, and posts resumeVoiceRunnable once.
     */
    private void resetVoiceState() {
        this.isRecording = false;
        this.mainHandler.removeCallbacks(this.stopVoiceRunnable);
        this.mainHandler.removeCallbacks(this.resumeVoiceRunnable);
        this.mainHandler.post(this.resumeVoiceRunnable);
    }

    /**
     * Stores the engine value in a per-game profile key for games 1009, 1013, 1193, 1202, 1210 and
     * 1234; other ids store nothing.
     */
    @Override
    protected void D(int gameResponse) {
        super.D(gameResponse);
        switch (this.gameId) {
            case 1009:
                ModelHelper.setInt(GlobalModel.ProfileKeys.game1009Value, gameResponse);
                return;
            case 1013:
                ModelHelper.setInt(GlobalModel.ProfileKeys.game1013Value, gameResponse);
                return;
            case 1193:
                ModelHelper.setInt(GlobalModel.ProfileKeys.game1193Value, gameResponse);
                return;
            case 1202:
                ModelHelper.setInt(GlobalModel.ProfileKeys.game1202Value, gameResponse);
                // 1202 also updates the 1210 value
            case 1210:
                ModelHelper.setInt(GlobalModel.ProfileKeys.game1210Value, gameResponse);
                return;
            case 1234:
                ModelHelper.setInt(GlobalModel.ProfileKeys.game1234Value, gameResponse);
                return;
            default:
                return;
        }
    }

    /**
     * Dismisses the activity dialog and drops it, so the next showActivityDialog builds a new one.
     */
    public void closeGameDescriptionDialog() {
        ActivityDialog activityDialog = this.activityDialog;
        if (activityDialog != null) {
            activityDialog.dismiss();
            this.activityDialog = null;
        }
    }

    /**
     * Sets isExiting before finishing the engine, so navigation calls that arrive afterwards are
     * ignored.
     */
    public void forceFinish() {
        this.isExiting = true;
        finishGame();
    }

    /**
     * Entry point for engine events: the id comes from GameJsonUtil.getEvent and the payload from
     * parseGameData, and unknown ids are ignored. Most cases catch JSONException and only print
     * it, so a missing key skips the rest of that case.
     */
    public void gameToSystem(String gameData) {
        int eventId = GameJsonUtil.getEvent(gameData);
        switch (eventId) {
            // Event 1 opens other pages: PageIndex 0, 2 to 6, 8 and 10 go to startActivity with
            // PageType 0 and the ExitGame flag, 7 opens the novice egg (PageType 0) or card
            // welfare (1) dialog, 9 with PageType 2 opens the tutorial, 11 passes its own
            // PageType, and any other index does nothing.
            case 1: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        int pageIndex = object.getInt("PageIndex");
                        switch (pageIndex) {
                            case 0:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 8:
                            case 10:
                                startActivity(pageIndex, 0, object.getBoolean("ExitGame"));
                                break;
                            case 7: {
                                int pageType = object.getInt("PageType");
                                if (pageType == 0) {
                                    this.mainHandler.post(() -> showNoviceEgg());
                                } else if (pageType == 1) {
                                    this.mainHandler.post(() -> showCardWelfare());
                                }
                                break;
                            }
                            case 9:
                                if (object.getInt("PageType") == 2) {
                                    this.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            GameActivity.this.showLoadingDialog();
                                        }
                                    });
                                }
                                break;
                            case 11: {
                                boolean exit = object.getBoolean("ExitGame");
                                startActivity(pageIndex, object.getInt("PageType"), exit);
                                break;
                            }
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            // Event 3 replies with event 2 carrying this table's menu GameFlag, 0 when the menu
            // has no entry, plus two booleans FlagChecks derives from it.
            case 3: {
                final JSONObject deviceInfo = new JSONObject();
                int gameFlag = 0;
                try {
                    GameMenuItem game = GameMenuManager.getInstance().getItem(this.gameId, this.groupId);
                    if (game != null) {
                        gameFlag = game.gameFlag;
                    }
                    deviceInfo.put("NormalExtraGift", FlagChecks.hasFlag4096(gameFlag));
                    deviceInfo.put("CollectSystem", FlagChecks.hasFlag2(gameFlag));
                    deviceInfo.put("GameFlag", gameFlag);
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(2, deviceInfo));
                    }
                });
                return;
            }
            // Event 4 restarts seat polling with the new SeatInfo: queued polls are removed first
            // so only one chain runs, and the retry count starts at zero.
            case 4: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        this.seatInfo = object.getString("SeatInfo");
                        this.mainHandler.removeCallbacks(this.seatStatusPoller);
                        this.seatStatusRetries = 0;
                        this.mainHandler.post(this.seatStatusPoller);
                    } catch (JSONException e4) {
                        e4.printStackTrace();
                    }
                }
                return;
            }
            // Event 5 with StopEvent 4 stops seat polling; other stop values are ignored.
            case 5: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        if (object.getInt("StopEvent") == 4) {
                            this.mainHandler.removeCallbacks(this.seatStatusPoller);
                        }
                    } catch (JSONException e5) {
                        e5.printStackTrace();
                    }
                }
                return;
            }
            // Event 6 forwards a non-empty game log line with the member id to the remote log.
            case 6: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        String gameLogInfo = object.getString("GameLog");
                        if (gameLogInfo != null && gameLogInfo.length() > 0) {
                            AppLogger.debugAndSend("GameLog", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " Log: " + gameLogInfo);
                        }
                    } catch (JSONException e6) {
                        e6.printStackTrace();
                    }
                }
                return;
            }
            // Event 7 replies with the current scratch card's fields as event 4; unlike most
            // replies it calls systemToGame directly on the calling thread instead of through
            // runOnGLThread.
            case 7: {
                JSONObject piAC = new JSONObject();
                try {
                    int cardGameId = ScratchCardManager.getCard().gameId;
                    int cardGroupId = ScratchCardManager.getCard().groupId;
                    String cardName = ScratchCardManager.getCard().cardName;
                    int cardPrice = ScratchCardManager.getCard().cardPrice;
                    String cardExterior = ScratchCardManager.getCard().mobileAppCardImgPath;
                    String cardBackground = ScratchCardManager.getCard().mobileAppCardImgPath1;
                    String cardInfo = ScratchCardManager.getCard().cardInfo;
                    String cardMatchGuide = ScratchCardManager.getCard().scratchInfo;
                    String webCardExterior = ScratchCardManager.getCard().webCardImgPath;
                    String webCardBackground = ScratchCardManager.getCard().webCardImgPath1;
                    piAC.put("GameId", cardGameId);
                    piAC.put("GroupId", cardGroupId);
                    piAC.put("CardName", cardName);
                    piAC.put("CardPrice", cardPrice);
                    piAC.put("CardExterior", cardExterior);
                    piAC.put("CardBackground", cardBackground);
                    piAC.put("CardInfo", cardInfo);
                    piAC.put("CardMatchGuide", cardMatchGuide);
                    piAC.put("WebCardExterior", webCardExterior);
                    piAC.put("WebCardBackground", webCardBackground);
                } catch (JSONException e8) {
                    e8.printStackTrace();
                }
                systemToGame(GameJsonUtil.buildEventJson(4, piAC));
                return;
            }
            // Event 8 sends the recharge check from the main thread; loadingTimeCallback handles
            // the reply.
            case 8:
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new CheckRechargeRequest(GameActivity.this.loadingTimeCallback).send();
                    }
                });
                return;
            // Event 10 stores the connection failure code and flag, then leaves the game through
            // startActivity with the given PageIndex and exit true.
            case 10: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                try {
                    int connectFail = object.getInt("GMConnectFail");
                    int pageIndex = object.getInt("PageIndex");
                    ModelHelper.setInt(GlobalModel.ProfileKeys.gmConnectFail, connectFail);
                    ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.gmConnectFail, true);
                    startActivity(pageIndex, -1, true);
                } catch (JSONException e10) {
                    e10.printStackTrace();
                }
                return;
            }
            // Event 11 requests the card list, which treasureCallback filters for this game.
            case 11:
                new MemberVTList2Request(this.treasureCallback).send();
                return;
            // Event 13 records the table the engine chose: the group on this screen, and game and
            // group in the profile. The bet text depends on the game's icon index: 1 keeps
            // Requirement, 3 or 4 keep Rate, others store "". The gameId field is not changed.
            case 13: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        int game2 = object.getInt("GameID");
                        this.groupId = object.getInt("GroupID");
                        String requirement = object.getString("Requirement");
                        String returnRate = object.getString("Rate");
                        int gameIconType = GameIconMapping.getIconIndex(game2);
                        String betText = gameIconType == 1 ? requirement : gameIconType == 3 || gameIconType == 4 ? returnRate : "";
                        ModelHelper.setInt(GlobalModel.ProfileKeys.gameId, game2);
                        ModelHelper.setInt(GlobalModel.ProfileKeys.groupId, this.groupId);
                        ModelHelper.setString(GlobalModel.VirtualTreasureKeys.bet, betText);
                    } catch (JSONException e12) {
                        e12.printStackTrace();
                    }
                }
                return;
            }
            // Event 14 reports a treasure claim: success marks it received, failure clears every
            // stored treasure key.
            case 14: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        boolean result = object.getBoolean("resultCode");
                        object.getString("ItemId");
                        if (result) {
                            ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.received, true);
                        } else {
                            ModelHelper.setString(GlobalModel.VirtualTreasureKeys.itemId, "");
                            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.itemType, 0);
                            ModelHelper.setString(GlobalModel.VirtualTreasureKeys.itemName, "");
                            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.gameId, 0);
                            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.groupId, 0);
                        }
                    } catch (JSONException e13) {
                        e13.printStackTrace();
                    }
                }
                return;
            }
            // Event 15 logs the payload as an analytics event.
            case 15: {
                JSONObject object2 = GameJsonUtil.parseGameData(gameData);
                if (object2 != null) {
                    AnalyticsHelper.logEventFromJson(object2);
                }
                return;
            }
            // Event 16 checks the remote switch first and handles the screenshot on the UI thread.
            case 16:
                if (isScreenshotEnabled()) {
                    runOnUiThread(() -> handleScreenshotRequest(gameData));
                }
                return;
            // Event 17 with a non-zero Result forgets the recorded seat.
            case 17: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        if (object.getInt("Result") != 0) {
                            GameSeatState seatState = GameSeatState.INSTANCE;
                            seatState.setGameId(0);
                            seatState.setGroupId(0);
                        }
                    } catch (JSONException e14) {
                        e14.printStackTrace();
                    }
                }
                return;
            }
            // Event 1000 adds a 30-second heartbeat task on heartbeatTimer that first runs at
            // once; each further event 1000 adds another task.
            case 1000: {
                JSONObject piAC = new JSONObject();
                this.heartbeatTimer.schedule(new GameActivity$StatusReporter(this, piAC), 0L, 30000L);
                return;
            }
            // Event 1001 with PointType "2" answers with the numeric type 2 and the current points
            // rounded to two decimals, then registers the points observer so later changes are
            // pushed by pointsCallback.
            case 1001: {
                final JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        if (object.getString("PointType").equals("2")) {
                            object.put("PointType", 2);
                            object.put("PointNum", Double.parseDouble(String.format(Locale.US, "%.02f", Double.valueOf(ModelHelper.getDouble(GlobalModel.ProfileKeys.playerPoints)))));
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1001, object));
                                }
                            });
                            registerPointsObserver();
                        }
                    } catch (JSONException e15) {
                        e15.printStackTrace();
                    }
                }
                return;
            }
            // Event 1002 sends table data only when the launch intent has entry_point: Bet as
            // "small/big" (5 and 10 give "5/10"), carry-in points, fee, ContinuePoint -1 and
            // BeanExchangeRate 100. It reopens the ranking entry when an intent activity is open
            // and not closed or a sub game activity was announced, and games 1009, 1013 and 1210
            // also start title data polling.
            case 1002:
                if (getIntent().getIntExtra("entry_point", -1) != -1) {
                    this.bigBlinds = getIntent().getIntExtra("big_blinds", -1);
                    this.smallBlinds = getIntent().getIntExtra("small_blinds", -1);
                    this.entryPoint = getIntent().getIntExtra("entry_point", -1);
                    this.fee = getIntent().getIntExtra("fee", -1);
                    this.activityId = getIntent().getIntExtra("activity_id", -1);
                    final JSONObject SmallGameInfo = new JSONObject();
                    try {
                        SmallGameInfo.put("Bet", this.smallBlinds + "/" + this.bigBlinds);
                        SmallGameInfo.put("BringPoint", this.entryPoint);
                        SmallGameInfo.put("Service", this.fee);
                        SmallGameInfo.put("ContinuePoint", -1);
                        SmallGameInfo.put("BeanExchangeRate", 100);
                    } catch (JSONException e16) {
                        e16.printStackTrace();
                    }
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1002, SmallGameInfo));
                        }
                    });
                    if ((this.activityId > 0 && !this.isSubGameClosed) || this.openedActivityId > 0) {
                        final JSONObject SmallGameEvent = new JSONObject();
                        try {
                            SmallGameEvent.put("OpenState", 1);
                        } catch (JSONException e17) {
                            e17.printStackTrace();
                        }
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1005, SmallGameEvent));
                            }
                        });
                    }
                }
                if (isTimedGameId(this.gameId)) {
                    this.smallGameRankHandler.post(this.titleDataPoller);
                }
                return;
            // Event 1003 opens or closes ranking. OpenState 1 prefers the intent's activityId;
            // otherwise it uses openedActivityId, or the per-group id for type 7, when
            // openedActivityId is positive, and starts info and rank requests. OpenState 0 marks
            // ranking inactive and removes queued info and rank polls.
            case 1003: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        if (object.getInt("OpenState") == 1) {
                            if (this.activityId > 0) {
                                AppLogger.trace("GameToSystemEvent1003", "intent查# : " + this.activityId);
                                this.isRankingActive = true;
                                requestSmallGameInfo(this.activityId);
                                requestSmallGameRank(this.activityId);
                            } else {
                                int test = this.openedActivityId;
                                if (test > 0) {
                                    this.isRankingActive = true;
                                    if (GameIconMapping.isType7(this.gameId)) {
                                        test = GameListManager.getInstance().getIntValue(this.gameId, this.groupId);
                                    }
                                    requestSmallGameInfo(test);
                                    requestSmallGameRank(test);
                                }
                            }
                        } else if (object.getInt("OpenState") == 0) {
                            this.isRankingActive = false;
                            this.smallGameInfoHandler.removeCallbacks(this.smallGameInfoPoller);
                            this.smallGameRankHandler.removeCallbacks(this.smallGameRankPoller);
                        }
                    } catch (JSONException e18) {
                        e18.printStackTrace();
                    }
                }
                return;
            }
            // Event 1004 answers with the voice revoke flag as event 1006, the same payload the
            // CHAT_STATE broadcast sends.
            case 1004: {
                final JSONObject piAC = new JSONObject();
                try {
                    piAC.put("IsCsVoiceRevoke", ModelHelper.getInt(GlobalModel.ProfileKeys.csVoiceRevoke));
                } catch (JSONException e19) {
                    e19.printStackTrace();
                }
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(1006, piAC));
                    }
                });
                return;
            }
            // Event 1005 splits MemberKey on commas and asks for those members, "12,34" giving
            // ["12","34"]; the copy loop leaves the array equal to split's result.
            case 1005: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        String memberKey = object.getString("MemberKey");
                        String[] key = new String[memberKey.split(",").length];
                        int i = 0;
                        String[] split = memberKey.split(",");
                        int length = split.length;
                        int size = 0;
                        while (i < length) {
                            key[size] = split[i];
                            size++;
                            i++;
                        }
                        SearchMemberDataRequest request = new SearchMemberDataRequest(this.searchMemberCallback);
                        request.setParameter(1, key, this.gameId);
                        request.send();
                    } catch (JSONException e20) {
                        e20.printStackTrace();
                    }
                }
                return;
            }
            // Event 1006 spends an expression item; Index and TargetSeat are saved for the 1008
            // reply.
            case 1006: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        int id = object.getInt("ItemID");
                        this.expressionIndex = object.getInt("Index");
                        this.targetSeat = object.getInt("TargetSeat");
                        ExpressionCreditRequest request2 = new ExpressionCreditRequest(this.expressionCallback);
                        request2.setParameter(id);
                        request2.send();
                    } catch (JSONException e21) {
                        e21.printStackTrace();
                    }
                }
                return;
            }
            // Event 1007 with ReqType 0 opens the chat panel with id 1007.
            case 1007: {
                JSONObject volumeInfo = GameJsonUtil.parseGameData(gameData);
                AppLogger.trace("??", "emoji_data" + volumeInfo.toString());
                try {
                    int reqType = volumeInfo.getInt("ReqType");
                    if (reqType == 0) {
                        this.gameMenu.show(eventId);
                    } else if (reqType == 1) {
                        this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } catch (JSONException e22) {
                    e22.printStackTrace();
                }
                return;
            }
            // Event 1009 stores the engine's unique id in the cache.
            case 1009: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        String uniqueId = object.getString("UniqueID");
                        ModelHelper.setString(GlobalModel.CacheKeys.uniqueId, uniqueId);
                        AppLogger.trace("??", "y斷線唯一識別碼" + ModelHelper.getString(GlobalModel.CacheKeys.uniqueId));
                    } catch (JSONException e24) {
                        e24.printStackTrace();
                    }
                }
                return;
            }
            // Event 1010 controls recording: OpenState 0 ends it, 1 checks the permission on the
            // main thread and starts it.
            case 1010: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        int control = object.getInt("OpenState");
                        if (control == 0) {
                            resetVoiceState();
                        } else if (control == 1) {
                            this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    GameActivity.this.requestRecordPermission();
                                }
                            });
                        }
                    } catch (JSONException e25) {
                        e25.printStackTrace();
                    }
                }
                return;
            }
            // Event 1011 plays (State 1) or stops (State 0) a voice clip.
            case 1011: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        int state = object.getInt("State");
                        if (state == 1) {
                            playVoice(object.getString("VoiceData"));
                        } else if (state == 0) {
                            stopVoicePlayback();
                        }
                    } catch (JSONException e26) {
                        e26.printStackTrace();
                    }
                }
                return;
            }
            // Event 1012 starts marquee delivery and records that u should re-add the observer.
            case 1012:
                registerMarqueeObserver();
                return;
            // Event 1013 toggles the chat panel.
            case 1013:
                if (this.gameMenu.isShowing()) {
                    this.gameMenu.hide();
                } else {
                    this.gameMenu.show(eventId);
                }
                return;
            // Event 1014 appends Content to the game log file (Type 0) or deletes the file (Type
            // 1); optString gives "" when Content is absent.
            case 1014: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        int type = object.getInt("Type");
                        String str = object.optString("Content");
                        if (type == 0) {
                            GameLogFile.appendLog(str);
                        } else if (type == 1) {
                            GameLogFile.deleteLog();
                        }
                    } catch (JSONException e27) {
                        e27.printStackTrace();
                    }
                }
                return;
            }
            // Event 1015 logs an analytics event with Note, Action and GameID.
            case 1015: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        int gameId = object.getInt("GameID");
                        String action = object.getString("Action");
                        AnalyticsHelper.logEventWithCode(object.getString("Note"), action, gameId);
                    } catch (JSONException e28) {
                        e28.printStackTrace();
                    }
                }
                return;
            }
            // Event 1016 lists each menu group of the given GameID with whether its gameRankFlag
            // is positive, for example [{"GroupID":3,"Activity":true}], sent as event 1016. A
            // missing payload or key still sends the array built so far, possibly empty, and the
            // work is queued on the GL thread twice before it runs.
            case 1016:
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray array = new JSONArray();
                                JSONObject object = GameJsonUtil.parseGameData(gameData);
                                if (object != null) {
                                    try {
                                        int gameId2 = object.getInt("GameID");
                                        List<GameMenuItem> games = GameMenuManager.getInstance().getItemsByGameId(gameId2);
                                        for (int index = 0; index < games.size(); index++) {
                                            JSONObject obj = new JSONObject();
                                            obj.put("GroupID", games.get(index).groupId);
                                            obj.put("Activity", games.get(index).gameRankFlag > 0);
                                            array.put(obj);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                GameActivity.this.systemToGame(GameJsonUtil.buildEventJsonArray(1016, array));
                            }
                        });
                    }
                });
                return;
            // Event 1017 starts the float button refresh only when no button exists yet; a missing
            // InMachine key throws before the start.
            case 1017: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        object.getBoolean("InMachine");
                        if (this.floatButton == null) {
                            this.floatButtonHandler.post(this.floatButtonRefresher);
                        }
                    } catch (JSONException e29) {
                        e29.printStackTrace();
                    }
                }
                return;
            }
            // Event 1018 records a group change. For type 7 games the per-group activity id
            // becomes activityId and queued info and rank polls are removed; new ones start only
            // through later ranking events.
            case 1018: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        this.groupId = object.getInt("GroupID");
                        if (GameIconMapping.isType7(this.gameId)) {
                            this.activityId = GameListManager.getInstance().getIntValue(this.gameId, this.groupId);
                            if (this.isSmallGameInfoScheduled) {
                                this.smallGameInfoHandler.removeCallbacks(this.smallGameInfoPoller);
                                this.isSmallGameInfoScheduled = false;
                            }
                            if (this.isSmallGameRankScheduled) {
                                this.smallGameRankHandler.removeCallbacks(this.smallGameRankPoller);
                                this.isSmallGameRankScheduled = false;
                            }
                        }
                    } catch (Exception e29) {
                        e29.printStackTrace();
                    }
                }
                return;
            }
            // Event 1019 with a non-zero GroupID switches group and refreshes the float button at
            // once; 0 is ignored.
            case 1019: {
                JSONObject object = GameJsonUtil.parseGameData(gameData);
                if (object != null) {
                    try {
                        int newId = object.getInt("GroupID");
                        if (newId != 0) {
                            this.groupId = newId;
                            this.floatButtonHandler.post(this.floatButtonRefresher);
                        }
                    } catch (JSONException e30) {
                        e30.printStackTrace();
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Engine dialog commands, all run on the main thread after the body is parsed into DialogInfo.
     * Type 0 dismisses dialogs, 1 opens or updates loading progress, 2 replaces the common dialog
     * with a server dialog, 4 closes loading progress, and other types do nothing.
     */
    public void getDialogResponse(final int type, final int dialogId, String body) {
        AppLogger.info("getDialogResponse - type: " + type + ", id: " + dialogId + ", body: " + body);
        final DialogInfo dialogInfo = new DialogInfo(dialogId, body);
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 0:
                        GameActivity.this.dismissDialogs();
                        return;
                    case 1:
                        if (GameActivity.this.loadingFragment != null) {
                            AppLogger.info("DialogAction.PROGRESS_OPEN: " + dialogInfo.title);
                            GameActivity.this.loadingFragment.setMessage(dialogInfo.title);
                            // The watchdog starts only when the fragment already exists, the text
                            // contains "100%", no timer was made before and the remote check is
                            // on. "Loading 30%" creates the fragment, "Loading 100%" then starts a
                            // 15000 ms timer by default, and type 4 before it fires cancels it.
                            if (dialogInfo.title.contains("100%") && GameActivity.this.countDownTimer == null && GameActivity.this.isLoadingCheckEnabled()) {
                                // Both the countdown and the tick interval equal the timeout, so
                                // onFinish fires once when the time runs out.
                                GameActivity.this.countDownTimer = new CountDownTimer(GameActivity.this.getLoadingTimeout(), GameActivity.this.getLoadingTimeout()) {
                                    // On timeout the error is reported, the main screen opens on
                                    // the game tab with the loading error flag and a dialog title,
                                    // and the engine is sent event 10 with a message built from ""
                                    // and true.
                                    @Override
                                    public void onFinish() {
                                        final JSONObject dialogGameOut = GameJsonUtil.buildMessageJson("", true);
                                        GameActivity.this.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ErrorReporter.reportCrash(new TrackException("08GameLoadingError"), null);
                                                Intent intent = new Intent(GameActivity.this, NewMainActivity.class);
                                                intent.addFlags(537001984);
                                                intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                                                intent.putExtra("dialog_title", GameActivity.this.getString(2131755842));
                                                ModelHelper.setBoolean(GlobalModel.CacheKeys.loadingError, true);
                                                GameActivity.this.startActivity(intent);
                                                GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(10, dialogGameOut));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }
                                };
                                GameActivity.this.countDownTimer.start();
                            }
                        } else {
                            AppLogger.info("DialogAction.PROGRESS_OPEN: " + dialogInfo.title);
                            GameActivity.this.showProgressFragment(dialogInfo);
                        }
                        // The trace starts on every type 1, but type 4 stops it only when a
                        // loading fragment existed.
                        TraceHelper.startTrace("NativeGameLoading");
                        return;
                    case 2:
                        if (GameActivity.this.commonDialog != null) {
                            GameActivity.this.commonDialog.dismiss();
                        }
                        GameActivity.this.showServerDialog(dialogInfo);
                        return;
                    case 4:
                        if (GameActivity.this.loadingFragment != null) {
                            GameActivity.this.loadingFragment.dismiss();
                            GameActivity.this.loadingFragment = null;
                            TraceHelper.stopTrace("NativeGameLoading");
                            if (GameActivity.this.countDownTimer != null) {
                                GameActivity.this.countDownTimer.cancel();
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Leaves for the bank top-up page unless exiting: stops watching system dialogs and auto play,
     * opens the main screen and calls A. popupWindow true also passes this game as "bankrupt" and,
     * when exit is true, the leave dialog's title and message.
     */
    public void gotoStoredValue(Boolean popupWindow, Boolean exit) {
        if (!this.isExiting) {
            this.gameSession.setListener(null);
            this.gameSession.unregister();
            stopAutoPlay();
            if (popupWindow) {
                Intent intent = new Intent(this, NewMainActivity.class);
                intent.addFlags(537001984);
                intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                intent.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                intent.putExtra("bankrupt", this.gameId);
                if (exit) {
                    intent.putExtra("dialog_title", this.dialogTitle);
                    intent.putExtra("dialog_message", this.dialogMessage);
                }
                startActivity(intent);
                A();
            } else {
                this.gameSession.setListener(null);
                this.gameSession.unregister();
                Intent intent2 = new Intent(this, NewMainActivity.class);
                intent2.addFlags(537001984);
                intent2.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                intent2.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                startActivity(intent2);
                A();
            }
        }
    }

    /**
     * Removes the tutorial page's progress fragment; does nothing when none is shown.
     */
    public void hideSystemProgress() {
        MessageDialogFragment loadingFragmentHolder = this.systemProgressFragment;
        if (loadingFragmentHolder != null) {
            loadingFragmentHolder.dismiss();
            this.systemProgressFragment = null;
        }
    }

    /**
     * One-shot: when needAskPoint is set, clears it and asks the engine for all credits as event
     * 5; u calls this.
     */
    public void isNeedAskPoint() {
        if (this.needAskPoint) {
            this.needAskPoint = false;
            final JSONObject piAC = new JSONObject();
            try {
                piAC.put("AskCredit", "ALL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(5, piAC));
                }
            });
        }
    }

    /**
     * Marks loading finished. If a treasure item is pending (non-zero game id), the engine gets it
     * as event 8 on the GL thread, the stored keys are cleared and the title dialog is sent again;
     * q reads the flag to decide whether to drop a pending item.
     */
    public void loadFin() {
        ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.loadFinished, true);
        if (ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.gameId) != 0) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject piAC = new JSONObject();
                    try {
                        piAC.put("ItemId", ModelHelper.getString(GlobalModel.VirtualTreasureKeys.itemId));
                        piAC.put("ItemType", ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.itemType));
                        piAC.put("ItemName", ModelHelper.getString(GlobalModel.VirtualTreasureKeys.itemName));
                        piAC.put("Bet", ModelHelper.getString(GlobalModel.VirtualTreasureKeys.bet));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(8, piAC));
                    ModelHelper.setString(GlobalModel.VirtualTreasureKeys.itemId, "");
                    ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.itemType, 0);
                    ModelHelper.setString(GlobalModel.VirtualTreasureKeys.itemName, "");
                    ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.gameId, 0);
                    ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.groupId, 0);
                    GameActivity.this.sendGameTitleDialog();
                }
            });
        }
    }

    /**
     * Request 1 returns from the app settings, and if RECORD_AUDIO is still missing the denial
     * dialog is shown again; 4001 and 4002 go to TopUpManager when data is present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (!Permissions.hasPermissions(this, "android.permission.RECORD_AUDIO")) {
                showDialog(getString(2131755889), DialogType.ALWAYS_DENIED);
            }
        } else if (requestCode == 4002 || requestCode == 4001) {
            if (data == null) {
                return;
            }
            TopUpManager.getInstance().handleIntent(data);
        }
    }

    /**
     * Rebuilds the drawer panel for the new orientation (1 portrait, 2 landscape) and reopens a
     * showing tutorial dialog so it is laid out for that orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case 1:
                this.screenAdapter = new VerticalDrawerPanel(this);
                AppLogger.debug("screen portrait");
                break;
            case 2:
                this.screenAdapter = new HorizontalDrawerPanel(this);
                AppLogger.debug("screen landscape");
                break;
        }
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
            showLoadingDialog();
        }
    }

    /**
     * Set-up. Stops the process if MyApp's page name already equals this class, which both this
     * method and u set; otherwise it records the page, sets instance, builds panels, observers and
     * the receiver, reads game and group from the intent into the profile, and clears the seat
     * state.
     */
    @Override
    protected void p() {
        ErrorReporter.setDebugValue("isRecycle", isRecycled());
        ScaledHelper.init(this);
        boolean recreated = MyApp.getPageName().equals(getClass().getName());
        Integer cleared = 0;
        if (recreated) {
            ErrorReporter.reportCrash(new Exception(MyApp.getPageName() + "Class ReCreated "), null);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        MyApp.setPageName(getClass().getName());
        Z.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        instance = this;
        switch (this.screenOrientation) {
            case 1:
            case 7:
                this.screenAdapter = new VerticalDrawerPanel(this);
                break;
            case 6:
                this.screenAdapter = new HorizontalDrawerPanel(this);
                break;
        }
        ModelHelper.setBoolean(GlobalModel.CacheKeys.inGame, true);
        this.playerPointsObserver = new PlayerPointsObserver(this.pointsCallback);
        this.marqueeObserver = new CompositeMarqueeObserver(this.marqueeCallback, this.mainHandler);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.gameId = getIntent().getIntExtra("game_id", -1);
        this.groupId = getIntent().getIntExtra("group_id", -1);
        this.lastGameId = ModelHelper.getInt(GlobalModel.ProfileKeys.gameId);
        ModelHelper.setInt(GlobalModel.ProfileKeys.gameId, this.gameId);
        ModelHelper.setInt(GlobalModel.ProfileKeys.groupId, this.groupId);
        this.gameType = GameIconMapping.getIconIndex(this.gameId);
        this.isTableGame = GameIconMapping.isFeatured(this.gameId);
        FavoriteListManager.addToFavorites(this.gameId, this.groupId);
        // Opens the loading fragment through getDialogResponse type 1 with a fixed title.
        sendGameTitleDialog();
        this.gameMenu = new ChatInputPanel(this);
        this.gameMenu.setDismissListener(this.gameMenuCallback);
        this.gameMenu.setSendListener(this.menuListenerImpl);
        this.rankPanel = new CountdownView(this, 1);
        this.gameEventPanel = new ToastNotification(this, 1);
        this.bottomBar = new PrizePopup(this, 1);
        this.sideMenu = new ContentOverlay(this, this.sideMenuCallback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(AppConfig.BroadcastActions.maintainNotificationEnd);
        intentFilter.addAction(AppConfig.BroadcastActions.maintainNotificationSystem);
        intentFilter.addAction(AppConfig.BroadcastActions.maintainNotificationGame);
        intentFilter.addAction(AppConfig.BroadcastActions.pingTimingNotification);
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("android.intent.action.SUB_GAME_START");
        intentFilter.addAction("android.intent.action.SUB_GAME_END");
        intentFilter.addAction(AppConfig.BroadcastActions.subGameReward);
        intentFilter.addAction(AppConfig.BroadcastActions.opNotifyBox);
        intentFilter.addAction("android.intent.action.CHAT_STATE");
        registerReceiver(this.screenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        // Same notice walk as the maintainNotificationEnd broadcast, so a notice already known at
        // start shows the countdown at once.
        for (MaintainNotice notice : MaintainNotifier.getLatestList()) {
            if (isEmptyNotice(notice)) {
                updateRank(notice, 0);
                break;
            }
            if (isCurrentGameNotice(notice) || isRestrictedNotice(notice)) {
                updateRank(notice, 1);
                break;
            }
        }
        this.gameSession = new SystemDialogWatcher(this);
        initChatView();
        FirebaseCrashlytics.getInstance().setCustomKey("LastGameID", this.lastGameId);
        FirebaseCrashlytics.getInstance().setCustomKey("GameID", this.gameId);
        this.isForeground = false;
        // A missing or non-positive game id turns auto play off and exits, but the rest of set-up
        // still runs on the finishing screen.
        if (this.gameId <= 0) {
            ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, false);
            exitGame();
        }
        // Whenever reserve info arrives the reserve alarm is cancelled and, if reserving is
        // enabled, rescheduled from the new seats for this member.
        this.dataObserver = new ReserveInfoObserver(new ReserveInfoObserver.ReserveInfoCallback() {
            @Override
            public void onReserveInfo(List<GameSeatApi.SeatInfo> reserve) {
                ReserveScheduler.getInstance().cancelAlarm();
                if (ReserveScheduler.getInstance().isReserveEnabled()) {
                    ReserveScheduler.getInstance().updateReservations(reserve, ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                }
            }
        });
        // Starts with no recorded seat; cleared is a boxed 0.
        GameSeatState seatState = GameSeatState.INSTANCE;
        seatState.setGameId(cleared);
        seatState.setGroupId(cleared);
    }

    /**
     * Tear-down: stops the dialog watcher, polls, timer, receiver, points observer and panels, and
     * clears instance only after GameLoader.unloadSo in a posted runnable. A pending treasure item
     * is dropped unless loadFin ran, in which case only the finished flag is reset.
     */
    @Override
    protected void q() {
        this.isForeground = false;
        SystemDialogWatcher systemDialogWatcher = this.gameSession;
        if (systemDialogWatcher != null) {
            systemDialogWatcher.setListener(null);
            this.gameSession.unregister();
        }
        Handler handler = this.mainHandler;
        if (handler != null) {
            handler.removeCallbacks(this.seatStatusPoller);
        }
        ModelHelper.setBoolean(GlobalModel.CacheKeys.inGame, false);
        CountdownView countdownView = this.rankPanel;
        if (countdownView != null) {
            countdownView.onFinish();
        }
        PrizePopup prizePopup = this.bottomBar;
        if (prizePopup != null) {
            prizePopup.dismiss();
        }
        // unregisterReceiver throws when the receiver is not registered; the exception is printed
        // and tear-down continues.
        try {
            unregisterReceiver(this.screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Timer timer = this.heartbeatTimer;
        if (timer != null) {
            timer.cancel();
        }
        unregisterPointsObserver();
        this.smallGameRankHandler.removeCallbacks(this.titleDataPoller);
        this.isRankingActive = false;
        this.smallGameInfoHandler.removeCallbacks(this.smallGameInfoPoller);
        this.smallGameRankHandler.removeCallbacks(this.smallGameRankPoller);
        this.floatButtonHandler.removeCallbacks(this.floatButtonRefresher);
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GameLoader.unloadSo();
                GameActivity.instance = null;
            }
        });
        if (!ModelHelper.getBoolean(GlobalModel.VirtualTreasureKeys.loadFinished)) {
            ModelHelper.setString(GlobalModel.VirtualTreasureKeys.itemId, "");
            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.itemType, 0);
            ModelHelper.setString(GlobalModel.VirtualTreasureKeys.itemName, "");
            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.gameId, 0);
            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.groupId, 0);
        } else {
            ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.loadFinished, false);
        }
        // Type 7 games also reset the scheduled flags, so later checks see no pending poll.
        if (GameIconMapping.getInstance() != null && GameIconMapping.isType7(this.gameId)) {
            if (this.isSmallGameInfoScheduled) {
                this.smallGameInfoHandler.removeCallbacks(this.smallGameInfoPoller);
                this.isSmallGameInfoScheduled = false;
            }
            if (this.isSmallGameRankScheduled) {
                this.smallGameRankHandler.removeCallbacks(this.smallGameRankPoller);
                this.isSmallGameRankScheduled = false;
            }
        }
    }

    /**
     * Releases the voice player, removes the reserve and marquee observers and clears
     * needAskPoint; u creates a new player and re-adds them.
     */
    @Override
    protected void r() {
        this.isForeground = false;
        MediaPlayer mediaPlayer = this.voicePlayer;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            this.voicePlayer = null;
        }
        unregisterObserver(this.dataObserver);
        unregisterMarqueeObserver();
        this.needAskPoint = false;
    }

    /**
     * Reads the orientation from the "screen_orientation" extra, 1 by default, and applies it to
     * the window.
     */
    @Override
    protected void s() {
        this.screenOrientation = getIntent().getIntExtra("screen_orientation", 1);
        setRequestedOrientation(this.screenOrientation);
    }

    /**
     * Removes the bust dialog fragment if it is already added, then shows it for this game; an
     * IllegalStateException about onSaveInstanceState is swallowed so no dialog appears, and any
     * other is rethrown.
     */
    public void showBustWebviewDialog() {
        String tag = BustWebviewDialog.class.getSimpleName();
        if (this.bustDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(this.bustDialog).commit();
        }
        try {
            this.bustDialog.showForGame(getSupportFragmentManager(), tag, this.gameId);
        } catch (IllegalStateException e) {
            if (!e.getMessage().contains("Can not perform this action after onSaveInstanceState")) {
                throw e;
            }
        }
    }

    /**
     * Stores the auto play text, win score and credit and broadcasts autoPlayMode; sLMCredit is
     * only logged.
     */
    public void showInfo(String sInfo, String sCredit, String sLMCredit, String sWinScore) {
        AppLogger.info("showInfo...sInfo:" + sInfo + ",sCredit:" + sCredit + ",sLMCredit:" + sLMCredit + ",sWinScore:" + sWinScore);
        ModelHelper.setString(GlobalModel.AutoPlayKeys.info, sInfo);
        ModelHelper.setString(GlobalModel.AutoPlayKeys.winScore, sWinScore);
        ModelHelper.setString(GlobalModel.AutoPlayKeys.credit, sCredit);
        sendBroadcast(new Intent(AppConfig.BroadcastActions.autoPlayMode));
    }

    /**
     * Parses the engine's leave message as DialogInfo JSON and keeps title and message for the
     * next exit navigation. When the title contains either of two resource strings, this game is
     * recorded as the bankrupt game and the title is replaced by a third string.
     */
    public void showMessageWhenLeave(String message) {
        DialogInfo dialogInfo = new DialogInfo(-1, message);
        this.dialogTitle = dialogInfo.title;
        AppLogger.warnAndSend("GameError", "Memberid: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " Title: " + dialogInfo.title + " Message: " + dialogInfo.message);
        if (this.dialogTitle.lastIndexOf(getString(2131755620)) != -1 || this.dialogTitle.lastIndexOf(getString(2131755621)) != -1) {
            ModelHelper.setInt(GlobalModel.ProfileKeys.bankruptGameId, this.gameId);
            this.dialogTitle = getString(2131755622);
        }
        this.dialogMessage = dialogInfo.message;
    }

    /**
     * Adds the tutorial progress fragment once, with its show listener; later calls only change
     * its text.
     */
    public void showSystemProgress(String message, DialogInterface.OnShowListener listener) {
        if (this.systemProgressFragment == null) {
            this.systemProgressFragment = MessageDialogFragment.newInstance(message, ScaledHelper.getMinScale(), listener);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(this.systemProgressFragment, "progressFragment");
            transaction.commit();
            return;
        }
        this.systemProgressFragment.setMessage(message);
    }

    /**
     * Maps engine page numbers to main-screen tabs and launches the target on the main thread,
     * setting auto play mode to the opposite of exit. Page 0 broadcasts exit and logout; 2, 3, 4
     * and 11 use tab ordinals; 6, 8, 10 and 12 keep their numbers; others become -1. Indexes from
     * the BAG to the BANK ordinal open the main screen or the bank, 10 opens scratch cards, 12 the
     * fish lobby, and anything else the battle hall.
     */
    public void startActivity(final int PageIndex, final int PageType, final boolean exit) {
        AppLogger.info("PageIndex : " + PageIndex + " Do Exit : " + exit);
        if (!this.isExiting) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int index;
                    ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, !exit);
                    switch (PageIndex) {
                        case 0:
                            Intent intent = new Intent(AppConfig.BroadcastActions.exitAndLogout);
                            GameActivity.this.sendBroadcast(intent);
                            index = -1;
                            break;
                        case 2:
                            index = NewMainActivity.Tab.CHAT.ordinal();
                            break;
                        case 3:
                            index = NewMainActivity.Tab.GAME.ordinal();
                            break;
                        case 4:
                            index = NewMainActivity.Tab.BANK.ordinal();
                            break;
                        case 6:
                            index = 6;
                            break;
                        case 8:
                            index = 8;
                            break;
                        case 10:
                            index = 10;
                            break;
                        case 11:
                            index = NewMainActivity.Tab.BAG.ordinal();
                            break;
                        case 12:
                            index = 12;
                            break;
                        default:
                            index = -1;
                            break;
                    }
                    // Main-screen branch, taken only when not exiting and not a table game: a seat
                    // recorded in GameSeatState rides along in the intent, and if NewMainActivity
                    // has no instance the game is force-finished, otherwise A is called.
                    if (index >= NewMainActivity.Tab.BAG.ordinal()
                            && index <= NewMainActivity.Tab.BANK.ordinal()
                            && !GameActivity.this.isExiting && !GameActivity.this.isTableGame) {
                        if (index == NewMainActivity.Tab.BANK.ordinal()) {
                            GameActivity.this.gotoStoredValue(Boolean.FALSE, exit);
                            return;
                        }
                        GameActivity.this.gameSession.setListener(null);
                        GameActivity.this.gameSession.unregister();
                        Intent intent = new Intent(GameActivity.this, NewMainActivity.class);
                        intent.addFlags(537001984);
                        intent.putExtra("page_index", index);
                        intent.putExtra("sub_page_index", PageType);
                        if (exit) {
                            intent.putExtra("dialog_title", GameActivity.this.dialogTitle);
                            intent.putExtra("dialog_message", GameActivity.this.dialogMessage);
                        }
                        GameSeatState seatState = GameSeatState.INSTANCE;
                        if (seatState.getGameId() > 0 && seatState.getGroupId() > 0) {
                            intent.putExtra("gameid", seatState.getGameId());
                            intent.putExtra("groupid", seatState.getGroupId());
                        }
                        GameActivity.this.startActivity(intent);
                        if (NewMainActivity.getInstance() == null) {
                            ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, false);
                            GameActivity.this.forceFinish();
                            return;
                        }
                        GameActivity.this.A();
                        return;
                    }
                    GameActivity.this.gameSession.setListener(null);
                    GameActivity.this.gameSession.unregister();
                    // Table games reach the bank only through gotoStoredValue here, since the
                    // branch above excludes them.
                    if (index == NewMainActivity.Tab.BANK.ordinal() && GameActivity.this.isTableGame) {
                        GameActivity.this.gotoStoredValue(Boolean.FALSE, exit);
                        return;
                    }
                    Intent intent2 = new Intent();
                    // Both connection states open ScratchCardActivity; when disconnected the game
                    // tab index is added.
                    if (index == 10) {
                        if (ServiceRegistry.getConnection().isConnected()) {
                            intent2.setClass(GameActivity.this, ScratchCardActivity.class);
                            intent2.addFlags(537001984);
                        } else {
                            intent2.setClass(GameActivity.this, ScratchCardActivity.class);
                            intent2.addFlags(537001984);
                            intent2.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                        }
                    } else if (index == 12) {
                        FishKingLobbyActivity.launch(GameActivity.this, GameActivity.this.groupId);
                        if (exit) {
                            GameActivity.this.exitGame();
                        }
                        return;
                    } else {
                        intent2.setClass(GameActivity.this, BattleNewHallActivity.class);
                        intent2.addFlags(537001984);
                        intent2.putExtra("game_id", GameActivity.this.gameId);
                    }
                    if (index >= NewMainActivity.Tab.BAG.ordinal()
                            && index <= NewMainActivity.Tab.BANK.ordinal()) {
                        intent2.putExtra("page_index", index);
                    }
                    if (exit) {
                        intent2.putExtra("dialog_title", GameActivity.this.dialogTitle);
                        intent2.putExtra("dialog_message", GameActivity.this.dialogMessage);
                    }
                    GameActivity.this.startActivity(intent2);
                }
            });
        }
        // exitGame runs at once on the calling thread, before the posted navigation runs, and also
        // when isExiting skipped the post.
        if (exit) {
            exitGame();
        }
    }

    /**
     * Marks the screen foreground, logs the view, sets this class as page name and pending
     * notification url, creates a new voice player, registers the dialog watcher, the marquee
     * observer when enabled and the reserve observer, and asks for points when flagged. A pending
     * treasure item is handed to the engine unless the connection-fail flag is set: event 8 and
     * cleared when it belongs to this game and group, event 9 with its id, kept stored, otherwise.
     */
    @Override
    protected void u() {
        this.isForeground = true;
        AnalyticsHelper.logScreenView("game_page");
        NotificationQueue.setPendingUrl(getLocalClassName());
        ScaledHelper.init(this);
        MyApp.setPageName(getClass().getName());
        this.voicePlayer = new MediaPlayer();
        this.gameSession.setListener(this.dialogCallback);
        this.gameSession.register();
        if (this.webObserverEnabled) {
            registerMarqueeObserver();
        }
        isNeedAskPoint();
        if (ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.gameId) != 0 && !ModelHelper.getBoolean(GlobalModel.VirtualTreasureKeys.gmConnectFail)) {
            if (ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.gameId) == this.gameId && ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.groupId) == this.groupId) {
                if (ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.gameId) == this.gameId && ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.groupId) == this.groupId) {
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject piAC = new JSONObject();
                            try {
                                piAC.put("ItemId", ModelHelper.getString(GlobalModel.VirtualTreasureKeys.itemId));
                                piAC.put("ItemType", ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.itemType));
                                piAC.put("ItemName", ModelHelper.getString(GlobalModel.VirtualTreasureKeys.itemName));
                                piAC.put("Bet", ModelHelper.getString(GlobalModel.VirtualTreasureKeys.bet));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(8, piAC));
                            ModelHelper.setString(GlobalModel.VirtualTreasureKeys.itemId, "");
                            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.itemType, 0);
                            ModelHelper.setString(GlobalModel.VirtualTreasureKeys.itemName, "");
                            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.gameId, 0);
                            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.groupId, 0);
                        }
                    });
                }
            } else {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject piAC = new JSONObject();
                        try {
                            piAC.put("ItemId", ModelHelper.getString(GlobalModel.VirtualTreasureKeys.itemId));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        GameActivity.this.systemToGame(GameJsonUtil.buildEventJson(9, piAC));
                    }
                });
            }
        }
        registerObserver(this.dataObserver);
    }

    /**
     * Calls super.w first, then marks the screen not foreground, so shouldDoScreenshot skips later
     * requests.
     */
    @Override
    protected void w() {
        super.w();
        this.isForeground = false;
    }

    /**
     * Builds the engine's server dialog on the main thread. A non-empty title gives a NORMAL
     * dialog with title and message, otherwise a SINGLE dialog shows the message as its title. It
     * cannot be cancelled: one button text gives one button, two or more give OK and cancel, none
     * gives no buttons, so only another engine dialog command closes it. Clicks report through
     * DialogButtonListener with the dialog id.
     */
    private void showServerDialog(final DialogInfo info) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String title = info.title;
                if (title != null && !title.isEmpty()) {
                    GameActivity.this.commonDialog = new CommonDialog(GameActivity.this, CommonDialog.Style.NORMAL, ScaledHelper.getMinScale());
                    GameActivity.this.commonDialog.setTitleHtml(info.title);
                    GameActivity.this.commonDialog.setMessage(info.message);
                } else {
                    GameActivity.this.commonDialog = new CommonDialog(GameActivity.this, CommonDialog.Style.SINGLE, ScaledHelper.getMinScale());
                    GameActivity.this.commonDialog.setTitleText(info.message);
                }
                GameActivity.this.commonDialog.setCancelable(false);
                if (info.buttonTexts.size() == 1) {
                    GameActivity.this.commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                    GameActivity.this.commonDialog.setSingleButtonStyle(2131231070, 2131231057);
                } else if (info.buttonTexts.size() >= 2) {
                    GameActivity.this.commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                    GameActivity.this.commonDialog.setCancelButtonStyle(2131231065, 2131231055);
                    GameActivity.this.commonDialog.setConfirmButtonStyle(2131231070, 2131231057);
                } else {
                    GameActivity.this.commonDialog.setButtonMode(CommonDialog.ButtonMode.NONE);
                }
                GameActivity.this.commonDialog.setButtonListener(new DialogButtonListener(info.dialogId));
                GameActivity.this.commonDialog.show();
            }
        });
    }

    /**
     * A type 7 notice for this game counts when it targets group 6 or 4 and this table is not
     * group 22: a group 4 notice at table 5 matches, while no notice matches at table 22.
     */
    private boolean isRestrictedNotice(MaintainNotice notice) {
        if (GameIconMapping.isType7(notice.gameId) && notice.gameId == this.gameId) {
            int noticeGroupId = notice.groupId;
            if ((noticeGroupId == 6 || noticeGroupId == 4) && this.groupId != 22) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact game and group match.
     */
    private boolean isCurrentGameNotice(MaintainNotice notice) {
        return notice.gameId == this.gameId && notice.groupId == this.groupId;
    }

    /**
     * Games that start title data polling on event 1002.
     */
    private boolean isTimedGameId(int gameId) {
        return gameId == 1009 || gameId == 1013 || gameId == 1210;
    }

    /**
     * Game and group both 0 mark a site-wide notice.
     */
    private boolean isEmptyNotice(MaintainNotice notice) {
        return notice.gameId == 0 && notice.groupId == 0;
    }

    /**
     * Asks the engine for a bitmap of its GL surface and forwards the result to the emitter.
     */
    private void captureScreen(ObservableEmitter<Bitmap> emitter) throws Exception {
        captureGLSurfaceView(bitmap -> emitCapturedBitmap(emitter, bitmap));
    }

    public static GameActivity getGameActivity() {
        return instance;
    }

    private static void logScreenshotError(Throwable error) throws Exception {
        AppLogger.debugAndSend("UploadGameScreenError",
                "memberid: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ", uploadProgress throwable: " + error.getMessage());
    }

    private void showCardWelfare() {
        showActivityDialog(1);
    }

    private void showNoviceEgg() {
        showActivityDialog(0);
    }

    /**
     * True when the model is not ready or no WebsiteFacade exists; p records it as a debug value.
     */
    protected boolean isRecycled() {
        return !ModelHelper.isModelReady() || WebsiteFacade.getInstance() == null;
    }

    public void finishGame() { Cocos2dxEngine.finishGame(); }

    public int getGameId() {
        return this.gameId;
    }

    public int getGameType() {
        return this.gameType;
    }

    public int getGroupId() {
        return this.groupId;
    }

    /**
     * Back only hides the chat panel; super is not called, so Back never leaves the game.
     */
    @Override
    public void onBackPressed() {
        this.gameMenu.hide();
    }

    /**
     * Reports a clicked button to the engine as the dialog id plus 0 or 1.
     */
    public void setDialogResponse(int dialogId, int response) { Cocos2dxEngine.setDialogResponse(dialogId, response); }

    public void stopAutoPlay() { Cocos2dxEngine.stopAutoPlay(); }

    // The engine is not rebuilt; its stand-in (org.cocos2dx.lib.Cocos2dxEngine) takes these calls.
    public void systemToGame(String json) { Cocos2dxEngine.systemToGame(json); }

    @Override
    protected boolean y() {
        return ModelHelper.isModelReady();
    }

    /**
     * Shows the reward popup for a subGameReward broadcast, using the reward text from a fresh
     * info request.
     */
    // SmallGameInfoRequest holds its listener weakly, so the latest one is kept here for its reply.
    private RankRewardCallback rankRewardCallback;

    /**
     * Holds the reward intent so the extras read in onSuccess belong to the broadcast that started
     * the request.
     */
    private class RankRewardCallback implements SmallGameInfoRequest.SmallGameInfoListener {
        private Intent intent;

        RankRewardCallback(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onSuccess(int resultCode, String resultMsg, List<ChallengeApi.ChallengeInfo> games, int rownum, int members) {
            // Reads the first entry, so a failed or empty reply shows nothing. Missing extras
            // default to game 0, rank 1, reward 0 and point type 2.
            if (resultCode != 1 || games == null || games.isEmpty()) {
                return;
            }
            String rewardText = games.get(0).versusContestName;
            GameActivity.this.bottomBar.showResult(this.intent.getIntExtra("game_id", 0), this.intent.getIntExtra("rank", 1),
                    this.intent.getIntExtra("reward", 0), this.intent.getIntExtra("point_type", 2), rewardText);
            GameActivity.this.bottomBar.startCountdown();
        }

        @Override
        public void onError(String error) {
            AppLogger.error("GetSmallGameInfoRequest response Error:\n" + error);
        }
    }

    /**
     * Dialog text from the engine's JSON body: title, message and button_text_array. A missing
     * field becomes "" through optString or an empty list, and an empty or unparsable body gives
     * "" for both texts and no buttons, so showServerDialog then uses the SINGLE style with no
     * buttons.
     */
    private class DialogInfo {
        public int dialogId;
        public String title;
        public String message;
        public ArrayList<String> buttonTexts;

        public DialogInfo(int id, String body) {
            this.dialogId = id;
            if (body != "" && !body.isEmpty()) {
                try {
                    JSONObject dialogInfo = new JSONObject(body);
                    this.title = dialogInfo.optString("title");
                    this.message = dialogInfo.optString("message");
                    this.buttonTexts = new ArrayList<>();
                    JSONArray buttonTextArray = dialogInfo.optJSONArray("button_text_array");
                    if (buttonTextArray != null) {
                        for (int i = 0; i < buttonTextArray.length(); i++) {
                            String text = buttonTextArray.getString(i);
                            this.buttonTexts.add(text);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.title = "";
                    this.message = "";
                    this.buttonTexts = new ArrayList<>();
                }
                return;
            }
            this.title = "";
            this.message = "";
            this.buttonTexts = new ArrayList<>();
        }
    }

    /**
     * Cancel and the single button report 0 and confirm reports 1, each after dismissing the
     * current common dialog.
     */
    private class DialogButtonListener implements CommonDialog.ButtonListener {
        private final int buttonId;

        public DialogButtonListener(int buttonId) {
            this.buttonId = buttonId;
        }

        @Override
        public void onCancelClick() {
            GameActivity.this.commonDialog.dismiss();
            GameActivity.this.setDialogResponse(this.buttonId, 0);
        }

        @Override
        public void onConfirmClick() {
            GameActivity.this.commonDialog.dismiss();
            GameActivity.this.setDialogResponse(this.buttonId, 1);
        }

        @Override
        public void onSingleClick() {
            GameActivity.this.commonDialog.dismiss();
            GameActivity.this.setDialogResponse(this.buttonId, 0);
        }
    }

    public enum JoinType {
        RANDOM_SEAT,
        BAKC_TO_RESERVED,
        NORMAL
    }

    public static class ChatData implements Serializable {
        String Message;
        String MessageColor;
        String SpeakerColor;
        String SpeakerId;
    }

    /**
     * Chooses the buttons in showDialog and the confirm action in commonDialogCallback; MESSAGE
     * and GAME_MAINTAIN only close.
     */
    public enum DialogType {
        MESSAGE,
        BANK_MESSAGE,
        SHOW_RATIONALE,
        ALWAYS_DENIED,
        GAME_MAINTAIN
    }
}
