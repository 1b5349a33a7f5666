/*
 * Turns a JSON array of room objects into DataRequest instances in array order, copying the room
 * fields and the member id list.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.DataRequest;

public class RoomListParser {

    public static final List<DataRequest> parseRooms(JSONArray array) throws JSONException {
        List<DataRequest> rooms = new ArrayList<>();

        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject node = array.getJSONObject(i);
            DataRequest data = new DataRequest();

            data.roomJid = node.getString("RoomJid");
            data.roomName = node.getString("RoomName");
            data.password = node.getString("Password");
            data.playerCount = node.getInt("PlayerCount");

            JSONArray memberArray = node.getJSONArray("MemberIdList");
            // The member id array is sized to the JSON list, so an empty MemberIdList gives a
            // zero-length array rather than null, while a missing list throws JSONException.
            data.memberIds = new String[memberArray.length()];
            for (int j = 0; j < memberArray.length(); j++) {
                data.memberIds[j] = memberArray.getString(j);
            }

            rooms.add(data);
        }

        return rooms;
    }
}
