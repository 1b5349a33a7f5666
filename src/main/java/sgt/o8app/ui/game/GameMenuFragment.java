/*
 * Runs the game lobby screen inside NewMainActivity: a header with avatar, points, level and VIP
 * icons, four JP counters, a tabbed two-column list of game tiles, a recommend banner and several
 * operation popups. Server replies and service observers mostly write into ModelHelper and
 * GameMenuManager, and the adapter reads GameMenuManager, so many callbacks change shared state
 * rather than views. JP targets land in jpValues. jpUpdateTask on a private HandlerThread eases
 * displayedJpValues towards them, and jpRefreshTask paints them on the main thread every 50 ms. A
 * single-thread scheduler asks for online player counts every 10 s. Tile taps go through
 * JoinGameHandler, whose onLaunch passes a close-API request before a loading, web, H5,
 * series-hall, battle-hall, fish-lobby or scratch-card screen opens. onSafeCreate builds the
 * observers and handlers, onSafeResume and onReady start the loops and attach the observers, and
 * onSafePause, onRelease and onSafeDestroy stop and detach them.
 */
package sgt.o8app.ui.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.base.BaseFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.pelvitix.laozi.MyApp;

import app.webapi.ActivityEventApi;
import app.webapi.BlackLobbyParser;
import app.webapi.ActivityListApi;
import app.webapi.EventInfoApi;
import app.webapi.GameOnlineNumApi;
import app.webapi.GameGroupCheckApi;
import app.webapi.GameGroupListApi;
import app.webapi.GameGroupParser;
import app.webapi.GameSeatApi;
import app.webapi.SidebarConfigApi;
import app.webapi.UrlResultParser;

import app.protocol.VipLevelMessage;

import festival.FestivalBackground;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import app.reporting.ErrorReporter;

import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.entity.MobileGamesDetail;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.ConfigFacade;
import sgt.o8app.main.FavoriteListManager;
import sgt.o8app.main.FeatureToggles;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.main.ModuleManager;
import sgt.o8app.main.NotificationQueue;
import sgt.o8app.main.OpPageManager;
import sgt.o8app.main.RemoteConfigHelper;
import sgt.o8app.main.SettingInfo;
import sgt.o8app.main.ReserveSeat.ReserveScheduler;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.ActivityDialog;
import sgt.o8app.ui.common.AppLink;
import sgt.o8app.receivers.NetworkConnectivityReceiver;
import sgt.o8app.ui.common.AutoPollScrollView;
import sgt.o8app.ui.common.CommonWebView;
import sgt.o8app.ui.common.LabelAtlasText;
import sgt.o8app.ui.common.OneLink;
import sgt.o8app.ui.common.OpActivityBar;
import sgt.o8app.ui.common.StoreValueBtn;
import sgt.o8app.ui.common.WebViewDialogV2;
import sgt.o8app.ui.common.WheelMarqueeTextView;
import sgt.o8app.ui.game.fishLobby.FishKingLobbyActivity;
import sgt.o8app.ui.game.fishLobby.GameListManager;
import sgt.o8app.ui.game.gameMenu.GameMenuAdapter;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuItemViewHolder;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.o8app.ui.game.gameMenu.JoinGameHandler;
import sgt.o8app.ui.game.gameMenu.NightItemViewHolder;
import sgt.o8app.ui.game.seriesHall.SeriesHallWebViewActivity;
import sgt.o8app.ui.game.seriesHall.dataBean.ReserveSeatData;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.o8app.ui.settings.SettingsDialogActivity;
import sgt.utils.tool.ResizeTextView;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.GetJpInfo;
import sgt.utils.website.command.ServiceToggleCommand;
import sgt.utils.website.fdsapi.GameEnable;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.DataEntry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.GameEnableObserver;
import sgt.utils.website.observer.GetLevelDataObserver;
import sgt.utils.website.observer.JpInfoObserver;
import sgt.utils.website.observer.JpSeriesHallObserver;
import sgt.utils.website.observer.NativeObserver;
import sgt.utils.website.observer.PlayerPointsObserver;
import sgt.utils.website.observer.ReserveInfoObserver;
import sgt.utils.website.request.BackPackRequest;
import sgt.utils.website.request.CheckMemberGameStatusRequest;
import sgt.utils.website.request.CloseAPIRequest;
import sgt.utils.website.request.Get08NightEventInfoRequest;
import sgt.utils.website.request.GetBlackLobbyInfoRequest;
import sgt.utils.website.request.GetGameMenuStatusRequest;
import sgt.utils.website.request.GetGameOnlineNumRequest;
import sgt.utils.website.request.GetGameScreenshotRuleRequest;
import sgt.utils.website.request.GetMemberReserveSeatRequest;
import sgt.utils.website.request.GetOperationPageActivityRequest;
import sgt.utils.website.request.GetRankIconForGameListRequest;
import sgt.utils.website.request.NewHandFirstOrderRequest;
import sgt.utils.website.request.SetBreakpointsRequest;
import sgt.utils.website.request.VipNotifyRequest;
import sgt.utils.website.updator.ModuleListener;
import sgt.utils.website.updator.ModuleVersionState;
import sgt.utils.website.updator.UpdateCallback;

import gamemenu.GameMenuItemListener;

import app.reserve.PushManager;


/**
 * Much of its state outlives a pause: the root view, adapter, listeners and observers are built
 * once per instance, while the timed loops, polling schedule and jp thread are rebuilt on each
 * resume.
 */
public class GameMenuFragment extends BaseFragment {

    /**
     * Static, so every instance shares it. When set, the next new-user offer branch in
     * requestOperationPage skips its popup, and that branch then resets the flag whether or not it
     * showed anything, so one set suppresses one popup.
     */
    public static boolean skipStoredOfferPopup;

    private BroadcastReceiver receiver;

    /**
     * Built on the first requestGameMenuStatus call and reused by every later request.
     */
    GetGameMenuStatusRequest.GetGameMenuStatusListener gameMenuStatusCallback;

    /**
     * Built on the first requestBlackLobbyStatus call and reused; both of its callbacks check
     * gameMenuTab for null first.
     */
    private GetBlackLobbyInfoRequest.Listener blackLobbyCallback;

    /**
     * Built on the first requestScreenshotRule call and reused.
     */
    private GetGameScreenshotRuleRequest.GetGameScreenshotRuleListener screenshotRuleCallback;

    /**
     * Created by initJoinGameHandler in onSafeCreate and set to null in onSafeDestroy; tile taps,
     * long presses and joins after a download all pass through it.
     */
    private JoinGameHandler joinGameHandler;

    /**
     * Set in onTabSelected; requestJoinGame reads it to stop a launch from the VipBlack tab when
     * the player's VIP level is below 5.
     */
    private GameMenuTabDefine lastSelectedTab;

    /**
     * Set by scrollListener.onScrolled and cleared when the scroll state turns to dragging or
     * idle. While it is true, scrolling does not collapse an expanded gameMenuTab again.
     */
    private boolean isScrolling;

    /**
     * Built on the first requestRankIcons call and reused.
     */
    private GetRankIconForGameListRequest.GetRankIconForGameListListener rankIconCallback;

    /**
     * Built on the first requestVipNotify call and reused, so each entry into the VipBlack tab
     * sends a new request with the same listener.
     */
    private VipNotifyRequest.VipNotifyListener vipNotifyCallback;

    /**
     * Built on the first requestOperationPage call and reused; it reads pageLoaded and
     * offerPending when a reply arrives, not when the request is sent.
     */
    private GetOperationPageActivityRequest.GetOperationPageActivityListener operationPageCallback;

    /**
     * Built on the first requestBreakpoints call that sends a request; its error and failed-result
     * paths post breakpointRetry.
     */
    private SetBreakpointsRequest.SetBreakpointsListener breakpointCallback;

    /**
     * Inflated once by onCreateView; every later onCreateView returns this same view after
     * detaching it from any old parent.
     */
    private View rootView = null;

    private ImageView avatarView = null;

    private ImageView bannerImage = null;

    private ImageView profileButton = null;

    private ImageView vipBadge = null;

    private ImageView bindHintView = null;

    private ImageView vipLevelIcon = null;

    private TextView levelText = null;

    /**
     * Text set by setPointsText; hidden while pointHintText is shown for member game status 1.
     */
    private ResizeTextView pointsText = null;

    /**
     * Shown, and its marquee selection turned on, only while the member game status is 1;
     * gameStatusCallback swaps it with pointsText.
     */
    private TextView pointHintText = null;

    /**
     * Visibility driven by updateUnreadNews from two model flags.
     */
    private ImageView unreadNewsDot = null;

    /**
     * Started in initMarquee and stopped in onSafeDestroy.
     */
    private WheelMarqueeTextView marqueeText = null;

    /**
     * Visible only while the VipBlack tab is applied in switchTab.
     */
    private ImageView vipBackground = null;

    /**
     * Its height is animated by tabHideTask and tabShowTask; its view id also routes clicks to the
     * winners-JP case in viewClickListener.
     */
    private ConstraintLayout tabContainer = null;

    /**
     * Shown by refreshJpValues when the 9201 displayed value is at or above jpFireLimit and no tab
     * height animation runs; hidden while tabContainer collapses.
     */
    private LottieAnimationView tabLottie = null;

    private Button gamesButton = null;

    /**
     * The four counters show the displayed values of keys 9201, 9202, 9203 and 9204 in that order;
     * setupCounters loads their atlases before any text is set.
     */
    private LabelAtlasText jackpotText1 = null;

    private LabelAtlasText jackpotText2 = null;

    private LabelAtlasText jackpotText3 = null;

    private LabelAtlasText jackpotText4 = null;

    /**
     * Threshold for the 9201 fire animation. Each onSafeResume replaces it with the result of
     * parseJpFireLimit.
     */
    private int jpFireLimit = 18000000;

    /**
     * touchBlocker consumes all its touches; onSafeResume starts its polling and onSafePause stops
     * it.
     */
    private AutoPollScrollView bannerScroll = null;

    /**
     * Set to null in onSafeDestroy after its listener is cleared, so callbacks arriving later must
     * check it.
     */
    private GameMenuTab gameMenuTab = null;

    private GameMenuRecommendBanner recommendBanner = null;

    /**
     * Uses a two-span vertical StaggeredGridLayoutManager from setupRecycler; both scroll
     * listeners read positions from it.
     */
    private RecyclerView gameRecycler = null;

    private ImageView helpIcon = null;

    private TextView systemMessageText = null;

    private View overlayView = null;

    /**
     * Lets initRecommendTab pick the first tab only once per fragment instance.
     */
    private boolean initialTabPending = true;

    /**
     * Bound to the main looper, so every runnable posted here touches views safely; onSafePause
     * removes the timed runnables from it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True until the first JpInfoObserver result. That result seeds displayedJpValues with the
     * server values and then starts jpUpdateTask, and onSafeResume only starts jpUpdateTask itself
     * once this is false.
     */
    private boolean firstJpLoad = true;

    private boolean jpSeriesLoaded = false;

    /**
     * Target JP value per game id, written by both JP observers. A ConcurrentHashMap because
     * jpUpdateTask iterates it on the jp thread.
     */
    private final ConcurrentHashMap<Integer, Double> jpValues = new ConcurrentHashMap<>();

    /**
     * Value currently shown per game id. jpUpdateTask moves it towards jpValues on the jp thread
     * while refreshJpValues reads it on the main thread; a game without an entry here is never
     * animated.
     */
    private final ConcurrentHashMap<Integer, Double> displayedJpValues = new ConcurrentHashMap<>();

    /**
     * Together with lastGroupId this names the game last tapped or auto-joined, -1 meaning none
     * yet; switching tabs, pausing and tapping the next tile each call updateGroup with the old
     * pair before it changes.
     */
    private int lastGameId = -1;

    private int lastGroupId = -1;

    /**
     * Written only by checkPendingDownload and passed to openBattleHall when that download
     * finishes.
     */
    private int lastSeatNumber = -1;

    /**
     * Handler on the HandlerThread built in onSafeResume; null from onSafePause until the next
     * resume, and jpUpdateTask stops when it sees null.
     */
    private Handler jpHandler = null;

    /**
     * Looper of the jp HandlerThread; onSafePause quits it, which ends that thread, and
     * onSafeResume builds a new one when this is null.
     */
    private Looper handlerLooper = null;

    /**
     * Created in initTabs; null until setupViews has run, which gameListRefresher checks before
     * its full pass.
     */
    private GameMenuAdapter gameAdapter = null;

    /**
     * Tab currently applied; isOneToOneTab and refreshFavoriteTab read it, and the download log
     * includes it.
     */
    private GameMenuTabDefine currentTabDefine = GameMenuTabDefine.One2Hundred;

    /**
     * Category filter index chosen in gameMenuTab. It indexes the six GameRoom labels in
     * requestJoinGame, logJoinType and downloadGame, so it has to stay within 0 to 5.
     */
    private int gameRoomFilter = 0;

    private PlayerPointsObserver pointsObserver = null;

    private GetLevelDataObserver levelDataObserver = null;

    /**
     * Registered with ModuleManager in initDownloadCallback and removed in onSafeDestroy.
     */
    private ModuleUpdateListener downloadCallback = null;

    /**
     * Built in onSafeCreate and attached on each resume or onReady; onSafePause and onRelease
     * detach it.
     */
    private JpInfoObserver jpInfoWatcher = null;

    private JpSeriesHallObserver jpSeriesWatcher = null;

    private GameEnableObserver gameEnableWatcher = null;

    /**
     * Attached only after a module version check passes, through versionCheckTask or
     * CdnVersionListener.onSuccess.
     */
    private ReserveInfoObserver reserveSeatObserver = null;

    /**
     * Created in onSafeCreate and shared with GameMenuManager; gameListRefresher registers game
     * and group keys in it.
     */
    private PlayerStatsManager playerCountTracker = null;

    /**
     * True until either the first game-enable result or the 15 s gameEnableTimeout runs; whichever
     * comes first clears it, so each of the success and failure logs fires at most once.
     */
    private boolean gameEnableFirstCheck = true;

    /**
     * True until the first CDN version-check success; failures before then log each time, because
     * onFailure does not clear it.
     */
    private boolean cdnFirstCheck = true;

    /**
     * Set when checkPendingDownload starts a download for a pending activity join. While set,
     * progress updates show the loading text and onFinished may open the battle hall with the
     * saved ids; errors and that open clear it.
     */
    private boolean downloadPending = false;

    /**
     * True while tabHideTask or tabShowTask is running; updateTabVisibility starts no new
     * animation and refreshJpValues keeps tabLottie hidden meanwhile.
     */
    private boolean tabAnimating = false;

    /**
     * Full tab height in pixels, the layout dimension times ScaledHelper.getMinScale, computed in
     * setupViews.
     */
    private float tabMaxHeight = 0.0F;

    /**
     * Hidden by initLoadingView unless the account is a guest or has no bound mobile.
     */
    private LottieAnimationView lottieView = null;

    /**
     * One worker thread, so passes of gameListRefresher never overlap; the schedule is cancelled
     * in stopPolling but the executor itself stays.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Handle to the gameListRefresher schedule; while it is non-null, startPolling does not
     * schedule again.
     */
    private ScheduledFuture<?> jpPollFuture = null;

    /**
     * Pass counter for gameListRefresher: 0 or any multiple of 6 means a full pass, other values
     * mean a pass over the visible tiles only.
     */
    private int refreshCount = 0;

    private boolean jpSeriesStarted = false;

    /**
     * Built in initMaintainLineManager before any game-menu status reply can arrive, since that
     * reply's handler dereferences it.
     */
    MaintainLineManager maintainLineManager = null;

    private OpActivityBar opActivityBar = null;

    /**
     * Passed to the adapter in initTabs, so every tile event lands in GameIconClickListener.
     */
    GameIconClickListener gameItemListener = new GameIconClickListener();

    /**
     * Set by autoJoinGame for type 8 games and consumed by the next launchBattleHall, which passes
     * it as is_auto_enter_game and then clears it.
     */
    boolean isAutoJoinGame = false;

    private CommonWebView webView = null;

    private StoreValueBtn storedValueButton = null;

    private int unusedCounter = 0;

    /**
     * False from openGameWhenReady until the next onSafePause; while false, the operation-page
     * reply skips its popups and head-notice broadcast.
     */
    boolean pageLoaded = true;

    /**
     * pendingPosition, pendingGameId and pendingItem describe a join waiting for the list to stop
     * scrolling; joinScrollListener uses them at idle and onSafePause clears the id and item.
     */
    private int pendingPosition = -1;

    private int pendingGameId = -1;

    private GameMenuItem pendingItem = null;

    /**
     * Set by onRecommendBannerClick; the next join that reaches its tile plays a scale pulse
     * before joining and clears the flag.
     */
    private boolean playJoinAnimation = false;

    CountDownTimer closeTimer = null;

    /**
     * While true, jpUpdateTask pushes ids 1272 and 1289 to GameMenuManager on every tick instead
     * of every fifth; set on resume and version-check success, cleared on pause and release.
     */
    private boolean jpPollEnabled = false;

    /**
     * With offerPending this makes the new-user offer fire at most once per instance: checkNewUser
     * clears isNewbie and sets offerPending together.
     */
    boolean isNewbie = true;

    /**
     * Set by checkNewUser for a new user on pending step 999, and cleared once
     * requestOperationPage shows the offer dialog.
     */
    boolean offerPending = false;

    /**
     * Last dialog opened by the rank-week or winners-JP clicks; the closePersonalCardParentDialog
     * broadcast closes its web view.
     */
    private WebViewDialogV2 webDialog = null;

    /**
     * Tracks the visible tile range, drives the tab show and hide animation and collapses an
     * expanded gameMenuTab once per scroll gesture.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        final int stateDragging;

        final int stateSettling;

        final int stateIdle;

        {
            // These match RecyclerView's SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING and
            // SCROLL_STATE_IDLE values.
            stateDragging = 1;
            stateSettling = 2;
            stateIdle = 0;
        }

        @Override
        public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
            // Settling is left out, so a fling after a drag keeps isScrolling as it was and does
            // not collapse the tab a second time.
            if (state == this.stateDragging || state == this.stateIdle) {
                GameMenuFragment.this.isScrolling = false;
            }
        }

        @Override
        public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            // The layout manager has two spans, so each array holds one position per column. The
            // smaller first and the larger last give the range over both columns; for example
            // firsts {4, 5} and lasts {9, 10} give 4 to 10.
            int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(new int[2]);
            int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(new int[2]);
            int firstVisibleItem = Math.min(firstVisibleItemPositions[0], firstVisibleItemPositions[1]);
            int lastVisibleItem = Math.max(lastVisibleItemPositions[0], lastVisibleItemPositions[1]);
            GameMenuFragment.this.updateTabVisibility(firstVisibleItem, lastVisibleItem);
            if (GameMenuFragment.this.gameAdapter != null) {
                // The adapter keeps this range, and gameListRefresher's partial passes read the
                // tiles in it through getItemsInRange.
                GameMenuFragment.this.gameAdapter.setRange(firstVisibleItem, lastVisibleItem);
            }

            // A scroll with the tab closed marks the gesture as started, so opening the tab
            // mid-gesture does not get it closed by the same gesture.
            if (!GameMenuFragment.this.gameMenuTab.expanded) {
                GameMenuFragment.this.isScrolling = true;
            }

            // The first onScrolled after a drag or idle state collapses an open tab once and then
            // marks the gesture as handled.
            if (GameMenuFragment.this.gameMenuTab.expanded && !GameMenuFragment.this.isScrolling) {
                GameMenuFragment.this.gameMenuTab.toggleExpand();
                GameMenuFragment.this.isScrolling = true;
            }
        }
    };

    /**
     * Consumes every touch, so bannerScroll cannot be moved by hand and only its own polling
     * scrolls it.
     */
    private final View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Runs on the scheduler thread every 10 s and sends one GetGameOnlineNumRequest for the games
     * it collects; the reply is applied by onlineNumberCallback.
     */
    private Runnable gameListRefresher = new Runnable() {
        @Override
        public void run() {
            List<GameOnlineNumApi.GameGroupRequest> groupRequests = new ArrayList<>();
            // Cycle example after startPolling: count 0 gives a full pass and sets 1, counts 1 to
            // 5 give visible-range passes rising to 6, and 6 gives the next full pass, so a full
            // pass comes every 60 s with five visible passes between.
            if (GameMenuFragment.this.refreshCount != 0 && GameMenuFragment.this.refreshCount % 6 != 0) {
                // If the list or adapter is missing, the count does not advance and nothing is
                // requested this round.
                if (GameMenuFragment.this.gameRecycler != null && GameMenuFragment.this.gameAdapter != null) {
                    GameMenuFragment.this.refreshCount++;
                    for (GameMenuItem item : GameMenuFragment.this.gameAdapter.getItemsInRange()) {
                        // Only items for which GameIconMapping.isRestricted is true take part in
                        // player counts; all others are skipped here and in the full pass.
                        if (!GameIconMapping.isRestricted(item.gameId)) {
                            continue;
                        }
                        // For items not of type 6, every group of the same game is registered and
                        // requested as well, not only the visible tile's group.
                        if (GameIconMapping.getType(item.gameId) != 6) {
                            GameMenuFragment.this.playerCountTracker.registerKey(item.gameId, item.groupId);
                            for (GameMenuItem groupItem : GameMenuManager.getInstance().getItemsByGameId(item.gameId)) {
                                GameMenuFragment.this.playerCountTracker.registerKey(groupItem.gameId, groupItem.groupId);
                                // Groups without an icon entry are registered in the tracker but
                                // not requested, since the request needs that entry's
                                // detailGameList.
                                if (GameIconMapping.findIconEntry(groupItem.gameId) == null) {
                                    continue;
                                }
                                GameOnlineNumApi.GameGroupRequest info = new GameOnlineNumApi.GameGroupRequest();
                                int gameId = info.gameId = groupItem.gameId;
                                info.groupId = groupItem.groupId;
                                info.detailGameList = GameIconMapping.findIconEntry(gameId).detailGameList;
                                groupRequests.add(info);
                            }
                        }
                        // The visible item itself is requested here for every type, including type
                        // 6, when it has an icon entry.
                        if (GameIconMapping.findIconEntry(item.gameId) == null) {
                            continue;
                        }
                        GameOnlineNumApi.GameGroupRequest info = new GameOnlineNumApi.GameGroupRequest();
                        int gameId = info.gameId = item.gameId;
                        info.groupId = item.groupId;
                        info.detailGameList = GameIconMapping.findIconEntry(gameId).detailGameList;
                        groupRequests.add(info);
                    }
                }
            } else {
                // A full pass resets the counter to 1 so the next five runs take the visible-range
                // branch.
                GameMenuFragment.this.refreshCount = 1;
                if (GameMenuFragment.this.gameAdapter == null) {
                    return;
                }
                for (GameMenuItem item : GameMenuManager.getInstance().getAllItems()) {
                    if (!GameIconMapping.isRestricted(item.gameId)) {
                        continue;
                    }
                    if (GameIconMapping.getType(item.gameId) != 6) {
                        GameMenuFragment.this.playerCountTracker.registerKey(item.gameId, item.groupId);
                    }
                    // Items refreshed within the last 60 s are skipped. Example: an item last
                    // refreshed 45 s ago is left out, one refreshed 61 s ago is requested again.
                    if (System.currentTimeMillis() - item.refreshPlayerCountTime > 60000L
                            && GameIconMapping.findIconEntry(item.gameId) != null) {
                        GameOnlineNumApi.GameGroupRequest info = new GameOnlineNumApi.GameGroupRequest();
                        int gameId = info.gameId = item.gameId;
                        info.groupId = item.groupId;
                        info.detailGameList = GameIconMapping.findIconEntry(gameId).detailGameList;
                        groupRequests.add(info);
                    }
                }
            }

            // An empty list sends no request at all.
            if (groupRequests.size() > 0) {
                GetGameOnlineNumRequest request = new GetGameOnlineNumRequest(GameMenuFragment.this.onlineNumberCallback);
                request.setParameter(groupRequests);
                request.send();
            }
        }
    };

