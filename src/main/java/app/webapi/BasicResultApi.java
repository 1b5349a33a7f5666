/*
 * Reads just ResultCode and ResultMsg from a reply into a BasicResult, filling the caller's object
 * in place; a missing key throws JSONException.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicResultApi {
	public static final class BasicResult
	{
		public int resultCode;
		public String resultMsg;
	}
	
	public static final void parseResponse(final JSONObject json, BasicResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMsg = json.getString("ResultMsg");
	}
}
