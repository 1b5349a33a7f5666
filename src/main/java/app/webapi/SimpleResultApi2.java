/*
 * Reads a reply's required code and optional message into a SimpleResult.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleResultApi2 {
    public static final void parseSimpleResult(
            JSONObject json,
            SimpleResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        // optString gives an empty string when ResultMsg is missing, so only ResultCode can make
        // this call throw.
        out.resultMsg = json.optString("ResultMsg");
    }

    public static final class SimpleResult {
        public int resultCode;
        public String resultMsg;
    }
}
