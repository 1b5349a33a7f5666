/*
 * Sends a transfer number and reads back the echoed number, a success flag and a message; unlike
 * most calls here, there is no ResultCode, and IsSuccess decides the outcome.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferStatusApi {
	public static final class TransferResult
	{
		public int transferNo;
		public boolean success;
		public String message;
	}

	public static void fillParams(Map<String, Object> params, int transferNo)
	{
		params.put("TransferNO", transferNo);
	}

	public static final void parseResponse(final JSONObject json, TransferResult result) throws JSONException
	{
		result.transferNo = json.getInt("TransferNO");
		result.success = json.getBoolean("IsSuccess");
		result.message = json.getString("Message");
	}
}
