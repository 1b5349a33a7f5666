/*
 * Puts a verification code, account and source id into a request map, adding UUID only when
 * non-null, and reads the required ResultCode and ResultMessage back.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyParams
{

	public static void putVerifyCode(Map<String, Object> map, String code, String account, int source, String uuid)
	{
		map.put("VerifyCode", code);
		map.put("Account", account);
		// SourceId goes in as an integer.
		map.put("SourceId", source);
		if (uuid != null)
			map.put("UUID", uuid);
	}

	public static final class VerifyResult
	{
		public int resultCode;
		public String resultMessage;
	}

	public static final void parseVerifyResult(JSONObject json, VerifyResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMessage = json.getString("ResultMessage");
	}

}
