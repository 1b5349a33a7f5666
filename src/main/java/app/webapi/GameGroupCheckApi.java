/*
 * Builds the same two request fields as GameGroupApi, but its reply check reads only ResultCode
 * and ignores any message.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameGroupCheckApi {
    public static void putGameGroup(
            Map<String, Object> body,
            int gameId,
            int groupId
    ) {
        body.put("GameID", gameId);
        body.put("GroupID", groupId);
    }

    public static void parseCheckResult(
            JSONObject json,
            CheckResult out
    ) throws JSONException {
        // Throws if ResultCode is absent or not a number.
        out.resultCode = json.getInt("ResultCode");
    }

    public static final class CheckResult {
        public int resultCode;
    }
}
