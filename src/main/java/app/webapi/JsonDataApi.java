/*
 * Wraps a list of prepared JSON objects as a Data array in a request map, and reads the reply's
 * ResultCode and ResultMessage into a ResultInfo.
 */
package app.webapi;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataApi {
    public static final class ResultInfo {
        public int resultCode;
        public String resultMessage;
    }

    public static void putDataArray(Map<String, Object> data, List<JSONObject> Array) {
        final JSONArray Data = new JSONArray();
        // Objects are appended in list order; a null list throws NullPointerException when the
        // loop starts.
        for (JSONObject jsonObj : Array) Data.put(jsonObj);
        data.put("Data", Data);
    }

    public static final void parseResult(JSONObject responseData, ResultInfo result) throws JSONException {
        result.resultCode = responseData.getInt("ResultCode");
        result.resultMessage = responseData.getString("ResultMessage");
    }
}
