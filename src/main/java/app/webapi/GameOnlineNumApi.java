/*
 * Builds the GameList body of a game online-count request and parses the per-game counts of its
 * reply. putGameGroups writes into the caller's parameter map. parseGameGroups fills a
 * GameGroupResponse that the caller owns and sets items only after every entry has parsed.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameOnlineNumApi {
    public static final class GameGroupItem {
        public int gameId;
        public int groupId;
        /**
         * Kept as text because GameNum is read with getString, which turns a number such as 12
         * into "12".
         */
        public String gameNum;
    }

    public static final class GameGroupResponse {
        public int resultCode;
        public String resultMsg;
        public List<GameGroupItem> items;
    }

    /**
     * Ids are sent as decimal strings, so gameId 7 becomes "7". If any put throws, the exception
     * is only logged and "GameList" is left out of data entirely.
     */
    public static void putGameGroups(Map<String, Object> data, List<GameGroupRequest> items) {

        try {
            final JSONArray Data = new JSONArray();
            for (GameGroupRequest game : items) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("GameID", String.valueOf(game.gameId));
                jsonObj.put("GroupID", String.valueOf(game.groupId));
                // A null detailGameList removes the key, so that game's object has no
                // DetailGameList.
                jsonObj.put("DetailGameList", game.detailGameList);
                Data.put(jsonObj);
            }
            // The JSONArray itself goes into the map, not its string form.
            data.put("GameList", Data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final class GameGroupRequest {
        public int gameId;
        public int groupId;
        public JSONArray detailGameList;
    }

    /**
     * ResultCode, ResultMsg, Data and every per-item key are required. One bad entry aborts the
     * whole parse before result.items is assigned.
     */
    public static final void parseGameGroups(JSONObject responseData, GameGroupResponse result) throws JSONException {
        result.resultCode = responseData.getInt("ResultCode");
        result.resultMsg = responseData.getString("ResultMsg");
        JSONArray array = responseData.getJSONArray("Data");
        int count = array.length();
        // Built locally, so a failure leaves result.items as it was, while resultCode and
        // resultMsg have already been overwritten.
        List<GameGroupItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.getJSONObject(i);
            GameGroupItem g = new GameGroupItem();
            g.gameId = item.getInt("GameID");
            g.groupId = item.getInt("GroupID");
            // getString also turns a JSON null into the text "null", which the check below maps to
            // "0".
            String gameNum = item.getString("GameNum");
            // A GameNum that reads as the text "null" is stored as "0", so gameNum never holds
            // that text.
            if(gameNum.equals("null")) {
                gameNum = "0";
            }
            g.gameNum = gameNum;
            items.add(g);
        }
        result.items = items;
    }
}
