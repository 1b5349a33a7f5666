/*
 * Sends member ids as a Data array and reads back an online flag for each member. putIdList copies
 * the ids in order, and parseOnlineStatus turns each reply element into an OnlineStatus.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineStatusApi {
    public static class OnlineStatus {
        /**
         * isOnline keeps the raw integer from IsOnline rather than a boolean.
         */
        public int memberId, isOnline;
    }

    public static void putIdList(Map<String, Object> data, List<Integer> items) {
        final JSONArray Data = new JSONArray();
        for (Integer memberId : items) Data.put(memberId);
        data.put("Data", Data);
    }

    /**
     * MemberId and IsOnline are required in every element; if either is missing, the whole parse
     * throws.
     */
    public static List<OnlineStatus> parseOnlineStatus(JSONArray Data) throws JSONException {
        List<OnlineStatus> items = new ArrayList<>();
        for (int i = 0; i < Data.length(); i++) {
            JSONObject item = Data.getJSONObject(i);
            OnlineStatus s = new OnlineStatus();
            s.memberId = item.getInt("MemberId");
            s.isOnline = item.getInt("IsOnline");
            items.add(s);
        }
        return items;
    }
}
