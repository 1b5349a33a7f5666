/*
 * Puts game, group and seat values into a request map, and stores a JSONArray reference in a
 * holder.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GameSeatParams {

    public static void putGameSeatParams(Map<String, Object> send, int gameId, int groupId, String seatInfo) {
        // These keys are spelled "GameID"/"GroupID", unlike the "GameId"/"GroupId" keys in
        // GameKeyUtil.putGameIds.
        send.put("GameID", gameId);
        send.put("GroupID", groupId);
        send.put("GameSeat", seatInfo);
    }

    public static final class ArrayHolder {
        public JSONArray array;
    }

    public static final void setArrayValue(JSONArray src, ArrayHolder outHolder) throws JSONException {
        outHolder.array = src;
    }
}