    /**
     * Posted 15 s after the game-enable observer is attached; the first game-enable result removes
     * it. If it runs first, it logs the failure once and clears gameEnableFirstCheck.
     */
    private Runnable gameEnableTimeout = new Runnable() {
        @Override
        public void run() {
            if (GameMenuFragment.this.gameEnableFirstCheck) {
                AppLogger.warnAndSend("GameVersionCheck",
                        "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " FDS game enable check error!");
                GameMenuFragment.this.gameEnableFirstCheck = false;
            }
        }
    };

    /**
     * Posted on each resume and reposted every 30 s by gameStatusCallback while the status stays
     * 1; onSafePause removes it.
     */
    private Runnable gameStatusRequester = new Runnable() {
        @Override
        public void run() {
            new CheckMemberGameStatusRequest(GameMenuFragment.this.gameStatusCallback).send();
        }
    };

    /**
     * Main-thread loop that repaints the counters every 50 ms. onSafeResume, versionCheckTask and
     * checkModuleVersions all post it, and removing it first keeps only one chain. It stops once
     * the service state is not 0.
     */
    private Runnable jpRefreshTask = new Runnable() {
        @Override
        public void run() {
            GameMenuFragment.this.mainHandler.removeCallbacks(GameMenuFragment.this.jpRefreshTask);
            GameMenuFragment.this.refreshJpValues();
            if (GameMenuFragment.this.isAvailable()) {
                GameMenuFragment.this.mainHandler.postAtTime(GameMenuFragment.this.jpRefreshTask, SystemClock.uptimeMillis() + 50L);
            }
        }
    };

    private final Random random = new Random();

    /**
     * Counts jpUpdateTask ticks; at 5 every animated game is pushed and the counter restarts, so
     * with 50 ms ticks the full push happens every 250 ms.
     */
    private int jpTickCounter = 0;

    /**
     * Runs on jpHandler's HandlerThread, not the main thread, every 50 ms; it moves
     * displayedJpValues towards jpValues and pushes the integer results to GameMenuManager, while
     * jpRefreshTask paints the header counters from the same map.
     */
    private final Runnable jpUpdateTask = new Runnable() {
        @Override
        public void run() {
            // onSafePause clears jpHandler and quits its looper. A run that starts after that returns
            // here without rescheduling itself.
            Handler handler = GameMenuFragment.this.jpHandler;
            if (handler == null) {
                return;
            }
            GameMenuFragment.this.jpTickCounter++;
            // Removing before reposting keeps a single chain alive, even though onReady,
            // onSafeResume and the first JP load can each post this task.
            handler.removeCallbacks(GameMenuFragment.this.jpUpdateTask);
            for (Map.Entry<Integer, Double> entry : GameMenuFragment.this.jpValues.entrySet()) {
                int gameId = entry.getKey();
                Double displayed = GameMenuFragment.this.displayedJpValues.get(gameId);
                // A game is animated only when its target is non-zero and it already has a
                // displayed value. Displayed values are seeded only by the first JP load or the
                // first series-hall value of each key, so unseeded games are skipped.
                if (entry.getValue().doubleValue() != 0.0 && displayed != null) {
                    // Ease the displayed value towards the target, 1/240 of the gap per tick.
                    Double newDisplay = displayed + (entry.getValue() - displayed) / 240.0;
                    // Example: displayed 1,000,000 and target 1,240,000 give 1,001,000 after one
                    // tick. A target below the displayed value gives a sum above the target, so
                    // this clamp sets it to the target at once; 1,000,000 towards 900,000 drops
                    // straight to 900,000.
                    if (newDisplay > entry.getValue()) {
                        newDisplay = entry.getValue();
                    }
                    GameMenuFragment.this.displayedJpValues.put(entry.getKey(), newDisplay);
                    if (GameMenuFragment.this.jpTickCounter >= 5) {
                        // intValue truncates, so 1,001,000.7 is pushed as 1,001,000.
                        GameMenuManager.getInstance().updateJp(gameId, newDisplay.intValue());
                        continue;
                    }
                    // Between full pushes only ids 1272 and 1289 are updated, and only while
                    // jpPollEnabled is on and the service state is 0.
                    if (GameMenuFragment.this.jpPollEnabled && (gameId == 1272 || gameId == 1289) && GameMenuFragment.this.isAvailable()) {
                        GameMenuManager.getInstance().updateJp(gameId, newDisplay.intValue());
                    }
                }
            }
            // When the service state is not 0, or the handler is gone, the chain ends here. It
            // restarts from onSafeResume, onReady or the first JP load. The counter is reset
            // only after a push round.
            if (GameMenuFragment.this.isAvailable() && GameMenuFragment.this.jpHandler != null) {
                if (GameMenuFragment.this.jpTickCounter >= 5) {
                    GameMenuFragment.this.jpTickCounter = 0;
                }
                handler.postAtTime(GameMenuFragment.this.jpUpdateTask, SystemClock.uptimeMillis() + 50L);
            }
        }
    };

    /**
     * Waits for ModuleManager to be ready and the service state to be 0, retrying every 3 s;
     * checkModuleVersions posts it when ModuleManager is neither ready nor failed.
     */
    private Runnable versionCheckTask = new Runnable() {
        @Override
        public void run() {
            // Removing first means a post from checkModuleVersions and a pending retry collapse
            // into one chain.
            GameMenuFragment.this.mainHandler.removeCallbacks(GameMenuFragment.this.versionCheckTask);
            if (ModuleManager.isInitialized() && GameMenuFragment.this.isAvailable()) {
                // Progress shown while the module manager was not ready is dismissed once it is.
                BaseActivity activity = (NewMainActivity) GameMenuFragment.this.getActivity();
                if (activity != null) {
                    activity.dismissProgress();
                }

                // Runs VersionCheckTask without forcing, on a new cached thread pool per run;
                // CdnVersionListener runs the same task with forcing.
                new VersionCheckTask().executeOnExecutor(Executors.newCachedThreadPool(), new Boolean[]{Boolean.FALSE});
                GameMenuFragment.this.addObserverSafely(GameMenuFragment.this.gameEnableWatcher);
                GameMenuFragment.this.addObserverSafely(GameMenuFragment.this.reserveSeatObserver);
                // If no game-enable result arrives within 15 s, gameEnableTimeout logs the
                // failure.
                GameMenuFragment.this.mainHandler.postDelayed(GameMenuFragment.this.gameEnableTimeout, 15000L);
                GameMenuFragment.this.mainHandler.postAtTime(GameMenuFragment.this.jpRefreshTask, SystemClock.uptimeMillis() + 50L);
                GameMenuFragment.this.jpPollEnabled = true;
            } else {
                AppLogger.debug("version-check is not ready ..");
                // onSafePause removes this retry, so the wait stops while the fragment is paused.
                GameMenuFragment.this.mainHandler.postDelayed(GameMenuFragment.this.versionCheckTask, 3000L);
            }
        }
    };

    /**
     * Posted after a reserved seat's remaining time by onReserveSeatUpdate; the reply goes to
     * reserveSeatCallback, which can schedule the next one.
     */
    private Runnable reserveSeatRequester = new Runnable() {
        @Override
        public void run() {
            new GetMemberReserveSeatRequest(GameMenuFragment.this.reserveSeatCallback).send();
        }
    };

    /**
     * Shrinks tabContainer by 20 px every 5 ms until its height is 15 px or less, then hides it.
     * Example: from 100 px the steps go 80, 60, 40, 20, 0 and then stop, when each post sees the
     * previous step laid out.
     */
    private Runnable tabHideTask = new Runnable() {
        @Override
        public void run() {
            // Both tasks are removed first so a show and a hide never run at the same time.
            GameMenuFragment.this.tabContainer.removeCallbacks(GameMenuFragment.this.tabHideTask);
            GameMenuFragment.this.tabContainer.removeCallbacks(GameMenuFragment.this.tabShowTask);
            if (GameMenuFragment.this.tabContainer.getHeight() <= 15) {
                GameMenuFragment.this.tabAnimating = false;
                GameMenuFragment.this.tabLottie.setVisibility(View.GONE);
                GameMenuFragment.this.tabContainer.setVisibility(View.INVISIBLE);
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) GameMenuFragment.this.tabContainer.getLayoutParams();
                layoutParams.height -= 20;
                GameMenuFragment.this.tabContainer.setLayoutParams(layoutParams);
                GameMenuFragment.this.tabContainer.postDelayed(GameMenuFragment.this.tabHideTask, 5L);
            }
        }
    };

