/*
 * Reads a reply's ResultCode and ResultMessage into a SimpleResult that the caller creates and
 * passes in; nothing is returned.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberMobileGroupAddResultParser {

    public static final class SimpleResult {
        public int resultCode;
        public String resultMessage;
    }

    /**
     * Both keys are required. A missing ResultCode or ResultMessage throws JSONException, leaving
     * outResult partly filled.
     */
    public static void parseSimpleResult(JSONObject obj, SimpleResult outResult) throws JSONException {
        outResult.resultCode = obj.getInt("ResultCode");
        outResult.resultMessage = obj.getString("ResultMessage");
    }
}
