/*
 * Supplies the "GameTypeID" request field and parses the returned top-level array of games into
 * GameInfo objects, in array order. Each element must carry GameID, GameName and GameTypeID. An
 * empty array gives an empty list, and any bad element throws JSONException with no partial list.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏类型解析器
 * 包含游戏信息列表
 */
public class GameTypeParser {

    /**
     * 游戏信息
     */
    public static final class GameInfo {
        public int gameId;           // 游戏ID
        public String gameName;      // 游戏名称
        public int gameTypeId;       // 游戏类型ID
    }

    /**
     * 添加游戏类型 ID 参数到请求参数映射
     *
     * @param params 参数映射
     * @param gameTypeId 游戏类型 ID
     */
    public static void putGameTypeId(Map<String, Object> params, int gameTypeId) {
        // Replaces any GameTypeID already in the map.
        params.put("GameTypeID", gameTypeId);
    }

    /**
     * 解析游戏列表 JSON 数组
     * 从 JSON 数组中提取游戏信息到 GameInfo 列表
     */
    public static final List<GameInfo> parseGameList(JSONArray jsonArray) throws JSONException {
        List<GameInfo> result = new ArrayList<GameInfo>();
        int length = jsonArray.length();

        for (int i = 0; i < length; i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            GameInfo game = new GameInfo();
            game.gameId = obj.getInt("GameID");
            game.gameName = obj.getString("GameName");
            // Taken from each entry rather than from the requested id, and the list is not
            // filtered by it.
            game.gameTypeId = obj.getInt("GameTypeID");
            result.add(game);
        }

        return result;
    }
}
