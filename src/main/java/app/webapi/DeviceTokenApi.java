/*
 * Writes three device-token fields into a request body and reads a reply whose token values sit
 * inside a nested Data object.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTokenApi {
    public static void putDeviceTokens(
            Map<String, Object> body,
            String token,
            String tokenV2,
            String checkPuzzle
    ) {
        body.put("DeviceToken", token);
        body.put("DeviceTokenV2", tokenV2);
        body.put("IsCheckPuzzle", checkPuzzle);
    }

    public static final void parseDeviceTokenResult(
            JSONObject json,
            DeviceTokenResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");

        // Data must be an object holding both keys. If it is missing, or either key is missing,
        // the call throws after resultCode and resultMsg are already set.
        JSONObject data = json.getJSONObject("Data");
        out.newAccount = data.getString("NewAccount");
        out.deviceTokenId = data.getString("DeviceTokenID");
    }

    public static final class DeviceTokenResult {
        public int resultCode;
        public String resultMsg;
        public String newAccount;
        public String deviceTokenId;
    }
}
