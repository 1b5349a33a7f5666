/*
 * Reads the Result string of a response and tests it against two fixed values.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {
    /**
     * Returns null when Result is absent, and the checks below then return false because they call
     * equals on the constant.
     */
    static public String getResult(JSONObject json) {
        try {
            return json.getString("Result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    static public boolean isMaintain(JSONObject json) {
        return "IsMaintain".equals(getResult(json));
    }

    static public boolean isUpdateLastAction(JSONObject json) {
        return "UpdateLastAction".equals(getResult(json));
    }
}
