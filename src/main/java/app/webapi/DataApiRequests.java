/*
 * Wraps the member account and event name in one nested JSON object and puts it into the request
 * map under the DataApi key.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataApi 請求參數建構
 */
public class DataApiRequests {

    /**
     * DataApi 用的 JSON 物件
     */
    public static void putDataApiParams(Map<String, Object> map,
                                         String memberAccount, String event) {
        JSONObject dataApi = new JSONObject();
        try {
            dataApi.put("MemberAccount", memberAccount);
            dataApi.put("Event", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("DataApi", dataApi);
    }

}
