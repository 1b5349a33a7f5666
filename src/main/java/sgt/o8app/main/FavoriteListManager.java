/*
 * Keeps a list of up to ten favorite games. The list is built from three comma-separated cached
 * strings (game ids, group ids and timestamps) that stay index-aligned, with the newest entry
 * first. The constructor drops stored entries that are too old or no longer in the game menu,
 * rewrites the cache with the rest and then builds the in-memory list. addToFavorites filters the
 * game, picks a primary menu item and moves it to the front of the cache through addEntry.
 * refreshFavorites then rebuilds the list: it resolves ids against GameMenuManager, tops up with
 * flagged defaults, caps the list at ten and moves flag-32768 games to the front. Until create
 * runs, the public calls do nothing or return an empty list.
 */
package sgt.o8app.main;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sgt.o8app.ui.game.FlagChecks;
import sgt.o8app.ui.game.fishLobby.GameListManager;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import app.util.AppLogger;

public class FavoriteListManager {

    private static FavoriteListManager instance;

    /**
     * The in-memory favorites. refreshFavorites clears and rebuilds this list, and getFavorites
     * hands out a read-only view of it.
     */
    private final List<GameInfo> favoriteList = new ArrayList<>();

    private FavoriteListManager() {

        // The cache is split only when the id string is non-empty, because splitting an empty
        // string gives one empty element that the parse calls cannot read.
        if (!TextUtils.isEmpty(ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteGameIdList))) {
            String[] game_ids = ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteGameIdList).split(",");
            String[] group_ids = ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteGroupIdList).split(",");
            String[] time_list = ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteTimeList).split(",");

            long curTick = System.currentTimeMillis();
            List<Integer> kept = new ArrayList<>();
            // Walks the timestamp list and reads the game and group ids at the same index, so the
            // three cached strings must hold the same number of entries.
            for (int i=0; i<time_list.length; i++) {
                long lastTick = Long.parseLong(time_list[i]);
                if (curTick - lastTick < 1209600000) { // 必須在兩星期之內 (一個星期 = 604800000)

                    GameMenuItem gameMenuItem = GameMenuManager.getInstance().getItem(Integer.parseInt(game_ids[i]), Integer.parseInt(group_ids[i]));
                    if (gameMenuItem != null) {
                        if (gameMenuItem.gameInfo != null) {
                            favoriteList.add(gameMenuItem.gameInfo);
                            // kept records the surviving cache indices in ascending order, so
                            // saveFavorites writes them back in their original order.
                            kept.add(i);
                        }
                    }
                }
            }

            // 儲存
            saveFavorites(kept);
        }

        // 重新整理我的最愛
        refreshFavorites();
    }

    /**
     * Builds the single instance only once; a second call just logs a warning and keeps the
     * existing list.
     */
    public static void create() {
        if (instance == null) {
            instance = new FavoriteListManager();
        } else {
            AppLogger.warn("MyFavoriteListManager has already been created.");
        }
    }

    /**
     * Without an instance this returns a new empty list. Otherwise it returns a read-only view of
     * the live list, so later refreshes show through it.
     */
    public static List<GameInfo> getFavorites() {
        //noinspection ConstantConditions
        return instance == null ? new ArrayList<>() : instance.getUnmodifiableFavorites();
    }

    /**
     * The cache strings are left as they are, so a later create rebuilds the list from them.
     */
    public static void destroy() {
        if (instance != null) {
            instance.favoriteList.clear();
            instance = null;
        }
    }

    /**
     * Returns without change when there is no instance, when the game is found by indexOfGroupItem
     * or indexOfSecondaryGame, or when isType19 matches. Otherwise the normalized id decides which
     * primary menu game is moved to the front of the cache.
     */
    public static void addToFavorites(int game_id, int group_id) {
        if (instance == null) {
            return;
        }

        // 若是遊戲已經存入，就不用加入我的最愛
        if (GameMenuManager.getInstance().indexOfGroupItem(game_id, group_id) != -1) {
            return;
        }

        // 若是遊戲已經存入，就不用加入我的最愛
        if (GameMenuManager.getInstance().indexOfSecondaryGame(game_id) != -1) {
            return;
        }

        // check if game is 電子機
        if (GameIconMapping.isType19(game_id)) {
            return;
        }
        int normalized_game_id = GameIconMapping.normalizeGameId(game_id);

        // check if gameid is supported
        if (GameListManager.getInstance().isGameSupported(normalized_game_id)) {
            // A supported game moves the primary item for game 1272 to the front unless group_id
            // is 22, in which case nothing is stored. An unsupported game moves the primary item
            // for its own normalized id.
            if (group_id != 22) {
                removeFromFavorites(1272);
            }
        } else {
            removeFromFavorites(normalized_game_id);
        }
    }

    /**
     * Writes game_id and group_id as the newest cache entry, stamped with the current time, and
     * keeps at most ten entries. The in-memory list is not touched here.
     */
    private void addEntry(int game_id, int group_id) {
        String[] game_ids = ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteGameIdList).split(",");
        String[] group_ids = ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteGroupIdList).split(",");
        String[] time_list = ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteTimeList).split(",");

        // Check Exist
        boolean bExist = false;
        int index = 0;
        // The search is skipped on an empty cache, because splitting an empty string gives one
        // empty element that Integer.parseInt would reject.
        if (!TextUtils.isEmpty(ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteGameIdList))) {
            for (int i=0; i<game_ids.length; i++) {
                if (Integer.parseInt(game_ids[i]) == game_id && Integer.parseInt(group_ids[i]) == group_id) {
                    bExist = true;
                    index = i;
                    break;
                }
            }
        }

        // modify list
        String[] newgame_ids;
        String[] newgroup_ids;
        String[] newtime_list;
        if (bExist) {
            newgame_ids = new String[game_ids.length];
            newgroup_ids = new String[game_ids.length];
            newtime_list = new String[game_ids.length];

            // An existing entry moves to index 0 with a fresh timestamp. Entries before it shift
            // down one place and it overwrites its old slot; for example, [5,7,9] with 9 found at
            // index 2 becomes [9,5,7].
            for (int i=1; i<game_ids.length; i++) {
                if (i <= index) {
                    newgame_ids[i] = game_ids[i-1];
                    newgroup_ids[i] = group_ids[i-1];
                    newtime_list[i] = time_list[i-1];
                } else {
                    newgame_ids[i] = game_ids[i];
                    newgroup_ids[i] = group_ids[i];
                    newtime_list[i] = time_list[i];
                }
            }
            newgame_ids[0] = String.valueOf(game_id);
            newgroup_ids[0] = String.valueOf(group_id);
            newtime_list[0] = String.valueOf(System.currentTimeMillis());
        } else if (game_ids.length >= 10) {
            // Drop last
            newgame_ids = new String[10];
            newgroup_ids = new String[10];
            newtime_list = new String[10];
            // A full list of ten shifts every entry down one place, dropping the last one, and
            // puts the new entry at index 0.
            for (int i=game_ids.length-1; i>=1; i--) {
                newgame_ids[i] = game_ids[i-1];
                newgroup_ids[i] = group_ids[i-1];
                newtime_list[i] = time_list[i-1];
            }
            newgame_ids[0] = String.valueOf(game_id);
            newgroup_ids[0] = String.valueOf(group_id);
            newtime_list[0] = String.valueOf(System.currentTimeMillis());
        } else if (TextUtils.isEmpty(ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteGameIdList))) {
            // First
            newgame_ids = new String[1];
            newgroup_ids = new String[1];
            newtime_list = new String[1];
            newgame_ids[0] = String.valueOf(game_id);
            newgroup_ids[0] = String.valueOf(group_id);
            newtime_list[0] = String.valueOf(System.currentTimeMillis());
        } else {
            // Copy Front
            newgame_ids = new String[game_ids.length+1];
            newgroup_ids = new String[game_ids.length+1];
            newtime_list = new String[game_ids.length+1];
            newgame_ids[0] = String.valueOf(game_id);
            newgroup_ids[0] = String.valueOf(group_id);
            newtime_list[0] = String.valueOf(System.currentTimeMillis());
            for (int i=0; i<game_ids.length; i++) {
                newgame_ids[i+1] = game_ids[i];
                newgroup_ids[i+1] = group_ids[i];
                newtime_list[i+1] = time_list[i];
            }
        }

        // Save Settings
        String asset_game_ids = newgame_ids[0];
        String asset_group_ids = newgroup_ids[0];
        String asset_time_list = newtime_list[0];
        // Joins the three arrays back into comma-separated strings, keeping index i of each array
        // aligned.
        for (int i = 1; i< newgame_ids.length; i++) {
            asset_game_ids += "," + newgame_ids[i];
            asset_group_ids += "," + newgroup_ids[i];
            asset_time_list += "," + newtime_list[i];
        }
        ModelHelper.setString(GlobalModel.CacheKeys.myFavoriteGameIdList, asset_game_ids);
        ModelHelper.setString(GlobalModel.CacheKeys.myFavoriteGroupIdList, asset_group_ids);
        ModelHelper.setString(GlobalModel.CacheKeys.myFavoriteTimeList, asset_time_list);
    }

    /**
     * Keeps the stored entries at the kept indices, the ones the constructor found within two
     * weeks and in the menu. An empty favorite list writes empty strings.
     */
    private void saveFavorites(List<Integer> kept) {
        String[] game_ids = ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteGameIdList).split(",");
        String[] group_ids = ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteGroupIdList).split(",");
        String[] time_list = ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteTimeList).split(",");

        int count = kept.size();
        String[] newgame_ids = new String[count];
        String[] newgroup_ids = new String[count];
        String[] newtime_list = new String[count];
        for (int i=0; i<count; i++) {
            // The indices come from the constructor's scan of these same cache strings, so each
            // one is within range of all three arrays.
            newgame_ids[i] = game_ids[kept.get(i)];
            newgroup_ids[i] = group_ids[kept.get(i)];
            newtime_list[i] = time_list[kept.get(i)];
        }

        // Save Settings
        String asset_game_ids = "";
        String asset_group_ids = "";
        String asset_time_list = "";
        if (count > 0) {
            asset_game_ids += newgame_ids[0];
            asset_group_ids += newgroup_ids[0];
            asset_time_list += newtime_list[0];
            for (int i=1; i<count; i++) {
                asset_game_ids += "," + newgame_ids[i];
                asset_group_ids += "," + newgroup_ids[i];
                asset_time_list += "," + newtime_list[i];
            }
        }
        ModelHelper.setString(GlobalModel.CacheKeys.myFavoriteGameIdList, asset_game_ids);
        ModelHelper.setString(GlobalModel.CacheKeys.myFavoriteGroupIdList, asset_group_ids);
        ModelHelper.setString(GlobalModel.CacheKeys.myFavoriteTimeList, asset_time_list);
    }

    /**
     * Looks up drop_game_id among the primary menu items and, if it is found, stores that item's
     * own game and group ids as the newest cache entry, then rebuilds the list. An id that is not
     * in the primary menu changes nothing. It uses instance directly, so it relies on
     * addToFavorites having checked that instance exists.
     */
    private static void removeFromFavorites(int drop_game_id) {
        // 找出遊戲在主選單中的位置
        int index = GameMenuManager.getInstance().indexOfPrimaryGame(drop_game_id);
        if (index != -1) {
            GameMenuItem menuItem = GameMenuManager.getInstance().getPrimaryItems().get(index);
            instance.addEntry(menuItem.gameId, menuItem.groupId);
            instance.refreshFavorites();
        }
    }

    /**
     * Rebuilds the in-memory list from the cache alone. Stored ids that no longer resolve to a
     * menu item with game info are skipped here but stay in the cache.
     */
    private void refreshFavorites() {
        favoriteList.clear();

        // 有存我的最愛
        if (!TextUtils.isEmpty(ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteGameIdList))) {
            String[] game_ids = ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteGameIdList).split(",");
            String[] group_ids = ModelHelper.getString(GlobalModel.CacheKeys.myFavoriteGroupIdList).split(",");

            for (int i=0; i<game_ids.length; i++) {
                GameMenuItem gameMenuItem = GameMenuManager.getInstance().getItem(Integer.parseInt(game_ids[i]), Integer.parseInt(group_ids[i]));
                if (gameMenuItem != null) {
                    if (gameMenuItem.gameInfo != null) {
                        favoriteList.add(gameMenuItem.gameInfo);
                    }
                }
            }
        }

        // When fewer than ten favorites resolve, defaults are appended unless the same game and
        // group is already present. Because i and k advance together, at most the first ten
        // defaults are tried.
        if (favoriteList.size() < 10) {
            List<GameInfo> defaultGames = getDefaultFavorites();
            for (int i=0, k=0; i<10 && k < defaultGames.size(); i++, k++) {
                boolean bOK = true;
                for (GameInfo info : favoriteList) {
                    if (info.gameId == defaultGames.get(k).gameId && info.groupId == defaultGames.get(k).groupId) {
                        bOK = false;
                        break;
                    }
                }
                if (bOK) {
                    favoriteList.add(defaultGames.get(k));
                }
            }
        }

        List<GameInfo> finallist = new ArrayList<>();

        // Caps the list at ten, since the appended defaults can push it past that.
        if (favoriteList.size() > 10) {
            finallist.addAll(favoriteList.subList(0, 10));
        } else {
            finallist.addAll(favoriteList);
        }

        favoriteList.clear();
        // Each flag-32768 game is inserted at index 0 in turn, so those games end up first in
        // reverse order; for example, [A, B*, C*] becomes [C, B, A].
        for (int i = 0; i< finallist.size(); i++) {
            if (FlagChecks.hasFlag32768(finallist.get(i).gameFlag))
                favoriteList.add(0, finallist.get(i));
            else
                favoriteList.add(finallist.get(i));
        }
    }

    /**
     * Returns the flag-16 primary items first, then the flag-512 items that lack flag 16, so no
     * item is added by both loops.
     */
    public List<GameInfo> getDefaultFavorites() {
        List<GameInfo> fillLists = new ArrayList<>();
        List<GameMenuItem> tableList = GameMenuManager.getInstance().getPrimaryItems();
        for (GameMenuItem gameMenuItem : tableList) {
            if (FlagChecks.hasFlag16(gameMenuItem.gameFlag)) {
                fillLists.add(gameMenuItem.gameInfo);
            }
        }
        for (GameMenuItem gameMenuItem : tableList) {
            if (FlagChecks.hasFlag512(gameMenuItem.gameFlag) && !FlagChecks.hasFlag16(gameMenuItem.gameFlag)) {
                fillLists.add(gameMenuItem.gameInfo);
            }
        }
        return fillLists;
    }

    private List<GameInfo> getUnmodifiableFavorites() {
        return Collections.unmodifiableList(favoriteList);
    }
}
