/*
 * Builds the request that moves points to the player with a given nickname and parses the code and
 * message of the reply.
 */
package app.webapi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 點數轉移請求與回應解析
 * <p>
 * 回應欄位：ResultCode, ResultMessage
 */
public class PointTransferApi {

    public static final class PointTransferResult {
        public int resultCode;
        public String resultMessage;
    }

    public static void putPointTransferParams(Map<String, Object> map,
                                               String nicknameReceive,
                                               double changePoints,
                                               int keepName) {
        map.put("NicknameReceive", nicknameReceive);
        // changePoints is stored as a Double, so a whole amount such as 100 goes in as 100.0
        // rather than an int. keepName is an int flag passed through unchanged.
        map.put("ChangePoints", changePoints);
        map.put("KeepName", keepName);
    }

    public static final void parsePointTransfer(JSONObject response, PointTransferResult result) throws JSONException {
        result.resultCode = response.getInt("ResultCode");
        result.resultMessage = response.getString("ResultMessage");
    }

}
