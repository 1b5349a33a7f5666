/*
 * Writes game and group ids into a request map and pulls the Key out of a reply's Data.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameKeyUtil {

    /**
     * 把遊戲 Id/Group 放入 send
     */
    public static void putGameIds(int gameId, int groupId, Map<String, Object> send) {
        send.put("GameId", gameId);
        send.put("GroupId", groupId);
    }

    /**
     * 解析 Key（只在 ResultCode == 1 才有 Key，否則回傳 null）
     */
    public static final String parseKey(JSONObject json) throws JSONException {
        int resultCode = json.getInt("ResultCode");
        // With code 1, a missing Key gives an empty string rather than null, while a missing Data
        // throws JSONException.
        if (resultCode == 1) {
            return json.getJSONObject("Data").optString("Key");
        }
        return null;
    }
}
