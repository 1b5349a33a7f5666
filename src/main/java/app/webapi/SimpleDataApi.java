/*
 * Reads the code, message and Data value of a reply whose payload is a single string.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用資料 API — 回應格式：{ ResultCode, ResultMessage, Data }
 */
public class SimpleDataApi {

    public static final class SimpleDataResult {
        public int resultCode;
        public String resultMessage;
        public String data;
    }

    public static final void parseSimpleData(JSONObject response, SimpleDataResult result) throws JSONException {
        result.resultCode = response.getInt("ResultCode");
        result.resultMessage = response.getString("ResultMessage");
        // Data is required, and a missing key throws JSONException after the code and message are
        // already set.
        result.data = response.getString("Data");
    }

}
