/*
 * Extracts the single H5GameUrl string from a reply; there is no result code, and a missing key
 * throws JSONException.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public final class H5GameUrlApi {
	public static final class H5GameUrlResult
	{
		public String url;
	}
	
	public static final void parseResponse(final JSONObject json, H5GameUrlResult result) throws JSONException
	{
		result.url = json.getString("H5GameUrl");
	}
}
