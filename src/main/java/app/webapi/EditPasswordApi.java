/*
 * Builds the body of a password change request and reads its reply into a PasswordResult.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordApi {
    public static void putPasswordChange(
            Map<String, Object> body,
            String oldPassword,
            String newPassword
    ) {
        // The current password goes under "Password" and the replacement under "NewPassword".
        body.put("Password", oldPassword);
        body.put("NewPassword", newPassword);
    }

    /**
     * Both keys are required. A missing ResultMessage throws after resultCode is set, which leaves
     * out partly filled.
     */
    public static final void parsePasswordResult(
            JSONObject json,
            PasswordResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        // The message key here is ResultMessage, not ResultMsg as in most of these parsers.
        out.resultMsg = json.getString("ResultMessage");
    }

    /**
     * resultMsg holds the ResultMessage text, despite the field's name.
     */
    public static final class PasswordResult {
        public int resultCode;
        public String resultMsg;
    }
}
