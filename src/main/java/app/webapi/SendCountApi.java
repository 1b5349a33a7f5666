/*
 * Parses the send count response into a SendCount holding three pairs of a current count and a
 * maximum, plus a last-updated string. All of these values sit at the top level of the response,
 * beside ResultCode, not under a Data key.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 發送次數回應解析
 * <p>
 * 回應格式：{ ResultCode, ResultMsg, PIsSendCount, PMaxCount, ... }
 */
public class SendCountApi {

    public static final class SendCountResult {
        public int resultCode;
        public String resultMsg;
        public SendCount sendCount;
    }

    public static final class SendCount {
        public int pIsSendCount;
        public int pMaxCount;
        public int sIsSendCount;
        public int sMaxCount;
        public int oboIsSendCount;
        public int oboMaxCount;
        public String lastUpdated;
    }

    public static final void parseSendCount(JSONObject response, SendCountResult result) throws JSONException {
        result.resultCode = response.getInt("ResultCode");
        result.resultMsg = response.getString("ResultMsg");

        SendCount sendCount = new SendCount();
        // Every key is required. If one is missing, JSONException is thrown and result.sendCount
        // stays as it was, although the code and message are already set.
        sendCount.pIsSendCount = response.getInt("PIsSendCount");
        sendCount.pMaxCount = response.getInt("PMaxCount");
        sendCount.sIsSendCount = response.getInt("SIsSendCount");
        sendCount.sMaxCount = response.getInt("SMaxCount");
        sendCount.oboIsSendCount = response.getInt("OBOIsSendCount");
        sendCount.oboMaxCount = response.getInt("OBOMaxCount");
        sendCount.lastUpdated = response.getString("LastUpdated");

        result.sendCount = sendCount;
    }

}
