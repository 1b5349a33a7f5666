/*
 * Runs a lobby screen for one group of fish games. It reads a group id from its launch intent and
 * binds a LobbyViewModel to the layout. It then reacts to the view model's live data by filling a
 * horizontal game-icon list and a rank list, loading a background, and launching a game or
 * returning to the main screen. While resumed, per-game state observers and a shared four-int
 * observer write running flags into GameListManager and fire SmallGameInfoRequest calls whose
 * replies refresh the icons. A broadcast receiver shows reward results through PrizePopup, and a
 * Handler loop polls float-button data every 30 seconds.
 */
package sgt.o8app.ui.game.fishLobby;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.OrientationEventListener;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.base.BaseBindingActivity;
import app.binding.GameLobbyBinding;
import app.event.UniqueEvent;
import me.PriceCalculator;
import app.gamestate.GameSeatState;
import gamemenu.MobileGameDetailView;
import app.util.AppLogger;
import app.util.ScaledHelper;

import app.webapi.ChallengeApi;
import app.webapi.IconListApi;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.entity.MobileGamesDetail;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.common.RechargeDialogFragment;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.PrizePopup;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.LoadingActivity;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.o8app.ui.op.floatBtn.GameFloatButton;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.GameStateObserver;
import sgt.utils.website.observer.IObserver;
import sgt.utils.website.observer.FourIntObserver;
import sgt.utils.website.request.SmallGameInfoRequest;
import sgt.utils.website.request.GetFloatButtonInfoRequest;

/**
 * Implements MobileGameDetailView so the layout and icon adapter can route table, action, back,
 * overlay, avatar and icon clicks here, where each is either passed to the view model or turned
 * into navigation.
 */
