/*
 * Sends a picture URL and reads back ResultCode and ResultMessage; the reply key here is
 * ResultMessage, not ResultMsg as in most other calls.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PicUrlApi {
	public static final class PicUrlResult
	{
		public int resultCode;
		public String resultMessage;
	}

	public static void fillParams(Map<String, Object> params, String picUrl)
	{
		params.put("PicUrl", picUrl);
	}

	public static final void parseResponse(final JSONObject json, PicUrlResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMessage = json.getString("ResultMessage");
	}
}
