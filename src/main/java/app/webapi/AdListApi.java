/*
 * Builds the query map for an ad list request and parses the reply into ad items, each carrying
 * its own list of image and link URL pairs from a nested Info array. Parsing is two nested loops:
 * the outer one over Data, the inner one over each item's Info.
 */
package app.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdListApi {
	public static class AdUrlInfo
	{
		public String adUrl;
		public String connectionUrl;
	}

	public static class AdItem
	{
		public int adFlag;
		public int durationSeconds;
		public int adMode;
		public int adLocation;
		public List<AdUrlInfo> urlInfos;
	}

	public static final class AdListResult
	{
		public int resultCode;
		public String resultMsg;
		public List<AdItem> items;
	}

	/**
	 * Values go into the map as boxed Integers, unlike LoginApi, which converts its ids to strings
	 * first.
	 */
	public static void fillParams(Map<String, Object> params, int adFlag, int gameId, int adMode, int adLocation)
	{
		params.put("AdFlag", adFlag);
		params.put("GameID", gameId);
		params.put("AdMode", adMode);
		params.put("AdLocation", adLocation);
	}

	public static final void parseResponse(final JSONObject json, AdListResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMsg  = json.getString("ResultMsg");
		JSONArray dataArray = json.getJSONArray("Data");

		List<AdItem> items = new ArrayList<AdItem>();
		for (int i = 0, len = dataArray.length(); i < len; ++i)
		{
			JSONObject dataObj = dataArray.getJSONObject(i);
			AdItem item = new AdItem();

			item.adFlag = dataObj.getInt("AdFlag");
			item.durationSeconds = dataObj.getInt("DurationSeconds");
			item.adMode = dataObj.getInt("AdMode");
			item.adLocation = dataObj.getInt("AdLocation");
			
			// Every item must have an Info array, even an empty one; a missing one throws
			// JSONException and discards the whole list built so far.
			JSONArray detailArray = dataObj.getJSONArray("Info");
			List<AdUrlInfo> urlInfos = new ArrayList<AdUrlInfo>();
			for (int j = 0, len2 = detailArray.length(); j < len2; ++j)
			{
				JSONObject detailObj = detailArray.getJSONObject(j);
				AdUrlInfo urlInfo = new AdUrlInfo();
				urlInfo.adUrl = detailObj.getString("ADUrl");
				urlInfo.connectionUrl = detailObj.getString("ConnectionUrl");
				urlInfos.add(urlInfo);
			}

			item.urlInfos = urlInfos;
			items.add(item);
		}
		result.items = items;
	}
}
