/*
 * Parses a member-ignore event, whose Data field is a nested JSON string, into a numeric member id
 * and ignore state; returns null on a JSONException.
 */
package messages;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberIgnoreJson {
    public static class MemberIgnoreInfo {
        public int memberId;
        public int ignoreState;
    }

    public static MemberIgnoreInfo parse(JSONObject obj) {
        try {
            JSONObject jsonData = new JSONObject(obj.getString("Data"));
            MemberIgnoreInfo result = new MemberIgnoreInfo();
            // Values are read as strings and then parsed, so a non-numeric string throws
            // NumberFormatException, which this catch does not handle.
            result.memberId = Integer.parseInt(jsonData.getString("MemberId"));
            result.ignoreState = Integer.parseInt(jsonData.getString("IgnoreState"));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
