/*
 * Reads the top-level code and message and the FortuneMoney text from the Data object into a
 * FortuneMoneyResult. A missing key throws, leaving the earlier fields set.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class FortuneMoneyApi {
    public static void parseFortuneMoney(
            JSONObject json,
            FortuneMoneyResult out
    ) throws JSONException {
        out.resultCode = json.getInt("ResultCode");
        out.resultMsg = json.getString("ResultMsg");
        JSONObject data = json.getJSONObject("Data");
        out.fortuneMoney = data.getString("FortuneMoney");
    }

    public static final class FortuneMoneyResult {
        public int resultCode;
        public String resultMsg;
        public String fortuneMoney;
    }
}
