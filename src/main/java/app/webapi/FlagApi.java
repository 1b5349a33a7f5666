/*
 * Adds a Flag value to a request map and reads the reply's result code and message into a
 * caller-owned FlagResult; if either reply key is missing, JSONException is thrown.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlagApi {
    public static void putFlag(Map<String, Object> data, long flag) {
        data.put("Flag", flag);
    }

    public static final class FlagResult {
        public int resultCode;
        public String resultMsg;
    }

    public static final void parseResult(JSONObject responseData, FlagResult result) throws JSONException {
        result.resultCode = responseData.getInt("ResultCode");
        result.resultMsg = responseData.getString("ResultMsg");
    }
}
