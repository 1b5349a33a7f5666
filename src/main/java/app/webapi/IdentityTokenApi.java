/*
 * Sends an identity token and reads back a code, a message and a data string that depends on the
 * code.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityTokenApi {
	public static final class IdentityResult
	{
		public int resultCode;
		public String resultMsg;
		public String resultData;
	}

	public static void fillParams(Map<String, Object> params, String identityToken)
	{
		params.put("IdentityToken", identityToken);
	}

	public static final void parseResponse(final JSONObject json, IdentityResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMsg = json.getString("ResultMsg");

		// ResultData is required only for codes 1 and 2; for any other code, e.g. 0, it is ignored
		// even if present and resultData is cleared to null.
		if (result.resultCode == 1 || result.resultCode == 2)
		{
			result.resultData = json.getString("ResultData");
		}
		else
		{
			result.resultData = null;
		}
	}
}
