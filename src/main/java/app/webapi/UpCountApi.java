/*
 * Puts three integer counts under UPCount1 to UPCount3 in a request body and reads back the reply
 * code and message. Both reply keys must be present or parsing throws.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpCountApi {
    public static void putUpCounts(
            Map<String, Object> body,
            int upCount1,
            int upCount2,
            int upCount3
    ) {
        body.put("UPCount1", upCount1);
        body.put("UPCount2", upCount2);
        body.put("UPCount3", upCount3);
    }

    public static final void parseUpResult(
            JSONObject json,
            UpResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");
    }

    public static final class UpResult {
        public int resultCode;
        public String resultMsg;
    }
}
