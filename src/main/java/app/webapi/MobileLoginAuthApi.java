/*
 * Starts phone verification: putPhoneVerify fills the request body, and parseVerifyStart reads the
 * UUID and VerificationEndTime from the reply's Data.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginAuthApi {
    public static void putPhoneVerify(
            Map<String, Object> body,
            String countryPrefix,
            String phoneStripped
    ) {
        // Prefix and number are sent as two separate keys. The caller supplies them already split.
        body.put("CountryCode", countryPrefix);
        body.put("PhoneNumber", phoneStripped);
    }

    public static final void parseVerifyStart(
            JSONObject json,
            VerifyStartResult out
    ) throws JSONException {
        // A missing ResultCode or ResultMsg throws before Data is looked at.
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");
        // Data with UUID and VerificationEndTime is required. Any response lacking it throws, even
        // one with a failure code.
        JSONObject data = json.getJSONObject("Data");
        out.uuid = data.getString("UUID");
        // The end time is read as a long and passed through without conversion.
        out.verificationEndTime = data.getLong("VerificationEndTime");
    }

    public static final class VerifyStartResult {
        public int resultCode;
        public String resultMsg;
        public String uuid;
        public long verificationEndTime;
    }
}
