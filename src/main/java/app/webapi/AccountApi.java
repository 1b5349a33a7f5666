/*
 * Helpers for the account web API: putCredentials adds the account and access token to a request
 * parameter map, and parseLoginResult fills a LoginResult from the JSON response.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {
    static public void putCredentials(Map<String, Object> map, String account, String token) {
        map.put("Account", account);
        map.put("AccessToken", token);
    }

    static public final class LoginResult {
        public String account;
        public int resultCode;
        public String resultMsg;
    }

    /**
     * A missing ResultCode or ResultMsg throws JSONException and can leave dao partly updated; for
     * any code other than 1 or 2, account is reset to null.
     */
    static public final void parseLoginResult(JSONObject json, LoginResult dao) throws JSONException {
        dao.resultCode = json.getInt("ResultCode");
        dao.resultMsg = json.getString("ResultMsg");
        // The account is only present for result codes 1 and 2
        if (dao.resultCode == 1 || dao.resultCode == 2) {
            dao.account = json.getString("Account");
        } else {
            dao.account = null;
        }
    }
}
