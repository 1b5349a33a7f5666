/*
 * Keeps one shared list of game entries and updates their fields from several server responses.
 * Each public Async method queues a private update on a single-thread executor, so updates run in
 * submission order and off the caller's thread. Each update finds entries by gameId, and usually
 * groupId, and changes them in place; most then call the listener's onDataChanged from that worker
 * thread. The list is a CopyOnWriteArrayList, so readers on other threads iterate a stable
 * snapshot while the worker changes it. Separate JSON maps hold per-game int and boolean values,
 * which are read and written directly on the caller's thread.
 */
package sgt.o8app.ui.game.fishLobby;

import app.util.AppLogger;

import app.webapi.ActivityEventApi;
import app.webapi.GameOnlineNumApi;
import app.webapi.GameGroupParser;
import app.webapi.MobileInfoApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.entity.MobileGamesDetail;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.game.FlagChecks;
import sgt.utils.website.fdsapi.GameEnable;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.updator.ModuleVersionState;

public class GameListManager {

    // =========================
    // 執行緒
    // =========================
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    // =========================
    // Singleton
    // =========================
    private static volatile GameListManager instance;
    /**
     * onDataChanged is called on the executor thread, not on the thread that queued the update.
     */
    private GameListListener listener;


    /**
     * 所有遊戲資料
     */
    private final List<MobileGamesDetail> games = new CopyOnWriteArrayList<>();


    // =========================
    // 依 gameId / key 存放的數值
    // =========================
    private JSONObject intValues = new JSONObject();
    private JSONObject boolValues = new JSONObject();
    private JSONObject extraIntValues = new JSONObject();


    // =========================
    // 基本管理
    // =========================

    private GameListManager() {
    }

    /**
     * The lock is taken only while the instance is still null. The second null check stops two
     * threads that both passed the first check from creating two instances.
     */
    public static GameListManager getInstance() {
        if (instance == null) {
            synchronized (GameListManager.class) {
                if (instance == null) {
                    instance = new GameListManager();
                }
            }
        }
        return instance;
    }

    public void setListener(GameListListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }


    /// //////////////////////////////////////////////////////////////////////////////
    ///
    ///
    ///                         Get Data
    ///
    ///
    /// //////////////////////////////////////////////////////////////////////////////


    /**
     * ⭐ Getter
     */
    public List<MobileGamesDetail> getGames() {
        // Returns the live list itself, so any add or remove a caller makes changes the manager's
        // state.
        return games;
    }


    /**
     * Linear scan that returns the first entry matching both ids, or null if none matches.
     * Duplicate pairs can exist because addGame does not check for them.
     */
    public MobileGamesDetail findGame(int gameId, int groupId) {
        for (MobileGamesDetail g : games) {
            if (g.gameId == gameId && g.groupId == groupId) {
                return g;
            }
        }
        return null;
    }


    /**
     * Group 22 counts distinct ids in group 22; any other value counts distinct ids outside group
     * 22. For example, with entries (101,4), (101,6), (102,9) and (103,22), countGames(22) is 1
     * and countGames(4) is 2.
     */
    public int countGames(int group) {
        if(group==22){
            return distinctIds(getGroup22GameIds()).size();
        }
        else {
            return distinctIds(getGameIdsByGroup(4)).size();
        }
    }

    public List<Integer> getGroup22GameIds() {
        List<Integer> ids = new ArrayList<>();

        for (MobileGamesDetail g : games) {
            if (g.groupId == 22) {
                ids.add(g.gameId);
            }
        }

        return distinctIds(ids);
    }

    /**
     * Only 22 versus anything else matters, so getGameIdsByGroup(4) and getGameIdsByGroup(9)
     * return the same list. Order follows the list, with first occurrences kept.
     */
    public List<Integer> getGameIdsByGroup(int group) {
        List<Integer> ids = new ArrayList<>();

        for (MobileGamesDetail g : games) {

            if (group == 22) {
                // ⭐ 只要 22
                if (g.groupId == 22) {
                    ids.add(g.gameId);
                }
            } else {
                // ⭐ 排除 22
                if (g.groupId != 22) {
                    ids.add(g.gameId);
                }
            }
        }

        return distinctIds(ids);
    }


    /**
     * 判斷是否支援此Game
     */
    public boolean isGameSupported(int gameId) {
        return GameIconMapping.isType7(gameId);
    }


    /**
     * 清除列表
     */
    public void clearGames() {
        // Runs on the caller's thread and does not notify the listener.
        games.clear();
    }


