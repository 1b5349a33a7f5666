/*
 * Reads a result code and message plus the IsSetOpen boolean from a nested Data object; Data is
 * required even when the code signals failure.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class SetOpenStatusApi {
	public static final class SetOpenResult
	{
		public int resultCode;
		public String resultMsg;
		public boolean isSetOpen;
	}

	public static final void parseResponse(final JSONObject json, SetOpenResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMsg = json.getString("ResultMsg");

		JSONObject dataObj = json.getJSONObject("Data");
		result.isSetOpen = dataObj.getBoolean("IsSetOpen");
	}
}
