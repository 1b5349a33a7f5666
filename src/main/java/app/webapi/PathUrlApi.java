/*
 * Sends a mobile type and device token and reads back a ResultCode and PathUrl; PathUrl is
 * required whatever the code, so its absence throws JSONException.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PathUrlApi {
	public static final class PathUrlResult
	{
		public int resultCode;
		public String pathUrl;
	}

	public static void fillParams(Map<String, Object> params, String mobileType, String deviceToken)
	{
		params.put("MobileType", mobileType);
		params.put("DeviceToken", deviceToken);
	}

	public static final void parseResponse(final JSONObject json, PathUrlResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.pathUrl = json.getString("PathUrl");
	}
}
