/*
 * Builds parameter maps for a login request and a code verification request, and reads a login
 * reply into LoginResult. Both put methods share the device id, time stamp, host name, hash and
 * Firebase keys; login adds the account, password and source id, while verification adds the code.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequests {

    public static void putLoginParams(
            Map<String, Object> send,
            String account,
            String psw,
            int sourceId,
            String deviceId,
            long timeStamp,
            String hostName,
            String hash,
            String firebaseId,
            String firebaseDevice,
            String deviceIdV2
    ) {
        // String.valueOf turns a null account or password into the text "null", whereas the other
        // string values are put unchanged.
        send.put("Account", String.valueOf(account));
        send.put("Password", String.valueOf(psw));
        send.put("SourceId", sourceId);
        send.put("DeviceId", deviceId);
        // The time stamp is boxed as a Long, not converted to text.
        send.put("TimeStamp", timeStamp);
        send.put("HostName", hostName);
        send.put("Hash", hash);
        send.put("FireBaseID", firebaseId);
        send.put("FireBaseDevice", firebaseDevice);
        send.put("DeviceIdV2", deviceIdV2);
    }

    public static void putVerifyParams(
            Map<String, Object> send,
            String code,
            String deviceId,
            long timeStamp,
            String hostName,
            String hash,
            String firebaseId,
            String firebaseDevice,
            String deviceIdV2
    ) {
        // Code goes through String.valueOf like the login credentials.
        send.put("Code", String.valueOf(code));
        send.put("DeviceId", deviceId);
        send.put("TimeStamp", timeStamp);
        send.put("HostName", hostName);
        send.put("Hash", hash);
        send.put("FireBaseID", firebaseId);
        send.put("FireBaseDevice", firebaseDevice);
        send.put("DeviceIdV2", deviceIdV2);
    }

    public static class LoginResult {
        public int result;
        public String resultMessage;

        public String imAccount;
        public String imPassword;
        public String code;
        public int isVerified;
        public String dataInfoUrl;
        public String inviteCode;
        public String cdnUrl;
    }

    public static final void parseLoginResult(JSONObject json, LoginResult out) throws JSONException {
        out.result = json.getInt("Result");
        out.resultMessage = json.getString("ResultMessage");

        // On success the first three fields are required and the last four default to 0 or an
        // empty string; on any other result none of them is written, so a reused LoginResult keeps
        // older values.
        if (out.result == 1) {
            out.imAccount = json.getString("ImAccount");
            out.imPassword = json.getString("ImPassword");
            out.code = json.getString("Code");

            out.isVerified = json.optInt("IsVerified");
            out.dataInfoUrl = json.optString("DataInfoUrl");
            out.inviteCode = json.optString("InviteCode");
            out.cdnUrl = json.optString("CdnUrl");
        }
    }
}
