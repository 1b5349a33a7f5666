/*
 * Puts a transfer number into a request map and reads ResultCode, ResultMessage and VerifyCode
 * from the reply.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferRequests {

    public static final class VerifyResult {
        public int resultCode;
        public String resultMessage;
        public String verifyCode;
    }

    public static void putTransferNo(Map<String, Object> send, int transferNo) {
        send.put("TransferNo", transferNo);
    }

    public static final void parseVerifyCode(JSONObject json, VerifyResult out) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMessage = json.getString("ResultMessage");
        // VerifyCode is optional: a reply without it gives an empty string, while the other two
        // keys are required.
        out.verifyCode = json.optString("VerifyCode");
    }
}
