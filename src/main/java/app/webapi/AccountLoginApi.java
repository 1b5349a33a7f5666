/*
 * Puts account and password into a request parameter map and copies ResultCode and ResultMsg from
 * the JSON reply into a caller-owned result object.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginApi {
	public static final class AccountLoginResult
	{
		public int resultCode;
		public String resultMsg;
	}

	public static void fillParams(Map<String, Object> params, String account, String password)
	{
		params.put("Account", account);
		params.put("Password", password);
	}

	public static final void parseResponse(final JSONObject json, AccountLoginResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMsg = json.getString("ResultMsg");
	}
}
