/*
 * Reads a result code and message, plus a page flag and URL from Data on success.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPageApi {
	public static final class OpenPageResult
	{
		public int resultCode;
		public String resultMsg;
		
		public int isOpenPage;
		public String pageUrl;
	}
	
	public static final void parseResponse(final JSONObject json, OpenPageResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		result.resultMsg = json.getString("ResultMsg");
		
		// For any other code Data is not read, so isOpenPage and pageUrl keep whatever the
		// caller's object held, 0 and null on a new one.
		if (result.resultCode == 1)
		{
			JSONObject dataObj = json.getJSONObject("Data");
			
			result.isOpenPage = dataObj.getInt("IsOpenPage");
			result.pageUrl = dataObj.getString("PageURL");
		}
		
	}
}
