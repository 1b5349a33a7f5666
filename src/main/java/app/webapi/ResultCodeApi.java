/*
 * Reads only ResultCode from a reply into a caller-owned holder; a missing key throws
 * JSONException.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultCodeApi {
    public static final class ResultCodeResult {
        public int resultCode;
    }

    public static final void parseResultCode(JSONObject responseData, ResultCodeResult result) throws JSONException {
        result.resultCode = responseData.getInt("ResultCode");
    }
}
