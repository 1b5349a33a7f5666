/*
 * Serves the series-hall web layer by reading the game and group IDs in the shared GameSeatState
 * singleton and joining them with GameMenuManager menu items and GameIconMapping catalog entries
 * to build org.json payloads. buildInitData and buildGameStatesJson only read that state, while
 * applyGameIds writes it, so the IDs stored there decide what every later query returns.
 * sendRequest forwards the web layer's request descriptors to CommonRequest. JSON errors are
 * caught and logged, so callers always get an object back, possibly only partly filled.
 */
package app.miberen;

import app.gamestate.GameSeatState;
import app.util.AppLogger;

import app.webapi.GameCatalogParser;
import app.webapi.SharedValues;

import com.pelvitix.laozi.MyApp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CommonRequest;

/**
 * Bridge between the series-hall JS layer and the app: game state queries,
 * API pass-through, init data and game ID updates.
 */
public class SeriesHallBridge {

    private MyApp app;

    public SeriesHallBridge(MyApp app) {
        this.app = app;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Network API
    // ──────────────────────────────────────────────────────────────────────────

    public void sendRequest(JSONObject jsonObject, CommonRequest.ResponseListener responseListener) {
        // optString gives "" for a missing "EventName" or "URL", optJSONObject gives null when
        // "Parameters" is absent or not an object, and a missing "isEnc" means false.
        String eventName = jsonObject.optString("EventName");
        String url = jsonObject.optString("URL");
        JSONObject parameters = jsonObject.optJSONObject("Parameters");
        boolean isEnc = jsonObject.optBoolean("isEnc", false);

        CommonRequest commonRequest = new CommonRequest(CommonRequest.Env.AG, isEnc, responseListener);
        // The URL is not passed to CommonRequest; it is written to the static SharedValues.value
        // before send, and SlotGroupBridge writes the same field, so it holds whichever URL was
        // written last.
        SharedValues.value = url;
        commonRequest.setParameter(eventName, parameters);
        commonRequest.send();
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Game info queries
    // ──────────────────────────────────────────────────────────────────────────

    /** Gets the current game ID. */
    public Integer getGameId() {
        return GameSeatState.INSTANCE.getGameId();
    }

    /** Gets the current group ID. */
    public Integer getGroupId() {
        return GameSeatState.INSTANCE.getGroupId();
    }

    /** Returns the menu URL of the given game and group. */
    public String getGameUrl(int gameId, int groupId) {
        // The item is looked up by the exact (gameId, groupId) pair; SeriesHallViewModel passes
        // the stored current IDs.
        GameMenuItem gameMenuItem = getGameMenuItem(gameId, groupId);
        return gameMenuItem.url;
    }

    private boolean isMaintainIpCheck() {
        return ModelHelper.getBoolean(GlobalModel.CacheKeys.isMaintainIp);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Init data
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Builds the init data sent to the JS layer.
     */
    public JSONObject buildInitData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Keys are put in order, so a JSONException part way through leaves the earlier keys
            // in the returned object, and the error is only logged.
            jsonObject.put("gameID", getGameId());
            jsonObject.put("groupID", getGroupId());
            jsonObject.put("gameName", getGameName());
            jsonObject.put("gameData", buildGameDataList());
            jsonObject.put("maintainIPCheck", isMaintainIpCheck());
        } catch (JSONException e) {
            AppLogger.error("SeriesHallGetInitData e = " + e);
        }

        return jsonObject;
    }

    /**
     * Builds one entry per menu game of the current group; null on a JSON error.
     */
    private JSONArray buildGameDataList() {
        try {
            // Menu game IDs for the stored group are each resolved to a catalog entry, and that
            // entry's own gameId is what gets written below.
            List<Integer> miniGameIds = GameIconMapping.listMenuGames(getGroupId());
            JSONArray gameDataArray = new JSONArray();
            for (int i = 0; i < miniGameIds.size(); i++) {
                GameCatalogParser.GameCatalogItem gameIconInfo = GameIconMapping.findIconEntry(miniGameIds.get(i));
                JSONObject item = new JSONObject();
                item.put("gameID", gameIconInfo.gameId);
                item.put("groupID", getGroupId());
                item.put("iconUrl", gameIconInfo.iconImgUrl);
                // gameStateOf and gameNameOf each scan the whole menu list, so every menu game
                // costs two passes over all menu items.
                item.put("gameState", gameStateOf(gameIconInfo.gameId));
                item.put("gameName", gameNameOf(gameIconInfo.gameId));
                gameDataArray.put(item);
            }
            return gameDataArray;
        } catch (JSONException e) {
            // On a JSON error the half-built array is dropped and null is returned in its place.
            e.printStackTrace();
        }

        return null;
    }

    private String getGameName() {
        return gameNameOf(getGameId());
    }

    private GameMenuItem getGameMenuItem(int gameId, int groupId) {
        return GameMenuManager.getInstance().getItem(gameId, groupId);
    }

    /** Returns the menu name of the game, or an empty string. */
    private String gameNameOf(int gameId) {
        // The group is not compared and the first match wins, so a game listed in several groups
        // takes the name of whichever item comes first; with no match the name is "".
        List<GameMenuItem> items = GameMenuManager.getInstance().getAllGameItems();
        for(GameMenuItem item : items) {
            if(item.gameId == gameId){
                return item.gameName;
            }
        }
        return "";
    }

    /** Returns the game flag of the game in the current group, or 0. */
    public int gameStateOf(int gameId) {
        List<GameMenuItem> items = GameMenuManager.getInstance().getAllGameItems();
        for(GameMenuItem item : items) {
            // Game and current group must both match; e.g. game 5 listed only under group 2, with
            // group 3 stored, gives 0.
            if(item.gameId == gameId && item.groupId == getGroupId()) {
                return item.gameFlag;
            }
        }
        return 0;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Game states
    // ──────────────────────────────────────────────────────────────────────────

    /** Builds the states of the current game's detail games in the current group. */
    public JSONObject buildGameStatesJson() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        GameCatalogParser.GameCatalogItem gameIconInfo = GameIconMapping.findIconEntry(getGameId());
        try {
            for (int i = 0; i < gameIconInfo.detailGameList.length(); i++) {
                // detailGameList is a JSONArray of game IDs; each is cast to Integer and resolved
                // to its own catalog entry.
                GameCatalogParser.GameCatalogItem item = GameIconMapping.findIconEntry((Integer) gameIconInfo.detailGameList.get(i));
                List<GameMenuItem> items = GameMenuManager.getInstance().getAllGameItems();
                for(GameMenuItem gameMenuItem : items) {
                    // Every matching menu item is appended, so a pair listed twice yields two
                    // entries and a detail game with no item in this group yields none.
                    if(gameMenuItem.gameId == item.gameId && gameMenuItem.groupId == getGroupId()) {
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("gameID", gameMenuItem.gameId);
                        itemJson.put("groupID", gameMenuItem.groupId);
                        itemJson.put("gameState", gameMenuItem.gameFlag);
                        jsonArray.put(itemJson);
                    }
                }

            }
            // "gameData" is only put after the loop, so a JSONException while reading
            // detailGameList returns an empty object.
            jsonObject.put("gameData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /** Builds the force-leave payload. */
    public JSONObject buildForceLeaveJson(String message, boolean isShow) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Message", message);
            jsonObject.put("Force", isShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Game IDs
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Stores the game ID, group ID, join game type and join hold seat sent by the JS layer.
     */
    public void applyGameIds(JSONObject jsonObject) {
        try {
            GameSeatState preferences = GameSeatState.INSTANCE;
            // getInt throws when a key is missing or not numeric, and the setters run in order; if
            // "JoinGameType" is missing, game and group IDs are already stored while join type and
            // hold seat keep their old values.
            preferences.setGameId(jsonObject.getInt("GameID"));
            preferences.setGroupId(jsonObject.getInt("GroupID"));
            preferences.setJoinType(jsonObject.getInt("JoinGameType"));
            preferences.setJoinHoldSeat(jsonObject.getInt("JoinHoldSeat"));
        } catch (JSONException e) {
            AppLogger.error("JSONException = " + e);
        }
    }

}
