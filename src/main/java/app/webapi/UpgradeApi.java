/*
 * Puts an upgrade type and count into a request body as integers and reads the reply code and
 * message into an UpgradeResult. Parsing throws if either reply key is missing.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeApi {
    public static void putUpgradeParams(
            Map<String, Object> body,
            int upType,
            int upCount
    ) {
        body.put("UPType", upType);
        body.put("UPCount", upCount);
    }

    public static final void parseUpgradeResult(
            JSONObject json,
            UpgradeResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");
    }

    public static final class UpgradeResult {
        public int resultCode;
        public String resultMsg;
    }
}
