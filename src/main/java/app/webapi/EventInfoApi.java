/*
 * Parses an event-info reply into a caller-supplied EventInfoResult, writing straight into the
 * passed object, so reusing a result overwrites its earlier values. eventInfoPath holds an
 * endpoint path string that nothing in this class reads.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventInfoApi {
    public static String eventInfoPath = "/MobileApp/Get08NightEventInfo.ashx";

    public static class EventItem {
        public String eventId;
        public String eventName;
        public int eventType;
        public int eventBegDate;
        public int status;
        public int serverDateTime;
        public int gameId;
    }

    public static class EventInfoResult {
        public int resultCode;
        public String resultMsg;
        public List<EventItem> events;
    }

    public static final void parseEventInfo(JSONObject responseData, EventInfoResult result) throws JSONException {
        // A missing ResultCode becomes -1, while a missing ResultMsg throws JSONException.
        result.resultCode = responseData.optInt("ResultCode",-1);
        result.resultMsg = responseData.getString("ResultMsg");
        JSONArray array = responseData.optJSONArray("Data");


        List<EventItem> items = new ArrayList<>();
        // An absent or non-array Data leaves events as an empty list rather than null. Inside each
        // element, every key is required and read strictly.
        if (array != null) {
            for(int i =0; i< array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                EventItem e = new EventItem();
                e.eventId = item.getString("EventID");
                e.eventName = item.getString("EventName");
                e.eventType = item.getInt("EventType");
                e.eventBegDate = item.getInt("EventBegDate");
                e.status = item.getInt("Status");
                e.serverDateTime = item.getInt("ServerDateTime");
                e.gameId = item.getInt("GameID");
                items.add(e);
            }
        }
        result.events = items;
    }
}
