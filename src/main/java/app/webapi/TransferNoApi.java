/*
 * Puts a transfer number under the key TransferNO, spelled with a capital O, and reads only
 * ResultCode back into a caller-owned TransferNoResult; a missing code throws.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferNoApi {
    public static void putTransferNo(Map<String, Object> data, int transferNo) {
        data.put("TransferNO", transferNo);
    }

    public static final class TransferNoResult {
        public int resultCode;
    }

    public static final void parseResultCode(JSONObject responseData, TransferNoResult result) throws JSONException {
        result.resultCode = responseData.getInt("ResultCode");
    }
}