    // =========================
    // Add game
    // =========================
    public MobileGamesDetail addGame(GameInfo info) {

        // Unsupported games are dropped and null is returned. Callers must handle null.
        if (!isGameSupported(info.gameId)) {
            return null;
        }

        MobileGamesDetail gameDetail = new MobileGamesDetail();
        gameDetail.gameId = info.gameId;
        gameDetail.gameFlag = info.gameFlag;
        gameDetail.gameRankFlag = info.gameRankFlag;
        gameDetail.gameEnableStatus = info.gameEnableStatus;
        gameDetail.gameEnableOriginStatus = info.gameEnableOriginStatus;
        gameDetail.playerSeatCount = info.playerSeatCount;
        gameDetail.groupId = info.groupId;
        gameDetail.gameName = info.gameName;
        gameDetail.isSlotGame = info.isSlotGame;
        gameDetail.url = info.url;

        // Not checked for an existing gameId and groupId pair, so adding the same game twice
        // stores two entries.
        games.add(gameDetail);

        AppLogger.debug("Brant", "addGame :" + gameDetail.toString());

        return gameDetail;

    }


    // =========================
// 私有 核心邏輯
// =========================

    /**
     * 在指定的 gameId + groupId 更新即時人數
     */
    private void _updatePlayerCount(GameOnlineNumApi.GameGroupResponse response) {
        // Counts are set only for entries found by both ids. If gameNum is not numeric, parseInt
        // throws, which ends this task before the later items and the notify.
        for (GameOnlineNumApi.GameGroupItem item : response.items) {
            MobileGamesDetail gameInfo = findGame(item.gameId, item.groupId);


            if (gameInfo != null) {
                gameInfo.playerSeatCount = Integer.parseInt(item.gameNum);  // 設定為解析後的整數，不是 String
            }

            AppLogger.debug("Brant", "playerCount gameId :" + item.gameId + " groupID :" + item.groupId + " count :" + item.gameNum);
        }

        // 將群組 6、9 的人數合併到群組 4
        if (!response.items.isEmpty() && response.items.get(0).groupId == 4) {
            // Merging runs only when the first item belongs to group 4. It adds the stored group 6
            // and group 9 counts to each group-4 entry. For example, 10 + 3 + 2 = 15. Responses
            // for other groups update counts without notifying the listener.
            for (MobileGamesDetail game : getGames()) {
                if (game.groupId != 4) continue;

                MobileGamesDetail infoGroup6 = findGame(game.gameId, 6);
                if (infoGroup6 != null) {
                    game.playerSeatCount += infoGroup6.playerSeatCount;
                    AppLogger.debug("Brant", "setGameOnlinePlayerCount gameId :" + game.gameId + " groupID :" + game.groupId + " count :" + game.playerSeatCount);
                }

                MobileGamesDetail infoGroup9 = findGame(game.gameId, 9);
                if (infoGroup9 != null) {
                    game.playerSeatCount += infoGroup9.playerSeatCount;
                }
            }

            notifyListener();
        }
    }







    /**
     * 在指定的 gameId 更新 game Module 狀態
     */
    private void _updateModuleState(int gameId, ModuleVersionState state) {
        // Matches on gameId alone, so every group's entry for that game gets the same state.
        for (MobileGamesDetail game : games) {
            if (game.gameId == gameId) {
                game.moduleVersionState = state;
                AppLogger.debug("Brant", "checkGameModuleState :" + state);
            }
        }

        notifyListener();
    }



    /**
     * 在 獲取群組遊戲資料 根據返回的遊戲 flag 狀態更新遊戲狀態
     */
    private void _updateGameFlag(GameGroupParser.GameGroupResult response) {
        // gameFlag is replaced by the response's gameStatus, and isCollectUp is derived from it.
        // If the hasFlag16384 check holds and the device is not a maintenance IP, gameEnableStatus
        // is forced to 1. Otherwise gameEnableStatus is left unchanged, not reset.
        for (GameGroupParser.GameGroupItem info : response.groups) {
            MobileGamesDetail gameInfo = findGame(info.gameId, info.groupId);

            if (gameInfo != null) {

                gameInfo.gameFlag = info.gameStatus;
                gameInfo.isCollectUp = FlagChecks.hasFlag2(gameInfo.gameFlag);

                // ⭐ 維護IP判斷
                if (FlagChecks.hasFlag16384(gameInfo.gameFlag)) {

                    boolean isMaintainIp =
                            ModelHelper.getBoolean(GlobalModel.CacheKeys.isMaintainIp);

                    if (!isMaintainIp) {
                        gameInfo.gameEnableStatus = 1;
                    }
                }

                AppLogger.debug("Brant", "setGameFlag :" + info.gameId + " GameFlag :" + info.gameStatus + " groupId :" + info.groupId);
            }
        }

        notifyListener();
    }




