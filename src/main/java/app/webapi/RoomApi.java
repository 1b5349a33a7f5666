/*
 * Puts a room JID into request parameters and builds a DataRequest from one room's JSON object.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.DataRequest;

public class RoomApi {
    static public void putRoomJid(Map<String, Object> map, String roomJid) {
        map.put("RoomJid", roomJid);
    }

    static public final DataRequest parseRoom(JSONObject obj) throws JSONException {
        DataRequest room = new DataRequest();
        room.roomJid = obj.getString("RoomJid");
        room.roomName = obj.getString("RoomName");
        room.password = obj.getString("Password");
        room.playerCount = obj.getInt("PlayerCount");
        JSONArray array = obj.getJSONArray("AvatarUrl");
        // The avatar array is sized from the JSON array, so an empty AvatarUrl list gives a
        // zero-length array rather than null.
        room.avatarUrls = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            room.avatarUrls[i] = array.getString(i);
        }
        return room;
    }
}
