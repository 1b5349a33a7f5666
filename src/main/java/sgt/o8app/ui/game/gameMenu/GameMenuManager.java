/*
 * Holds one process-wide game menu model. It takes three raw GameInfo lists and builds
 * GameMenuItem segments from them in the shared GameMenuView repository. It then answers item
 * lookups, index queries and launch checks over those segments. loadGameLists sets the loaded
 * flag, and clear() resets that flag and drops the stored listeners. Each update and apply method
 * forwards to the repository, passing the maintain-line or player-stats listener where one is
 * needed. The repository is built with a main-looper handler that writes single items into
 * itemLiveData.
 */
package sgt.o8app.ui.game.gameMenu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.webapi.GameGroupParser;
import app.webapi.GameOnlineNumApi;
import app.webapi.EventInfoApi;
import app.webapi.ActivityEventApi;
import app.webapi.GameSeatApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.game.BattleNewHallActivity;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameMenuFragment;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.o8app.ui.game.fishLobby.FishKingLobbyActivity;
import sgt.o8app.ui.game.PlayerStatsManager;
import sgt.o8app.ui.game.MaintainLineManager;
import sgt.o8app.ui.game.FlagChecks;
import sgt.utils.website.fdsapi.GameEnable;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.updator.ModuleVersionState;

import gamemenu.GameMenuView;