    /**
     * 在 ActivityOn 根據返回的遊戲 gameId、groupId 更新排行活動狀態
     */
    private void _updateRankEvent(ActivityEventApi.EventListResult response) {
        // Rank and limit flags are only ever set to true here. An event missing from a later
        // response stays true on the entry.
        for (ActivityEventApi.EventItem activityEventItem : response.activityOn) {
            MobileGamesDetail gameInfo = findGame(activityEventItem.gameId, activityEventItem.groupId);
            if (gameInfo != null) {
                gameInfo.isRankEvent = true;
                AppLogger.debug("Brant", "setRankEventActive: " + activityEventItem.gameId + " groupId :" + activityEventItem.groupId);
            }
        }

        // 設定限時活動狀態
        for (ActivityEventApi.EventItem activityEventItem : response.doubleOn) {
            MobileGamesDetail gameInfo = findGame(activityEventItem.gameId, activityEventItem.groupId);
            if (gameInfo != null) {
                gameInfo.isLimitEvent = true;
            }
        }


        // 將群組 6 的排行活動狀態合併到群組 4
        for (MobileGamesDetail game : getGames()) {
            if (game.groupId == 22) {
                continue;
            }

            if (game.groupId == 4) {
                MobileGamesDetail infoGroup6 = findGame(game.gameId, 6);
                if (infoGroup6 != null) {
                    game.isRankEvent = infoGroup6.isRankEvent | game.isRankEvent;
                }
            }
            AppLogger.debug("Brant", "setRankEventActive gameID:" + game.gameId +
                    " groupID:" + game.groupId + " isRank:" + game.isRankEvent);

        }

        notifyListener();
    }


    /**
     * 在指定的 gameId 更新 下載進度
     */
    private void _updateDownloadProgress(String gameId, int downloadProgress) {
        // gameId is parsed on every pass and matched across all groups. Progress 100 marks the
        // module newest; any other value marks it updating.
        for (MobileGamesDetail game : games) {
            if (game.gameId == Integer.parseInt(gameId)) {
                game.downloadProgress = downloadProgress;
                if (downloadProgress == 100) {
                    game.moduleVersionState = ModuleVersionState.newest;
                } else {
                    game.moduleVersionState = ModuleVersionState.updating;
                }
            }
        }

        notifyListener();
    }



    /**
     * 在指定的 gameId + groupId 更新 gameEnableStatus
     */
    private void _updateGameEnableStatus(List<GameEnable.Data> response){
        // gameEnableOriginStatus keeps the raw StatusID, and gameEnableStatus holds the derived
        // value. The maintenance override runs last, so it wins. For example, a group-V game with
        // StatusID 1 under maintenance, on a non-maintenance IP, goes 1 → 3 → 1.
        for (GameEnable.Data gameEnable : response) {
            MobileGamesDetail game = findGame(gameEnable.GameID, gameEnable.GroupID);
            if (game == null) continue;

            game.gameEnableOriginStatus = gameEnable.StatusID;
            game.gameEnableStatus = gameEnable.StatusID;

            // 特定遊戲類型狀態為 1 時改為 3
            if (GameIconMapping.isTypeGroupV(game.gameId)) {
                if (gameEnable.StatusID == 1) {
                    game.gameEnableStatus = 3;
                }
            }



            // ======================================================================================================
            //      遊戲 flag 為維護狀態且不是維護 IP 時，狀態改為 1
            // ======================================================================================================
            if(FlagChecks.hasFlag16384(game.gameFlag)){
                //　判斷是否是維護ＩＰ
                boolean isMaintainIp = ModelHelper.getBoolean(GlobalModel.CacheKeys.isMaintainIp);

                //　如果不是維護IP
                if(!isMaintainIp){
                    game.gameEnableStatus = 1;   // 遊戲狀態切換成維護中
                }
            }




            AppLogger.debug("Brant", "GameEnable :" + gameEnable.GameID + " groupId :" + gameEnable.GroupID + " dataStatus :" + gameEnable.StatusID + " finalStatus :" + game.gameEnableStatus + " isMaintain :" + game.isMaintain());
        }

        notifyListener();
    }



