/*
 * Shows the room list for one game chosen by the launch intent, with one row per group id, and
 * keeps each row's limits, fee, online count, lock state and contest countdown current from server
 * observers and polled requests. onInitialize picks the group set, builds the views and the
 * RoomItem list, creates the observers and starts a ten-second online-count loop. onResumed
 * registers the game observers, restarts that loop and the thirty-second float-button poll, and
 * onPaused stops both. Every callback writes into the shared rooms list and then calls
 * notifyDataSetChanged, and RoomAdapter draws each row from that list with a game-specific content
 * layout. A tap on an open row passes an optional first-order check, a game auth request and then
 * level and balance checks before LoadingActivity starts; a launch carrying user_index starts it
 * by itself once the target room has reported its state.
 */
package sgt.o8app.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import anim.AnimationLoader;
import app.base.BaseActivity;
import me.PriceCalculator;
import app.gamestate.GameSeatState;
import app.util.AppLogger;
import app.util.ScaledHelper;
import app.webapi.AdListApi;
import app.webapi.ChallengeApi;
import app.webapi.GameGroupApi;
import app.webapi.GameOnlineNumApi;
import app.webapi.IconListApi;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import sgt.o8app.R;
import sgt.o8app.main.AdConfig;
import sgt.o8app.main.AdImageRotator;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.main.NewHandFirstOrderChooser;
import sgt.o8app.main.SettingInfo;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.common.BustWebviewDialog;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.LabelAtlasText;
import sgt.o8app.ui.common.PrizePopup;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.WebPageDialog;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.op.floatBtn.GameFloatButton;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.fdsapi.GameEnable;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.FourIntObserver;
import sgt.utils.website.observer.GameEnableObserver;
import sgt.utils.website.observer.GameStateObserver;
import sgt.utils.website.observer.IObserver;
import sgt.utils.website.request.CheckGameAuthRequest;
import sgt.utils.website.request.CheckRechargeRequest;
import sgt.utils.website.request.GetADByPointRequest;
import sgt.utils.website.request.GetFloatButtonInfoRequest;
import sgt.utils.website.request.GetGameOnlineNumRequest;
import sgt.utils.website.request.SmallGameInfoRequest;

/**
 * 新遊戲大廳入口
 */

public class BattleNewHallActivity extends BaseActivity {
    /**
     * Set true in onInitialize and false in onReleaseResources; the ad reply reads it so that it
     * stops building the rotator once the hall is gone.
     */
    public static boolean isActive = false;
    /**
     * Initial note text of every room, replaced only when a game state reply that carries note
     * fields arrives; noteSupported starts false, so this text is never drawn on its own.
     */
    private final String defaultLabel = "NONE";
    private BustWebviewDialog bustDialog = null;
    /**
     * True while the bust dialog is up, so further recharge replies do not open a second one; the
     * dialog's close listener writes the value back.
     */
    private boolean bustShown = false;
    private WebPageDialog gameIntroDialog;
    /**
     * Online-count loop posted on handler. It reposts itself after every run, so cancelRoomRefresh
     * must run before each scheduleRoomRefresh or two copies of the loop would be pending at once.
     */
    RoomRefresher refreshTask = new RoomRefresher();
    private ListView listView;

    /**
     * Game taken from the launch intent. It selects the group ids, item layouts, state parsers,
     * title and orientation throughout the class, and -1 or any unlisted id makes setGameBanner
     * leave the hall.
     */
    private int gameId = -1;
    /**
     * Group the user last started a game in, set by joinGame and startLoadingActivity and reset to
     * -1 on every resume; roomStateCallback compares it to choose between the start and end
     * broadcasts.
     */
    private int joinedGroupId = -1;
    private GameFloatButton floatButton = null;
    /**
     * Drives only the float-button poll. It is kept apart from handler so that releaseFloatButton
     * can drop that poll without touching the online-count loop.
     */
    private Handler refreshHandler = new Handler();
    private boolean receiverRegistered = false;
    /**
     * Target of the ad image currently shown; a value containing "http" opens a web view on click,
     * anything else is handed to AdConfig.
     */
    private String promoUrl = "";
    private RoomAdapter roomAdapter;
    /**
     * Set in onResumed and cleared by joinGame; requestRoomState sends nothing while it is false.
     */
    private boolean resumed = false;
    /**
     * Shared by the adapter and every callback. Index i holds groupIds[i], because initRoomList
     * adds the rows in that order, and onRoomClicked relies on that match.
     */
    private List<RoomItem> rooms = new ArrayList<RoomItem>(); // 所有群組資訊
    /**
     * Group ids of the current game, replaced in onInitialize; games not matched there keep this
     * default set.
     */
    private int[] groupIds = GameResources.roomsDefault;

    private ImageView promoButton = null;
    private ImageView secondBanner = null;
    private RelativeLayout bannerLayout = null;
    private ImageView bottomArrow;
    private ImageView topArrow;
    /**
     * Players for the two scroll arrows, recreated by startLoadingAnimation and dropped by
     * stopLoadingAnimation.
     */
    private AnimationLoader.AnimationPlayer bottomAnim = null;
    private AnimationLoader.AnimationPlayer topAnim = null;
    private RelativeLayout headerLayout = null;
    private TextView noticeText = null;
    /**
     * Spacer header currently in the list, kept so that initViews can remove it before adding a
     * new one and headers do not pile up across rotations.
     */
    private View listHeader = null;

    /**
     * Popup for sub-game reward results, rebuilt on each initViews call.
     */
    private PrizePopup topBar = null;
    /**
     * Registered once in onInitialize and removed only in onReleaseResources, unlike the game
     * enable and game state observers, which are added on resume and removed on pause.
     */
    private FourIntObserver roomStateObserver = null;
    private GameEnableObserver gameEnableObserver = null;
    /**
     * One observer per matching GameInfo of this game, taken from the game infos and, once the
     * menu is loaded, from the group infos; it stays null until onInitialize reaches that point.
     */
    private List<GameStateObserver> gameStateObservers = null;

    /**
     * Group and user index from the launch intent. A user index other than -1 asks the hall to
     * enter this group's room by itself once the room is ready.
     */
    private int groupId = 0;
    private int userIndex = -1;
    /**
     * True until initViews builds the room list for the first time; later calls only reattach the
     * existing adapter.
     */
    private boolean firstLoad = true;
    private Handler handler = new Handler();
    /**
     * Whether the ad banner views should be visible; updateBannerVisibility applies it, and
     * initViews reapplies it after it finds the views again.
     */
    private boolean bannerShown = false;
    /**
     * Orientation requested on each resume and passed on to LoadingActivity, read from the
     * per-game profile setting.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Type of the dialog last opened by showDialog; commonDialogCallback reads it to pick the
     * action of the confirm button.
     */
    private DialogType dialogType = DialogType.NORMAL;
    private static BattleNewHallActivity instance = null;

    /**
     * Returns null before onInitialize runs and after onReleaseResources has run.
     */
    public static BattleNewHallActivity getInstance() {
        return instance;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_battle_hall;
    }

    /**
     * The notice banner is hidden whenever loading starts or ends. onResumed shows it again if the
     * switch is on.
     */
    private void onLoadingShown() {
        noticeText.setVisibility(View.GONE);
    }

    private void onLoadingHidden() {
        noticeText.setVisibility(View.GONE);
    }

    /**
     * Used as the page name for every analytics event logged by this class.
     */
    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();

        instance = this;
        isActive = true;
        // This progress is dismissed at the end of every game state reply, or by
        // onReleaseResources when the hall closes first.
        showProgress(getString(R.string.sign_in_the_process));


        // A launch that carries page_index is only a route back to the main screen, so the hall
        // finishes at once. onReleaseResources still runs and clears instance and isActive.
        if (getIntent().getIntExtra("page_index", -1) != -1) {
            finish();
            return;
        }

        // The same three extras are read again in onNewIntent; onResumed later replaces the intent
        // with an empty one, so its one-shot extras act only once.
        gameId = getIntent().getIntExtra("game_id", -1);
        groupId = getIntent().getIntExtra("group_id", -1);
        userIndex = getIntent().getIntExtra("user_index", -1);

        // 根據遊戲種類，建立群組列表
        switch (gameId) {
            case 1009:
                groupIds = GameResources.roomsDefault;
                break;
            case 1013:
                groupIds = GameResources.roomsDefault;
                break;
            case 1193:
                groupIds = GameResources.roomsAlt;
                break;
            case 1202:
                groupIds = GameResources.roomsDefault;
                break;
            case 1210:
                groupIds = GameResources.roomsDefault;
                break;
            case 1232:
                groupIds = GameResources.roomsAlt;
                break;
            case 1234:
                groupIds = GameResources.roomsDefault;
                break;
        }

        // Must follow the switch above, because initViews builds the room list from groupIds and
        // the adapter picks its item layout from gameId.
        initViews();

        // With a rotator already running, only the listener is added; otherwise an ad request goes
        // out and adCallback builds the rotator later. In both paths the banner stays hidden for
        // game 1232 and when addListener returns false.
        if (AdImageRotator.getInstance() != null) {
            if (AdImageRotator.addListener(promoListener) && promoButton != null && gameId != 1232) {
                bannerShown = true;
                updateBannerVisibility();
            }
        } else {
            GetADByPointRequest request = new GetADByPointRequest(adCallback);
            request.setParameter(1<<25, 0, -1, -1);
            request.send();
        }

        // Created and registered here, before the first resume, so join events for rooms are seen
        // from the start.
        roomStateObserver = new FourIntObserver(roomStateCallback);
        registerObserver(roomStateObserver);

        gameEnableObserver = new GameEnableObserver(gameEnableCallback);
        gameStateObservers = new ArrayList<GameStateObserver>();
        // Each GameInfo of this game gets its own callback bound to that game and group, so a
        // reply can be matched to a single row through findRoomIndex.
        for( GameInfo gameInfo : GameMenuManager.getInstance().getGameInfos()){
            int gameId = gameInfo.gameId;
            if( gameId == this.gameId ) {
                GameStateCallback callback = new GameStateCallback(gameId, gameInfo.groupId);
                GameStateObserver observer = new GameStateObserver(callback, gameInfo.gameId, gameInfo.groupId);
                gameStateObservers.add(observer);
            }
        }
        // Group infos are added only once the menu manager reports loaded; initRoomList follows
        // the same rule when it decides whether a row is visible.
        if( GameMenuManager.getInstance().isLoaded()){
            for( GameInfo groupInfo : GameMenuManager.getInstance().getGroupInfos()){
                int gameId = groupInfo.gameId;
                if( gameId == this.gameId ) {
                    GameStateCallback callback = new GameStateCallback(gameId, groupInfo.groupId);
                    GameStateObserver observer = new GameStateObserver(callback, groupInfo.gameId, groupInfo.groupId);
                    gameStateObservers.add(observer);
                }
            }
        }

        // 每10秒更新一次
        scheduleRoomRefresh();

