/*
 * Parses a friend-status event, whose Data field holds a nested JSON string, into jid, state and
 * friend status; returns null on a JSONException.
 */
package messages;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendStatusJson {
    public static class FriendStatus {
        public String jid;
        public int state;
        public int friendStatus;
    }

    public static FriendStatus parse(JSONObject obj) {
        try {
            JSONObject jsonData = new JSONObject(obj.getString("Data"));
            FriendStatus result = new FriendStatus();
            result.jid = jsonData.getString("Jid");
            result.state = jsonData.getInt("State");
            result.friendStatus = jsonData.optInt("FriendStatus");
            // optInt gives 0 when the key is absent, so both an absent and a zero FriendStatus
            // become 2.
            if(result.friendStatus == 0)
                result.friendStatus = 2;
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
