/*
 * Copies the common ResultCode and ResultMsg pair from a reply into a BaseResult, the same shape
 * as BasicResultApi, throwing JSONException when either key is absent.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResultApi {
	public static final class BaseResult
	{
		public int resultCode;
		public String resultMsg;
	}

	public static void parseResponse(final JSONObject json, BaseResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMsg = json.getString("ResultMsg");
	}
}
