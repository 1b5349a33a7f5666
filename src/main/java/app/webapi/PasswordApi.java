/*
 * Builds the password change request, identifying the user either by a code or by an account name.
 * It also parses the code and message of the reply.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密碼變更請求與回應解析
 */
public class PasswordApi {

    public static final class PasswordResult {
        public int resultCode;
        public String resultMessage;
    }

    /**
     * 密碼參數（useCode=true 用 "Code"，useCode=false 用 "Account"）
     */
    public static void putPasswordParams(Map<String, Object> map,
                                          String codeOrAccount,
                                          String oldPassword,
                                          String newPassword,
                                          boolean useCode,
                                          String verify) {
        // Exactly one of Code and Account is put, never both. String.valueOf turns a null
        // codeOrAccount into the text "null".
        if (useCode) {
            map.put("Code", String.valueOf(codeOrAccount));
        } else {
            map.put("Account", String.valueOf(codeOrAccount));
        }
        // The old password, new password and verify value go in as given, without conversion.
        map.put("OldPassword", oldPassword);
        map.put("NewPassword", newPassword);
        map.put("Verify", verify);
    }

    /**
     * 解析密碼變更回應
     */
    public static final void parsePassword(JSONObject response, PasswordResult result) throws JSONException {
        // Reads ResultMessage, not ResultMsg, so a reply that uses only ResultMsg throws
        // JSONException.
        result.resultCode = response.getInt("ResultCode");
        result.resultMessage = response.getString("ResultMessage");
    }

}