public class GameMenuManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile GameMenuManager instance;

    /**
     * Player-stats listener handed to the repository by applyOnlineNumber; it is null until
     * setPlayerCountTracker runs, and again after clear().
     */
    private PlayerStatsManager menuListener;

    /**
     * Passed through applyReserveSeats to the repository together with the seat list.
     */
    public interface ItemCallback {
        void onResult(GameSeatApi.SeatInfo seatInfo);
    }

    /**
     * Delivers message objects to the LiveData on the main looper, where LiveData.setValue must be
     * called. The LiveData is held weakly, so once it has been collected every message is dropped.
     */
    static class MenuItemHandler extends Handler {
        private final WeakReference<MutableLiveData<GameMenuItem>> itemsRef;

        MenuItemHandler(MutableLiveData<GameMenuItem> liveData) {
            super(Looper.getMainLooper());
            itemsRef = new WeakReference<>(liveData);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (itemsRef.get() == null) {
                return;
            }

            // msg.obj must be null or a GameMenuItem. Any other type fails the cast when hasActiveObservers()
            // returns false.
            if (msg.obj instanceof GameMenuItem || !itemsRef.get().hasActiveObservers()) {
                itemsRef.get().setValue((GameMenuItem) msg.obj);
            }
        }
    }

    /**
     * Set by loadGameLists, reset by clear() and read through isLoaded().
     */
    private boolean dataLoaded = false;

    public static GameMenuManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (GameMenuManager.class) {
                if (instance == null) {
                    instance = new GameMenuManager();
                }
            }
        }
        return instance;
    }

    /**
     * Repository that owns every list this class exposes; the getters wrap its lists in
     * unmodifiable views.
     */
    private final GameMenuView dataSource;

    private GameMenuManager() {
        // itemLiveData is already set here although it is declared further down, because Java runs
        // all field initializers before the constructor body.
        MenuItemHandler handler = new MenuItemHandler(itemLiveData);
        dataSource = new GameMenuRepository(handler);
    }

    class SegmentResolver {
        /**
         * Games of icon type 7, 18 or 23 are kept out of the segment lists but still reach the
         * repository's full item list.
         */
        private boolean isExcludedGame(int gameId) {
            boolean excludeLottery = GameIconMapping.getType(gameId) == 7;
            boolean exclude07NightGame = GameIconMapping.getType(gameId) == 18;
            boolean activityGame = GameIconMapping.getType(gameId) == 23;

            return excludeLottery || exclude07NightGame || activityGame;
        }

        /**
         * Rebuilds one segment. target is cleared, and each source entry becomes a new item
         * appended to the repository's full item list, including excluded and repeated ones. The
         * remaining items keep the first occurrence per gameId and go into target and onto the
         * default list. Example: source ids 3, 5, 3 with none excluded give target 3, 5, while
         * three items are added to getItems().
         */
        private void constructGameList(List<GameInfo> source, List<GameMenuItem> target) {
            List<GameMenuItem> list = new ArrayList<>();
            target.clear();
            for (GameInfo gameInfo : source) {
                GameMenuItem newGameMenuItem = GameMenuItem.create(gameInfo);
                dataSource.getItems().add(newGameMenuItem);

                if (!isExcludedGame(newGameMenuItem.gameId)) {
                    list.add(newGameMenuItem);
                }
            }

            //Remove the duplicated game
            target.addAll(removeDuplicatedGame(list));


            dataSource.getDefaultItems().addAll(target);
        }

        /**
         * Removes in place each later item whose gameId was already seen, so the first occurrence
         * keeps its position, and returns the same list object.
         */
        private List<GameMenuItem> removeDuplicatedGame(List<GameMenuItem> list) {
            List<Integer> idMap = new ArrayList<>();
            Iterator<GameMenuItem> itr = list.iterator();
            while (itr.hasNext()) {
                GameMenuItem item = itr.next();
                if (idMap.contains(item.gameId)) {
                    itr.remove();
                } else {
                    idMap.add(item.gameId);
                }
            }

            return list;
        }

    }

    /**
     * game list index of menu
     */
    public int indexOfSpecialGame(int gameId) {
        for (int i = 0; i < getGameInfos().size(); i++) {
            GameMenuItem gameMenuItem = getAllGameItems().get(i);
            if (gameMenuItem.gameId == gameId)
                return i;
        }
        return -1;
    }

    /**
     * The unmodifiable wrappers stop callers from changing the lists. They are views, so they
     * still show later changes made by the repository.
     */
    public List<GameInfo> getGameInfos() {
        return Collections.unmodifiableList(dataSource.getMenuEntries());
    }

    /**
     * return all GameMenyItem include custom group game
     *
     * @return all GameMenyItem include custom group game
     */
    public List<GameMenuItem> getAllGameItems() {
        return Collections.unmodifiableList(dataSource.getItems());
    }

    /**
     * After this, applyGameEnable and applyMenuStatus pass a null maintain-line listener, and
     * applyOnlineNumber passes a null player-stats listener, until the setters run again.
     */
    public void clear() {
        dataSource.refresh();

        menuListener = null;

        dataLoaded = false;

        hallListener = null;
    }

    public void loadGameLists(List<GameInfo> menuList, List<GameInfo> sortedList, List<GameInfo> customizedList) {
        // Raw entries are appended; this method itself empties none of the entry lists first.
        dataSource.getMenuEntries().addAll(menuList);
        dataSource.getSortedEntries().addAll(sortedList);
        dataSource.getAllEntries().addAll(customizedList);

        SegmentResolver resolver = new SegmentResolver();
        // Each segment is rebuilt from its own source list: menu entries become the primary items,
        // sorted entries the visible menu items, and customized entries the secondary items.
        resolver.constructGameList(menuList, dataSource.getFavoriteItems());
        resolver.constructGameList(sortedList, dataSource.getVisibleItems());
        resolver.constructGameList(customizedList, dataSource.getCustomItems());

        // Set only after all three segments are built.
        dataLoaded = true;
    }

    /**
     * return index of the menu item for given gameId and groupId
     *
     * @param gameId gameId
     * @param groupId groupId
     * @return index
     */
    public int indexOfGroupItem(int gameId, int groupId) {
        // Searches the visible menu items for the first item that matches both the game id and the
        // group id; the index is taken with indexOf on that same list.
        List<GameMenuItem> menuItems = getMenuItems();
        for (GameMenuItem gameMenuItem : menuItems) {
            if (gameMenuItem.gameId == gameId && gameMenuItem.groupId == groupId)
                return getMenuItems().indexOf(gameMenuItem);
        }
        return -1;
    }

    /**
     * return index of small game list for given gameId
     *
     * @param gameId gameId
     * @return index
     */
    public int indexOfPrimaryGame(int gameId) {
        // Linear scan of the primary segment that matches on gameId alone; it returns -1 when no
        // item matches.
        for (int i = 0; i < getPrimaryItems().size(); i++) {
            GameMenuItem gameMenuItem = getPrimaryItems().get(i);
            if (gameMenuItem.gameId == gameId)
                return i;
        }
        return -1;
    }

    /**
     * game list index of menu
     *
     * @param gameId game id
     * @return game index
     */
    public int indexOfMenuGame(int gameId) {
        // Matches on gameId only, so when one game has several groups the earliest position is
        // returned.
        for (int i = 0; i < getMenuItems().size(); i++) {
            GameMenuItem gameMenuItem = getMenuItems().get(i);
            if (gameMenuItem.gameId == gameId)
                return i;
        }
        return -1;
    }

    /**
     * return index of custom game list for given gameId
     *
     * @param gameId gameId
     * @return index
     */
    public int indexOfSecondaryGame(int gameId) {
        for (int i = 0; i < getSecondaryItems().size(); i++) {
            GameMenuItem gameMenuItem = getSecondaryItems().get(i);
            if (gameMenuItem.gameId == gameId)
                return i;
        }
        return -1;
    }

    public List<GameMenuItem> findItemsFor(List<GameInfo> list) {
        // The output follows the order of the given list. Every primary item matching an entry's
        // gameId and groupId is added, so a repeated entry adds its item again. Example: entries
        // (3,1) and (5,2) yield the primary item for 3/1 followed by the one for 5/2.
        List<GameMenuItem> max = new ArrayList<>();
        for (GameInfo sort : list) {
            for (GameMenuItem item : getPrimaryItems()) {
                if (sort.gameId == item.gameId && sort.groupId == item.groupId) {
                    max.add(item);
                }
            }
        }

        return max;
    }

    public List<GameMenuItem> getItemsByGameId(int gameId) {
        // Searches the full item list, which also holds excluded and repeated items, so several
        // items can come back for one gameId.
        List<GameMenuItem> items = new ArrayList<>();
        for (GameMenuItem gameMenuItem : getAllGameItems()) {
            if (gameMenuItem.gameId == gameId) {
                items.add(gameMenuItem);
            }
        }

        return items;
    }

    public List<GameMenuItem> getMenuItems() {
        return Collections.unmodifiableList(dataSource.getVisibleItems());
    }

    public List<GameInfo> getGroupInfos() {
        return Collections.unmodifiableList(dataSource.getSortedEntries());
    }

    public List<GameInfo> getSortedGameInfos() {
        // Builds a new list of the primary items' GameInfo objects sorted by ascending gameId; the
        // primary segment itself keeps its order.
        List<GameInfo> menuList = new ArrayList<>();
        for (GameMenuItem item : getPrimaryItems()) {
            menuList.add(item.gameInfo);
        }
        Collections.sort(menuList, (o1, o2) -> compareGameInfo(o1, o2));

        return menuList;
    }

    public boolean isGameActivityOpen() {
        // True when any of the five game screens reports an instance or an active flag.
        // JoinGameHandler.launchGame uses this to refuse a second launch.
        boolean isH5GameActivityOpen = GameWebViewActivity.getInstance() != null;
        boolean isOtherGameActivityOpen = H5GameWebViewActivity.getInstance() != null;
        boolean isBattleGameActivityOpen = BattleNewHallActivity.isActive;
        boolean isFishKingLotteryGameActivityOpen = FishKingLobbyActivity.getInstance() != null;
        return (GameActivity.getGameActivity() != null) || isH5GameActivityOpen || isOtherGameActivityOpen || isBattleGameActivityOpen || isFishKingLotteryGameActivityOpen;
    }

    public boolean isDiamondLimited(GameMenuItem game) {
        // True only when the profile VIP level is below 5, the item's groupId is not 22 and its
        // gameFlag passes the 32768 flag check. Example: level 3, group 10 and flag set give true,
        // while level 5 gives false whatever the flag.
        return ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel) < 5 && (game.groupId != 22 && FlagChecks.hasFlag32768(game.gameFlag));
    }

    private static int compareGameInfo(GameInfo game1, GameInfo game2) {
        // Returns 1 only when the first id is larger, and -1 otherwise.
        return (game1.gameId > game2.gameId) ? 1 : -1;
    }

    public List<GameMenuItem> getPrimaryItems() {
        return Collections.unmodifiableList(dataSource.getFavoriteItems());
    }

    public boolean isLoaded() {
        return dataLoaded;
    }

    public MutableLiveData<GameMenuItem> getItemLiveData() {
        return itemLiveData;
    }

    /**
     * Created before the constructor body runs; the handler built there writes into this same
     * instance.
     */
    private final MutableLiveData<GameMenuItem> itemLiveData = new MutableLiveData<>();


    public List<GameMenuItem> getSecondaryItems() {
        return Collections.unmodifiableList(dataSource.getCustomItems());
    }

    public void updateGroup(int gameId, int groupId) {
        dataSource.updateSlot(gameId, groupId);
    }

    public void setPlayerCountTracker(PlayerStatsManager listener) {
        this.menuListener = listener;
    }

    public void setModuleDownloaded(String title) {
        dataSource.setTitle(title);
    }

    public List<GameInfo> getEnableData() {
        return Collections.unmodifiableList(dataSource.getAllEntries());
    }

    /**
     * Maintain-line listener passed to the repository by applyGameEnable and applyMenuStatus;
     * clear() resets it to null.
     */
    private MaintainLineManager hallListener = null;

    public void setMaintainLineManager(MaintainLineManager listener) {
        hallListener = listener;
    }

    public boolean hasGame(int gameId, int groupId) {
        return dataSource.isEnabled(gameId, groupId);
    }

    public void loadMenu(int gameId, int groupId, GameMenuFragment.MenuType menuType, boolean isFeatured) {
        dataSource.showMenu(gameId, groupId, menuType, isFeatured);
    }

    public void setMenuType(int gameId, GameMenuFragment.MenuType menuType, boolean featured) {
        // Forwards to loadMenu with a fixed group id of -77.
        loadMenu(gameId, -77, menuType, featured);
    }

    public void updateDownloadProgress(String api, int token) {
        dataSource.setTag(api, token);
    }

    public void applyGameEnable(List<GameEnable.Data> dataList) {
        dataSource.applyEnables(hallListener, dataList);
    }

    public void applyMenuStatus(GameGroupParser.GameGroupResult webConfig) {
        dataSource.loadMenu(hallListener, webConfig);
    }

    public void updateJp(int gameId, int rank) {
        dataSource.swapItems(gameId, rank);
    }

    public void applyNightEvent(EventInfoApi.EventItem night08Item, boolean show) {
        dataSource.updateAd(night08Item, show);
    }

    public void applyOnlineNumber(GameOnlineNumApi.GameGroupResponse resultEntity) {
        dataSource.bindAd(menuListener, resultEntity);
    }


    public GameMenuItem getItem(int gameId, int groupId) {
        return dataSource.getItem(gameId, groupId);
    }

    public List<Integer> getGameIdsForModule(int gameId) {
        return dataSource.getIds(gameId);
    }

    public List<GameMenuItem> getAllItems() {
        return Collections.unmodifiableList(dataSource.getDefaultItems());
    }

    public void applyModuleVersions(Map<Integer, ModuleVersionState> versionStates, boolean defaultVersion) {
        dataSource.updateVersions(versionStates, defaultVersion);
    }

    /**
     * The repository receives both the seat list and the callback.
     */
    public void applyReserveSeats(List<GameSeatApi.SeatInfo> seatInfos, ItemCallback itemCallback) {
        dataSource.loadItems(seatInfos, itemCallback);
    }

    public void applyRank(ActivityEventApi.EventListResult eventListResult) {
        dataSource.setListener(eventListResult);
    }

    public void applyRoom(GameMenuItem item) {
        dataSource.removeItem(item);
    }
}
