/*
 * Builds the phone verification request and parses a reply that carries the result, a message, the
 * verify code and the phone number.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手機驗證碼請求與回應解析
 * <p>
 * 回應欄位：ResultCode, ResultMessage, VerifyCode, PhoneNumber
 */
public class PhoneVerifyApi {

    public static final class PhoneVerifyResult {
        public int resultCode;
        public String resultMessage;
        public String verifyCode;
        public String phoneNumber;
    }

    public static void putPhoneVerifyParams(Map<String, Object> map,
                                             String countryCode,
                                             String phoneNumber,
                                             String account,
                                             int sourceId,
                                             String uuid,
                                             String deviceId) {
        map.put("CountryCode", countryCode);
        map.put("PhoneNumber", phoneNumber);
        map.put("Account", account);
        map.put("SourceId", sourceId);
        // UUID is the only optional parameter, and a null UUID leaves the key out. Every other
        // argument is always passed to map.put, even when null.
        if (uuid != null) {
            map.put("UUID", uuid);
        }
        map.put("DeviceId", deviceId);
    }

    public static final void parsePhoneVerify(JSONObject response, PhoneVerifyResult result) throws JSONException {
        result.resultCode = response.getInt("ResultCode");
        result.resultMessage = response.getString("ResultMessage");
        // VerifyCode is required, so a reply without it throws JSONException. PhoneNumber is
        // optional and becomes "" when missing.
        result.verifyCode = response.getString("VerifyCode");
        result.phoneNumber = response.optString("PhoneNumber");
    }

}
