/*
 * Puts a phone number into a request map and reads only ResultCode from the reply into a holder.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberRequests {

    public static final class ResultCodeHolder {
        public int resultCode;
    }

    public static void putPhoneNumber(Map<String, Object> send, String phoneNumber) {
        send.put("PhoneNumber", phoneNumber);
    }

    public static final void parseResultCode(JSONObject json, ResultCodeHolder out) throws JSONException {
        // A reply without ResultCode throws JSONException.
        out.resultCode = json.getInt("ResultCode");
    }
}
