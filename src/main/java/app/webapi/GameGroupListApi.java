/*
 * Parses a reply's Data array into game, group and user-index triples, one GameGroup per element,
 * after copying the result code and message.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameGroupListApi {
	public static final class GameGroupListResult
	{
		public int resultCode;
		public String resultMsg;

		public List<GameGroup> groups;
	}
	
	public static class GameGroup
	{
		public int gameId;
		public int groupId;
		public int userIndex;
	}
	
	public static final void parseResponse(final JSONObject json, GameGroupListResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMsg = json.getString("ResultMsg");
		
		JSONArray array = json.getJSONArray("Data");
		List<GameGroup> groups = new ArrayList<GameGroup>();
		
		for (int i = 0, len = array.length(); i < len; ++i)
		{
			GameGroup group = new GameGroup();
			JSONObject obj = array.getJSONObject(i);
			
			// optInt makes these three fields lenient: a missing or non-numeric value becomes 0
			// instead of throwing, whereas ResultCode, ResultMsg and Data above are required.
			group.gameId = obj.optInt("GameID", 0);
			group.groupId = obj.optInt("GroupID", 0);
			group.userIndex = obj.optInt("UserIndex", 0);
			
			groups.add(group);
		}
		
		result.groups = groups;
	}
}
