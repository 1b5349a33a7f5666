/*
 * Sends one Name value and treats the reply as successful only when ResultCode is exactly 1.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NameApi {
	public static void fillParams(Map<String, Object> params, String name)
	{
		params.put("Name", name);
	}

	public static final boolean parseSuccess(final JSONObject json) throws JSONException
	{
		return json.getInt("ResultCode") == 1;
	}
}
