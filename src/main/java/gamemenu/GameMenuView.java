/*
 * Declares, without state or code, the calls made on the game menu. These are lookups by a pair of
 * gameId and groupId, several lists of GameMenuItem rows and of GameInfo entries, and updates that
 * take web API results such as seat lists, event lists, enable data and module versions. The
 * interface fixes no order of calls; implementations decide it, together with how the lists relate
 * to one another.
 */
package gamemenu;

import app.webapi.ActivityEventApi;
import app.webapi.EventInfoApi;
import app.webapi.GameOnlineNumApi;
import app.webapi.GameGroupParser;
import app.webapi.GameSeatApi;

import java.util.List;
import java.util.Map;

import sgt.o8app.ui.game.GameMenuFragment;
import sgt.o8app.ui.game.MaintainLineManager;
import sgt.o8app.ui.game.PlayerStatsManager;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.website.fdsapi.GameEnable;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.updator.ModuleVersionState;

/**
 * The game menu's data source, as GameMenuManager sees it: the menu lists, and the updates that
 * change their items.
 */
public interface GameMenuView {

    void refresh();

    List<Integer> getIds(int gameId);

    /**
     * A single item is addressed by both ids; isEnabled and updateSlot take the same pair.
     */
    GameMenuItem getItem(int gameId, int groupId);

    void updateAd(EventInfoApi.EventItem eventItem, boolean notify);

    void updateSlot(int gameId, int groupId);

    /**
     * Menu loading takes the maintenance-line manager together with the parsed game group result;
     * applyEnables takes the same manager with the enable list.
     */
    void loadMenu(MaintainLineManager maintainLineManager, GameGroupParser.GameGroupResult gameGroupResult);

    void setListener(ActivityEventApi.EventListResult eventListResult);

    boolean isEnabled(int gameId, int groupId);

    List<GameInfo> getAllEntries();

    void applyEnables(MaintainLineManager maintainLineManager, List<GameEnable.Data> list);

    List<GameMenuItem> getItems();

    List<GameInfo> getMenuEntries();

    List<GameMenuItem> getVisibleItems();

    /**
     * Besides the item's two ids, the caller supplies the menu type and an enabled flag.
     */
    void showMenu(int gameId, int groupId, GameMenuFragment.MenuType menuType, boolean enabled);

    void updateVersions(Map<Integer, ModuleVersionState> map, boolean enabled);

    List<GameInfo> getSortedEntries();

    void setTitle(String gameIdText);

    List<GameMenuItem> getFavoriteItems();

    /**
     * Returns nothing and takes an ItemCallback alongside the seat list, so any result of loading
     * reaches the caller through that callback.
     */
    void loadItems(List<GameSeatApi.SeatInfo> list, GameMenuManager.ItemCallback itemCallback);

    void swapItems(int gameId, int jackpot);

    List<GameMenuItem> getDefaultItems();

    List<GameMenuItem> getCustomItems();

    void removeItem(GameMenuItem gameMenuItem);

    void setTag(String gameIdText, int progress);

    void bindAd(PlayerStatsManager playerStatsManager, GameOnlineNumApi.GameGroupResponse gameGroupResponse);
}