public class FishKingLobbyActivity extends BaseBindingActivity<GameLobbyBinding> implements MobileGameDetailView {
    private LobbyViewModel viewModel = null;
    /**
     * Assigned in onBindingReady before init runs, since every setup step reads it.
     */
    private GameLobbyBinding binding = null;
    /**
     * Read from the "groupID" extra; launch only ever supplies 22 or 4, and init throws when the
     * extra is absent.
     */
    private int groupId;
    private FishGameIconAdapter iconAdapter;
    private FishLobbyRankAdapter rankAdapter;
    /**
     * True from onResume until a game is launched; requestSmallGameInfo sends nothing while it is
     * false.
     */
    private boolean active = false;
    private FourIntObserver gameStateObserver = null;
    private PrizePopup rankHelper = null;
    /**
     * Lets init register the receiver at most once and lets onDestroy unregister it at most once.
     */
    private boolean receiverRegistered = false;
    private GameFloatButton floatButton = null;
    private Handler handler = new Handler();
    /**
     * Published after init in onBindingReady and cleared in onDestroy; RankRewardCallback checks
     * it before starting the popup countdown.
     */
    private static FishKingLobbyActivity instance;
    private RechargeDialogFragment bankDialog;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConfig.BroadcastActions.subGameReward)) {
                // A missing extra gives activity id 0, and the request carries game and group 0,
                // so the reply is looked up by activity alone.
                int activityId = intent.getIntExtra("activity_id", 0);
                // Replacing the field drops the reference to any earlier callback still waiting
                // for its reply.
                rankRewardCallback = new RankRewardCallback(intent);
                SmallGameInfoRequest request = new SmallGameInfoRequest(rankRewardCallback);
                request.setParameter(activityId, 0, 0);
                request.send();
            }
        }
    };

    // SmallGameInfoRequest holds its listener weakly, so the latest one is kept here for its reply.
    private RankRewardCallback rankRewardCallback;

    /**
     * Keeps the reward broadcast so that, once the contest name arrives, rank, reward, game and
     * point type can be read from the same intent.
     */
    private class RankRewardCallback implements SmallGameInfoRequest.SmallGameInfoListener {
        private Intent intent;

        RankRewardCallback(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onSuccess(int resultCode, String msg, List<ChallengeApi.ChallengeInfo> tourner, int subgameType, int serverId) {
            // A result code other than 1, or no contests, shows nothing.
            if (resultCode != 1 || tourner == null || tourner.isEmpty())
                return;
            // Only the first contest's name is shown.
            String gameName = tourner.get(0).versusContestName;
            // Missing extras fall back to game 0, rank 1, reward 0 and point type 2.
            rankHelper.showResult(
                    intent.getIntExtra("game_id", 0),
                    intent.getIntExtra("rank", 1),
                    intent.getIntExtra("reward", 0),
                    intent.getIntExtra("point_type", 2),
                    gameName);
            // The countdown starts only between onBindingReady and onDestroy, while the static
            // instance is set.
            if (getInstance()!=null){
                rankHelper.startCountdown();
            }
        }

        @Override
        public void onError(String error) {
            AppLogger.error("GetSmallGameInfoRequest response Error:\n" + error);
        }
    }

    private List<GameStateObserver> observers = null;
    /**
     * Receives activity id, state, game id and group id from the FourIntObserver; it is registered
     * in init and removed only in onDestroy, so it keeps running while paused, and it ignores
     * games that are not type 7.
     */
    private FourIntObserver.FourIntCallback gameStateListener = new FourIntObserver.FourIntCallback() {
        @Override
        public void onFourInts(int activityId, int state, int gameId, int groupId) {
            if (GameIconMapping.isType7(gameId)) {
                requestSmallGameInfo(activityId, gameId, groupId);
                // State 1 broadcasts SUB_GAME_START and any other state SUB_GAME_END, each with
                // the same three extras.
                if (state == 1) {
                    Intent intent = new Intent("android.intent.action.SUB_GAME_START");
                    intent.putExtra("ACTIVITY_ID", activityId);
                    intent.putExtra("GAME_ID", gameId);
                    intent.putExtra("GROUP_ID", groupId);
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("android.intent.action.SUB_GAME_END");
                    intent.putExtra("ACTIVITY_ID", activityId);
                    intent.putExtra("GAME_ID", gameId);
                    intent.putExtra("GROUP_ID", groupId);
                    sendBroadcast(intent);
                }
                // Marks the game running only for state 1 and stores the activity id under the
                // same game and group.
                GameListManager.getInstance().setBoolValue(gameId, groupId, state == 1);
                GameListManager.getInstance().setIntValue(gameId, groupId, activityId);

            }
        }
    };

    /**
     * Shared by every requestSmallGameInfo call; the reply's serverId and subgameType, not the
     * request's arguments, pick the game to update.
     */
    private SmallGameInfoRequest.SmallGameInfoListener smallGameInfoCallback = new SmallGameInfoRequest.SmallGameInfoListener() {
        @Override
        public void onError(String error) {
            AppLogger.error("GetSmallGameInfoRequest response Error:\n" + error);
            // Icons are redrawn even on error so they show the flags already written to
            // GameListManager.
            refreshIconAdapter();
        }

        @Override
        public void onSuccess(int ret, String msg, List<ChallengeApi.ChallengeInfo> tourner, int subgameType, int serverId) {
            if (ret == 1 && tourner != null) {
                // Each contest in the reply is applied in turn to the same detail, so later
                // entries are written after earlier ones; a result other than 1 refreshes nothing.
                MobileGamesDetail dtl = GameListManager.getInstance().findGame(serverId, subgameType);
                for (ChallengeApi.ChallengeInfo d : tourner)
                    dtl.setGameInfoData(d);
                refreshIconAdapter();
            }
        }
    };

    /**
     * Notifies the icon adapter directly rather than the ConcatAdapter around it; before
     * setupIconList runs the field is null and nothing happens.
     */
    private void refreshIconAdapter() {
        RecyclerView.Adapter adapter = iconAdapter;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void registerGameObservers() {
        if (observers != null) {
            for (GameStateObserver o : observers) {
                registerObserver(o);
            }
        }
    }

    /**
     * Skips a null observer or a missing facade, and a RemoteException is only printed, leaving
     * that observer unregistered.
     */
    private void registerObserver(IObserver obs) {
        try {
            WebsiteFacade ft = WebsiteFacade.getInstance();
            if (ft != null && obs != null)
                ft.addObserver(obs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onPause; the same list is registered again in onResume, and it is built only
     * once, in init.
     */
    private void unregisterGameObservers() {
        if (observers != null) {
            for (GameStateObserver o : observers) {
                unregisterObserver(o);
            }
        }
    }

    private void unregisterObserver(IObserver obs) {
        try {
            WebsiteFacade ft = WebsiteFacade.getInstance();
            if (ft != null && obs != null)
                ft.removeObserver(obs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static FishKingLobbyActivity getInstance() {
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fish_king_lobby;
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    /**
     * Order matters: the binding and view model must exist before init uses them, and the static
     * instance is published only after init has finished.
     */
    @Override
    protected void onBindingReady(Bundle saved, GameLobbyBinding v) {
        binding = v;
        viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(LobbyViewModel.class);
        init();

        instance = this;
        ViewScaler.scaleView(binding.getRoot(), ScaledHelper.getMinScale());
    }

    private void bindData() {
        // Gives the layout the view model for data binding and this activity for its click
        // callbacks.
        binding.setLobbyViewModel(viewModel);
        binding.setCallbacks(this);
        viewModel.setGroupId(groupId);
    }

    /**
     * The adapter is seeded with viewModel.getGames() and replaced with each list the gameList
     * live data emits.
     */
    private void setupIconList() {
        iconAdapter = new FishGameIconAdapter(this, this);
        iconAdapter.registerViewHolder(FishGameIconViewHolder.class, R.layout.item_fish_lobby_game_icon);
        iconAdapter.setData(viewModel.getGames());
        binding.playerList.setVisibility(View.VISIBLE);
        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(RecyclerView.HORIZONTAL);
        binding.playerList.setLayoutManager(ll);
        ConcatAdapter ca = new ConcatAdapter(iconAdapter);
        binding.playerList.setAdapter(ca);
        viewModel.gameList.observe(this, this::updateIcons);
        binding.playerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Edge animations are managed only when more than four icons exist. For example, 8
                // items over a 1600 px range give itemSize 200, boundOffset 50 and
                // rightBoundOffset 800: offset 30 with item 0 visible shows the bubble, offset 760
                // with item 7 visible shows the win animation, and anything between hides both. A
                // branch that shows one animation leaves the other's visibility unchanged.
                if (iconAdapter.getItemCount() > 4) {
                    int start = ll.findFirstVisibleItemPosition();
                    int last = ll.findLastVisibleItemPosition();
                    int itemCount = ll.getItemCount();
                    // Average item width from integer division of the total scroll range.
                    int itemSize = recyclerView.computeHorizontalScrollRange() / itemCount;
                    int boundOffset = itemSize / 4;
                    // The scroll offset at which only the last four items remain at or right of
                    // the left edge.
                    int rightBoundOffset = itemSize * (itemCount - 4);
                    int rightScrolled = recyclerView.computeHorizontalScrollOffset();
                    if (start == 0 && rightScrolled < boundOffset) {
                        binding.bubbleAnimation.setVisibility(View.VISIBLE);
                    } else if (last == (itemCount - 1) && rightScrolled > (rightBoundOffset - boundOffset)) {
                        binding.winAnimation.setVisibility(View.VISIBLE);
                    } else {
                        binding.bubbleAnimation.setVisibility(View.INVISIBLE);
                        binding.winAnimation.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Creates one GameStateObserver per type-7 game in the game list, plus one per type-7 entry in
     * the group list once the menu is loaded, so a game present in both lists gets two observers.
     * Nothing is registered here; onResume does that.
     */
    private void buildGameObservers() {
        observers = new ArrayList<>();
        List<GameInfo> list = GameMenuManager.getInstance().getGameInfos();
        for (GameInfo game : list) {
            if (GameIconMapping.isType7(game.gameId)) {
                GameStateListener listener = new GameStateListener(game.gameId, game.groupId);
                GameStateObserver obs = new GameStateObserver(listener, game.gameId, game.groupId);
                observers.add(obs);
            }
        }
        if (GameMenuManager.getInstance().isLoaded()) {
            list = GameMenuManager.getInstance().getGroupInfos();
            for (GameInfo game : list) {
                if (GameIconMapping.isType7(game.gameId)) {
                    GameStateListener listener = new GameStateListener(game.gameId, game.groupId);
                    GameStateObserver obs = new GameStateObserver(listener, game.gameId, game.groupId);
                    observers.add(obs);
                }
            }
        }
    }

    private void setupRankList() {
        // Vertical list whose rows come from updateRankList.
        binding.seatList.setLayoutManager(new LinearLayoutManager(this));
        rankAdapter = new FishLobbyRankAdapter();
        binding.seatList.setAdapter(rankAdapter);
    }

    /**
     * Kept in a field so onDestroy removes the same instance that was registered.
     */
    private void registerGameStateObserver() {
        gameStateObserver = new FourIntObserver(gameStateListener);
        registerObserver(gameStateObserver);
    }

    /**
     * Bound to one game and group, so each reply updates only that pair in GameListManager.
     */
    private class GameStateListener implements GameStateObserver.GameStateCallback {
        private final int gameId;
        private final int groupId;

        GameStateListener(int gameId, int groupId) {
            this.gameId = gameId;
            this.groupId = groupId;
        }

        @Override
        public void onResult(String data) {
            if (data != null && data.length() > 0) {
                // the activity id is the eighth '|'-separated field
                String[] parts = data.split("\\|");
                int activityId = Integer.parseInt(parts[7]);
                // Any activity id above 0 marks the game running; the id is stored and the info
                // request is sent whatever its value.
                GameListManager.getInstance().setBoolValue(gameId, groupId, activityId > 0);
                GameListManager.getInstance().setIntValue(gameId, groupId, activityId);

                requestSmallGameInfo(activityId, gameId, groupId);
            }
        }

    }

    /**
     * Sends nothing while the lobby is inactive, that is, before onResume or after a game launch.
     */
    private void requestSmallGameInfo(int activityId, int gameId, int groupId) {
        if (active) {
            SmallGameInfoRequest request = new SmallGameInfoRequest(smallGameInfoCallback);
            request.setParameter(activityId, gameId, groupId);
            request.send();
        }
    }

    /**
     * For every game in this lobby's group, clears the running flag and sets the activity id to -1
     * and the extra value to 0 under group ids 4, 6 and 22. The list is fetched again on each
     * iteration.
     */
    private void resetGameStates() {
        for (int i = 0; i < GameListManager.getInstance().countGames(groupId); ++i) {
            int gameId = GameListManager.getInstance().getGameIdsByGroup(groupId).get(i);

            GameListManager.getInstance().setBoolValue(gameId, 4, false);
            GameListManager.getInstance().setBoolValue(gameId, 6, false);
            GameListManager.getInstance().setBoolValue(gameId, 22, false);

            GameListManager.getInstance().setIntValue(gameId, 4, -1);
            GameListManager.getInstance().setIntValue(gameId, 6, -1);
            GameListManager.getInstance().setIntValue(gameId, 22, -1);

            GameListManager.getInstance().setExtraIntValue(gameId, 4, 0);
            GameListManager.getInstance().setExtraIntValue(gameId, 6, 0);
            GameListManager.getInstance().setExtraIntValue(gameId, 22, 0);
        }
    }

    /**
     * Writes the same two cache keys as returnToMain, with the flag always true.
     */
    public void rememberLobbyState() {
        ModelHelper.setBoolean(GlobalModel.CacheKeys.isNeedToBackFishKingLobby, true);
        ModelHelper.setInt(GlobalModel.CacheKeys.fishKingLobbyGroupId, groupId);
    }

    private void init() {
        groupId = getIntent().getIntExtra("groupID", -1);
        AppLogger.debug("Morgan", "init groupID :" + groupId);
        // Failing here aborts onBindingReady before the instance is published.
        if (groupId == -1)
            throw new IllegalArgumentException("groupID not set");

        bindData();
        setupRankList();
        // Runs before any state observer is registered, so flags written by their replies are not
        // overwritten by this reset.
        resetGameStates();
        setupIconList();
        buildGameObservers();
        observeLaunch();
        setupOrientationListener();
        observeTextSize();
        observeBankDialog();
        observeViewModel();
        registerGameStateObserver();
        rankHelper = new PrizePopup(this, 4);
        // The filter accepts only the subGameReward action.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConfig.BroadcastActions.subGameReward);
            registerReceiver(receiver, filter);
        }
    }

    private void observeViewModel() {
        viewModel.loadingVisible.observe(this, this::setLoadingVisibility);
        viewModel.backgroundUrl.observe(this, this::loadBackground);
        viewModel.rankList.observe(this, this::updateRankList);
    }

    private void setLoadingVisibility(Boolean visibleValue) {
        // True maps to VISIBLE and false to GONE, so the shadow takes no space while hidden.
        int visibility = visibleValue ? View.VISIBLE : View.GONE;
        binding.shadowView.setVisibility(visibility);
    }

    /**
     * The raw list is cast to EventRankRow and each row becomes a nickname and rank-data pair;
     * rows are dropped if the adapter does not exist yet.
     */
    private void updateRankList(List rankDataList) {
        List<FishLobbyRankAdapter.FishLobbyRankData> list = new ArrayList<>();
        for (ArcadeFishEventRankBean.EventRankRow row : (List<ArcadeFishEventRankBean.EventRankRow>) rankDataList) {
            list.add(new FishLobbyRankAdapter.FishLobbyRankData(row.getNickName(), row.getRankData()));
        }
        if (rankAdapter != null)
            rankAdapter.setItems(list);
    }

    private void updateIcons(List list) {
        iconAdapter.setData(list);
    }

    /**
     * Glide loads the background URL into the avatar image view; a later URL replaces the earlier
     * request for that view.
     */
    private void loadBackground(String url) {
        Glide.with(this).load(url)
                .into(binding.avatarImage);
    }

    private void setTitleTextSize(Float size) {
        binding.countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.floatValue());
    }

    /**
     * Sensor angles are mapped by computeOrientation, and the orientation is requested only when
     * it differs from the current request, so steady readings cause no repeated calls.
     */
    private void setupOrientationListener() {
        setOrientationListener(new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                int ro = computeOrientation(orientation);
                if (getRequestedOrientation() != ro)
                    setRequestedOrientation(ro);
            }
        });
    }

    private void observeLaunch() {
        viewModel.launchEvent.observe(this, this::onLaunchGame);
    }

    /**
     * For example, 90 gives reverse landscape, 180 also gives reverse landscape, and 270 gives
     * landscape. Angles of 45 or less, 315 or more, and the unknown value -1 keep the current
     * request, so the screen never turns to portrait.
     */
    private int computeOrientation(int orientation) {
        if (orientation > 45 && orientation < 315)
            return (orientation <= 180) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        return getRequestedOrientation();
    }

    /**
     * getContentIfNotHandled yields the game id once per event, so a redelivered event launches
     * nothing.
     */
    private void onLaunchGame(UniqueEvent event) {
        Integer gameId = (Integer) event.getContentIfNotHandled();
        if (gameId != null) {
            AppLogger.debug("Morgan", "launchGame :" + gameId);
            openLoadingGame(gameId);
            // Cleared after the loading screen starts so late state replies no longer send info
            // requests.
            active = false;
        }
    }

    private void observeBankDialog() {
        viewModel.showRechargeDialog.observe(this, this::handleBankDialog);
    }

    /**
     * True shows the recharge dialog; false leaves for the main screen's bank tab with the lobby
     * flag set.
     */
    private void handleBankDialog(Boolean show) {
        if (show) {
            DialogFragment d = bankDialog;
            if (d == null) {
                bankDialog = new RechargeDialogFragment();
                if (bankDialog.isAdded()) {
                    getSupportFragmentManager().beginTransaction().remove(bankDialog).commit();
                }
                try {
                    bankDialog.show(getSupportFragmentManager(), bankDialog.getClass().getName());
                } catch (IllegalStateException e) {
                    // Only the state-loss error is swallowed, leaving the dialog unshown; any
                    // other IllegalStateException is rethrown.
                    if (!e.getMessage().contains("Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                }
            } else {
                // Later requests reshow the dialog created on the first one.
                d.show(getSupportFragmentManager(), bankDialog.getClass().getName());
            }
            return;
        }
        returnToMain(NewMainActivity.Tab.BANK.ordinal(), true);
    }

    private void observeTextSize() {
        viewModel.titleTextSize.observe(this, this::setTitleTextSize);
    }

    /**
     * REORDER_TO_FRONT with SINGLE_TOP brings an existing main screen forward. The cache flag and
     * group id are written before it starts, and the lobby then finishes.
     */
    private void returnToMain(int index, boolean hidden) {
        AnalyticsHelper.logEvent(this.getClass().getName(), "fishroom_return");
        Intent intent = new Intent(this, NewMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("page_index", index);
        ModelHelper.setBoolean(GlobalModel.CacheKeys.isNeedToBackFishKingLobby, hidden);
        ModelHelper.setInt(GlobalModel.CacheKeys.fishKingLobbyGroupId, groupId);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the loading screen for a normal join with seat -1 and page index 12, then finishes the
     * lobby.
     */
    private void openLoadingGame(int gameId) {
        Intent i = new Intent(this, LoadingActivity.class);
        i.putExtra("game_id", gameId);
        i.putExtra("group_id", groupId);
        i.putExtra("join_type", GameActivity.JoinType.NORMAL.ordinal());
        i.putExtra("seat_number", -1);
        i.putExtra("page_index", 12);
        startActivity(i);
        finish();
    }


    private static void startActivityWith(Context from, Intent intent) {
        from.startActivity(intent);
    }

    /**
     * Each run sends one float-button info request for category 1272 and value 4 and reschedules
     * itself after 30000 ms; it stops once the activity is finishing.
     */
    public Runnable refreshRunnable = new Runnable() {
        public void run() {
            if (isFinishing()) {
                handler.removeCallbacks(refreshRunnable);
                return;
            }

            GetFloatButtonInfoRequest req = new GetFloatButtonInfoRequest(floatButtonCallback);
            req.setParameter(String.valueOf(1272), String.valueOf(4));
            req.send();
            // Each run schedules the next, so the loop continues until clearFloatButton or
            // isFinishing removes it.
            handler.postDelayed(refreshRunnable, 30000);
        }
    };

    private GetFloatButtonInfoRequest.GetFloatButtonInfoListener floatButtonCallback = new GetFloatButtonInfoRequest.GetFloatButtonInfoListener() {
        @Override
        public void onSuccess(IconListApi.IconListResult ret) {
            // On success with icons, the button is shown only after the first icon image has
            // loaded; otherwise any existing button is removed.
            if (ret.resultCode == 1 && !ret.iconList.isEmpty()) {
                loadImageThen(ret.iconList.get(0).iconImgUrl, () -> showIcon(ret));
            } else {
                if (floatButton != null) {
                    runOnUiThread(this::clearFloatButton);
                }
            }
        }

        // Unlike the activity's own clearFloatButton, this one leaves pending refresh runs
        // scheduled, so polling continues.
        private void clearFloatButton() {
            floatButton.detachViews();
            floatButton = null;
        }

        // Builds the button once, with the offset pair PriceCalculator gives for category 1272;
        // later replies only swap its items. The work is posted to the UI thread because it
        // touches views.
        private void showIcon(IconListApi.IconListResult ret) {
            runOnUiThread(() -> {
                if (floatButton == null) {
                    Pair offset = PriceCalculator.getBonusPair(1272);

                    floatButton = new GameFloatButton.Builder()
                            .setCategory(1272)
                            .setItems(ret.iconList)
                            .setOffset((Integer) offset.first, (Integer) offset.second)
                            .build(FishKingLobbyActivity.this);
                    floatButton.setDismissListener(floatClickListener);
                } else {
                    floatButton.setItems(ret.iconList);
                }
                floatButton.startAutoScroll();
            });
        }

        @Override
        public void onError(String error) {
            if (floatButton != null) {
                runOnUiThread(this::clearFloatButton);
            }
        }

    };

    /**
     * On dismissal, when the seat state holds a game id above 0, opens the main screen's game tab
     * with that game and group and finishes the lobby; otherwise nothing happens.
     */
    GameFloatButton.DismissListener floatClickListener = new GameFloatButton.DismissListener() {
        @Override
        public void onDismissed() {
            GameSeatState state = GameSeatState.INSTANCE;
            if (state.getGameId() > 0) {
                Intent intent = new Intent(FishKingLobbyActivity.this, NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
                intent.putExtra("gameid", state.getGameId());
                intent.putExtra("groupid", state.getGroupId());
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * The callback runs only when the image is ready, so a failed load never shows the button.
     */
    private void loadImageThen(String url,Runnable loadThen){
        Glide.with(this).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                loadThen.run();
            }
        });
    }

    /**
     * Stops the per-game observers and removes the float button along with its pending refresh
     * runs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterGameObservers();
        if (floatButton != null) {
            runOnUiThread(this::clearFloatButton);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPage("fishroom_page");
        active = true;
        registerGameObservers();
        if(floatButton==null)
            startRefreshLoop();
    }

    /**
     * Also removes queued refreshRunnable posts, ending the poll loop; callers check that the
     * button is not null first.
     */
    private void clearFloatButton() {
        floatButton.detachViews();
        floatButton = null;
        handler.removeCallbacks(refreshRunnable);
    }

    private void startRefreshLoop(){
        handler.post(refreshRunnable);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterObserver(gameStateObserver);
        if (receiverRegistered && receiver != null) {
            receiverRegistered = false;
            unregisterReceiver(receiver);
        }
        instance = null;
    }

    public int getGroupId() {
        return groupId;
    }


    /**
     * Leaves for the bag tab with the lobby flag set.
     */
    @Override
    public void onTableClick() {
        returnToMain(NewMainActivity.Tab.BAG.ordinal(), true);
    }

    /**
     * Leaves for the bank tab with the lobby flag set.
     */
    @Override
    public void onActionClick() {
        returnToMain(NewMainActivity.Tab.BANK.ordinal(), true);
    }

    /**
     * Leaves for the game tab with the lobby flag cleared.
     */
    @Override
    public void onBackClick() {
        returnToMain(NewMainActivity.Tab.GAME.ordinal(), false);
    }

    /**
     * Null details are ignored; others are logged and handed to the view model, which may emit a
     * launch event.
     */
    @Override
    public void showDetail(MobileGamesDetail detail) {
        if (detail != null) {
            AnalyticsHelper.logEvent(this.getClass().getName(), "fishroom_icon_click");
            viewModel.onGameClick(detail);
        }
    }

    @Override
    public void onOverlayClick() {
        // Lets the view model reload its data.
        viewModel.reload();
    }

    /**
     * Only a non-empty value containing "http" opens the web view, with the whole string as its
     * URL.
     */
    @Override
    public void onAvatarClick(String firstTitle) {
        if (!TextUtils.isEmpty(firstTitle)) {
            if (firstTitle.contains("http")) {
                AnalyticsHelper.logEvent(this.getClass().getName(), "fishroom_ad_click");
                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("url", firstTitle);
                startActivity(i);
            }
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(@NonNull Application.ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
    }

    /**
     * Any group id other than 22 becomes 4; for example, launch(context, 6) opens group 4.
     */
    public static void launch(@NonNull Context context, int groupID) {
        if(groupID!= 22)
            groupID=4;
        Intent i = new Intent(context, FishKingLobbyActivity.class);
        i.putExtra("groupID", groupID);
        startActivityWith(context, i);
    }
}