    // =========================
    // 外部呼叫 (private method wrapper)
    // =========================


    /**
     * 移除遊戲 ids
     */
    public void removeGamesAsync(MobileInfoApi.IdListResult response) {
        // The response object is captured by reference, so changes made to it before the task runs
        // are seen by the task.
        executor.execute(() -> _removeGames(response));
    }


    public void applyGameEnableAsync(List<GameEnable.Data> response) {
        executor.execute(() -> _updateGameEnableStatus(response));
    }



    public void applyGameFlagsAsync(GameGroupParser.GameGroupResult response){
        executor.execute(() -> _updateGameFlag(response));
    }


    public void updateModuleStateAsync(int gameId, ModuleVersionState state){
        executor.execute(() -> _updateModuleState(gameId, state));
    }


    public void applyPlayerCountsAsync(GameOnlineNumApi.GameGroupResponse response){
        executor.execute(() -> _updatePlayerCount(response));
    }



    public void applyRankEventsAsync(ActivityEventApi.EventListResult response){
        executor.execute(() -> _updateRankEvent(response));
    }

    public void updateDownloadProgressAsync(String gameId, int progress) {
        executor.execute(() -> _updateDownloadProgress(gameId, progress));
    }




    // =========================
    // 數值 Getter/Setter
    // =========================

    public void setIntValue(int gameId, int key, int value) {
        // Creates the inner object for the gameId on first use; later calls overwrite the value
        // for the same key. JSONException is printed, not rethrown.
        try {
            if (intValues.optJSONObject(gameId + "") == null) {
                intValues.put(gameId + "", new JSONObject());
            }
            intValues.getJSONObject(gameId + "").put(key + "", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setExtraIntValue(int gameId, int key, int value) {
        try {
            if (extraIntValues.optJSONObject(gameId + "") == null) {
                extraIntValues.put(gameId + "", new JSONObject());
            }
            extraIntValues.getJSONObject(gameId + "").put(key + "", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setBoolValue(int gameId, int key, boolean value) {
        try {
            if (boolValues.optJSONObject(gameId + "") == null) {
                boolValues.put(gameId + "", new JSONObject());
            }
            boolValues.getJSONObject(gameId + "").put(key + "", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing gameId or key throws inside getJSONObject or getInt, and the call returns -1.
     * getExtraIntValue returns 0 in that case, and getBoolValue returns false.
     */
    public int getIntValue(int gameId, int key) {
        try {
            return intValues.getJSONObject(gameId + "").getInt(key + "");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getExtraIntValue(int gameId, int key) {
        try {
            return extraIntValues.getJSONObject(gameId + "").getInt(key + "");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean getBoolValue(int gameId, int key) {
        try {
            return boolValues.getJSONObject(gameId + "").getBoolean(key + "");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }



    private void _removeGames(MobileInfoApi.IdListResult response) {
        List<Integer> ids = response.ids;

        // The iterator walks a snapshot, so removing from the list avoids
        // ConcurrentModificationException. Entries whose gameId is listed are dropped from every group.
        Iterator<MobileGamesDetail> ix = games.iterator();

        while (ix.hasNext()) {
            MobileGamesDetail game = ix.next();
            int gameId = game.gameId;

            for (Integer integer : ids) {
                // Each entry is checked against every id, so the cost grows with entries × ids.
                // Listing an id removes that game from all groups.
                if (gameId == integer) {
                    games.remove(game);
                    break;
                }
            }
        }

        // Notifies even when nothing was removed.
        notifyListener();
    }

    /**
     * The listener is read once into a local, so a clearListener call between the null check and
     * the call cannot cause a NullPointerException.
     */
    private void notifyListener() {
        GameListListener listener = this.listener;
        if (listener != null) {
            listener.onDataChanged();
        }
    }





    // 去除重複 id，保留原順序
    private List<Integer> distinctIds(List<Integer> ids) {
        // Keeps the first occurrence of each id. For example, [5,3,5,7,3] becomes [5,3,7].
        HashSet<Integer> seen = new HashSet<>();
        List<Integer> result = new ArrayList<>();
        for (Integer id : ids) {
            int value = id;
            if (!seen.contains(value)) {
                seen.add(value);
                result.add(value);
            }
        }
        return result;
    }




    /**
     * Package-private, so only classes in this package can implement it and register through
     * setListener.
     */
    interface GameListListener {
        void onDataChanged();
    }


}
