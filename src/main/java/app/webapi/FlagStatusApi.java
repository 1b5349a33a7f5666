/*
 * Sends a single long Flag value and reads back the ResultCode and ResultMsg pair into a
 * caller-supplied FlagResult.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlagStatusApi {
	public static final class FlagResult
	{
		public int resultCode;
		public String resultMsg;
	}

	/**
	 * Stored as a boxed Long, so values beyond int range pass through unchanged.
	 */
	public static void fillParams(Map<String, Object> params, long flag)
	{
		params.put("Flag", flag);
	}

	public static final void parseResponse(final JSONObject json, FlagResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMsg = json.getString("ResultMsg");
	}
}
