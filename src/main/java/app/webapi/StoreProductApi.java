/*
 * Builds purchase request parameters for two product kinds and reads the reply's payload on
 * success. The two builders share SkuId, StoreActivityType and DeviceTokenV2, but set ProductGroup
 * to 1 or 4 and add different ids.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreProductApi {
	public static final class StoreResult
	{
		public int resultCode;
		public String resultMsg;
		public String payload;
	}

	public static void fillStoreParams(Map<String, Object> params, String skuId, int storeActivityType,
			String deviceToken, String eventId)
	{
		params.put("SkuId", skuId);
		params.put("StoreActivityType", storeActivityType);
		params.put("DeviceTokenV2", deviceToken);
		params.put("ProductGroup", 1);
		params.put("event_id", eventId);
	}

	public static void fillLimitedParams(Map<String, Object> params, String skuId, int storeActivityType,
			String deviceToken, String limDistId, String limEventId)
	{
		params.put("SkuId", skuId);
		params.put("StoreActivityType", storeActivityType);
		params.put("DeviceTokenV2", deviceToken);
		params.put("ProductGroup", 4);
		params.put("LimDistID", limDistId);
		params.put("LimEventID", limEventId);
	}

	public static final void parseResponse(final JSONObject json, StoreResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMsg = json.getString("ResultMsg");

		// Payload is read only for code 1; any other code, e.g. 0, clears it to null even if the
		// reply carries Data.
		if (result.resultCode == 1)
		{
			JSONObject dataObj = json.getJSONObject("Data");

			result.payload = dataObj.getString("Payload");
		}
		else
		{
			result.payload = null;
		}
	}
}
