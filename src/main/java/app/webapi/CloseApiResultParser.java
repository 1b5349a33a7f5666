/*
 * Reads the ResultCode and ResultMsg of a reply into a ResultCodeResult that the caller supplies;
 * nothing is returned.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseApiResultParser {
	public static final class ResultCodeResult
	{
		public int resultCode;
		public String resultMsg;
	}

	/**
	 * Both keys are required; a missing ResultMsg throws after resultCode is set.
	 */
	public static final void parseResponse(final JSONObject json, ResultCodeResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMsg = json.getString("ResultMsg");
	}
}
