/*
 * Puts a game id and group id into a request body and reads back only the top-level code and
 * message of the reply.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameGroupApi {
    public static void putGameGroup(
            Map<String, Object> body,
            int gameId,
            int groupId
    ) {
        // Both ids are stored as Integer values rather than text.
        body.put("GameID", gameId);
        body.put("GroupID", groupId);
    }

    public static final void parseGameGroupResult(
            JSONObject json,
            GameGroupResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");
    }

    public static final class GameGroupResult {
        public int resultCode;
        public String resultMsg;
    }
}
