/*
 * Fills a device check request with the device description and the device id, and reads the result
 * code of its reply into a caller-supplied DeviceResult.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IllegalSimulatorCheckV2Api {
	public static final class DeviceResult
	{
		public int resultCode;
	}

	/**
	 * DeviceInfo is put as a JSONObject, not as its string form.
	 */
	public static void fillParams(Map<String, Object> params, JSONObject deviceInfo, String deviceId)
	{
		params.put("DeviceInfo", deviceInfo);
		params.put("DeviceID", deviceId);
	}

	/**
	 * Only ResultCode is read.
	 */
	public static final void parseResponse(final JSONObject json, DeviceResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
	}
}
