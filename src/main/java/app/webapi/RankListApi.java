/*
 * Builds a rank-list request from a rank type and list id, and turns an already-extracted JSON
 * array into RankEntry objects in array order.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankListApi {
	public static final class RankEntry
	{
		public int rowNo;
		public String nickName;
		public String gameName;
		public String data;
		public String seatId;
		public int appraisal;
		public int vipLevel;
	}

	public static void fillParams(Map<String, Object> params, int rankType, int listId)
	{
		params.put("RankType", rankType);
		params.put("ListId", listId);
	}

	/**
	 * Takes the array itself, not the whole reply, so locating the array inside the reply is the
	 * caller's job.
	 */
	public static final List<RankEntry> parseRanks(final JSONArray array) throws JSONException
	{
		List<RankEntry> ranks = new ArrayList<RankEntry>();
		for (int i = 0, len = array.length(); i < len; ++i)
		{
			JSONObject rankObj = array.getJSONObject(i);
			RankEntry rank = new RankEntry();

			rank.rowNo = rankObj.getInt("RowNo");
			rank.nickName = rankObj.getString("NickName");
			rank.gameName = rankObj.getString("GameName");
			rank.data = rankObj.getString("Data");
			// These three are optional: a missing SeatID gives an empty string, and a missing
			// Appraisal or VIP_Level gives 0.
			rank.seatId = rankObj.optString("SeatID");
			rank.appraisal = rankObj.optInt("Appraisal");
			rank.vipLevel = rankObj.optInt("VIP_Level");

			ranks.add(rank);
		}
		return ranks;
	}
}