        // The flag keeps the reward receiver from being registered twice and tells
        // onReleaseResources whether there is one to unregister.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConfig.BroadcastActions.subGameReward);
            this.registerReceiver(subGameReceiver, filter);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old scroll listener is detached before initViews finds the views again and sets a
        // new listener.
        if (listView != null) listView.setOnScrollListener(null);
        roomAdapter.getItem(0);
        // The arrow animations are dropped here because initViews starts new ones on the arrow
        // views it finds.
        stopLoadingAnimation();
        initViews();
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppLogger.debug("screen landscape");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppLogger.debug("screen portrait");
        }

        updateBannerVisibility();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 當被呼叫的Activity使用Intent單一實體模式啟動，可在onNewIntent()方法中設置新的Intent
        this.setIntent(intent);
        // Only the fields change: rows, observers and group ids stay those built at the first
        // launch, and onResumed then acts on the new extras.
        gameId = getIntent().getIntExtra("game_id", -1);
        groupId = getIntent().getIntExtra("group_id", -1);
        userIndex = getIntent().getIntExtra("user_index", -1);

        if (!resumed && !isFinishing()) {
        }
    }

    @Override
    protected void onReleaseResources() {
        super.onReleaseResources();
        // Only the room state observer is removed here, since the game observers are removed in
        // onPaused. When the hall finished early this observer is null, and unregisterObserver
        // then does nothing because gameStateObservers was never built.
        unregisterObserver(roomStateObserver);

        // 停止 loading dialog
        dismissProgress();
        AdImageRotator.removeListener(promoListener);
        if (receiverRegistered && subGameReceiver != null) {
            receiverRegistered = false;
            this.unregisterReceiver(subGameReceiver);
        }
        instance = null;
        isActive = false;

        // Clears the flag that onResumed set, so readers of inBattleHall no longer see the hall as
        // shown.
        ModelHelper.setBoolean(GlobalModel.CacheKeys.inBattleHall, false);
        cancelRoomRefresh();
    }

    @Override
    protected void onPaused() {
        // The game enable and state observers, the online-count loop and the float button all stop
        // while the hall is paused; onResumed restores the first two and starts the float-button
        // poll again.
        unregisterAllObservers();
        cancelRoomRefresh();

        if (floatButton != null) {
            // Released on the UI thread; releaseFloatButton also removes the pending float-button
            // poll.
            runOnUiThread(() -> releaseFloatButton());
        }
    }

    @Override
    protected void onResumed() {
        super.onResumed();

        trackScreen("chess_page");

        // Read on every resume from the game's profile setting, so a change to that setting takes
        // effect when the hall comes back.
        screenOrientation = getScreenOrientation(gameId);
        setRequestedOrientation(screenOrientation);

        resumed = true;
        // Reset so that a join event seen after returning is not matched to the game the user
        // started earlier.
        joinedGroupId = -1;

        // Same master switch that initViews applies, checked again so that a change made while the
        // hall was away shows up.
        if (ModelHelper.getInt(GlobalModel.CacheKeys.noticeEnabled) == 0) {
            noticeText.setVisibility(View.GONE);
        } else {
            noticeText.setVisibility(View.VISIBLE);
        }
        String dialogTitle = getIntent().getStringExtra("dialog_title");
        String dialogMessage = getIntent().getStringExtra("dialog_message");
        // A page_index extra delivered through onNewIntent sends the hall back to the main screen,
        // carrying any dialog text along, and ends the resume here.
        int pageIndex = getIntent().getIntExtra("page_index", -1);
        if (pageIndex != -1) {
            exitToMain(pageIndex, dialogTitle, dialogMessage);
            return;
        }
        // Only a non-empty title opens the dialog; a null or empty message makes showDialog use
        // its single style.
        if (dialogTitle != null && !dialogTitle.isEmpty()) showDialog(dialogTitle, dialogMessage, DialogType.MESSAGE);

        // Auto-entry: when a user index was given and the group's state has already arrived, the
        // loading screen starts now; otherwise the game state or game enable callback starts it
        // later. The row is only read when userIndex is set, and this early return also skips
        // observer registration and the online loop.
        int roomIndex = findRoomIndex(gameId, groupId);
        if (userIndex != -1 && rooms.get(roomIndex).infoReceived) {
            startLoadingActivity();
            return;
        }

        // Reached only when no auto-entry started. It marks the hall as shown in the shared model,
        // re-adds the game observers and restarts the online-count loop, cancelling it first so
        // only one copy is pending.
        ModelHelper.setBoolean(GlobalModel.CacheKeys.inBattleHall, true);
        registerAllObservers();
        cancelRoomRefresh();
        scheduleRoomRefresh();

        // After a two-second delay, every row whose group matches the stored auto-enter group is
        // clicked as if tapped, and the stored id is then reset to 0 so it acts only once.
        if (getIntent().getBooleanExtra("is_auto_enter_game", false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 自動進入遊戲
                    for (int i = 0; i < rooms.size(); i++)
                        if (rooms.get(i).groupId == ModelHelper.getInt(GlobalModel.VirtualTreasureKeys.autoEnterGroupId))
                            onRoomClicked(i);
                    ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.autoEnterGroupId, 0);
                }
            }, 2000);
        }

        // Replaces the intent with an empty one, so the dialog, page_index and auto-enter extras
        // do not act again on the next resume.
        this.setIntent(new Intent());

        // The float-button poll starts only when no button is held; onPaused releases the button,
        // so the poll restarts after every pause.
        if( floatButton == null) {
            startRoomRefresh();
        }
    }

    // 房间刷新任务
    private class RoomRefresher implements Runnable {
        /**
         * Asks for the online count of every row's game and group in a single request, skips
         * sending when there are no rows, and reposts itself ten seconds later whether or not a
         * request went out.
         */
        @Override
        public void run() {
            List<GameOnlineNumApi.GameGroupRequest> list = new ArrayList<GameOnlineNumApi.GameGroupRequest>();

            for (int i = 0; i < rooms.size(); i++) {
                GameOnlineNumApi.GameGroupRequest ggr = new GameOnlineNumApi.GameGroupRequest();
                ggr.gameId = rooms.get(i).gameId;
                ggr.groupId = rooms.get(i).groupId;
                list.add(ggr);
            }

            if( list.size() > 0 ) {
                GetGameOnlineNumRequest request = new GetGameOnlineNumRequest(onlineNumberCallback);
                request.setParameter(list);
                request.send();
            }
            // Reposted on handler, the same Handler that cancelRoomRefresh clears, so
            // removeCallbacks stops the loop between two runs.
            handler.postDelayed(this, 10000);
        }
    }

    /**
     * Float-button poll: each run asks for the icons of this game and group and reposts itself
     * after thirty seconds; it stops once the activity is finishing or when releaseFloatButton
     * removes it.
     */
    public Runnable refreshPollTask = new Runnable() {
        @Override
        public void run() {
            if (BattleNewHallActivity.this.isFinishing()) {
                refreshHandler.removeCallbacks(refreshPollTask);
                return;
            }

            GetFloatButtonInfoRequest request = new GetFloatButtonInfoRequest(floatStateCallback);
            request.setParameter(String.valueOf(gameId), String.valueOf(groupId));
            request.send();

            refreshHandler.postDelayed(refreshPollTask, 30000);
        }
    };

    //=============================== callback ===============================
    private FourIntObserver.FourIntCallback roomStateCallback = new FourIntObserver.FourIntCallback() {
        // Receives an activity id, a join value, a game and a group. For this game it asks for the
        // room's contest info, which is skipped while not resumed; only when the join value
        // changed does it store that value with the activity id, redraw, and broadcast
        // SUB_GAME_START if this is the group the user just joined and the value is 1, or
        // SUB_GAME_END in every other case.
        @Override
        public void onFourInts(int pid, int join, int gameId, int groupId) {
            if (BattleNewHallActivity.this.gameId == gameId) {
                requestRoomState(pid, gameId, groupId);

                int index = findRoomIndex(gameId, groupId);
                // Events for groups without a row give -1 and change nothing beyond the contest
                // request above.
                if (index < rooms.size() && index >= 0) {
                    if (rooms.get(index).joinState != join) {
                        rooms.get(index).activityId = pid;
                        rooms.get(index).joinState = join;

                        roomAdapter.notifyDataSetChanged();

                        if (joinedGroupId == groupId && join == 1) {
                            Intent intent = new Intent("android.intent.action.SUB_GAME_START");
                            intent.putExtra("ACTIVITY_ID", pid);
                            intent.putExtra("GAME_ID", gameId);
                            intent.putExtra("GROUP_ID", groupId);
                            sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent("android.intent.action.SUB_GAME_END");
                            intent.putExtra("ACTIVITY_ID", pid);
                            intent.putExtra("GAME_ID", gameId);
                            intent.putExtra("GROUP_ID", groupId);
                            sendBroadcast(intent);
                        }
                    }
                }
            }
        }
    };

    /**
     * Collects the image address, prefixed with the facade value at key 2, and the target of every
     * URL entry of every ad; the mode kept is that of the last ad with URL entries. It stops when
     * the hall is no longer active or no image was found, and otherwise builds the shared rotator
     * and shows the banner when the listener is accepted and the game is not 1232.
     */
    private GetADByPointRequest.Listener adCallback = new GetADByPointRequest.Listener() {
        @Override
        public void onSuccess(int retcode, String msg, List<AdListApi.AdItem> list) {
            // 廣告
            if (retcode == 1 && list != null) {
                ArrayList<String> images = new ArrayList<String>();
                ArrayList<String> urlString = new ArrayList<String>();
                int mode = 0;
                for (AdListApi.AdItem ad : list) {
                    List<AdListApi.AdUrlInfo> adUrls = ad.urlInfos;
                    if (adUrls != null && adUrls.size() > 0) {
                        mode = ad.adMode;
                        for (int i = 0; i < ad.urlInfos.size(); i++) {
                            AdListApi.AdUrlInfo aui = ad.urlInfos.get(i);
                            images.add(WebsiteFacade.getInstance().getValue(2)
                                    + aui.adUrl);
                            urlString.add(aui.connectionUrl);
                        }
                        // Checked after each ad that had URLs, so a reply arriving after
                        // onReleaseResources does not build a rotator for a closed hall.
                        if (!isActive)
                            return;
                    }

                }

                if (images.isEmpty()) return;
                AdImageRotator.init(BattleNewHallActivity.this, mode, images, urlString);
                if (AdImageRotator.addListener(promoListener)) {
                    if (promoButton != null && gameId != 1232) {
                        bannerShown = true;
                        updateBannerVisibility();
                    }
                }
            }
        }

        @Override
        public void onError(String msg) {
            AppLogger.error("GetADByPoint response Error:\n" + msg);
        }
    };

    /**
     * Shows or hides the promo image, the second banner and their layout together; the three views
     * must already have been found, so it runs only after initViews has assigned them.
     */
    private void updateBannerVisibility() {
        if (bannerShown) {
            promoButton.setVisibility(View.VISIBLE);
            secondBanner.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            promoButton.setVisibility(View.GONE);
            secondBanner.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private AdImageRotator.ImageChangeListener promoListener = new AdImageRotator.ImageChangeListener() {
        @Override
        public void onImageChanged(String imageUrl, String targetUrl) {
            int width = (int) getResources().getDimension(R.dimen.new_player_size_1280_720);
            int height = (int) getResources().getDimension(R.dimen.new_player_size_640_360);
            ImageLoader.loadImageWithScale(imageUrl, promoButton,
                    width, height, 0, 0);
            promoUrl = targetUrl;
        }
    };

    private SmallGameInfoRequest.SmallGameInfoListener smallGameInfoCallback = new SmallGameInfoRequest.SmallGameInfoListener() {

        // Fills a room from the first entry of the reply, finding the row by this hall's game and
        // the group the reply carries. The pool is formatted with thousands grouping, 1234567
        // becoming 1,234,567, and is later shown after the multiplier label. A positive remaining
        // time replaces the room's countdown timer, cancelling the old one first so only the new
        // timer runs for that room.
        @Override
        public void onSuccess(int ret, String msg, List<ChallengeApi.ChallengeInfo> array, int groupId, int extra) {
            if (ret == 1 && array != null) {
                int index = findRoomIndex(BattleNewHallActivity.this.gameId, groupId);
                rooms.get(index).multiplier =
                        new DecimalFormat(",###").format(array.get(0).challengePool);
                rooms.get(index).endTime = array.get(0).endTime;
                long remainingTime = roomAdapter.parseServerTimeMillis(rooms.get(index).endTime);
                if (remainingTime > 0) {
                    if (rooms.get(index).countdownTimer != null)
                        rooms.get(index).countdownTimer.cancel();
                    rooms.get(index).countdownTimer = new RoomCountdownTimer(remainingTime, 1000);
                    rooms.get(index).countdownTimer.start();
                }
                roomAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String msg) {
            AppLogger.error("GetSmallGameInfoRequest response Error:\n" + msg);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // One listener serves the title back button, the promo image and the title's right
            // button, dispatched on the view id.
            switch (view.getId()) {
                case R.id.title_bar_back: { //返回
                    exitToMain(NewMainActivity.Tab.GAME.ordinal(), "", "");
                    break;
                }
                case R.id.promoButton: { //推廣資訊
                    // Targets containing "http" open in the in-app web view; anything else is
                    // parsed by AdConfig as an ad type.
                    if (promoUrl.contains("http")) {
                        Intent intent = new Intent(BattleNewHallActivity.this, WebViewActivity.class);
                        intent.putExtra("url", promoUrl);
                        startActivity(intent);
                    }else{
                        AdConfig.parseAdType(promoUrl);
                        AdConfig.getAdInfo();
                    }
                    break;
                }
                case R.id.title_bar_right: {  // 玩法介紹
                    // Builds the rules page address from the game id and shows it in a full-screen
                    // web dialog; progress shows while the page loads, and the dialog closes on
                    // cancel.
                    String introUrl = "https://static.gamehall.example/mobile/GameIntro/GameIntroM/" + gameId + "/index.html";
                    gameIntroDialog = new WebPageDialog(BattleNewHallActivity.this, ScaledHelper.getMinScale(), android.R.style.Theme_Black_NoTitleBar_Fullscreen, 0);
                    gameIntroDialog.setTitle(getString(R.string.play_way));

                    gameIntroDialog.loadUrl(introUrl);

                    gameIntroDialog.setListener(new WebPageDialog.WebPageListener() {

                        @Override
                        public void onLoadStart() {
                            // A load that starts after the hall began finishing shows no progress.
                            if (isFinishing()) return;
                            showProgress(getString(R.string.sign_in_the_process));
                        }

                        @Override
                        public void onCancel() {
                            gameIntroDialog.dismiss();
                        }

                        @Override
                        public void onLoadFinish() {
                            dismissProgress();
                        }
                    });

                    gameIntroDialog.show();
                    break;
                }
            }
        }
    };

    /**
     * Every button first dismisses the dialog. The confirm action then depends on dialogType as
     * set by showDialog, and types without a case do nothing further.
     */
    private CommonDialog.ButtonListener commonDialogCallback = new CommonDialog.ButtonListener() {
        @Override
        public void onCancelClick() {
            dismissDialog();
            // Only the phone binding dialog logs its cancel button.
            if (dialogType == DialogType.MOBILE_BIND)
                AnalyticsHelper.logEvent(getPageName(), "phone_chessgameicon_alert_btn1");
        }

        @Override
        public void onConfirmClick() {
            dismissDialog();
            switch (dialogType) {
                case POINT_DEFICIENCY: {
                    exitToMain(NewMainActivity.Tab.BANK.ordinal(), "", "");
                    break;
                }
                case ONE_TO_ONE_LIMIT: {
                    exitToMain(NewMainActivity.Tab.BANK.ordinal(), "", "");
                    break;
                }
                // Opens the registration screen in binding mode for the current account, with its
                // source id and a fixed comeFrom value of 4.
                case MOBILE_BIND: {
                    AnalyticsHelper.logEvent(getPageName(), "phone_chessgameicon_alert_btn2");
                    Intent intent = new Intent(BattleNewHallActivity.this, RegisterActivity.class);
                    intent.putExtra("is_register", false);
                    intent.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
                    intent.putExtra("account_existed", true);
                    intent.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileKeys.sourceId));
                    intent.putExtra("comeFrom", 4);

                    startActivity(intent);
                    break;
                }
            }
        }

        @Override
        public void onSingleClick() {
            dismissDialog();
        }
    };

    private CheckRechargeRequest.CheckRechargeListener rechargeCallback = new CheckRechargeRequest.CheckRechargeListener() {

        // Stores the recharge result and tip texts in the shared model. A non-empty bust tip opens
        // the bust web dialog unless one is already up; an empty one sends the user to the main
        // screen's bank tab on its top-up page without finishing the hall.
        @Override
        public void onSuccess(int result, String recharge, String tips, String imgTips, String tipsUrl, String BustTips) {
            ModelHelper.setInt(GlobalModel.CacheKeys.rechargeResult, result);
            ModelHelper.setString(GlobalModel.CacheKeys.rechargeTips, tips);
            ModelHelper.setString(GlobalModel.CacheKeys.rechargeImageTips, imgTips);
            if(!BustTips.isEmpty()) {
            	if(!bustShown){
            		bustShown = true;
                    bustDialog = new BustWebviewDialog(BustTips);
                    bustDialog.setCloseListener(bustCallback);
                    showBustWebviewDialog();
            	}
            } else{
                Intent intent = new Intent(BattleNewHallActivity.this, NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
                intent.putExtra("sub_page_index", NewBankFragment.Tab.TOP_UP.ordinal());
                startActivity(intent);
            }
        }

        @Override
        public void onFailure(String msg) {
            AppLogger.error("CheckRechargeRequest response Error:\n" + msg);
        }
    };

    private BustWebviewDialog.CloseListener bustCallback = new BustWebviewDialog.CloseListener() {
        @Override
        public void onClose(boolean bShown) {
            // The dialog reports whether it is still shown; false lets the next recharge reply
            // open it again.
            bustShown = bShown;
        }
    };

    private GetGameOnlineNumRequest.GetGameOnlineNumListener onlineNumberCallback = new GetGameOnlineNumRequest.GetGameOnlineNumListener() {
        @Override
        public void onSuccess(GameOnlineNumApi.GameGroupResponse response) {
            if (response.resultCode == 1) {
                for(int i = 0; i < response.items.size(); i++) {
                    int index = findRoomIndex(response.items.get(i).gameId, response.items.get(i).groupId);
                    rooms.get(index).onlineCount = Integer.parseInt(
                            response.items.get(i).gameNum);
                }
                roomAdapter.notifyDataSetChanged();
            } else
                AppLogger.warn("get game online number response Error:\n" + response.resultMsg);
        }

        @Override
        public void onError(String msg) {
            AppLogger.warn("get game online number response Error:\n" + msg);
        }
    };

    private GetFloatButtonInfoRequest.GetFloatButtonInfoListener floatStateCallback = new GetFloatButtonInfoRequest.GetFloatButtonInfoListener() {
        @Override
        public void onSuccess(IconListApi.IconListResult response) {
            // Needs result code 1 and at least one icon. The first icon's image is loaded before
            // the button is built or updated; any other reply detaches a button that is held.
            if (response.resultCode == 1 && !response.iconList.isEmpty()) {
                loadImageThen(response.iconList.get(0).iconImgUrl, () -> postShowFloatButton(response));
            } else {
                if (floatButton != null) {
                    runOnUiThread(() -> hideFloatButton());
                }
            }
        }

		private void postShowFloatButton(IconListApi.IconListResult response) {
			runOnUiThread(() -> showFloatButton(response));
		}

		// Built once with this game's category, its icons and the bonus offset pair, and only
		// given new icons on later polls; auto-scroll is restarted in both cases.
		private void showFloatButton(IconListApi.IconListResult response) {
			if (floatButton == null) {
				Pair<Integer, Integer> p = PriceCalculator.getBonusPair(gameId);
				floatButton = new GameFloatButton.Builder()
						.setCategory(gameId)
						.setItems(response.iconList)
						.setOffset(p.first, p.second)
						.build(BattleNewHallActivity.this);
				floatButton.setDismissListener(floatClickCallback);
			} else {
				floatButton.setItems(response.iconList);
			}
			floatButton.startAutoScroll();
		}

		private void hideFloatButton() {
        	floatButton.detachViews();
        	floatButton = null;
		}

		private void clearFloatButton() {
            floatButton.detachViews();
            floatButton = null;
        }

        @Override
        public void onError(String msg) {
            if (floatButton != null) {
				runOnUiThread(() -> clearFloatButton());
            }
        }
    };

    /**
     * When the float button is dismissed while a seat is held in a game with an id above 0, the
     * main screen opens on its game tab with that game and group and the hall finishes; otherwise
     * nothing happens.
     */
    GameFloatButton.DismissListener floatClickCallback = new GameFloatButton.DismissListener() {
        @Override
        public void onDismissed() {
            if( GameSeatState.instance.getGameId() > 0 ) {
                Intent intent = new Intent(BattleNewHallActivity.this, NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                intent.putExtra("gameid", GameSeatState.instance.getGameId());
                intent.putExtra("groupid", GameSeatState.instance.getGroupId());
                startActivity(intent);
                finish();
            }
        }
    };

    private class GameStateCallback implements GameStateObserver.GameStateCallback {
        private final int gameId;
        private final int groupId;

        GameStateCallback(int gameId, int groupId) {
            this.gameId = gameId;
            this.groupId = groupId;
        }

        /**
         * Bound to one game and group. A non-empty state string is read twice: first a per-game
         * field gives the activity id, which sets the join state (1 when found, 2 when not) and
         * asks for contest info when present; then the game's own layout fills limits, fee and
         * currency. For games other than 1009, 1013 and 1210 the activity id stays -1, so the join
         * state becomes 2.
         */
        @Override
        public void onResult(String state) {
            int index = findRoomIndex(gameId, groupId);
            // Rows are only changed when the state is non-empty and a row exists for this game and
            // group.
            if (state != null && state.length() > 0 && index != -1) {
                int activityId = -1;
                switch (gameId) {
                    case 1009:
                        activityId = Integer.parseInt(state.split(",")[5]);
                        break;
                    case 1013:
                        activityId = Integer.parseInt(state.split(",")[4]);
                        break;
                    case 1210:
                        activityId = Integer.parseInt(state.split(",")[7]);
                        break;
                }

                // Updates only on a change, so repeated identical states do not send the contest
                // request again.
                if (rooms.get(index).joinState != (activityId != -1 ? 1 : 2)) {
                    rooms.get(index).joinState = activityId != -1 ? 1 : 2;
                    rooms.get(index).activityId = activityId;

                    if (activityId != -1) {
                        requestRoomState(activityId, gameId, groupId);
                    }
                }

                // each game reports its group state in its own format
                switch (gameId) {
                    // Example for 1009 with the state "10/20/1000/5000/0/3,a,b,c,d,77,1,1_hi_1":
                    // small blind 10, big blind 20, entry 1000, max entry 5000, fee 3, activity
                    // 77, currency 1; because there is an eighth part, the note is supported,
                    // reads hi and is shown.
                    case 1009: {
                        String[] strings12 = state.split(",");
                        String[] strings13 = strings12[0].split("/");
                        rooms.get(index).smallBlind = Integer.parseInt(strings13[0]);
                        rooms.get(index).bigBlind = Integer.parseInt(strings13[1]);
                        rooms.get(index).entryPoint = Integer.parseInt(strings13[2]);
                        rooms.get(index).maxEntryPoint = Integer.parseInt(strings13[3]);
						rooms.get(index).fee = Integer.parseInt(strings13[5]);
						rooms.get(index).activityId = Integer.parseInt(strings12[5]);
                        rooms.get(index).currencyType = Integer.parseInt(strings12[6]);
                        if (strings12.length >= 8) {
                            String[] strings_note = strings12[7].split("_");
                            rooms.get(index).noteSupported = Integer.parseInt(strings_note[0]) == 1;
                            rooms.get(index).note = strings_note[1];
                            rooms.get(index).noteShown = Integer.parseInt(strings_note[2]) == 1;
                        }
                        break;
                    }
                    // Example for 1013 with the state "5/10/500/2,x,4,y,88,1": small blind 5, big
                    // blind 10, entry 500, fee 2, waiting rounds 4, activity 88, currency 1; a
                    // seventh part would carry the note triple as for 1009.
                    case 1013: {
                        String[] strings_C = state.split(",");
                        String[] strings_C1 = strings_C[0].split("/");
                        rooms.get(index).waitingRounds = Integer.parseInt(strings_C[2]);
                        rooms.get(index).smallBlind = Integer.parseInt(strings_C1[0]);
                        rooms.get(index).bigBlind = Integer.parseInt(strings_C1[1]);
                        rooms.get(index).entryPoint = Integer.parseInt(strings_C1[2]);
                        rooms.get(index).fee = Integer.parseInt(strings_C1[3]);
                        rooms.get(index).activityId = Integer.parseInt(strings_C[4]);
                        rooms.get(index).currencyType = Integer.parseInt(strings_C[5]);
                        if (strings_C.length >= 7) {
                            String[] strings_note = strings_C[6].split("_");
                            rooms.get(index).noteSupported = Integer.parseInt(strings_note[0]) == 1;
                            rooms.get(index).note = strings_note[1];
                            rooms.get(index).noteShown = Integer.parseInt(strings_note[2]) == 1;
                        }
                        break;
                    }
                    // The whole state is slash-separated: fields 1, 2, 3, 6 and 7 give small
                    // blind, big blind, entry, currency and fee, and fields 0, 4 and 5 are not
                    // read.
                    case 1193: {
						String[] strings10 = state.split("/");
						rooms.get(index).smallBlind = Integer.parseInt(strings10[1]);
						rooms.get(index).bigBlind = Integer.parseInt(strings10[2]);
						rooms.get(index).entryPoint = Integer.parseInt(strings10[3]);
						rooms.get(index).currencyType = Integer.parseInt(strings10[6]);
						rooms.get(index).fee = Integer.parseInt(strings10[7]);
						break;
                    }
                    // Part 0 is slash-split with the big blind first: "20/10/3/1000,1|x" gives big
                    // blind 20, small blind 10, fee 3, entry 1000, and currency 1 from the text
                    // before the first bar of part 1.
                    case 1202: {
                        String[] strings7 = state.split(",");
                        String[] strings8 = strings7[0].split("/");
                        String[] strings9 = strings7[1].split("/");
                        rooms.get(index).smallBlind = Integer.parseInt(strings8[1]);
                        rooms.get(index).bigBlind = Integer.parseInt(strings8[0]);
                        rooms.get(index).entryPoint = Integer.parseInt(strings8[3]);
                        rooms.get(index).currencyType = Integer.parseInt(strings9[0].split("\\|")[0]);
                        rooms.get(index).fee = Integer.parseInt(strings8[2]);
                        break;
                    }
                    // Slash fields 0, 1 and 4 of part 0 give small blind, entry and fee; comma
                    // part 5 holds the note triple and part 6 the currency. No big blind is read,
                    // and the row shows only the small blind.
                    case 1210: {
                        String[] strings2 = state.split(",");
                        String[] strings3 = strings2[0].split("/");
                        rooms.get(index).smallBlind = Integer.parseInt(strings3[0]);
                        rooms.get(index).entryPoint = Integer.parseInt(strings3[1]);
                        rooms.get(index).fee = Integer.parseInt(strings3[4]);
                        rooms.get(index).currencyType = Integer.parseInt(strings2[6]);

                        String[] strings4 = strings2[5].split("_");
                        rooms.get(index).noteSupported = Integer.parseInt(strings4[0]) == 1;
                        rooms.get(index).note = strings4[1];
                        rooms.get(index).noteShown = Integer.parseInt(strings4[2]) == 1;
                        break;
                    }
                    // Slash fields 3 to 6 give small blind, big blind, entry and currency; the fee
                    // is fixed at 0.
                    case 1232: {
                        String[] strings5 = state.split("/");
                        rooms.get(index).smallBlind = Integer.parseInt(strings5[3]);
                        rooms.get(index).bigBlind = Integer.parseInt(strings5[4]);
                        rooms.get(index).entryPoint = Integer.parseInt(strings5[5]);
                        rooms.get(index).currencyType = Integer.parseInt(strings5[6]);
                        rooms.get(index).fee = 0;
                        break;
                    }
					// Like 1202 with one more field: "20/10/3/7/1000,1|x" gives big blind 20,
					// small blind 10, fee 3, extra value 7 and entry 1000, with the currency again
					// taken from part 1 before the bar.
					case 1234: {
						String[] strings14 = state.split(",");
						String[] strings15 = strings14[0].split("/");
						String[] strings16 = strings14[1].split("/");
						rooms.get(index).smallBlind = Integer.parseInt(strings15[1]);
						rooms.get(index).bigBlind = Integer.parseInt(strings15[0]);
						rooms.get(index).entryPoint = Integer.parseInt(strings15[4]);
						rooms.get(index).currencyType = Integer.parseInt(strings16[0].split("\\|")[0]);
						rooms.get(index).fee = Integer.parseInt(strings15[2]);
						rooms.get(index).extraValue = Integer.parseInt(strings15[3]);
						break;
					}
				}
				// Redraws inside the parse branch only; an empty state still marks the row as
				// received below.
				roomAdapter.notifyDataSetChanged();
			}

			// Any reply for a known row, even an empty one, marks its info as received. If this
			// row is the launch's group, a user index is pending and the row is already open
			// (state 3), the loading screen starts; the game enable callback covers the other
			// order of arrival.
			if (index != -1) {
				rooms.get(index).infoReceived = true;

				if( gameId == BattleNewHallActivity.this.gameId && groupId == BattleNewHallActivity.this.groupId &&
						userIndex != -1 && rooms.get(index).roomState == 3 ) {
					startLoadingActivity();
				}
			}

			// Ends the progress shown by onInitialize on every reply, including replies for groups
			// without a row.
			dismissProgress();
		}
	}

	private GameEnableObserver.GameEnableCallback gameEnableCallback = new GameEnableObserver.GameEnableCallback() {
		@Override
		public void onResult(List<GameEnable.Data> array) {
			for (GameEnable.Data obj : array) {
				int index = BattleNewHallActivity.this.findRoomIndex(obj.GameID, obj.GroupID);
				if (obj.GameID == BattleNewHallActivity.this.gameId && index != -1) {
					if( obj.StatusID != 3 ) {
						rooms.get(index).roomState = 1;
					} else {
						// 取得群組資訊
						for( GameInfo gameInfo : GameMenuManager.getInstance().getGameInfos()){
							if( gameInfo.gameId == BattleNewHallActivity.this.gameId && gameInfo.groupId == obj.GroupID) {
								rooms.get(index).flags = gameInfo.flags;
								if (FlagChecks.hasFlag16384(rooms.get(index).flags) && !ModelHelper.getBoolean(GlobalModel.CacheKeys.isMaintainIp))
									rooms.get(index).roomState = 1;
								else
									rooms.get(index).roomState = 3;

								// If the opened row is the launch's group with a user index
								// pending and its state already received, the loading screen
								// starts; GameStateCallback covers the case where the state
								// arrives later.
								if (gameInfo.gameId == BattleNewHallActivity.this.gameId && gameInfo.groupId == BattleNewHallActivity.this.groupId &&
										userIndex != -1 && rooms.get(index).infoReceived) {
									startLoadingActivity();
								}
							}
						}
						for( GameInfo gameInfo : GameMenuManager.getInstance().getGroupInfos()) {
							if( gameInfo.gameId == BattleNewHallActivity.this.gameId && gameInfo.groupId == obj.GroupID) {
								rooms.get(index).flags = gameInfo.flags;
								if (FlagChecks.hasFlag16384(rooms.get(index).flags) && !ModelHelper.getBoolean(GlobalModel.CacheKeys.isMaintainIp))
									rooms.get(index).roomState = 1;
								else
									rooms.get(index).roomState = 3;

								if (gameInfo.gameId == BattleNewHallActivity.this.gameId && gameInfo.groupId == BattleNewHallActivity.this.groupId &&
										userIndex != -1 && rooms.get(index).infoReceived) {
									startLoadingActivity();
								}
							}
						}
					}
				}
			}

			// The redraw is posted rather than run directly, so it runs on the handler's looper
			// after this loop has finished.
			handler.post(refreshAdapterTask);
		}
	};

	private Runnable refreshAdapterTask = new Runnable() {
		@Override
		public void run() {
			roomAdapter.notifyDataSetChanged();
		}
	};

	private BroadcastReceiver subGameReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AppConfig.BroadcastActions.subGameReward)) {
				int activity_id = intent.getIntExtra("activity_id", 0);
				rankInfoCallback = new RankInfoCallback(intent);
				SmallGameInfoRequest request = new SmallGameInfoRequest(rankInfoCallback);
				request.setParameter(activity_id, 0, 0);
				request.send();
			}
		}
	};

	/**
	 * Carries the broadcast intent, so the popup uses its game, rank, reward and point type. They
	 * default to 0, 1, 0 and 2 when missing. The activity name comes from the first entry of the
	 * reply.
	 */
	// SmallGameInfoRequest holds its listener weakly, so the latest one is kept here for its reply.
	private RankInfoCallback rankInfoCallback;

	private class RankInfoCallback implements SmallGameInfoRequest.SmallGameInfoListener {
		private Intent intent;

		RankInfoCallback(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void onSuccess(int ret, String msg, List<ChallengeApi.ChallengeInfo> array, int groupId, int extra) {
			// Needs result 1 and a non-empty list, otherwise nothing is shown; the popup then runs
			// its own countdown after showing the result.
			if (ret != 1 || array == null || array.isEmpty()) return;
			String activityName = array.get(0).versusContestName;
			topBar.showResult(intent.getIntExtra("game_id", 0),
					intent.getIntExtra("rank", 1), intent.getIntExtra("reward", 0), intent.getIntExtra("point_type", 2), activityName);
			topBar.startCountdown();
		}

		@Override
		public void onError(String msg) {
			AppLogger.error("GetSmallGameInfoRequest response Error:\n" + msg);
		}
	}

	/**
	 * Callers check floatButton first. This detaches the button's views and stops the float-button
	 * poll, so the next onResumed starts a new poll.
	 */
	private void releaseFloatButton() {
        floatButton.detachViews();
        floatButton = null;
        refreshHandler.removeCallbacks(refreshPollTask);
    }

    private void startRoomRefresh() {
        // Runs the first float-button poll at once on refreshHandler; the task reposts itself from
        // there.
        refreshHandler.post(refreshPollTask);
    }

	/**
	 * Called from onInitialize and after each configuration change. It finds every view again,
	 * rebuilds the reward popup and the arrow animations, swaps the list's spacer header for one
	 * sized by orientation, and adds a new notice text over the content. Only the first call
	 * creates the rows and the adapter; later calls reattach the same adapter, so row data
	 * survives a rotation.
	 */
	private void initViews() {
        topBar = new PrizePopup(this, 2);
		promoButton = (ImageView) findViewById(R.id.promoButton);
		promoButton.setOnClickListener(clickListener);

        secondBanner = (ImageView) findViewById(R.id.secondBanner);

        bannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);

        updateBannerVisibility();

        headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);

        bottomArrow = (ImageView) findViewById(R.id.bottomArrow);
        topArrow = (ImageView) findViewById(R.id.topArrow);

        startLoadingAnimation();

        // 列表
        AbsListView.LayoutParams layoutParams;
        // The spacer header's height comes from a different dimension in landscape than in
        // portrait.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.new_player_size_1280_2));
        } else {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.new_player_size_1280_3));
        }

        View header = new View(this);
        header.setLayoutParams(layoutParams);
        listView = (ListView) findViewById(R.id.listView);
        // Removing the previous header first leaves exactly one spacer after repeated calls.
        if (listHeader != null) listView.removeHeaderView(listHeader);
        listHeader = header;
        // Added as a header that cannot be selected and carries no data, so adapter positions in
        // getView still start at the first room.
        listView.addHeaderView(header, null, false);
        // For 1232 the list is pinned to the parent bottom, its BELOW rule is cleared, and its top
        // margin is scaled by the minimum scale factor; for example a 100 px dimension at scale
        // 0.8 gives 80 px.
        if (gameId == 1232) {
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mLayoutParams.addRule(RelativeLayout.BELOW, 0);     // 清除 addRule 规则
            mLayoutParams.topMargin = (int) ((double) getResources().getDimension(R.dimen.new_player_size_1280_14) * ScaledHelper.getMinScale());
            listView.setLayoutParams(mLayoutParams);
        }
        // Sets the header art and title; an unlisted game id leaves the hall at this point.
        setGameBanner(gameId);
        if (firstLoad) {
            initRoomList();
            firstLoad = false;
        } else {
            listView.setAdapter(roomAdapter);
            roomAdapter.notifyDataSetChanged();
        }

        // Any change of scroll state shows both arrows; onScroll then hides the arrows that point
        // past an edge.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                topArrow.setVisibility(View.GONE);
                bottomArrow.setVisibility(View.GONE);

                bottomArrow.setVisibility(View.VISIBLE);
                topArrow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // At the top, the top arrow hides once the first child is flush with the list top,
                // and both arrows hide when the last child fits inside the list height, meaning
                // there is nothing to scroll. At the end of the data, the bottom arrow hides once
                // the last child's bottom meets the list bottom.
                if (firstVisibleItem == 0) {
                    View firstChild = listView.getChildAt(0);
                    if (firstChild != null && firstChild.getTop() == 0) {
                        topArrow.setVisibility(View.GONE);
                    }
                    View lastChild = listView.getChildAt(listView.getChildCount() - 1);
                    if (lastChild != null && lastChild.getBottom() <= listView.getHeight()) {
                        bottomArrow.setVisibility(View.GONE);
                        topArrow.setVisibility(View.GONE);
                    } else {
                        bottomArrow.setVisibility(View.VISIBLE);
                    }
                } else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    View lastChild = listView.getChildAt(listView.getChildCount() - 1);
                    if (lastChild != null && lastChild.getBottom() == listView.getHeight()) {
                        bottomArrow.setVisibility(View.GONE);
                    }
                }
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.min_width), (int) getResources().getDimension(R.dimen.zong_1280_24));
        // The notice sits 75% down the screen; on a display 1920 px tall its top margin is 1440
        // px.
        param.setMargins(0, (int) (dm.heightPixels * 0.75), 0, 0);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        noticeText = new TextView(this);
        noticeText.setAlpha(0.75f);
        noticeText.setBackgroundColor(getResources().getColor(R.color.green2));
        noticeText.setTextColor(getResources().getColor(R.color.whitesmoke));
        noticeText.setText(getString(R.string.common_notice));
        noticeText.setGravity(Gravity.CENTER);
        // Added on top of the content view by each call instead of coming from the layout.
        this.addContentView(noticeText, param);
        ViewScaler.scaleText(noticeText, ScaledHelper.getMinScale());

        // 總開關
        if (ModelHelper.getInt(GlobalModel.CacheKeys.noticeEnabled) == 0) {
            noticeText.setVisibility(View.GONE);
        } else {
            noticeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the same animation into both arrows and starts both; the top arrow starts hidden and
     * the bottom one visible.
     */
    private void startLoadingAnimation() {
        topAnim = AnimationLoader.load(2130903040, 33)
                .into(topArrow);
        bottomAnim = AnimationLoader.load(2130903040, 33)
                .into(bottomArrow);
        topArrow.setVisibility(View.GONE);
        bottomArrow.setVisibility(View.VISIBLE);
        bottomAnim.start();
        topAnim.start();
    }

    /**
     * Clears the drawables and drops the players; startLoadingAnimation must run again for the
     * arrows to animate.
     */
    private void stopLoadingAnimation() {
        topArrow.setImageDrawable(null);
        topAnim = null;
        bottomArrow.setImageDrawable(null);
        bottomAnim = null;
    }

    /**
     * Picks the header background and title text per game. Any other id returns to the main
     * screen's game tab, and the title is then set empty before the finish takes effect.
     */
    private void setGameBanner(int gameId) {
        String title = "";
        switch (gameId) {
            case 1009:
                title = getString(R.string.small_game);
                headerLayout.setBackgroundResource(R.drawable.lobby_smallgame_banner_mobile);
                break;
            case 1013:
                title = getString(R.string.island_game);
                headerLayout.setBackgroundResource(R.drawable.lobby_banner_island_mobile);
                break;
            case 1193:
                title = getString(R.string.chinese_game);
                headerLayout.setBackgroundResource(R.drawable.lobby_banner_dzpk_mobile);
                break;
            case 1202:
                title = getString(R.string.plato_game);
                headerLayout.setBackgroundResource(R.drawable.lobby_banner_plato_mobile);
                break;
            case 1210:
                title = getString(R.string.zz_game);
                headerLayout.setBackgroundResource(R.drawable.lobby_banner_zz_mobile);
                break;
            case 1232:
                title = getString(R.string.foodbao_game);
                headerLayout.setBackgroundResource(R.drawable.lobby_banner_footba_mobile);
                break;
            case 1234:
                title = getString(R.string.tw_game);
                headerLayout.setBackgroundResource(R.drawable.lobby_banner_tw_mobile);
                break;
            default:
                exitToMain(NewMainActivity.Tab.GAME.ordinal(), "", "");
                break;
        }
        showTitle(title);
    }

    /**
     * The back and right title buttons share clickListener; the rules button is shown only for
     * 1009, 1013 and 1202.
     */
    private void showTitle(String title) {
        setTitle(title);
        setBackListener(clickListener);
        setRightText(R.string.play_way);
        setRightListener(clickListener);
        switch (gameId) {
            case 1009:
            case 1013:
            case 1202:
                setRightVisible(true);
                break;
            default:
                setRightVisible(false);
                break;
        }
    }

    /**
     * Linear search by game and group that returns the list index, or -1 when no row matches.
     */
    private int findRoomIndex(int gameId, int groupId) {
        int i = 0;
        for (RoomItem roo : rooms) {
            if (roo.gameId == gameId && roo.groupId == groupId) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Reads the stored orientation for each listed game; every other id gets portrait.
     */
    private int getScreenOrientation(int gameID) {
        switch (gameID) {
            case 1009:
                return ModelHelper.getInt(GlobalModel.ProfileKeys.orientation1009);
            case 1013:
                return ModelHelper.getInt(GlobalModel.ProfileKeys.orientation1013);
            case 1193:
                return ModelHelper.getInt(GlobalModel.ProfileKeys.orientation1193);
            case 1202:
                return ModelHelper.getInt(GlobalModel.ProfileKeys.orientation1202);
            case 1210:
                return ModelHelper.getInt(GlobalModel.ProfileKeys.orientation1210);
            case 1232:
                return ModelHelper.getInt(GlobalModel.ProfileKeys.orientation1232);
            case 1234:
                return ModelHelper.getInt(GlobalModel.ProfileKeys.orientation1234);
		}
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10001 is handed on to the bust dialog fragment, found by the same tag that
        // showBustWebviewDialog uses, when it is still attached.
        if (requestCode == 10001) {
            AppLogger.info("onActivityResult");
            Fragment bustWebviewDialog = getSupportFragmentManager()
                    .findFragmentByTag(BustWebviewDialog.class.getSimpleName());
            if (bustWebviewDialog != null) {
                bustWebviewDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Needs bustDialog to be set. A dialog already added is removed before it is shown again.
     * Showing after the state was saved throws IllegalStateException; that message is matched and
     * the show is skipped, while any other IllegalStateException is thrown on.
     */
    public void showBustWebviewDialog() {
        String TAG = BustWebviewDialog.class.getSimpleName();
        if (bustDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(bustDialog).commit();
        }
        try {
            bustDialog.show(getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            if (e.getMessage().contains("Can not perform this action after onSaveInstanceState")) {
                return;
            } else {
                throw e;
            }
        }
    }

    /**
     * Loads the image through Glide bound to this activity and runs the action once the drawable
     * is ready; the drawable itself is not used, and clearing does nothing.
     */
    private void loadImageThen(String url, Runnable action) {
        Glide.with(this).load(url)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {

                        action.run();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    //============================ request / response / async ================

    private void registerObserver(IObserver observer) {
        // A non-null observer is added on its own; null stands for the game enable observer plus
        // every game state observer. Nothing happens without a facade, and a RemoteException is
        // only printed.
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            if (facade != null) {
                if (observer != null) {
                    facade.addObserver(observer);
                } else {
                    facade.addObserver(gameEnableObserver);
                    for (GameStateObserver stateObserver : gameStateObservers) {
                        facade.addObserver(stateObserver);
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void unregisterObserver(IObserver observer) {
        try {
            WebsiteFacade facade = WebsiteFacade.getInstance();
            // The gameStateObservers check also covers a hall that finished early in onInitialize,
            // before the lists were built.
            if (facade != null && gameStateObservers != null) {
                if (observer != null) {
                    facade.removeObserver(observer);
                } else {
                    facade.removeObserver(gameEnableObserver);
                    for (GameStateObserver stateObserver : gameStateObservers) {
                        facade.removeObserver(stateObserver);
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // a null observer means the game enable and game state observers
    private void registerAllObservers() {
        registerObserver(null);
    }

    private void unregisterAllObservers() {
        unregisterObserver(null);
    }

    private void scheduleRoomRefresh() {
        // Posts the first run of the loop at once; each run then reposts itself.
        handler.post(refreshTask);
    }

    private void cancelRoomRefresh() {
        if (handler != null) handler.removeCallbacks(refreshTask);
    }

    private void requestRoomState(int pid, int gameId, int groupId) {
        // Asks for the contest info of an activity in a game and group; skipped while not resumed,
        // for example after joinGame has launched the loading screen.
        if (!resumed) return;
        SmallGameInfoRequest request = new SmallGameInfoRequest(smallGameInfoCallback);
        request.setParameter(pid, gameId, groupId);
        request.send();
    }

    //=========================== list view adapter ========================
    class RoomItem {
        int backgroundRes;
        String playerCount;
        int entryPoint;
        int maxEntryPoint;
        int bigBlind;
        int smallBlind;
        int fee;
        /**
         * 1 for a locked row and 3 for a row that accepts taps; set by gameEnableCallback and
         * starting at 1.
         */
        int roomState;
        int gameId;
        int groupId;
        int activityId;
        /**
         * 1 when an activity runs for the room and 2 otherwise, starting at 2; with 1 an open row
         * shows the countdown and the multiplier.
         */
        int joinState;
        int onlineCount;
        /**
         * Contest pool text with thousands grouping, shown after the multiplier label.
         */
        String multiplier;
        /**
         * Value 14 makes applyGameRate divide amounts by 100 for standard games.
         */
        int currencyType;
        /**
         * Set by the first game state reply for the room; auto-entry waits for it.
         */
        boolean infoReceived;
        int waitingRounds;
        int iconRes;
        /**
         * Contest end in the form yyyy/MM/dd HH:mm:ss, read as GMT+8; empty means no countdown.
         */
        String endTime;
        /**
         * False collapses the row; true only when the menu manager lists this game and group.
         */
        boolean visible;
        /**
         * At most one per room; replaced when a new end time arrives and bound to whichever
         * visible row shows the room.
         */
        RoomCountdownTimer countdownTimer;
        /**
         * Note fields come from the game state's underscore triple of supported flag, text and
         * shown flag; a supported note that is not shown locks the row in the adapter.
         */
        boolean noteSupported;
        boolean noteShown;
        String note;
        /**
         * Flags copied from GameInfo; FlagChecks.hasFlag16384 reads them for the open state and
         * the join badge.
         */
        int flags;
        /**
         * Read only for 1234, from the fourth slash field of the state.
         */
        int extraValue;
    }

    private class RoomViewHolder {
        private RelativeLayout rowLayout;
        private ImageView rowBackground;
        private LabelAtlasText onlineCountText;
        private ImageView lockIcon;
        private TextView timerText;
        private ImageView timerIcon;
        private ImageView badgeIcon;
        private ImageView infoIcon;
        private ImageView typeIcon;
        private ImageView rankIcon;
        private ImageView hotIcon;
        private LabelAtlasText countdownText;
        private RelativeLayout countdownLayout;
        private HorizontalScrollView scrollView;
        private LinearLayout contentLayout;

        private TextView noteLabel;
        private ImageView lockedBadge;
        private ImageView joinBadge;

        private LabelAtlasText amountText;
        private TextView valueText;
        private TextView detailText;
        private TextView queueText;

        private TextView blindText;
        private TextView rateText;

        private LabelAtlasText smallBlindText;
        private LabelAtlasText bigBlindText;

        private TextView feeText;
        private LinearLayout bonusLayout;
        private TextView bonusText;

        public RoomViewHolder(RelativeLayout rowLayout, ImageView rowBackground,
                              LabelAtlasText onlineCountText, ImageView lockIcon, TextView timerText,
                              ImageView timerIcon, ImageView badgeIcon, ImageView infoIcon,
                              ImageView typeIcon, ImageView rankIcon, ImageView hotIcon, LabelAtlasText countdownText,
                              RelativeLayout countdownLayout, HorizontalScrollView scrollView,
                              LinearLayout contentLayout, TextView noteLabel, ImageView lockedBadge, ImageView joinBadge) {
            this.rowLayout = rowLayout;
            this.rowBackground = rowBackground;
            this.onlineCountText = onlineCountText;
            this.lockIcon = lockIcon;
            this.timerText = timerText;
            this.timerIcon = timerIcon;
            this.badgeIcon = badgeIcon;
            this.infoIcon = infoIcon;
            this.typeIcon = typeIcon;
            this.rankIcon = rankIcon;
            this.hotIcon = hotIcon;
            this.countdownText = countdownText;
            this.countdownLayout = countdownLayout;
            this.scrollView = scrollView;
            this.contentLayout = contentLayout;

            this.noteLabel = noteLabel;
            this.lockedBadge = lockedBadge;
            this.joinBadge = joinBadge;
        }

        // binds the views of the game specific item layout
        public void bindViews(View view) {
            // Fields not bound for the current game stay null, which getView checks for the amount
            // and blind atlases; 1193 and 1202 share one set of fields.
            switch (gameId) {
                case 1009:
                    this.amountText = (LabelAtlasText) view.findViewById(R.id.amountText);
                    this.valueText = (TextView) view.findViewById(R.id.valueText);
                    this.detailText = (TextView) view.findViewById(R.id.detailText);
                    this.rateText = (TextView) view.findViewById(R.id.rateText);
                    break;
                case 1013:
                    this.amountText = (LabelAtlasText) view.findViewById(R.id.amountText);
                    this.valueText = (TextView) view.findViewById(R.id.valueText);
                    this.detailText = (TextView) view.findViewById(R.id.detailText);
                    this.queueText = (TextView) view.findViewById(R.id.queueText);
                    this.rateText = (TextView) view.findViewById(R.id.rateText);
                    break;
                case 1193:
                case 1202:
                    this.blindText = (TextView) view.findViewById(R.id.blindText);
                    this.feeText = (TextView) view.findViewById(R.id.feeText);
                    this.bonusLayout = (LinearLayout) view.findViewById(R.id.llPercent);
                    this.bonusText = (TextView) view.findViewById(R.id.tvPercent);
                    break;
                case 1210:
                    this.amountText = (LabelAtlasText) view.findViewById(R.id.amountText);
                    this.valueText = (TextView) view.findViewById(R.id.valueText);
                    this.rateText = (TextView) view.findViewById(R.id.rateText);
                    break;
                case 1232:
                    this.blindText = (TextView) view.findViewById(R.id.blindText);
                    this.valueText = (TextView) view.findViewById(R.id.valueText);
                    break;
                case 1234:
                    this.smallBlindText = (LabelAtlasText) view.findViewById(R.id.smallBlindText);
                    this.bigBlindText = (LabelAtlasText) view.findViewById(R.id.bigBlindText);
                    break;
            }
        }
    }

    /**
     * Draws rooms as rows made of a shared frame plus a game-specific content layout. It holds the
     * same list object as the activity, so callbacks change the data and then call
     * notifyDataSetChanged.
     */
    private class RoomAdapter extends BaseAdapter {
        private final List<RoomItem> rooms;
        private LayoutInflater inflater;
        private char[] suffixes = {':', 'M', 'B', 'T'};
        private int itemLayoutRes;
        private int playerLabelRes;
        private Animation releaseAnim = null;
        private Animation pressAnim = null;

        RoomAdapter(Context context, List<RoomItem> rooms) {
            inflater = LayoutInflater.from(context);
            this.rooms = rooms;

            releaseAnim = AnimationUtils.loadAnimation(BattleNewHallActivity.this,
                    R.anim.anim_btn_scale_release);
            pressAnim = AnimationUtils.loadAnimation(BattleNewHallActivity.this,
                    R.anim.anim_btn_scale_press);
            // Fill-after keeps the pressed scale until the release animation replaces it.
            pressAnim.setFillAfter(true);

            // Layout and seat label per game; 1193, 1202 and unlisted ids use the plato layout,
            // and 1234 sets no label because its rows use none.
            switch (gameId) {
                case 1009:
                    itemLayoutRes = R.layout.new_player_games_list_item_cn;
                    playerLabelRes = R.string.light_cn_seat_count_entry;
                    break;
                case 1013:
                    itemLayoutRes = R.layout.new_player_games_list_item_sm;
                    playerLabelRes = R.string.seat_count_dongtian;
                    break;
                case 1210:
                    itemLayoutRes = R.layout.new_player_games_list_item_zz;
                    playerLabelRes = R.string.seat_count_dongtian;
                    break;
                case 1232:
                    itemLayoutRes = R.layout.new_player_games_list_item_footba;
                    playerLabelRes = R.string.seat_count_dongtian;
                    break;
                case 1234:
                    itemLayoutRes = R.layout.new_player_games_list_item_island;
                    break;
                default:
                    itemLayoutRes = R.layout.new_player_games_list_item_plato;
                    break;
            }
        }

        // the atlas font shows ':' where the text has a trailing 'K'
        private String toCountdownText(String betStr) {
            String betString = betStr;
            // For example 2K becomes 2: while 2K5 stays as it is, since only a trailing K is
            // replaced.
            if (betString.endsWith("K")) {
                final StringBuilder stringBuilder = new StringBuilder(
                        betString);
                stringBuilder.setCharAt(betString.length() - 1, ':');
                betString = stringBuilder.toString();
            }
            return betString;
        }

        /**
         * Applies the currency rate for standard games, then shortens: 2500 gives 2K5 (thousands,
         * K, then the hundreds digit), 3000 gives 3K, 250 gives 250, 0.5 gives 0.5 and 0 gives
         * 0.0. With currency 14, 150000 first becomes 1500 and shows as 1K5.
         */
        private String formatAmount(double amount, int suffix, int gameId) {
            boolean isStandardGame = isStandardGame(gameId);
            if (isStandardGame) {
                amount = applyGameRate(amount, suffix);
            }

            if (amount >= 1000) {
                if (amount % 1000 != 0) {
                    double amountDouble = amount;
                    int intPart = ((int) amountDouble) / 1000;
                    double floatPart = (amountDouble % 1000) / 100;
                    return String.format("%.0f", (float) intPart)
                            + "K"
                            + String.format("%.0f", floatPart);

                } else {
                    double displayAmount = amount / 1000.;
                    return String.format("%.0f", displayAmount)
                            + "K";
                }
            } else if (amount < 1) {
                return String.format("%.1f", amount);
            } else {
                return String.format("%.0f", amount);
            }
        }

        /**
         * Badge, timer text and timer icon follow the given visibility; the countdown layout and
         * text show only when visible, the remaining time is not 0 and the atlas no longer reads
         * its initial 0.
         */
        private void setCountdownVisibility(RoomViewHolder holder, int visibility, long remainingTime) {

            holder.badgeIcon.setVisibility(visibility);
            holder.timerText.setVisibility(visibility);
            holder.timerIcon.setVisibility(visibility);

            holder.timerText.setVisibility(visibility);
            if (visibility == View.VISIBLE &&
                    remainingTime != 0 && !holder.countdownText.getText().equals("0")) {
                holder.countdownLayout.setVisibility(View.VISIBLE);
                holder.countdownText.setVisibility(View.VISIBLE);
            } else {
                holder.countdownLayout.setVisibility(View.GONE);
                holder.countdownText.setVisibility(View.GONE);
            }

        }

        /**
         * Parses the end time as GMT+8 and subtracts the current time, taken as the device clock
         * minus the stored serverTime value. Example in GMT+8: with a stored value of 30000, a
         * device clock at 09:59:30 counts as 09:59:00, so an end of 10:00:00 leaves 60000 ms. An
         * empty end time or a parse error gives 0, and a past end gives a negative value, which
         * callers treat as no countdown.
         */
        public long parseServerTimeMillis(String endTime) {
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            long countdownMillis = 0;
            if (endTime.length() > 0) {
                try {
                    long endTimeMillis = df.parse(endTime).getTime();
                    long serverTimeMillis = Long.parseLong(ModelHelper.getString(GlobalModel.Website.serverTime));
                    final long nowMillis = Calendar.getInstance().getTime().getTime() - serverTimeMillis;
                    countdownMillis = endTimeMillis - nowMillis;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return countdownMillis;
        }

        private long remainingTime(int position){
            return parseServerTimeMillis(rooms.get(position).endTime);
        }

        @Override
        public int getCount() {
            return rooms.size();
        }

        @Override
        public Object getItem(int position) {
            return rooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Posted to the scroll view so the scroll runs after the current pass, bringing the right
         * end of the row's bar into view.
         */
        private class ScrollToEndTask implements Runnable {
            private RoomViewHolder holder;

            public ScrollToEndTask(RoomViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void run() {
                holder.scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }

        /**
         * New rows inflate the shared frame, add the game layout into its bar, bind both sets of
         * views, block touch scrolling of the bar and set up the atlas fonts; recycled rows reuse
         * the holder stored in the tag. Every call then fills the game fields, counts, icons and
         * lock state from rooms at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            RoomViewHolder holder;

            if (view == null) {
                int layoutRes = itemLayoutRes;
                view = inflater.inflate(R.layout.new_player_games_list_item, parent, false);
                holder = new RoomViewHolder((RelativeLayout) view.findViewById(R.id.rowLayout),
                        (ImageView) view.findViewById(R.id.rowBackground),
                        (LabelAtlasText) view.findViewById(R.id.onlineCountText),
                        (ImageView) view.findViewById(R.id.lockIcon),
                        (TextView) view.findViewById(R.id.timerText),
                        (ImageView) view.findViewById(R.id.timerIcon),
                        (ImageView) view.findViewById(R.id.badgeIcon),
                        (ImageView) view.findViewById(R.id.infoIcon),
                        (ImageView) view.findViewById(R.id.typeIcon),
                        (ImageView) view.findViewById(R.id.rankIcon),
                        (ImageView) view.findViewById(R.id.hotIcon),
                        (LabelAtlasText) view.findViewById(R.id.countdownText),
                        (RelativeLayout) view.findViewById(R.id.countdownLayout),
                        (HorizontalScrollView) view.findViewById(R.id.scrollView),
                        (LinearLayout) view.findViewById(R.id.listItemBar),
                        (TextView) view.findViewById(R.id.noteLabel),
                        (ImageView) view.findViewById(R.id.lockedBadge),
                        (ImageView) view.findViewById(R.id.joinBadge));

                View contentView = inflater.inflate(layoutRes, null, false);
                holder.contentLayout.addView(contentView);

                holder.bindViews(contentView);
                holder.countdownText.setVisibility(View.GONE);
                view.setTag(holder);
                // The bar's scroll view consumes every touch, so it cannot be dragged;
                // ScrollToEndTask scrolls it instead.
                holder.scrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                setCountdownVisibility(holder, View.GONE, remainingTime(position));

                ViewScaler.scaleView(view, ScaledHelper.getMinScale());

                // The atlas fonts start with 0; the countdown's initial 0 is the text that
                // setCountdownVisibility checks.
                holder.onlineCountText.setAtlas("0", R.drawable.new_lobby_industry_n_font,
                        (int) getResources().getDimension(R.dimen.new_player_size_1280_11),
                        (int) getResources().getDimension(R.dimen.new_player_size_1280_10), '0');
                holder.countdownText.setAtlasWithWideChar("0", R.drawable.game_find_title_countdown_n,
                        (int) getResources().getDimension(R.dimen.new_player_size_1280_9),
                        (int) getResources().getDimension(R.dimen.new_player_size_1280_7), '/',
                        (int) getResources().getDimension(R.dimen.new_player_size_1280_8));

                if (holder.amountText != null)
                    holder.amountText.setAtlasWithWideChar("0", R.drawable.new_lobby_number_n,
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_1),
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_0), '.',
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_gap));

                if (holder.smallBlindText != null)
                    holder.smallBlindText.setAtlasWithWideChar("0", R.drawable.new_lobby_number_n,
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_1),
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_0), '.',
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_gap));
                if (holder.bigBlindText != null)
                    holder.bigBlindText.setAtlasWithWideChar("0", R.drawable.new_lobby_number_n,
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_1),
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_0), '.',
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_gap));
            } else {
                holder = (RoomViewHolder) view.getTag();
            }
            // Rows outside the visible range lose their timer's text view, so a timer does not
            // keep writing into a view that has been recycled for another room.
            int fist = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();

            // 暫停不在可見範圍的動畫
            for (int i = 0; i < rooms.size(); i++) {
                if (!(i >= fist && i <= last)) {
                    if (rooms.get(i).countdownTimer != null)
                        rooms.get(i).countdownTimer.bindText(null);
                }
            }

            // Per-game fields: amounts go through formatAmount and, for atlas fonts, through
            // toCountdownText as well; a fee of 3 shows as 3%.
            switch (rooms.get(position).gameId) {
                case 1009: {
                    String smallBlind = formatAmount(rooms.get(position).smallBlind,
                            rooms.get(position).currencyType, rooms.get(position).gameId);
                    String bigBlind = formatAmount(rooms.get(position).bigBlind,
                            rooms.get(position).currencyType, rooms.get(position).gameId);
                    holder.amountText.setText(toCountdownText(smallBlind)
                            + "/" + toCountdownText(bigBlind));
                    // With equal entry and max entry, 1009 shows a single entry value; otherwise
                    // it shows a label and a range line.
                    if (rooms.get(position).entryPoint == rooms.get(position).maxEntryPoint)
                        holder.valueText.setText(getString(playerLabelRes,
                                formatAmount(rooms.get(position).entryPoint,
                                        rooms.get(position).currencyType, rooms.get(position).gameId)));
                    else {
                        final String detailText = getString(
                                R.string.light_cn_seat_count_detail,
                                formatAmount(rooms.get(position).entryPoint,
                                        rooms.get(position).currencyType, rooms.get(position).gameId),
                                formatAmount(rooms.get(position).maxEntryPoint,
                                        rooms.get(position).currencyType, rooms.get(position).gameId)
                        );
                        holder.valueText.setText(getString(R.string.light_cn_seat_count));
                        holder.detailText.setText(detailText);
                    }
                    holder.rateText
                            .setText(
                                    getString(R.string.seat_count_zhengcheng,
                                            rooms.get(position).fee + "%"));
                    break;
                }
                case 1013: {
                    String smallBlind = formatAmount(rooms.get(position).smallBlind,
                            rooms.get(position).currencyType, rooms.get(position).gameId);
                    String bigBlind = formatAmount(rooms.get(position).bigBlind,
                            rooms.get(position).currencyType, rooms.get(position).gameId);
                    holder.amountText.setText(toCountdownText(smallBlind)
                            + "/" + toCountdownText(bigBlind));
                    holder.valueText
                            .setText(getString(playerLabelRes,
                                    formatAmount(rooms.get(position).entryPoint,
                                            rooms.get(position).currencyType,
                                            rooms.get(position).gameId)));
                    holder.rateText
                            .setText(
                                    getString(R.string.seat_count_zhengcheng,
                                            rooms.get(position).fee + "%"));
                    holder.queueText
                            .setText(getString(
                                    R.string.seat_count_pauthuquantity_pre,
                                    String.valueOf(rooms.get(position).waitingRounds)));
                    break;
                }
                case 1193:
                case 1202: {
                    String smallBlind = formatAmount(rooms.get(position).smallBlind,
                            rooms.get(position).currencyType, rooms.get(position).gameId);
                    String bigBlind = formatAmount(rooms.get(position).bigBlind,
                            rooms.get(position).currencyType, rooms.get(position).gameId);
                    holder.blindText.setText(smallBlind + "/" + bigBlind);
                    // A zero fee hides the bonus area.
                    if (rooms.get(position).fee == 0)
                        holder.bonusLayout.setVisibility(View.GONE);
                    else {
                        holder.bonusLayout.setVisibility(View.VISIBLE);
                        holder.bonusText.setText(rooms.get(position).fee + "%");
                    }
                    holder.feeText.setText(formatAmount(rooms.get(position).entryPoint,
                            rooms.get(position).currencyType, rooms.get(position).gameId));
                    break;
                }
                case 1210: {
                    String smallBlind = formatAmount(rooms.get(position).smallBlind,
                            rooms.get(position).currencyType, rooms.get(position).gameId);
                    // 1210 has no big blind, so the atlas shows the small blind followed by a
                    // slash.
                    holder.amountText.setText(toCountdownText(smallBlind) + "/");
                    holder.valueText.setText(getString(playerLabelRes,
                            formatAmount(rooms.get(position).entryPoint,
                                    rooms.get(position).currencyType, rooms.get(position).gameId)));
                    holder.rateText
                            .setText(
                                    getString(R.string.seat_count_zhengcheng,
                                            rooms.get(position).fee + "%"));
                    break;
                }
                case 1232: {
                    String smallBlind = formatAmount(rooms.get(position).smallBlind,
                            rooms.get(position).currencyType, rooms.get(position).gameId);
                    String bigBlind = formatAmount(rooms.get(position).bigBlind,
                            rooms.get(position).currencyType, rooms.get(position).gameId);
                    holder.blindText.setText(smallBlind + "/" + bigBlind);
                    holder.valueText
                            .setText(getString(
                                    playerLabelRes,
                                    formatAmount(rooms.get(position).entryPoint,
                                            rooms.get(position).currencyType, rooms.get(position).gameId)));
                    break;
                }
                case 1234: {
                    // 1234 resets both blind atlases to its own font and sizes on every bind
                    // before setting the text.
                    holder.smallBlindText.setAtlasWithWideChar("0",
                            R.drawable.new_lobby_number_n_new,
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_6),
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_4), '.',
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_5));
                    holder.bigBlindText.setAtlasWithWideChar("0",
                            R.drawable.new_lobby_number_n_new,
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_6),
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_4), '.',
                            (int) getResources().getDimension(R.dimen.new_player_size_1280_5));
                    String smallBlind = formatAmount(rooms.get(position).smallBlind,
                            rooms.get(position).currencyType, rooms.get(position).gameId);
                    String bigBlind = formatAmount(rooms.get(position).bigBlind,
                            rooms.get(position).currencyType, rooms.get(position).gameId);
                    holder.smallBlindText.setText(toCountdownText(smallBlind));
                    holder.bigBlindText.setText(toCountdownText(bigBlind));
                    break;
                }
            }

            holder.onlineCountText.setText(String.valueOf(rooms.get(position).onlineCount));
            holder.rowBackground.setBackgroundResource(rooms.get(position).backgroundRes);
            holder.typeIcon.setBackgroundResource(rooms.get(position).iconRes);
            // set rank
            GameMenuItem item =
                    GameMenuManager.getInstance().getItem(
                            rooms.get(position).gameId, rooms.get(position).groupId);
            // The rank icon follows the menu item's rank flag; without an item it keeps whatever
            // state the recycled row had.
            if( item != null ) {
                holder.rankIcon.setVisibility(item.gameRankFlag > 0 ? View.VISIBLE : View.GONE);
            }

            // Open row: lock hidden, join badge shown when the flag is set, press and release
            // animation on touch, and a click that joins this position. The touch listener returns
            // false, so the click still fires.
            if (rooms.get(position).roomState == 3) {
                holder.lockIcon.setVisibility(View.GONE);
                if (FlagChecks.hasFlag16384(rooms.get(position).flags))
                    holder.joinBadge.setVisibility(View.VISIBLE);
                else
                    holder.joinBadge.setVisibility(View.GONE);
                holder.lockedBadge.setVisibility(View.GONE);
                holder.infoIcon.setVisibility(View.GONE);
                holder.hotIcon.setVisibility(View.GONE);
                holder.rowBackground.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                holder.rowLayout.startAnimation(pressAnim);
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL: {
                                holder.rowLayout.startAnimation(releaseAnim);
                                break;
                            }
                        }
                        return false;
                    }
                });
                holder.rowBackground.setOnClickListener(new JoinClickListener(position));

                if (rooms.get(position).joinState == 1) { // 遊戲開始
                    // A running activity shows the countdown bound to this row's atlas and the
                    // pool after the multiplier label, scrolled to its end.
                    setCountdownVisibility(holder, View.VISIBLE, remainingTime(position));
                    // 設定遊戲鎖定倒數
                    if (rooms.get(position).countdownTimer != null)
                        rooms.get(position).countdownTimer.bindText(holder.countdownText);
                    holder.timerText
                            .setText(getString(R.string.seat_count_multiplier)
                                    + rooms.get(position).multiplier);
                    holder.scrollView.post(new ScrollToEndTask(holder));
                } else {
                    setCountdownVisibility(holder, View.GONE, remainingTime(position));
                    holder.timerText.setText("");
                }

                // A supported note shows when its text is non-empty; when it is not marked shown,
                // the row is locked like a closed row even though its state is open.
                if (rooms.get(position).noteSupported) {
                    if (rooms.get(position).note == null
                            || rooms.get(position).note.length() == 0) {
                        holder.noteLabel.setVisibility(View.INVISIBLE);
                    } else {
                        holder.noteLabel.setVisibility(View.VISIBLE);
                        holder.noteLabel.setText(getString(R.string.marquee_head,
                                rooms.get(position).note));
                    }
                    if (!rooms.get(position).noteShown) {
                        holder.lockIcon.setVisibility(View.GONE);
                        holder.joinBadge.setVisibility(View.GONE);
                        holder.lockedBadge.setVisibility(View.VISIBLE);
                        holder.infoIcon.setVisibility(View.VISIBLE);
                        holder.hotIcon.setVisibility(View.VISIBLE);
                        holder.rowBackground.setOnClickListener(null);
                        holder.rowBackground.setOnTouchListener(null);
                        setCountdownVisibility(holder, View.GONE, remainingTime(position));
                        holder.timerText.setText("");
                    }
                }
            } else {
                // Closed row: lock, info and hot icons shown, badges and note hidden, and no click
                // or touch handling, so a tap does nothing.
                holder.noteLabel.setVisibility(View.INVISIBLE);
                holder.badgeIcon.setVisibility(View.GONE);
                holder.lockedBadge.setVisibility(View.GONE);
                holder.joinBadge.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.infoIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.rowBackground.setOnClickListener(null);
                holder.rowBackground.setOnTouchListener(null);

                setCountdownVisibility(holder, View.GONE, remainingTime(position));
                holder.timerText.setText("");
            }
            // Hidden rooms stay in the adapter and only collapse their row layout.
            if( !rooms.get(position).visible ) {
                holder.rowLayout.setVisibility(View.GONE);
            } else {
                holder.rowLayout.setVisibility(View.VISIBLE);
            }
            return view;
        }

        private class JoinClickListener implements View.OnClickListener {
            /**
             * Holds the adapter position, which equals the index into both rooms and groupIds.
             */
            private int roomIndex;

            JoinClickListener(int roomIndex) {
                this.roomIndex = roomIndex;
            }

            @Override
            public void onClick(View v) {
                onRoomClicked(roomIndex);
            }
        }
    }

    /**
     * Ticks once a second; it writes only while a text view is bound, and getView rebinds it as
     * rows scroll.
     */
    private class RoomCountdownTimer extends CountDownTimer {
        private LabelAtlasText countdownText = null;

        public RoomCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Shows zeros in the same slash-separated form that onTick uses.
            LabelAtlasText text = countdownText;
            if (text != null) {
                text.setText("00/00/00");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 3725000 ms gives 3725 s and 62 min, so the text reads 01/02/05 as hours,
            // minutes and seconds.
            if (countdownText != null) {
                Object[] args = new Object[3];
                long seconds = millisUntilFinished / 1000L;
                long minutes = seconds / 60L;
                args[0] = minutes / 60L;
                args[1] = minutes % 60L;
                args[2] = seconds % 60L;
                String time = String.format("%02d/%02d/%02d", args);
                countdownText.setText(time);
            }
        }

        public void bindText(LabelAtlasText text) {
            countdownText = text;
        }
    }

    /**
     * Rows whose group id is 4 in games 1009, 1013, 1202, 1210 and 1234, and rows with group 22 in
     * any game, go straight to the auth check. Others first ask NewHandFirstOrderChooser: type 0
     * opens the phone binding dialog, 1 the recharge-limit dialog, and any other type continues to
     * the auth check. roomIndex must be valid for both groupIds and rooms.
     */
    private void onRoomClicked(final int roomIndex) {
        if (((gameId == 1009 || gameId == 1013 || gameId == 1202 || gameId == 1210 || gameId == 1234)
                && groupIds[roomIndex] == 4) || groupIds[roomIndex] == 22) {
            AnalyticsHelper.logBetTabEvent(getPageName(),
                    gameId, rooms.get(roomIndex).groupId);
            checkGameAuth(roomIndex);
        } else {
            showProgress(getString(R.string.processing));
            new NewHandFirstOrderChooser(new NewHandFirstOrderChooser.OrderTypeCallback() {
                @Override
                public void selectOrderType(int type) {
                    dismissProgress();
                    switch (type) {
                        case 0:
                            BattleNewHallActivity.this.showDialog(
                                    getString(R.string.profile_helptips_guide_message1,
                                            SettingInfo.getLevel()),
                                    null,
                                    DialogType.MOBILE_BIND);

                            break;
                        case 1: {
                            BattleNewHallActivity.this.showDialog(
                                    getString(R.string.profile_helptips_guide_message2,
                                            SettingInfo.getLevel()),
                                    null,
                                    DialogType.ONE_TO_ONE_LIMIT);
                            break;
                        }
                        default:
                            AnalyticsHelper.logBetTabEvent(getPageName(),
                                    gameId, rooms.get(roomIndex).groupId);
                            checkGameAuth(roomIndex);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Games 1210 and 1232 skip the currency rate, both in formatting and in the balance check of
     * joinGame.
     */
    private Boolean isStandardGame(int gameId) {
        switch (gameId) {
            case 1210:
            case 1232:
                return false;
            default:
                return true;
        }
    }

    /**
     * Currency 14 divides by 100, for example 1500 becomes 15; every other currency keeps the
     * amount unchanged.
     */
    private double applyGameRate(double amount, int rate) {
        if (rate == 14) {
            return amount / 100;
        } else {
            return amount;
        }
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private CheckGameAuthRequest.CheckGameAuthListener gameAuthListener = null;

    /**
     * Shows progress, asks the server whether this game and the room's group may be entered, and
     * on result code 1 continues to joinGame; otherwise the server message or the error text is
     * shown in a message dialog.
     */
    private void checkGameAuth(final int roomIndex) {
        showProgress(getString(R.string.processing));
        CheckGameAuthRequest request = new CheckGameAuthRequest(
                gameAuthListener = new CheckGameAuthRequest.CheckGameAuthListener() {

                    @Override
                    public void onError(String msg) {
                        AppLogger.errorAndSend("BattleGameLog",
                                "CheckGameAuth request error:" + "\n" + msg);
                        dismissProgress();
                        showDialog(msg, null, DialogType.MESSAGE);
                    }

                    @Override
                    public void onResult(GameGroupApi.GameGroupResult response) {
                        dismissProgress();

                        if (response.resultCode == 1) {
                            joinGame(roomIndex);
                        } else {
                            showDialog(response.resultMsg, null, DialogType.MESSAGE);
                        }
                    }
                });
        request.setParameter(gameId, rooms.get(roomIndex).groupId);
        request.send();
    }

    /**
     * Returns at once while a game screen exists. Group 8 needs level 4 or more. The entry point,
     * scaled by the currency rate for standard games, must not exceed the balance: entry 5000 with
     * currency 14 needs 50, and a balance of 40 sends a recharge check instead. Only an open row,
     * or any row while isMaintainIp is set, then starts LoadingActivity with the room's limits.
     */
    private void joinGame(int roomIndex) {
        if (GameActivity.getGameActivity() != null) {
            AppLogger.warn("BattleNewHallActivity", "GameActivity is running. @" + GameActivity.getGameActivity());
            return;
        }

        if (rooms.get(roomIndex).groupId == 8 &&
                ModelHelper.getInt(GlobalModel.ProfileKeys.level) < 4) {
            showDialog(getString(R.string.black_red_level_not_enough), "", DialogType.MESSAGE);
            return;
        }
        double minBet = rooms.get(roomIndex).entryPoint;
        double minBetTimesRate = minBet;
        if (isStandardGame(rooms.get(roomIndex).gameId)) {
            minBetTimesRate = applyGameRate(rooms.get(roomIndex).entryPoint,
                    rooms.get(roomIndex).currencyType);
        }
        if ((ModelHelper.getDouble(GlobalModel.ProfileKeys.balance) < minBetTimesRate)) {
            // 充值校验请求
            CheckRechargeRequest checkRecharge_request = new CheckRechargeRequest(rechargeCallback);
            checkRecharge_request.send();
            return;
        }

        if( rooms.get(roomIndex).roomState == 3 ||
                ModelHelper.getBoolean(GlobalModel.CacheKeys.isMaintainIp) ) {
            // Recorded so that the next join event for this group broadcasts SUB_GAME_START.
            joinedGroupId = rooms.get(roomIndex).groupId;
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra("game_id", gameId);
            intent.putExtra("group_id", rooms.get(roomIndex).groupId);
            intent.putExtra("join_type", GameActivity.JoinType.NORMAL.ordinal());
            intent.putExtra("seat_number", -1);
            intent.putExtra("big_blinds", rooms.get(roomIndex).bigBlind);
            intent.putExtra("small_blinds", rooms.get(roomIndex).smallBlind);
            intent.putExtra("fee", rooms.get(roomIndex).fee);
            intent.putExtra("entry_point", rooms.get(roomIndex).entryPoint);
            intent.putExtra("activity_id", rooms.get(roomIndex).activityId);
            intent.putExtra("screen_orientation", screenOrientation);
            intent.putExtra("page_index", 8);
            // Cleared so contest requests stop until the hall resumes.
            resumed = false;
            startActivity(intent);
        }
	}

	/**
	 * Auto-entry launch for the group from the intent, using that row's limits; the group must
	 * have a row. It clears userIndex so the state and enable callbacks do not launch it again,
	 * and records the group for the join broadcast.
	 */
	private void startLoadingActivity() {
		Intent intent = new Intent(this, LoadingActivity.class);
		intent.putExtra("game_id", gameId);
		intent.putExtra("group_id", groupId);
		intent.putExtra("join_type", GameActivity.JoinType.NORMAL.ordinal());
		intent.putExtra("user_index", userIndex);
		intent.putExtra("seat_number", -1);
		intent.putExtra("page_index", 8);
        int index = findRoomIndex(gameId, groupId);
        intent.putExtra("big_blinds", rooms.get(index).bigBlind);
        intent.putExtra("small_blinds", rooms.get(index).smallBlind);
        intent.putExtra("fee", rooms.get(index).fee);
        intent.putExtra("entry_point", rooms.get(index).entryPoint);
        intent.putExtra("activity_id", rooms.get(index).activityId);

        startActivity(intent);
        userIndex = -1;
        joinedGroupId = groupId;
    }

    /**
     * One row per entry of groupIds, in that order, with zeroed values, locked state and join
     * state 2. Five games take the alternate background and icon, and a row is visible only when
     * the menu manager lists its game and group. Ends by creating the adapter over the same list.
     */
    private void initRoomList() {
        for( int i = 0; i < groupIds.length; i++) {
            RoomItem ri = new RoomItem();
            ri.gameId = gameId;
            ri.groupId = groupIds[i];
            ri.activityId = 0;
            ri.joinState = 2;
            switch (gameId) {
                case 1009:
                case 1013:
                case 1202:
                case 1210:
                case 1234:
                    ri.backgroundRes = GameResources.getAltBackgroundRes(groupIds[i]);
                    ri.iconRes = GameResources.getAltIconRes(groupIds[i]);
                    break;
                default:
                    ri.backgroundRes = GameResources.getBackgroundRes(groupIds[i]);
                    ri.iconRes = GameResources.getIconRes(groupIds[i]);
                    break;
            }
            ri.onlineCount = 0;
            ri.playerCount = "0 / 0";
            ri.entryPoint = 0;
            ri.maxEntryPoint = 0;
            ri.fee = 0;
            ri.roomState = 1;
            ri.multiplier = "0";
            ri.infoReceived = false;
            ri.waitingRounds = 0;
            ri.endTime = "";
            ri.noteSupported = false;
            ri.noteShown = false;
            ri.note = defaultLabel;

            List<GameInfo> gameInfos = GameMenuManager.getInstance().getGameInfos();
            ri.visible = false;
            for (GameInfo groupInfo : gameInfos) {
                if( groupInfo.gameId == ri.gameId && groupInfo.groupId == ri.groupId ) {
                    ri.visible = true;
                }
            }
            if( GameMenuManager.getInstance().isLoaded()){
                for( GameInfo groupInfo : GameMenuManager.getInstance().getGroupInfos()){
                    if( groupInfo.gameId == ri.gameId && groupInfo.groupId == ri.groupId ) {
                        ri.visible = true;
                    }
                }
            }

            rooms.add(ri);
        }

        roomAdapter = new RoomAdapter(this, rooms);
        listView.setAdapter(roomAdapter);
    }

    /**
     * Brings the main screen to the front on the given tab, adding dialog text only when a title
     * is given and the seat's game and group only when both are above 0.
     */
    public void exitToMain(int pageIndex, String title, String message) {
        AppLogger.info("GameActivity exitHall " + pageIndex);
        Intent intent = new Intent(this, NewMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("page_index", pageIndex);
        if (title != null && !title.isEmpty()) {
            intent.putExtra("dialog_title", title);
            intent.putExtra("dialog_message", message);
        }
        if( GameSeatState.instance.getGameId() > 0 && GameSeatState.instance.getGroupId() > 0) {
            intent.putExtra("gameid", GameSeatState.instance.getGameId());
            intent.putExtra("groupid", GameSeatState.instance.getGroupId());
        }
        startActivity(intent);
        // The seat state is cleared only after its values were copied into the intent, and the
        // hall then finishes.
        GameSeatState.instance.setGameId(0);
        GameSeatState.instance.setGroupId(0);

        finish();
    }

    /**
     * Stores this game as the selected one and sets the open-game-zone flag before leaving for the
     * game tab.
     */
    public void openGameTab() {
        ModelHelper.setInt(GlobalModel.ProfileKeys.selectedGameId, gameId);
        ModelHelper.setBoolean(GlobalModel.CacheKeys.openGameZone, true);
        exitToMain(NewMainActivity.Tab.GAME.ordinal(), "", "");
    }

    /**
     * Does nothing while finishing or while another dialog is open. A non-empty message picks the
     * normal style with that message; otherwise the single style shows only the title. dialogType
     * is stored before the dialog shows, because commonDialogCallback reads it when a button is
     * pressed.
     */
    public void showDialog(String title, String msg, BattleNewHallActivity.DialogType type) {
        if (isFinishing()) return;
        if (hasDialog()) return;
        dialogType = type;
        CommonDialog displayDialog;
        if (msg != null && msg.length() > 0) {
            displayDialog = createCommonDialog(this, CommonDialog.Style.NORMAL);
            displayDialog.setMessage(msg);
        } else {
            displayDialog = createCommonDialog(this, CommonDialog.Style.SINGLE);
        }

        displayDialog.setTitleText(title);
        // Button layout per type; CHANGE_BEANPOINT has no case here and gets no button setup.
        switch (dialogType) {
            case MESSAGE:
            case NORMAL:
            case RECYCING:
                displayDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                displayDialog.setSingleButtonStyle(R.drawable.sure_big, R.drawable.sure);
                break;
            case XMPP_DISCONNECT:
                displayDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                displayDialog.setCancelButtonStyle(R.drawable.cancel_big, R.drawable.cancel);
                displayDialog.setConfirmButtonStyle(R.drawable.re_sign_in, R.drawable.sure);
                break;
            case GUEST:
                displayDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                displayDialog.setCancelButtonStyle(R.drawable.register_big, R.drawable.cancel);
                displayDialog.setConfirmButtonStyle(R.drawable.common_guest_back, R.drawable.sure);
                break;
            case OTHER_DEVICE_LOGIN:
                displayDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                displayDialog.setConfirmButtonStyle(R.drawable.sure_big, R.drawable.sure);
                displayDialog.setCancelButtonStyle(R.drawable.cancel_big, R.drawable.cancel);
                break;
            case POINT_DEFICIENCY:
                displayDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                displayDialog.setConfirmButtonStyle(R.drawable.bank_deposit, R.drawable.sure);
                displayDialog.setCancelButtonStyle(R.drawable.cancel_big, R.drawable.cancel);
                break;
            case MOBILE_BIND:
                AnalyticsHelper.logEvent(getPageName(), "phone_chessgameicon_alert_click");
                displayDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                displayDialog.setConfirmButtonStyle(R.drawable.bind_phone, R.drawable.sure);
                displayDialog.setCancelButtonStyle(R.drawable.cancel_big, R.drawable.cancel);
                break;

            case ONE_TO_ONE_LIMIT:
                displayDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                displayDialog.setConfirmButtonStyle(R.drawable.bank_go_to_recharge, R.drawable.sure);
                displayDialog.setCancelButtonStyle(R.drawable.cancel_big, R.drawable.cancel);
                break;
        }
        displayDialog.setButtonListener(commonDialogCallback);
        displayDialog.show();
    }

    /**
     * Selects the button art in showDialog and the confirm action in commonDialogCallback.
     */
    public enum DialogType {
        MESSAGE, NORMAL, XMPP_DISCONNECT, GUEST, RECYCING, OTHER_DEVICE_LOGIN, CHANGE_BEANPOINT, POINT_DEFICIENCY, ONE_TO_ONE_LIMIT, MOBILE_BIND,
    }
}
