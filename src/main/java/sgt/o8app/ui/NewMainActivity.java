/*
 * Runs the logged-in lobby. It is a five-tab fragment host (bonuses, bag, game, chat, bank) with
 * badge dots, a floating bonuses button, a reconnect cover and one shared CommonDialog at a time.
 * onInitialize starts everything once per process, guarded by isRunning: it builds the views,
 * restores cached settings, sends the startup web requests and registers the broadcast receiver
 * and the WebsiteFacade observers. Replies, pushes and broadcasts write into the shared
 * ModelHelper store and the badgeCounts and bonusFlags arrays, then redraw badges on the UI
 * thread. Disconnect signals reach onCustomAction, which pauses the tab fragments and opens a
 * NORMAL dialog; dialogListener handles that type by calling relogin, which uploads the talk
 * counters before finishDoLogout tears down the session, resets the model and starts the next
 * activity. Most requests keep their listener in a field and retry through mainHandler, many of
 * them up to three times.
 */
package sgt.o8app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import festival.FestivalBackground;

import app.base.BaseFragment;

import app.group.ChatManagerApi;
import app.group.ChatSession;

import listener.SafeClickListener;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.pelvitix.laozi.MyApp;
import com.pelvitix.laozi.R;
import com.pelvitix.laozi.SignatureVerifier;

import app.protocol.WaterLevelMessage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

import app.webapi.BaseResultApi;
import app.webapi.CardListApi;
import app.webapi.CardListParser;
import app.webapi.ChallengeApi;
import app.webapi.ChildAccountApi;
import app.webapi.FlagStatusApi;
import app.webapi.FortuneApi;
import app.webapi.FriendListParser;
import app.webapi.GameGroupListApi;
import app.webapi.GameListParser;
import app.webapi.GameTypeParser;
import app.webapi.ItemParser;
import app.webapi.KeyValueApi;
import app.webapi.KindTypeRequests;
import app.webapi.SendCountApi;
import app.webapi.UnConfirmTransferParser;
import app.webapi.UpCountApi;
import app.webapi.WaterLevelParser;

import app.bank.topup.PaymentListManager;

import app.realtime.chat.RealTimeFragment;

import app.reporting.ErrorMessages;
import app.reporting.ErrorReporter;

import app.chat.RoomStore;

import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.iab.TopUpManager;
import sgt.o8app.main.AdImageRotator;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.AppraisalManager;
import sgt.o8app.main.AppsFlyerHelper;
import sgt.o8app.main.BitFlags;
import sgt.o8app.main.BlacklistManager;
import sgt.o8app.main.ChatWarningManager;
import sgt.o8app.main.ConnectivityObserver;
import sgt.o8app.main.FavoriteListManager;
import sgt.o8app.main.FcmHelper;
import sgt.o8app.main.FriendForbiddenManager;
import sgt.o8app.main.FriendManager;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.GameEventTracker;
import sgt.o8app.main.GameNameListManager;
import sgt.o8app.main.GiftItemRuleManager;
import sgt.o8app.main.MaintainNotifier;
import sgt.o8app.main.LogFacade;
import sgt.o8app.main.ModuleManager;
import sgt.o8app.main.NotificationQueue;
import sgt.o8app.main.OpPageManager;
import sgt.o8app.main.RechargeStatusManager;
import sgt.o8app.main.RowJsonCodec;
import sgt.o8app.main.FeatureToggles;
import sgt.o8app.main.ShieldedWordFilter;
import sgt.o8app.main.StartupDialogManager;
import sgt.o8app.main.TraceHelper;
import sgt.o8app.main.UserInfoManager;
import sgt.o8app.main.WebsitePingManager;
import me.WebGameFragment;

import sgt.o8app.message.ChatMessage;
import sgt.o8app.receivers.NetworkConnectivityReceiver;
import sgt.o8app.ui.bag.BagFragment;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.bank.TopUpFragment;
import sgt.o8app.ui.chat.ChatActivity;
import sgt.o8app.ui.chat.MucActivity;
import sgt.o8app.ui.common.ActivityDialog;
import sgt.o8app.ui.common.AppLink;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.CountdownView;
import sgt.o8app.ui.common.CustomFragmentTabHost;
import sgt.o8app.ui.common.NewProclamationFragmentDialog;
import sgt.o8app.ui.common.OneLink;
import sgt.o8app.ui.common.PrizePopup;
import sgt.o8app.ui.common.QuestionnaireCodes;
import sgt.o8app.ui.common.RechargeDialogFragment;
import sgt.o8app.ui.common.ResizeLayout;
import sgt.o8app.ui.common.SystemDialogWatcher;
import sgt.o8app.ui.common.ToastNotification;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.game.BattleNewHallActivity;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameMenuFragment;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.o8app.ui.game.ScratchCardActivity;
import sgt.o8app.ui.game.fishLobby.FishKingLobbyActivity;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.o8app.ui.game.seriesHall.SeriesHallWebViewActivity;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.teach.VipLevelChangeDialog;
import sgt.o8app.xmpp.XmppManager;
import sgt.o8app.xmpp.chat.Contact;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.command.ClearSessionCommand;
import sgt.utils.website.command.ServiceToggleCommand;
import sgt.utils.website.model.DataEntry;
import sgt.utils.website.model.DataRequest;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.MaintainNotice;
import sgt.utils.website.model.MarqueeManager;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.ByteResponseObserver;
import sgt.utils.website.observer.EventObserver;
import sgt.utils.website.observer.FiveIntObserver;
import sgt.utils.website.observer.FlashCommandObserver;
import sgt.utils.website.observer.MessageAckObserver;
import sgt.utils.website.observer.NoticeObserver;
import sgt.utils.website.observer.ObjectObserver;
import sgt.utils.website.observer.SignalObserver;
import sgt.utils.website.observer.StringObserver;
import sgt.utils.website.observer.TickObserver;
import sgt.utils.website.observer.TripleObserver;
import sgt.utils.website.request.CheckRechargeRequest;
import sgt.utils.website.request.ClearFlagAndGivePointRequest;
import sgt.utils.website.request.CloseAPIRequest;
import sgt.utils.website.request.ConnectFDSEventRequest;
import sgt.utils.website.request.DoLogoutRequest;
import sgt.utils.website.request.FishKingJpLevelRequest;
import sgt.utils.website.request.GetEvoIDMappingListRequest;
import sgt.utils.website.request.GetFortuneMoneyInfoRequest;
import sgt.utils.website.request.GetFriendListForbiddenRequest;
import sgt.utils.website.request.GetGameListforRecordRequest;
import sgt.utils.website.request.GetItemListRequest;
import sgt.utils.website.request.GetRoomInfoRequest;
import sgt.utils.website.request.GetScratchCardInfoRequest;
import sgt.utils.website.request.GetScratchNameForRecordRequest;
import sgt.utils.website.request.MemberIMInfoRequest;
import sgt.utils.website.request.MemberVTList2Request;
import sgt.utils.website.request.NewestNewsIdRequest;
import sgt.utils.website.request.ReconnectionRequest;
import sgt.utils.website.request.RegisterDeviceRequest;
import sgt.utils.website.request.SearchMemberDataRequest;
import sgt.utils.website.request.SendPurchaseLimitSmsRequest;
import sgt.utils.website.request.SetDeviceVersionLogRequest;
import sgt.utils.website.request.SetMemberTalkCountRequest;
import sgt.utils.website.request.ShieldedWordRequest;
import sgt.utils.website.request.SmallGameInfoRequest;
import sgt.utils.website.request.SysConfigRequest;
import sgt.utils.website.request.TransferMessageRequest;
import sgt.utils.website.request.UnConfirmTransferRequest;

import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.DeviceInfo;
import app.util.ScaledHelper;

import app.chatlist.UnreadCounter;

import app.xmpp.XmppFacade;

/**
 * The lifecycle hooks come from BaseActivity. onInitialize does the startup, and onResumed and
 * onPaused follow visibility. onPrimaryAction restores the lobby after the connection returns, and
 * onSecondaryAction clears the reconnect state and sends a close request. onCustomAction turns
 * disconnect signals into dialogs, and onReleaseResources undoes the startup work.
 */
public class NewMainActivity extends BaseActivity {
    /**
     * Holds the running lobby. onInitialize sets it and the last step of onReleaseResources clears
     * it. A duplicate instance finishes before touching it, so getInstance keeps returning the
     * first instance.
     */
    private static NewMainActivity instance;

    /**
     * Chooses both the layout built in showDialog and the branch that dialogListener runs when a
     * button is pressed. The type of the open dialog stays in dialogType until another dialog is
     * shown or a handler resets it to NORMAL.
     */
    public enum DialogType {
        MESSAGE,
        NORMAL,
        XMPP_DISCONNECT,
        REALTIME_DISCONNECT,
        RECYCING,
        FREE_PLAY,
        BANK_MESSAGE,
        BANK_PASSBOOK,
        FINISH_TOP_UP,
        AUTH_MOBILE,
        FIRST_RECHARGE_AUTH_MOBILE,
        SEND_SMS,
        AUTH_MOBILE_FOR_JOIN_GAME,
        IM_CHECK_PHONE,
        BANK_TOP_UP_MAINTAIN,
        IAB_HELP_SETUP_FAIL,
        INTERNET_ERROR,
        UPGRADE_CARD,
        LAOZI_NIGHT
    }

    /**
     * Process-wide guard: onInitialize sets it and finishes any later instance while it is true.
     * It goes back to false in onReleaseResources when no restart is in progress, and in
     * finishDoLogout when the activity is told to finish.
     */
    public static boolean isRunning;

    /** Set once the first-recharge popup has sent the FDS connect event. */
    public static boolean isRecycled;

    /**
     * Only updateTabBadge writes this, for the CHAT tab, based on whether the badge text is
     * non-empty and not "0".
     */
    public static boolean hasUnreadChat; // chat tab shows its unread badge

    /**
     * The ordinals double as tab indexes because setupTabs adds the tabs in this order. The
     * toString values double as the fragment tags used with findFragmentByTag.
     */
    public enum Tab { BONUSES, BAG, GAME, CHAT, BANK }
    /**
     * Tags of all five tab fragments, walked when the fragments must be told to pause, resume or
     * rescale. A tab that was never opened has no fragment and is skipped.
     */
    private static final String[] TAB_TAGS = {
            Tab.BONUSES.toString(), Tab.BAG.toString(),
            Tab.GAME.toString(), Tab.CHAT.toString(),
            Tab.BANK.toString()
    };
    private ResizeLayout resizeLayout = null;
    private CustomFragmentTabHost tabHost = null;
    private RelativeLayout bottomLayout = null;
    private ImageView backgroundImage = null;
    private RelativeLayout coverLayout = null;
    private LottieAnimationView coverAnimation = null;
    private LottieAnimationView bonusesButton = null;
    private ImageView bonusesIcon = null;
    private TextView bonusesHint = null;
    private LottieAnimationView bonusesAnimation = null;
    private CountdownView countdownView = null;
    private PrizePopup gameEventDialog = null;
    private ToastNotification floatingNotice = null;
    private ActivityDialog activityDialog = null;
    private TextView centerToast = null;
    private CommonDialog commonDialog = null;
    /**
     * Badge counters indexed by Tab ordinal and turned into text by badgeText. Slot 0 holds the
     * combined bonus state from refreshBonusFlags, slot 1 the newest news id, slot 3 the chat
     * unread total and slot 4 the bank count.
     */
    private int[] badgeCounts = { 0, 0, 0, 0, 0 };
    /**
     * Pending bonus markers. Slot 0 is raised to 10 for a waiting treasure and slot 2 for a new
     * scratch card, and refreshBonusFlags folds them into badgeCounts[0].
     */
    private int[] bonusFlags = { 0, 0, 0 };
    /**
     * Index of the tab on screen. It is -1 until onInitialize reads page_index, and
     * tabChangeListener keeps it in step with the tab host.
     */
    private int currentTab = -1;
    private DialogType dialogType = DialogType.NORMAL;
    /**
     * Runs on the main looper, so everything posted here touches views on the UI thread. That
     * includes the delayed request retries and the keyboard resize message.
     */
    private Handler mainHandler = new MainHandler(Looper.getMainLooper());
    /**
     * relogin receives this from the NORMAL dialog, and the LaunchActivity intent then carries
     * is_need_logout as its negation.
     */
    protected boolean doRelogin = true;
    /**
     * finishDoLogout sets this just before it starts the next activity, so onReleaseResources
     * skips its own receiver removal and logout request.
     */
    protected boolean isRestarting = false;
    /** Set when onInitialize finished this duplicate instance before any startup work. */
    private boolean initSkipped = false;
    /**
     * Guards eventReceiver so it is registered once and unregistered once, whether teardown runs
     * through finishDoLogout or onReleaseResources.
     */
    private boolean receiverRegistered2 = false;
    /**
     * Notification tone list built in onInitialize. playNotification reads it for any tune setting
     * other than 0.
     */
    private RingtoneManager ringtoneManager = null;
    /**
     * Set when a disconnect signal arrives while an XMPP or real-time disconnect dialog is open.
     * That dialog's confirm or cancel button then shows the NORMAL disconnect dialog and clears
     * the flag.
     */
    private boolean pendingDisconnectNotice = false;
    /**
     * True while the purchase-limit SMS step still needs input. Closing a MESSAGE dialog then
     * reopens the SEND_SMS dialog with smsMessage.
     */
    private boolean smsPending = false;
    /**
     * Text of the last disconnect or maintenance notice. onCustomAction also compares it with the
     * maintenance string to drop a later forceKick.
     */
    private String disconnectMessage = null;
    /**
     * Token passed to RegisterDeviceRequest. It is read from storage in onInitialize or filled in
     * by fcmListener.
     */
    private String fcmToken = null;
    /**
     * Watches home and recent-apps presses. Its listener is attached in onResumed and removed in
     * onPaused.
     */
    private SystemDialogWatcher screenHelper = null;
    /**
     * Sender and recipient ids from the launch intent, used once by handleJidLink.
     */
    private String fromJid = null;
    private String toJid = null;
    /**
     * Time of the last tone played. playNotification plays again only after more than 300 ms, so a
     * burst of unread updates rings once.
     */
    private long lastRingTime = 0L;
    /**
     * Starts true and is set true again in onPaused; onResumed clears it after refreshing the
     * badges. TabClickListener ignores taps while it is true.
     */
    private boolean tabLoading = true;
    /**
     * Makes handleJidLink act only once. It is volatile so a call from another thread sees the
     * flag.
     */
    private volatile boolean linkHandled = false;
    /**
     * Lets startBackgroundTasks and stopBackgroundTasks be called repeatedly without starting or
     * stopping MarqueeManager twice.
     */
    private boolean backgroundTasksRunning = false;
    /**
     * Last non-empty game group list from a successful ReconnectionRequest, exposed through
     * getCachedItems.
     */
    private List<GameGroupListApi.GameGroup> cachedItems = null;
    /**
     * Message of the last SEND_SMS dialog, reused when that dialog has to be reopened.
     */
    private String smsMessage = "";

    /**
     * Server push observers. They are built in onInitialize, registered together by addObservers
     * and removed together by removeObservers. storedEventObserver is handled separately in
     * onPrimaryAction.
     */
    private SignalObserver appraisalObserver = null;
    private NoticeObserver roomListObserver = null;
    private FiveIntObserver subGameRewardObserver = null;
    private FlashCommandObserver flashCommandObserver = null;
    private ObjectObserver jackpotObserver = null;
    private ByteResponseObserver storedEventObserver = null;
    private TripleObserver newsObserver = null;
    private MessageAckObserver transferAckObserver = null;
    private EventObserver fdsRefreshObserver = null;
    private TickObserver sysConfigObserver = null;
    private StringObserver cardUpgradeObserver = null;
    /**
     * Title of the last dialog shown, written to the log when the NORMAL dialog leads to a logout.
     */
    private String lastDialogMessage = "";
    /**
     * Created in onInitialize. Both dialog fragments are removed before each show if they are
     * still added.
     */
    private NewProclamationFragmentDialog bulletinDialog = null;
    private RechargeDialogFragment opChargeDialog = null;
    /**
     * Drives the startup dialog steps. tabChangeListener asks it for its pending step when GAME or
     * CHAT is selected, and onReleaseResources drops it.
     */
    private StartupDialogManager bottomBarHelper = null;
    private OpPageManager wallHelper = null;
    /**
     * Background thread for writing transfer chat messages. It is started in onInitialize and quit
     * in onReleaseResources, and transferListener checks isAlive before posting to it.
     */
    private HandlerThread workerThread = new HandlerThread("worker");
    /**
     * Full-screen reconnect cover made by addCoverView and shown while RECONNECTING is 1.
     */
    private View coverView = null;
    /**
     * Number of failed SetDeviceVersionLog attempts so far. At 3, requestDeviceInfo stops and only
     * logs.
     */
    private int deviceRetryCount = 0;
    /**
     * Keyboard state for MainHandler. resizeListener sets resizeState to 2 after the layout
     * shrinks past the keyboard threshold, and to 1 after it grows back past it while the bottom
     * bar is hidden. MainHandler resets lastScreenState to 1 after it handles a message.
     */
    private int lastScreenState = 1;
    private int resizeState = 1;

