/*
 * Copies the status, message and Data object of an account-settings reply into a caller-supplied
 * result, and reads the two display flags only when ResultCode is 1.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingsParser {

    public static final class AccountSettingsResult {
        public int resultCode;
        public String resultMessage;
        public boolean showAccountSettings;
        public int showNewMergeAccount;
        public JSONObject data;
    }

    public static void parseAccountSettings(JSONObject json, AccountSettingsResult out) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMessage = json.getString("ResultMessage");
        // Data is required even on failure codes, so a reply without it throws JSONException
        // before the code is checked.
        out.data = json.getJSONObject("Data");

        if (out.resultCode == 1) {
            // Only the value 1 becomes true, while ShowNewMergeAccount keeps its raw number.
            out.showAccountSettings = (out.data.getInt("ShowAccountSettings") == 1);
            out.showNewMergeAccount = out.data.getInt("ShowNewMergeAccount");
        }
    }
}
