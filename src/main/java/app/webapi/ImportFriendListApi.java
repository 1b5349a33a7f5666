/*
 * Packs a friend list into the Data array of an import request and reads the result code and
 * message of its reply.
 */
package app.webapi;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportFriendListApi {
	public static class Friend
	{
		public int sourceId;
		public String sid;
		public String name;
	}

	public static class FriendResult
	{
		public int resultCode;
		public String resultMessage;
	}

	/**
	 * Each friend has its own try, so an entry that fails is left out and the rest still go into
	 * Data. Data is put even when friends is empty.
	 */
	public static void fillFriends(Map<String, Object> params, List<Friend> friends)
	{
		// Entries keep the order of the list. A null friends list throws before Data is put.
		JSONArray array = new JSONArray();
		for (Friend friend : friends)
		{
			JSONObject obj = new JSONObject();
			try {
				obj.put("FriendSourceId", friend.sourceId);
				obj.put("FriendSid", friend.sid);
				obj.put("FriendName", friend.name);
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.put("Data", array);
	}

	public static void parseResponse(final JSONObject json, FriendResult result) throws JSONException
	{
		// Both keys are required. A missing ResultMessage throws after resultCode is set.
		result.resultCode = json.getInt("ResultCode");
		result.resultMessage = json.getString("ResultMessage");
	}
}
