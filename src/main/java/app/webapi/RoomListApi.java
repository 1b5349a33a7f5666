/*
 * Converts a JSON array of rooms into DataRequest objects, copying jid, name, password, player
 * count and the list of member ids.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomListApi {
	public static final List<sgt.utils.website.model.DataRequest> parseRooms(final JSONArray array) throws JSONException
	{
		List<sgt.utils.website.model.DataRequest> rooms = new ArrayList<sgt.utils.website.model.DataRequest>();
		for (int i = 0, len = array.length(); i < len; ++i)
		{
			JSONObject roomObj = array.getJSONObject(i);
			sgt.utils.website.model.DataRequest data = new sgt.utils.website.model.DataRequest();

			data.roomJid = roomObj.getString("RoomJid");
			data.roomName = roomObj.getString("RoomName");
			data.password = roomObj.getString("Password");
			data.playerCount = roomObj.getInt("PlayerCount");

			JSONArray memberIdArray = roomObj.getJSONArray("MemberIdList");
			// The array is sized from the JSON list, so an empty MemberIdList gives a zero-length
			// array, not null; each id is read with getString.
			String[] memberIds = new String[memberIdArray.length()];
			for (int j = 0; j < memberIds.length; ++j)
			{
				memberIds[j] = memberIdArray.getString(j);
			}
			data.memberIds = memberIds;

			rooms.add(data);
		}

		return rooms;
	}
}
