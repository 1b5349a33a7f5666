/*
 * Copies ResultCode and ResultMessage from a reply into a result object; either key missing throws
 * JSONException.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultMessageParser {

    public static final class ResultMessage {
        public int resultCode;
        public String resultMessage;
    }

    public static void parseResultMessage(JSONObject obj, ResultMessage outResult) throws JSONException {
        outResult.resultCode = obj.getInt("ResultCode");
        outResult.resultMessage = obj.getString("ResultMessage");
    }
}
