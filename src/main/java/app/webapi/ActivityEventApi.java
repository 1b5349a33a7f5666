/*
 * Turns a JSON reply into two lists of game, group and URL entries, one from Data.ActivityOn and
 * one from Data.DoubleOn, reading every item the same way. The caller supplies the result object,
 * which parseResponse fills in place.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEventApi {
	public static final class EventListResult
	{
		public int resultCode;
		public String resultMsg;
		public List<EventItem> activityOn;
		public List<EventItem> doubleOn;
	}
	
	public static final class EventItem
	{
		public int gameId;
		public int groupId;
		public String eventUrl;
	}
	
	/**
	 * ResultCode and ResultMsg are written before Data is read, so a reply missing Data or either
	 * array throws JSONException with only those two fields set.
	 */
	public static final void parseResponse(final JSONObject json, EventListResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMsg = json.getString("ResultMsg");

		// Read Data
		JSONObject data = json.getJSONObject("Data");
		List<EventItem> activityOn = new ArrayList<EventItem>();
		JSONArray tmpAry = data.getJSONArray("ActivityOn");
		for (int i = 0, len = tmpAry.length(); i < len; ++i)
		{
			JSONObject obj = tmpAry.getJSONObject(i);
			EventItem item = new EventItem();

			item.gameId = obj.getInt("GameID");
			item.groupId = obj.getInt("GroupID");
			item.eventUrl = obj.getString("EventUrl");

			activityOn.add(item);
		}

		List<EventItem> doubleOn = new ArrayList<EventItem>();
		tmpAry = data.getJSONArray("DoubleOn");
		for (int i = 0, len = tmpAry.length(); i < len; ++i)
		{
			JSONObject obj = tmpAry.getJSONObject(i);
			EventItem item = new EventItem();

			item.gameId = obj.getInt("GameID");
			item.groupId = obj.getInt("GroupID");
			item.eventUrl = obj.getString("EventUrl");

			doubleOn.add(item);
		}

		// Both lists are assigned only after both loops finish, so a malformed item leaves
		// activityOn and doubleOn unchanged on the result.
		result.activityOn = activityOn;
		result.doubleOn = doubleOn;
	}
}
