/*
 * Converts a JSON array of game entries into GameInfo objects, keeping array order.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListParser {

    public static final class GameInfo {
        public int gameId;
        public int groupId;
        public String gameName;
    }

    /**
     * 解析遊戲列表 JSON
     */
    public static final List<GameInfo> parseGameList(JSONArray jsonArray) throws JSONException {
        List<GameInfo> list = new ArrayList<>();

        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            GameInfo info = new GameInfo();

            String gameId = obj.getString("GameID");
            // GameID packs both ids as "gameId,groupId", e.g. "12,3" gives gameId 12 and groupId
            // 3; a value with no comma throws ArrayIndexOutOfBoundsException and a non-numeric
            // part throws NumberFormatException.
            String[] parts = gameId.split(",");

            info.gameId = Integer.parseInt(parts[0]);
            info.groupId = Integer.parseInt(parts[1]);
            info.gameName = obj.getString("GameName");

            list.add(info);
        }

        return list;
    }
}