    /**
     * Raises or lowers the floating bonuses button. For the BONUSES index it selects that tab
     * first and uses bonuses_margin_value; for any other index it uses bonuses_margin. Both
     * dimensions are scaled by the dp scale, so 40 at scale 1.5 gives a 60 px margin.
     */
    private void setBonusesMargin(int index) {
        if (index == Tab.BONUSES.ordinal()) {
            // Already on BONUSES, so nothing changes. This also ends the call that
            // tabChangeListener makes back into this method.
            if (tabHost.getCurrentTab() == Tab.BONUSES.ordinal()) {
                return;
            }

            // Switching fires tabChangeListener, which calls this method again with the new
            // current tab. That nested call returns at the check above, and the raised margin is
            // set here afterwards.
            tabHost.setCurrentTab(Tab.BONUSES.ordinal());

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) bonusesButton.getLayoutParams();
            params.bottomMargin = (int) (getResources().getDimension(
                    R.dimen.bonuses_margin_value) * ScaledHelper.getDpScale());
            bonusesButton.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) bonusesButton.getLayoutParams();
            params.bottomMargin = (int) (getResources().getDimension(
                    R.dimen.bonuses_margin) * ScaledHelper.getDpScale());
            bonusesButton.setLayoutParams(params);
        }
    }

    /**
     * The reply goes to fortuneListener, which hands it to RechargeStatusManager. onResumed calls
     * this on every resume.
     */
    private void loadFortuneMoney() {
        new GetFortuneMoneyInfoRequest(fortuneListener).send();
    }

    /**
     * Badge text for a count: zero or negative gives "0", 1 to 9 gives the digit, and more than 9
     * gives "N". So 7 shows "7" and 12 shows "N", and updateTabBadge hides the dot for "0".
     */
    private String badgeText(int n) {
        if (n > 0) {
            return n > 9 ? "N" : Integer.toString(n);
        } else {
            return "0";
        }
    }

    /**
     * Inflates one bottom-bar indicator and picks its icon selector. BONUSES falls to the default
     * branch and keeps the layout's own image. Only BANK shows the surrounding animation view.
     */
    private View createTabView(Tab tabEnum) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_new_maintab, null);
        ViewScaler.scaleView(view, ScaledHelper.getDpScale());
        ImageView foreground = (ImageView) view.findViewById(R.id.tab_image);
        LottieAnimationView background = (LottieAnimationView) view.findViewById(R.id.tab_surround);
        switch (tabEnum) {
            case BAG: {
                foreground.setImageResource(R.drawable.bg_icon_bottombar_package_selector);
            }
            break;
            case GAME: {
                foreground.setImageResource(R.drawable.bg_icon_bottombar_game_selector);
            }
            break;
            case CHAT: {
                foreground.setImageResource(R.drawable.bg_icon_bottombar_chat_selector);
            }
            break;
            case BANK: {
                foreground.setImageResource(R.drawable.bg_icon_bottombar_bank_selector);
                background.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
        return view;
    }

    /**
     * Adds the five tabs in Tab order, so each tab's index equals its ordinal and its tag equals
     * its name. Each indicator gets a TabClickListener, which replaces the widget's own click
     * handling. Taps therefore go through that listener's checks instead of straight to
     * setCurrentTab.
     */
    private void setupTabs() {
        Tab bonuses = Tab.BONUSES;
        View bonusesView = createTabView(bonuses);
        TabHost.TabSpec spec = tabHost.newTabSpec(bonuses.toString()).setIndicator(bonusesView);
        tabHost.addTab(spec, WebGameFragment.class, null);
        tabHost.getTabWidget().getChildAt(bonuses.ordinal()).setOnClickListener(new TabClickListener(bonuses.ordinal()));

        Tab bag = Tab.BAG;
        View bagView = createTabView(bag);
        spec = tabHost.newTabSpec(bag.toString()).setIndicator(bagView);
        tabHost.addTab(spec, BagFragment.class, null);
        tabHost.getTabWidget().getChildAt(bag.ordinal()).setOnClickListener(new TabClickListener(bag.ordinal()));

        Tab game = Tab.GAME;
        View gameView = createTabView(game);
        spec = tabHost.newTabSpec(game.toString()).setIndicator(gameView);
        tabHost.addTab(spec, GameMenuFragment.class, null);
        tabHost.getTabWidget().getChildAt(game.ordinal()).setOnClickListener(new TabClickListener(game.ordinal()));

        Tab chat = Tab.CHAT;
        View chatView = createTabView(chat);
        spec = tabHost.newTabSpec(chat.toString()).setIndicator(chatView);
        tabHost.addTab(spec, RealTimeFragment.class, null);
        tabHost.getTabWidget().getChildAt(chat.ordinal()).setOnClickListener(new TabClickListener(chat.ordinal()));

        Tab bank = Tab.BANK;
        View bankView = createTabView(bank);
        spec = tabHost.newTabSpec(bank.toString()).setIndicator(bankView);
        tabHost.addTab(spec, NewBankFragment.class, null);
        tabHost.getTabWidget().getChildAt(bank.ordinal()).setOnClickListener(new TabClickListener(bank.ordinal()));

        // The listener is set before the switch to GAME, so that first selection already runs
        // tabChangeListener.
        tabHost.setOnTabChangedListener(tabChangeListener);
        tabHost.setCurrentTab(game.ordinal());

        TabWidget widget = tabHost.getTabWidget();
        int count = widget.getChildCount();
        // Starts at 1 so the BONUSES indicator keeps the 1 px width set below. The four visible
        // tabs get custom_tab scaled by the dp scale.
        for (int i = 1; i < count; i++) {
            ViewGroup.LayoutParams params = widget.getChildTabViewAt(i).getLayoutParams();
            params.width = (int) (getResources().getDimension(R.dimen.custom_tab) * ScaledHelper.getDpScale());
        }

        // The BONUSES tab is shown by the animation button, so its own tab is collapsed
        widget.getChildTabViewAt(0).getLayoutParams().width = 1;

        // Stretches the widget to fill its parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        widget.setLayoutParams(params);
    }

    /**
     * Looks up the lobby views and builds the ones made in code. The tab host must be set up with
     * the fragment manager and content container before setupTabs adds tabs. Its width is the
     * screen width less custom_tab_width2 times the dp scale: 1080 px less 100 at scale 1.5 gives
     * 930 px.
     */
    private void initViews() {
        resizeLayout = (ResizeLayout) findViewById(R.id.new_main_resize_layout);
        resizeLayout.setOnResizeListener(resizeListener);
        tabHost = (CustomFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tabHost.getLayoutParams();
        params.width = (int)( dm.widthPixels - getResources().getDimension(R.dimen.custom_tab_width2) * ScaledHelper.getDpScale() );
        tabHost.setLayoutParams(params);

        coverLayout = (RelativeLayout)findViewById(R.id.cover_layout);
        coverAnimation = (LottieAnimationView)findViewById(R.id.leftpanel_animation_view);
        bottomLayout = (RelativeLayout)findViewById(R.id.new_main_bottom_layout);
        backgroundImage = (ImageView)findViewById(R.id.imageView_background);
        // Loads the festival background from a URL. default_background is shown while it loads and
        // if the load fails.
        Glide.with(backgroundImage).load(FestivalBackground.instance.getContentBgUrl()).placeholder(getResources().getDrawable(R.drawable.default_background)).error(getResources().getDrawable(R.drawable.default_background)).into(backgroundImage);
        bonusesButton = (LottieAnimationView)findViewById(R.id.bonuses_button);
        bonusesIcon = (ImageView)findViewById(R.id.bonuses_icon);
        bonusesHint = (TextView)findViewById(R.id.bonuses_hint);
        setupTabs();
        bonusesButton.setOnClickListener(bonusesClickListener);
        // Creates the countdown, prize popup and floating notice helpers. The broadcast receiver
        // and the observers assume they exist.
        countdownView = new CountdownView(this, 0);
        gameEventDialog = new PrizePopup(this, 0);
        floatingNotice = new ToastNotification(this, 0);

        // Sets up the center toast, a fixed-size text view added over the content. Its top margin
        // is 75 percent of the screen height, so a 1920 px screen places it at 1440 px. It starts
        // hidden, and showCenterToast shows it for three seconds.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.center_toast_width),
                (int) getResources().getDimension(R.dimen.center_toast_height));
        layoutParams.setMargins(0, (int) (metrics.heightPixels * 0.75), 0, 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        centerToast = new TextView(this);
        centerToast.setAlpha(0.75f);
        centerToast.setBackgroundColor(getResources().getColor(R.color.c_412041));
        centerToast.setTextColor(getResources().getColor(R.color.alpha_white));
        centerToast.setText(getString(R.string.toast_msg_communicating));
        centerToast.setGravity(Gravity.CENTER);
        centerToast.setVisibility(View.GONE);
        addContentView(centerToast, layoutParams);
        // Added after the center toast, so the reconnect cover sits above all earlier content.
        addCoverView();
    }

    /**
     * Shows or hides one tab's dot. BAG ignores the text and follows wallHelper.isEnabled(), so
     * wallHelper must exist before any BAG update. CHAT also records hasUnreadChat and broadcasts
     * updateRoomList. Other tabs show the dot for any text that is not null, empty or "0".
     */
    private void updateTabBadge(int index, String text) {
        ImageView badge = (ImageView) tabHost.getTabWidget().getChildTabViewAt(index).findViewById(R.id.tab_badge);
        if (badge == null) {
            return;
        }

        if (index == Tab.BAG.ordinal()) {
            badge.setVisibility(wallHelper.isEnabled() ? View.VISIBLE : View.GONE);
        } else if (index == Tab.CHAT.ordinal()) {
            if (!TextUtils.isEmpty(text) && !text.equals("0")) {
                badge.setVisibility(View.VISIBLE);
                hasUnreadChat = true;
            } else {
                badge.setVisibility(View.GONE);
                hasUnreadChat = false;
            }
            sendBroadcast(new Intent(AppConfig.BroadcastActions.updateRoomList));
        } else {
            if (text != null && text.length() > 0 && !"0".equals(text)) {
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Can only turn the bag dot on. With flag false or any other index nothing changes; hiding is
     * left to updateTabBadge.
     */
    private void updateBagBadge(int rsc, boolean flag) {
        ImageView bagIcon = (ImageView) tabHost.getTabWidget().getChildTabViewAt(rsc).findViewById(R.id.tab_badge);
        if (bagIcon == null) {
            return;
        }
        if (rsc == Tab.BAG.ordinal() && flag) {
            bagIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls onReady on each tab fragment that exists. onPrimaryAction runs this after the
     * connection returns.
     */
    private void notifyFragmentsResume() {
        for (String tag : TAB_TAGS) {
            BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (f != null) {
                f.onReady();
            }
        }
    }

    /**
     * Calls onRelease on each tab fragment that exists. onCustomAction runs this before showing
     * the disconnect dialog.
     */
    private void notifyFragmentsPause() {
        for (String tag : TAB_TAGS) {
            BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (f != null) {
                f.onRelease();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_main;
    }

    /**
     * Plays the new-message tone and vibration according to the stored settings. While the
     * activity is finishing or the website layer needs initialising, nothing plays and the case is
     * only logged. Sound uses the system default notification tone for setting 0 and the tone list
     * for any other setting.
     */
    private void playNotification() {
        // Notify program is exiting or recycled should not reach here!
        if(isWebsiteInitNeeded() || isFinishing()){
            AppLogger.debugAndSend("Recyclered","MemberID: " + ModelHelper.currentId +" / deviceName:" + Build.DEVICE + " / deviceModel:" + Build.MODEL+ " / deviceSystemVersion:" + Build.VERSION.RELEASE + " / 背景被回收4");
            return;
        }

        if(!ModelHelper.getBoolean(GlobalModel.Settings.NOTIFY_ENABLED)){
            return;
        }

        if(ModelHelper.getBoolean(GlobalModel.Settings.NOTIFY_SOUND)){
            Ringtone ringtone = null;
            int nmTunePositionInt = ModelHelper.getInt(GlobalModel.Settings.NOTIFY_TUNE);
            if(nmTunePositionInt == 0){
                ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } else {
                // Loads the notification tone list so the position lookup below has rows to read.
                ringtoneManager.getCursor();
                // position 0 of the setting is the system default, so the list index is shifted by one
                ringtone = ringtoneManager.getRingtone(nmTunePositionInt-1);
            }

            // Debounce: a second message within 300 ms of the last tone is silent.
            long currentTime= System.currentTimeMillis();
            if(ringtone != null && (currentTime-lastRingTime) > 300L){
                lastRingTime = currentTime;
                ringtone.play();
            }
        }

        if (ModelHelper.getBoolean(GlobalModel.Settings.NOTIFY_VIBRATE)) {
            Vibrator vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern alternates wait and vibrate times: no delay, 150 ms on, 200 ms off, 150
            // ms on. Repeat index -1 plays it once.
            long[] pattern = {0L, 150L, 200L, 150L};
            vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * Registers eventReceiver for the lobby broadcasts. The flag makes a repeated call do nothing,
     * and it is cleared again wherever the receiver is unregistered.
     */
    private void registerEventReceiver() {
        if (receiverRegistered2) {
            return;
        }
        receiverRegistered2 = true;
        IntentFilter mainFilter = new IntentFilter();
        mainFilter.addAction(AppConfig.BroadcastActions.updateHint);
        mainFilter.addAction(AppConfig.BroadcastActions.updateNewsHint);
        mainFilter.addAction(AppConfig.BroadcastActions.updateSettingsHint);
        mainFilter.addAction(AppConfig.BroadcastActions.autoPlayMode);
        mainFilter.addAction(AppConfig.BroadcastActions.exitAndLogout);
        mainFilter.addAction(AppConfig.BroadcastActions.updatePoint);
        mainFilter.addAction(AppConfig.BroadcastActions.maintainNotificationSystem);
        mainFilter.addAction(AppConfig.BroadcastActions.maintainNotificationGame);
        mainFilter.addAction(AppConfig.BroadcastActions.pingTimingNotification);
        mainFilter.addAction(AppConfig.BroadcastActions.beforeVideoStartCountdown);
        mainFilter.addAction(AppConfig.BroadcastActions.finishVideo);
        mainFilter.addAction(AppConfig.BroadcastActions.subGameReward);
        mainFilter.addAction(AppConfig.BroadcastActions.opNotifyBox);
        mainFilter.addAction(AppConfig.BroadcastActions.bagItemHint);
        mainFilter.addAction(AppConfig.BroadcastActions.showLaozinightDialog);
        mainFilter.addAction(AppConfig.BroadcastActions.webViewGameLoseContext);
        mainFilter.addAction(AppConfig.BroadcastActions.powerSaveModeChanged);
        registerReceiver(eventReceiver, mainFilter);
    }

    /**
     * Replacing the intent drops extras that were already handled, so the next onResumed does not
     * switch tabs, open games or show dialogs again. A new intent from onNewIntent brings fresh
     * extras. The system dialog watcher is detached while paused.
     */
    @Override
    protected void onPaused() {
        setIntent(new Intent());
        tabLoading = true;
        screenHelper.setListener(null);
        screenHelper.unregister();
    }

    /**
     * On each resume, applies the current intent's extras and refreshes lobby state. That covers
     * the tab index, the game to open, the dialog, the bonus and chat badges, pending event-flag
     * rewards, the connection state and the app link, and then the fortune info request.
     */
    @Override
    protected void onResumed() {
        NotificationQueue.setCurrentPage(getLocalClassName());

        // Falling back to currentTab means no tab switch when the intent has no page_index.
        int targetTab = getIntent().getIntExtra("page_index", currentTab);

        if (targetTab != currentTab) {
            currentTab = targetTab;
            tabHost.setCurrentTab(targetTab);
        }

        int gameid = getIntent().getIntExtra("gameid", 0);
        int groupid = getIntent().getIntExtra("groupid", 0);
        GameMenuFragment fragment = (GameMenuFragment) getSupportFragmentManager().findFragmentByTag(Tab.GAME.toString());
        // Both ids must be positive. The game fragment opens the game once it is ready.
        if (fragment != null && gameid > 0 && groupid > 0) {
            fragment.openGameWhenReady(gameid, groupid);
        }

        String title = getIntent().getStringExtra("dialog_title");
        String msg = getIntent().getStringExtra("dialog_message");
        // Requires a non-empty title; the message may be null.
        if (title != null && !title.isEmpty()) {
            showDialog(title, msg, DialogType.MESSAGE);
        }

        // Checks and update the tab state.
        if (ModelHelper.getInt(GlobalModel.Member.TREASURE_STATUS) == 2) {
            bonusFlags[0] = 10;
        } else {
            bonusFlags[0] = 0;
        }
        if (ModelHelper.getBoolean(GlobalModel.Member.HAS_NEW_SCRATCH_CARD)) {
            bonusFlags[2] = 10;
        } else {
            bonusFlags[2]= 0;
        }
        // Recomputes the bonus slot from the treasure and scratch-card flags set just above, then
        // redraws the bonus and bag dots.
        refreshBonusFlags();
        updateBadgeOnUiThread(Tab.BONUSES.ordinal(), badgeText(badgeCounts[0]));
        updateBadgeOnUiThread(Tab.BAG.ordinal(), badgeText(badgeCounts[1]));

        // Tab taps are accepted again from here on.
        tabLoading = false;

        // Plays a tone only when the unread total grew since the last known value, for example
        // from 3 to 5. An equal or lower total is silent.
        int newMessageCnt = UnreadCounter.getTotalUnread();
        if (newMessageCnt > badgeCounts[3]) {
            playNotification();
        }

        badgeCounts[3] = newMessageCnt;
        updateBadgeOnUiThread(Tab.CHAT.ordinal(), badgeText(badgeCounts[3]));

        // Index 2 is Tab.GAME. The hundred-game shortcut and the new-app bulletin apply only while
        // the game tab is shown.
        if (currentTab == 2) {
            if (getIntent().getBooleanExtra("is_show_hundred_distract", false)) {
                GameMenuFragment fragment2 =
                        (GameMenuFragment) getSupportFragmentManager().findFragmentByTag(Tab.GAME.toString());
                if (fragment2 != null) {
                    fragment2.selectTab(GameMenuFragment.GameMenuTabDefine.One2Hundred);
                }
            }

            if (getIntent().getBooleanExtra("is_show_new_app_dialog", false)) {
                showBulletin();
            }
        }

        screenHelper.setListener(gameStopListener);
        screenHelper.register();

        // Claims pending event rewards from EVENT_FLAGS. 65536 is 2 to the 16th and 131072 is 2 to
        // the 17th. Each request passes the bit it clears, and on result 301 the listener
        // subtracts the same value from the stored flags.
        DataEntry flags = GlobalModel.Member.EVENT_FLAGS;
        if (BitFlags.hasBit16(ModelHelper.getLong(flags))) {
            ClearFlagAndGivePointRequest requestx =
                    new ClearFlagAndGivePointRequest(refreshPointListener);
            requestx.setParameter(65536L);
            requestx.send();
        }

        // The second reward also requires BONUS_ENABLED.
        if (ModelHelper.getBoolean(GlobalModel.Member.BONUS_ENABLED) &&
                BitFlags.hasBit17(ModelHelper.getLong(flags))) {
            ClearFlagAndGivePointRequest requestx =
                    new ClearFlagAndGivePointRequest(bonusPointListener);
            requestx.setParameter(131072L);
            requestx.send();
        }

        // Treats any non-zero connection state like a closed connection, which raises the
        // reconnect cover.
        if (ModelHelper.getInt(GlobalModel.Settings.CONNECTION_STATE) != 0) {
            onCustomAction(AppConfig.BroadcastActions.connectionClosed);
        }

        // Stores the app link's ids in AppLink. If the link needs executing and no game screen is
        // open, its game opens through the game tab. Otherwise the lobby returns to the open game
        // and the link is cleared.
        String gameid2 = getIntent().getStringExtra("applink_gameid");
        if (!TextUtils.isEmpty(gameid2)) {
            String groupid2 = getIntent().getStringExtra("applink_groupid");
            String shareLinkParams = getIntent().getStringExtra("shareLinkParamsString");
            AppLink appLink = AppLink.INSTANCE;
            // Both applink ids must be numeric strings. Otherwise the app link is not set.
            try {
                appLink.set(Integer.parseInt(gameid2), Integer.parseInt(groupid2), shareLinkParams, true);
            } catch (NumberFormatException e) {
                AppLogger.error("NewMainActivity", "applink ids not numeric: " + e);
            }
            if (appLink.getValue().isNeedExecute() && GameActivity.getGameActivity() == null
                    && GameWebViewActivity.getInstance() == null &&
                    H5GameWebViewActivity.getInstance() == null) {
                GameMenuFragment gm = (GameMenuFragment)
                        getSupportFragmentManager().findFragmentByTag(Tab.GAME.toString());
                gm.openGameWhenReady(appLink.getValue().getGameid(), appLink.getValue().getGroupid());
            } else {
                backToGame();
                appLink.reset();
            }
        }

        loadFortuneMoney();
    }

    /**
     * Releases what onInitialize set up: the worker thread, app-wide Glide requests, countdown and
     * animations, cover, top-up listener, observers, marquee, maintenance and ping managers,
     * top-up connection and ad rotation. When isRestarting is set, receiver removal and the logout
     * request are skipped, because finishDoLogout has already unregistered the receiver and
     * decided whether to log out.
     */
    @Override
    protected void onReleaseResources() {
        // A duplicate instance started nothing, so it has nothing to release and must not tear
        // down the running lobby's shared state.
        if (initSkipped) {
            return;
        }
        AppLogger.debug("scale component NewMainActivity",
                "NewMainActivity.onDestroy ...");

        // quitSafely lets already-queued transfer work finish and then stops the looper. After
        // that, transferListener sees the thread is dead and posts nothing more.
        workerThread.quitSafely();
        // Pauses Glide for the whole application context; onInitialize resumes it.
        Glide.with(getApplicationContext()).pauseRequests();
        if (countdownView != null) {
            countdownView.onFinish();
        }
        if (bonusesButton != null) {
            bonusesButton.cancelAnimation();
        }
        if (bonusesAnimation != null) {
            bonusesAnimation.cancelAnimation();
        }
        setCoverVisible(false);

        removeTopUpListener();
        removeObservers();
        stopBackgroundTasks();

        MaintainNotifier.unregister();
        MaintainNotifier.release();
        WebsitePingManager.stop();
        TopUpManager.endConnection();
        AdImageRotator.destroy();

        bottomBarHelper = null;
        opChargeDialog = null;
        GameIconMapping.reset();

        appraisalObserver = null;

        // Keeps a pending treasure retry from running after teardown.
        mainHandler.removeCallbacks(treasureTask);

        if (!isRestarting) {
            AppLogger.debug("scale component NewMainActivity",
                    "NewMainActivity.onDestroy do Logout ...");

            if (this.receiverRegistered2) {
                if (this.eventReceiver != null) {
                    this.receiverRegistered2 = false;
                    unregisterReceiver(this.eventReceiver);
                }
            }

            new DoLogoutRequest().send();
            isRunning = false;
        }

        // Cleared only after every other release step.
        instance = null;
    }

    /**
     * Unregisters the push observers. A missing facade skips everything, and a RemoteException is
     * printed and ignored.
     */
    private void removeObservers() {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.removeObserver(appraisalObserver);
                facade.removeObserver(roomListObserver);
                facade.removeObserver(subGameRewardObserver);
                facade.removeObserver(flashCommandObserver);
                facade.removeObserver(jackpotObserver);
                facade.removeObserver(fdsRefreshObserver);
                facade.removeObserver(cardUpgradeObserver);
                facade.removeObserver(newsObserver);
                facade.removeObserver(transferAckObserver);
                facade.removeObserver(sysConfigObserver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of removeObservers. onInitialize calls it after building all the observers, so
     * none is null when registered.
     */
    private void addObservers() {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                facade.addObserver(appraisalObserver);
                facade.addObserver(roomListObserver);
                facade.addObserver(subGameRewardObserver);
                facade.addObserver(flashCommandObserver);
                facade.addObserver(jackpotObserver);
                facade.addObserver(fdsRefreshObserver);
                facade.addObserver(cardUpgradeObserver);
                facade.addObserver(newsObserver);
                facade.addObserver(transferAckObserver);
                facade.addObserver(sysConfigObserver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the top-up screen's listener when both the bank tab and its TOP_UP child exist. If
     * either is missing there is nothing to do.
     */
    private void removeTopUpListener() {
        Fragment fragment = (NewBankFragment) getSupportFragmentManager().findFragmentByTag(Tab.BANK.toString());
        if (fragment != null) {
            TopUpFragment topUpFragment = (TopUpFragment) fragment.getChildFragmentManager()
                    .findFragmentByTag(NewBankFragment.Tab.TOP_UP.toString());
            if (topUpFragment != null) {
                topUpFragment.removeListener();
                AppLogger.debug("topupfragment remove listener", "topUpFragment.removeListener()");
            }
        }
    }

    /**
     * Logs device, browser and serial details under SetDeviceVersionLog, tagged with the caller's
     * index; requestDeviceInfo passes 11 after its retries run out. A NullPointerException while
     * gathering the details is caught, and then only the index is logged.
     */
    private void sendDeviceVersionLog(int index) {
        try {
            AppLogger.debugAndSend("SetDeviceVersionLog",
                    "index = " + index + " / Model = " + DeviceInfo.getInstance().getPhoneModel() + " / OSVersion = " + DeviceInfo.getInstance().getOsVersion()
                    + " / SerialNumber = " + MyApp.getSerialNumber() + " / ChromeName = " + MyApp.getChromePackageName() + " / ChromeVersion = "
                    + MyApp.getChromeVersionName());
        } catch (NullPointerException e) {
            AppLogger.debugAndSend("SetDeviceVersionLog", "nullPointException index = " + index);
        }
    }

    /**
     * Folds bonusFlags into badgeCounts[0]: any positive slot gives 10, which badgeText shows as
     * "N", otherwise 0. For example {0, 0, 10} gives 10 and {0, 0, 0} gives 0. It does not redraw
     * the badge itself.
     */
    private void refreshBonusFlags() {
        for (int i = 0; i < bonusFlags.length; i++) {
            if (bonusFlags[i] > 0) {
                badgeCounts[0] = 10;
                return;
            }
        }
        badgeCounts[0] = 0;
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private SetDeviceVersionLogRequest.SetDeviceVersionLogListener deviceLogListener = null;

    /**
     * Sends the device version log request, retrying directly from onError. The counter is checked
     * first, so counts 0, 1 and 2 each send a request. The call after the third failure only logs
     * with index 11.
     */
    private void requestDeviceInfo() {
        if (deviceRetryCount >= 3) {
            sendDeviceVersionLog(11);
            return;
        }
        // The listener is assigned to the field inside the call so it stays reachable while the
        // request runs.
        SetDeviceVersionLogRequest request = new SetDeviceVersionLogRequest(deviceLogListener = new SetDeviceVersionLogRequest.SetDeviceVersionLogListener() {
            @Override
            public void onError(String msg) {
                deviceRetryCount++;
                requestDeviceInfo();
            }

            @Override
            public void onSuccess(JSONObject object) {}
        });
        request.setParams("", MyApp.getChromePackageName(), MyApp.getChromeVersionName());
        request.send();
    }

    /**
     * Shows a one-button notice outside the dialogType flow. An empty or null message shows
     * nothing.
     */
    private void showCommonMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        new NewCommonDialog.DialogBuilder(message, R.drawable.main_dialog_button_selector).create(this, null).show();
    }

    private void requestNewestNews() {
        new NewestNewsIdRequest(newestNewsListener).send();
    }

    /**
     * Sums the unread counts of all stored rooms into UNREAD_TOTAL; rooms with 2 and 5 unread
     * store 7.
     */
    private void computeUnreadTotal() {
        int total = 0;
        for (RoomStore.StoredRoom room : RoomStore.getRooms()) {
            total += room.unreadMessageCount;
        }
        ModelHelper.setInt(GlobalModel.Settings.UNREAD_TOTAL, total);
    }

    /**
     * Drops expired rows from the stored token list. An empty parse result clears the stored text,
     * and a null result stops there. The server timestamp in milliseconds is divided by 1000 and
     * compared with each row's endDate. With a timestamp of 5,000,000, a row ending at 4,999 is
     * removed and one ending at 5,000 is kept.
     */
    private void cleanExpiredTokens() {
        DataEntry entry = GlobalModel.Member.TOKEN_LIST;
        String stored = ModelHelper.getString(entry);
        new ArrayList<>();
        if (stored != null && stored.length() > 0) {
            List<RowJsonCodec.Row> list = RowJsonCodec.parseRows(stored);
            if (list == null || list.size() == 0) {
                ModelHelper.setString(entry, "");
                if (list == null) {
                    return;
                }
            }
            long now = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP)) / 1000L;
            // Collections.copy needs a destination at least as long as the source, so the lists
            // are pre-sized with nulls before copying.
            List<RowJsonCodec.Row> validRows = new ArrayList<>(Arrays.asList(new RowJsonCodec.Row[list.size()]));
            Collections.copy(validRows, list);
            for (RowJsonCodec.Row row : list) {
                if (now > row.endDate) {
                    // Removes the first row equal to this one from the working copy, leaving the
                    // loop over the original list undisturbed.
                    validRows.remove(row);
                }
            }
            ArrayList<RowJsonCodec.Row> result = new ArrayList<>(Arrays.asList(new RowJsonCodec.Row[validRows.size()]));
            Collections.copy(result, validRows);
            ModelHelper.setString(GlobalModel.Member.TOKEN_LIST, RowJsonCodec.toJson(result));
        }
    }

    /**
     * Handles the lobby broadcasts on the main thread, one action per branch. Several branches
     * read or write badgeCounts and the dialog state shared with the rest of the activity.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AppConfig.BroadcastActions.updateHint)) {
                // No badge update or sound while the member state is 4.
                if (ModelHelper.getInt(GlobalModel.Member.STATE) == 4) {
                    return;
                }

                int count = UnreadCounter.getTotalUnread();
                AppLogger.debug("update unread message count: " + count);

                // Same rule as in onResumed: a tone only when the total grew.
                if (count > badgeCounts[3]) {
                    playNotification();
                }
                badgeCounts[3] = count;
                updateBadgeOnUiThread(Tab.CHAT.ordinal(),
                        badgeText(badgeCounts[3]));

            } else if (action.equals(AppConfig.BroadcastActions.updateNewsHint)) {
                // msgid 0 clears the news slot. Any other value loads the stored NEWEST_NEWS_ID
                // rather than the extra. The badge is not redrawn here.
                int data = intent.getExtras().getInt("msgid");
                if (data == 0) {
                    badgeCounts[1] = data;
                } else {
                    badgeCounts[1] = ModelHelper.getInt(GlobalModel.Settings.NEWEST_NEWS_ID);
                }
            } else if(action.equals(AppConfig.BroadcastActions.autoPlayMode)) {
                // Rescale request: the stored orientation and focus point go to each existing tab
                // fragment, with the focus passed Y first, then X.
                String orientation = ModelHelper.getString(GlobalModel.AutoPlay.ORIENTATION);
                double focusX = Double.parseDouble(ModelHelper.getString(GlobalModel.AutoPlay.FOCUS_X));
                double focusY = Double.parseDouble(ModelHelper.getString(GlobalModel.AutoPlay.FOCUS_Y));

                for (String f : TAB_TAGS) {
                    BaseFragment fragmentToClear = (BaseFragment)
                            getSupportFragmentManager().findFragmentByTag(f);
                    if (fragmentToClear != null) {
                        fragmentToClear.onScaleChanged(orientation, focusY, focusX);
                    }
                }

            } else if (action.equals(AppConfig.BroadcastActions.exitAndLogout)) {
                // Full logout. relogin with isRelogin false clears the login data, opens
                // RegisterActivity in register mode and then finishes.
                ErrorMessages.logKickOut("03", "註冊");
                Intent activityIntent = new Intent(NewMainActivity.this, RegisterActivity.class);
                activityIntent.putExtra("is_register", true);
                AppLogger.warnAndSend("Logout", "Game register call logout , memberid: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID));
                AppLogger.flushLogs();
                relogin(activityIntent, false, true);

            } else if (action.equals(AppConfig.BroadcastActions.updatePoint)) {
                // Rechecks the maintenance list after a points update. If the countdown is in its
                // warning phase and either no notice remains or the first one has a game id and
                // start time, the countdown stops and the NORMAL maintenance dialog opens.
                List<MaintainNotice> todoList = MaintainNotifier.getLatestList();
                if (todoList.size() <= 0) {
                    // No system notice left: stop the lobby countdown
                    if (countdownView.isWarning()) {
                        countdownView.onFinish();
                        disconnectMessage = getString(R.string.systme_maintain_warining);
                        ErrorMessages.logKickOut("01", "一般 - 停止倒數維護");
                        showDialog(disconnectMessage, null, DialogType.NORMAL);
                    }

                } else {
                    MaintainNotice firstNotice = todoList.get(0);
                    // The first notice counts only with a non-zero game id and start time.
                    if (firstNotice.gameId != 0 && firstNotice.gameStartTime != 0 && countdownView.isWarning()) {
                        countdownView.onFinish();
                        disconnectMessage = getString(R.string.systme_maintain_warining);
                        ErrorMessages.logKickOut("01", "一般 -" + disconnectMessage);
                        showDialog(disconnectMessage, null, DialogType.NORMAL);
                    }
                }

            } else if (action.equals(AppConfig.BroadcastActions.maintainNotificationGame)) {
                // Game maintenance notices need no handling here.
            } else if (action.equals(AppConfig.BroadcastActions.maintainNotificationSystem)) {
                // Starts the system maintenance countdown from the first notice, so the list must
                // not be empty here. The current server timestamp is the start time, and the
                // marquee starts alongside.
                MaintainNotice systemNotice = MaintainNotifier.getLatestList().get(0);
                long serverStartTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
                // The end time is built in milliseconds from the countdown seconds and the start
                // time. For example, a countdown of 120 and a start of 500 give 120,500.
                long endMills = systemNotice.gameCountDown * 1000 + systemNotice.gameStartTime;
                countdownView.setState(0);
                countdownView.setTime(serverStartTime, endMills);
                countdownView.setCallback(null);
                countdownView.resume();
                startBackgroundTasks();

            } else if (action.equals(AppConfig.BroadcastActions.pingTimingNotification)) {
                // Keeps the countdown in step with each server ping timestamp. An empty timestamp
                // is skipped.
                String timeStamp = ModelHelper.getString(GlobalModel.Website.TIME_STAMP);
                if (timeStamp != null && timeStamp.length() > 0) {
                    long currentTimeStamp = Long.parseLong(timeStamp);
                    countdownView.updateRemaining(currentTimeStamp);
                }
            } else if (action.equals(AppConfig.BroadcastActions.subGameReward)) {
                // Unless sub-game rewards are disabled, the activity info is fetched first.
                // SmallGameInfoCallback keeps this intent so it can show the prize popup when the
                // reply arrives.
                if (!ModelHelper.getBoolean(GlobalModel.Settings.SUB_GAME_REWARD_DISABLED)) {
                    int activity_id = intent.getIntExtra("activity_id", 0);
                    smallGameInfoCallback = new SmallGameInfoCallback(intent);
                    SmallGameInfoRequest infoRequest = new SmallGameInfoRequest(smallGameInfoCallback);
                    infoRequest.setParameter(activity_id, 0, 0);
                    infoRequest.send();
                }

            } else if (action.equals(AppConfig.BroadcastActions.opNotifyBox)
                    && NotificationQueue.getCurrentPage().equals(getLocalClassName())) {
                if (GameActivity.getGameActivity() != null || FishKingLobbyActivity.getInstance() != null) {
                    return;
                }

                String imgUrl   = intent.getStringExtra("picture_url");
                String message  = intent.getStringExtra("text");
                floatingNotice.bind(imgUrl, message);
                floatingNotice.show();

            } else if (action.equals(AppConfig.BroadcastActions.bagItemHint)) {
                updateBadgeOnUiThread(Tab.BAG.ordinal(), badgeText(badgeCounts[1]));
            } else if (action.equals(AppConfig.BroadcastActions.showLaozinightDialog)) {
                String msg = intent.getStringExtra("message");
                showDialog(msg, null, DialogType.LAOZI_NIGHT);
            } else if (action.equals(AppConfig.BroadcastActions.webViewGameLoseContext)) {
                showCommonMessage(getString(R.string.webview_game_lose_context));
            } else if (action.equals(AppConfig.BroadcastActions.powerSaveModeChanged)) {
                // Only logs the power-save state. isPowerSaveMode needs API 21, hence the version
                // check.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String deviceStr = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
                    if (pm != null && pm.isPowerSaveMode()) {
                        AppLogger.debugAndSend("PowerSaveMode", "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " 省電模式已開啟 型號: " + deviceStr);
                    } else {
                        AppLogger.debugAndSend("PowerSaveMode", "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " 省電模式已關閉 型號: " + deviceStr);
                    }
                }
            }
        }
    };

    /**
     * Stops auto-play in an open game when home or recent apps is pressed while auto-play is
     * enabled.
     */
    private SystemDialogWatcher.SystemDialogListener gameStopListener =
            new SystemDialogWatcher.SystemDialogListener() {
        @Override
        public void onHomeKeyPressed() {
            if (ModelHelper.getBoolean(GlobalModel.AutoPlay.ENABLED)) {
                GameActivity gameActivity = GameActivity.getGameActivity();
                if (gameActivity != null) gameActivity.stopAutoPlay();
            }
        }
        @Override
        public void onRecentAppsPressed() {
            if (ModelHelper.getBoolean(GlobalModel.AutoPlay.ENABLED)) {
                GameActivity gameActivity = GameActivity.getGameActivity();
                if (gameActivity != null) gameActivity.stopAutoPlay();
            }
        }
    };

    /**
     * Listener for activityDialog. Each onAction toggles isChecked and highlights the opposite, so
     * the first press highlights and the next clears it. Cancel and confirm both dismiss and drop
     * the dialog, and confirm also opens the bank tab.
     */
    private ActivityDialog.ActionListener activityDialogListener = new ActivityDialog.ActionListener() {
        boolean isChecked = true;

        @Override
        public void onCancel() {
            activityDialog.dismiss();
            activityDialog = null;
        }

        @Override
        public void onAction() {
            if (isChecked) {
                isChecked = false;
            } else {
                isChecked = true;
            }
            activityDialog.setHighlighted(!isChecked);
        }

        @Override
        public void onConfirm() {
            activityDialog.dismiss();
            activityDialog = null;
            tabHost.setCurrentTab(Tab.BANK.ordinal());
        }

        @Override
        public void onTabSelected(int index) {}
    };

    /**
     * Bonuses button: logs analytics and opens the BONUSES tab through setBonusesMargin, which
     * also raises the button.
     */
    private View.OnClickListener bonusesClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == R.id.bonuses_button) {
                AnalyticsHelper.logMessageEvent("Bonuses(營運活動)", "NewMainPage_BONUSES");
                setBonusesMargin(Tab.BONUSES.ordinal());
                AnalyticsHelper.logEvent(getPageName(),"Lobby_Click_BottomHot");
            }
        }
    };

    /**
     * Detects the soft keyboard from height changes larger than keyboardThreshold. A drop of more
     * than that, such as 1800 to 1100 px with a 300 px threshold, sets state 2. A rise of more
     * than that while the bottom bar is hidden sets state 1. Other changes send nothing; a
     * detected change sends message 1 to MainHandler.
     */
    private ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener() {
        @Override
        public void onResize(int width, int height, int oldWidth, int oldHeight) {
            AppLogger.info("OnResize : " + oldHeight + " " + height);
            if(height < oldHeight && oldHeight - height > AppConfig.MiscDimens.keyboardThreshold){
                resizeState = 2;
            }else if(height > oldHeight && height - oldHeight > AppConfig.MiscDimens.keyboardThreshold && getBottomVisibility() == View.GONE){
                resizeState = 1;
            }else {
                return;
            }
            Message message = mainHandler.obtainMessage();
            message.what = 1;
            mainHandler.sendMessage(message);
        }
    };

    /** The request holds its listener weakly; this keeps it until the reply. */
    private CheckRechargeRequest.CheckRechargeListener rechargeCheckListener = null;

    /**
     * Handles the buttons of the shared CommonDialog, branching on the dialogType stored by
     * showDialog.
     */
    private CommonDialog.ButtonListener dialogListener = new CommonDialog.ButtonListener() {
        @Override
        public void onConfirmClick() {
            // Disconnect dialogs. If a NORMAL notice was queued meanwhile, confirm shows it.
            // Otherwise confirm shows progress and restarts XMPP, or rejoins the default chat room
            // when XMPP is still connected.
            if (dialogType == DialogType.XMPP_DISCONNECT || dialogType == DialogType.REALTIME_DISCONNECT) {
                dismissDialog();
                if (pendingDisconnectNotice) {
                    ErrorMessages.logKickOut("01", "一般 - 是否延遲顯示斷線通知");
                    showDialog(disconnectMessage, null, DialogType.NORMAL);
                    pendingDisconnectNotice = false;
                } else {
                    showProgress(getString(2131756002));
                    if (!XmppManager.getInstance().isConnected()) {
                        XmppManager.getInstance().startXmppWorking();
                    } else {
                        // The CHAT tab fragment is the real-time fragment itself.
                        RealTimeFragment f = (RealTimeFragment)
                                getSupportFragmentManager().findFragmentByTag(Tab.CHAT.toString());
                        if (f != null) {
                            f.joinDefaultRoom(false);
                        }
                    }
                }

                // Reset so the next dialog starts from NORMAL.
                dialogType = DialogType.NORMAL;
            } else if(dialogType == DialogType.FREE_PLAY || dialogType == DialogType.AUTH_MOBILE ||
                    dialogType == DialogType.FIRST_RECHARGE_AUTH_MOBILE) {
                    dismissDialog();
                    Intent registerIntent = new Intent(NewMainActivity.this, RegisterActivity.class);
                    if(dialogType == DialogType.FREE_PLAY){
                        registerIntent.putExtra("comeFrom",0);
                        AnalyticsHelper.logEvent(getPageName(),"phone_gamemenu_alert_btn2");
                    }
                    if(dialogType == DialogType.FIRST_RECHARGE_AUTH_MOBILE){
                        AnalyticsHelper.logEvent(getPageName(),"phone_first_recharge_alert_btn2");
                        registerIntent.putExtra("comeFrom",3);
                    }
                    registerIntent.putExtra("is_register", false);
                    registerIntent.putExtra("account", ModelHelper.getString(GlobalModel.Member.ACCOUNT));
                    registerIntent.putExtra("account_existed", true);
                    registerIntent.putExtra("source_id", ModelHelper.getInt(GlobalModel.Member.SOURCE_ID));
                    startActivity(registerIntent);
            } else if(dialogType == DialogType.IM_CHECK_PHONE){
                dismissDialog();
                if(GameActivity.getGameActivity() != null){
                    showDialog(getString(R.string.toast_msg_game_can_not_reconnect), null, DialogType.NORMAL);
                }else {
                    Intent activityIntent = new Intent(NewMainActivity.this, RegisterActivity.class);
                    activityIntent.putExtra("is_register", false);
                    activityIntent.putExtra("account", ModelHelper.getString(GlobalModel.Member.ACCOUNT));
                    activityIntent.putExtra("account_existed", true);
                    activityIntent.putExtra("source_id", ModelHelper.getInt(GlobalModel.Member.SOURCE_ID));
                    activityIntent.putExtra("comeFrom", 1);
                    startActivity(activityIntent);
                }
            } else if(dialogType == DialogType.BANK_MESSAGE || dialogType == DialogType.BANK_PASSBOOK) {
                dismissDialog();
                GameActivity gameActivity = GameActivity.getGameActivity();
                if (gameActivity != null && GameIconMapping.isTypeGroupR(gameActivity.getGameId())) {
                    gameActivity.stopAutoPlay();
                }
                Intent chargeIntent = new Intent(NewMainActivity.this, NewMainActivity.class);
                chargeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                chargeIntent.putExtra("sub_page_index",
                        dialogType == DialogType.BANK_MESSAGE ?
                                NewBankFragment.Tab.TOP_UP.ordinal() :
                                NewBankFragment.Tab.PASSBOOK.ordinal());
                startActivity(chargeIntent);
                tabHost.setCurrentTab(Tab.BANK.ordinal());
            } else if(dialogType == DialogType.SEND_SMS) {
                int tabIndex = tabHost.getCurrentTab();
                BankPhoneBindBase f = null;

                if (tabIndex == Tab.BANK.ordinal()) {
                    Fragment bank = getSupportFragmentManager().findFragmentByTag(Tab.BANK.toString());
                    if (bank instanceof NewBankFragment) {
                        Fragment current = ((NewBankFragment) bank).getCurrentFragment();
                        if (current instanceof BankPhoneBindBase) {
                            f = (BankPhoneBindBase) current;
                        }
                    }
                }

                // Exactly 10 characters sends the SMS. Any other non-empty input shows a warning
                // and sets smsPending so the SMS dialog comes back. Empty input does nothing and
                // leaves the dialog open.
                if(commonDialog.getInputText().length() == 10){
                    smsPending = false;
                    dismissDialog();
                    SendPurchaseLimitSmsRequest smsRequest =
                            new SendPurchaseLimitSmsRequest(purchaseSmsListener);
                    smsRequest.setParameter(commonDialog.getInputText());
                    smsRequest.send();

                    if (f != null) {
                        f.onBindSkipped();
                    }

                }else if(commonDialog.getInputText().length()>0){
                    smsPending = true;
                    dismissDialog();
                    showDialog(getString(R.string.warning_input_purchasesms_message), null, DialogType.MESSAGE);
                    if (f != null) {
                        f.onBindSkipped();
                    }
                }
            }else if (dialogType == DialogType.UPGRADE_CARD) {
                ErrorMessages.logKickOut("02", "更新卡別");
                Intent activityIntent = new Intent(NewMainActivity.this, PreloadActivity.class);
                activityIntent.putExtra("is_need_logout", true);
                relogin(activityIntent, true, true);
                dismissDialog();
            }
        }

        // Cancel always dismisses first. For disconnect dialogs, any queued notice is shown and
        // the lobby returns to the GAME tab. Cancelling the SMS dialog ends the pending SMS step.
        @Override
        public void onCancelClick() {
            dismissDialog();

            if(dialogType == DialogType.FREE_PLAY){
                AnalyticsHelper.logEvent(getPageName(), "phone_gamemenu_alert_btn1");
            }

            if (dialogType == DialogType.XMPP_DISCONNECT ||
                    dialogType == DialogType.REALTIME_DISCONNECT) {

                if (pendingDisconnectNotice) {
                    ErrorMessages.logKickOut("01", "一般 - xmpp 斷線 / 即時動態斷線");
                    showDialog(disconnectMessage, null, DialogType.NORMAL);
                    pendingDisconnectNotice = false;
                }

                tabHost.setCurrentTab(Tab.GAME.ordinal());
                dialogType = DialogType.NORMAL;
            }  else if(dialogType == DialogType.AUTH_MOBILE ||
                       dialogType == DialogType.SEND_SMS ||
                       dialogType == DialogType.FIRST_RECHARGE_AUTH_MOBILE){
                if(dialogType == DialogType.SEND_SMS) smsPending = false;
                if (dialogType == DialogType.FIRST_RECHARGE_AUTH_MOBILE) {
                    AnalyticsHelper.logEvent(getPageName(), "phone_first_recharge_alert_btn1");
                }
            }
        }

        // Single-button dialogs. The dialog is dismissed before branching, so a dialog shown by a
        // branch is not blocked by showDialog's open-dialog check.
        @Override
        public void onSingleClick() {
            dismissDialog();
            // NORMAL covers disconnect and maintenance notices. The app restarts at LaunchActivity
            // through relogin, with a full logout when doRelogin is false.
            if (dialogType == DialogType.NORMAL) {

                AppLogger.debugAndSend("Logout", "Dialog call logout message: " + lastDialogMessage + " , memberid: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID));
                AppLogger.flushLogs();

                Intent activityIntent = new Intent(NewMainActivity.this, LaunchActivity.class);
                activityIntent.putExtra("is_need_logout", !doRelogin);
                relogin(activityIntent, doRelogin, true);
            } else if(dialogType == DialogType.RECYCING){
                ErrorMessages.logKickOut("04", "背景回收");
                Intent activityIntent = new Intent(NewMainActivity.this, PreloadActivity.class);
                activityIntent.putExtra("is_need_logout", true);
                startActivity(activityIntent);
                finish();
            }else if(dialogType == DialogType.FINISH_TOP_UP){

                int tabIndex = tabHost.getCurrentTab();

                if (tabIndex == Tab.BANK.ordinal()) {
                    Fragment bank = getSupportFragmentManager().findFragmentByTag(Tab.BANK.toString());
                    if (bank instanceof NewBankFragment) {
                        Fragment current = ((NewBankFragment) bank).getCurrentFragment();
                        if (current instanceof BankPhoneBindBase) {
                            ((BankPhoneBindBase) current).onBindSkipped();
                        }
                    }

                    return;
                }

                // Reads the tab again. The bank case has already returned, so only other tabs get
                // here.
                tabIndex = tabHost.getCurrentTab();
                if (tabIndex == Tab.GAME.ordinal()) {
                    GameMenuFragment fragment =
                            (GameMenuFragment) getSupportFragmentManager().findFragmentByTag(Tab.GAME.toString());
                    if (fragment == null) {
                        return;
                    }

                    showProgress(getString(2131756002));

                    // Success stores the recharge count, phone and limit; failure stores a count
                    // of 1. Both hide the progress dialog.
                    CheckRechargeRequest request =
                            new CheckRechargeRequest(rechargeCheckListener = new CheckRechargeRequest.CheckRechargeListener() {
                                @Override
                                public void onSuccess(int count, String message, String phone, String limit, String cardLimit, String authFlag) {
                                    ModelHelper.setInt(GlobalModel.Settings.RECHARGE_COUNT, count);
                                    ModelHelper.setString(GlobalModel.Settings.RECHARGE_PHONE, phone);
                                    ModelHelper.setString(GlobalModel.Settings.RECHARGE_LIMIT, limit);
                                    dismissProgress();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    ModelHelper.setInt(GlobalModel.Settings.RECHARGE_COUNT, 1);
                                    dismissProgress();
                                }
                            });
                    request.send();
                }

            }else if(dialogType == DialogType.MESSAGE){
                // MESSAGE: a pending SMS step reopens its dialog, and NEED_RELOGIN triggers a
                // relogin that keeps the login data.
                if(smsPending){
                    showDialog(smsMessage,null, DialogType.SEND_SMS);
                }
                if (ModelHelper.getBoolean(GlobalModel.Settings.NEED_RELOGIN)) {
                    AppLogger.debugAndSend("點擊遊戲卡Loading重登彈窗", "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID));
                    Intent activityIntent = new Intent(NewMainActivity.this, LaunchActivity.class);
                    activityIntent.putExtra("is_need_logout", false);
                    relogin(activityIntent, true, true);
                }

            }else if(dialogType == DialogType.BANK_TOP_UP_MAINTAIN){
                // A maintenance notice on the bank tab tells the phone-bind fragment its step is
                // complete.
                int tabIndex = tabHost.getCurrentTab();

                if (tabIndex == Tab.BANK.ordinal()) {
                    Fragment bank = getSupportFragmentManager().findFragmentByTag(Tab.BANK.toString());
                    if (bank instanceof NewBankFragment) {
                        Fragment current = ((NewBankFragment) bank).getCurrentFragment();
                        if (current instanceof BankPhoneBindBase) {
                            ((BankPhoneBindBase) current).onBindCompleted();
                        }
                    }
                }

            } else if (dialogType == DialogType.INTERNET_ERROR) {
                // Reopens itself while the network is still down, so the notice stays until
                // connectivity returns.
                if (!NetworkConnectivityReceiver.isNetworkConnected(NewMainActivity.this)) {
                    showDialog(getString(R.string.internet_error), null, DialogType.INTERNET_ERROR);
                }
            }
        }
    };

    // SmallGameInfoRequest holds its listener weakly, so the latest one is kept here for its reply.
    private SmallGameInfoCallback smallGameInfoCallback;

    /**
     * Reply handler for SmallGameInfoRequest, bound to the broadcast that triggered it. The popup
     * shows the first challenge's image, so the list must not be empty. Game id, rank, reward and
     * point type come from the intent and default to 0, 1, 0 and 2.
     */
    private class SmallGameInfoCallback implements SmallGameInfoRequest.SmallGameInfoListener {
        private Intent data;

        SmallGameInfoCallback(Intent data) {
            this.data = data;
        }

        @Override
        public void onSuccess(int status, String msg, List<ChallengeApi.ChallengeInfo> infoList, int itemIndex, int rewardMoney) {
            String imgUrl =  infoList.get(0).imageUrl;
            gameEventDialog.showResult(data.getIntExtra("game_id", 0),
                    data.getIntExtra("rank",1),
                    data.getIntExtra("reward",0),
                    data.getIntExtra("point_type",2),
                    imgUrl);
            gameEventDialog.show();
        }

        @Override
        public void onError(String errorMsg) {
            AppLogger.error("GetSmallGameInfoRequest response Error:\n" + errorMsg);
        }
    }

    /**
     * Shows the recharge dialog fragment, only on the GAME tab. A fragment that is still added is
     * removed before show. An IllegalStateException from showing after state was saved is logged
     * and dropped; any other one is rethrown.
     */
    public void showOpDialog() {
        // Shows only in game-menu
        if (opChargeDialog == null ||
                tabHost.getCurrentTab() != Tab.GAME.ordinal()) {
            AppLogger.debugAndSend("OpDialogShowError", "MemberId: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " msg: mOpChargeIconWebview null or tab is not Tab.Game");
            return;
        }

        TraceHelper.startTrace(TraceHelper.getTraceName(ModelHelper.getInt(GlobalModel.Settings.RECHARGE_COUNT)));
        String tag = RechargeDialogFragment.class.getSimpleName();
        if (opChargeDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(opChargeDialog).commitAllowingStateLoss();  // resets for re-show
        }

        try {
            opChargeDialog.show(getSupportFragmentManager(), tag);
        } catch (IllegalStateException e) {
            AppLogger.debugAndSend("OpDialogShowError", "MemberId: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " msg: IllegalStateException: " + e);
            if (!e.getMessage().contains("Can not perform this action after onSaveInstanceState")) {
                throw e;
            }
        }
    }

    /**
     * Token callback: a new token is stored and registered at once. A failure schedules another
     * fetch in 10 seconds.
     */
    private FcmHelper.TokenCallback fcmListener = new FcmHelper.TokenCallback() {
        @Override
        public void onToken(String token) {
            AppLogger.debug("Fcm register ok, registration id: " + token);
            fcmToken = token;
            RegisterDeviceRequest request = new RegisterDeviceRequest(fcmRegisterListener);
            request.setParameter(MyApp.getSerialNumber(), fcmToken);
            request.send();
        }

        @Override
        public void onFailure() {
            AppLogger.error("Fcm register failed !!");
            scheduleFcmRetry();
        }
    };

    /**
     * Retries registration every 10 seconds after a failure or when the server replies toRegister
     * false. There is no count limit; the loop stops on toRegister true or when finishDoLogout
     * removes the task.
     */
    private RegisterDeviceRequest.RegisterDeviceListener fcmRegisterListener = new RegisterDeviceRequest.RegisterDeviceListener() {
        @Override
        public void onSuccess(boolean toRegister) {
            if (!toRegister) {
                mainHandler.postDelayed(fcmRegisterTask, 10000L);
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            mainHandler.postDelayed(fcmRegisterTask, 10000L);
        }
    };

    /**
     * Each retry counter below is incremented after its comparison, so values 0, 1 and 2 allow
     * three retries, four requests in all. onInitialize resets this counter before the first
     * request.
     */
    private int shieldRetryCount = 0;

    private ShieldedWordRequest.ShieldedWordListener shieldWordListener = new ShieldedWordRequest.ShieldedWordListener() {
        @Override
        public void onSuccess(ArrayList<String> list) {
            // An empty list is only reported, and the filter keeps the words restored at startup.
            if (list.size() > 0) {
                ShieldedWordFilter.init(list);
                // The words are stored comma-joined, e.g. the list x, y as "x,y", the form that
                // startup reads back through setShieldedWords.
                ModelHelper.setString(GlobalModel.Settings.SHIELDED_WORDS, TextUtils.join(",", list));
            } else {
                AppLogger.errorAndSend("ShieldedWordRequest", "memberid: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " ,receive no list!");
            }
        }

        @Override
        public void onError(String msg) {
            AppLogger.error("receive get shielded word list response error:\n" + msg);
            AppLogger.errorAndSend("ShieldedWordRequest", "memberid: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID)  + " ,receive response error:\n" + msg);

            if (shieldRetryCount ++ < 3) {
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        new ShieldedWordRequest(shieldWordListener).send();
                    }
                }, 3000L);
            }
        }
    };

    private int itemRetryCount = 0;

    /**
     * Gift item rules: a received list goes to GiftItemRuleManager. Errors retry up to three
     * times, three seconds apart.
     */
    private GetItemListRequest.GetItemListListener itemRuleListener = new GetItemListRequest.GetItemListListener() {
        @Override
        public void onSuccess(List<ItemParser.Item> list) {
            GiftItemRuleManager.create(list);
        }

        @Override
        public void onError(String msg) {
            AppLogger.error("receive get ItemList rule response Error:\n" + msg);

            if (itemRetryCount++ < 3) {
                mainHandler.postDelayed(new Runnable()  {
                    public void run() {
                        new GetItemListRequest(itemRuleListener).send();
                    }
                }, 3000L);
            }
        }
    };

    private int imRetryCount = 0;

    /**
     * Talk quotas. Result 1 stores the six max and sent counters and the last update time. Any
     * other result retries, sharing the counter with onError. The appraisal observer resets the
     * counter and asks again.
     */
    private MemberIMInfoRequest.MemberIMInfoListener memberImListener = new MemberIMInfoRequest.MemberIMInfoListener() {
        @Override
        public void onSuccess(SendCountApi.SendCountResult responseMessage) {
            if (responseMessage.resultCode == 1) {
                ModelHelper.setInt(GlobalModel.Member.PUBLIC_MAX_COUNT, responseMessage.sendCount.pMaxCount);
                ModelHelper.setInt(GlobalModel.Member.PUBLIC_SEND_COUNT, responseMessage.sendCount.pIsSendCount);
                ModelHelper.setInt(GlobalModel.Member.SECRET_MAX_COUNT, responseMessage.sendCount.sMaxCount);
                ModelHelper.setInt(GlobalModel.Member.SECRET_SEND_COUNT, responseMessage.sendCount.sIsSendCount);
                ModelHelper.setInt(GlobalModel.Member.OBO_MAX_COUNT, responseMessage.sendCount.oboMaxCount);
                ModelHelper.setInt(GlobalModel.Member.OBO_SEND_COUNT, responseMessage.sendCount.oboIsSendCount);
                // Parsed in the device's default time zone into epoch milliseconds. A
                // ParseException leaves TALK_COUNT_TIME unchanged. relogin later compares the day
                // of that time with the server day.
                DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                try {
                    long date = df.parse(responseMessage.sendCount.lastUpdated).getTime();
                    ModelHelper.setLong(GlobalModel.Member.TALK_COUNT_TIME, date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                AppLogger.debugAndSend("GetMemberTalkCount", "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " ,PIsSendCount: " + responseMessage.sendCount.pIsSendCount + " ,PMaxCount: " + responseMessage.sendCount.pMaxCount + " ,SIsSendCount: " + responseMessage.sendCount.sIsSendCount + " ,SMaxCount: " + responseMessage.sendCount.sMaxCount + " ,OBOIsSendCount: " + responseMessage.sendCount.oboIsSendCount + " ,OBOMaxCount: " + responseMessage.sendCount.oboMaxCount);
            } else {
                if (imRetryCount++ < 3) {
                    mainHandler.postDelayed(new Runnable() {
                        public void run() {
                            new MemberIMInfoRequest(memberImListener).send();
                        }
                    }, 3000L);
                    AppLogger.debugAndSend("GetMemberTalkCount", "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " ,ErrorMsg: " + responseMessage.resultMsg);
                }
            }
        }

        @Override
        public void onError(String msg) {
            AppLogger.error("receive get member im info response Error:\n" + msg);
            AppLogger.debugAndSend("GetMemberTalkCount", "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " ,ErrorMsg2: " + msg);
            if (imRetryCount++ < 3) {
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        new MemberIMInfoRequest(memberImListener).send();
                    }
                }, 3000L);
            }
        }
    };

    /**
     * Transfer confirmations are written to chat sessions on the worker thread. A dead thread
     * means onReleaseResources has run, so the reply is dropped.
     */
    private TransferMessageRequest.TransferMessageListener transferListener = new TransferMessageRequest.TransferMessageListener() {
        @Override
        public void onSuccess(final ChildAccountApi.ChildAccountResult contactList) {
            // check is the terminating-process
            if (!workerThread.isAlive()) {
                return;
            }
            Handler assistor = new Handler(workerThread.getLooper());
            assistor.post(new Runnable() {
                public void run() {
                    sendTransferMessages(contactList);
                }
            });
        }

        @Override
        public void onError(String t) {
            AppLogger.warnAndSend("GetMemberTransferMessageRequest",
                    ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) +
                            " get member transfer message error.\n" + t);
        }
    };

    /**
     * ContactHintTask turns unconfirmed transfers into chat hints off the main thread.
     */
    private UnConfirmTransferRequest.UnConfirmTransferListener unconfirmedListener = new UnConfirmTransferRequest.UnConfirmTransferListener() {
        @Override
        public void onSuccess(List<UnConfirmTransferParser.TransferRecord> transactionList) {
            new ContactHintTask().execute(transactionList);
        }

        @Override
        public void onError(String t) {
            AppLogger.warn("check unconfirmed transaction error.\n" + t);
        }
    };

    /**
     * Opens a one-to-one chat with fromJid using the first search result's nickname and avatar. An
     * empty result opens nothing.
     */
    private SearchMemberDataRequest.SearchMemberDataListener userDataListener = new SearchMemberDataRequest.SearchMemberDataListener() {
        @Override
        public void onSuccess(List<GameBase> dataList) {
            if (dataList.size() > 0) {
                GameBase user = dataList.get(0);
                Intent chatIntent = new Intent(NewMainActivity.this, ChatActivity.class);
                chatIntent.putExtra("jid", fromJid);
                chatIntent.putExtra("subject", user.nickname);
                chatIntent.putExtra("avatar_url", user.avatarUrl);
                startActivity(chatIntent);
            }
        }

        @Override
        public void onError(String t) {
            AppLogger.warn("receive user data error:\n" + t);
        }
    };

    /**
     * Opens the group chat for the room with its password, and joins on open.
     */
    private GetRoomInfoRequest.GetRoomInfoListener roomListener = new GetRoomInfoRequest.GetRoomInfoListener() {
        @Override
        public void onSuccess(DataRequest info) {
            Intent roomIntent = new Intent(NewMainActivity.this, MucActivity.class);
            roomIntent.putExtra("room_jid", info.roomJid);
            roomIntent.putExtra("subject",  info.roomName);
            roomIntent.putExtra("password", info.password);
            roomIntent.putExtra("do_join", true);
            startActivity(roomIntent);
        }

        @Override
        public void onError(String t) {
            AppLogger.warn("receive room info error:\n" + t);
        }
    };

    /**
     * Status 1 replaces the whole forbidden set with the returned ids; other statuses keep it.
     * Errors retry every 3 seconds with no limit.
     */
    private GetFriendListForbiddenRequest.GetFriendListForbiddenListener friendForbiddenListener = new GetFriendListForbiddenRequest.GetFriendListForbiddenListener() {
        @Override
        public void onSuccess(int list_status, List<FriendListParser.Friend> friends) {
            if (list_status == 1) {
                List<String> jids = new ArrayList<>();
                for (FriendListParser.Friend friend : friends) {
                    jids.add(friend.jid);
                }

                FriendForbiddenManager.clearJids();
                FriendForbiddenManager.addAllJids(jids);
            }
        }

        @Override
        public void onError(String t) {
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    new GetFriendListForbiddenRequest(friendForbiddenListener).send();
                }
            }, 3000L);
        }
    };

    /**
     * Treasure check. Result 1 scans the cards; anything else retries in 10 seconds.
     * onReleaseResources removes treasureTask so no retry outlives the activity.
     */
    private MemberVTList2Request.MemberVTList2Listener treasureListener = new MemberVTList2Request.MemberVTList2Listener() {
        @Override
        public void onSuccess(CardListApi.CardListResult treasureResult) {
            if (treasureResult.resultCode == 1) {
                for (CardListApi.CardItem treasure : treasureResult.cards) {
                    // The first treasure of type 2 is enough. It is stored and the bonus badge is
                    // raised on the UI thread, and the loop stops.
                    if (treasure.type == 2) {
                        // Storing 2 lets onResumed restore the flag later.
                        ModelHelper.setInt(GlobalModel.Member.TREASURE_STATUS, 2);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bonusFlags[0] = 10;
                                refreshBonusFlags();
                            }
                        });
                        break;
                    }
                }

            } else {
                // try again.
                mainHandler.postDelayed(treasureTask, 10000L);
            }
        }

        @Override
        public void onError(String t) {
            AppLogger.warn("check treasure status response Error:\n" + t);
            mainHandler.postDelayed(treasureTask, 10000L);
        }
    };

    /**
     * Marks a new scratch card when a card starts after the stored time. The stored time is raised
     * inside the loop, so later cards are compared with the new value. With stored 100 and cards
     * 150, 120, 200, it rises to 150, skips 120 and rises to 200.
     */
    private GetScratchCardInfoRequest.Listener scratchCardListener = new GetScratchCardInfoRequest.Listener() {
        @Override
        public void onSuccess(CardListParser.CardListResult cardListResult) {
            if (cardListResult.resultCode == 1) {
                for (int i = 0; i < cardListResult.cards.size(); i++) {
                    if (cardListResult.cards.get(i).startDate > ModelHelper.getLong(GlobalModel.Member.LAST_SCRATCH_CARD_TIME)) {
                        ModelHelper.setLong(GlobalModel.Member.LAST_SCRATCH_CARD_TIME, cardListResult.cards.get(i).startDate);
                        ModelHelper.setBoolean(GlobalModel.Member.HAS_NEW_SCRATCH_CARD, true);
                        // Sets the flag and slot without redrawing; the next onResumed draws the
                        // dot.
                        bonusFlags[2] = 10;
                        refreshBonusFlags();
                    }
                }
            }
        }

        @Override
        public void onError(String error) {
            AppLogger.error("receive get scratch card info response Error:\n" + error);
        }
    };

    /**
     * Game names for records: an All entry with id 0 goes first. The scratch-card names are
     * requested afterwards, so category names load only after the game names succeed.
     */
    private GetGameListforRecordRequest.GameRecordListener gameNameListener = new GetGameListforRecordRequest.GameRecordListener() {
        @Override
        public void onResult(List<GameTypeParser.GameInfo> recordList) {
            List<GameTypeParser.GameInfo> result = new ArrayList<>();
            GameTypeParser.GameInfo all = new GameTypeParser.GameInfo();
            all.gameId = 0;
            all.gameName = getString(R.string.game_name_list_all);
            all.gameTypeId = 0;
            result.add(all);
            result.addAll(recordList);
            GameNameListManager.create();
            GameNameListManager.setGameNames(result);
            new GetScratchNameForRecordRequest(scratchNameListener).send();
        }

        @Override
        public void onError(String t) {
            AppLogger.error("receive get game name list response Error:\n" + t);
        }
    };

    /**
     * Scratch-card categories, with the same leading All entry.
     */
    GetScratchNameForRecordRequest.ScratchNameListener scratchNameListener =
            new GetScratchNameForRecordRequest.ScratchNameListener() {
        @Override
        public void onSuccess(List<GameListParser.GameInfo> recordList) {
            List<GameListParser.GameInfo> result = new ArrayList<>();
            GameListParser.GameInfo all = new GameListParser.GameInfo();
            all.gameId = 0;
            all.gameName = getString(R.string.game_name_list_all);
            result.add(all);
            result.addAll(recordList);
            GameNameListManager.setCategoryNames(result);
        }

        @Override
        public void onError(String t) {
            AppLogger.error("receive get scratch name list response Error:\n" + t);
        }
    };

    /**
     * Stores jackpot levels on result 1, under the keys that jackpotObserver also updates from
     * pushes.
     */
    private FishKingJpLevelRequest.FishKingJpLevelListener jpLevelListener = new FishKingJpLevelRequest.FishKingJpLevelListener() {

        @Override
        public void onResult(WaterLevelParser.WaterLevel jpinfo) {
            if (jpinfo.resultCode == 1) {
                ModelHelper.setString(GlobalModel.Settings.JP_GRAND, jpinfo.fishKingEx1Level);
                ModelHelper.setString(GlobalModel.Settings.JP_MAJOR, jpinfo.goldenJpLevel);
                ModelHelper.setString(GlobalModel.Settings.JP_MINOR, jpinfo.holyShitJpGrandLevel);
            }
        }

        @Override
        public void onError(String t) {
            AppLogger.error("receive get jp level response Error:\n" + t);
        }
    };

    private int bonusRetryCount = 0;

    /**
     * Claims the 2 to the 17th event reward. Result 301 subtracts that bit from EVENT_FLAGS, so
     * 196608 becomes 65536. Any other result or an error retries after 3 seconds, up to three
     * times in all.
     */
    private ClearFlagAndGivePointRequest.ClearFlagAndGivePointListener bonusPointListener =
            new ClearFlagAndGivePointRequest.ClearFlagAndGivePointListener() {
        @Override
        public void onSuccess(FlagStatusApi.FlagResult clearFlagResult) {
            if (clearFlagResult.resultCode == 301) {
                DataEntry model = GlobalModel.Member.EVENT_FLAGS;
                ModelHelper.setLong(model, ModelHelper.getLong(model) - 131072L);
            } else if (bonusRetryCount++ < 3) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() { // retry
                        ClearFlagAndGivePointRequest rq =
                                new ClearFlagAndGivePointRequest(bonusPointListener);
                        rq.setParameter(131072L);
                        rq.send();
                    }
                }, 3000L);
            }
        }

        @Override
        public void onError(String t) {
            AppLogger.error("get event bonus point response Error:\n" + t);
            if (bonusRetryCount++ < 3) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() { // retry
                        ClearFlagAndGivePointRequest rq =
                                new ClearFlagAndGivePointRequest(bonusPointListener);
                        rq.setParameter(131072L);
                        rq.send();
                    }
                }, 3000L);
            }
        }
    };

    private int refreshRetryCount = 0;

    /**
     * Same flow for the 2 to the 16th reward: result 301 turns 196608 into 131072. Other results
     * and errors share refreshRetryCount.
     */
    private ClearFlagAndGivePointRequest.ClearFlagAndGivePointListener refreshPointListener =
            new ClearFlagAndGivePointRequest.ClearFlagAndGivePointListener() {
        @Override
        public void onSuccess(FlagStatusApi.FlagResult clearFlagResult) {
            if (clearFlagResult.resultCode == 301) {
                DataEntry model = GlobalModel.Member.EVENT_FLAGS;
                ModelHelper.setLong(model, ModelHelper.getLong(model) - 65536L);
            } else if (refreshRetryCount++ < 3) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // retry
                        ClearFlagAndGivePointRequest rq =
                                new ClearFlagAndGivePointRequest(refreshPointListener);
                        rq.setParameter(65536L);
                        rq.send();
                    }
                }, 3000L);
            }
        }

        @Override
        public void onError(String t) {
            AppLogger.error("get event bonus point response Error:\n" + t);
            if (refreshRetryCount++ < 3) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() { // retry
                        ClearFlagAndGivePointRequest rq =
                                new ClearFlagAndGivePointRequest(refreshPointListener);
                        rq.setParameter(65536L);
                        rq.send();
                    }
                }, 3000L);
            }
        }
    };

    /**
     * Compares the server news id with the stored one as text. A different id is stored, news is
     * marked unread and updateNewsHint is broadcast. For stored 41 and server 42, the receiver
     * then puts 42 in badgeCounts[1].
     */
    private NewestNewsIdRequest.NewestNewsIdListener newestNewsListener = new NewestNewsIdRequest.NewestNewsIdListener() {

        @Override
        public void onSuccess(int code, String tips, String newsId) {
            DataEntry model = GlobalModel.Settings.NEWEST_NEWS_ID;
            if(!newsId.equals(String.valueOf(ModelHelper.getInt(model)))) {

                ModelHelper.setInt(model, Integer.parseInt(newsId));
                ModelHelper.setBoolean(GlobalModel.Settings.HAS_UNREAD_NEWS, true);

                Intent newsUpdate = new Intent(AppConfig.BroadcastActions.updateNewsHint);
                newsUpdate.putExtra("msgid", Integer.parseInt(newsId));
                sendBroadcast(newsUpdate);
            }
        }

        @Override
        public void onError(String t) {
            AppLogger.error("GetNewestNewsIDRequest response Error:\n" + t);
        }
    };

    /**
     * Code -1 means too few SMS remain and keeps the SMS step pending. Code 0 is a failed send and
     * ends it. Both show a MESSAGE dialog, and other codes show nothing.
     */
    private SendPurchaseLimitSmsRequest.SendPurchaseLimitSmsListener purchaseSmsListener = new SendPurchaseLimitSmsRequest.SendPurchaseLimitSmsListener() {

        @Override
        public void onSuccess(int code) {
            if(code == -1) {
                smsPending = true;
                showDialog(getString(R.string.toast_msg_sms_is_not_enough), null, DialogType.MESSAGE);
            } else if(code == 0) {
                smsPending = false;
                showDialog(getString(R.string.toast_msg_send_sms_fail), null, DialogType.MESSAGE);
            }
        }

        @Override
        public void onFailure(String t) {
            AppLogger.error("SendPurchaseLimitSMSRequest response Error:\n" + t);
            dismissProgress();
        }
    };

    /**
     * Reloads feature toggles whenever sysConfigObserver ticks.
     */
    private SysConfigRequest.SysConfigListener sysConfigListener = new SysConfigRequest.SysConfigListener() {
        @Override
        public void onError(String msg) {
            AppLogger.error("GetSysConfigSetting response Error:\n" + msg);
        }

        @Override
        public void onSuccess(KeyValueApi.KeyValueResult result) {
            FeatureToggles.load(result.items);
        }
    };

    private final GetFortuneMoneyInfoRequest.Listener fortuneListener = new GetFortuneMoneyInfoRequest.Listener() {
        @Override
        public void onError(String msg) {
            AppLogger.error("GetFortuneMoneyInfoRequest Listener onError: " + msg);
        }

        @Override
        public void onSuccess(FortuneApi.FortuneInfo info) {
            RechargeStatusManager.getInstance().setState(info);
        }
    };

    /**
     * The reply is only checked for errors; sendConnectFdsEvent is the only sender.
     */
    private final ConnectFDSEventRequest.ConnectFDSEventListener fdsEventListener = new ConnectFDSEventRequest.ConnectFDSEventListener() {
        @Override
        public void onError(String msg) {
            AppLogger.error("ConnectFDSEventRequest Listener onError: " + msg);
        }

        @Override
        public void onSuccess(BaseResultApi.BaseResult result) {}
    };

    private int evoRetryCount = 0;

    /**
     * Stores the mapping string on result 1 with data. An error, another result or empty data
     * retries after 3 seconds, up to three times.
     */
    GetEvoIDMappingListRequest.GetEvoIDMappingListListener evoMappingListener = new GetEvoIDMappingListRequest.GetEvoIDMappingListListener() {
        @Override
        public void onError(String msg) {
            if (evoRetryCount++ < 3) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GetEvoIDMappingListRequest rq = new GetEvoIDMappingListRequest(evoMappingListener);
                        rq.setParameter(7);
                        rq.send();
                    }
                }, 3000L);
            }
            AppLogger.debugAndSend("GetEvoIDMappingListRequest onError",
                    "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " ,msg: " + msg);
        }

        @Override
        public void onResult(KindTypeRequests.KindResult result) {
            if (result.resultCode == 1 && !result.data.isEmpty()) {
                ModelHelper.setString(GlobalModel.Settings.EVO_ID_MAPPING, result.data);
            } else {
                if (evoRetryCount++ < 3) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GetEvoIDMappingListRequest rq = new GetEvoIDMappingListRequest(evoMappingListener);
                            rq.setParameter(7);
                            rq.send();
                        }
                    }, 3000L);
                }
                AppLogger.debugAndSend("GetEvoIDMappingListRequest onResponse",
                        "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " ,resultMessage: " + result.resultMsg
                        + " ,resultCode: " + result.resultCode);
            }
        }
    };

    /**
     * setIntent makes the onResumed that follows read the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // Notify program is exiting or recycled should not reach here!
        if(isWebsiteInitNeeded() || isFinishing()){
            AppLogger.debugAndSend("Recyclered","MemberID: " + ModelHelper.currentId +" / deviceName:" + Build.DEVICE + " / deviceModel:" + Build.MODEL+ " / deviceSystemVersion:" + Build.VERSION.RELEASE + " / 背景被回收1");
        }
    }

    /**
     * Removing itself first drops any other queued copies, so overlapping failures cause one
     * fetch.
     */
    private Runnable fcmRetryTask = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(fcmRetryTask);
            FcmHelper.fetchToken(NewMainActivity.this, fcmListener);
        }
    };

    /**
     * Same self-removal; it sends the registration with the current fcmToken.
     */
    private Runnable fcmRegisterTask = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(fcmRegisterTask);
            RegisterDeviceRequest request = new RegisterDeviceRequest(fcmRegisterListener);
            request.setParameter(MyApp.getSerialNumber(), fcmToken);
            request.send();
        }
    };

    /**
     * treasureListener sends this again after an error or a non-1 result.
     */
    private Runnable treasureTask = new Runnable() {
        @Override
        public void run() {
            new MemberVTList2Request(treasureListener).send();
        }
    };

    /**
     * Continues to finishDoLogout whether saving the talk counters succeeds or fails, so logout
     * goes ahead either way.
     */
    private class ReloginCallback implements SetMemberTalkCountRequest.SetMemberTalkCountListener {
        private Intent intent;
        private boolean isRelogin;
        private boolean needFinish;

        public ReloginCallback(Intent intent, boolean doRelogin, boolean needFinish) {
            this.intent = intent;
            this.isRelogin = doRelogin;
            this.needFinish = needFinish;
            AppLogger.info("mDoRelogin"+isRelogin);
        }

        @Override
        public void onSuccess(UpCountApi.UpResult upResult) {
            finishDoLogout(intent, isRelogin, needFinish);
        }

        @Override
        public void onError(String string) {
            AppLogger.error("set member im info response Error:\n" + string);
            finishDoLogout(intent, isRelogin, needFinish);
        }
    }

    /**
     * Handles the reconnection list; only the first group counts, and game 1036 is skipped. Mode
     * 1, sent by onInitialize, marks the game menu and selects the GAME tab. Modes 0 and 2 open
     * the battle hall with that group's game, group and user index, and onPrimaryAction sends mode
     * 2.
     */
    private class ReconnectCallback implements ReconnectionRequest.ReconnectionListener {
        private int mode;

        public ReconnectCallback(int mode) {
            this.mode = mode;
        }

        @Override
        public void onSuccess(int code, String t, List<GameGroupListApi.GameGroup> cmdList) {
            if (code == 1 && cmdList.size() != 0) {
                // Stored before the game check, so getCachedItems also returns lists led by game
                // 1036.
                cachedItems = cmdList;

                // 1036 needs no reconnection handling here
                if (cmdList.get(0).gameId != 1036) {
                    if (mode == 1) {
                        ModelHelper.setBoolean(GlobalModel.Settings.IN_GAME_MENU, true);

                        // Switches only when not already on GAME, so no extra tab change event
                        // fires.
                        if (currentTab != Tab.GAME.ordinal()) {
                            currentTab = Tab.GAME.ordinal();
                            tabHost.setCurrentTab(currentTab);
                        }

                    } else if (mode == 0 || mode == 2) {
                        openBattleHall(cmdList.get(0).gameId, cmdList.get(0).groupId, cmdList.get(0).userIndex);
                    }
                }
            }
        }

        @Override
        public void onFailure(String t) {
            AppLogger.error("receive reconnection response Error:\n" + t);
        }
    }

    /**
     * Adds a TRANSFER_HINT message for each unconfirmed transfer, creating the chat session when
     * it is missing. With no chat manager yet, nothing is added.
     */
    private class ContactHintTask extends AsyncTask<List<UnConfirmTransferParser.TransferRecord>, Void, Void> {
        @Override
        protected Void doInBackground(List<UnConfirmTransferParser.TransferRecord>... lists) {
            List<UnConfirmTransferParser.TransferRecord> contactList = lists[0];
            ChatManagerApi mgr = XmppFacade.getInstance().getChatManager();
            if (mgr != null) {
                for (UnConfirmTransferParser.TransferRecord transfer : contactList) {
                    Contact target = new Contact(transfer.jid);
                    ChatSession session = mgr.getSession(target);
                    if (session == null) {
                        session = mgr.createSession(target);
                    }
                    ChatMessage msg = new ChatMessage(transfer.jid, ModelHelper.getContactEmail(), getString(R.string.transfer_status_check_hint, Integer.valueOf(transfer.transferCount)), ChatMessage.ChatType.COMPOSITE, ChatMessage.ChatStyle.TRANSFER_HINT);
                    session.addMessage(msg);
                }
            }
            return null;
        }
    }

    /**
     * Runs on every tab change. Any dialog except the recycling notice is closed, and the bonuses
     * button margin follows the tab. GAME and CHAT resume pending startup steps, and leaving the
     * bank marks it for reset. Returning to GAME while connected with auto-play on goes back to
     * the game.
     */
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            if (dialogType != DialogType.RECYCING) {
                dismissDialog();
                dialogType = DialogType.NORMAL;
            }

            currentTab = tabHost.getCurrentTab();

            AnalyticsHelper.tabEventPending = false;

            if (currentTab == Tab.GAME.ordinal()) {
                trackScreen("gamemenu_page");
            } else if (currentTab == Tab.BANK.ordinal()) {
                trackScreen("bank_page");
            } else if (currentTab == Tab.BAG.ordinal()) {
                bonusesHint.setVisibility(View.GONE);
            }

            setBonusesMargin(currentTab);

            if ((tabId.equals(Tab.GAME.toString()) || tabId.equals(Tab.CHAT.toString()))) {
                if(bottomBarHelper != null) {
                    bottomBarHelper.requestStep(bottomBarHelper.getPendingStep(), true, true);
                }
            }

            if (!tabId.equals(Tab.BANK.toString())) {
                ModelHelper.setBoolean(GlobalModel.Settings.BANK_TAB_RESET, true);
            }

            if (ModelHelper.getInt(GlobalModel.Settings.CONNECTION_STATE) == 0 &&
                    currentTab == Tab.GAME.ordinal() &&
                    ModelHelper.getBoolean(GlobalModel.AutoPlay.ENABLED)) {
                backToGame();
            }
        }
    };

    /**
     * Tab tap handling. Taps are ignored while CONNECTION_STATE is 2 or the tabs are loading.
     * Tapping the tab already shown only logs analytics.
     */
    private class TabClickListener implements View.OnClickListener {
        private final int tabIndex;

        public TabClickListener(int index) {
            tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            if (ModelHelper.getInt(GlobalModel.Settings.CONNECTION_STATE) == 2) {
                return;
            }

            if (tabLoading) return;

            GameActivity gameActivity = GameActivity.getGameActivity();

            switch (tabIndex) {
                case 0: AnalyticsHelper.logMessageEvent("好康點我", "NewMainPage_BONUSES"); break;
                case 1: AnalyticsHelper.logMessageEvent("背包", "NewMainPage_BAG"); break;
                case 2: AnalyticsHelper.logMessageEvent("遊戲", "NewMainPage_GAME"); break;
                case 3: AnalyticsHelper.logMessageEvent("聊天", "NewMainPage_CHAT"); break;
                case 4: AnalyticsHelper.logMessageEvent("銀行", "NewMainPage_BANK"); break;
            }

            String[] tabHintPhrase = { "Lobby_Click_BottomHot", "Lobby_Click_BottomBag",
                    "Lobby_Click_BottomGame", "Lobby_Click_BottomChat", "Lobby_Click_Bank" };
            // The phrase array has five entries, so indexes 0 to 4 are logged.
            if (tabIndex < 5) {
                AnalyticsHelper.logEvent(getPageName(), tabHintPhrase[tabIndex]);
            }

            Boolean isBindPhoneAuth = ModelHelper.getBoolean(GlobalModel.Settings.BANK_NEED_AUTH);
            // Opening the bank while a group R game is running and phone auth is required shows
            // the BANK_MESSAGE prompt instead.
            if (tabHost.getCurrentTab() != tabIndex && tabIndex == Tab.BANK.ordinal()) {
                if (gameActivity != null &&
                        GameIconMapping.isTypeGroupR(gameActivity.getGameId()) &&
                        isBindPhoneAuth) {
                    showDialog(getString(R.string.bank_mobile_top_up_note),
                            null, DialogType.BANK_MESSAGE);
                    return;
                }

                tabHost.setCurrentTab(Tab.BANK.ordinal());
                return;
            }

            if (tabHost.getCurrentTab() != tabIndex) {
                tabHost.setCurrentTab(tabIndex);

                // Returning to GAME with no game open: a pending menu refresh wins. Otherwise a
                // pending hall jump opens the series hall, the scratch card or the battle hall, in
                // that order, and clears the jump flag and pending game id.
                if (tabIndex == Tab.GAME.ordinal() &&
                        GameActivity.getGameActivity() == null) {
                    clearPendingState();
                    if (NewMainActivity.this.isGameMenuRefreshPending()) {
                        NewMainActivity.this.refreshGameMenu();
                    } else {
                        DataEntry needJump = GlobalModel.Settings.NEED_JUMP_TO_HALL;
                        if (ModelHelper.getBoolean(needJump)) {
                            Intent intent;
                            if (SeriesHallWebViewActivity.getInstance() != null) {
                                intent = new Intent(NewMainActivity.this, SeriesHallWebViewActivity.class);
                            } else if (ScratchCardActivity.getInstance() != null) {
                                intent = new Intent(NewMainActivity.this, ScratchCardActivity.class);
                            } else {
                                intent = new Intent(NewMainActivity.this, BattleNewHallActivity.class);
                                intent.putExtra("game_id", ModelHelper.getInt(GlobalModel.Member.PENDING_GAME_ID));
                            }

                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            ModelHelper.setInt(GlobalModel.Member.PENDING_GAME_ID, 0);
                            ModelHelper.setBoolean(needJump, false);
                        }
                    }
                }
            }
        }
    }

    private void clearPendingState() {}

    /**
     * Selects the game menu tab at GAME_MENU_TARGET, an index into GameMenuTabDefine values, so a
     * target of 1 selects the second entry. The target must be a valid index whenever a refresh is
     * pending. Afterwards the pending flag is cleared and the target set to -1.
     */
    private void refreshGameMenu() {
        GameMenuFragment fragment =
                (GameMenuFragment) getSupportFragmentManager().findFragmentByTag(Tab.GAME.toString());
        if (fragment != null) {
            fragment.selectTab(GameMenuFragment.GameMenuTabDefine.values()[ModelHelper.getInt(GlobalModel.Settings.GAME_MENU_TARGET)]);
        }
        ModelHelper.setBoolean(GlobalModel.Settings.GAME_MENU_REFRESH_PENDING, false);
        ModelHelper.setInt(GlobalModel.Settings.GAME_MENU_TARGET, -1);
    }

    private boolean isGameMenuRefreshPending() {
        return ModelHelper.getBoolean(GlobalModel.Settings.GAME_MENU_REFRESH_PENDING);
    }

    /**
     * Retries the token fetch 10 seconds after a failure.
     */
    private void scheduleFcmRetry() {
        mainHandler.postDelayed(fcmRetryTask, 10000L);
    }

    /**
     * Lets receivers and network callbacks update a badge from any thread. runOnUiThread runs it
     * at once when already on the main thread.
     */
    private void updateBadgeOnUiThread(final int rsc, final String text) {
        NewMainActivity activity = this;
        runOnUiThread(() -> activity.updateTabBadge(rsc, text));
    }

    /**
     * The backpack has new items: shows the bag tab's red dot, as the backpack notice does.
     */
    public void refreshBackPack() {
        updateBagBadgeOnUiThread(Tab.BAG.ordinal(), badgeText(badgeCounts[1]), true);
    }

    /**
     * Posts updateBagBadge to the UI thread with the show flag.
     */
    private void updateBagBadgeOnUiThread(final int rsc, final String text, final boolean b) {
        NewMainActivity activity = this;
        runOnUiThread(() -> activity.updateBagBadge(rsc, b));
    }

    /**
     * Main-thread handler for the keyboard message from resizeListener. When the keyboard is gone
     * the panel returns, unless the last state was 2 or a web game other than 1295 or group V is
     * open. When the keyboard is shown the panel hides.
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                if (resizeState == 1) {
                    if (lastScreenState == 2) {
                        setLeftPanelVisible(false);
                    } else {
                        if (GameWebViewActivity.getInstance() != null) {
                            int gameId = GameWebViewActivity.getInstance().getCurrentGameId();
                            boolean isTargetGame = gameId == 1295;
                            boolean is9Or10Or18 = GameIconMapping.isTypeGroupV(gameId);
                            if (!isTargetGame && !is9Or10Or18) {
                                // Returns before lastScreenState is reset, leaving the panel as it
                                // is.
                                return;
                            }
                        }
                        setLeftPanelVisible(true);
                    }
                } else {
                    setLeftPanelVisible(false);
                }
                lastScreenState = 1;
            }
            super.handleMessage(msg);
        }
    }

    public int getBottomVisibility() {
        return bottomLayout.getVisibility();
    }

    /**
     * Key handling. If the bank fragment exists, keys go to its top-up child when present and the
     * method returns false; without that child they fall through to super. Otherwise back is
     * ignored on rapid presses. With the bottom bar hidden, back clears the emoji panel and
     * restores the panel; with it shown, back goes to the home screen instead of finishing the
     * lobby.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(Tab.BANK.toString()) != null) {
            BaseFragment topUpFragment = (TopUpFragment)
                    fm.findFragmentByTag(Tab.BANK.toString()).getChildFragmentManager().findFragmentByTag(NewBankFragment.Tab.TOP_UP.toString());
            if (topUpFragment != null) {
                topUpFragment.onKeyPressed(keyCode, event);
                return false;
            }
        } else if(keyCode == KeyEvent.KEYCODE_BACK){
            if(!CommonUtils.isRapidClick()){
                if(getBottomVisibility() == View.GONE){
                    if (fm.findFragmentByTag(Tab.CHAT.toString()) != null) {
                        RealTimeFragment fragment;
                        fragment = (RealTimeFragment) getSupportFragmentManager().findFragmentByTag(Tab.CHAT.toString());
                        if (fragment != null && fragment.getEmojiPanelVisibility() == View.VISIBLE) {
                            fragment.clearEmojiPanel();
                        }
                    }
                    setLeftPanelVisible(true);
                }else{
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(homeIntent);
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns off auto-play and brings the open game screen forward, checking the web game, the H5
     * game and the native game in that order. With none open, nothing starts.
     */
    public void backToGame() {
        clearPendingState();
        ModelHelper.setBoolean(GlobalModel.AutoPlay.ENABLED, false);
        Intent intent = null;
        if(GameWebViewActivity.getInstance() != null){
            AppLogger.debugAndSend("GameWebViewLeave", "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " / backToGame");
            intent = new Intent(NewMainActivity.this, GameWebViewActivity.class);
        }else if(H5GameWebViewActivity.getInstance() != null){
            intent = new Intent(NewMainActivity.this, H5GameWebViewActivity.class);
        }else if(GameActivity.getGameActivity() != null){
            intent = new Intent(NewMainActivity.this, GameActivity.class);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Requests 4001 and 4002 go to TopUpManager; null result data for them returns before the bank
     * fragment sees it. All other results reach the bank fragment if it exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4002 || requestCode == 4001) {
            if (data == null) {
                return;
            }
            TopUpManager.getInstance().handleIntent(data);
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tab.BANK.toString());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // Notify program is exiting or recycled should not reach here!
        if(isWebsiteInitNeeded() || isFinishing()){
            AppLogger.debugAndSend("Recyclered", "MemberID: " + ModelHelper.currentId + " / deviceName:" + Build.DEVICE + " / deviceModel:" + Build.MODEL + " / deviceSystemVersion:" + Build.VERSION.RELEASE + " / 背景被回收2");
        }
    }

    /**
     * Locks the orientation and rewrites landscape changes as portrait before the base class
     * applies them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setOrientationLocked(true);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Force vertical mode.
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Logs when the system rebuilds the activity from saved state while the website layer is still
     * set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && !isWebsiteInitNeeded()) {
            AppLogger.debugAndSend("NewMainActivityBeRebuildBySystem", "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID));
        }
        super.onCreate(savedInstanceState);
    }

    /** The game tab calls this once its views are built: the cover and the bottom bar show. */
    public void initBottomBar() {
        setLeftPanelVisible(true);
    }

    /** The game tab calls this before it downloads a game's missing or outdated files again. */
    public void showDownloadNotice() {
        Toast.makeText(this, R.string.game_download_notice, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows or hides the cover layout, bottom bar and cover animation together.
     */
    public void setLeftPanelVisible(boolean flag) {
        coverLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
        bottomLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
        coverAnimation.setVisibility(!flag ? View.GONE : View.VISIBLE);
    }

    /**
     * Launch failure path: logs, falling back to device details if reading the member id throws,
     * then returns to LaunchActivity.
     */
    @Override
    protected void finishActivity(){
        try {
            AppLogger.debugAndSend("onLaunchError", "MemberID:" + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " / NewMainActivity");
        } catch (NullPointerException e1) {
            AppLogger.debugAndSend("onLaunchError", "deviceName:" + Build.DEVICE + " / deviceModel:" + Build.MODEL + " / deviceSystemVersion:" + Build.VERSION.RELEASE + " / NewMainActivity");
        }
        Intent intent = new Intent(this, LaunchActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Disconnect handling; a recycled process only logs. Only serverMaintain, otherDeviceLogIn and
     * loggedOut reach the teardown below. Every other action returns inside the else branch:
     * connectionClosed and connectionError after raising the reconnect cover, forceKick without
     * raising it.
     */
    @Override
    protected void onCustomAction(String action) {
        if (isWebsiteInitNeeded()){
            AppLogger.debugAndSend("Recyclered", "MemberID: " + ModelHelper.currentId + " / deviceName:" + Build.DEVICE + " / deviceModel:" + Build.MODEL + " / deviceSystemVersion:" + Build.VERSION.RELEASE + " / 背景被系統回收後才收到斷線");
            return;
        }

        // Translates bad disconnection signals
        if (action.equals(AppConfig.BroadcastActions.serverMaintain)) {
            disconnectMessage = this.getString(R.string.systme_maintain_warining);
        } else if (action.equals(AppConfig.BroadcastActions.otherDeviceLogIn)) {
            disconnectMessage = this.getString(R.string.disconnect_msg_login_else_where);
        } else if (action.equals(AppConfig.BroadcastActions.loggedOut)) {
            disconnectMessage = this.getString(R.string.disconnect_msg_login_incorrect);

            AppLogger.debugAndSend("Recyclered", "MemberID: " + ModelHelper.currentId + " / deviceName:" + Build.DEVICE + " / deviceModel:" + Build.MODEL + " / deviceSystemVersion:" + Build.VERSION.RELEASE + " / mDisconnectMessage:" + disconnectMessage);
        } else {
            if (disconnectMessage != null &&
                    disconnectMessage.equals(getString(R.string.systme_maintain_warining)) &&
                    action.equals(AppConfig.BroadcastActions.forceKick)) {
                // system maintain warning has shown, fds not to show the message.
                return;
            }

            if (action.equals(AppConfig.BroadcastActions.connectionClosed) ||
                    action.equals(AppConfig.BroadcastActions.connectionError)) {
                Date date = new Date();
                AppLogger.debugAndSend("FDS_CONNECTION_CLOSED_ERROR", "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + " LoaclDate:" + date +" 顯示斷線提示：網路不穩定，重新連線中");

                // Reconnecting flag. onPrimaryAction and onSecondaryAction set it back to 0 and
                // hide the cover.
                ModelHelper.setInt(GlobalModel.Settings.RECONNECTING, 1);
                setCoverVisible(true);
                // Open recharge and bulletin dialogs get the same action so they can react to the
                // closed connection.
                if (opChargeDialog != null && opChargeDialog.getDialog() != null && opChargeDialog.getDialog().isShowing()) opChargeDialog.onEventReceived(action);
                if (bulletinDialog != null && bulletinDialog.getDialog() != null && bulletinDialog.getDialog().isShowing()) bulletinDialog.onEventAction(action);
            }
            return;
        }

        // Teardown: auto-play is turned off, the game screen is force-finished on the main thread
        // and the tab fragments are paused.
        ModelHelper.setBoolean(GlobalModel.AutoPlay.ENABLED, false);

        GameActivity gameActivity = GameActivity.getGameActivity();
        if (gameActivity != null) mainHandler.post(new Runnable() {
            @Override
            public void run() {
                gameActivity.forceFinish();
            }
        });

        notifyFragmentsPause();

        // While an XMPP or real-time disconnect dialog is open, showDialog would drop a second
        // dialog. The message is therefore queued through pendingDisconnectNotice and shown when
        // that dialog is confirmed or cancelled.
        if (dialogType == DialogType.XMPP_DISCONNECT || dialogType == DialogType.REALTIME_DISCONNECT) {
            // shown after the XMPP disconnect dialog is confirmed
            pendingDisconnectNotice = true;
        } else {
            // No disconnect dialog is open, so the NORMAL notice is shown.
            // dialogListener.onSingleClick handles NORMAL by restarting through relogin.
            dismissProgress();
            ErrorMessages.logKickOut("01", "一般 - 網路斷線");
            showDialog(disconnectMessage, null, DialogType.NORMAL);
        }
    }

    /**
     * Accepts a null cover, for calls made before addCoverView.
     */
    private void setCoverVisible(boolean isVisible) {
        if (isVisible) {
            if (coverView != null) coverView.setVisibility(View.VISIBLE);
        } else {
            if (coverView != null) coverView.setVisibility(View.GONE);
        }
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private CloseAPIRequest.CloseAPIListener closeApiListener = null;

    /**
     * Clears the reconnect state and cover, then tells the server to close the API session. Errors
     * and non-1 results are only logged.
     */
    @Override
    protected void onSecondaryAction() {
        ModelHelper.setInt(GlobalModel.Settings.RECONNECTING, 0);
        setCoverVisible(false);
        new CloseAPIRequest(closeApiListener = new CloseAPIRequest.CloseAPIListener() {
            @Override
            public void onError(String error) {
                AppLogger.debugAndSend("Close API Request error\n", "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + ", msg: " + error);
            }

            @Override
            public void onSuccess(int resultCode, String resultMsg) {
                if (resultCode != 1) {
                    AppLogger.debugAndSend("Close API Request error\n", "MemberID: " + ModelHelper.getInt(GlobalModel.Member.MEMBER_ID) + ", resultMessage: " + resultMsg);
                }
            }
        }).send();
    }

    /**
     * Asks listeners to refresh the settings hint; flashCommandObserver's command B calls this.
     */
    public void sendSettingsHintBroadcast() {
        sendBroadcast(new Intent(AppConfig.BroadcastActions.updateSettingsHint));
    }

    @Override
    protected void onPrimaryAction() {
        DataEntry memberId = GlobalModel.Member.MEMBER_ID;
        AppLogger.debugAndSend("FdsConnected", "MemberID: " + ModelHelper.getInt(memberId));
        // Reconnection clears the reconnecting flag and cover, refetches transfer messages, has the
        // game menu ask for its game status again and resumes tab fragments paused during the
        // disconnect.
        ModelHelper.setInt(GlobalModel.Settings.RECONNECTING, 0);
        setCoverVisible(false);

        // With no game open and a stored event waiting, a one-shot observer is registered. Its
        // first result sends a mode 2 reconnection and removes the observer, so each stored event
        // triggers one reconnection.
        if (GameActivity.getGameActivity() == null) {
            DataEntry storedEntry = GlobalModel.Settings.STORED_EVENT;
            if (ModelHelper.getString(storedEntry).length() > 0) {
                storedEventObserver = new ByteResponseObserver(new ByteResponseObserver.IntCallback() {
                    @Override
                    public void onResult(int value) {
                        new ReconnectionRequest(new ReconnectCallback(2)).send();
                        try {
                            WebsiteFacade.getInstance().removeObserver(storedEventObserver);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }, ModelHelper.getInt(memberId), ModelHelper.getString(storedEntry));
                try {
                    WebsiteFacade.getInstance().addObserver(storedEventObserver);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        new TransferMessageRequest(transferListener).send();

        sendBroadcast(new Intent(AppConfig.BroadcastActions.updateGameMenuStatus));

        notifyFragmentsResume();
    }

    /**
     * Startup, run once per process while isRunning is false; a second instance marks itself
     * skipped and finishes. The order matters. Helpers the views use are created before initViews,
     * observers are built before addObservers, and requests that need the website connection run
     * only after the isUpdatorReady check.
     */
    @Override
    protected void onInitialize() {
        if (isRunning) {
            AppLogger.warn("NewMainActivity::doCreate - already existed.");
            initSkipped = true;
            finish();
            return;
        }

        SignatureVerifier.checkAppValid(this);

        // A HandlerThread can be started only once, hence the isAlive check.
        if (!workerThread.isAlive()) {
            workerThread.start();
        }

        // Undoes the pause from an earlier onReleaseResources.
        Glide.with(getApplicationContext()).resumeRequests();

        isRunning = true;
        instance = this;

        AnalyticsHelper.firstLobbyEvent = false;
        AnalyticsHelper.firstGameEvent = false;

        TopUpManager.initialize(this);
        ModuleManager.initialize(false);

        computeUnreadTotal();

        // Mode 1: a non-empty reply marks IN_GAME_MENU and selects the GAME tab.
        new ReconnectionRequest(new ReconnectCallback(1)).send();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The intent's page_index wins; -1 or a missing extra selects GAME.
        currentTab = getIntent().getIntExtra("page_index", -1);

        if (currentTab == -1) {
            currentTab = Tab.GAME.ordinal();
        }

        String sub1 = getIntent().getStringExtra(LaunchActivity.DEEP_LINK_SUB1_EXTRA);
        String value = getIntent().getStringExtra(LaunchActivity.DEEP_LINK_VALUE_EXTRA);
        // Deep-link sub1: its questionnaire code, or 0 when unknown, is stored in OneLink together
        // with the value.
        if (sub1 != null && !sub1.isEmpty()) {
            Integer code = QuestionnaireCodes.INSTANCE.getQuestionnaireCodes().get(sub1);
            code = (code != null) ? code : 0;
            OneLink.INSTANCE.set(sub1, value, code);
        }

        // An app-link launch with no current member id marks the process as recycled.
        if (getIntent().getBooleanExtra("is_from_app_link", false) && ModelHelper.currentId.isEmpty()) {
            setRecycled(Boolean.TRUE);
        }

        XmppManager.getInstance().startXmppWorking();

        PaymentListManager.create();
        AppraisalManager.create();
        registerEventReceiver();

        ConnectivityObserver.registerObserver();
        MaintainNotifier.init(this);
        MaintainNotifier.register();
        WebsitePingManager.start(this);

        // Created before initViews, because tabChangeListener, which fires while setupTabs runs,
        // reads bottomBarHelper, and BAG badge updates read wallHelper.
        bottomBarHelper = StartupDialogManager.create(this);
        bulletinDialog = NewProclamationFragmentDialog.newInstance();
        wallHelper = OpPageManager.getInstance();
        opChargeDialog = new RechargeDialogFragment();

        initViews();
        // Restores words saved by an earlier shielded word reply, so the filter works before the
        // fresh list arrives.
        String s = ModelHelper.getString(GlobalModel.Settings.SHIELDED_WORDS);
        if (s != null && !s.isEmpty()) {
            ShieldedWordFilter.setShieldedWords(s);
        }

        ChatWarningManager.init();

        // Retry counters start at zero for this session's requests.
        shieldRetryCount = 0;
        new ShieldedWordRequest(shieldWordListener).send();
        itemRetryCount = 0;
        new GetItemListRequest(itemRuleListener).send();
        imRetryCount = 0;
        new MemberIMInfoRequest(memberImListener).send();
        new TransferMessageRequest(transferListener).send();

        // Push observers are built here and registered together by addObservers further down.
        appraisalObserver = new SignalObserver(new SignalObserver.SignalCallback() {
            @Override
            public void onSignal() {
                AppLogger.trace("onAppraisalChange");
                imRetryCount = 0;
                new MemberIMInfoRequest(memberImListener).send();
            }
        });
        roomListObserver = new NoticeObserver(new NoticeObserver.NoticeCallback() {
            @Override
            public void onNotice() {
                Intent intent = new Intent(AppConfig.BroadcastActions.updateRoomList);
                sendBroadcast(intent);
            }
        });
        transferAckObserver = new MessageAckObserver(new MessageAckObserver.MessageAckCallback() {
            @Override
            public void onMessageAck() {
                new TransferMessageRequest(transferListener).send();
            }
        });
        // Rebroadcasts sub-game rewards so the receiver's subGameReward branch fetches the
        // activity info and shows the popup.
        subGameRewardObserver = new FiveIntObserver(new FiveIntObserver.FiveIntCallback() {
            @Override
            public void onFiveInts(int gameId, int rank, int reward, int pointType, int activityId) {
                AppLogger.debug("SubGameRewardObserver",
                        "GameId:" + gameId + " ,Rank:" + rank + " ,Reward:" + reward + " ,pointType:" + pointType + " ,activityId:" + activityId);
                Intent intent = new Intent(AppConfig.BroadcastActions.subGameReward);
                intent.putExtra("game_id", gameId);
                intent.putExtra("rank", rank);
                intent.putExtra("reward", reward);
                intent.putExtra("point_type", pointType);
                intent.putExtra("activity_id", activityId);
                sendBroadcast(intent);
            }
        });
        // Flash commands. When enabled, data goes to the notification queue, except over a web
        // game whose icon index is 2. Command A lights the bag dot and tells an open web game;
        // command B refreshes the settings hint.
        flashCommandObserver = new FlashCommandObserver(new FlashCommandObserver.FlashCommandCallback() {
            @Override
            public void onCommandData(String title, String text) {
                if (ModelHelper.getBoolean(GlobalModel.Member.NOTIFY_QUEUE_ENABLED)) {
                    if (GameWebViewActivity.getInstance() != null &&
                            GameIconMapping.getIconIndex(GameWebViewActivity.getInstance().getCurrentGameId()) == 2) {
                        return;
                    }
                    NotificationQueue.enqueue(title, text);
                }
            }

            @Override
            public void onCommandA() {
                updateBagBadgeOnUiThread(Tab.BAG.ordinal(), badgeText(badgeCounts[1]), true);
                if (GameWebViewActivity.getInstance() != null) {
                    GameWebViewActivity.getInstance().sendRedTipForBackpack(true);
                }
            }

            @Override
            public void onCommandB() {
                sendSettingsHintBroadcast();
            }
        });
        jackpotObserver = new ObjectObserver(new ObjectObserver.ObjectCallback() {
            @Override
            public void onWaterLevel(WaterLevelMessage.WaterLevelData object) {
                ModelHelper.setString(GlobalModel.Settings.JP_GRAND, object.waterLevel);
                ModelHelper.setString(GlobalModel.Settings.JP_MAJOR, object.goldenJpWaterLevel);
                ModelHelper.setString(GlobalModel.Settings.JP_MINOR, object.holyShitJpGrandWaterLevel);
            }
        });
        fdsRefreshObserver = new EventObserver(new EventObserver.EventCallback() {
            @Override
            public void onEvent() {
                Intent intent = new Intent(AppConfig.BroadcastActions.fdsConnected);
                sendBroadcast(intent);
            }
        });
        sysConfigObserver = new TickObserver(new TickObserver.TickCallback() {
            @Override
            public void onTick() {
                new SysConfigRequest(sysConfigListener).send();
            }
        });
        // Only events 4400 and 4404 update the news id, unread flag and badge slot, then broadcast
        // updateNewsHint.
        newsObserver = new TripleObserver(new TripleObserver.TripleCallback() {
            @Override
            public void onTriple(String eventid, int newsid, String head) {
                if (eventid.equals("4400") || eventid.equals("4404")) {
                    ModelHelper.setInt(GlobalModel.Settings.NEWEST_NEWS_ID, newsid);
                    ModelHelper.setBoolean(GlobalModel.Settings.HAS_UNREAD_NEWS, true);
                    badgeCounts[1] = newsid;

                    Intent newsUpdate = new Intent(AppConfig.BroadcastActions.updateNewsHint);
                    newsUpdate.putExtra("msgid", newsid);
                    sendBroadcast(newsUpdate);
                }
            }
        });
        // Shows the card upgrade prompt only on GAME; otherwise the card name is kept in
        // PENDING_CARD_UPGRADE.
        cardUpgradeObserver = new StringObserver(new StringObserver.StringCallback() {
            @Override
            public void onString(String cardName) {
                if (tabHost.getCurrentTab() == Tab.GAME.ordinal()) {
                    showDialog(getString(2131755484, cardName), null, DialogType.UPGRADE_CARD);
                } else {
                    ModelHelper.setString(GlobalModel.Settings.PENDING_CARD_UPGRADE, cardName);
                }
            }
        });
        requestNewestNews();
        ringtoneManager = new RingtoneManager(this);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        screenHelper = new SystemDialogWatcher(this);
        AppsFlyerHelper.logTotalLogin(NewMainActivity.this);
        // Login analytics by SOURCE_ID: 2, 4 and 5 log fb_login, google_login and line_login. Any
        // other source logs free_login for accounts containing @guest and login otherwise.
        DataEntry source = GlobalModel.Member.SOURCE_ID;
        if (ModelHelper.getInt(source) == 2) {
            LogFacade.log("FBLobby");
            GameEventTracker.logFbLogin(this);
            AppsFlyerHelper.logLogin(this, "fb_login");
        } else if (ModelHelper.getInt(source) == 4) {
            AppsFlyerHelper.logLogin(this, "google_login");
        } else if (ModelHelper.getInt(source) == 5) {
            AppsFlyerHelper.logLogin(this, "line_login");
        } else {
            LogFacade.log("Lobby");
            GameEventTracker.logLogin(this);
            AppsFlyerHelper.logLogin(this,
                    ModelHelper.getString(GlobalModel.Member.ACCOUNT).contains("@guest") ? "free_login" : "login");
        }
        new UnConfirmTransferRequest(unconfirmedListener).send();
        // Starts with an empty forbidden set until the request fills it.
        FriendForbiddenManager.init(new ArrayList<>());
        new GetFriendListForbiddenRequest(friendForbiddenListener).send();
        addObservers();

        // A saved token is registered right away; an empty one triggers a fetch first.
        fcmToken = FcmHelper.getSavedToken(this);
        if (fcmToken.isEmpty()) {
            FcmHelper.fetchToken(this, fcmListener);
        } else {
            AppLogger.info("Fcm registration id: " + fcmToken);
            mainHandler.post(fcmRegisterTask);
        }

        fromJid = getIntent().getStringExtra("from_jid");
        toJid = getIntent().getStringExtra("to_jid");

        // Without a ready connection the cover is raised and startup ends here. That skips the
        // treasure, scratch card, record names, jackpot, token cleanup, VIP, startup dialog,
        // notification queue, device log and mapping steps.
        if (!WebsiteFacade.getInstance().isUpdatorReady()) {
            AppLogger.warn("fds has already disconnected.");
            onCustomAction(AppConfig.BroadcastActions.connectionClosed);
            return;
        }

        // Treasure status 0 starts a check; treasureListener stores 2 once a type 2 card is found.
        if (ModelHelper.getInt(GlobalModel.Member.TREASURE_STATUS) == 0) {
            mainHandler.post(treasureTask);
        }

        new GetScratchCardInfoRequest(scratchCardListener).send();

        GetGameListforRecordRequest rq = new GetGameListforRecordRequest(gameNameListener);
        rq.setParameter(0);
        rq.send();

        new FishKingJpLevelRequest(jpLevelListener).send();

        cleanExpiredTokens();

        // Event flag bit 15 opens the VIP level change screen.
        if(BitFlags.hasBit15(ModelHelper.getLong(GlobalModel.Member.EVENT_FLAGS))) {
            startActivity(new Intent(NewMainActivity.this, VipLevelChangeDialog.class));
        }

        // Startup dialogs begin at step 999 for a questionnaire link and at step 1 otherwise.
        if (!isWebsiteInitNeeded()) {
            bottomBarHelper.setTabHost(tabHost);
            if (OneLink.INSTANCE.isKey("questionnaire")) {
                bottomBarHelper.requestStep(999, true, true);
            } else {
                bottomBarHelper.requestStep(1, true, true);
            }
        } else {
            AppLogger.debugAndSend("Recyclered", "MemberID: " + ModelHelper.currentId + " / deviceName:" + Build.DEVICE + " / deviceModel:" + Build.MODEL + " / deviceSystemVersion:" + Build.VERSION.RELEASE + " / 背景被回收3");
        }

        NotificationQueue.init(this);
        // The device log request is sent while DEVICE_LOG_SENT is false.
        if (!ModelHelper.getBoolean(GlobalModel.Settings.DEVICE_LOG_SENT)) {
            requestDeviceInfo();
        }

        AnalyticsHelper.logEvent(getPageName(), "Lobby_Event_LoadingSuccess");

        GetEvoIDMappingListRequest evoRequest = new GetEvoIDMappingListRequest(evoMappingListener);
        evoRequest.setParameter(7);
        evoRequest.send();
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    /**
     * Starts the marquee once; further calls do nothing until stopBackgroundTasks runs.
     */
    public void startBackgroundTasks() {
        if (backgroundTasksRunning) {
            return;
        }

        backgroundTasksRunning = true;
        MarqueeManager.start();
    }

    public void stopBackgroundTasks() {
        if (!backgroundTasksRunning) {
            return;
        }
        backgroundTasksRunning = false;
        MarqueeManager.stop();
    }

    /**
     * Switches by ordinal. setCurrentTab bypasses TabClickListener's checks but still fires
     * tabChangeListener.
     */
    public void switchTab(Tab tab) {
        tabHost.setCurrentTab(tab.ordinal());
    }

    public void switchToTab(Tab tab) {
        tabHost.setCurrentTab(tab.ordinal());
    }

    /**
     * Does nothing if the game fragment does not exist yet.
     */
    public void showGameMenuTab(GameMenuFragment.GameMenuTabDefine define) {
        GameMenuFragment fragment = (GameMenuFragment) getSupportFragmentManager().findFragmentByTag(Tab.GAME.toString());
        if (fragment != null) {
            fragment.selectTab(define);
        }
    }

    /**
     * Opens or brings forward the battle hall for a normal join, with seat_number -1 meaning no
     * seat is chosen.
     */
    public void openBattleHall(int gameId, int groupId, int userIndex) {
        Intent intent = new Intent(NewMainActivity.this, BattleNewHallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("game_id", gameId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("join_type", GameActivity.JoinType.NORMAL.ordinal());
        intent.putExtra("user_index", userIndex);
        intent.putExtra("seat_number", -1);
        startActivity(intent);
    }

    /**
     * Stores the bank count and redraws the bank dot; any positive count shows it.
     */
    public void updateBankBadge(int count) {
        badgeCounts[4] = count;
        updateBadgeOnUiThread(Tab.BANK.ordinal(), badgeText(badgeCounts[4]));
    }

    /**
     * Opens a chat from a notification link, once. The recipient must be this member's contact id.
     * A sender on the XMPP server is treated as a room and loaded with GetRoomInfoRequest; any
     * other sender is treated as a member and searched for a one-to-one chat.
     */
    public void handleJidLink() {
        if (!linkHandled) {
            linkHandled = true;
            String from = this.fromJid;
            if (from != null && !from.isEmpty()) {
                String to = this.toJid;
                if (to != null && to.equals(ModelHelper.getContactEmail())) {
                    String server = ModelHelper.getString(GlobalModel.Xmpp.SERVER);
                    if (StringUtils.parseServer(this.fromJid).equals(server)) {
                        GetRoomInfoRequest roomRequest = new GetRoomInfoRequest(roomListener);
                        roomRequest.setParameter(this.fromJid);
                        roomRequest.send();
                    } else {
                        SearchMemberDataRequest searchRequest = new SearchMemberDataRequest(userDataListener);
                        searchRequest.setParameter(1, new String[]{this.fromJid});
                        searchRequest.send();
                    }
                }
            }
        }
    }

    /**
     * Shows the bonuses hint for five seconds; each call posts its own hide.
     */
    public void showBonusesHint() {
        View view = bonusesHint;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bonusesHint.setVisibility(View.GONE);
                }
            }, 5000L);
        }
    }

    public void sendConnectFdsEvent() {
        new ConnectFDSEventRequest(fdsEventListener).send();
    }

    /**
     * Shows the center toast for three seconds; the single-tick timer calls onFinish after 3000
     * ms.
     */
    public void showCenterToast() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                centerToast.setVisibility(View.VISIBLE);
                new CountDownTimer(3000L, 3000L) {
                    @Override
                    public void onFinish() {
                        centerToast.setVisibility(View.GONE);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {}
                }.start();
            }
        });
    }

    /**
     * Builds the reconnect cover as a full-screen layer added over the content. Its click listener
     * consumes taps so the lobby underneath cannot be used while it shows. It starts hidden.
     */
    public void addCoverView() {
        ViewGroup holder = new ConstraintLayout(this);
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT);

        coverView = LayoutInflater.from(this).inflate(R.layout.fragment_reconnect, null, false);
        ViewScaler.scaleView(coverView, ScaledHelper.getDpScale());
        holder.addView(coverView, 0, params);

        addContentView(holder, params);

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallow clicks while the cover is shown
            }
        });

        coverView.setVisibility(View.GONE);
    }

    /**
     * Shows the shared CommonDialog for a type. It returns at once while the activity is finishing
     * or any dialog is open, so a second call is dropped, not queued. dialogType and
     * lastDialogMessage are set before showing, so the button handlers branch on this dialog.
     */
    public void showDialog(String message, String contentMsg, DialogType type) {
        if (isFinishing()) {
            return;
        }

        if (hasDialog()) {
            return;
        }

        lastDialogMessage = message;
        dialogType = type;
        switch(type){
            case NORMAL:
            case RECYCING:
            case FINISH_TOP_UP:
            case BANK_TOP_UP_MAINTAIN:
            case IAB_HELP_SETUP_FAIL:
            case INTERNET_ERROR:
            case LAOZI_NIGHT:
                commonDialog = createCommonDialog(NewMainActivity.this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                commonDialog.setSingleButtonStyle(R.drawable.main_dialog_button_selector, 2131231057);
                commonDialog.setButtonListener(dialogListener);
                commonDialog.show();
                break;

            case MESSAGE:
                commonDialog = createCommonDialog(NewMainActivity.this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                commonDialog.setSingleButtonStyle(R.drawable.main_dialog_button_selector, 2131231057);
                commonDialog.setButtonListener(dialogListener);
                commonDialog.show();
                break;

            // Keeps the SMS message so the dialog can be reopened after a warning.
            case SEND_SMS:
                smsMessage = message;
                commonDialog = createCommonDialog(NewMainActivity.this, CommonDialog.Style.SEND_SMS);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setConfirmButtonStyle(R.drawable.main_dialog_button_selector, 2131231057);
                commonDialog.setCancelButtonStyle(R.drawable.cancel_button_selector, 2131231055);
                commonDialog.setButtonListener(dialogListener);
                commonDialog.show();
                break;

            // Disconnect dialogs offer a continue-playing button and a logout button.
            case XMPP_DISCONNECT:
            case REALTIME_DISCONNECT:
                commonDialog = createCommonDialog(NewMainActivity.this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setCancelButtonStyle(R.drawable.dialog_cancel_logout_selector, 2131231055);
                commonDialog.setConfirmButtonStyle(R.drawable.dialog_continue_playing_selector, 2131231057);
                commonDialog.setButtonListener(dialogListener);
                commonDialog.show();
                break;

            case BANK_MESSAGE:
            case BANK_PASSBOOK:
                commonDialog = createCommonDialog(NewMainActivity.this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setConfirmButtonStyle(R.drawable.main_dialog_button_selector, 2131231057);
                commonDialog.setCancelButtonStyle(R.drawable.cancel_button_selector, 2131231055);
                commonDialog.setButtonListener(dialogListener);
                commonDialog.show();
                // return here ends the method just as break would.
                return;

            case IM_CHECK_PHONE:
                commonDialog = createCommonDialog(NewMainActivity.this, CommonDialog.Style.NORMAL);
                commonDialog.setTitleHtml(message);
                commonDialog.setMessage(contentMsg);
                commonDialog.setMessageTextSize(16);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setConfirmButtonStyle(2131231077, 2131231057);
                commonDialog.setCancelButtonStyle(2131231085, 2131231055);
                commonDialog.setButtonListener(dialogListener);
                commonDialog.show();
                break;

            case AUTH_MOBILE:
            case FIRST_RECHARGE_AUTH_MOBILE:
                commonDialog = createCommonDialog(NewMainActivity.this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setConfirmButtonStyle(2131231080, 2131231057);
                commonDialog.setCancelButtonStyle(2131231085, 2131231055);
                commonDialog.setButtonListener(dialogListener);
                commonDialog.show();
                // Logs a shown event for both phone prompts.
                AnalyticsHelper.logEvent(getPageName(), "phone_first_recharge_alert_click");
                break;

            case FREE_PLAY:
                commonDialog = createCommonDialog(NewMainActivity.this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setConfirmButtonStyle(2131231080, 2131231057);
                commonDialog.setCancelButtonStyle(2131231085, 2131231055);
                commonDialog.setButtonListener(dialogListener);
                commonDialog.show();
                // With a questionnaire link, the confirm action runs at once and goes straight to
                // registration.
                if (OneLink.INSTANCE.isKey("questionnaire")) {
                    dialogListener.onConfirmClick();
                }
                break;

            case AUTH_MOBILE_FOR_JOIN_GAME:
                commonDialog = createCommonDialog(NewMainActivity.this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                commonDialog.setSingleButtonStyle(2131231085, 2131231057);
                commonDialog.setButtonListener(dialogListener);
                commonDialog.show();
                break;

            case UPGRADE_CARD:
                commonDialog = createCommonDialog(NewMainActivity.this, CommonDialog.Style.SINGLE);
                commonDialog.setTitleHtml(message);
                commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                commonDialog.setConfirmButtonStyle(R.drawable.bg_btn_upgrade_card_selector, 2131231057);
                commonDialog.setCancelButtonStyle(R.drawable.cancel_button_selector, 2131231055);
                commonDialog.setButtonListener(dialogListener);
                commonDialog.show();
                break;

            default :
                break;
        }
    }

    /**
     * Shows the bulletin fragment, using the same remove-then-show pattern and
     * IllegalStateException handling as showOpDialog.
     */
    public void showBulletin() {
        if (bulletinDialog != null) {
            TraceHelper.startTrace("ShowAppBulletin");

            String tag = NewProclamationFragmentDialog.class.getSimpleName();

            if (bulletinDialog.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(bulletinDialog).commitAllowingStateLoss();  // resets for re-show
            }

            AnalyticsHelper.logEvent(getPageName(), "click_webview_bulletin_pop");
            try {
                bulletinDialog.show(getSupportFragmentManager(), tag);
            } catch (IllegalStateException e) {
                if (!e.getMessage().contains("Can not perform this action after onSaveInstanceState")) {
                    throw e;
                }
            }
        }
    }

    public List<GameGroupListApi.GameGroup> getCachedItems() {
        return cachedItems;
    }

    public StartupDialogManager getBottomBarHelper() {
        return bottomBarHelper;
    }

    public static NewMainActivity getInstance() {
        return instance;
    }

    /**
     * Keeps text at the default size. When the system font scale is not 1, the resources are
     * updated with a default configuration, so a scale of 1.3 is replaced by 1.0. Every call
     * through this override applies it.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();

        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0f) {
            Configuration rebuiltConfiguration = new Configuration();
            rebuiltConfiguration.setToDefaults();
            resources.updateConfiguration(rebuiltConfiguration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Writes a TRANSFER_CONFIRM message with each account's status text into that account's chat
     * session, creating sessions as needed. It runs on the worker thread.
     */
    private void sendTransferMessages(ChildAccountApi.ChildAccountResult info) {
        ChatManagerApi mgr = XmppFacade.getInstance().getChatManager();
        if (mgr != null) {
            for (ChildAccountApi.ChildAccount transfer : info.accounts) {
                Contact target = new Contact(transfer.jid);
                ChatSession session = mgr.getSession(target);
                if (session == null) {
                    session = mgr.createSession(target);
                }

                ChatMessage message = new ChatMessage(transfer.jid,
                        ModelHelper.getContactEmail(),
                        transfer.statusContent,
                        ChatMessage.ChatType.COMPOSITE,
                        ChatMessage.ChatStyle.TRANSFER_CONFIRM);
                session.addMessage(message);
            }
        } else {
            // chat manager not ready yet, try again later
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With no chat manager yet, the whole list is tried again one second later on
                    // the calling thread's looper.
                    sendTransferMessages(info);
                }
            }, 1000L);
        }
    }

    /**
     * Saves the daily talk counters, then logs out through ReloginCallback and finishDoLogout. The
     * server timestamp is in milliseconds.
     */
    public void relogin(Intent intent, boolean isRelogin, boolean needFinish) {
        AppLogger.info("mDoRelogin" + doRelogin);
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        long serverTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
        DataEntry entry = GlobalModel.Member.TALK_COUNT_TIME;
        long lastTime = ModelHelper.getLong(entry);
        // daily talk counters are reset when the stored day differs from the server day
        if (!format.format(new Date(serverTime)).equals(format.format(new Date(lastTime)))) {
            // Days are compared as yyyy/MM/dd in the device time zone. On a new day the stored
            // time moves to the server time and the three sent counters drop to 0 before upload.
            ModelHelper.setLong(entry, serverTime);
            ModelHelper.setInt(GlobalModel.Member.PUBLIC_SEND_COUNT, 0);
            ModelHelper.setInt(GlobalModel.Member.SECRET_SEND_COUNT, 0);
            ModelHelper.setInt(GlobalModel.Member.OBO_SEND_COUNT, 0);
        }
        SetMemberTalkCountRequest request = new SetMemberTalkCountRequest(new ReloginCallback(intent, isRelogin, needFinish));
        request.setParameter(ModelHelper.getInt(GlobalModel.Member.PUBLIC_SEND_COUNT), ModelHelper.getInt(GlobalModel.Member.SECRET_SEND_COUNT),
                ModelHelper.getInt(GlobalModel.Member.OBO_SEND_COUNT));
        request.send();
    }

    /**
     * Logout and restart: open game screens are finished, XMPP and the receiver stop, the model is
     * reset and the per-session managers are cleared. isRelogin false also clears the login token,
     * clears guest accounts and source 2 or 4 accounts, and sends a logout. A non-null intent
     * starts the next screen with isRestarting set, so onReleaseResources skips its own logout.
     */
    private void finishDoLogout(final Intent intent, final boolean isRelogin, boolean need_finish) {
        DataEntry autoPlay = GlobalModel.AutoPlay.ENABLED;
        if (ModelHelper.getBoolean(autoPlay)) {
            ModelHelper.setBoolean(autoPlay, false);
        }
        GameActivity gameActivity = GameActivity.getGameActivity();
        GameWebViewActivity gameWebViewActivity = GameWebViewActivity.getInstance();
        H5GameWebViewActivity h5GameWebViewActivity = H5GameWebViewActivity.getInstance();

        // Game screens are finished on the main thread through mainHandler.
        if(gameActivity != null) mainHandler.post(new Runnable() { @Override public void run() { gameActivity.forceFinish(); }});
        if(gameWebViewActivity != null) mainHandler.post(new Runnable() { @Override public void run() { gameWebViewActivity.finish(); }});
        if(h5GameWebViewActivity != null) mainHandler.post(new Runnable() { @Override public void run() { h5GameWebViewActivity.finish(); }});

        MyApp.onLogout();
        XmppManager.getInstance().stopXmppWorking();

        if (this.receiverRegistered2) {
            if (this.eventReceiver != null) {
                this.receiverRegistered2 = false;
                unregisterReceiver(this.eventReceiver);
            }
        }

        ChatWarningManager.destroy();
        removeObservers();
        MaintainNotifier.unregister();

        // the connection state survives the model reset
        DataEntry sores = GlobalModel.Settings.CONNECTION_STATE;
        // Read before resetModel and written back after it.
        int store = ModelHelper.getInt(sores);

        ErrorReporter.setCustomKey2("ModelReset", "NewMainActivity");
        ModelHelper.resetModel();

        ModelHelper.setInt(sores, store);

        if (!isRelogin) {
            AppLogger.info("mDoRelogin" + doRelogin);
            ModelHelper.setString(GlobalModel.Settings.LOGIN_TOKEN, null);
            DataEntry account  = GlobalModel.Member.ACCOUNT;
            DataEntry src = GlobalModel.Member.SOURCE_ID;

            if (ModelHelper.getString(account).contains("@guest") ||
                    (ModelHelper.getInt(src) == 2 ||
                            ModelHelper.getInt(src) == 4)) {
                ModelHelper.setString(account, "");
            }
            new DoLogoutRequest().send();
            LoginManager.getInstance().logOut();
        }

        // Stops the token retry loops from outliving the session.
        mainHandler.removeCallbacks(fcmRegisterTask);
        mainHandler.removeCallbacks(fcmRetryTask);

        ConnectivityObserver.stop();
        MaintainNotifier.release();
        ModuleManager.reset();
        GameMenuManager.getInstance().clear();
        FavoriteListManager.destroy();
        FriendManager.clear();
        BlacklistManager.clear();
        FriendForbiddenManager.reset();
        UserInfoManager.clear();
        ShieldedWordFilter.clear();
        GiftItemRuleManager.clear();
        NotificationQueue.reset();

        new ClearSessionCommand().execute();
        new ServiceToggleCommand().stopAndClear().execute();

        if (intent != null) {
            isRestarting = true;
            startActivity(intent);
        }

        // need_finish false keeps the activity and reports a crash entry instead.
        if (need_finish) {
            isRunning = false;
            finish();
        } else {
            ErrorReporter.reportCrash(new RuntimeException("NewMainActivity finishDoLogout need_finish is false"), null);
        }
    }

}
