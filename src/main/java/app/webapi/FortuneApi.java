/*
 * Reads a reply whose Data object holds a money value as text and two long time values. These are
 * copied, with the top-level code and message, into FortuneInfo.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class FortuneApi {
    public static void parseFortuneInfo(
            JSONObject json,
            FortuneInfo out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");
        // Any of the three Data keys being absent throws, leaving out with only the fields read
        // before it filled.
        JSONObject data = json.getJSONObject("Data");
        out.fortuneMoney = data.getString("FortuneMoney");
        out.nextReceiveTime = data.getLong("NextReceiveTime");
        out.serverDateTime = data.getLong("ServerDateTime");
    }

    public static final class FortuneInfo {
        public int resultCode;
        public String resultMsg;
        public String fortuneMoney;
        public long nextReceiveTime;
        public long serverDateTime;
    }
}
