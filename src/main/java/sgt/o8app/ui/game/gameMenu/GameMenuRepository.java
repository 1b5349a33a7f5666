/*
 * Keeps the game menu's item lists and updates each item's button type, flags, reserve seats,
 * jackpot, progress and player counts from server and module data. Most GameMenuView calls only
 * queue work on a single-thread executor, so updates run one at a time in call order, off the
 * caller's thread. Changed items are posted as a Message to the handler given to the constructor,
 * where the receiving side picks them up. Getters hand out the backing lists themselves, while
 * refresh and updateAd act on the calling thread.
 */
package sgt.o8app.ui.game.gameMenu;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import app.util.AppLogger;

import app.webapi.ActivityEventApi;
import app.webapi.EventInfoApi;
import app.webapi.GameOnlineNumApi;
import app.webapi.GameGroupParser;
import app.webapi.GameSeatApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import gamemenu.GameMenuView;

import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.game.GameMenuFragment;
import sgt.o8app.ui.game.MaintainLineManager;
import sgt.o8app.ui.game.PlayerStatsManager;
import sgt.o8app.ui.game.FlagChecks;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.fdsapi.GameEnable;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.updator.ModuleManager;
import sgt.utils.website.updator.ModuleVersionState;

public class GameMenuRepository
implements GameMenuView {
    // The lists that executor tasks walk are copy-on-write: refresh and loading change them on
    // the caller's thread, and a task already walking one goes on over the items it began with.
    private final List<GameSeatApi.SeatInfo> reserveSeats = new CopyOnWriteArrayList<GameSeatApi.SeatInfo>();
    /**
     * Items walked by the jackpot, progress, download, version, button and player-count updates.
     */
    private final List<GameMenuItem> gameItems = new CopyOnWriteArrayList<GameMenuItem>();
    /**
     * Both night lists receive event items in updateAd, which runs on the caller's thread; they
     * are plain ArrayLists, unlike the lists walked on the executor.
     */
    private final List<GameMenuItem> night08Items = new ArrayList<GameMenuItem>();
    private final List<GameMenuItem> night08ItemsB = new ArrayList<GameMenuItem>();
    private final List<GameMenuItem> jackpotItems = new ArrayList<GameMenuItem>();
    /**
     * Items walked by lookups and by the flag, enable, rank and seat updates; getItem searches
     * only this list.
     */
    private final List<GameMenuItem> allItems = new CopyOnWriteArrayList<GameMenuItem>();
    /**
     * Returned directly by getMenuEntries, getSortedEntries and getAllEntries; here only refresh
     * changes them.
     */
    private final List<GameInfo> cachedGameInfos = new ArrayList<GameInfo>();
    private final List<GameInfo> pendingGameInfos = new ArrayList<GameInfo>();
    private final List<GameInfo> activeGameInfos = new ArrayList<GameInfo>();
    private final Handler handler;
    /**
     * One worker thread, so queued updates never overlap and run in submission order.
     */
    private final ExecutorService executor;

    public GameMenuRepository(Handler handler) {
        this.handler = handler;
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Member kind 4 always gets a single button. Otherwise types 6 and 8, then the excluded types,
     * 15 and 4, get a single button; type-V groups, type 5, type 21 and every other game get a
     * reserve-seat button when reserveSeatData is set and quick play when not. A type-V group is
     * tested before the exclusions, so it never falls to the single button.
     */
    private GameMenuFragment.MenuType getMenuType(GameMenuItem gameMenuItem) {
        if (ModelHelper.getInt(GlobalModel.ProfileKeys.memberKind) == 4) {
            return GameMenuFragment.MenuType.SINGLE_BUTTON;
        }
        if (GameIconMapping.getType(gameMenuItem.gameId) != 6 && GameIconMapping.getType(gameMenuItem.gameId) != 8) {
            if (!GameIconMapping.isTypeGroupV(gameMenuItem.gameId) && GameIconMapping.getType(gameMenuItem.gameId) != 5) {
                if (GameIconMapping.getType(gameMenuItem.gameId) == 21) {
                    if (gameMenuItem.reserveSeatData != null) {
                        return GameMenuFragment.MenuType.RESERVE_SEAT;
                    }
                    return GameMenuFragment.MenuType.QUICK_PLAY;
                }
                if (!GameIconMapping.isExcludedType(gameMenuItem.gameId) && GameIconMapping.getType(gameMenuItem.gameId) != 15 && GameIconMapping.getType(gameMenuItem.gameId) != 4) {
                    if (gameMenuItem.reserveSeatData != null) {
                        return GameMenuFragment.MenuType.RESERVE_SEAT;
                    }
                    return GameMenuFragment.MenuType.QUICK_PLAY;
                }
                return GameMenuFragment.MenuType.SINGLE_BUTTON;
            }
            if (gameMenuItem.reserveSeatData != null) {
                return GameMenuFragment.MenuType.RESERVE_SEAT;
            }
            return GameMenuFragment.MenuType.QUICK_PLAY;
        }
        return GameMenuFragment.MenuType.SINGLE_BUTTON;
    }

    /**
     * Maps a module state to a button; only newest goes on to getMenuType, and any state not
     * listed gives LOADING.
     */
    private GameMenuFragment.MenuType getMenuTypeForState(GameMenuItem gameMenuItem, ModuleVersionState moduleVersionState) {
        GameMenuFragment.MenuType menuType;
        GameMenuFragment.MenuType menuType2 = menuType = GameMenuFragment.MenuType.LOADING;
        switch (moduleVersionState) {
            default: {
                menuType2 = menuType;
                break;
            }
            case unavailable: {
                menuType2 = GameMenuFragment.MenuType.UNAVAILABLE;
                break;
            }
            case updating: {
                menuType2 = GameMenuFragment.MenuType.DOWNLOAD_PROGRESS;
                break;
            }
            case newest: {
                menuType2 = this.getMenuType(gameMenuItem);
                break;
            }
            case needUpdate: {
                menuType2 = GameMenuFragment.MenuType.UPDATE_BUTTON;
                break;
            }
            case noDownloads: {
                menuType2 = GameMenuFragment.MenuType.DOWNLOAD_BUTTON;
            }
        }
        return menuType2;
    }

    /**
     * Both setters run into separate variables before the test, so both panels are hidden; a
     * direct a || b would skip the second call once the first reported a change.
     */
    private void hidePlayerViewAndReserve(int gameId, int groupId) {
        boolean reserveChanged;
        boolean playerViewChanged;
        GameMenuItem gameMenuItem = this.getItem(gameId, groupId);
        if (gameMenuItem != null) {
            playerViewChanged = gameMenuItem.setShowPlayerView(false);
            reserveChanged = gameMenuItem.setShowReserveSeat(false);
            if (playerViewChanged || reserveChanged) {
                this.notifyItemChanged(gameMenuItem);
            }
        }
    }

    /**
     * Parses the id, so non-numeric text throws NumberFormatException inside the executor task.
     * Every matching item is posted whether or not setDownloadOk changed it, and id 1177 also
     * updates 1096 through getIds.
     */
    private void updateDownloadOk(String gameIdText) {
        for (int gameId : this.getIds(Integer.parseInt(gameIdText))) {
            for (GameMenuItem gameMenuItem : this.gameItems) {
                if (gameMenuItem.gameId != gameId) continue;
                gameMenuItem.setDownloadOk(this.getMenuTypeForState(gameMenuItem, ModuleVersionState.newest));
                this.notifyItemChanged(gameMenuItem);
            }
        }
    }

    /**
     * Only items whose setButtonType reports a change are posted.
     */
    private void applyButtonType(int gameId, int groupId, GameMenuFragment.MenuType menuType, boolean enabled) {
        Iterator<GameMenuItem> iterator = this.gameItems.iterator();
        while (iterator.hasNext()) {
            GameMenuItem gameMenuItem = iterator.next();
            // a group id of -77 matches every group of the game
            if (gameMenuItem.gameId != gameId || gameMenuItem.groupId != groupId && groupId != -77 || !gameMenuItem.setButtonType(menuType, enabled)) continue;
            this.notifyItemChanged(gameMenuItem);
        }
    }

    /**
     * Progress is pushed to every matching item and posted each time, with no change test.
     */
    private void updateProgress(String gameIdText, int progress) {
        for (int gameId : this.getIds(Integer.parseInt(gameIdText))) {
            for (GameMenuItem gameMenuItem : this.gameItems) {
                if (gameId != gameMenuItem.gameId) continue;
                gameMenuItem.setProgress(progress);
                this.notifyItemChanged(gameMenuItem);
            }
        }
    }

    /**
     * Each enable entry is matched to items by game and group, skipping type-19 games, and its
     * StatusID is rewritten in place before it picks the button. The rewrites run in order, so
     * later ones win: a type-V status of 1 becomes 3; then, off a maintain IP, flag 16384 or an
     * active maintain key forces 1; then types 8 and 15 turn 1 into 3. Example: a type-8 game with
     * an active key and server status 3 goes to 1, then back to 3, and gets a module-state button.
     */
    private void checkGameEnable(MaintainLineManager maintainLineManager, List<GameEnable.Data> list) {
        // With no manager nothing is updated; the member id is logged and sent instead.
        if (maintainLineManager == null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("MemberID: ");
            stringBuilder.append(ModelHelper.currentId);
            stringBuilder.append(" / Msg: qaMaintainLineManager == null");
            AppLogger.debugAndSend("checkGameEnable", stringBuilder.toString());
            return;
        }
        ModuleManager moduleManager = WebsiteFacade.getInstance().getUpdator();
        boolean isMaintainIp = ModelHelper.getBoolean(GlobalModel.CacheKeys.isMaintainIp);
        for (GameEnable.Data data : list) {
            for (GameMenuItem gameMenuItem : this.allItems) {
                if (data.GameID != gameMenuItem.gameId || data.GroupID != gameMenuItem.groupId || GameIconMapping.isType19(gameMenuItem.gameId)) continue;
                if (GameIconMapping.isTypeGroupV(data.GameID) && data.StatusID != 1) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("MemberID: ");
                    stringBuilder.append(ModelHelper.currentId);
                    stringBuilder.append(" / gameID: ");
                    stringBuilder.append(data.GameID);
                    stringBuilder.append(" / groupID: ");
                    stringBuilder.append(data.GroupID);
                    stringBuilder.append(" / data.StatusID: ");
                    stringBuilder.append(data.StatusID);
                    AppLogger.debugAndSend("checkGameEnable", stringBuilder.toString());
                }
                if (GameIconMapping.isTypeGroupV(data.GameID) && data.StatusID == 1) {
                    data.StatusID = 3;
                }
                if (!isMaintainIp && (FlagChecks.hasFlag16384(gameMenuItem.gameFlag) || maintainLineManager.hasActiveKey(data.GameID))) {
                    data.StatusID = 1;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("\u7d00\u9304QA\u7dda\u8def,\u5f37\u6539\u524dGameEnable\u72c0\u614b: ");
                    stringBuilder.append(data.GameID);
                    stringBuilder.append("/ isMaintainIp = false");
                    AppLogger.debugAndSend("checkGameEnable", stringBuilder.toString());
                }
                if (GameIconMapping.isType8Or15(data.GameID) && data.StatusID == 1) {
                    data.StatusID = 3;
                }
                boolean changed = false;
                // The final status is stored on both the item and its gameInfo.
                gameMenuItem.setGameStatus(gameMenuItem.gameInfo.gameStatus = data.StatusID);
                // 0 and 2 show a disabled coming-soon button, 1 an enabled maintenance button, and
                // 3 a button from the module state; any other status leaves the button as it was
                // and posts nothing.
                switch (data.StatusID) {
                    case 2: {
                        changed = gameMenuItem.setButtonType(GameMenuFragment.MenuType.COMING_SOON, false);
                        break;
                    }
                    case 1: {
                        changed = gameMenuItem.setButtonType(GameMenuFragment.MenuType.GAME_MAINTAIN, true);
                        break;
                    }
                    case 0: {
                        changed = gameMenuItem.setButtonType(GameMenuFragment.MenuType.COMING_SOON, false);
                        break;
                    }
                    case 3: {
                        // Games that are not selectable skip the module lookup and count as up to
                        // date; others are looked up by their normalized id as a string.
                        ModuleVersionState moduleVersionState = !GameIconMapping.isSelectable(gameMenuItem.gameId)
                                ? ModuleVersionState.newest
                                : moduleManager.getState(Integer.toString(GameIconMapping.normalizeGameId(data.GameID)));
                        changed = gameMenuItem.setButtonType(this.getMenuTypeForState(gameMenuItem, moduleVersionState), true);
                        break;
                    }
                }
                if (!changed) continue;
                this.notifyItemChanged(gameMenuItem);
            }
        }
    }

    /**
     * For each game-group entry, matching items take its gameStatus as their flag. With flag 16384
     * they get the maintenance button unless on a maintain IP; without it, gameInfo.gameStatus is
     * reset to -1. An active maintain key also forces maintenance off a maintain IP, while on a
     * maintain IP it instead adds 16384 to the flag of type 8 and 15 games that lack it. With no
     * manager nothing is changed.
     */
    private void applyGameFlags(MaintainLineManager maintainLineManager, GameGroupParser.GameGroupResult gameGroupResult) {
        boolean isMaintainIp = ModelHelper.getBoolean(GlobalModel.CacheKeys.isMaintainIp);
        if (maintainLineManager == null) {
            return;
        }
        for (GameGroupParser.GameGroupItem gameGroupItem : gameGroupResult.groups) {
            boolean flagRaised = false;
            for (GameMenuItem gameMenuItem : this.allItems) {
                if (gameGroupItem.gameId != gameMenuItem.gameId || gameGroupItem.groupId != gameMenuItem.groupId) continue;
                boolean changed = gameMenuItem.setGameFlag(gameGroupItem.gameStatus);
                if (FlagChecks.hasFlag16384(gameMenuItem.gameFlag)) {
                    if (!isMaintainIp) {
                        changed = gameMenuItem.setButtonType(GameMenuFragment.MenuType.GAME_MAINTAIN, true);
                    }
                } else if (gameMenuItem.gameInfo.gameStatus != -1) {
                    gameMenuItem.gameInfo.gameStatus = -1;
                }
                if (maintainLineManager.hasActiveKey(gameMenuItem.gameId) && !ModelHelper.getBoolean(GlobalModel.CacheKeys.isMaintainIp)) {
                    changed = gameMenuItem.setButtonType(GameMenuFragment.MenuType.GAME_MAINTAIN, true);
                } else if (maintainLineManager.hasActiveKey(gameMenuItem.gameId) && !FlagChecks.hasFlag16384(gameMenuItem.gameFlag) && GameIconMapping.isType8Or15(gameMenuItem.gameId)) {
                    flagRaised = gameMenuItem.setGameFlag(gameMenuItem.gameFlag += 16384);
                }
                if (!changed && !flagRaised) continue;
                this.notifyItemChanged(gameMenuItem);
            }
        }
    }

    /**
     * The jackpot reaches items as text; only items whose value changed are posted.
     */
    private void updateJackpot(int gameId, int jackpot) {
        Iterator<GameMenuItem> iterator = this.gameItems.iterator();
        while (iterator.hasNext()) {
            GameMenuItem gameMenuItem = iterator.next();
            if (gameMenuItem.gameId != gameId || !gameMenuItem.setCurrentJp(String.valueOf(jackpot))) continue;
            this.notifyItemChanged(gameMenuItem);
        }
    }

    /**
     * Each entry's raw count is stored in the stats manager first; then only the first item with
     * the same game and group gets the manager's display value, and the loop breaks there whether
     * or not it changed. gameNum must be numeric or parseInt throws.
     */
    private void updatePlayerCounts(PlayerStatsManager playerStatsManager, GameOnlineNumApi.GameGroupResponse gameGroupResponse) {
        if (playerStatsManager == null) {
            return;
        }
        for (GameOnlineNumApi.GameGroupItem gameGroupItem : gameGroupResponse.items) {
            playerStatsManager.setKeyValue(gameGroupItem.gameId, gameGroupItem.groupId, Integer.parseInt(gameGroupItem.gameNum));
            for (GameMenuItem gameMenuItem : this.gameItems) {
                if (gameGroupItem.gameId != gameMenuItem.gameId || gameGroupItem.groupId != gameMenuItem.groupId) continue;
                if (gameMenuItem.setPlayerCount(playerStatsManager.getDisplayValue(gameGroupItem.gameId, gameGroupItem.groupId, Integer.parseInt(gameGroupItem.gameNum), 0))) {
                    this.notifyItemChanged(gameMenuItem);
                }
                break;
            }
        }
    }

    /**
     * Every item is first reset to rank flag 0, then set to 1 for an activityOn match and 2 for a
     * doubleOn match, only when resultCode is 1. doubleOn is checked last, so an item in both
     * lists ends at 2. With a null result each item is reset and the loop moves on without posting
     * it.
     */
    private void updateRankFlags(ActivityEventApi.EventListResult eventListResult) {
        for (GameMenuItem gameMenuItem : this.allItems) {
            boolean changed = gameMenuItem.setGameRankFlag(0);
            if (eventListResult == null) continue;
            if (eventListResult.resultCode == 1) {
                for (ActivityEventApi.EventItem eventItem : eventListResult.activityOn) {
                    if (gameMenuItem.gameId == eventItem.gameId && gameMenuItem.groupId == eventItem.groupId) {
                        changed = gameMenuItem.setGameRankFlag(1);
                    }
                }
                for (ActivityEventApi.EventItem eventItem : eventListResult.doubleOn) {
                    if (gameMenuItem.gameId == eventItem.gameId && gameMenuItem.groupId == eventItem.groupId) {
                        changed = gameMenuItem.setGameRankFlag(2);
                    }
                }
            }
            if (!changed) continue;
            this.notifyItemChanged(gameMenuItem);
        }
    }

    /**
     * Removes expired seats (remainTime 0 or less) from the caller's list, which must support
     * Iterator.remove, then swaps the rest into reserveSeats under its lock, so findReserveSeat
     * never sees a half-filled list.
     */
    private void updateReserveSeats(List<GameSeatApi.SeatInfo> seatList, GameMenuManager.ItemCallback itemCallback) {
        Iterator<GameSeatApi.SeatInfo> seatIterator = seatList.iterator();
        while (seatIterator.hasNext()) {
            if (seatIterator.next().remainTime > 0) continue;
            seatIterator.remove();
        }
        synchronized (this.reserveSeats) {
            this.reserveSeats.clear();
            this.reserveSeats.addAll(seatList);
        }
        GameSeatApi.SeatInfo selectedSeat = null;
        // Each item drops its old seat and takes a matching one. The callback gets the last seat
        // in reserveSeats with remainTime under 30000, or null if there is none or allItems is
        // empty: for remain times 20000, 50000 and 10000 it gets the 10000 seat, but for 10000 and
        // 20000 it gets the 20000 seat.
        for (GameMenuItem gameMenuItem : this.allItems) {
            boolean changed = gameMenuItem.clearReserveSeat();
            for (GameSeatApi.SeatInfo seatInfo : this.reserveSeats) {
                if (seatInfo.gameId == gameMenuItem.gameId && seatInfo.groupId == gameMenuItem.groupId) {
                    changed = gameMenuItem.setReserveSeatData(seatInfo);
                }
                if (seatInfo.remainTime >= 30000 && (selectedSeat == null || seatInfo.remainTime >= selectedSeat.remainTime)) continue;
                selectedSeat = seatInfo;
            }
            if (!changed) continue;
            this.notifyItemChanged(gameMenuItem);
        }
        // Called on the executor thread after every change message has been posted.
        itemCallback.onResult(selectedSeat);
    }

    /**
     * The item is looked up again by game and group, so the stored item is the one changed, not
     * the instance passed in. With seat data the seat panel shows and the player view hides;
     * without it, the reverse.
     */
    private void toggleReserveSeat(GameMenuItem item) {
        if ((item = this.getItem(item.gameId, item.groupId)) != null) {
            boolean playerViewChanged;
            boolean reserveChanged;
            if (item.reserveSeatData != null) {
                reserveChanged = item.setShowReserveSeat(true);
                playerViewChanged = item.setShowPlayerView(false);
            } else {
                playerViewChanged = item.setShowPlayerView(true);
                reserveChanged = item.setShowReserveSeat(false);
            }
            if (reserveChanged || playerViewChanged) {
                this.notifyItemChanged(item);
            }
        }
    }

    /**
     * Each item is checked against every state entry for its game id and posted when its button
     * changes.
     */
    private void updateButtonTypes(Map<Integer, ModuleVersionState> states, boolean enabled) {
        for (GameMenuItem gameMenuItem : this.gameItems) {
            for (Map.Entry<Integer, ModuleVersionState> entry : states.entrySet()) {
                if (gameMenuItem.gameId != entry.getKey().intValue() || !gameMenuItem.setButtonType(this.getMenuTypeForState(gameMenuItem, entry.getValue()), enabled)) continue;
                this.notifyItemChanged(gameMenuItem);
            }
        }
    }

    /**
     * Only obj is set; what stays at the obtainMessage default of 0, so the receiver tells
     * messages apart by the item alone.
     */
    private void notifyItemChanged(GameMenuItem gameMenuItem) {
        Message message = this.handler.obtainMessage();
        message.obj = gameMenuItem;
        this.handler.sendMessage(message);
    }

    /**
     * Returns the first seat for the game and group, or null; isEnabled is exactly this test.
     */
    public GameSeatApi.SeatInfo findReserveSeat(int gameId, int groupId) {
        synchronized (this.reserveSeats) {
            for (GameSeatApi.SeatInfo seatInfo : this.reserveSeats) {
                if (seatInfo.gameId == gameId && seatInfo.groupId == groupId) {
                    return seatInfo;
                }
            }
            return null;
        }
    }

    /**
     * Runs on the calling thread, not the executor, so tasks already queued see emptied lists, and
     * a task that is running finishes over the items it began with.
     */
    @Override
    public void refresh() {
        this.reserveSeats.clear();
        this.gameItems.clear();
        this.cachedGameInfos.clear();
        this.pendingGameInfos.clear();
        this.activeGameInfos.clear();
        this.allItems.clear();
        this.night08Items.clear();
        this.night08ItemsB.clear();
        this.jackpotItems.clear();
    }

    @Override
    public List<Integer> getIds(int gameId) {
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        // game 1177 also stands for game 1096
        if (gameId == 1177) {
            arrayList.add(1177);
            arrayList.add(1096);
            return arrayList;
        }
        arrayList.add(gameId);
        return arrayList;
    }

    @Override
    public GameMenuItem getItem(int gameId, int groupId) {
        for (GameMenuItem gameMenuItem : this.allItems) {
            if (gameMenuItem.gameId != gameId || gameMenuItem.groupId != groupId) continue;
            return gameMenuItem;
        }
        return null;
    }

    @Override
    public void updateAd(EventInfoApi.EventItem eventItem, boolean notify) {
        for (GameMenuItem gameMenuItem : this.night08Items) {
            if (gameMenuItem.gameId != eventItem.gameId) continue;
            gameMenuItem.night08Item = eventItem;
            if (!notify) continue;
            this.notifyItemChanged(gameMenuItem);
        }
        for (GameMenuItem gameMenuItem : this.night08ItemsB) {
            if (gameMenuItem.gameId != eventItem.gameId) continue;
            gameMenuItem.night08Item = eventItem;
            if (!notify) continue;
            this.notifyItemChanged(gameMenuItem);
        }
    }

    @Override
    public void updateSlot(int gameId, int groupId) {
        // Queues hiding both the player view and the reserve panel for that game and group.
        this.executor.execute(() -> this.hidePlayerViewAndReserve(gameId, groupId));
    }

    @Override
    public void loadMenu(MaintainLineManager maintainLineManager, GameGroupParser.GameGroupResult gameGroupResult) {
        // Queues the flag pass after any update already waiting.
        this.executor.execute(() -> this.applyGameFlags(maintainLineManager, gameGroupResult));
    }

    @Override
    public void setListener(ActivityEventApi.EventListResult eventListResult) {
        this.executor.execute(() -> this.updateRankFlags(eventListResult));
    }

    @Override
    public boolean isEnabled(int gameId, int groupId) {
        return this.findReserveSeat(gameId, groupId) != null;
    }

    /**
     * Returns the backing list itself, so callers see later changes and share the repository's
     * state.
     */
    @Override
    public List<GameInfo> getAllEntries() {
        return this.activeGameInfos;
    }

    @Override
    public void applyEnables(MaintainLineManager maintainLineManager, List<GameEnable.Data> list) {
        // submit, unlike execute, keeps any exception from checkGameEnable inside the returned
        // Future, which is not kept, so a failure is not rethrown on the worker thread.
        this.executor.submit(() -> {
            this.checkGameEnable(maintainLineManager, list);
        });
    }

    @Override
    public List<GameMenuItem> getItems() {
        return this.allItems;
    }

    @Override
    public List<GameInfo> getMenuEntries() {
        return this.cachedGameInfos;
    }

    @Override
    public List<GameMenuItem> getVisibleItems() {
        return this.night08ItemsB;
    }

    @Override
    public void showMenu(int gameId, int groupId, GameMenuFragment.MenuType menuType, boolean enabled) {
        this.executor.execute(() -> this.applyButtonType(gameId, groupId, menuType, enabled));
    }

    @Override
    public void updateVersions(Map<Integer, ModuleVersionState> map, boolean enabled) {
        this.executor.execute(() -> this.updateButtonTypes(map, enabled));
    }

    @Override
    public List<GameInfo> getSortedEntries() {
        return this.pendingGameInfos;
    }

    @Override
    @SuppressLint(value={"CheckResult"})
    public void setTitle(String gameIdText) {
        // Queues the download-complete update; the text must parse as an int.
        this.executor.execute(() -> this.updateDownloadOk(gameIdText));
    }

    @Override
    public List<GameMenuItem> getFavoriteItems() {
        return this.night08Items;
    }

    @Override
    public void loadItems(List<GameSeatApi.SeatInfo> list, GameMenuManager.ItemCallback itemCallback) {
        // Queues the seat refresh; the callback then runs on the executor thread.
        this.executor.execute(() -> this.updateReserveSeats(list, itemCallback));
    }

    @Override
    public void swapItems(int gameId, int jackpot) {
        // Queues a jackpot update for every item of gameId.
        this.executor.execute(() -> this.updateJackpot(gameId, jackpot));
    }

    @Override
    public List<GameMenuItem> getDefaultItems() {
        return this.gameItems;
    }

    @Override
    public List<GameMenuItem> getCustomItems() {
        return this.jackpotItems;
    }

    @Override
    public void removeItem(GameMenuItem gameMenuItem) {
        // Queues the seat-panel toggle for the item's game and group.
        this.executor.execute(() -> this.toggleReserveSeat(gameMenuItem));
    }

    @Override
    public void setTag(String gameIdText, int progress) {
        // Queues a progress update; the text must parse as an int.
        this.executor.execute(() -> this.updateProgress(gameIdText, progress));
    }

    @Override
    public void bindAd(PlayerStatsManager playerStatsManager, GameOnlineNumApi.GameGroupResponse gameGroupResponse) {
        // Queues the player-count update; a null stats manager makes it do nothing.
        this.executor.execute(() -> this.updatePlayerCounts(playerStatsManager, gameGroupResponse));
    }
}
