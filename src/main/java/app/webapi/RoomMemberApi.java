/*
 * Builds a request that lists member ids for each room, and parses the reply into avatar URL lists
 * for each room. putRoomMembers emits one object per RoomMemberRequest, holding RoomJid and
 * MemberIdList. parseRoomMembers returns one RoomAvatars per reply element.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomMemberApi {
    public static class RoomMemberRequest {

        public String roomJid;
        public String[] memberIds;
    }

    public static class RoomAvatars {

        public String roomJid;
        public String[] avatarUrls;
    }

    /**
     * Declares JSONException because JSONObject.put does; if it throws, the map is left without
     * Data.
     */
    public static void putRoomMembers(Map<String, Object> data, List<RoomMemberRequest> items) throws JSONException {
        final JSONArray Data = new JSONArray();
        for (RoomMemberRequest memberRequest : items) {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("RoomJid", memberRequest.roomJid);
            JSONArray array1 = new JSONArray();
            // Ids are copied in array order, so MemberIdList mirrors memberIds exactly.
            for (int i = 0; i < memberRequest.memberIds.length; i++) {
                array1.put(memberRequest.memberIds[i]);
            }
            jsonObj.put("MemberIdList", array1);
            Data.put(jsonObj);
        }
        data.put("Data", Data);
    }

    /**
     * Any ResultCode other than 1 gives an empty list instead of an exception, but a missing
     * ResultCode still throws.
     */
    public static List<RoomAvatars> parseRoomMembers(JSONObject responseData) throws JSONException {
        List<RoomAvatars> items = new ArrayList<>();
        // Room data is only read from a successful response
        if (responseData.getInt("ResultCode") == 1) {
            JSONArray array = responseData.getJSONArray("Data");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = array.getJSONObject(i);
                RoomAvatars r = new RoomAvatars();
                r.roomJid = item.getString("RoomJid");
                JSONArray array1 = item.getJSONArray("AvatarUrl");
                // The array is sized to the reply's AvatarUrl count, so three URLs give a length-3
                // array; every entry must be a string.
                r.avatarUrls = new String[array1.length()];
                for (int j = 0; j < array1.length(); j++) {
                    r.avatarUrls[j] = array1.getString(j);
                }
                items.add(r);
            }
        }
        return items;
    }

}
