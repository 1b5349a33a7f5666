/*
 * Reads only the code and the ResultMsg message of a reply.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用資料 API — 回應格式：{ ResultCode, ResultMsg }
 */
public class SimpleResultApi {

    public static final class SimpleResult {
        public int resultCode;
        public String resultMsg;
    }

    public static final void parseSimpleResult(JSONObject response, SimpleResult result) throws JSONException {
        // Both keys are required, and a reply missing either one throws JSONException.
        result.resultCode = response.getInt("ResultCode");
        result.resultMsg = response.getString("ResultMsg");
    }

}
