/*
 * Turns numeric switches in a reply into three booleans alongside the required ResultCode.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionApi {
	public static final class PermissionResult
	{
		public int resultCode;
		public boolean priceLocaleCheck; // EnablePriceLocaleCheck
		public boolean simulatorCheck; // EnableSimulatorCheck
		public boolean rechargePermission; // RechargePermissionState
	}
	
	public static final void parseResponse(final JSONObject json, PermissionResult result) throws JSONException
	{
		result.resultCode = json.getInt("ResultCode");
		// Only the value 1 counts as enabled; a missing key defaults to 0, and values such as 2 or
		// -1 also give false.
		result.priceLocaleCheck = json.optInt("EnablePriceLocaleCheck", 0) == 1;
		result.simulatorCheck = json.optInt("EnableSimulatorCheck", 0) == 1;
		result.rechargePermission = json.optInt("RechargePermissionState", 0) == 1;
	}
}
