/*
 * Builds a password-change parameter map and reads ResultCode and ResultMessage from the reply.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRequests {

    public static final class PasswordResult {
        public int resultCode;
        public String resultMessage;
    }

    public static void putPasswordChangeParams(
            Map<String, Object> send,
            String codeOrAccount,
            String oldPassword,
            String newPassword,
            boolean useCode
    ) {
        // Exactly one of Code or Account is written, chosen by useCode, and it goes through
        // String.valueOf, so null becomes the text "null".
        if (useCode) {
            send.put("Code", String.valueOf(codeOrAccount));
        } else {
            send.put("Account", String.valueOf(codeOrAccount));
        }
        send.put("OldPassword", String.valueOf(oldPassword));
        // The new password is put as passed, without String.valueOf.
        send.put("NewPassword", newPassword);
    }

    public static final void parsePasswordResult(JSONObject json, PasswordResult out) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMessage = json.getString("ResultMessage");
    }
}
