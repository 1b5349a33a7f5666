/*
 * Fills the fields for submitting a transfer and reads back its outcome. The request sends the
 * number as TransferNo, while the reply's number is read from TransferNO.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferSubmitApi {
    public static void putTransferParams(Map<String, Object> data, int transferNo, String verificationCode, String targetNickname, double amount) {
        data.put("TransferNo", transferNo);
        data.put("VerificationCode", verificationCode);
        data.put("NicknameReceive", targetNickname);
        data.put("ChangePoints", amount);
    }

    public static final class TransferResult {
        public int transferNo;
        public boolean isSuccess;
        public String message;
    }

    /**
     * TransferNO, IsSuccess and Message are all required; if one is missing, the call throws, and
     * any fields already written stay set.
     */
    public static final void parseTransferResult(JSONObject responseData, TransferResult result) throws JSONException {
        result.transferNo = responseData.getInt("TransferNO");
        result.isSuccess = responseData.getBoolean("IsSuccess");
        result.message = responseData.getString("Message");
    }
}