    /**
     * Grows tabContainer by 30 px every 5 ms from the 15 px set in updateTabVisibility, then snaps
     * to tabMaxHeight. Example: with 200 px the steps go 45, 75 … 195, and 195 ≥ 185 ends it at
     * 200.
     */
    private Runnable tabShowTask = new Runnable() {
        @Override
        public void run() {
            GameMenuFragment.this.tabContainer.removeCallbacks(GameMenuFragment.this.tabHideTask);
            GameMenuFragment.this.tabContainer.removeCallbacks(GameMenuFragment.this.tabShowTask);
            // The 15 px margin lets the last 30 px step stop short of the full height; the snap
            // below sets the exact value.
            if (GameMenuFragment.this.tabContainer.getHeight() >= GameMenuFragment.this.tabMaxHeight - 15.0F) {
                GameMenuFragment.this.tabAnimating = false;
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) GameMenuFragment.this.tabContainer.getLayoutParams();
                layoutParams.height = (int) GameMenuFragment.this.tabMaxHeight;
                GameMenuFragment.this.tabContainer.setLayoutParams(layoutParams);
                GameMenuFragment.this.tabLottie.setVisibility(View.VISIBLE);
                GameMenuFragment.this.tabContainer.setVisibility(View.VISIBLE);
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) GameMenuFragment.this.tabContainer.getLayoutParams();
                layoutParams.height += 30;
                GameMenuFragment.this.tabContainer.setLayoutParams(layoutParams);
                GameMenuFragment.this.tabContainer.postDelayed(GameMenuFragment.this.tabShowTask, 5L);
            }
        }
    };

    /**
     * Resends the breakpoint request every 3 s while the network is up and requestBreakpoints
     * keeps sending; a lost network or a finished breakpoint ends the chain.
     */
    private final Runnable breakpointRetry = new Runnable() {
        // Lives in the runnable and is not reset, so this runnable sends at most three requests
        // over the fragment's life: at counts 0, 1 and 2.
        int retryCount = 0;

        @Override
        public void run() {
            if (NetworkConnectivityReceiver.isNetworkConnected(GameMenuFragment.this.getContext())) {
                if (this.retryCount >= 3) {
                    GameMenuFragment.this.mainHandler.removeCallbacks(GameMenuFragment.this.breakpointRetry);
                } else if (GameMenuFragment.this.requestBreakpoints()) {
                    ++this.retryCount;
                    GameMenuFragment.this.mainHandler.postDelayed(GameMenuFragment.this.breakpointRetry, 3000L);
                } else {
                    GameMenuFragment.this.mainHandler.removeCallbacks(GameMenuFragment.this.breakpointRetry);
                }
            } else {
                GameMenuFragment.this.mainHandler.removeCallbacks(GameMenuFragment.this.breakpointRetry);
            }
        }
    };

    /**
     * Click handler shared by the header views registered in setupViews; a rapid second click is
     * ignored before the view id is examined.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CommonUtils.isRapidClick()) {
                return;
            }
            switch (v.getId()) {
                // The gamesButton id. A tap with gameMenuTab open only closes it; otherwise the
                // rank-week page opens in a web dialog.
                case 2131297030: {
                    AnalyticsHelper.logEvent(GameMenuFragment.this.getClass().getName(), "Lobby_Click_RankWeek");
                    if (GameMenuFragment.this.gameMenuTab.expanded) {
                        GameMenuFragment.this.gameMenuTab.toggleExpand();
                        return;
                    }
                    String url = OpPageManager.getInstance().getRankWeekUrl();
                    String productName = ModelHelper.getString(GlobalModel.Website.productName);
                    // A URL with no query gets "?productName=" plus the name, one that already has
                    // a query gets "&productName=", so the result keeps one question mark.
                    String params = url.contains("?") ? "&productName=" + productName : "?productName=" + productName;
                    GameMenuFragment.this.webDialog = new WebViewDialogV2(GameMenuFragment.this.getContext(), url + params);
                    GameMenuFragment.this.webDialog.show();
                    break;
                }
                // The storedValueButton id: opens the operation dialog and logs the click.
                case 2131297651:
                    ((NewMainActivity) GameMenuFragment.this.getActivity()).showOpDialog();
                    AppLogger.debugAndSend("OpDialogShowError",
                            "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                            + " msg3: \u71df\u904b\u6c34\u4f4d\u5132\u512a3");
                    AnalyticsHelper.logEvent(GameMenuFragment.this.getClass().getName(), "Lobby_Click_StoredOffer");
                    break;
                // The helpIcon id: opens the settings activity with a custom transition.
                case 2131297654: {
                    Intent settingsIntent = new Intent(GameMenuFragment.this.getActivity(), SettingsDialogActivity.class);
                    GameMenuFragment.this.startActivity(settingsIntent);
                    ((NewMainActivity) GameMenuFragment.this.getActivity()).overridePendingTransition(2130772049, 2130772050);
                    AnalyticsHelper.logEvent(GameMenuFragment.this.getClass().getName(), "Lobby_Click_Option");
                    break;
                }
                // The profileButton id: opens the member portfolio and checks for a new user,
                // which can queue the new-user offer.
                case 2131297656: {
                    AnalyticsHelper.logEvent(GameMenuFragment.this.getClass().getName(), "Lobby_Click_Profile");
                    Intent profileIntent = new Intent(GameMenuFragment.this.getActivity(), MemberPortfolioActivity.class);
                    GameMenuFragment.this.startActivity(profileIntent);
                    // Stays disabled until onSafeResume enables it again.
                    GameMenuFragment.this.profileButton.setEnabled(false);
                    // Guest accounts and accounts without a bound mobile also log the bind event.
                    if (ModelHelper.getString(GlobalModel.ProfileKeys.account).contains("@guest")
                            || !ModelHelper.getBoolean(GlobalModel.ProfileKeys.isBindMobile)) {
                        AnalyticsHelper.logEvent(GameMenuFragment.this.getClass().getName(), "newGameMenu_btn_bind_head");
                    }
                    GameMenuFragment.this.checkNewUser();
                    break;
                }
                // Both the id wired in setupViews and the tabContainer id open the winners-JP
                // page, built like the rank-week URL.
                case 2131297665:
                case 2131297668: {
                    AnalyticsHelper.logEvent(GameMenuFragment.this.getClass().getName(), "Lobby_Click_WinnersJP");
                    String url = OpPageManager.getInstance().getWinnersJpUrl();
                    String productName = ModelHelper.getString(GlobalModel.Website.productName);
                    String params = url.contains("?") ? "&productName=" + productName : "?productName=" + productName;
                    GameMenuFragment.this.webDialog = new WebViewDialogV2(GameMenuFragment.this.getContext(), url + params);
                    GameMenuFragment.this.webDialog.show();
                    break;
                }
                // The pointsText id: detaches pointsObserver and attaches it again 500 ms later,
                // so the service can deliver a fresh points value.
                case 2131297678: {
                    DataEntry memberIdEntry = GlobalModel.ProfileKeys.memberId;
                    AppLogger.debugAndSend("PlayerPointsObserver", "MemberID: " + ModelHelper.getInt(memberIdEntry) + " long click");
                    if (WebsiteFacade.getInstance() != null) {
                        AppLogger.debugAndSend("PlayerPointsObserver", "MemberID: " + ModelHelper.getInt(memberIdEntry) + " listener reset");
                        GameMenuFragment.this.removeObserverSafely(GameMenuFragment.this.pointsObserver);
                        GameMenuFragment.this.mainHandler.postDelayed(() -> {
                            GameMenuFragment.this.addObserverSafely(GameMenuFragment.this.pointsObserver);
                        }, 500L);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shares its handling with reserveSeatObserver: ReserveScheduler is updated first, then
     * GameMenuManager and ReserveSeatData.
     */
    private GetMemberReserveSeatRequest.MemberReserveSeatListener reserveSeatCallback = new GetMemberReserveSeatRequest.MemberReserveSeatListener() {
        @Override
        public void onResult(List<GameSeatApi.SeatInfo> seats) {
            GameMenuFragment.this.updateReserveSeat(seats);
            GameMenuFragment.this.notifyReserveSeats(seats);
        }

        @Override
        public void onError(String msg) {
            AppLogger.warn("GetMemberReserveSeat response Error:\n" + msg);
        }
    };

    /**
     * Sets member game status 1 as a hint in place of the points; any other status shows the
     * points again and may trigger the operation page.
     */
    private final CheckMemberGameStatusRequest.CheckMemberGameStatusListener gameStatusCallback = new CheckMemberGameStatusRequest.CheckMemberGameStatusListener() {
        @Override
        public void onFailure(String msg) {
            AppLogger.warn("receive member game status error:\n" + msg);
            AppLogger.debugAndSend("PointHint", "MemberID: " + ModelHelper.currentId + " / onError msg : " + msg);
        }

        @Override
        public void onSuccess(int status, String msg) {
            ModelHelper.setInt(GlobalModel.CacheKeys.memberGameStatus, status);
            // Every status other than 1 is treated the same way here.
            if (status != 1) {
                GameMenuFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (GameMenuFragment.this.pointHintText != null) {
                            GameMenuFragment.this.pointHintText.setVisibility(View.GONE);
                            GameMenuFragment.this.pointHintText.setSelected(false);
                            GameMenuFragment.this.pointsText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                GameMenuFragment.this.refreshPlayerPoints();
                // MyApp.statusChecked is false for the first such reply in the app's life, so that
                // reply skips the operation-page request and later replies make it, unless the
                // questionnaire link key is set.
                if (!OneLink.INSTANCE.isKey("questionnaire") && MyApp.statusChecked) {
                    GameMenuFragment.this.requestOperationPage();
                }
                if (!MyApp.statusChecked) {
                    MyApp.statusChecked = true;
                }
            } else {
                GameMenuFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (GameMenuFragment.this.pointHintText != null) {
                            GameMenuFragment.this.pointHintText.setVisibility(View.VISIBLE);
                            GameMenuFragment.this.pointHintText.setSelected(true);
                            GameMenuFragment.this.pointsText.setVisibility(View.GONE);
                            AppLogger.debugAndSend("PointHint", "MemberID: " + ModelHelper.currentId + " / \u986f\u793a\u8a17\u7ba1\u4e2d");
                        }
                    }
                });
                // While the status stays 1, the check repeats every 30 s; a failure ends the
                // repeat until the next resume.
                GameMenuFragment.this.mainHandler.postDelayed(GameMenuFragment.this.gameStatusRequester, 30000L);
            }
        }
    };

    /**
     * Applies online player counts only on result code 1; any other code or a failed request is
     * logged and the previous counts stay.
     */
    private final GetGameOnlineNumRequest.GetGameOnlineNumListener onlineNumberCallback = new GetGameOnlineNumRequest.GetGameOnlineNumListener() {
        @Override
        public void onSuccess(GameOnlineNumApi.GameGroupResponse response) {
            if (response.resultCode == 1) {
                GameMenuManager.getInstance().applyOnlineNumber(response);
            } else {
                AppLogger.warn("get game online number response Error:\n" + response.resultMsg);
            }
        }

        @Override
        public void onError(String msg) {
            AppLogger.warn("get game online number response Error:\n" + msg);
        }
    };

    /**
     * Applies each night event to GameMenuManager and refreshes the whole list when a tile's
     * status changes.
     */
    private final Get08NightEventInfoRequest.Get08NightEventInfoListener nightEventCallback = new Get08NightEventInfoRequest.Get08NightEventInfoListener() {
        @Override
        public void onSuccess(EventInfoApi.EventInfoResult response) {
            for (EventInfoApi.EventItem event : response.events) {
                // The item is read with group 4 before applyNightEvent, and its status is compared
                // with the event's status to decide on a full refresh.
                GameMenuItem item = GameMenuManager.getInstance().getItem(event.gameId, 4);
                GameMenuManager.getInstance().applyNightEvent(event, true);
                if (item != null && item.night08Item.status != event.status) {
                    GameMenuFragment.this.gameAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onError(String msg) {
            AppLogger.error("getNight08Event onError: " + msg);
        }
    };

    private final CdnVersionListener cdnVersionListener = new CdnVersionListener();

    /**
     * Completes a pending join once the list stops scrolling, playing a scale pulse first when
     * playJoinAnimation is set.
     */
    private RecyclerView.OnScrollListener joinScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
            // Only state 0, idle, acts, and only when both a pending game id and item exist.
            if (state == 0 && GameMenuFragment.this.pendingGameId != -1 && GameMenuFragment.this.pendingItem != null) {
                // Without an animation the join runs at once and the pending fields are cleared.
                if (!GameMenuFragment.this.playJoinAnimation) {
                    GameMenuFragment.this.joinOrShowItem(GameMenuFragment.this.pendingGameId, GameMenuFragment.this.pendingItem);
                    GameMenuFragment.this.pendingPosition = -1;
                    GameMenuFragment.this.pendingGameId = -1;
                    GameMenuFragment.this.pendingItem = null;
                } else {
                    GameMenuFragment.this.playJoinAnimation = false;
                    // The tile has to be bound at that position; if not, the loading view is
                    // closed and no join happens here.
                    RecyclerView.ViewHolder holder = GameMenuFragment.this.gameRecycler.findViewHolderForAdapterPosition(GameMenuFragment.this.pendingPosition);
                    if (holder == null) {
                        GameMenuFragment.this.dismissLoading();
                        return;
                    }
                    // Both axes pulse 1.0, 0.5, 1.2, 1.0 over 500 ms; cancel and end each run the
                    // join with the pending values and clear them.
                    ObjectAnimator animScaleX = ObjectAnimator.ofFloat(holder.itemView, "scaleX",
                            new float[]{1.0F, 0.5F, 1.2F, 1.0F});
                    ObjectAnimator animScaleY = ObjectAnimator.ofFloat(holder.itemView, "scaleY",
                            new float[]{1.0F, 0.5F, 1.2F, 1.0F});
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animScaleX, animScaleY);
                    set.setStartDelay(0L);
                    set.setDuration(500L);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            GameMenuFragment.this.joinOrShowItem(GameMenuFragment.this.pendingGameId, GameMenuFragment.this.pendingItem);
                            GameMenuFragment.this.pendingPosition = -1;
                            GameMenuFragment.this.pendingGameId = -1;
                            GameMenuFragment.this.pendingItem = null;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation, boolean isReverse) {
                            GameMenuFragment.this.joinOrShowItem(GameMenuFragment.this.pendingGameId, GameMenuFragment.this.pendingItem);
                            GameMenuFragment.this.pendingPosition = -1;
                            GameMenuFragment.this.pendingGameId = -1;
                            GameMenuFragment.this.pendingItem = null;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            GameMenuFragment.this.joinOrShowItem(GameMenuFragment.this.pendingGameId, GameMenuFragment.this.pendingItem);
                            GameMenuFragment.this.pendingPosition = -1;
                            GameMenuFragment.this.pendingGameId = -1;
                            GameMenuFragment.this.pendingItem = null;
                        }
                    });
                    // The pulse starts 500 ms after the idle state, not at once.
                    recyclerView.postDelayed(() -> set.start(), 500L);
                }
            }
        }
    };

    /**
     * A page that fails to load hides the web view instead of showing an error page.
     */
    private final CommonWebView.ErrorCallback webViewListener = new CommonWebView.ErrorCallback() {
        @Override
        public void onLoadError() {
            GameMenuFragment.this.webView.setVisibility(View.GONE);
        }
    };

    /**
     * A bag result with result code 1 and a red mark refreshes the bag and notifies other screens;
     * other results are ignored.
     */
    private BackPackRequest.BackPackListener backPackCallback = new BackPackRequest.BackPackListener() {
        @Override
        public void onSuccess(ActivityListApi.ActivityListResult result) {
            if (result.resultCode == 1 && result.hasRed) {
                ((NewMainActivity) GameMenuFragment.this.getActivity()).refreshBackPack();
                OpPageManager.getInstance().setBackPackUpdated(true);
                Intent intent = new Intent(AppConfig.BroadcastActions.opNotifyBox);
                GameMenuFragment.this.getActivity().sendBroadcast(intent);
                // When a game web view is open on a group-V game, that screen gets its own
                // red-point broadcast.
                if (GameWebViewActivity.getInstance() != null
                        && GameIconMapping.isTypeGroupV(GameWebViewActivity.getInstance().getGameId())) {
                    Intent seriesHallIntent = new Intent(AppConfig.BroadcastActions.haotianSlotgameRedpointUpdate);
                    GameMenuFragment.this.sendBroadcastSafe(seriesHallIntent);
                }
            }
        }

        @Override
        public void onError(String msg) {
            AppLogger.error("GetBackPackRequest response Error:\n" + msg);
        }
    };

    /**
     * Fills the adapter with one item list per tab and ties it to GameMenuManager's live data;
     * without a context nothing is built and gameAdapter stays null.
     */
    private void initTabs() {
        if (this.getContext() == null) {
            return;
        }

        this.gameAdapter = new GameMenuAdapter(this, ScaledHelper.getMinScale(), this.gameItemListener);
        // One2Hundred shows the menu items, One2One the primary items, Favorite the items for the
        // saved favorites and VipBlack the secondary items.
        this.gameAdapter.addTabItems(GameMenuTabDefine.One2Hundred, GameMenuManager.getInstance().getMenuItems());
        this.gameAdapter.addTabItems(GameMenuTabDefine.One2One, GameMenuManager.getInstance().getPrimaryItems());
        this.gameAdapter.addTabItems(GameMenuTabDefine.Favorite, GameMenuManager.getInstance().findItemsFor(FavoriteListManager.getFavorites()));
        this.gameAdapter.addTabItems(GameMenuTabDefine.VipBlack, GameMenuManager.getInstance().getSecondaryItems());
        // Later changes to GameMenuManager's items reach the adapter through this live data rather
        // than through the fragment.
        this.gameAdapter.observeItems(GameMenuManager.getInstance().getItemLiveData());
    }

    /**
     * The title is formatted with the VIP level name for requiredLevel; the right button goes to
     * the bank tab and the left button dismisses, as onBankDialogClick decides.
     */
    private void showLevelLimitDialog(int requiredLevel) {
        String title = String.format("\u9650%s\u4ee5\u4e0a\u53ef\u9032\u5165\u904a\u6232", VipLevelMessage.vipLevelName(requiredLevel));
        new NewCommonDialog.DialogBuilder(title, 2131231065, 2131231081)
                .create(this.getContext(), this::onBankDialogClick).show();
    }

    /**
     * Loads three header images from FestivalBackground URLs; each uses one drawable both as
     * placeholder and as error image, so a failed load shows the same default.
     */
    private void loadIcons() {
        RequestManager requestManager = Glide.with(this.avatarView);
        FestivalBackground imageConfig = FestivalBackground.instance;
        ((RequestBuilder) ((RequestBuilder) requestManager.load(imageConfig.getContentBgUrl())
                .placeholder(this.getResources().getDrawable(2131231871))).error(this.getResources().getDrawable(2131231871))).into(this.avatarView);
        ((RequestBuilder) ((RequestBuilder) Glide.with(this.bannerImage).load(imageConfig.getTopBarBgUrl())
                .placeholder(this.getResources().getDrawable(2131232361))).error(this.getResources().getDrawable(2131232361))).into(this.bannerImage);
        ((RequestBuilder) ((RequestBuilder) Glide.with(this.helpIcon).load(imageConfig.getTopBarSettingUrl())
                .placeholder(this.getResources().getDrawable(2131231313))).error(this.getResources().getDrawable(2131231313))).into(this.helpIcon);
    }

    /**
     * The right button switches to the bank tab; the left button does nothing beyond the dialog's
     * own handling.
     */
    private void showDiamondLimitDialog() {
        if (this.getContext() == null) {
            return;
        }

        String message = this.getString(2131755702);
        new NewCommonDialog.DialogBuilder(message, 2131231065, 2131231081)
                .create(this.getContext(), this::onBankDialogClickRight).show();
    }

    /**
     * Runs once per root view from onCreateView, and only after onSafeCreate; bindViews has to
     * come first because every later step reads the bound fields.
     */
    private void setupViews() {
        this.bindViews();
        this.setupCounters();
        double dimension = this.getResources().getDimension(2131165628);
        double scale = ScaledHelper.getMinScale();
        // Example: a 100 px dimension at minimum scale 0.8 gives a tabMaxHeight of 80 px.
        this.tabMaxHeight = (float) (dimension * scale);
        this.webView.setUrlCallBack(this.webViewListener);
        this.bannerScroll.setOnTouchListener(this.touchBlocker);
        this.profileButton.setOnClickListener(this.viewClickListener);
        this.helpIcon.setOnClickListener(this.viewClickListener);
        this.storedValueButton.setOnClickListener(this.viewClickListener);
        this.gamesButton.setOnClickListener(this.viewClickListener);
        this.tabContainer.setOnClickListener(this.viewClickListener);
        this.rootView.findViewById(2131297665).setOnClickListener(this.viewClickListener);
        this.pointsText.setOnClickListener(this.viewClickListener);
        this.helpIcon.setEnabled(true);
        // initTabs creates gameAdapter, which setupRecycler then hands to the list, so this order
        // is required.
        this.initTabs();
        this.setupRecycler();
        this.setupTabSelection();
        this.setupBanner();
        this.initMainBottomBar();
        this.loadIcons();
        // Fills the level label from the model and starts the marquee and the first tab choice
        // before the overlay is stacked.
        this.refreshLevelLabel();
        this.initMarquee();
        this.initRecommendTab();
        // Comes last so the overlay, list and tab are raised above the views set up before.
        this.setupOverlay();
        this.opActivityBar.setWebViewDialogDismissListener(new OpActivityBar.WebViewDismissListener() {
        });
    }

    /**
     * Does nothing when the fragment is not attached to a NewMainActivity.
     */
    private void showMessageDialog(String message, String title, NewMainActivity.DialogType type) {
        NewMainActivity mainActivity = this.getMainActivity();
        if (mainActivity != null) {
            mainActivity.showDialog(message, title, type);
        }
    }

    /**
     * A game missing from GameListManager counts as under maintenance.
     */
    private boolean isMaintain(int gameId, int groupId) {
        MobileGamesDetail detail = GameListManager.getInstance().findGame(gameId, groupId);
        return detail == null || detail.isMaintain();
    }

    /**
     * The progress text is shown on the activity's UI thread, so it can be called from any thread.
     */
    private void showLoading(String text) {
        NewMainActivity mainActivity = this.getMainActivity();
        if (mainActivity != null) {
            mainActivity.runOnUiThread(() -> showLoadingOn(mainActivity, text));
        }
    }

    /**
     * Makes the main activity's left panel visible on each resume.
     */
    private void refreshMainActivity() {
        NewMainActivity mainActivity = this.getMainActivity();
        if (mainActivity != null) {
            mainActivity.setLeftPanelVisible(true);
        }
    }

    private void setLastJoinIds(int gameId, int groupId) {
        this.lastGameId = gameId;
        this.lastGroupId = groupId;
    }

    /**
     * Message formatted with SettingInfo.getLevel; the right button goes to the bank tab and the
     * left button switches to One2Hundred.
     */
    private void showOneToOneLimitDialog() {
        new NewCommonDialog.DialogBuilder(this.getString(2131755853, Integer.valueOf(SettingInfo.getLevel())), 2131231061, 2131231081)
                .create(this.getContext(), this::onOneToOneLimitDialogClick).show();
    }

    /**
     * Listener for gameMenuTab. tabId indexes GameMenuTabDefine.values(), so it has to be 0 to 3;
     * tabIndex equals the ordinal for all four values, so tabIndex and values() convert both ways.
     */
    private void onTabSelected(int tabId, int roomId) {
        GameMenuTabDefine define = GameMenuTabDefine.values()[tabId];
        this.lastSelectedTab = GameMenuTabDefine.values()[tabId];
        this.recommendBanner.updateForTab(tabId);
        this.currentTabDefine = define;
        AnalyticsHelper.currentBetTab = define;
        this.switchTab(define.tabIndex);
        this.setGameFilterIndex(roomId);
        // A tab change drops any state JoinGameHandler kept for the previous tab.
        this.joinGameHandler.reset();
    }

    /**
     * Pending step 999 in the bottom bar is what marks a new user here; the first match per
     * instance clears isNewbie and queues the new-user offer for requestOperationPage.
     */
    private void checkNewUser() {
        if (((NewMainActivity) this.getContext()).getBottomBarHelper() == null) {
            return;
        }
        boolean isNewUser = ((NewMainActivity) this.getContext()).getBottomBarHelper().getPendingStep() == 999;
        if (this.isNewbie && isNewUser) {
            this.isNewbie = false;
            this.offerPending = true;
        }
    }

    /**
     * collapseGameTab, collapseGameTabOnDelay and collapseGameTabLater share one body: they close
     * gameMenuTab only if it exists and is open.
     */
    private void collapseGameTab() {
        GameMenuTab tab = this.gameMenuTab;
        if (tab != null && tab.expanded) {
            tab.toggleExpand();
        }
    }

    /**
     * A missing dot view is logged with the member id and nothing else happens.
     */
    private void updateUnreadNews() {
        if (this.unreadNewsDot == null) {
            AppLogger.debugAndSend("GameMenuFragmentShowUnreadNewsInfo", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
            return;
        }
        boolean hasUnreadNewsInfo = ModelHelper.getBoolean(GlobalModel.CacheKeys.hasUnreadNewsInfo);
        boolean isRedDotClear = ModelHelper.getBoolean(GlobalModel.ProfileKeys.isRedDotClear);
        // The dot hides only when there is no unread news and the red dot is marked clear; either
        // flag alone keeps it visible.
        if (!hasUnreadNewsInfo && isRedDotClear) {
            this.unreadNewsDot.setVisibility(View.GONE);
        } else {
            this.unreadNewsDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a banner tap by finding the game's tab, switching tab and filter in timed steps and
     * then opening the game after a fixed delay.
     */
    private void onRecommendBannerClick(int gameId, int groupId, String url) {
        int currentTabId = this.gameMenuTab.getCurrentTab();
        // -999 marks a banner with no game: no analytics event is sent and it returns before any
        // join.
        if (gameId != -999) {
            Map<String, String> params = new HashMap<>();
            params.put("gameID", Integer.toString(gameId));
            params.put("GroupID", Integer.toString(groupId));
            AnalyticsHelper.logEventWithParams(this.getClass().getName(), "Lobby_Click_RecommendGame", params);
        }

        int targetGameId;
        // Supported games are looked up as 1272 and special type 18 games as 1348, since their
        // tiles are listed under those ids.
        if (GameListManager.getInstance().isGameSupported(gameId)) {
            targetGameId = 1272;
        } else if (GameIconMapping.isSpecialType18(gameId)) {
            targetGameId = 1348;
        } else {
            targetGameId = gameId;
        }

        int gameIndex;
        GameMenuTabDefine targetTab;
        // Group 22 games live in the One2Hundred list; other groups are looked up in One2One and
        // then in VipBlack.
        if (groupId == 22) {
            gameIndex = GameMenuManager.getInstance().indexOfMenuGame(targetGameId);
            targetTab = GameMenuTabDefine.One2Hundred;
        } else {
            gameIndex = GameMenuManager.getInstance().indexOfPrimaryGame(targetGameId);
            targetTab = GameMenuTabDefine.One2One;
            if (gameIndex == -1) {
                gameIndex = GameMenuManager.getInstance().indexOfSecondaryGame(targetGameId);
                targetTab = GameMenuTabDefine.VipBlack;
            }
        }

        // A game in none of the lists is ignored.
        if (gameIndex == -1) {
            return;
        }

        // A tap while One2Hundred is showing only moves to One2One with the filter reset; a second
        // tap then joins.
        if (currentTabId == GameMenuTabDefine.One2Hundred.tabIndex) {
            this.selectTab(GameMenuTabDefine.One2One);
            GameMenuTab tab = this.gameMenuTab;
            tab.vipSelected = false;
            if (this.gameRoomFilter != 0) {
                tab.setGameFilterIndex(0);
            }
            return;
        }

        if (gameId == -999) {
            return;
        }

        // VipBlack games need the black lobby to be enabled; otherwise the VIP limit page opens.
        if (targetTab.tabIndex == GameMenuTabDefine.VipBlack.ordinal() && !this.gameMenuTab.blackLobbyEnabled) {
            this.showWebDialog(ModelHelper.getString(GlobalModel.CacheKeys.vipLimitUrl));
            return;
        }

        this.showLoading("");
        this.playJoinAnimation = true;
        boolean needSwitchTab = targetTab.tabIndex != currentTabId;
        boolean needResetFilter = this.gameRoomFilter != 0;
        GameMenuTabDefine tabToSelect = targetTab;
        int delay;
        // Nothing to change: the tab is selected again and the game opens after 500 ms.
        if (!needSwitchTab && !needResetFilter) {
            this.selectTab(targetTab);
            delay = 500;
        } else {
            // Changes are made with the tab panel open and then closed again.
            this.gameMenuTab.toggleExpand();
            // Example: a tab switch plus a filter reset selects the tab at 400 ms, resets the
            // filter at 800 ms, closes the panel at 1200 ms and opens the game at 1500 ms.
            if (needSwitchTab && needResetFilter) {
                this.recommendBanner.postDelayed(() -> this.selectTabFirst(tabToSelect), 400L);
                this.recommendBanner.postDelayed(() -> this.resetFilterLater(), 800L);
                this.recommendBanner.postDelayed(() -> this.collapseGameTabOnDelay(), 1200L);
                delay = 1500;
            } else {
                // Only one change: it runs at 400 ms, the panel closes at 800 ms and the game
                // opens at 1100 ms.
                if (needSwitchTab) {
                    this.recommendBanner.postDelayed(() -> this.selectTabLater(tabToSelect), 400L);
                    this.recommendBanner.postDelayed(() -> this.collapseGameTabLater(), 800L);
                } else {
                    this.recommendBanner.postDelayed(() -> this.resetFilter(), 400L);
                    this.recommendBanner.postDelayed(() -> this.collapseGameTab(), 800L);
                }
                delay = 1100;
            }
        }

        // Used as a one-shot delay: onTick does nothing and onFinish starts openGameWhenReady.
        new CountDownTimer(delay, 100L) {
            @Override
            public void onFinish() {
                GameMenuFragment.this.openGameWhenReady(gameId, groupId);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * Shows the upgrade card message once: the stored name is cleared right after, so the next
     * resume shows nothing until a new name is stored.
     */
    private void showUpgradeCardDialog() {
        DataEntry upgradeCardEntry = GlobalModel.CacheKeys.upgradeCardName;
        if (!ModelHelper.getString(upgradeCardEntry).isEmpty()) {
            this.showMessageDialog(this.getString(2131755484, ModelHelper.getString(upgradeCardEntry)), null,
                    NewMainActivity.DialogType.UPGRADE_CARD);
            ModelHelper.setString(upgradeCardEntry, "");
        }
    }

    /**
     * Setting refreshCount to 0 makes the next run a full pass. Only one schedule exists at a
     * time, even though onSafeResume and onReady both call this. The first run is after 1 ms,
     * then every 10 s.
     */
    private void startPolling() {
        this.refreshCount = 0;
        if (this.jpPollFuture == null) {
            this.jpPollFuture = this.scheduler.scheduleAtFixedRate(this.gameListRefresher, 1L, 10000L, TimeUnit.MILLISECONDS);
        }
    }

    private void collapseGameTabOnDelay() {
        GameMenuTab tab = this.gameMenuTab;
        if (tab != null && tab.expanded) {
            tab.toggleExpand();
        }
    }

    /**
     * Starts the loading screen with the item's ids, the launch's join type ordinal, the reserved
     * seat number and page index 3.
     */
    private void startLoadingActivity(JoinGameHandler.LaunchParams params) {
        Intent intent = new Intent(this.getActivity(), LoadingActivity.class);
        intent.putExtra("game_id", params.item.gameId);
        intent.putExtra("group_id", params.item.groupId);
        intent.putExtra("join_type", params.joinType.ordinal());
        intent.putExtra("seat_number", params.item.getReserveNumber());
        intent.putExtra("page_index", 3);
        this.startActivity(intent);
    }

    /**
     * cancel(false) lets a pass already running finish; the field is cleared only when the cancel
     * succeeds.
     */
    private void stopPolling() {
        Future future = this.jpPollFuture;
        if (future != null && future.cancel(false)) {
            this.jpPollFuture = null;
        }
    }

    private void collapseGameTabLater() {
        GameMenuTab tab = this.gameMenuTab;
        if (tab != null && tab.expanded) {
            tab.toggleExpand();
        }
    }

    /**
     * Rebuilds the Favorite list from the saved favorites, only while that tab is applied, so
     * newly added favorites show on resume and on tab switch.
     */
    private void refreshFavoriteTab() {
        GameMenuTabDefine currentTab = this.currentTabDefine;
        GameMenuTabDefine favorite = GameMenuTabDefine.Favorite;
        if (currentTab == favorite) {
            GameMenuAdapter adapter = this.gameAdapter;
            if (adapter != null) {
                adapter.setTabItems(favorite, GameMenuManager.getInstance().findItemsFor(FavoriteListManager.getFavorites()));
            }
        }
    }

    /**
     * A null avatar URL sets the default image instead of loading.
     */
    private void loadUserAvatar() {
        String avatarUrl = ModelHelper.getString(GlobalModel.ProfileKeys.avatarUrl);
        if (avatarUrl != null) {
            ImageLoader.loadImageWithPlaceholder(avatarUrl, this.profileButton, AppConfig.HeaderDimens.dimen1,
                    AppConfig.HeaderDimens.dimen2, AppConfig.HeaderDimens.dimen3, 2, 2131231646, 2131231646, null);
        } else {
            this.profileButton.setImageResource(2131231646);
        }
    }

    /**
     * Left keeps the player on One2Hundred; right opens RegisterActivity for the existing account
     * to bind a mobile.
     */
    private void onBindDialogClick(NewCommonDialog dialog, NewCommonDialog.WitchBtn whitch) {
        if (whitch == NewCommonDialog.WitchBtn.LEFT) {
            AnalyticsHelper.logEvent(this.getClass().getName(), "phone_gameicon_alert_btn1");
            this.selectTab(GameMenuTabDefine.One2Hundred);
        } else {
            Intent intent = new Intent(this.getContext(), RegisterActivity.class);
            intent.putExtra("is_register", false);
            intent.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
            intent.putExtra("account_existed", true);
            intent.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileKeys.sourceId));
            intent.putExtra("comeFrom", 1);
            AnalyticsHelper.logEvent(this.getClass().getName(), "phone_gameicon_alert_btn2");
            this.startActivity(intent);
        }
    }

    /**
     * The hint hides only when a mobile is bound and no hint is requested; either condition alone
     * keeps it visible.
     */
    private void updateBindHint() {
        if (ModelHelper.getBoolean(GlobalModel.ProfileKeys.isBindMobile) && !ModelHelper.getBoolean(GlobalModel.ProfileKeys.needBindHint)) {
            this.bindHintView.setVisibility(View.GONE);
        } else {
            this.bindHintView.setVisibility(View.VISIBLE);
        }
    }

    private void onBankDialogClick(NewCommonDialog dialog, NewCommonDialog.WitchBtn whitch) {
        if (whitch == NewCommonDialog.WitchBtn.RIGHT) {
            if (this.getContext() != null) {
                ((NewMainActivity) this.getContext()).switchTab(NewMainActivity.Tab.BANK);
            }
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Runs only after levelText is bound, and the text is set on the UI thread.
     */
    private void refreshLevelLabel() {
        if (this.levelText != null) {
            this.runOnUiThreadSafe(() -> this.refreshLevelText());
        }
    }

    private void onBankDialogClickRight(NewCommonDialog dialog, NewCommonDialog.WitchBtn whitch) {
        if (whitch == NewCommonDialog.WitchBtn.RIGHT) {
            ((NewMainActivity) this.getContext()).switchTab(NewMainActivity.Tab.BANK);
        }
    }

    /**
     * Broadcasts the points update and asks open game web views to refresh, then rewrites the
     * label on the UI thread.
     */
    private void refreshPlayerPoints() {
        this.sendBroadcastSafe(new Intent(AppConfig.BroadcastActions.updatePoint));
        double points = ModelHelper.getDouble(GlobalModel.ProfileKeys.points);
        // Open game screens are asked to refresh only for a positive balance; 0 or less leaves
        // them alone.
        if (GameWebViewActivity.getInstance() != null && points > 0.0) {
            GameWebViewActivity.getInstance().refreshPointsIfReady();
        }

        if (H5GameWebViewActivity.getInstance() != null && points > 0.0) {
            H5GameWebViewActivity.getInstance().refreshPointIfReady();
        }

        this.runOnUiThreadSafe(() -> this.setPointsText(points));
    }

    /**
     * GameMenuManager applies the seats and calls onReserveSeatUpdate with the seat it picks, then
     * the seat list is stored in ReserveSeatData.
     */
    private void notifyReserveSeats(List<GameSeatApi.SeatInfo> seats) {
        GameMenuManager.getInstance().applyReserveSeats(seats, this::onReserveSeatUpdate);
        ReserveSeatData.Companion.setData(seats);
    }

    private void onOneToOneLimitDialogClick(NewCommonDialog dialog, NewCommonDialog.WitchBtn whitch) {
        if (whitch == NewCommonDialog.WitchBtn.RIGHT) {
            if (this.getContext() != null) {
                ((NewMainActivity) this.getContext()).switchTab(NewMainActivity.Tab.BANK);
            }
        } else {
            this.selectTab(GameMenuTabDefine.One2Hundred);
        }
    }

    /**
     * Any existing alarm is cancelled first, so a new list replaces old reservations instead of
     * adding to them.
     */
    private void updateReserveSeat(List<GameSeatApi.SeatInfo> seats) {
        ReserveScheduler.getInstance().cancelAlarm();
        if (ReserveScheduler.getInstance().isReserveEnabled()) {
            ReserveScheduler.getInstance().updateReservations(seats, ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
        }
    }

    /**
     * Levels of 10000 and above are shown as the bare number; below that the formatted string
     * resource is used, so 9999 and 10000 take different formats.
     */
    private void refreshLevelText() {
        int level = ModelHelper.getInt(GlobalModel.ProfileKeys.level);
        if (level >= 10000) {
            this.levelText.setText(String.valueOf(level));
        } else {
            this.levelText.setText(this.getString(2131756163, Integer.valueOf(level)));
        }
    }

    /**
     * VIP levels 2 to 6 each have their own icon and only 5 and 6 show the badge; every other
     * level gets the default icon and no badge.
     */
    private void updateVipIcon() {
        switch (ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel)) {
            case 2:
                this.vipLevelIcon.setImageResource(2131232403);
                this.vipBadge.setVisibility(View.GONE);
                break;
            case 3:
                this.vipLevelIcon.setImageResource(2131232404);
                this.vipBadge.setVisibility(View.GONE);
                break;
            case 4:
                this.vipLevelIcon.setImageResource(2131232405);
                this.vipBadge.setVisibility(View.GONE);
                break;
            case 5:
                this.vipLevelIcon.setImageResource(2131232406);
                this.vipBadge.setVisibility(View.VISIBLE);
                this.vipBadge.setImageResource(2131231820);
                break;
            case 6:
                this.vipLevelIcon.setImageResource(2131232407);
                this.vipBadge.setVisibility(View.VISIBLE);
                this.vipBadge.setImageResource(2131231818);
                break;
            default:
                this.vipLevelIcon.setImageResource(2131232402);
                this.vipBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches an observer to WebsiteFacade when both the service and the observer exist; a
     * RemoteException is only printed.
     */
    private void addObserverSafely(NativeObserver observer) {
        try {
            WebsiteFacade service = WebsiteFacade.getInstance();
            if (service != null && observer != null) {
                service.addObserver(observer);
            }
        } catch (NullPointerException e) {
            throw new NullPointerException("IsFragmentDoCreateInvoked " + this.jpFireLimit);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Balances of 1,000,000 or more drop decimals, e.g. 1234567.89 shows as 1,234,568; smaller
     * ones keep two, e.g. 1234.5 shows as 1,234.50. Symbols follow the default locale.
     */
    private void setPointsText(double points) {
        if (this.pointsText != null) {
            String formattedPoints = new DecimalFormat(points >= 1000000.0 ? ",###" : ",##0.00").format(points);
            this.pointsText.setText(formattedPoints);
        }
    }

    /**
     * Completes a join stored under VirtualTreasureKeys: selects the game's tab, opens the right
     * screen for its type and clears pendingJoin.
     */
    private void handlePendingJoin() {
        DataEntry pendingGameEntry = GlobalModel.VirtualTreasureKeys.pendingGameId;
        // Runs only with a non-zero pending game id and pendingJoin set.
        if (ModelHelper.getInt(pendingGameEntry) != 0 && ModelHelper.getBoolean(GlobalModel.VirtualTreasureKeys.pendingJoin)) {
            int gameId = ModelHelper.getInt(pendingGameEntry);
            DataEntry pendingGroupEntry = GlobalModel.VirtualTreasureKeys.pendingGroupId;
            int groupId = ModelHelper.getInt(pendingGroupEntry);
            // Tab choice: a secondary game goes to VipBlack, group 22 to One2Hundred and anything
            // else to One2One.
            if (GameMenuManager.getInstance().indexOfSecondaryGame(gameId) != -1) {
                this.selectTab(GameMenuTabDefine.VipBlack);
            } else if (groupId == 22) {
                this.selectTab(GameMenuTabDefine.One2Hundred);
            } else {
                this.selectTab(GameMenuTabDefine.One2One);
            }

            if (GameIconMapping.getType(gameId) == 5) {
                String url = "";
                int flag = 0;
                // The last item whose group matches wins; with no match the URL stays empty and
                // the flag 0.
                for (GameMenuItem item : GameMenuManager.getInstance().getItemsByGameId(ModelHelper.getInt(pendingGameEntry))) {
                    if (item.groupId == groupId) {
                        url = item.url;
                        flag = item.gameFlag;
                    }
                }
                String gameUrl = url;
                int gameFlag = flag;
                // The H5 game opens 500 ms later and reads the pending ids from the model again at
                // that time.
                this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        H5GameWebViewActivity.startGame(GameMenuFragment.this.getActivity(), gameUrl,
                                ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.pendingGameId),
                                ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.pendingGroupId), gameFlag, false, -1, -1);
                    }
                }, 500L);
            } else if (GameIconMapping.isTypeGroupV(gameId)) {
                GameMenuItem item = GameMenuManager.getInstance().getItem(gameId, groupId);
                if (item != null) {
                    ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.fromSeriesHall, true);
                    // A reserved seat, meaning a reserve number other than -1, rejoins it;
                    // otherwise a random seat is taken.
                    int joinType = (item.getReserveNumber() != -1 ? GameActivity.JoinType.BAKC_TO_RESERVED
                            : GameActivity.JoinType.RANDOM_SEAT).ordinal();
                    SeriesHallWebViewActivity.startWithJoinType(this.getContext(), item.gameId, item.groupId, joinType);
                }
            } else if (GameIconMapping.isType17(gameId)) {
                GameMenuItem item = GameMenuManager.getInstance().getItem(gameId, groupId);
                if (item != null) {
                    ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.fromSeriesHall, true);
                    SeriesHallWebViewActivity.start(this.getContext(), item.gameId, item.groupId);
                }
            } else {
                // Other types go through the loading screen with the NORMAL join type.
                Intent joinIntent = new Intent(this.getContext(), LoadingActivity.class);
                joinIntent.putExtra("game_id", ModelHelper.getInt(pendingGameEntry));
                joinIntent.putExtra("group_id", ModelHelper.getInt(pendingGroupEntry));
                joinIntent.putExtra("join_type", GameActivity.JoinType.NORMAL.ordinal());
                joinIntent.putExtra("page_index", 3);
                this.startActivity(joinIntent);
            }
            // Only pendingJoin is cleared; the stored ids stay in the model.
            ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.pendingJoin, false);
        }
    }

    private void onReserveSeatUpdate(GameSeatApi.SeatInfo seat) {
        if (seat != null) {
            // The next reserve-seat request runs after seat.remainTime ms, and onSafePause removes
            // it.
            this.mainHandler.postDelayed(this.reserveSeatRequester, seat.remainTime);
        }

        // The pair checked is the last tapped or auto-joined game, not the seat passed in.
        if (!GameMenuManager.getInstance().hasGame(this.lastGameId, this.lastGroupId)) {
            GameMenuItem reserveMenu = GameMenuManager.getInstance().getItem(this.lastGameId, this.lastGroupId);
            if (reserveMenu != null && reserveMenu.isShowSeatView) {
                GameMenuManager.getInstance().updateGroup(this.lastGameId, this.lastGroupId);
            }
        }
    }

    /**
     * Final step of every banner or auto join; each path through it closes the loading view.
     */
    private void joinOrShowItem(int gameId, GameMenuItem item) {
        // Secondary games need VIP level 5 or more; otherwise the VIP limit page opens instead.
        if (GameMenuManager.getInstance().indexOfSecondaryGame(gameId) != -1 && !this.isVipLevel()) {
            this.showWebDialog(ModelHelper.getString(GlobalModel.CacheKeys.vipLimitUrl));
            this.dismissLoading();
            return;
        }
        if (item == null) {
            this.dismissLoading();
            return;
        }
        // A tile in maintenance shows a message instead of joining.
        if (item.layoutType == MenuType.GAME_MAINTAIN) {
            this.showMessageDialog(this.getString(2131755458), null, NewMainActivity.DialogType.MESSAGE);
        } else {
            this.joinGameHandler.pear(item, this.isOneToOneTab());
        }
        this.dismissLoading();
    }

    /**
     * The animation view is shown only for guest or unbound accounts, and with the questionnaire
     * link key also the free-play dialog, with the timeout formatted in twice.
     */
    private void initLoadingView() {
        this.lottieView.setVisibility(View.GONE);
        if (ModelHelper.getString(GlobalModel.ProfileKeys.account).contains("@guest")
                || !ModelHelper.getBoolean(GlobalModel.ProfileKeys.isBindMobile)) {
            this.lottieView.setVisibility(View.VISIBLE);
            if (OneLink.INSTANCE.isKey("questionnaire")) {
                this.showMessageDialog(this.getString(2131756252, Integer.valueOf(SettingInfo.getTimeout()),
                        Integer.valueOf(SettingInfo.getTimeout())), null, NewMainActivity.DialogType.FREE_PLAY);
            }
        }
    }

    /**
     * Opens the battle hall with the item's ids and the auto-enter flag, then clears that flag so
     * it applies to one launch.
     */
    private void launchBattleHall(JoinGameHandler.LaunchParams params) {
        Intent intent = new Intent(this.getActivity(), BattleNewHallActivity.class);
        intent.addFlags(537001984);
        intent.putExtra("game_id", params.item.gameId);
        intent.putExtra("group_id", params.item.groupId);
        intent.putExtra("is_auto_enter_game", this.isAutoJoinGame);
        this.startActivity(intent);
        this.isAutoJoinGame = false;
    }

    private void setupOverlay() {
        this.overlayView.bringToFront();
        this.gameRecycler.bringToFront();
        this.gameMenuTab.bringToFront();
        this.overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (GameMenuFragment.this.gameMenuTab.expanded) {
                    GameMenuFragment.this.gameMenuTab.toggleExpand();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Only game 1272 opens the fish-king lobby; other ids do nothing here.
     */
    private void openFishKingLobby(JoinGameHandler.LaunchParams params) {
        if (params.item.gameId == 1272 && this.getContext() != null) {
            FishKingLobbyActivity.launch(this.requireContext(), params.item.groupId);
        }
    }

    /**
     * Opens the scratch card screen with the game id only.
     */
    private void openScratchCard(JoinGameHandler.LaunchParams params) {
        Intent intent = new Intent(this.getActivity(), ScratchCardActivity.class);
        intent.addFlags(537001984);
        intent.putExtra("game_id", params.item.gameId);
        this.startActivity(intent);
    }

    /**
     * Completes a join stored by an activity: reads the first cached group from the main activity
     * and either opens its battle hall or starts the game's module download.
     */
    private synchronized void checkPendingDownload() {
        DataEntry flag = GlobalModel.CacheKeys.activityJoinPending;
        if (ModelHelper.getBoolean(flag)) {
            // Only the first cached entry is used; an empty or missing list leaves the flag set.
            List<GameGroupListApi.GameGroup> items = ((NewMainActivity) this.getActivity()).getCachedItems();
            if (items != null && items.size() != 0) {
                int gameId = items.get(0).gameId;
                int groupId = items.get(0).groupId;
                int seat = items.get(0).userIndex;
                // Nothing happens while a game screen is open, and the flag stays set for a later
                // call.
                if (!GameMenuManager.getInstance().isGameActivityOpen()) {
                    GameMenuItem item = GameMenuManager.getInstance().getItem(gameId, groupId);
                    if (item == null) {
                        return;
                    }

                    MenuType layoutType = item.layoutType;
                    // Tiles showing download or update start the module download and keep the ids
                    // and seat, so ModuleUpdateListener.onFinished can open the battle hall when
                    // it ends.
                    if (layoutType != MenuType.DOWNLOAD_BUTTON && layoutType != MenuType.UPDATE_BUTTON) {
                        // Playable tiles open the battle hall at once and clear the flag; other
                        // tile types leave it set.
                        if (layoutType == MenuType.SINGLE_BUTTON || layoutType == MenuType.QUICK_PLAY
                                || layoutType == MenuType.RESERVE_SEAT) {
                            ((NewMainActivity) this.getActivity()).openBattleHall(gameId, groupId, seat);
                            ModelHelper.setBoolean(flag, false);
                        }
                    } else {
                        AnalyticsHelper.logEventWithIds("\u4e0b\u8f09\u904a\u6232", item.gameId, -1, "Game_Download");
                        // The module id is the normalized game id as text; a download that does
                        // not start leaves everything unchanged.
                        if (ModuleManager.downloadModule(Integer.toString(GameIconMapping.normalizeGameId(item.gameId)))) {
                            this.downloadPending = true;
                            GameMenuManager.getInstance().setMenuType(item.gameId, MenuType.DOWNLOAD_PROGRESS, false);
                            this.lastGameId = gameId;
                            this.lastGroupId = groupId;
                            this.lastSeatNumber = seat;
                            this.showLoading(this.getString(2131755485, Integer.valueOf(0)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the launch as coming from the series hall before starting it.
     */
    private void openSeriesHall(JoinGameHandler.LaunchParams params) {
        ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.fromSeriesHall, true);
        Context context = this.getContext();
        GameMenuItem item = params.item;
        SeriesHallWebViewActivity.start(context, item.gameId, item.groupId);
    }

    /**
     * Picks the screen by game type; every path adds the game to favorites, the first two before
     * returning.
     */
    private void launchGame(JoinGameHandler.LaunchParams params) {
        // Type 17 opens the series hall without a join type; group-V games pass the join type's
        // ordinal.
        if (GameIconMapping.isType17(params.item.gameId)) {
            GameMenuItem selectedItem = params.item;
            FavoriteListManager.addToFavorites(selectedItem.gameId, selectedItem.groupId);
            FragmentActivity activity = this.getActivity();
            GameMenuItem launchItem = params.item;
            SeriesHallWebViewActivity.start(activity, launchItem.gameId, launchItem.groupId);
            return;
        }
        if (GameIconMapping.isTypeGroupV(params.item.gameId)) {
            GameMenuItem selectedItem = params.item;
            FavoriteListManager.addToFavorites(selectedItem.gameId, selectedItem.groupId);
            FragmentActivity activity = this.getActivity();
            GameMenuItem launchItem = params.item;
            SeriesHallWebViewActivity.startWithJoinType(activity, launchItem.gameId, launchItem.groupId, params.joinType.ordinal());
            return;
        }
        // Type 5 games open as H5 with the reserved seat number; others open as a game web view.
        if (GameIconMapping.getType(params.item.gameId) == 5) {
            FragmentActivity activity = this.getActivity();
            GameMenuItem selectedItem = params.item;
            H5GameWebViewActivity.startGame(activity, selectedItem.url, selectedItem.gameId, selectedItem.groupId,
                    selectedItem.gameFlag, false, params.joinType.ordinal(), params.item.getReserveNumber());
        } else {
            GameMenuItem selectedItem = params.item;
            String url = selectedItem.url;
            // Type 21 gets IntoGameType 1 for a NORMAL join and 0 otherwise, e.g. a URL ending in
            // "?a=1" becomes "?a=1&IntoGameType=1".
            if (GameIconMapping.getType(selectedItem.gameId) == 21) {
                url = url + "&IntoGameType=" + (params.joinType.ordinal() == GameActivity.JoinType.NORMAL.ordinal() ? 1 : 0);
            }

            AppLink.AppLinkValue link = AppLink.INSTANCE.getValue();
            // A pending shared link with a game id above 0 adds its parameters once and is then
            // reset, so a second launch does not reuse them.
            if (link.getGameid() > 0) {
                url = url + String.format("&shareLinkParamsString=%s", link.getShareLinkParamsString());
                AppLink.INSTANCE.reset();
            }

            FragmentActivity activity = this.getActivity();
            boolean enabledGroupTwo = GameIconMapping.isEnabledGroupTwo(params.item.gameId);
            GameMenuItem launchItem = params.item;
            GameWebViewActivity.launch(activity, url, enabledGroupTwo, launchItem.gameId, launchItem.groupId);
        }

        GameMenuItem selectedItem = params.item;
        FavoriteListManager.addToFavorites(selectedItem.gameId, selectedItem.groupId);
    }

    /**
     * Picks the starting tab once per instance: a player below both settings thresholds lets the
     * new-hand request decide, anyone else starts on One2One.
     */
    private void initRecommendTab() {
        if (!this.initialTabPending) {
            return;
        }
        this.initialTabPending = false;
        if (ModelHelper.getDouble(GlobalModel.ProfileKeys.points) < SettingInfo.getLevel()
                && ModelHelper.getInt(GlobalModel.ProfileKeys.level) < SettingInfo.getMode()) {
            this.requestNewHandOrder();
        } else {
            this.selectTab(GameMenuTabDefine.One2One);
        }
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private CloseAPIRequest.CloseAPIListener joinCloseApiListener = null;

    /**
     * Sends a close-API request first; the launch happens only when its reply has result code 1.
     */
    private void requestJoinGame(JoinGameHandler.LaunchParams params, JoinGameHandler.LaunchGameType type) {
        new CloseAPIRequest(joinCloseApiListener = new CloseAPIRequest.CloseAPIListener() {
            @Override
            public void onError(String msg) {
                GameMenuFragment.this.showMessageDialog(GameMenuFragment.this.getString(2131755623), null, NewMainActivity.DialogType.MESSAGE);
                ErrorReporter.reportCrash(new Exception("GameMenuFragment Close API Request error : " + msg), null);
                AppLogger.debugAndSend("CloseAPI Error", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,msg" + msg);
            }

            @Override
            public void onSuccess(int resultCode, String msg) {
                if (resultCode == 1) {
                    // Launching from VipBlack needs VIP level 5 or more; otherwise the VIP limit
                    // page opens.
                    if (GameMenuFragment.this.lastSelectedTab == GameMenuTabDefine.VipBlack && !GameMenuFragment.this.isVipLevel()) {
                        GameMenuFragment.this.showWebDialog(ModelHelper.getString(GlobalModel.CacheKeys.vipLimitUrl));
                        return;
                    }

                    // Group-V and type 17 games also need member game status 0; any other status
                    // shows a message and is logged.
                    if (GameIconMapping.isTypeGroupV(params.item.gameId) || GameIconMapping.isType17(params.item.gameId)) {
                        DataEntry status = GlobalModel.CacheKeys.memberGameStatus;
                        if (ModelHelper.getInt(status) != 0) {
                            GameMenuFragment.this.showMessageDialog(GameMenuFragment.this.getString(2131755624), null, NewMainActivity.DialogType.MESSAGE);
                            AppLogger.debugAndSend("CheckMemberGameStatus",
                                    "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,Status:"
                                    + ModelHelper.getInt(status));
                            return;
                        }
                    }

                    // Six labels indexed by gameRoomFilter for the analytics event, so the filter
                    // has to be 0 to 5.
                    String[] gameRooms = {"\u5168\u90e8", "\u8f2a\u8f49", "\u8996\u8a0a", "\u67cf\u9752", "\u96fb\u5b50",
                            "\u68cb\u724c"};
                    Map<String, String> eventParams = new HashMap<>();
                    eventParams.put("GameID", "" + params.item.gameId);
                    eventParams.put("GroupID", "" + params.item.groupId);
                    eventParams.put("GameRoom", gameRooms[GameMenuFragment.this.gameRoomFilter]);
                    AnalyticsHelper.logEventWithParams(getClass().getName(), "Lobby_Click_GameIcon", eventParams);
                    // Each launch type has its own opener; web games and plain joins also log
                    // their join type.
                    switch (type) {
                        case LaunchScratch:
                            GameMenuFragment.this.openScratchCard(params);
                            break;
                        case LaunchWebGame:
                            GameMenuFragment.this.logJoinType(params);
                            GameMenuFragment.this.launchGame(params);
                            break;
                        case LaunchEntranceGame:
                            GameMenuFragment.this.openFishKingLobby(params);
                            break;
                        case LaunchBattleHallGame:
                            GameMenuFragment.this.launchBattleHall(params);
                            break;
                        case LaunchSeriesHallGame:
                            GameMenuFragment.this.openSeriesHall(params);
                            break;
                        case JoinGame:
                            GameMenuFragment.this.logJoinType(params);
                            GameMenuFragment.this.startLoadingActivity(params);
                            break;
                        default:
                            break;
                    }
                } else {
                    // A non-success result shows the same error as a failed request and reports
                    // it.
                    GameMenuFragment.this.showMessageDialog(GameMenuFragment.this.getString(2131755623), null, NewMainActivity.DialogType.MESSAGE);
                    ErrorReporter.reportCrash(new Exception("GameMenuFragment Close API Request error : ResultCode not success"), null);
                    AppLogger.debugAndSend("CloseAPI Error", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,msg" + msg);
                }
            }
        }).send();
    }

    /**
     * Resolves a game and group from a link or banner into a tile: maps ids, picks the tab, then
     * joins at once, scrolls to the tile, or leaves the join to joinScrollListener.
     */
    final void autoJoinGame(int gameId, int groupId) {
        AppLogger.debugAndSend("isAutoJoinGame ", "MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ", isAutoJoinGame: true");
        // For type 8 games the original group is kept in the model and the group is mapped: icon
        // type 5 except 1193 goes through mapJoinGroup (4 to 22, anything else to 5); other non-22
        // groups become 4.
        if (GameIconMapping.getType(gameId) == 8) {
            this.isAutoJoinGame = true;
            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.originGroupId, groupId);
            if (GameIconMapping.findIconEntry(gameId).iconType == 5 && gameId != 1193) {
                groupId = this.mapJoinGroup(groupId);
            } else if (groupId != 22) {
                groupId = 4;
            }
        } else {
            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.originGroupId, 0);
        }

        // Supported games are joined through the 1272 tile after a maintenance check; the real id
        // is kept in fishGameId.
        if (GameListManager.getInstance().isGameSupported(gameId)) {
            if (this.isMaintain(gameId, groupId)) {
                GameMenuItem maintainItem = GameMenuManager.getInstance().getItem(gameId, groupId);
                // A game in maintenance passes only when its item has flag 16384 and
                // fishMaintainPass is set; otherwise a message shows and loading closes.
                if (maintainItem == null || !FlagChecks.hasFlag16384(maintainItem.gameFlag)) {
                    this.showMessageDialog(this.getString(2131755458), null, NewMainActivity.DialogType.MESSAGE);
                    this.dismissLoading();
                    return;
                }
                if (!ModelHelper.getBoolean(GlobalModel.CacheKeys.fishMaintainPass)) {
                    this.showMessageDialog(this.getString(2131755458), null, NewMainActivity.DialogType.MESSAGE);
                    this.dismissLoading();
                    return;
                }
            }
            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.fishGameId, gameId);
            gameId = 1272;
            if (groupId != 22) {
                groupId = 4;
            }
        }

        // Any id that normalizes to 1194 is looked up as 1194.
        if (GameIconMapping.normalizeGameId(gameId) == 1194) {
            gameId = 1194;
        }

        int gameIndex;
        // Group 22 games are looked up in the One2Hundred list; others in the special list for
        // type 23 or the primary list.
        if (groupId == 22) {
            gameIndex = GameMenuManager.getInstance().indexOfMenuGame(gameId);
            this.selectTab(GameMenuTabDefine.One2Hundred);
        } else {
            if (GameIconMapping.getType(gameId) == 23) {
                gameIndex = GameMenuManager.getInstance().indexOfSpecialGame(gameId);
            } else {
                gameIndex = GameMenuManager.getInstance().indexOfPrimaryGame(gameId);
            }
            if (gameIndex != -1) {
                // Type 19 joins only when its night item status is 2; otherwise loading closes and
                // nothing joins.
                if (GameIconMapping.getType(gameId) == 19 && GameMenuManager.getInstance().getItem(gameId, groupId).night08Item.status != 2) {
                    this.dismissLoading();
                    return;
                }
                this.selectTab(GameMenuTabDefine.One2One);
            }
            // A game also in the secondary list moves to VipBlack, which needs VIP level 5 or more
            // or an enabled black lobby.
            if (GameMenuManager.getInstance().indexOfSecondaryGame(gameId) != -1) {
                if (!this.isVipLevel() && !this.gameMenuTab.blackLobbyEnabled) {
                    this.showWebDialog(ModelHelper.getString(GlobalModel.CacheKeys.vipLimitUrl));
                    this.dismissLoading();
                    return;
                }
                gameIndex = GameMenuManager.getInstance().indexOfSecondaryGame(gameId);
                this.selectTab(GameMenuTabDefine.VipBlack);
            }
            // Special type 18 games use the index of the 1348 tile.
            if (GameIconMapping.isSpecialType18(gameId)) {
                gameIndex = GameMenuManager.getInstance().indexOfPrimaryGame(1348);
            }
        }

        // A game in no list clears the stored original group and nothing joins.
        if (gameIndex == -1) {
            ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.originGroupId, 0);
        } else {
            // A stored original group from the type 8 mapping replaces the mapped group for the
            // item lookup.
            int originGroupId = ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.originGroupId);
            if (originGroupId != 0) {
                groupId = originGroupId;
            }
            GameMenuItem item = GameMenuManager.getInstance().getItem(gameId, groupId);
            if (item == null) {
                this.dismissLoading();
                return;
            }
            this.setLastJoinIds(gameId, groupId);
            // Type 23 joins at once without scrolling.
            if (GameIconMapping.getType(gameId) == 23) {
                this.joinOrShowItem(gameId, item);
            } else {
                RecyclerView recycler = this.gameRecycler;
                // The positions of the first and last child views give the range of bound tiles; a
                // target inside it is scrolled so its top meets the list top.
                int firstPosition = recycler.getChildAdapterPosition(recycler.getChildAt(0));
                int lastPosition = recycler.getChildAdapterPosition(recycler.getChildAt(recycler.getChildCount() - 1));
                if (gameIndex >= firstPosition && gameIndex <= lastPosition) {
                    // gameIndex − firstPosition picks the target's child view; its top is how far
                    // it sits from the list top.
                    int top = this.gameRecycler.getChildAt(gameIndex - firstPosition).getTop();
                    this.gameRecycler.scrollBy(0, top);
                    // A top of 0 means the tile is already aligned, so the join happens now; any
                    // other top leaves the join to the pending fields below.
                    if (top == 0) {
                        if (this.playJoinAnimation) {
                            this.playJoinAnimation = false;
                            RecyclerView.ViewHolder holder = this.gameRecycler.findViewHolderForAdapterPosition(gameIndex);
                            if (holder == null) {
                                this.dismissLoading();
                                return;
                            }
                            ObjectAnimator animScaleX = ObjectAnimator.ofFloat(holder.itemView, "scaleX",
                                    new float[]{1.0F, 0.5F, 1.2F, 1.0F});
                            ObjectAnimator animScaleY = ObjectAnimator.ofFloat(holder.itemView, "scaleY",
                                    new float[]{1.0F, 0.5F, 1.2F, 1.0F});
                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(animScaleX, animScaleY);
                            set.setStartDelay(0L);
                            set.setDuration(500L);
                            int finalTargetGameId = gameId;
                            set.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    super.onAnimationCancel(animation);
                                    GameMenuFragment.this.joinOrShowItem(finalTargetGameId, item);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation, boolean isReverse) {
                                    GameMenuFragment.this.joinOrShowItem(finalTargetGameId, item);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    GameMenuFragment.this.joinOrShowItem(finalTargetGameId, item);
                                }
                            });
                            set.start();
                        } else {
                            this.joinOrShowItem(gameId, item);
                        }
                    }
                } else {
                    // A tile outside the bound range is scrolled to smoothly, and
                    // joinScrollListener joins when the scroll settles.
                    this.gameRecycler.smoothScrollToPosition(gameIndex);
                }
            }
            // These fields are set on every found path, including right after an immediate join.
            // joinScrollListener uses them only when a scroll reaches idle, and onSafePause clears
            // them.
            this.pendingPosition = gameIndex;
            this.pendingGameId = gameId;
            this.pendingItem = item;
        }
    }

    /**
     * Binds every header, counter, tab and list view from rootView; each later setup step reads
     * these fields.
     */
    private void bindViews() {
        this.profileButton = (ImageView) this.rootView.findViewById(2131297656);
        this.vipBadge = (ImageView) this.rootView.findViewById(2131297664);
        this.bindHintView = (ImageView) this.rootView.findViewById(2131297657);
        this.vipLevelIcon = (ImageView) this.rootView.findViewById(2131297662);
        this.levelText = (TextView) this.rootView.findViewById(2131297677);
        this.pointsText = (ResizeTextView) this.rootView.findViewById(2131297678);
        this.pointHintText = (TextView) this.rootView.findViewById(2131297679);
        this.systemMessageText = (TextView) this.rootView.findViewById(2131297676);
        this.vipBackground = (ImageView) this.rootView.findViewById(2131297663);
        this.storedValueButton = (StoreValueBtn) this.rootView.findViewById(2131297651);
        this.opActivityBar = (OpActivityBar) this.rootView.findViewById(2131297670);
        this.helpIcon = (ImageView) this.rootView.findViewById(2131297654);
        this.unreadNewsDot = (ImageView) this.rootView.findViewById(2131297659);
        this.marqueeText = (WheelMarqueeTextView) this.rootView.findViewById(2131297680);
        this.lottieView = (LottieAnimationView) this.rootView.findViewById(2131297669);
        this.avatarView = (ImageView) this.rootView.findViewById(2131297655);
        this.bannerImage = (ImageView) this.rootView.findViewById(2131298265);
        this.tabContainer = (ConstraintLayout) this.rootView.findViewById(2131297668);
        this.tabLottie = (LottieAnimationView) this.rootView.findViewById(2131297666);
        this.gamesButton = (Button) this.rootView.findViewById(2131297030);
        this.jackpotText1 = (LabelAtlasText) this.rootView.findViewById(2131297031);
        this.jackpotText2 = (LabelAtlasText) this.rootView.findViewById(2131297032);
        this.jackpotText3 = (LabelAtlasText) this.rootView.findViewById(2131297033);
        this.jackpotText4 = (LabelAtlasText) this.rootView.findViewById(2131297034);
        this.webView = (CommonWebView) this.rootView.findViewById(2131297681);
        this.gameMenuTab = (GameMenuTab) this.rootView.findViewById(2131297675);
        this.recommendBanner = (GameMenuRecommendBanner) this.rootView.findViewById(2131297967);
        this.gameRecycler = (RecyclerView) this.rootView.findViewById(2131297674);
        this.bannerScroll = (AutoPollScrollView) this.rootView.findViewById(2131297092);
        this.overlayView = this.rootView.findViewById(2131298494);
    }

    /**
     * The adapter refilters only when the index actually changes.
     */
    private void setGameFilterIndex(int index) {
        if (this.gameRoomFilter == index) {
            return;
        }
        this.gameRoomFilter = index;
        this.gameAdapter.setCategoryFilter(index);
    }

    /**
     * Returns true when a request was sent, which needs a network connection and a breakpoint
     * index other than 4; breakpointRetry uses the result to decide whether to go on.
     */
    private boolean requestBreakpoints() {
        if (NetworkConnectivityReceiver.isNetworkConnected(this.getContext()) && ModelHelper.getInt(GlobalModel.ProfileKeys.breakpointIndex) != 4) {
            if (this.breakpointCallback == null) {
                this.breakpointCallback = new SetBreakpointsRequest.SetBreakpointsListener() {
                    // Timestamp pattern for the logs, yyyyMMdd_HHmmss in the default locale.
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                    String dateStamp = null;

                    @Override
                    public void onError(String msg) {
                        this.dateStamp = this.format.format(new Date());
                        AppLogger.debugAndSend("SetBreakpointsRequest",
                                "SetBreakpoints response Error: " + msg + " Date:" + this.dateStamp + " MemberId:"
                                + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " GAME_ID:"
                                + ModelHelper.getInt(GlobalModel.ProfileKeys.breakpointGameId) + " Index:"
                                + ModelHelper.getInt(GlobalModel.ProfileKeys.breakpointIndex));
                        GameMenuFragment.this.mainHandler.postDelayed(GameMenuFragment.this.breakpointRetry, 3000L);
                    }

                    @Override
                    public void onSuccess(GameGroupCheckApi.CheckResult response) {
                        this.dateStamp = this.format.format(new Date());
                        String stamp = this.dateStamp;
                        int memberId = ModelHelper.getInt(GlobalModel.ProfileKeys.memberId);
                        int gameId = ModelHelper.getInt(GlobalModel.ProfileKeys.breakpointGameId);
                        DataEntry indexEntry = GlobalModel.ProfileKeys.breakpointIndex;
                        AppLogger.debugAndSend("SetBreakpointsRequest",
                                "SetBreakpoints onResponse:  Date:" + stamp + " MemberId:" + memberId + " GAME_ID:" + gameId
                                + " Index:" + ModelHelper.getInt(indexEntry));
                        // Result code 1 stores index 4, so later calls return false and the retry
                        // chain ends; any other code posts breakpointRetry after 3 s.
                        if (response.resultCode == 1) {
                            ModelHelper.setInt(indexEntry, 4);
                        } else {
                            GameMenuFragment.this.mainHandler.postDelayed(GameMenuFragment.this.breakpointRetry, 3000L);
                        }
                    }
                };
            }

            SetBreakpointsRequest request = new SetBreakpointsRequest(this.breakpointCallback);
            request.setParameter(ModelHelper.getInt(GlobalModel.ProfileKeys.breakpointGameId), ModelHelper.getInt(GlobalModel.ProfileKeys.breakpointGroupId));
            request.send();
            return true;
        }
        return false;
    }

    /**
     * Applies a tab to the adapter and to the VIP views; the previous game group is refreshed
     * first.
     */
    private void switchTab(int tabId) {
        GameMenuTabDefine tab = GameMenuTabDefine.values()[tabId];
        if (tab == GameMenuTabDefine.Favorite) {
            this.refreshFavoriteTab();
        }

        // The last tapped game's group is refreshed before the tab changes.
        GameMenuManager.getInstance().updateGroup(this.lastGameId, this.lastGroupId);
        this.gameAdapter.applyTab(tab);
        switch (tab) {
            case One2One:
            case One2Hundred:
            case Favorite:
                this.vipBackground.setVisibility(View.GONE);
                this.webView.setVisibility(View.GONE);
                break;
            case VipBlack:
                this.vipBackground.setVisibility(View.VISIBLE);
                // The black-lobby web view shows only in mode 1 with a non-empty URL; otherwise it
                // stays hidden.
                if (ModelHelper.getInt(GlobalModel.CacheKeys.blackLobbyMode) == 1) {
                    DataEntry key = GlobalModel.CacheKeys.blackLobbyUrl;
                    if (!ModelHelper.getString(key).isEmpty()) {
                        this.webView.setVisibility(View.VISIBLE);
                        this.webView.setUrl(ModelHelper.getString(key));
                    }
                }
                // Every switch to VipBlack asks for a VIP notice, which opens a web dialog when
                // the reply carries a URL.
                this.requestVipNotify();
                break;
            default:
                break;
        }
    }

    private void requestGameMenuStatus() {
        if (this.gameMenuStatusCallback == null) {
            this.gameMenuStatusCallback = new GetGameMenuStatusRequest.GetGameMenuStatusListener() {
                @Override
                public void onSuccess(GameGroupParser.GameGroupResult menuStatus) {
                    // maintainLineManager is updated before GameMenuManager, and then the service
                    // and the series-hall screens are notified.
                    GameMenuFragment.this.maintainLineManager.applyUpdates(menuStatus);
                    GameMenuManager.getInstance().applyMenuStatus(menuStatus);
                    ServiceRegistry.getConnection().send(107, null);
                    GameMenuFragment.this.sendBroadcastSafe(new Intent(AppConfig.BroadcastActions.updateSeriesHallGameStatus));
                }

                @Override
                public void onError(String errorMsg) {
                    AppLogger.debugAndSend("GetGameMenuStatusRequest.onError:: ",
                            "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ", Msg : " + errorMsg);
                }
            };
        }

        new GetGameMenuStatusRequest(this.gameMenuStatusCallback).send();
    }

    /**
     * The two stored screenshot rules are read elsewhere from GameScreenshotRuleKeys.
     */
    private void requestScreenshotRule() {
        if (this.screenshotRuleCallback == null) {
            this.screenshotRuleCallback = new GetGameScreenshotRuleRequest.GetGameScreenshotRuleListener() {
                @Override
                public void onRulesLoaded(int betRule, int bonusRule) {
                    ModelHelper.setInt(GlobalModel.GameScreenshotRuleKeys.betRule, betRule);
                    ModelHelper.setInt(GlobalModel.GameScreenshotRuleKeys.bonusRule, bonusRule);
                }

                @Override
                public void onError(String error) {
                    AppLogger.debugAndSend("UploadGameScreenError",
                            "memberid: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ", getGameScreenshotRule onError: "
                            + error);
                }
            };
        }

        new GetGameScreenshotRuleRequest(this.screenshotRuleCallback).send();
    }

    /**
     * Reads jpFireExceed from the rd_parameter JSON in remote config. Example:
     * {"jpFireExceed":20000000} gives 20000000; text that is not JSON or has no such key gives
     * 18000000.
     */
    private int parseJpFireLimit() {
        RemoteConfigHelper.fetchRemoteConfig();
        String config = RemoteConfigHelper.getString2("rd_parameter", "");
        try {
            return new JSONObject(config).getInt("jpFireExceed");
        } catch (JSONException e) {
            e.printStackTrace();
            return 18000000;
        }
    }

    /**
     * Registers or unregisters one receiver for six lobby actions; the receiver is built once and
     * reused, and no context means nothing happens.
     */
    private void registerReceiver(boolean register) {
        Context context = this.getContext();
        if (context == null) {
            return;
        }
        if (register) {
            if (this.receiver == null) {
                this.receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // A game menu status update also asks for night events.
                        if (action.equals(AppConfig.BroadcastActions.updateGameMenuStatus)) {
                            GameMenuFragment.this.requestGameMenuStatus();
                            GameMenuFragment.this.requestNightEvent();
                        } else if (action.equals(AppConfig.BroadcastActions.updateGameRankIcon)) {
                            GameMenuFragment.this.requestRankIcons();
                        } else if (action.equals(AppConfig.BroadcastActions.updateNewsHint)) {
                            GameMenuFragment.this.updateUnreadNews();
                        } else if (action.equals(AppConfig.BroadcastActions.bagItemHint)) {
                            // A bag hint refreshes the news dot and asks for the bag's red state.
                            GameMenuFragment.this.updateUnreadNews();
                            new BackPackRequest(GameMenuFragment.this.backPackCallback).send();
                        } else if (action.equals(AppConfig.BroadcastActions.fortuneMoney)) {
                            // fortuneMoney must carry "vip" and "point" extras.
                            String vip = intent.getExtras().getString("vip");
                            int point = intent.getExtras().getInt("point");
                            GameMenuFragment.this.systemMessageText.setText(GameMenuFragment.this.getString(2131755482, vip,
                                    Integer.valueOf(point)));
                            GameMenuFragment.this.systemMessageText.setVisibility(View.VISIBLE);
                        } else if (action.equals(AppConfig.BroadcastActions.closePersonalCardParentDialog) && GameMenuFragment.this.webDialog != null) {
                            GameMenuFragment.this.webDialog.closeWebView();
                        }
                    }
                };
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConfig.BroadcastActions.updateGameMenuStatus);
            filter.addAction(AppConfig.BroadcastActions.updateGameRankIcon);
            filter.addAction(AppConfig.BroadcastActions.updateNewsHint);
            filter.addAction(AppConfig.BroadcastActions.fortuneMoney);
            filter.addAction(AppConfig.BroadcastActions.bagItemHint);
            filter.addAction(AppConfig.BroadcastActions.closePersonalCardParentDialog);
            // Registered without a handler, so onReceive runs on the main thread and may touch
            // views.
            context.registerReceiver(this.receiver, filter);
        } else {
            context.unregisterReceiver(this.receiver);
        }
    }

    /**
     * The server decides the first tab: result code 1 or an error gives One2Hundred, any other
     * code One2One.
     */
    private void requestNewHandOrder() {
        new NewHandFirstOrderRequest(new NewHandFirstOrderRequest.NewHandFirstOrderListener() {
            @Override
            public void onError(String error) {
                AppLogger.warn("GetNewHandFirstOrderRequest.Error:\n" + error);
                GameMenuFragment.this.selectTab(GameMenuTabDefine.One2Hundred);
            }

            @Override
            public void onSuccess(int resultCode, String msg) {
                if (resultCode == 1) {
                    GameMenuFragment.this.selectTab(GameMenuTabDefine.One2Hundred);
                } else {
                    GameMenuFragment.this.selectTab(GameMenuTabDefine.One2One);
                }
            }
        }).send();
    }

    /**
     * Each call registers a new listener and replaces the field; onSafeDestroy removes only the
     * last one.
     */
    private void initDownloadCallback() {
        ModuleManager.addStatusListener(this.downloadCallback = new ModuleUpdateListener());
    }

    /**
     * Detaches an observer when the service exists; a RemoteException is only printed.
     */
    private void removeObserverSafely(NativeObserver observer) {
        try {
            WebsiteFacade service = WebsiteFacade.getInstance();
            if (service != null) {
                service.removeObserver(observer);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Result 1 with a non-empty URL opens that page in a web dialog.
     */
    private void requestVipNotify() {
        if (this.vipNotifyCallback == null) {
            this.vipNotifyCallback = new VipNotifyRequest.VipNotifyListener() {
                @Override
                public void onError(String errorMsg) {
                    AppLogger.debugAndSend("VipNotifyRequest.onError:: \n", errorMsg);
                }

                @Override
                public void onResult(UrlResultParser.UrlResult result) {
                    if (result.result == 1 && !result.url.isEmpty()) {
                        GameMenuFragment.this.showWebDialog(result.url);
                    }
                }
            };
        }

        new VipNotifyRequest(this.vipNotifyCallback).send();
    }

    /**
     * An error clears the rank icons in GameMenuManager; a success replaces them with the
     * response.
     */
    private void requestRankIcons() {
        if (this.rankIconCallback == null) {
            this.rankIconCallback = new GetRankIconForGameListRequest.GetRankIconForGameListListener() {
                @Override
                public void onError(String error) {
                    GameMenuManager.getInstance().applyRank(null);
                    AppLogger.warnAndSend("GetRankIconForGameListRequest",
                            "receive get rank icon for game list response Error:\n" + error);
                }

                @Override
                public void onSuccess(ActivityEventApi.EventListResult response) {
                    GameMenuManager.getInstance().applyRank(response);
                    GameMenuAdapter adapter = GameMenuFragment.this.gameAdapter;
                }
            };
        }

        new GetRankIconForGameListRequest(this.rankIconCallback).send();
    }

    /**
     * Returns null when detached or hosted by another activity type, so each caller's null check
     * covers both.
     */
    private NewMainActivity getMainActivity() {
        if (this.getActivity() != null && this.getActivity() instanceof NewMainActivity) {
            return (NewMainActivity) this.getActivity();
        }
        return null;
    }

    /**
     * The progress view is closed on the activity's UI thread, so it can be called from any
     * thread.
     */
    final void dismissLoading() {
        NewMainActivity mainActivity = this.getMainActivity();
        if (mainActivity != null) {
            mainActivity.runOnUiThread(() -> mainActivity.dismissProgress());
        }
    }

    /**
     * Collapses the tab once the first visible tile is past position 1 and brings it back at
     * position 1 or less; an animation already running blocks a new one.
     */
    private void updateTabVisibility(int firstVisibleItem, int lastVisibleItem) {
        if (!this.tabAnimating) {
            if (firstVisibleItem > 1 && this.tabContainer.getVisibility() == View.VISIBLE) {
                this.tabAnimating = true;
                this.tabLottie.setVisibility(View.GONE);
                this.tabContainer.post(this.tabHideTask);
            } else if (firstVisibleItem <= 1 && this.tabContainer.getVisibility() == View.INVISIBLE) {
                this.tabAnimating = true;
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.tabContainer.getLayoutParams();
                // The show animation always starts from 15 px, the same margin tabHideTask stops
                // at.
                layoutParams.height = 15;
                this.tabContainer.setLayoutParams(layoutParams);
                this.tabContainer.post(this.tabShowTask);
            }
        }
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private CloseAPIRequest.CloseAPIListener webCloseApiListener = null;

    /**
     * Close-API request sent from onReady when no game screen is open; results are only logged and
     * reported.
     */
    private void sendCloseApiForWeb() {
        new CloseAPIRequest(webCloseApiListener = new CloseAPIRequest.CloseAPIListener() {
            @Override
            public void onError(String msg) {
                AppLogger.warn("Close API Request error\n" + msg);
                ErrorReporter.reportCrash(new Exception("GameWebViewActivity Close API Request error2 : " + msg), null);
            }

            @Override
            public void onSuccess(int resultCode, String msg) {
                if (resultCode != 1) {
                    AppLogger.warn("Close API Request error\n" + msg);
                    ErrorReporter.reportCrash(new Exception("GameMenuFragment Close API Request error2 : ResultCode not success"), null);
                }
            }
        }).send();
    }

    /**
     * Sets each counter to "0" with its digit atlas, sizes and ',' separator; the first uses its
     * own image and dimensions, the other three share one set.
     */
    private void setupCounters() {
        this.jackpotText1.loadAtlas("0", 2131232362, (int) this.getActivity().getResources().getDimension(2131165627),
                (int) this.getActivity().getResources().getDimension(2131165626), ',',
                (int) this.getActivity().getResources().getDimension(2131165935), new char[]{',', '.'});
        this.jackpotText2.loadAtlas("0", 2131232363, (int) this.getActivity().getResources().getDimension(2131165630),
                (int) this.getActivity().getResources().getDimension(2131165629), ',',
                (int) this.getActivity().getResources().getDimension(2131165936), new char[]{',', '.'});
        this.jackpotText3.loadAtlas("0", 2131232363, (int) this.getActivity().getResources().getDimension(2131165630),
                (int) this.getActivity().getResources().getDimension(2131165629), ',',
                (int) this.getActivity().getResources().getDimension(2131165936), new char[]{',', '.'});
        this.jackpotText4.loadAtlas("0", 2131232363, (int) this.getActivity().getResources().getDimension(2131165630),
                (int) this.getActivity().getResources().getDimension(2131165629), ',',
                (int) this.getActivity().getResources().getDimension(2131165936), new char[]{',', '.'});
    }

    /**
     * Logs one analytics event per join type; a reserved-seat join logs only when the item carries
     * reserve data, and a null join type logs nothing.
     */
    private void logJoinType(JoinGameHandler.LaunchParams params) {
        if (params.joinType == null) {
            return;
        }
        AppLogger.debug("Alden", "joinType = " + params.joinType);
        String[] gameRooms = {"\u5168\u90e8", "\u8f2a\u8f49", "\u8996\u8a0a", "\u67cf\u9752", "\u96fb\u5b50", "\u68cb\u724c"};
        GameActivity.JoinType joinType = params.joinType;
        if (joinType == GameActivity.JoinType.NORMAL) {
            Map<String, String> map = new HashMap<>();
            map.put("GameID", "" + params.item.gameId);
            map.put("GroupID", "" + params.item.groupId);
            map.put("GameRoom", gameRooms[this.gameRoomFilter]);
            AnalyticsHelper.logEventWithParams(this.getClass().getName(), "Lobby_GameIcon_Click_SelectMachine", map);
        } else if (joinType == GameActivity.JoinType.RANDOM_SEAT) {
            Map<String, String> map = new HashMap<>();
            map.put("GameID", "" + params.item.gameId);
            map.put("GroupID", "" + params.item.groupId);
            map.put("GameRoom", gameRooms[this.gameRoomFilter]);
            AnalyticsHelper.logEventWithParams(this.getClass().getName(), "Lobby_GameIcon_Click_PlayNow", map);
        } else if (joinType == GameActivity.JoinType.BAKC_TO_RESERVED && params.item.reserveSeatData != null) {
            Map<String, String> map = new HashMap<>();
            map.put("GameID", "" + params.item.gameId);
            map.put("GroupID", "" + params.item.groupId);
            map.put("GameRoom", gameRooms[this.gameRoomFilter]);
            AnalyticsHelper.logEventWithParams(this.getClass().getName(), "Lobby_GameIcon_Click_KeepSeat", map);
        }
    }

    /**
     * Starts the marquee and runs the service toggle command once.
     */
    private void initMarquee() {
        this.marqueeText.start();
        new ServiceToggleCommand().start().execute();
    }

    /**
     * Registers each item whose game is a registered group under its game and group, seeded with
     * the item's game flag, then hands the manager to GameMenuManager.
     */
    private void initMaintainLineManager() {
        this.maintainLineManager = new MaintainLineManager(this.requireContext());
        for (GameMenuItem item : GameMenuManager.getInstance().getAllGameItems()) {
            if (this.maintainLineManager.isRegisteredGroup(item.gameId)) {
                this.maintainLineManager.registerKey(item.gameId, item.groupId);
                this.maintainLineManager.setKeyValue(item.gameId, item.groupId, item.gameFlag);
            }
        }
        GameMenuManager.getInstance().setMaintainLineManager(this.maintainLineManager);
    }

    /**
     * Paints the four counters from displayedJpValues on the main thread; nothing happens until
     * all four views exist and 9201 has a number.
     */
    private void refreshJpValues() {
        if (this.jackpotText1 != null && this.jackpotText2 != null && this.jackpotText3 != null && this.jackpotText4 != null
                && this.displayedJpValues.size() > 0 && this.displayedJpValues.get(9201) != null
                && !this.displayedJpValues.get(9201).isNaN()) {
            // Two decimals with grouping, e.g. 12345678.9 shows as 12,345,678.90.
            Format format = new DecimalFormat(",##0.00");
            this.jackpotText1.setText(format.format(this.displayedJpValues.get(Integer.valueOf(9201))));
            this.jackpotText2.setText(format.format(this.displayedJpValues.get(Integer.valueOf(9202))));
            this.jackpotText3.setText(format.format(this.displayedJpValues.get(Integer.valueOf(9203))));
            this.jackpotText4.setText(format.format(this.displayedJpValues.get(Integer.valueOf(9204))));
            // The fire animation shows once 9201 reaches jpFireLimit, e.g. 18,000,000.00 with the
            // default limit, and hides while the tab height is animating.
            this.tabLottie.setVisibility(this.displayedJpValues.get(Integer.valueOf(9201)).doubleValue() >= this.jpFireLimit
                    && !this.tabAnimating ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Opens the JP intro page in an activity dialog; its URL comes from ConfigFacade with a
     * built-in default, and only cancel has an action.
     */
    private void showJpIntroDialog() {
        if (this.getContext() == null) {
            return;
        }

        String url = ConfigFacade.getString("static_url_jp",
                "https://www.lobby.example/MVC/DynamicPages/MobileApp/GameIntro/JPIntro");
        ActivityDialog dialog = new ActivityDialog(this.requireContext(), ActivityDialog.Style.OPEN_URL, ScaledHelper.getMinScale());
        dialog.setTitleText(this.requireContext().getString(2131756153));
        dialog.loadUrl(url);
        dialog.setActionListener(new ActivityDialog.ActionListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
            }

            @Override
            public void onTabSelected(int checkBoxId) {
            }

            @Override
            public void onAction() {
            }
        });
        dialog.show();
    }

    /**
     * Registers three layouts for night tiles and three for game tiles, then sets up a two-column
     * vertical grid.
     */
    private void setupRecycler() {
        this.gameAdapter.registerViewHolder(NightItemViewHolder.class, 2131493115);
        this.gameAdapter.registerViewHolder(NightItemViewHolder.class, 2131493116);
        this.gameAdapter.registerViewHolder(NightItemViewHolder.class, 2131493117);
        this.gameAdapter.registerViewHolder(GameMenuItemViewHolder.class, 2131493114);
        this.gameAdapter.registerViewHolder(GameMenuItemViewHolder.class, 2131493112);
        this.gameAdapter.registerViewHolder(GameMenuItemViewHolder.class, 2131493113);
        this.gameRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
        this.gameRecycler.setAdapter(this.gameAdapter);
        this.gameRecycler.setHasFixedSize(true);
        // All item animations take 0 ms and change animations are off, so tile updates such as JP
        // pushes and progress redraw without animation.
        this.gameRecycler.getItemAnimator().setChangeDuration(0L);
        this.gameRecycler.getItemAnimator().setAddDuration(0L);
        this.gameRecycler.getItemAnimator().setMoveDuration(0L);
        this.gameRecycler.getItemAnimator().setRemoveDuration(0L);
        ((androidx.recyclerview.widget.SimpleItemAnimator) this.gameRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // joinScrollListener is added before scrollListener, so at each state change the pending
        // join is handled first.
        this.gameRecycler.addOnScrollListener(this.joinScrollListener);
        this.gameRecycler.addOnScrollListener(this.scrollListener);
    }

    /**
     * Formatted with SettingInfo.getLevel; onBindDialogClick handles both buttons.
     */
    private void showBindMobileDialog() {
        AnalyticsHelper.logEvent(this.getClass().getName(), "phone_gameicon_alert_click");
        new NewCommonDialog.DialogBuilder(this.getString(2131755852, Integer.valueOf(SettingInfo.getLevel())), 2131231061, 2131231088)
                .create(this.getContext(), this::onBindDialogClick).show();
    }

    /**
     * Opens the fish-king lobby for the given group when attached.
     */
    public void openFishKingLobbyGroup(int groupId) {
        if (this.getContext() != null) {
            FishKingLobbyActivity.launch(this.requireContext(), groupId);
        }
    }

    public void openGameWhenReady(int gameId, int groupId) {
        // Clearing pending stops onSafeResume from opening the same link again. pageLoaded false holds
        // off op-page popups until onSafePause.
        AppLink.INSTANCE.getValue().setNeedExecute(false);
        if (this.gameRoomFilter != 0) {
            this.gameMenuTab.setGameFilterIndex(0);
        }
        this.pageLoaded = false;
        this.runOnUiThreadSafe(() -> this.autoJoinGame(gameId, groupId));
    }

    /**
     * Only the points and level observers are attached here. The JP observers are attached in
     * onSafeResume, and the game-enable and reserve observers once a module version check passes. The
     * receiver registered here is unregistered in onSafeDestroy.
     */
    @Override
    protected void onSafeCreate() {
        // The loading text shows until ModuleManager is ready; onSafeResume and versionCheckTask
        // close it.
        this.showLoading(this.getResources().getString(2131756005));
        // The tracker exists before polling starts, since gameListRefresher registers keys in it.
        this.playerCountTracker = new PlayerStatsManager(this.getActivity());
        GameMenuManager.getInstance().setPlayerCountTracker(this.playerCountTracker);
        this.initMaintainLineManager();
        // The receiver is registered here and removed in onSafeDestroy, so it stays across pauses.
        this.registerReceiver(true);
        this.initPointsObserver();
        this.initLevelDataObserver();
        this.initGameEnableObserver();
        this.initReserveObserver();
        this.initJpInfoObserver();
        this.initJpSeriesObserver();
        // All six observers are built, but only these two are attached now.
        this.addObserverSafely(this.pointsObserver);
        this.addObserverSafely(this.levelDataObserver);
        this.requestScreenshotRule();
        this.initDownloadCallback();
        // The handler exists before any tile can be tapped.
        this.initJoinGameHandler();
        PushManager.getInstance().setMemberId(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
    }

    @Override
    protected void onSafeDestroy() {
        // Detaches what onSafeCreate attached and drops the observers and listeners, so callbacks
        // after destroy find nulls.
        WheelMarqueeTextView marquee = this.marqueeText;
        if (marquee != null) {
            marquee.stop();
        }
        this.removeObserverSafely(this.pointsObserver);
        this.removeObserverSafely(this.levelDataObserver);
        this.pointsObserver = null;
        this.levelDataObserver = null;
        this.jpInfoWatcher = null;
        this.jpSeriesWatcher = null;
        this.gameEnableWatcher = null;
        this.reserveSeatObserver = null;
        this.joinGameHandler = null;
        ModuleManager.removeStatusListener(this.downloadCallback);
        this.downloadCallback = null;
        this.registerReceiver(false);
        GameMenuTab tab = this.gameMenuTab;
        if (tab != null) {
            tab.setListener(null);
            this.gameMenuTab = null;
        }
        GameMenuRecommendBanner banner = this.recommendBanner;
        if (banner != null) {
            banner.setRecommendBannerListener(null);
            this.recommendBanner.stopTimers();
            this.recommendBanner = null;
        }
        if (this.opActivityBar != null) {
            this.opActivityBar = null;
        }
    }

    /**
     * Stops every loop and quits the jp thread so the next onSafeResume builds a fresh one. It also
     * drops any pending join, and pageLoaded goes back to true.
     */
    @Override
    protected void onSafePause() {
        View messageView = this.systemMessageText;
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
        // Stops the main-thread JP painter and the fast JP pushes.
        this.mainHandler.removeCallbacks(this.jpRefreshTask);
        this.jpPollEnabled = false;
        this.mainHandler.removeCallbacks(this.versionCheckTask);
        this.mainHandler.removeCallbacks(this.reserveSeatRequester);
        this.mainHandler.removeCallbacks(this.breakpointRetry);
        this.mainHandler.removeCallbacks(this.gameStatusRequester);
        // Cancels the player-count schedule so the next resume's startPolling can schedule again.
        this.stopPolling();
        this.removeObserverSafely(this.jpInfoWatcher);
        this.removeObserverSafely(this.jpSeriesWatcher);
        this.removeObserverSafely(this.gameEnableWatcher);
        this.removeObserverSafely(this.reserveSeatObserver);
        // Removes jpUpdateTask and clears the handler so a run in progress does not reschedule.
        Handler handler = this.jpHandler;
        if (handler != null) {
            handler.removeCallbacks(this.jpUpdateTask);
            this.jpHandler = null;
        }
        // Looper.quit drops the thread's pending messages and ends the jp thread.
        Looper looper = this.handlerLooper;
        if (looper != null) {
            looper.quit();
            this.handlerLooper = null;
        }
        // The last game's group is refreshed, and pending joins are dropped.
        GameMenuManager.getInstance().updateGroup(this.lastGameId, this.lastGroupId);
        this.joinGameHandler.reset();
        this.pendingGameId = -1;
        this.pendingItem = null;
        this.pageLoaded = true;
        this.storedValueButton.stopCountdown();
        this.bannerScroll.stopPolling();
    }

    /**
     * Starts a module download for a tile when the service state is 0 and no game screen is open;
     * otherwise a message shows.
     */
    public void downloadGame(GameMenuItem item, boolean isLostFile) {
        if (!this.isAvailable()) {
            return;
        }
        if (!GameMenuManager.getInstance().isGameActivityOpen()) {
            AnalyticsHelper.logEventWithIds("\u4e0b\u8f09\u904a\u6232", item.gameId, -1, "Game_Download");
            String[] gameRooms = {"\u5168\u90e8", "\u8f2a\u8f49", "\u8996\u8a0a", "\u67cf\u9752", "\u96fb\u5b50",
                    "\u68cb\u724c"};
            Map<String, String> map = new HashMap<>();
            map.put("GameID", "" + item.gameId);
            map.put("GroupID", "" + item.groupId);
            map.put("GameRoom", gameRooms[this.gameRoomFilter]);
            AnalyticsHelper.logEventWithParams(this.getClass().getName(), "Lobby_Click_GameDownload", map);
            AppLogger.debugAndSend("updator",
                    "game_resource_download_" + this.currentTabDefine + " MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                    + " gameID: " + item.gameId + " isLostFile:" + isLostFile);
            boolean started;
            // A lost-file case uses startModuleDownload and a normal one downloadModule; both take
            // the normalized id as text.
            if (isLostFile) {
                started = ModuleManager.startModuleDownload(Integer.toString(GameIconMapping.normalizeGameId(item.gameId)));
            } else {
                started = ModuleManager.downloadModule(Integer.toString(GameIconMapping.normalizeGameId(item.gameId)));
            }
            // The tile shows progress when the download started and the download button again when
            // it did not.
            MenuType type = started ? MenuType.DOWNLOAD_PROGRESS : MenuType.DOWNLOAD_BUTTON;
            if (!started) {
                AnalyticsHelper.logEventWithIds("\u555f\u52d5\u4e0b\u8f09\u5931\u6557", item.gameId, -1, "Game_DownloadFail");
            }
            GameMenuManager.getInstance().setMenuType(item.gameId, type, false);
        } else {
            this.showMessageDialog(this.getString(2131755563), null, NewMainActivity.DialogType.MESSAGE);
        }
    }

    @Override
    protected void onSafeResume() {
        // Restarts what onSafePause stopped: banner, loops, polling, observers, jp thread and
        // countdown.
        this.bannerScroll.startPolling();
        this.profileButton.setEnabled(true);
        this.updateBindHint();
        // A breakpoint still pending is resent on each resume.
        this.requestBreakpoints();
        this.showUpgradeCardDialog();
        this.loadUserAvatar();
        this.updateVipIcon();
        // The member game status is checked at once, and gameStatusCallback repeats it while the
        // status is 1.
        this.mainHandler.post(this.gameStatusRequester);
        // The fire threshold is reread from remote config on each resume.
        this.jpFireLimit = this.parseJpFireLimit();
        this.mainHandler.postAtTime(this.jpRefreshTask, SystemClock.uptimeMillis() + 50L);
        this.jpPollEnabled = true;
        // Loading closes only when ModuleManager is ready; versionCheckTask closes it later
        // otherwise.
        if (ModuleManager.isInitialized()) {
            this.dismissLoading();
        }
        // Polling, JP observers and the module check need the service state 0.
        if (this.isAvailable()) {
            this.startPolling();
            this.addObserverSafely(this.jpInfoWatcher);
            this.addObserverSafely(this.jpSeriesWatcher);
            this.checkModuleVersions();
        }
        // One jp thread per resume cycle; onSafePause quits it, so the next resume builds a new one.
        if (this.handlerLooper == null) {
            HandlerThread thread = new HandlerThread("updateJp");
            thread.setDaemon(true);
            thread.start();
            this.handlerLooper = thread.getLooper();
            this.jpHandler = new Handler(this.handlerLooper);
            if (!this.firstJpLoad && this.isAvailable()) {
                this.jpHandler.postDelayed(this.jpUpdateTask, 50L);
            }
        }
        // Handles a pending redownload, the loading view, news dot, panel, pending join, black
        // lobby state and favorites.
        this.checkPendingRedownload();
        this.initLoadingView();
        this.updateUnreadNews();
        this.refreshMainActivity();
        this.handlePendingJoin();
        this.requestBlackLobbyStatus();
        this.refreshFavoriteTab();
        this.storedValueButton.startCountdown();
        // A pending app link opens its game only when no game screen is open.
        AppLink.AppLinkValue link = AppLink.INSTANCE.getValue();
        if (link.isNeedExecute() && GameActivity.getGameActivity() == null && GameWebViewActivity.getInstance() == null
                && H5GameWebViewActivity.getInstance() == null) {
            this.openGameWhenReady(link.getGameid(), link.getGroupid());
        }
        if (FeatureToggles.isEnabled("MobileBackPack")) {
            new BackPackRequest(this.backPackCallback).send();
        }
    }

    /**
     * Any failure hides the black lobby. gameMenuTab is null after onSafeDestroy.
     */
    public void requestBlackLobbyStatus() {
        if (this.blackLobbyCallback == null) {
            this.blackLobbyCallback = new GetBlackLobbyInfoRequest.Listener() {
                @Override
                public void onError(String msg) {
                    if (GameMenuFragment.this.gameMenuTab == null) {
                        AppLogger.debug("mGameMenuTab == null");
                        return;
                    }
                    GameMenuFragment.this.gameMenuTab.setBlackLobbyVisibility(false);
                }

                @Override
                public void onResponse(BlackLobbyParser.Result result) {
                    if (GameMenuFragment.this.gameMenuTab == null) {
                        AppLogger.debug("mGameMenuTab == null");
                        return;
                    }
                    if (result.resultCode == 1) {
                        GameMenuFragment.this.gameMenuTab.setBlackLobbyVisibility(result.visible == 1);
                    } else {
                        GameMenuFragment.this.gameMenuTab.setBlackLobbyVisibility(false);
                    }
                }
            };
        }
        new GetBlackLobbyInfoRequest(this.blackLobbyCallback).send();
    }

    @Override
    protected void onSafeStart() {
        // A new user is checked on each start.
        super.onSafeStart();
        this.checkNewUser();
    }

    /**
     * The stored id is cleared in every case, so a redownload request is acted on at most once,
     * even when the service state is not 0.
     */
    public void checkPendingRedownload() {
        DataEntry redownloadEntry = GlobalModel.ProfileKeys.redownloadGameId;
        int gameId = ModelHelper.getInt(redownloadEntry);
        if (this.isAvailable() && gameId != 0) {
            this.reDownloadGame(gameId);
        }
        ModelHelper.setInt(redownloadEntry, 0);
    }

    @Override
    public void onReady() {
        // The existing jp thread is used again after onRelease kept it.
        Handler handler = this.jpHandler;
        if (handler != null) {
            handler.post(this.jpUpdateTask);
        }
        this.startPolling();
        this.addObserverSafely(this.jpInfoWatcher);
        this.addObserverSafely(this.jpSeriesWatcher);
        this.checkModuleVersions();
        // A breakpoint that is not done yet sends a close-API request when no game screen is open
        // and retries after 3 s.
        if (ModelHelper.getInt(GlobalModel.ProfileKeys.breakpointIndex) != 4) {
            GameActivity gameActivity = GameActivity.getGameActivity();
            GameWebViewActivity webActivity = GameWebViewActivity.getInstance();
            H5GameWebViewActivity h5Activity = H5GameWebViewActivity.getInstance();
            if (gameActivity == null && webActivity == null && h5Activity == null) {
                this.sendCloseApiForWeb();
            }
            this.mainHandler.postDelayed(this.breakpointRetry, 3000L);
        }
    }

    /**
     * The root view is built once and reused, and a fragment created before the model was ready
     * (onSafeCreate not run) skips setupViews. A reused view still attached to its old parent has
     * to be detached, because ViewGroup.addView throws IllegalStateException for a child that
     * already has a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (this.m$initialized) {
                this.setupViews();
                if (!ModuleManager.isInitialized()) {
                    this.showLoading(this.getString(2131756002));
                }
            }
        }
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }
        return this.rootView;
    }

    /**
     * Stops the jp loops and polling but keeps jpHandler, so onReady can post to it again.
     */
    @Override
    public void onRelease() {
        this.mainHandler.removeCallbacks(this.jpRefreshTask);
        this.jpPollEnabled = false;
        Handler handler = this.jpHandler;
        if (handler != null) {
            handler.removeCallbacks(this.jpUpdateTask);
        }
        this.stopPolling();
        this.removeObserverSafely(this.jpInfoWatcher);
        this.removeObserverSafely(this.gameEnableWatcher);
        this.removeObserverSafely(this.reserveSeatObserver);
    }

    /**
     * Night event replies are applied by nightEventCallback.
     */
    public void requestNightEvent() {
        new Get08NightEventInfoRequest(false, this.nightEventCallback).send();
    }

    /**
     * The request time is stored on both success and error.
     */
    public void requestOperationPage() {
        if (this.operationPageCallback == null) {
            this.operationPageCallback = new GetOperationPageActivityRequest.GetOperationPageActivityListener() {
                @Override
                public void onSuccess(SidebarConfigApi.SidebarConfig data) {
                    ModelHelper.setLong(GlobalModel.CacheKeys.opPageRequestTime, System.currentTimeMillis());
                    OpPageManager.getInstance().applyConfig(data);
                    // The black lobby is stored only for mode 1 with a non-empty URL; other
                    // replies keep the old values.
                    if (!data.blackUrl.isEmpty()) {
                        int mode = data.blackActEnable;
                        if (mode == 1) {
                            ModelHelper.setInt(GlobalModel.CacheKeys.blackLobbyMode, mode);
                            ModelHelper.setString(GlobalModel.CacheKeys.blackLobbyUrl, data.blackUrl);
                        }
                    }
                    ModelHelper.setString(GlobalModel.CacheKeys.vipLimitUrl, data.notBlackAlert);
                    if (GameMenuFragment.this.opActivityBar != null) {
                        GameMenuFragment.this.opActivityBar.setData(data.rightSideBar);
                    }
                    // pageLoaded is false between openGameWhenReady and onSafePause. During that time
                    // the popups and the update broadcast below are skipped.
                    if (!GameMenuFragment.this.pageLoaded) {
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    DataEntry lastPopupEntry = GlobalModel.CacheKeys.lastOfferPopupTime;
                    long elapsed = currentTimeMillis - ModelHelper.getLong(lastPopupEntry);
                    GameMenuFragment fragment = GameMenuFragment.this;
                    // New-user offer branch: a pending offer on step 999 opens the dialog, unless
                    // skipStoredOfferPopup is set.
                    if (fragment.offerPending && fragment.getActivity() != null
                            && ((NewMainActivity) GameMenuFragment.this.getContext()).getBottomBarHelper() != null
                            && ((NewMainActivity) GameMenuFragment.this.getContext()).getBottomBarHelper().getPendingStep() == 999) {
                        // The popup time is stored so the later delayTime check counts from it.
                        if (!GameMenuFragment.skipStoredOfferPopup) {
                            ModelHelper.setLong(lastPopupEntry, System.currentTimeMillis());
                            ((NewMainActivity) GameMenuFragment.this.getActivity()).showOpDialog();
                            GameMenuFragment.this.offerPending = false;
                            AppLogger.debugAndSend("OpDialogShow",
                                    "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                                    + " msg: \u958b\u8d77\u71df\u904b\u6c34\u4f4d\u5132\u512a\u5f48\u7a97");
                            AnalyticsHelper.logEvent(GameMenuFragment.this.getClass().getName(), "Lobby_Event_StoredOfferPopup");
                        }
                        GameMenuFragment.skipStoredOfferPopup = false;
                    } else {
                        GameMenuFragment.this.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Otherwise the popup needs all of these: time since the last
                                // popup over delayTime seconds (for example 3600 gives
                                // 3,600,000 ms), points below chargeLevel, a non-empty
                                // storeUrl, and tab 999 still selected 500 ms later. elapsed is
                                // measured before the delay.
                                if (elapsed > data.delayTime * 1000
                                        && data.chargeLevel > ModelHelper.getDouble(GlobalModel.ProfileKeys.points)
                                        && !data.storeUrl.isEmpty() && GameMenuFragment.this.getContext() != null
                                        && ((NewMainActivity) GameMenuFragment.this.getContext()).getBottomBarHelper() != null
                                        && ((NewMainActivity) GameMenuFragment.this.getContext()).getBottomBarHelper().getPendingStep() == 999) {
                                    ModelHelper.setLong(GlobalModel.CacheKeys.lastOfferPopupTime, System.currentTimeMillis());
                                    ((NewMainActivity) GameMenuFragment.this.getActivity()).showOpDialog();
                                    AppLogger.debugAndSend("OpDialogShow",
                                            "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)
                                            + " msg2: \u71df\u904b\u6c34\u4f4d\u5132\u512a2");
                                    AnalyticsHelper.logEvent(GameMenuFragment.this.getClass().getName(),
                                            "Lobby_Event_StoredOfferPopupNoMoney");
                                }
                            }
                        }, 500L);
                    }
                    if (GameMenuFragment.this.getActivity() != null) {
                        // the notice box shows the queue's head notice (picture_url, text), as NotificationQueue sends it
                        NotificationQueue.broadcastHead();
                    }
                }

                @Override
                public void onError(String msg) {
                    ModelHelper.setLong(GlobalModel.CacheKeys.opPageRequestTime, System.currentTimeMillis());
                }
            };
        }
        new GetOperationPageActivityRequest(this.operationPageCallback).send();
    }

    /**
     * Selects a tab by index; a missing tab is logged and nothing happens.
     */
    public void selectTab(GameMenuTabDefine define) {
        GameMenuTab tab = this.gameMenuTab;
        if (tab == null) {
            AppLogger.debugAndSend("GameMenuFragmentSetGameTab", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
            return;
        }
        tab.setCurrentTab(define.tabIndex);
    }

    /**
     * Creates the handler and routes launches and events back into this fragment.
     */
    public void initJoinGameHandler() {
        (this.joinGameHandler = new JoinGameHandler()).setListener(new JoinGameHandler.JoinListener() {
            // Whichever button the dialog reports, the item is moved to group 4 and joined.
            private void onGroupConfirm(JoinGameHandler.LaunchParams params, JoinGameHandler.LaunchGameType type,
                    NewCommonDialog dialog, NewCommonDialog.WitchBtn btn) {
                params.item.groupId = 4;
                GameMenuFragment.this.requestJoinGame(params, type);
            }

            @Override
            public void onLaunch(JoinGameHandler.LaunchParams params, JoinGameHandler.LaunchGameType type) {
                // A player below the icon's VIP level can join only group 22; other groups show
                // the level dialog.
                if (GameIconMapping.findIconEntry(params.item.gameId).vipLevel > ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel)) {
                    GameMenuItem item = params.item;
                    if (item.groupId != 22) {
                        GameMenuFragment.this.showLevelLimitDialog(GameIconMapping.findIconEntry(item.gameId).vipLevel);
                        return;
                    }
                }
                // Type 22 games in group 22 ask for confirmation first.
                if (GameIconMapping.getType(params.item.gameId) == 22 && params.item.groupId == 22) {
                    new NewCommonDialog.DialogBuilder(GameMenuFragment.this.getString(2131755493), 2131231070)
                            .create(GameMenuFragment.this.getContext(), (dialog, btn) -> this.onGroupConfirm(params, type, dialog, btn)).show();
                } else {
                    GameMenuFragment.this.requestJoinGame(params, type);
                }
            }

            @Override
            public void onEvent(JoinGameHandler.JoinGameEvent event, GameMenuItem item) {
                // Each event maps to one fragment action; download events first show the download
                // notice.
                switch (event) {
                    case NeedDownload:
                        GameMenuFragment.this.downloadGame(item, false);
                        break;
                    case NeedDownloadLostFile:
                        ((NewMainActivity) GameMenuFragment.this.getActivity()).showDownloadNotice();
                        GameMenuFragment.this.downloadGame(item, true);
                        break;
                    case NeedReDownload:
                        ((NewMainActivity) GameMenuFragment.this.getActivity()).showDownloadNotice();
                        GameMenuFragment.this.reDownloadGame(item.gameId);
                        break;
                    case DiamondLimitGame:
                        GameMenuFragment.this.showDiamondLimitDialog();
                        break;
                    case CheckTiroStart:
                        GameMenuFragment.this.showLoading(GameMenuFragment.this.getString(2131756002));
                        break;
                    case CheckTiroFinish:
                        GameMenuFragment.this.dismissLoading();
                        break;
                    case BindMobile:
                        GameMenuFragment.this.showBindMobileDialog();
                        break;
                    case OneToOneLimit:
                        GameMenuFragment.this.showOneToOneLimitDialog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Favorite counts as one-to-one along with One2One.
     */
    private boolean isOneToOneTab() {
        GameMenuTabDefine currentTab = this.currentTabDefine;
        return currentTab == GameMenuTabDefine.One2One || currentTab == GameMenuTabDefine.Favorite;
    }

    private void selectTabFirst(GameMenuTabDefine define) {
        this.selectTab(define);
    }

    private void showWebDialog(String url) {
        new WebViewDialogV2(this.getContext(), url).show();
    }

    private void resetFilterLater() {
        this.gameMenuTab.setGameFilterIndex(0);
    }

    private void selectTabLater(GameMenuTabDefine define) {
        this.selectTab(define);
    }

    private void resetFilter() {
        this.gameMenuTab.setGameFilterIndex(0);
    }

    private static void showLoadingOn(NewMainActivity activity, String text) {
        activity.showProgress(text);
    }

    /**
     * Checks module versions on the main thread: a failed init is reset and retried, a ready one
     * restarts the JP painter and a version check, and an unfinished one waits through
     * versionCheckTask.
     */
    private void checkModuleVersions() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ModuleManager.isInitFailed()) {
                    ModuleManager.reset();
                    if (ModuleManager.initialize(true)) {
                        ModuleManager.addInitListener(GameMenuFragment.this.cdnVersionListener);
                    }
                } else if (ModuleManager.isInitialized()) {
                    GameMenuFragment.this.mainHandler.postAtTime(GameMenuFragment.this.jpRefreshTask, SystemClock.uptimeMillis() + 50L);
                    GameMenuFragment.this.jpPollEnabled = true;
                    if (ModuleManager.initialize(false)) {
                        ModuleManager.addInitListener(GameMenuFragment.this.cdnVersionListener);
                    }
                } else {
                    GameMenuFragment.this.mainHandler.post(GameMenuFragment.this.versionCheckTask);
                }
            }
        });
    }

    /**
     * Group 4 maps to 22 and every other group to 5.
     */
    private int mapJoinGroup(int groupId) {
        if (groupId != 4) {
            return 5;
        }
        return 22;
    }

    /**
     * Service state 0 is the only available state.
     */
    private boolean isAvailable() {
        return ModelHelper.getInt(GlobalModel.CacheKeys.serviceState) == 0;
    }

    /**
     * The first result also cancels gameEnableTimeout, handles a pending download, closes loading
     * and asks for night events.
     */
    private void initGameEnableObserver() {
        this.gameEnableWatcher = new GameEnableObserver(new GameEnableObserver.GameEnableCallback() {
            @Override
            public void onResult(List<GameEnable.Data> list) {
                GameListManager.getInstance().applyGameEnableAsync(list);
                if (GameMenuFragment.this.gameEnableFirstCheck) {
                    AppLogger.debugAndSend("GameVersionCheck",
                            "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " FDS game enable check success!");
                    GameMenuFragment.this.gameEnableFirstCheck = false;
                }
                GameMenuFragment.this.mainHandler.removeCallbacks(GameMenuFragment.this.gameEnableTimeout);
                GameMenuManager.getInstance().applyGameEnable(list);
                GameMenuFragment.this.checkPendingDownload();
                GameMenuFragment.this.dismissLoading();
                GameMenuFragment.this.requestNightEvent();
            }
        });
    }

    /**
     * VIP level 5 and up counts as VIP.
     */
    private boolean isVipLevel() {
        return ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel) >= 5;
    }

    /**
     * The level is stored in the model and the label is repainted.
     */
    private void initLevelDataObserver() {
        this.levelDataObserver = new GetLevelDataObserver(new GetLevelDataObserver.LevelDataCallback() {
            @Override
            public void onLevelData(int level) {
                AppLogger.trace("onGetLeveldata : " + level);
                ModelHelper.setInt(GlobalModel.ProfileKeys.level, level);
                GameMenuFragment.this.refreshLevelLabel();
            }
        });
    }

    /**
     * All five balances are stored before refreshPlayerPoints reads the first.
     */
    private void initPointsObserver() {
        this.pointsObserver = new PlayerPointsObserver(new PlayerPointsObserver.PlayerPointsCallback() {
            @Override
            public void onPlayerPoints(double points, double secondPoints, double thirdPoints, double fourthPoints, double fifthPoints) {
                AppLogger.infoAndSend("PlayerPointsObserver",
                        "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,onGetPlayerPoints : " + points);
                ModelHelper.setDouble(GlobalModel.ProfileKeys.points, points);
                ModelHelper.setDouble(GlobalModel.ProfileKeys.secondPoints, secondPoints);
                ModelHelper.setDouble(GlobalModel.ProfileKeys.fifthPoints, fifthPoints);
                ModelHelper.setDouble(GlobalModel.ProfileKeys.fourthPoints, fourthPoints);
                ModelHelper.setDouble(GlobalModel.ProfileKeys.thirdPoints, thirdPoints);
                GameMenuFragment.this.refreshPlayerPoints();
            }
        });
    }

    /**
     * Same handling as reserveSeatCallback.
     */
    private void initReserveObserver() {
        this.reserveSeatObserver = new ReserveInfoObserver(new ReserveInfoObserver.ReserveInfoCallback() {
            @Override
            public void onReserveInfo(List<GameSeatApi.SeatInfo> seats) {
                GameMenuFragment.this.updateReserveSeat(seats);
                GameMenuFragment.this.notifyReserveSeats(seats);
            }
        });
    }

    /**
     * The 1272 value is mirrored under 1289, so both tiles show one target.
     */
    private void initJpInfoObserver() {
        this.jpInfoWatcher = new JpInfoObserver(2, new JpInfoObserver.JpInfoCallback() {
            @Override
            public void onResult(List<GetJpInfo.ResponseData> list) {
                for (int i = 0; i < list.size(); i++) {
                    GetJpInfo.ResponseData data = list.get(i);
                    if (data.gameID == 1272) {
                        GetJpInfo.ResponseData copy = new GetJpInfo.ResponseData();
                        copy.gameID = 1289;
                        copy.data = data.data;
                        list.add(copy);
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    GetJpInfo.ResponseData data = list.get(i);
                    if (data.gameID == 1272) {
                        GetJpInfo.ResponseData copy = new GetJpInfo.ResponseData();
                        copy.gameID = 1289;
                        copy.data = data.data;
                        list.add(copy);
                    }
                    // Data is text; Double.parseDouble throws NumberFormatException for text that
                    // is not a number.
                    GameMenuFragment.this.jpValues.put(data.gameID, Double.parseDouble(data.data));
                    if (GameMenuFragment.this.firstJpLoad) {
                        GameMenuFragment.this.displayedJpValues.put(data.gameID, Double.parseDouble(data.data));
                    }
                }
                if (GameMenuFragment.this.firstJpLoad) {
                    GameMenuFragment.this.firstJpLoad = false;
                    GameMenuFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            GameMenuFragment.this.refreshJpValues();
                        }
                    });
                    // When jpHandler does not exist yet, onSafeResume starts jpUpdateTask itself
                    // because firstJpLoad is now false.
                    if (GameMenuFragment.this.jpHandler != null && GameMenuFragment.this.isAvailable()) {
                        GameMenuFragment.this.jpHandler.postDelayed(GameMenuFragment.this.jpUpdateTask, 50L);
                    }
                }
            }
        });
    }

    /**
     * Each key's first array value becomes its target.
     */
    private void initJpSeriesObserver() {
        this.jpSeriesWatcher = new JpSeriesHallObserver(new JpSeriesHallObserver.JpSeriesHallCallback() {
            @Override
            public void onResult(JSONObject object) {
                try {
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        double value = object.getJSONArray(key).getDouble(0);
                        GameMenuFragment.this.jpValues.put(Integer.parseInt(key), value);
                        // Each key is seeded into displayedJpValues the first time it is seen.
                        // Later messages only set targets, which jpUpdateTask eases towards.
                        if (!GameMenuFragment.this.displayedJpValues.containsKey(Integer.parseInt(key))) {
                            GameMenuFragment.this.jpSeriesLoaded = true;
                            GameMenuFragment.this.displayedJpValues.put(Integer.parseInt(key), value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // The engine is not rebuilt; its stand-in (org.cocos2dx.lib.Cocos2dxEngine) takes these calls.
    public static void initGame(int p0, int p1, String p2, int p3, String p4, String p5, String p6, String p7) { org.cocos2dx.lib.Cocos2dxEngine.initGame(p0, p1, p2, p3, p4, p5, p6, p7); }

    public static void initMember(int p0, int p1, int p2, String p3) { org.cocos2dx.lib.Cocos2dxEngine.initMember(p0, p1, p2, p3); }

    public static void joinGame(int p0, int p1) { org.cocos2dx.lib.Cocos2dxEngine.joinGame(p0, p1); }

    public static void setConfig(String p0) { org.cocos2dx.lib.Cocos2dxEngine.setConfig(p0); }

    /**
     * Tab changes from gameMenuTab go to onTabSelected.
     */
    private void setupTabSelection() {
        this.gameMenuTab.setListener((tabId, roomId) -> this.onTabSelected(tabId, roomId));
    }

    /**
     * Objects.requireNonNull throws NullPointerException when not hosted by NewMainActivity.
     */
    private void initMainBottomBar() {
        NewMainActivity activity = this.getMainActivity();
        Objects.requireNonNull(activity);
        activity.initBottomBar();
    }

    /**
     * Banner taps go to onRecommendBannerClick.
     */
    private void setupBanner() {
        this.recommendBanner.setRecommendBannerListener((gameId, groupId, url) -> this.onRecommendBannerClick(gameId, groupId, url));
    }

    @Override
    protected int getLayoutId() {
        return 2131493096;
    }

    /**
     * After 500 ms, clears the module and downloads it again; an open game screen only logs and
     * skips.
     */
    public void reDownloadGame(int gameId) {
        this.rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!GameMenuManager.getInstance().isGameActivityOpen()) {
                    AppLogger.debugAndSend("updator",
                            "reDownloadGameFile MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " gameID: " + gameId);
                    WebsiteFacade.getInstance().getUpdator().clearModule(Integer.toString(GameIconMapping.normalizeGameId(gameId)));
                    AnalyticsHelper.logEventWithIds("\u4e0b\u8f09\u904a\u6232", gameId, -1, "Game_Download");
                    MenuType menuType = ModuleManager.downloadModule(Integer.toString(GameIconMapping.normalizeGameId(gameId)))
                            ? MenuType.DOWNLOAD_PROGRESS : MenuType.DOWNLOAD_BUTTON;
                    GameMenuManager.getInstance().setMenuType(gameId, menuType, false);
                } else {
                    AppLogger.debugAndSend("updator",
                            "reDownloadGameFile MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " gameID: " + gameId
                            + " \u904a\u6232\u5c1a\u672a\u89e3\u69cb");
                }
            }
        }, 500L);
    }

    /**
     * Reads module version states in the background for selectable games with enable status 3,
     * skipping ones being verified, and applies them on the main thread.
     */
    private static class VersionCheckTask extends AsyncTask<Boolean, Void, VersionCheckTask.VersionCheckResult> {
        @Override
        protected VersionCheckResult doInBackground(Boolean... params) {
            boolean forceCheck = params[0];
            sgt.utils.website.updator.ModuleManager updator = WebsiteFacade.getInstance().getUpdator();
            Map<Integer, ModuleVersionState> states = new HashMap<>();
            for (GameMenuItem item : GameMenuManager.getInstance().getAllItems()) {
                // Items of the same game share one key, so the last state read wins.
                if (GameIconMapping.isSelectable(item.gameId) && item.gameEnableStatus == 3) {
                    ModuleVersionState versionState = updator.getState(Integer.toString(GameIconMapping.normalizeGameId(item.gameId)));
                    AppLogger.info("GameName: " + item.gameName + " GameID: " + item.gameId + " versionState: "
                            + versionState.toString());
                    if (versionState != ModuleVersionState.verifying) {
                        states.put(item.gameId, versionState);
                    }
                }
            }
            return new VersionCheckResult(states, forceCheck);
        }

        /**
         * onPostExecute runs on the main thread, so GameMenuManager is updated there.
         */
        @Override
        protected void onPostExecute(VersionCheckResult result) {
            GameMenuManager.getInstance().applyModuleVersions(result.states, result.forceCheck);
        }

        private static class VersionCheckResult {
            Map<Integer, ModuleVersionState> states;
            boolean forceCheck;

            public VersionCheckResult(Map<Integer, ModuleVersionState> states, boolean forceCheck) {
                this.states = states;
                this.forceCheck = forceCheck;
            }
        }
    }

    /**
     * A CDN success attaches the game-enable and reserve observers, starts the 15 s timeout and
     * runs a forced version check; a failure only logs and closes loading.
     */
    private class CdnVersionListener implements UpdateCallback {
        @Override
        public void onSuccess() {
            if (GameMenuFragment.this.cdnFirstCheck) {
                AppLogger.debugAndSend("GameVersionCheck",
                        "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " CDN version check success !");
                GameMenuFragment.this.cdnFirstCheck = false;
            }
            GameMenuFragment.this.addObserverSafely(GameMenuFragment.this.gameEnableWatcher);
            GameMenuFragment.this.addObserverSafely(GameMenuFragment.this.reserveSeatObserver);
            GameMenuFragment.this.mainHandler.postDelayed(GameMenuFragment.this.gameEnableTimeout, 15000L);
            new VersionCheckTask().executeOnExecutor(Executors.newCachedThreadPool(), new Boolean[]{Boolean.TRUE});
        }

        @Override
        public void onFailure() {
            if (GameMenuFragment.this.cdnFirstCheck) {
                AppLogger.warnAndSend("GameVersionCheck",
                        "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " CDN version check error !");
            }
            GameMenuFragment.this.dismissLoading();
        }
    }

    /**
     * Module download events: errors log per game and clear downloadPending, progress updates
     * tiles, and completion joins or opens the battle hall.
     */
    private class ModuleUpdateListener implements ModuleListener {
        @Override
        public void onError(String moduleId) {
            for (Integer gameId : GameMenuManager.getInstance().getGameIdsForModule(Integer.parseInt(moduleId))) {
                int value = gameId;
                AnalyticsHelper.logEventWithValue(GameMenuFragment.this.getClass().getName(), "download_game_resource_fail_fail",
                        String.valueOf(value));
            }
            AnalyticsHelper.logEventWithIds("\u904a\u6232\u4e0b\u8f09\u5931\u6557", Integer.valueOf(moduleId), -1, "Game_DownloadFail");
            AppLogger.error("update module error !");
            GameMenuFragment.this.dismissLoading();
            if (GameMenuFragment.this.downloadPending) {
                GameMenuFragment.this.downloadPending = false;
            }
        }

        @Override
        public void onFinished(String moduleId) {
            AnalyticsHelper.logEventWithIds("\u904a\u6232\u4e0b\u8f09\u5b8c\u6210", Integer.parseInt(moduleId), -1, "Game_DownloadComplete");
            AnalyticsHelper.logEventWithValue(getClass().getName(), "download_game_resource", moduleId);
            GameMenuManager.getInstance().setModuleDownloaded(moduleId);
            // When the handler matches the last ids, the game joins on the UI thread after the
            // download.
            if (GameMenuFragment.this.joinGameHandler.fit(GameMenuFragment.this.lastGameId, GameMenuFragment.this.lastGroupId)) {
                GameMenuFragment.this.dismissLoading();
                GameMenuFragment.this.runOnUiThreadSafe(() -> this.joinAfterDownload());
            } else if (GameMenuFragment.this.downloadPending) {
                GameMenuFragment.this.downloadPending = false;
                ModelHelper.setBoolean(GlobalModel.CacheKeys.activityJoinPending, false);
                ((NewMainActivity) GameMenuFragment.this.getActivity())
                        .openBattleHall(GameMenuFragment.this.lastGameId, GameMenuFragment.this.lastGroupId, GameMenuFragment.this.lastSeatNumber);
            }
        }

        private void joinAfterDownload() {
            GameMenuFragment.this.joinGameHandler.handleJoin(
                    GameMenuManager.getInstance().getItem(GameMenuFragment.this.lastGameId, GameMenuFragment.this.lastGroupId),
                    GameMenuFragment.this.isOneToOneTab());
        }

        @Override
        public void onProgress(String moduleId, int progress) {
            // Progress is applied on the main thread and shown in loading only for a pending
            // activity join.
            GameMenuFragment.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GameMenuManager.getInstance().updateDownloadProgress(moduleId, progress);
                    if (GameMenuFragment.this.downloadPending) {
                        GameMenuFragment.this.showLoading(GameMenuFragment.this.getString(2131755485, Integer.valueOf(progress)));
                    }
                }
            });
        }
    }

    /**
     * Tile events from the adapter; taps need the service state 0 and no rapid click.
     */
    public class GameIconClickListener implements GameMenuItemListener {
        @Override
        public void onItemClick(GameMenuItem item) {
            if (GameMenuFragment.this.isAvailable() && !CommonUtils.isRapidClick()) {
                if (GameMenuFragment.this.joinGameHandler != null) {
                    GameMenuManager.getInstance().updateGroup(GameMenuFragment.this.lastGameId, GameMenuFragment.this.lastGroupId);
                    GameMenuFragment.this.setLastJoinIds(item.gameId, item.groupId);
                    // Types 22 and 23 need API 28 or higher and always join as one-to-one.
                    if (GameIconMapping.getType(GameMenuFragment.this.lastGameId) != 22 && GameIconMapping.getType(GameMenuFragment.this.lastGameId) != 23) {
                        GameMenuFragment.this.joinGameHandler.handleJoin(item, GameMenuFragment.this.isOneToOneTab());
                    } else if (Build.VERSION.SDK_INT < 28) {
                        GameMenuFragment.this.showMessageDialog(GameMenuFragment.this.getString(2131755494), null, NewMainActivity.DialogType.MESSAGE);
                    } else {
                        GameMenuFragment.this.joinGameHandler.handleJoin(item, true);
                    }
                }
                return;
            }
            // With the service state not 0, a tip shows; a rapid click does nothing.
            if (!GameMenuFragment.this.isAvailable()) {
                AppLogger.debugAndSend("ClickGameIcon1",
                        "MemberID: " + ModelHelper.currentId + " / gameID: " + item.gameId + " / groupID:" + item.groupId);
                String tips = GameMenuFragment.this.getString(2131755816);
                NewMainActivity.getInstance().showDialog(tips, null, NewMainActivity.DialogType.NORMAL);
            }
        }

        @Override
        public void onJpInfoClick() {
            GameMenuManager.getInstance().updateGroup(GameMenuFragment.this.lastGameId, GameMenuFragment.this.lastGroupId);
            GameMenuFragment.this.showJpIntroDialog();
        }

        @Override
        public void onItemSelected(GameMenuItem item) {
            // A selection joins normally only when no game screen is open.
            if (GameMenuFragment.this.isAvailable() && !CommonUtils.isRapidClick()) {
                if (!GameMenuManager.getInstance().isGameActivityOpen()) {
                    GameMenuManager.getInstance().updateGroup(GameMenuFragment.this.lastGameId, GameMenuFragment.this.lastGroupId);
                    GameMenuFragment.this.setLastJoinIds(item.gameId, item.groupId);
                    GameMenuFragment.this.joinGameHandler.joinNormally(item);
                }
                return;
            }
            if (!GameMenuFragment.this.isAvailable()) {
                AppLogger.debugAndSend("ClickGameIcon2",
                        "MemberID: " + ModelHelper.currentId + " / gameID: " + item.gameId + " / groupID:" + item.groupId);
                String tips = GameMenuFragment.this.getString(2131755816);
                NewMainActivity.getInstance().showDialog(tips, null, NewMainActivity.DialogType.NORMAL);
            }
        }

        @Override
        public void onItemLongPress(GameMenuItem item) {
            GameMenuManager.getInstance().updateGroup(GameMenuFragment.this.lastGameId, GameMenuFragment.this.lastGroupId);
            // One-to-one tabs check asynchronously and other tabs synchronously before the room is
            // applied.
            if (GameMenuFragment.this.isOneToOneTab()) {
                GameMenuFragment.this.joinGameHandler.checkBeforeJoin(item, new JoinGameHandler.CheckResultCallback(GameMenuFragment.this.joinGameHandler, item) {
                    @Override
                    protected void onCheckPassed() {
                        GameMenuFragment.this.setLastJoinIds(item.gameId, item.groupId);
                        GameMenuManager.getInstance().applyRoom(item);
                    }
                });
            } else if (GameMenuFragment.this.joinGameHandler.checkBeforeJoin(item, null)) {
                GameMenuFragment.this.setLastJoinIds(item.gameId, item.groupId);
                GameMenuManager.getInstance().applyRoom(item);
            }
        }

        GameIconClickListener() {
        }
    }

    /**
     * tabIndex equals the ordinal, 0 to 3.
     */
    public enum GameMenuTabDefine {
        One2Hundred(0),
        One2One(1),
        Favorite(2),
        VipBlack(3);

        public int tabIndex;

        GameMenuTabDefine(int index) {
            this.tabIndex = index;
        }
    }

    /**
     * The state a game tile shows, set by download, version and status updates.
     */
    public enum MenuType {
        LOADING,
        SINGLE_BUTTON,
        QUICK_PLAY,
        RESERVE_SEAT,
        GAME_MAINTAIN,
        COMING_SOON,
        DOWNLOAD_BUTTON,
        UPDATE_BUTTON,
        DOWNLOAD_PROGRESS,
        UNAVAILABLE
    }
}
