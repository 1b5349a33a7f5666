/*
 * Writes a status, signed data, signature and transaction id into a request body, and reads back
 * the reply code and message.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureApi {
    public static void putSignedPayload(
            Map<String, Object> body,
            int status,
            String signedData,
            String signature,
            String transactionId
    ) {
        body.put("Status", status);
        body.put("SingedData", signedData);
        body.put("Signature", signature);
        // The transaction id is sent under the Payload key, not under a key of its own.
        body.put("Payload", transactionId);
    }

    public static final void parseSignatureResult(
            JSONObject json,
            SignatureResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");
    }

    public static final class SignatureResult {
        public int resultCode;
        public String resultMsg;
    }
}
