/*
 * Adds an event page URL to an outgoing parameter map and reads ResultCode and EventID back from
 * the reply.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPageParams {

    public static void putEventPageUrl(Map<String, Object> send, String eventPageUrl) {
        send.put("EventPageURL", eventPageUrl);
        // The domain value is this fixed literal whatever URL is passed.
        send.put("domain", "WebAPIDomain");
    }

    public static final class EventResult {
        public int resultCode;
        public String eventId;
    }

    public static final void parseEventId(JSONObject json, EventResult out) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        // EventID is required even when ResultCode signals failure.
        out.eventId = json.getString("EventID");
    }
}
