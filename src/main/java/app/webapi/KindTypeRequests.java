/*
 * Puts a kind type id into a request map and reads ResultCode, ResultMsg and Data from the reply.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KindTypeRequests {

    public static void putKindType(Map<String, Object> send, int kindTypeID) {
        // This key starts in lowercase, unlike most keys in these helpers.
        send.put("kindTypeID", kindTypeID);
    }

    public static final class KindResult {
        public int resultCode;
        public String resultMsg;
        public String data;
    }

    public static final class KindInfo {
        public String kindName;
        public String kindCode;
        public int kindCount;
    }

    public static final void parseKindResult(JSONObject json, KindResult out) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");
        // Data is kept as a string, and KindInfo is not filled by this method.
        out.data = json.getString("Data");
    }
}
